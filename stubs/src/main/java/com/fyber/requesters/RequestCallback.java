// Stand-in for the Fyber SDK (not served): only the members this app calls; every request answers "no ads".
package com.fyber.requesters;

import android.content.Intent;

import com.fyber.ads.AdFormat;

/** The request callback. */
public interface RequestCallback {
    /** An ad is available: the intent shows it. */
    void onAdAvailable(Intent intent);

    void onRequestError(RequestError error);

    /** No ad available for the format. */
    void onAdNotAvailable(AdFormat format);
}
