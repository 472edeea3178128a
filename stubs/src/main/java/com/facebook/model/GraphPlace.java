// Stand-in for the Facebook Android SDK 3.x (not served): only the members this app calls.
package com.facebook.model;

/**
 * Empty here; the SDK's GraphPlace declares getters such as getId and getName.
 */
public interface GraphPlace extends GraphObject {
}
