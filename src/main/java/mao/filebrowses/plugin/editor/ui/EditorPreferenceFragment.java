/*
 * Builds the editor settings screen from the text_editor_preferences XML and stores values in the
 * text_editor_preferences shared file, which TextEditorFragment also opens. Each key in
 * EditorPrefs.CORE_KEYS that exists on the screen is treated as a ListPreference. Its summary
 * starts as the label of the current entry, and summaryListener refreshes it whenever another
 * value is chosen.
 */
package mao.filebrowses.plugin.editor.ui;

import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import mao.filebrowses.R;
import mao.filebrowses.plugin.editor.EditorPrefs;

/**
 * Configuration for Editor plugin.
 */
public final class EditorPreferenceFragment extends PreferenceFragmentCompat {

    private final Preference.OnPreferenceChangeListener summaryListener = (preference, newValue) -> updateSummary(preference, newValue);

    /**
     * Maps the chosen value back to its label, e.g. the value at index 2 shows entries[2].
     * Returning true lets the preference store the value. findIndexOfValue gives -1 for a value
     * that is not in the list.
     */
    private static boolean updateSummary(Preference preference, Object newValue) {
        final ListPreference listPreference = (ListPreference)preference;
        final int index = listPreference.findIndexOfValue(newValue.toString());
        preference.setSummary(listPreference.getEntries()[index]);
        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must come before addPreferencesFromResource, so the inflated preferences read and write
        // this file rather than the default one.
        getPreferenceManager().setSharedPreferencesName("text_editor_preferences");

        addPreferencesFromResource(R.xml.text_editor_preferences);

        for (String key : EditorPrefs.CORE_KEYS) {
            final Preference preference = findPreference(key);
            if (null != preference) {
                // Assumes every core key is a ListPreference in the XML; any other type throws
                // ClassCastException here.
                final ListPreference listPreference = (ListPreference)preference;

                final CharSequence entry = listPreference.getEntry();
                // getEntry is null when the stored value matches no entry, and the summary is then
                // left as it is.
                if (null != entry)
                    listPreference.setSummary(entry);

                listPreference.setOnPreferenceChangeListener(summaryListener);
            }
        }

    }
}
