// Stand-in for Digits phone sign-in, with Twitter core and Fabric (not served): only the members this app calls.
package com.digits.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A click verifies the phone number as a user who enters it and the code would: the callback
 * gets the session and the number on the main thread. The number is the system property
 * "digits.phone", or a fictional default.
 */
public class DigitsAuthButton extends Button {
    private AuthCallback callback;

    public DigitsAuthButton(Context context) {
        this(context, null);
    }

    public DigitsAuthButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = System.getProperty("digits.phone", "+15555550123");
                final DigitsSession session = Digits.session();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.success(session, phone);
                    }
                });
            }
        });
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }
}
