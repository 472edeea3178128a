package com.ralneno.theapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.MojoLocation;

/**
 * Rewards splash. It points BASE_URL at the backend of R.string.base_url and asks MojoLocation for
 * the location each time it comes to the front (again after the location settings, say) until the
 * next screen is open; MojoLocation's message to this handler ("location ready") opens it once: MainFragmentActivity when prefs "Login" hold an "email", otherwise LoginActivity. The
 * "campId" extra is forwarded.
 */
public class SplashScreen extends Activity {
    private static SplashScreen current;
    private boolean opened;
    private MojoLocation location;

    // Created with the class, so getHandler never returns null.
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (current != null) {
                current.openNext();
            }
        }
    };

    public static Handler getHandler() {
        return handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        current = this;
        new AppPrefs(this).setBaseUrl(getString(R.string.base_url));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!opened) {
            if (location != null) {
                location.destroy();
            }
            location = new MojoLocation(this, true);
        }
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    private void openNext() {
        if (opened) {
            return;
        }
        opened = true;
        String email = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("email", "");
        Intent intent = new Intent(this, email.equals("") ? LoginActivity.class : MainFragmentActivity.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("campId")) {
            intent.putExtra("campId", extras.getString("campId"));
        }
        startActivity(intent);
        finish();
    }
}
