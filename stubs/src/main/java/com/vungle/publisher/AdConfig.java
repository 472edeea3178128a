// Stand-in for the Vungle publisher SDK (not served): only the members this app calls.
package com.vungle.publisher;

public class AdConfig {
}
