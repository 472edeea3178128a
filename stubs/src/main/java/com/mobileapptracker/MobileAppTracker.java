// Stand-in for the MobileAppTracker SDK (not served): only the members this app calls; it records nothing.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {
    private static final MobileAppTracker INSTANCE = new MobileAppTracker();

    private MobileAppTracker() {
    }

    public static void init(Context context, String advertiserId, String conversionKey) {
    }

    public static MobileAppTracker getInstance() {
        return INSTANCE;
    }

    public void setReferralSources(Activity activity) {
    }

    public void measureSession() {
    }
}
