/*
 * Starts DataUsageCalculatorService with an explicit intent; calling start while the service runs
 * delivers another start request to the same service.
 */
package com.ralneno.theapp.services;

import android.content.Context;
import android.content.Intent;

import com.ralneno.theapp.reciever.DataUsageCalculatorService;

/**
 * Starts the background services that run while the user is signed in.
 */
public class ServiceStarter {

    public static void start(Context context) {
        context.startService(new Intent(context, DataUsageCalculatorService.class));
    }
}
