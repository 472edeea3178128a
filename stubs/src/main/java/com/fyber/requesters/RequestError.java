// Stand-in for the Fyber SDK (not served): only the members this app calls; every request answers "no ads".
package com.fyber.requesters;

/** A request error. */
public class RequestError {
    private RequestError() {
    }
}
