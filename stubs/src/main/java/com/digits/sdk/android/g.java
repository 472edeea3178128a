// Stand-in for Digits phone sign-in, with Twitter core and Fabric (not served; obfuscated names kept): only the members this app calls.
package com.digits.sdk.android;

/** The sign-in callback. */
public interface g {
    /** success: the session and the verified phone number */
    void a(as session, String phoneNumber);

    /** failure */
    void a(ap exception);
}
