// Stand-in for the Facebook Android SDK 4.x (not served): only the members this app calls.
package com.facebook.share;

public interface Sharer {
    /**
     * The SDK's Result also carries the post id through getPostId.
     */
    class Result {
        public Result() {
        }
    }
}
