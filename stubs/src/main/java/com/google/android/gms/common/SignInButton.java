// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The Google sign-in button: a plain button; the screen that shows it handles its taps. */
public final class SignInButton extends Button {
    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0)
            setText("Sign in with Google");
    }
}
