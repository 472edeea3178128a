// Stand-in for Firebase Analytics (not served; obfuscated names kept): only the members this app calls; it records nothing.
package com.google.firebase.a;

import android.content.Context;
import android.os.Bundle;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private a_2() {
    }

    /** getInstance */
    public static a_2 a(Context context) {
        return INSTANCE;
    }

    /** logEvent */
    public void a(String name, Bundle params) {
    }
}
