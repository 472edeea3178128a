package com.ralrolor.mobihelp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.util.Log;

import com.ralrolor.mobihelp.MobihelpCallbackStatus;
import com.ralrolor.mobihelp.UnreadUpdatesCallback;
import com.ralrolor.mobihelp.c.e;
import com.ralrolor.mobihelp.e.i;
import com.ralrolor.mobihelp.e.m;
import com.ralrolor.mobihelp.service.a.a;
import com.ralrolor.mobihelp.service.c.c;
import com.ralrolor.mobihelp.service.c.h;

public class MobihelpService extends IntentService {

    private m a;
    public MobihelpService(){
        super("MobihelpService");
    }

    private static int a(Context context, m mConfig) {
        e source = new e(context);
        return i.a(source, mConfig);
    }

    /**
     * The callback runs on every path; when b_2 is thrown it gets STATUS_UNKNOWN with the stored
     * count. Count stays 0 when mConfig.w() is false.
     */
    public static void a(Context context, m mConfig, UnreadUpdatesCallback callback) {
        int count = 0;
        c request = new c();
        request.a(true);
        Intent intent = new Intent();
        intent.putExtra("MobihelpServiceRequest", request);
        //Check if tickets exists
        if(!mConfig.w()){
        	a(callback, MobihelpCallbackStatus.STATUS_NO_TICKETS_CREATED, count);
        } 
        else if(i.a(context, false)) {
            try {
                i.a(mConfig);
                a handler = com.ralrolor.mobihelp.service.a.e.a(context, intent, request, mConfig);
                handler.a();
                handler.a(intent);
                count = a(context, mConfig);
                a(callback, MobihelpCallbackStatus.STATUS_SUCCESS, count);
            } catch (b_2 e) {
                Log.e("MOBIHELP", "Exception occured", e);
                a(callback, MobihelpCallbackStatus.STATUS_UNKNOWN, mConfig.u());
            }
        }else {
        	count =  mConfig != null ?  mConfig.u() : 0;
            a(callback, MobihelpCallbackStatus.STATUS_NO_NETWORK_CONNECTION, count);
        }
    }
    
    /**
     * A null callback is skipped. Otherwise each report gets its own new executor, so reports do
     * not share a queue.
     */
    private static void a(UnreadUpdatesCallback callback,
    		MobihelpCallbackStatus status,
    		int count) {
    	if(callback != null) {
    		com.ralrolor.mobihelp.a_2 executor = new com.ralrolor.mobihelp.a_2();
    		executor.execute(
    				new a_2(callback, status, count)
    				);
    	}
    }
    
    /**
     * Stores the request as marshalled Parcel bytes together with its class name. The parcel can
     * be recycled straight after, because marshall has already produced the byte array.
     */
    private void a(h request) {
        com.ralrolor.mobihelp.c.c store = new com.ralrolor.mobihelp.c.c(this);
        Log.d("MOBIHELP", "Added Message to retry ");
        Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        store.a(parcel.marshall(), request.getClass().getName());
        parcel.recycle();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        a = new m(MobihelpService.this);
         // Settings are copied only when a.h() is non-empty. a.g() is copied only when it is also
         // non-empty; otherwise the previous value stays.
         if( !a.h().isEmpty() ){
            com.ralrolor.mobihelp.e.h settings = com.ralrolor.mobihelp.e.h.INSTANCE;
            settings.c(a.h());
            settings.d(a.i());
            settings.a(a.f());
            if( !a.g().isEmpty()){
                settings.b(a.g());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    } 
    
    @Override
    protected void onHandleIntent(Intent intent) {
    	try {
            h request = intent.getParcelableExtra("MobihelpServiceRequest");
            if (request != null) {
                try {
                    a handler = com.ralrolor.mobihelp.service.a.e.a(this, intent, request, a);
                    if (handler != null) {
                        handler.a();
                        handler.a(intent);
                    }
                } catch (b_2 e) {
                    a(request);
                }
            }
        } catch (Exception e) {
            Log.d("MOBIHELP", "Unhandled Exception processing Request", e);
        }
    }
}
