// Stand-in for the Facebook Android SDK 3.x (not served): only the members this app calls.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    /** App events are recorded nowhere. */
    public static void activateApp(Context context) {
    }
}
