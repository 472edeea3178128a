// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
}
