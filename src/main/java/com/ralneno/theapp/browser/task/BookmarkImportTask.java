package com.ralneno.theapp.browser.task;

import android.content.Context;
import android.os.AsyncTask;

import com.ralneno.theapp.R;
import com.ralneno.theapp.browser.data.BrowserDataStore;
import com.ralneno.theapp.browser.fragment.SettingsFragment;
import com.ralneno.theapp.browser.view.Toaster;

import java.io.File;

/**
 * Reads the chosen file into the bookmarks (or, for WhitelistImportTask, the whitelist) of the
 * browser's store and reports the change to the settings.
 */
public class BookmarkImportTask extends AsyncTask<Void, Void, Boolean> {
    private final SettingsFragment settingsFragment;
    private final File file;
    private final Context context;
    private final String list;
    private final int successMessage;
    private final int failureMessage;

    public BookmarkImportTask(SettingsFragment settingsFragment, File file) {
        this(settingsFragment, file, BrowserDataStore.BOOKMARKS, R.string.toast_import_bookmarks_successful,
                R.string.toast_import_bookmarks_failed);
    }

    BookmarkImportTask(SettingsFragment settingsFragment, File file, String list, int successMessage, int failureMessage) {
        this.settingsFragment = settingsFragment;
        this.file = file;
        this.context = settingsFragment.getActivity().getApplicationContext();
        this.list = list;
        this.successMessage = successMessage;
        this.failureMessage = failureMessage;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            BrowserDataStore.importFile(context, list, file);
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
            Toaster.show(context, successMessage);
        } else {
            Toaster.show(context, failureMessage);
        }
    }
}
