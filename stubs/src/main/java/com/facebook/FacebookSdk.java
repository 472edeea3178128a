// Stand-in for the Facebook Android SDK 4.x (not served): only the members this app calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    /** Nothing to set up: the stand-in talks to no service. */
    public static void sdkInitialize(Context context) {
    }
}
