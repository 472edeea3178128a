// Stand-in for Digits phone sign-in, with Twitter core and Fabric (not served; obfuscated names kept): only the members this app calls.
package com.digits.sdk.android;

/** The signed-in session. */
public class as {
    private final long id;

    as(long id) {
        this.id = id;
    }

    /** the session's user id */
    public long e() {
        return id;
    }
}
