// Stand-in for Digits phone sign-in, with Twitter core and Fabric (not served; obfuscated names kept): only the members this app calls.
package com.twitter.sdk.android.core;

/** The Twitter core kit. */
public class n {
    public n(TwitterAuthConfig config) {
    }
}
