// Stand-in for Digits phone sign-in, with Twitter core and Fabric (not served): only the members this app calls.
package com.digits.sdk.android;

/** A failed sign-in. */
public class DigitsException extends RuntimeException {
    public DigitsException(String message) {
        super(message);
    }
}
