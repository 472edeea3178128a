// Stand-in for the Facebook Android SDK 4.x (not served): only the members this app calls.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
