// Stand-in for the Parse Android SDK (not served): only the members this app calls.
package com.parse;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.UUID;

/** The device's installation: a random id made once and kept in the app's preferences. */
public class ParseInstallation {
    private static ParseInstallation current;
    private final String installationId;

    private ParseInstallation(String installationId) {
        this.installationId = installationId;
    }

    public static synchronized ParseInstallation getCurrentInstallation() {
        if (current == null) {
            String id = UUID.randomUUID().toString();
            Application app = application();
            if (app != null) {
                SharedPreferences prefs = app.getSharedPreferences("parse_installation", 0);
                id = prefs.getString("installationId", id);
                prefs.edit().putString("installationId", id).apply();
            }
            current = new ParseInstallation(id);
        }
        return current;
    }

    /** The SDK is never initialised with a Context here, so the running application is looked up. */
    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public String getInstallationId() {
        return installationId;
    }
}
