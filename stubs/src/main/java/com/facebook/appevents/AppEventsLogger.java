// Stand-in for the Facebook Android SDK 4.x (not served): only the members this app calls.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    /** App events are recorded nowhere. */
    public static void deactivateApp(Context context) {
    }
}
