package com.ralrolor.mobihelp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralrolor.mobihelp.e.i;
import com.ralrolor.mobihelp.service.b.b;
import com.ralrolor.mobihelp.service.c.p;

/**
 * Ignores the delivered intent; only the result of i.a(c, false) decides whether a fresh p request
 * is handed to b.a.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context c, Intent wifiIntent) {
        if(i.a(c, false)) {
            Log.d("MOBIHELP","Reconnecting to Network Retrying messages");
            p request = new p();
            b.a(c, request);
        } else {
            Log.d("MOBIHELP","Network state changed but no connection");
        }
    }

}
