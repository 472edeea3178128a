package com.ralneno.theapp.reciever;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.Logger;
import com.ralneno.theapp.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Counts the traffic of every app tracked in the saved data (AppPrefs "savedData": slot 0 holds the
 * campaign ids, slot n + 1 the item of id n) by the app's uid. Each item keeps the bytes counted
 * since the last upload in "data" and the uid's last traffic total in "last_data_count". Traffic is
 * counted on mobile data; dataType 1 and 2 items are also counted on other connections while
 * trackMobileData is set. An app no longer installed gets "isApp" 1, so the next upload drops its
 * item. The service stops itself once pauseTracking is set or nothing is tracked.
 */
public class DataUsageCalculatorService extends Service {

    private static final long INTERVAL = 10000;

    public static boolean pauseTracking = false;
    public static boolean trackMobileData = false;

    private Handler handler;
    private AppPrefs prefs;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (pauseTracking || !countUsage()) {
                stopSelf();
                return;
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        prefs = new AppPrefs(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!running) {
            running = true;
            handler.post(tick);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    /**
     * Adds each tracked app's new traffic to its item and stores the saved data again. The first
     * reading of an app (or one after a reboot reset the counters) only sets its starting point.
     * Returns false when no app is tracked.
     */
    private boolean countUsage() {
        try {
            JSONArray packArray = new JSONArray(prefs.getSavedData());
            if (packArray.length() <= 1) {
                return false;
            }
            boolean connected = NetworkUtils.isConnected(this);
            boolean mobile = connected && NetworkUtils.connectionType == ConnectivityManager.TYPE_MOBILE;
            PackageManager pm = getPackageManager();
            for (int i = 1; i < packArray.length(); i++) {
                JSONObject item = packArray.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                int uid;
                try {
                    uid = pm.getApplicationInfo(item.optString("packageName"), 0).uid;
                } catch (PackageManager.NameNotFoundException e) {
                    item.put("isApp", 1);
                    continue;
                }
                long rx = TrafficStats.getUidRxBytes(uid);
                long tx = TrafficStats.getUidTxBytes(uid);
                if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
                    continue;
                }
                long total = rx + tx;
                long last = item.optLong("last_data_count", 0);
                boolean counts = mobile
                        || (connected && trackMobileData && item.optInt("dataType") != 0);
                if (counts && last > 0 && total > last) {
                    item.put("data", item.optLong("data", 0) + (total - last));
                }
                item.put("last_data_count", total);
            }
            prefs.setSavedData(packArray.toString());
        } catch (Exception e) {
            Logger.logError(e.getMessage());
        }
        return true;
    }
}
