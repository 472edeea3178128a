// Stand-in for the Tapjoy SDK (not served): only the members this app calls.
package com.tapjoy;

import android.content.Context;
import android.widget.Toast;

/** The offer wall has no offers for the stand-in user, and says so. */
public class TapjoyConnect {
    private static TapjoyConnect instance;
    private final Context context;

    private TapjoyConnect(Context context) {
        this.context = context;
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        instance = new TapjoyConnect(context);
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void showOffers() {
        Toast.makeText(context, "No offers available right now.", Toast.LENGTH_SHORT).show();
    }
}
