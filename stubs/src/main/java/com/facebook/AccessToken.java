// Stand-in for the Facebook Android SDK 4.x (not served): only the members this app calls.
package com.facebook;

/** The token of the signed-in stand-in user; it is no secret and opens nothing. */
public final class AccessToken {
    private static AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
