// Stand-in for the Facebook Android SDK 4.x (not served): only the members this app calls.
package com.facebook;

import android.content.Intent;

/** The stand-in's dialogs report straight to their callbacks, so no activity result is pending. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
