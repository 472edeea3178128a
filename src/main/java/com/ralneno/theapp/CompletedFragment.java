/*
 * Reuses InProgressFragment unchanged except for the list address, which comes from the campaign
 * history URL in AppPrefs.
 */
package com.ralneno.theapp;

import com.ralneno.theapp.utils.AppPrefs;

/**
 * Front page tab (id 4): the campaigns the user has completed, as the server lists them.
 */
public class CompletedFragment extends InProgressFragment {

    @Override
    protected String getListPath(AppPrefs prefs) {
        return prefs.getCampHistUrl();
    }
}
