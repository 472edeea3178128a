// Stand-in for the Fyber SDK (not served; obfuscated names kept): only the members this app calls; every request answers "no ads".
package com.fyber;

import android.app.Activity;

/** The SDK's start-up. */
public class a_2 {
    private a_2() {
    }

    /** with(appId, activity) */
    public static a_2 a(String appId, Activity activity) {
        return new a_2();
    }

    /** start */
    public void b() {
    }
}
