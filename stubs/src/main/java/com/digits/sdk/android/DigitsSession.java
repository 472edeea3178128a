// Stand-in for Digits phone sign-in, with Twitter core and Fabric (not served): only the members this app calls.
package com.digits.sdk.android;

/** The signed-in session. */
public class DigitsSession {
    private final long id;

    DigitsSession(long id) {
        this.id = id;
    }

    /** The session's user id. */
    public long getId() {
        return id;
    }
}
