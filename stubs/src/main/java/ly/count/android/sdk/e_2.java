// Stand-in for the Countly SDK (not served; obfuscated names kept): only the members this app calls; it is never started, so it records nothing.
package ly.count.android.sdk;

import android.app.Activity;

public class e_2 {
    private static final e_2 INSTANCE = new e_2();

    private e_2() {
    }

    /** sharedInstance */
    public static e_2 a() {
        return INSTANCE;
    }

    /** isInitialized */
    public boolean b() {
        return false;
    }

    /** recordEvent */
    public void a(String key, int count) {
    }

    /** onStart */
    public void a(Activity activity) {
    }

    /** onStop */
    public void d() {
    }
}
