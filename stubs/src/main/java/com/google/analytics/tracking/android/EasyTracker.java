// Stand-in for Google Analytics v2 (not served): only the members this app calls; it records nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {
    private static final EasyTracker INSTANCE = new EasyTracker();

    private EasyTracker() {
    }

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Records nothing here; Google Analytics v2 tracks the activity's view.
     */
    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
