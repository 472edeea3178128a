// Stand-in for the Facebook Android SDK 3.x (not served): only the members this app calls.
package com.facebook;

import com.facebook.model.GraphObject;

/** A successful reply: no graph object is read back and there is no error. */
public class Response {
    Response() {
    }

    /**
     * Always null here; the SDK returns the parsed reply.
     */
    public GraphObject getGraphObject() {
        return null;
    }

    public FacebookRequestError getError() {
        return null;
    }
}
