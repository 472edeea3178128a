// Stand-in for the Countly SDK (not served at the version this app calls): only the members this app calls; it is never started, so it records nothing.
package ly.count.android.sdk;

import android.app.Activity;

import java.util.Map;

public class Countly {
    private static final Countly INSTANCE = new Countly();

    private Countly() {
    }

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return false;
    }

    /**
     * Records nothing here, while Countly throws IllegalStateException when recordEvent is called
     * before init.
     */
    public void recordEvent(String key, int count) {
    }

    public void recordEvent(String key, Map<String, String> segmentation, int count) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop() {
    }
}
