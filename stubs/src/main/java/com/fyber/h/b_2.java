// Stand-in for the Fyber SDK (not served; obfuscated names kept): only the members this app calls; every request answers "no ads".
package com.fyber.h;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The offer-wall requester. */
public class b_2 {
    private final c_2 callback;

    private b_2(c_2 callback) {
        this.callback = callback;
    }

    public static b_2 a(c_2 callback) {
        return new b_2(callback);
    }

    /** request: answered on the main thread with no offer wall available */
    public void a(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(com.fyber.ads.b_2.OFFER_WALL);
            }
        });
    }
}
