// Stand-in for the Fyber SDK (not served): only the members this app calls; every request answers "no ads".
package com.fyber.ads;

/** The ad format a request was for. */
public enum AdFormat {
    OFFER_WALL, REWARDED_VIDEO
}
