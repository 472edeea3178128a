// Stand-in for the AppsFlyer SDK (not served): only the members this app calls; it records nothing.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    private AppsFlyerLib() {
    }

    public static void setAppsFlyerKey(String key) {
    }

    public static void sendTracking(Context context) {
    }
}
