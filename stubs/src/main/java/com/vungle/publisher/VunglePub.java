// Stand-in for the Vungle publisher SDK (not served): only the members this app calls.
package com.vungle.publisher;

import android.content.Context;
import android.widget.Toast;

/** No video ad is available for the stand-in user: playAd says so. */
public class VunglePub {
    private static final VunglePub instance = new VunglePub();
    private Context context;

    private VunglePub() {
    }

    public static VunglePub getInstance() {
        return instance;
    }

    /**
     * appId is ignored here, unlike the Vungle SDK, which starts with it.
     */
    public void init(Context context, String appId) {
        this.context = context.getApplicationContext();
    }

    public void playAd(AdConfig config) {
        if (context != null)
            Toast.makeText(context, "No video ads available right now.", Toast.LENGTH_SHORT).show();
    }
}
