// Stand-in for the Fyber SDK (not served; obfuscated names kept): only the members this app calls; every request answers "no ads".
package com.fyber.h;

/** A request error. */
public class d_2 {
    private d_2() {
    }
}
