// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
