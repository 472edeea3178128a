package com.ralneno.theapp.browser.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.ralneno.theapp.PreferencesFragment;
import com.ralneno.theapp.R;
import com.ralneno.theapp.utils.AppPrefs;

/**
 * The browser's settings screen, hosted by BrowserSettingActivity: content preferences, bookmark
 * import (request 256) and whitelist import (request 259). The file pick goes through the
 * activity, whose onActivityResult starts the import.
 */
public class SettingsFragment extends PreferenceFragment {
    private String storedUserPref;
    private boolean databaseChanges;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        addRow(screen, R.string.pref_content_title, R.string.pref_content_summary, 0);
        addRow(screen, R.string.pref_import_bookmarks_title, R.string.pref_import_bookmarks_summary, 256);
        addRow(screen, R.string.pref_import_whitelist_title, R.string.pref_import_whitelist_summary, 259);
        setPreferenceScreen(screen);
        storedUserPref = new AppPrefs(getActivity()).getStoredUserPref();
    }

    private void addRow(PreferenceScreen screen, int title, int summary, final int requestCode) {
        Preference row = new Preference(getActivity());
        row.setTitle(title);
        row.setSummary(summary);
        row.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (requestCode == 0) {
                    // the top level of the content preferences
                    PreferencesFragment preferencesFragment = new PreferencesFragment();
                    preferencesFragment.parentId = "";
                    getFragmentManager().beginTransaction()
                            .replace(android.R.id.content, preferencesFragment)
                            .addToBackStack(null).commit();
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    getActivity().startActivityForResult(intent, requestCode);
                }
                return true;
            }
        });
        screen.addPreference(row);
    }

    /**
     * True when the content preferences stored by PreferencesFragment differ from those at start.
     */
    public boolean getPreferenceChanges() {
        return !storedUserPref.equals(new AppPrefs(getActivity()).getStoredUserPref());
    }

    public boolean getDatabaseChanges() {
        return databaseChanges;
    }

    public void onDatabaseChanged(boolean changed) {
        if (changed) {
            databaseChanges = true;
        }
    }
}
