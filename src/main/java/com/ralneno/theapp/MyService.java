/*
 * Tracks one selected campaign in the background. onStartCommand reloads preferences and, while
 * the checking flag is set, starts PackageWaitTask, which polls once a second until the selected
 * package is installed. When that task finishes, UsageMonitorTask takes over: for a category above
 * zero it polls until that package is the foreground app, then stores the status as complete or
 * fail. Unless it was cancelled, it then reports the campaign to the server, and the reply stops
 * the service. Both tasks read the shared session preferences, and clearing the checking flag ends
 * either poll.
 */
package com.ralneno.theapp;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.services.ResponseCallback;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.NetworkUtils;
import com.ralneno.theapp.utils.PackageDetails;
import com.ralneno.theapp.utils.PackageInfo;
import com.ralneno.theapp.utils.ResponseParser;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class MyService extends Service {
    /**
     * Both task references are kept so that onDestroy can cancel whichever tasks were started.
     */
    private UsageMonitorTask usageTask;
    private PackageWaitTask installWaitTask;
    public static Intent intent;
    long startTime = 0,endTime=0;
    private AppPrefs session;
    /**
     * Sends the user id, campaign id, status, reward, both tokens and the current data type to the
     * completed-task URL. The stored status is cleared before posting, so a later run of
     * UsageMonitorTask does not find a stale fail.
     */
    private void reportCampaign(){
        // Refreshed first so that data_type reflects the current connection.
        NetworkUtils.refreshNetwork(this);
        final Map<String, String> pairs = new LinkedHashMap<String, String>();
        pairs.put("userId", session.getUserId());
        pairs.put("campId",session.getSelCampId());
        pairs.put("status",session.getSelStatus());
        // The reward is turned into a string by concatenating it with an empty string.
        pairs.put("reward",""+session.getSelCampReward());
        pairs.put("token",session.getAccessToken());
        pairs.put("auth_token",session.getAuthToken());
        pairs.put("data_type",""+NetworkUtils.dataType);

        session.setSelStatus("");
        ApiClient.getInstance(this).post(session.getBaseUrl() + session.getCompletedTaskUrl(), pairs, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // The service stops and both flags clear on any reply, including a null one. Only
                // a non-null reply is parsed, and only a non-null parsed campaign is added.
                stopSelf();
                session.setTracking(false);
                session.setChecking(false);
                // The reply carries the new balance, and a completed campaign joins the History list.
                if (response != null) {
                    PackageDetails completed = new ResponseParser().parseStatus(response, MyService.this);
                    if (completed != null)
                        PackageInfo.addCampaignHistory(completed);
                }
            }
        });
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Asks PackageManager for the package, and treats NameNotFoundException as not installed.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * A null name is never foreground. Below Lollipop, the package counts only if a running
     * process has exactly its name and foreground importance. From Lollipop on, it takes the
     * package with the latest last-used time in the past week's daily usage stats and compares
     * names after trimming both.
     */
    boolean isAppForeground(String PackageName) {
        if(PackageName==null)
            return false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) this.getSystemService(Service.ACTIVITY_SERVICE)).getRunningAppProcesses();
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcesses.iterator();

            // Returns false once the process list runs out without a match.
            do {
                if(!iterator.hasNext()) {
                    return false;
                }

                ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
                if(PackageName.equals(appProcess.processName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            } while(true);
        }else{
            UsageStatsManager lUsageStatsManager;
            List<UsageStats> stats;
            lUsageStatsManager = (UsageStatsManager)this.getSystemService(Service.USAGE_STATS_SERVICE);
            // The window is 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int before it
            // is subtracted from the long time.
            long time = System.currentTimeMillis();
            // We get usage stats for the last 7 days
            stats = lUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 60 * 60 * 24*7 , time);
            // Sort the stats by the last time used
            if(stats != null) {
                // Keyed by last-used time, so lastKey is the most recent entry; of two stats with
                // the same time, only the later one in the list is kept.
                SortedMap<Long,UsageStats> mySortedMap = new TreeMap<Long,UsageStats>();
                for (UsageStats usageStats : stats) {
                    mySortedMap.put(usageStats.getLastTimeUsed(),usageStats);
                }
                // A null or empty stats result falls through to false.
                if(!mySortedMap.isEmpty()) {
                    String topPackg = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                    if(PackageName.trim().equals(topPackg.trim())){
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Polls once a second until the package is installed, the task is cancelled or checking is
     * turned off. Both tasks run on the thread pool, so the app's serial AsyncTask queue stays free.
     */
    private class PackageWaitTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... params) {
            // Poll until the package is installed, the task is cancelled or checking stops
            while (true){
                // The package name is read again on each pass, so a change in preferences takes
                // effect within a second.
                boolean installed = isPackageInstalled(session.getSelPackageName());
                if(installed||isCancelled()||!session.isChecking()){
                    break;
                }
                pause();
            }
            // A wait ended by the checking flag stops the service; a wait ended by install or by
            // cancellation does not.
            if(!session.isChecking())
                stopSelf();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Android calls this only for an uncancelled task, and then the usage monitor always
            // starts, even if the wait ended because checking stopped.
            usageTask = new UsageMonitorTask();
            usageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    private class UsageMonitorTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... params) {
            // A category of 0 or less skips the foreground wait: the status becomes complete
            // unless the task is cancelled or the status is already fail.
            if(session.getSelPackageCat()>0) {
                // Poll until the app is in the foreground, the task is cancelled or checking stops
                while (true) {
                    boolean foreground = isAppForeground(session.getSelPackageName());
                    if(foreground || isCancelled()|| !session.isChecking()){
                        break;
                    }
                    pause();

                }

                // After the loop, a stopped check or a cancellation marks fail and stops the
                // service; reaching the foreground marks complete.
                if (!session.isChecking()||isCancelled()) {
                    session.setSelStatus("fail");
                    stopSelf();
                }else{
                    session.setSelStatus("complete");
                }
            }else{
                if(!isCancelled()&&!"fail".equals(session.getSelStatus())){
                    session.setSelStatus("complete");
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The report goes out only for an uncancelled task, and both flags are cleared right
            // after the post starts, before any reply.
            if(!isCancelled()) {

                reportCampaign();

            }
            session.setTracking(false);
            session.setChecking(false);
            Log.e("LOGGER", "Finished onPostExecute"+isCancelled());
        }
    }
    /** The polls' interval; the task's cancel interrupts it, and the loop then ends. */
    private static void pause() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public void onDestroy() {
        // Both tasks are cancelled with interruption, so neither keeps polling or reports after
        // the service is destroyed.
        super.onDestroy();
        if(installWaitTask!=null)
            installWaitTask.cancel(true);
        if(usageTask!=null)
            usageTask.cancel(true);

    }
    public MyService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new AppPrefs is created and reloaded on every start, so the flags are read fresh each
        // time.
        session = new AppPrefs(this);
        session.reloadPrefs(this);
        if(session.isChecking()) {
            installWaitTask = new PackageWaitTask();
            installWaitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            stopSelf();
        }
        // START_STICKY asks the system to recreate the service after it is killed; the new start
        // reloads and checks the flag again.
        return START_STICKY;
    }
}
