package com.ralneno.theapp;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.digits.sdk.android.ab;
import com.digits.sdk.android.ap;
import com.digits.sdk.android.as;
import com.digits.sdk.android.g;
import com.ralneno.theapp.utils.DialogUtils;
import com.twitter.sdk.android.core.TwitterAuthConfig;

public class MyApplication extends Application {
    private g digitsCallback;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
    @Override
    public void onCreate() {

        super.onCreate();

    }
    /**
     * Builds the auth config from the key and secret string resources and creates the login
     * callback. onCreate does not call this, so it runs only on first demand.
     */
    public void initSdks(){
        String consumerKey = getString(R.string.twitter_key);
        String secretKey = getString(R.string.twitter_secret);
        TwitterAuthConfig authConfig = new TwitterAuthConfig(consumerKey, secretKey);
        b.a.a.a.c_2.a(this, new com.twitter.sdk.android.core.n(authConfig), new ab.a_2().a());
        digitsCallback = new g() {
            @Override
            public void a(as session, String phoneNumber) {
                DialogUtils.handleDigitsLogin(session, phoneNumber);
            }

            @Override
            public void a(ap exception) {
                Toast.makeText(MyApplication.this,exception.getMessage(),Toast.LENGTH_LONG).show();
            }
        };
    }
    /**
     * Initialises on the first call; later calls return the same callback.
     */
    public g getDigitsCallback(){
        if(digitsCallback==null){
            initSdks();
        }
        return digitsCallback;
    }
}
