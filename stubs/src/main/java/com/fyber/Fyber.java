// Stand-in for the Fyber SDK (not served): only the members this app calls; every request answers "no ads".
package com.fyber;

import android.app.Activity;

/** The SDK's start-up. */
public class Fyber {
    private Fyber() {
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber();
    }

    public void start() {
    }
}
