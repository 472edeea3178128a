// Stand-in for Digits phone sign-in, with Twitter core and Fabric (not served; obfuscated names kept): only the members this app calls.
package b.a.a.a;

import android.content.Context;

/** Fabric: the kits need no start-up in the stand-in. */
public final class c_2 {
    private c_2() {
    }

    /** with(context, kits) */
    public static void a(Context context, Object... kits) {
    }
}
