// Stand-in for the Facebook Android SDK 3.x (not served): only the members this app calls.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
