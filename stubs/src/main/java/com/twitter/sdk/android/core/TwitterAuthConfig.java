// Stand-in for Digits phone sign-in, with Twitter core and Fabric (not served): only the members this app calls.
package com.twitter.sdk.android.core;

/** Holds the app's key pair; the stand-in sends it nowhere. */
public class TwitterAuthConfig {
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
