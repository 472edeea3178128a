// Stand-in for the Facebook Android SDK 3.x (not served): only the members this app calls.
package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The stand-in user's session. The first UiLifecycleHelper makes an active session that is not
 * yet open; tapping a LoginButton opens it with every permission the app asks for, and each
 * helper's status callback hears that it opened.
 */
public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    static final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private static Session activeSession;
    private boolean opened;

    private Session() {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    static void createActiveSession() {
        if (activeSession == null)
            activeSession = new Session();
    }

    /** Logs the stand-in user in (LoginButton calls it): the session opens at once. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        createActiveSession();
        // The session opens at once and listeners are called synchronously here, while the SDK
        // opens asynchronously, usually through its login UI.
        activeSession.opened = true;
        List<StatusCallback> listeners = new ArrayList<StatusCallback>(callbacks);
        if (callback != null)
            listeners.add(callback);
        for (StatusCallback listener : listeners)
            listener.call(activeSession, SessionState.OPENED, null);
        return activeSession;
    }

    public boolean isOpened() {
        return opened;
    }

    public List<String> getPermissions() {
        return opened ? Arrays.asList("public_profile", "email", "publish_actions")
                : Collections.<String>emptyList();
    }
}
