// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.common;

import android.app.PendingIntent;

/** The stand-in client always connects, so no failure result is ever made. */
public class ConnectionResult {
    private ConnectionResult() {
    }

    public int getErrorCode() {
        return 0;
    }

    public PendingIntent getResolution() {
        return null;
    }
}
