// Stand-in for Digits phone sign-in, with Twitter core and Fabric (not served; obfuscated names kept): only the members this app calls.
package com.digits.sdk.android;

/** A failed sign-in. */
public class ap extends RuntimeException {
    public ap(String message) {
        super(message);
    }
}
