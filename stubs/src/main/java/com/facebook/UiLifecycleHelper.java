// Stand-in for the Facebook Android SDK 3.x (not served): only the members this app calls.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/**
 * Makes the active session (not yet open) and registers the screen's status callback with it
 * while the screen lives. The stand-in shows no native Facebook dialog, so no activity result is
 * ever Facebook's.
 */
public class UiLifecycleHelper {
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        Session.createActiveSession();
        if (callback != null && !Session.callbacks.contains(callback))
            Session.callbacks.add(callback);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        Session.callbacks.remove(callback);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Does nothing here, while the SDK passes the result on to the active session and to any
     * pending native dialog's callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
    }
}
