// Stand-in for the Fyber SDK (not served): only the members this app calls; every request answers "no ads".
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.AdFormat;

/** The offer-wall requester. */
public class OfferWallRequester {
    private final RequestCallback callback;

    private OfferWallRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    /** Answered on the main thread with no offer wall available. */
    public void request(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always reports no ad and makes no network request, while the real requester may
                // call onAdAvailable or onRequestError.
                callback.onAdNotAvailable(AdFormat.OFFER_WALL);
            }
        });
    }
}
