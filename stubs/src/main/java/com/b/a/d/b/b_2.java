// Stand-in for an image loader library (not served; obfuscated names kept): only the members this app calls.
package com.b.a.d.b;

/** What to cache of a loaded image; the stand-in keeps the decoded result in memory for both. */
public enum b_2 {
    ALL, RESULT
}
