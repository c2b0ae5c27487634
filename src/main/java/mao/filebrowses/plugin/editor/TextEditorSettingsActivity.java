/*
 * Shows the editor settings screen. The toolbar's navigation button behaves as Back, and an
 * EditorPreferenceFragment is placed in settings_container.
 */
package mao.filebrowses.plugin.editor;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import mao.filebrowses.R;
import mao.filebrowses.plugin.editor.ui.EditorPreferenceFragment;
import mao.filebrowses.ui.BaseActivity;

public class TextEditorSettingsActivity extends BaseActivity {

    /**
     * The toolbar's navigation click goes through onBackPressed, so it behaves like the system
     * Back key.
     */
    private void onNavigateUpClicked(View view) {
        this.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_text_editor_settings);
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigateUpClicked);
        // Adds the fragment on a first start only; after a recreation the restored one stays.
        if (savedInstanceState == null)
            this.getSupportFragmentManager().beginTransaction().add(R.id.settings_container, new EditorPreferenceFragment()).commit();
    }
}
