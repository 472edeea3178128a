// Stand-in for Digits phone sign-in, with Twitter core and Fabric (not served; obfuscated names kept): only the members this app calls.
package com.digits.sdk.android;

import java.util.Random;

/** The Digits kit; it keeps the current session. */
public class ab {
    private static as session;

    private ab() {
    }

    /** The current session, started on first use. */
    static synchronized as session() {
        if (session == null)
            session = new as(1 + new Random().nextInt(Integer.MAX_VALUE));
        return session;
    }

    /** Signs out: the next sign-in starts a new session. */
    public static synchronized void b() {
        session = null;
    }

    /** The kit's builder. */
    public static class a_2 {
        public ab a() {
            return new ab();
        }
    }
}
