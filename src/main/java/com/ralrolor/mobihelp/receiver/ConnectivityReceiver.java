package com.ralrolor.mobihelp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralrolor.mobihelp.service.c.RetryRequest;
import com.ralrolor.mobihelp.service.scheduler.RetryScheduler;
import com.ralrolor.mobihelp.util.AppUtils;

/**
 * Ignores the delivered intent; only the result of AppUtils.checkNetworkConnection(c, false)
 * decides whether a fresh RetryRequest is handed to RetryScheduler.enqueue.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context c, Intent intent) {
        if(AppUtils.checkNetworkConnection(c, false)) {
            Log.d("MOBIHELP","Reconnecting to Network Retrying messages");
            RetryRequest request = new RetryRequest();
            RetryScheduler.enqueue(c, request);
        } else {
            Log.d("MOBIHELP","Network state changed but no connection");
        }
    }

}
