// Stand-in for the Fyber SDK (not served): only the members this app calls; every request answers "no ads".
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.AdFormat;

/** The rewarded-video requester. */
public class RewardedVideoRequester {
    private final RequestCallback callback;

    private RewardedVideoRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    /** Answered on the main thread with no video available. */
    public void request(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always reports no video and makes no network request, while the real requester
                // may call onAdAvailable or onRequestError.
                callback.onAdNotAvailable(AdFormat.REWARDED_VIDEO);
            }
        });
    }
}
