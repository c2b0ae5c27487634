/*
 * Settings screen that installs a toolbar whose navigation button acts as back, and places a
 * LicensesPreferenceFragment in settings_container.
 */
package mao.filebrowses.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import mao.filebrowses.R;

public class MainSettingsActivity extends BaseActivity
{
	private void onNavigationClick(View v)
	{
		onBackPressed();
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		// Calling super first lets BaseActivity record this screen as currentActivity before the
		// view is built.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_settings);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(v -> MainSettingsActivity.this.onNavigationClick(v));

		// The fragment is added once; after a config change the restored one is kept.
		if (savedInstanceState == null) getSupportFragmentManager().beginTransaction()
				.add(R.id.settings_container, new LicensesPreferenceFragment())
				.commit();

	}
}
