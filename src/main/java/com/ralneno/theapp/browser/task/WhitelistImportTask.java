package com.ralneno.theapp.browser.task;

import com.ralneno.theapp.R;
import com.ralneno.theapp.browser.data.BrowserDataStore;
import com.ralneno.theapp.browser.fragment.SettingsFragment;

import java.io.File;

/**
 * Reads the chosen file into the whitelist of the browser's store and reports the change to the
 * settings.
 */
public class WhitelistImportTask extends BookmarkImportTask {
    public WhitelistImportTask(SettingsFragment settingsFragment, File file) {
        super(settingsFragment, file, BrowserDataStore.WHITELIST, R.string.toast_import_whitelist_successful,
                R.string.toast_import_whitelist_failed);
    }
}
