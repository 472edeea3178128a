// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final int resourceId;
    private Bitmap bitmap;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The decoded image, made once; null when the resource is no bitmap. */
    public Bitmap bitmap(Resources res) {
        if (bitmap == null)
            bitmap = BitmapFactory.decodeResource(res, resourceId);
        return bitmap;
    }
}
