// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/** Fused location over the platform LocationManager: all its providers, newest fix wins. */
public class FusedLocationProviderApi {
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = manager(client);
        Location best = null;
        for (String provider : lm.getAllProviders()) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime()))
                    best = l;
            } catch (SecurityException e) {
                // no location permission: no fix
            }
        }
        return best;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationCallback callback, Looper looper) {
        // Returns nothing, while the real API returns a PendingResult of Status.
        removeLocationUpdates(client, callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        LocationManager lm = manager(client);
        for (String provider : lm.getProviders(true)) {
            try {
                // Only the request's interval is used, with no minimum distance, while the real
                // API also honours priority and the fastest interval and fuses the providers into
                // one stream.
                lm.requestLocationUpdates(provider, request.interval, 0, listener, looper);
            } catch (SecurityException | IllegalArgumentException e) {
                // provider not allowed here: skip it
            }
        }
        listeners.put(callback, listener);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null)
            manager(client).removeUpdates(listener);
    }
}
