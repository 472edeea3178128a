/*
 * Shows a plain splash screen and asks for any runtime permissions the manifest declares that are
 * not yet granted. It then opens the target activity, BrowserActivity, after waiting out a minimum
 * delay measured from onCreate. On versions before M no permissions are asked and the target
 * starts at once. When permissions are requested, the result callback starts the target; when
 * coarse location is the only one missing, the target starts without waiting.
 */
package com.ralneno.theapp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneno.theapp.browser.activity.BrowserActivity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

public class SplashPermissionsActivity extends Activity {
    private static final int PERMISSIONS_REQUEST_CODE = 1234;
    /**
     * Minimum splash time in milliseconds; at 0 the computed delay is never positive and is
     * clamped to zero.
     */
    private int minDelay = 0;
    /**
     * Set in onCreate; the delay is measured from this moment.
     */
    private long startTime = 0L;
    private static final Random random = new Random();
    private TextView messageView = null;


    private void startMainActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        // wait out the rest of the minimum splash time
        long startup_delay = getMinDelay() - (System.currentTimeMillis() - startTime);
        // A negative delay, meaning the elapsed time is already past the minimum, is clamped to
        // zero. With a 2000 ms minimum and 500 ms elapsed, the target starts 1500 ms later.
        if(startup_delay < 0)
        {
            startup_delay = 0;
        }
        Handler handler;
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                startActivity(new Intent(SplashPermissionsActivity.this, getTargetActivity()));
                // finish removes the splash, so back from the target does not return here.
                finish();
            }
        }, startup_delay);
    }



    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions () {
        String[] pendingPermissions = getPendingPermissions();
        if (pendingPermissions.length == 0) {
            System.out.println("all permission granted");
            // granted
            startMainActivity();
        }
        else if(pendingPermissions.length ==1 && pendingPermissions[0].equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION))
        {
            startMainActivity();
            requestPermissions(pendingPermissions, PERMISSIONS_REQUEST_CODE);

            System.out.println(" not all permission granted"+pendingPermissions[0]);

        }
        else {
            // The answer arrives in onRequestPermissionsResult, which then starts the main
            // activity, whether or not every permission was granted.
            requestPermissions(pendingPermissions, PERMISSIONS_REQUEST_CODE);

            System.out.println(" not all permission granted"+pendingPermissions[0]);
            // not granted
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private String[] getPendingPermissions () {
        // A set drops names that appear more than once in the manifest list.
        Set<String> pendingPermissions = new HashSet<>();
        String[] requestedPermissions = getRequestedPermissions();
        for (String requestedPermission : requestedPermissions) {
            pendingPermissions.add(requestedPermission);
        }
        Iterator<String> iterator = pendingPermissions.iterator();
        while (iterator.hasNext()) {
            String permission = iterator.next();
            // Granted permissions are removed through the iterator, which avoids a
            // ConcurrentModificationException while looping over the set.
            if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                Log.d(SplashPermissionsActivity.class.getSimpleName(), "Permission: " + permission + " already granted.");
                iterator.remove();
            } else {
                Log.d(SplashPermissionsActivity.class.getSimpleName(), "Permission: " + permission + " not yet granted.");
            }
        }
        // The result order follows the set, not the manifest.
        return pendingPermissions.toArray(new String[pendingPermissions.size()]);
    }

    public int getMinDelay() {
        return minDelay;
    }

    public Class getTargetActivity() {
        return BrowserActivity.class;
    }


    /**
     * Reads the permissions declared in this package's manifest; a failed lookup or no declared
     * permissions gives an empty array, which checkPermissions treats as all granted.
     */
    public String[] getRequestedPermissions () {
        PackageManager pm = getPackageManager();
        String[] requestedPermissions;
        try {
            requestedPermissions = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            requestedPermissions = null;
        }
        return requestedPermissions == null ? new String[0] : requestedPermissions.clone();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);


        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(ll);


        TextView textView = null;

        // The generated id does not clash with the app's resource ids.
        int messageId = View.generateViewId();

        textView = new TextView(this);
        // The size is in scaled pixels.
        textView.setTextSize(50);
        textView.setId(messageId);
        layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        messageView = textView;

        // random light color is computed but the background stays white
        int baseColor = Color.argb(255,random.nextInt(128)+128,random.nextInt(128)+128,random.nextInt(128)+128);
        layout.setBackgroundColor(Color.WHITE);
        setContentView(layout);

        // Recorded after setContentView, so the minimum delay counts from when the splash layout
        // is set.
        startTime = System.currentTimeMillis();

        // Runtime permission requests exist only from M on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }
        else {
            startMainActivity();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only this screen's request code goes on. The user has answered, so a denied permission
        // is not asked for again; the result arrays are ignored.
        if (requestCode == PERMISSIONS_REQUEST_CODE ) {
            startMainActivity();
        }
    }
}
