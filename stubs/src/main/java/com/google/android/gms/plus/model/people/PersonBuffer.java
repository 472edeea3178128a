// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.plus.model.people;

/** An empty list of people. */
public final class PersonBuffer {
    public int getCount() {
        return 0;
    }

    public void close() {
    }
}
