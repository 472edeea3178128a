// Stand-in for socialauth-android (not served): only the members this app calls.
package org.brickred.socialauth;

/** One of the user's contacts. */
public class Contact {
}
