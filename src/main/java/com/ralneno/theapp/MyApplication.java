/*
 * Sets up Fabric sign-in lazily: onCreate does no setup, so the first getDigitsCallback call runs
 * initSdks. initSdks starts Fabric with Twitter core and Digits and builds the callback, and every
 * later call returns that same callback.
 */
package com.ralneno.theapp;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.digits.sdk.android.AuthCallback;
import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsException;
import com.digits.sdk.android.DigitsSession;
import com.ralneno.theapp.utils.DialogUtils;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends Application {
    private AuthCallback digitsCallback;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
    @Override
    public void onCreate() {

        super.onCreate();

    }
    /**
     * Reads the key and secret from string resources. The callback passes a successful Digits
     * session and phone number to DialogUtils, and shows a failure's message as a long toast.
     */
    public void initSdks(){
        String consumerKey = getString(R.string.twitter_key);
        String secretKey = getString(R.string.twitter_secret);
        TwitterAuthConfig authConfig = new TwitterAuthConfig(consumerKey, secretKey);
        Fabric.with(this, new TwitterCore(authConfig), new Digits.Builder().build());
        digitsCallback = new AuthCallback() {
            @Override
            public void success(DigitsSession session, String phoneNumber) {
                DialogUtils.handleDigitsLogin(session, phoneNumber);
            }

            @Override
            public void failure(DigitsException exception) {
                Toast.makeText(MyApplication.this,exception.getMessage(),Toast.LENGTH_LONG).show();
            }
        };
    }
    public AuthCallback getDigitsCallback(){
        // initSdks runs only while no callback exists, so on this path the SDK setup happens once
        // per process.
        if(digitsCallback==null){
            initSdks();
        }
        return digitsCallback;
    }
}
