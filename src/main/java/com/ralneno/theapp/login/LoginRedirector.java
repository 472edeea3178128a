package com.ralneno.theapp.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralneno.theapp.LoginActivity;

/**
 * Sends the user to the login screen.
 */
public class LoginRedirector {

    public void redirect(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
