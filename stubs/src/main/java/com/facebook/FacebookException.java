// Stand-in for the Facebook Android SDK 4.x (not served): only the members this app calls.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
