// Stand-in for the Fyber SDK (not served; obfuscated names kept): only the members this app calls; every request answers "no ads".
package com.fyber.ads;

/** The ad format a request was for. */
public enum b_2 {
    OFFER_WALL, REWARDED_VIDEO
}
