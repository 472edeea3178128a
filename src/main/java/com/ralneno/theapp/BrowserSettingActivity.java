/*
 * Hosts the browser settings fragment and passes import-picker results and database change flags
 * on to it. onCreate puts a new SettingsFragment in the content area, and onActivityResult
 * dispatches on request codes 256 (bookmark file), 259 (whitelist file) and 260 (database change).
 * When the user leaves the top-level screen by Back or the home button, the fragment's pending
 * preference and database changes are copied into BrowserDataStore before the activity finishes.
 * The progress dialog helpers are public.
 */
package com.ralneno.theapp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

/**
 * The {@link android.app.Activity} that hosts the settings menu of the app.
 */
public class BrowserSettingActivity extends AppCompatActivity {

    /**
     * Created in onCreate; import tasks, change reports and the exit paths all use this same
     * instance.
     */
    private com.ralneno.theapp.browser.fragment.SettingsFragment settingsFragment;
    /**
     * Created on the first showProgress call; onBackPressed hides it before navigating.
     */
    private Dialog progressDialog;

    /**
     * Show the home button in the action bar.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
    }

    /**
     * Result handler for picking the bookmark or whitelist file to import
     * and for database changes reported back to the settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Bookmark import: a usable pick starts BookmarkImportTask with the file at the picked
        // URI's path, and any other outcome shows the failure toast.
        if (requestCode == 256) {
            if (resultCode == RESULT_OK && data != null
                    && data.getData() != null) {
                // if picking succeeded
                File importBookmarksFile = new File(data.getData().getPath());
                // execute import task
                com.ralneno.theapp.browser.task.BookmarkImportTask bookmarkImportTask = new com.ralneno.theapp.browser.task.
                        BookmarkImportTask(settingsFragment, importBookmarksFile);
                bookmarkImportTask.execute();
            } else {
                // if picking failed
                com.ralneno.theapp.browser.view.Toaster.show(this, R.string.toast_import_bookmarks_failed);
            }
        }
        else if (requestCode == 259) {
            // Whitelist import works like the bookmark branch but runs WhitelistImportTask and
            // shows its own failure toast.
            if (resultCode == RESULT_OK && data != null
                    && data.getData() != null) {
                // if picking succeeded
                File importDatabaseFile = new File(data.getData().getPath());
                // execute import task
                com.ralneno.theapp.browser.task.WhitelistImportTask whitelistImportTask = new com.ralneno.theapp.browser.task.
                        WhitelistImportTask(settingsFragment, importDatabaseFile);
                whitelistImportTask.execute();
            } else {
                // if picking failed
                com.ralneno.theapp.browser.view.Toaster.show(this, R.string.toast_import_whitelist_failed);
            }
        }
        else if (requestCode == 260
                && resultCode == RESULT_OK && data != null && data.hasExtra("DB_CHANGE")) {
            // pass the reported database change on to the settings fragment
            settingsFragment.onDatabaseChanged(data.getBooleanExtra("DB_CHANGE", false));
        }
    }

    /**
     * Hide the progress dialog and go to previous screen
     */
    @Override
    public void onBackPressed() {
        // Hide Progress dialog if shown
        hideProgress();

        // Go back
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            // on Main Settings screen
            com.ralneno.theapp.browser.data.BrowserDataStore.setPreferenceChanges(settingsFragment.getPreferenceChanges());
            // Both change sets are stored before finish, so they are in BrowserDataStore once this
            // activity ends.
            com.ralneno.theapp.browser.data.BrowserDataStore.setDatabaseChanges(settingsFragment.getDatabaseChanges());
            this.finish();
        } else {
            // On a nested settings screen, Back returns to the previous one instead of closing the
            // activity.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsFragment = new com.ralneno.theapp.browser.fragment.SettingsFragment();
        // Replacing the content area means the fragment fills the whole window under the action
        // bar.
        getFragmentManager().beginTransaction().replace(android.R.id.content,
                settingsFragment).commit();
        // setNavigationBarColor exists only from Lollipop, so older devices keep the default
        // navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.gray_900));
        }
        setupActionBar();
    }

    /**
     * Home saves the pending changes and finishes, just as Back does on the top-level screen;
     * every item returns true, so nothing reaches the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle toolbar item clicks
        switch (item.getItemId()) {
            case android.R.id.home:
                com.ralneno.theapp.browser.data.BrowserDataStore.setPreferenceChanges(settingsFragment.getPreferenceChanges());
                com.ralneno.theapp.browser.data.BrowserDataStore.setDatabaseChanges(settingsFragment.getDatabaseChanges());
                this.finish();
                break;
        }
        return true;
    }

    /**
     * Builds a non-cancelable, title-less dialog on first use and then only shows it if it is
     * hidden, so repeated calls do not stack dialogs.
     */
    public void showProgress() {
        {
            if (progressDialog == null) {
                progressDialog = new Dialog(this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.custom_progress_dialog);
                progressDialog.setCancelable(false);
                TextView message = (TextView) progressDialog.findViewById(R.id.message);
                message.setText(getString(R.string.please_wait) + "...");
                ((ProgressBar) progressDialog.findViewById(R.id.progress)).getIndeterminateDrawable()
                        .setColorFilter(getResources().getColor(R.color.app_green),
                                PorterDuff.Mode.SRC_IN);
            }
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is not showing.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
