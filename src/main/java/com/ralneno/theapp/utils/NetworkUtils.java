/*
 * Wraps Android system services for the app's screens. The connection checks all read the active
 * network through one shared lookup, and two of them also cache its type in static fields that
 * other code reads. The remaining helpers check installed packages, hide the soft keyboard and
 * convert pixel sizes. All state is static, so each cached type reflects whichever check ran last.
 */
package com.ralneno.theapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Connection, package and keyboard helpers. connectionType and dataType hold the type of the
 * active connection as ConnectivityManager numbers it (0 = mobile data, 1 = Wi-Fi), or -1 when
 * there is none.
 */
public class NetworkUtils {

    /**
     * In this class only isConnected writes it; it stays -1 until the first call.
     */
    public static int connectionType = -1;
    public static int dataType = -1;

    /**
     * Shared lookup for the connection checks; it returns null when the connectivity service is
     * unavailable or no network is active.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Also stores the active connection's type in connectionType.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        boolean connected = info != null && info.isConnected();
        // info is non-null whenever connected is true, so getType is never reached on a null.
        connectionType = connected ? info.getType() : -1;
        return connected;
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        return isPackageInstalled(packageName, context);
    }

    /**
     * Any failure, including PackageManager.NameNotFoundException for an unknown package, counts
     * as not installed.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stores the active connection's type in dataType, the value sent as data_type.
     */
    public static void detectDataType(Context context) {
        NetworkInfo info = activeNetwork(context);
        dataType = (info != null && info.isConnected()) ? info.getType() : -1;
    }

    /**
     * Updates only dataType; connectionType keeps its last value.
     */
    public static void refreshNetwork(Context context) {
        detectDataType(context);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // Nothing is hidden when no view has focus, since the window token comes from the focused
        // view.
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Converts a size in pixels to density-independent pixels.
     */
    public static int scaleDimension(Context context, float pixels) {
        // Divides by the display density: 300 px at density 2.0 gives 150 dp, and the cast
        // truncates, so 301 px also gives 150.
        return (int) (pixels / context.getResources().getDisplayMetrics().density);
    }
}
