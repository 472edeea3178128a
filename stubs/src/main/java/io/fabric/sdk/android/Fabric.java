// Stand-in for Digits phone sign-in, with Twitter core and Fabric (not served): only the members this app calls.
package io.fabric.sdk.android;

import android.content.Context;

/** Fabric: the kits need no start-up in the stand-in. */
public final class Fabric {
    private Fabric() {
    }

    /**
     * Returns nothing, while Fabric's with returns the Fabric instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
