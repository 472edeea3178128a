// Stand-in for the Aarki SDK (not served): only the members this app calls.
package com.aarki;

import android.app.Activity;
import android.widget.Toast;

/** The offer wall has no offers for the stand-in user: it says so and reports a finished showing. */
public class Aarki {

    public enum Status {
        OK, AppNotRegistered
    }

    public interface AarkiListener {
        void onFinished(Status status);
    }

    private Aarki() {
    }

    public static void showAds(final Activity activity, String placementId, final AarkiListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "No offers available right now.", Toast.LENGTH_SHORT).show();
                if (listener != null)
                    listener.onFinished(Status.OK);
            }
        });
    }
}
