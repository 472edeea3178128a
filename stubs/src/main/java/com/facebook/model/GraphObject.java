// Stand-in for the Facebook Android SDK 3.x (not served): only the members this app calls.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    /**
     * The SDK's GraphObject also declares getProperty, setProperty and cast.
     */
    JSONObject getInnerJSONObject();
}
