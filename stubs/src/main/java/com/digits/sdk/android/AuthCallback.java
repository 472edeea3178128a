// Stand-in for Digits phone sign-in, with Twitter core and Fabric (not served): only the members this app calls.
package com.digits.sdk.android;

/** The sign-in callback. */
public interface AuthCallback {
    /** The session and the verified phone number. */
    void success(DigitsSession session, String phoneNumber);

    void failure(DigitsException exception);
}
