// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    /**
     * Defaults to 0,0 here, while Play services rejects a marker added with no position.
     */
    LatLng position = new LatLng(0, 0);
    String title;
    String snippet;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
