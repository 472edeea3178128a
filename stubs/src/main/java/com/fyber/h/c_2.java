// Stand-in for the Fyber SDK (not served; obfuscated names kept): only the members this app calls; every request answers "no ads".
package com.fyber.h;

import android.content.Intent;

/** The request callback. */
public interface c_2 {
    /** an ad is available: the intent shows it */
    void a(Intent intent);

    /** the request failed */
    void a(d_2 error);

    /** no ad available for the format */
    void a(com.fyber.ads.b_2 format);
}
