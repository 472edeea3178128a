// Stand-in for the Fyber SDK (not served; obfuscated names kept): only the members this app calls; every request answers "no ads".
package com.fyber.h;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The rewarded-video requester. */
public class f {
    private final c_2 callback;

    private f(c_2 callback) {
        this.callback = callback;
    }

    public static f a(c_2 callback) {
        return new f(callback);
    }

    /** request: answered on the main thread with no video available */
    public void a(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(com.fyber.ads.b_2.REWARDED_VIDEO);
            }
        });
    }
}
