package com.ralneno.theapp.browser.task;

import android.content.Context;
import android.os.AsyncTask;

import com.ralneno.theapp.R;
import com.ralneno.theapp.browser.data.BrowserDataStore;
import com.ralneno.theapp.browser.fragment.SettingsFragment;
import com.ralneno.theapp.browser.view.Toaster;

import java.io.File;

/**
 * Reads the chosen file into the whitelist of the browser's store and reports the change to the
 * settings.
 */
public class WhitelistImportTask extends AsyncTask<Void, Void, Boolean> {
    private final SettingsFragment settingsFragment;
    private final File file;
    private final Context context;

    public WhitelistImportTask(SettingsFragment settingsFragment, File file) {
        this.settingsFragment = settingsFragment;
        this.file = file;
        this.context = settingsFragment.getActivity().getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            BrowserDataStore.importFile(context, BrowserDataStore.WHITELIST, file);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean imported) {
        if (imported) {
            settingsFragment.onDatabaseChanged(true);
            Toaster.show(context, R.string.toast_import_whitelist_successful);
        } else {
            Toaster.show(context, R.string.toast_import_whitelist_failed);
        }
    }
}
