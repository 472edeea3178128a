// Stand-in for the Facebook Android SDK 3.x (not served): only the members this app calls.
package com.facebook;

public enum SessionState {
    /**
     * Only two states exist here; the SDK also has CREATED, OPENING and CLOSED, among others.
     */
    OPENED, OPENED_TOKEN_UPDATED
}
