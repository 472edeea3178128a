// Stand-in for the Facebook Android SDK 4.x (not served): only the members this app calls.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.UUID;

/**
 * A button that signs the stand-in user in when tapped: the app's own click listener runs first,
 * then the registered callback gets a successful login on the main thread.
 */
public class LoginButton extends Button {
    private OnClickListener appListener;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0)
            setText("Log in with Facebook");
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appListener != null)
                    appListener.onClick(v);
                logIn();
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        appListener = l;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** What a tap does after the app's own click listener. */
    protected void logIn() {
        // A random UUID token is made at once, with no login screen, while the SDK's button opens
        // the Facebook login flow and reports through the CallbackManager.
        final AccessToken token = new AccessToken(UUID.randomUUID().toString());
        AccessToken.setCurrentAccessToken(token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onSuccess(new LoginResult(token));
            }
        });
    }
}
