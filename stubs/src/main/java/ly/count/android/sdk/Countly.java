// Stand-in for the Countly SDK (not served; obfuscated names kept): only the members this app calls; it is never started, so it records nothing.
package ly.count.android.sdk;

import java.util.Map;

public class Countly {
    private static final Countly INSTANCE = new Countly();

    private Countly() {
    }

    /** sharedInstance */
    public static Countly a() {
        return INSTANCE;
    }

    /** isInitialized */
    public boolean b() {
        return false;
    }

    public void recordEvent(String key, Map<String, String> segmentation, int count) {
    }
}
