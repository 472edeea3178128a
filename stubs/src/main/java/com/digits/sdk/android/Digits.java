// Stand-in for Digits phone sign-in, with Twitter core and Fabric (not served): only the members this app calls.
package com.digits.sdk.android;

import java.util.Random;

/** The Digits kit; it keeps the current session. */
public class Digits {
    private static DigitsSession session;

    private Digits() {
    }

    /** The current session, started on first use. */
    static synchronized DigitsSession session() {
        if (session == null)
            session = new DigitsSession(1 + new Random().nextInt(Integer.MAX_VALUE));
        return session;
    }

    /** Signs out: the next sign-in starts a new session. */
    public static synchronized void logout() {
        session = null;
    }

    public static class Builder {
        public Digits build() {
            return new Digits();
        }
    }
}
