// Stand-in for Digits phone sign-in, with Twitter core and Fabric (not served): only the members this app calls.
package com.twitter.sdk.android.core;

/** The Twitter core kit. */
public class TwitterCore {
    public TwitterCore(TwitterAuthConfig config) {
    }
}
