// Stand-in for Google Analytics v2 (not served): only the members this app calls; it records nothing.
package com.google.analytics.tracking.android;

public class Tracker {
    Tracker() {
    }

    public void sendView() {
    }

    public void sendEvent(String category, String action, String label, Long value) {
    }
}
