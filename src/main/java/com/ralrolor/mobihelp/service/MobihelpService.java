/*
 * Runs help-desk requests on the IntentService worker thread. Each request arrives as the
 * parcelable extra "MobihelpServiceRequest". onCreate reads AppConfig and copies its credentials
 * into the shared HelpDeskClient before any intent is handled. onHandleIntent picks a
 * RequestHandler for the request, and when that handler throws HelpDeskException, the request is
 * stored in RetryQueue as marshalled Parcel bytes. The static getUnreadCount instead runs a forced
 * TicketListRequest on the caller's thread and passes the result to a callback on the main thread.
 */
package com.ralrolor.mobihelp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.util.Log;

import com.ralrolor.mobihelp.MobihelpCallbackStatus;
import com.ralrolor.mobihelp.UnreadUpdatesCallback;
import com.ralrolor.mobihelp.MainThreadExecutor;
import com.ralrolor.mobihelp.c.LocalStore;
import com.ralrolor.mobihelp.c.RetryQueue;
import com.ralrolor.mobihelp.e.HelpDeskClient;
import com.ralrolor.mobihelp.e.ServiceUtils;
import com.ralrolor.mobihelp.service.a.RequestHandler;
import com.ralrolor.mobihelp.service.a.RequestHandlers;
import com.ralrolor.mobihelp.service.c.ServiceRequest;
import com.ralrolor.mobihelp.service.c.TicketListRequest;
import com.ralrolor.mobihelp.util.AppConfig;
import com.ralrolor.mobihelp.util.AppUtils;

public class MobihelpService extends IntentService {

    private AppConfig config;
    public MobihelpService(){
        super("MobihelpService");
    }

    /**
     * The count comes from ServiceUtils working over a new LocalStore and the given config.
     */
    private static int countUnread(Context context, AppConfig mConfig) {
        return ServiceUtils.updateUnreadCount(new LocalStore(context), mConfig);
    }

    /**
     * The callback runs on every path; when HelpDeskException is thrown it gets STATUS_UNKNOWN with
     * the stored count. Count stays 0 when mConfig.hasConversations() is false.
     */
    public static void getUnreadCount(Context context, AppConfig mConfig, UnreadUpdatesCallback callback) {
        int count = 0;
        // The intent is never sent to the service. It only carries the request into the handler in
        // the same way onHandleIntent receives it.
        TicketListRequest request = new TicketListRequest();
        request.setForced(true);
        Intent intent = new Intent();
        intent.putExtra("MobihelpServiceRequest", request);
        //Check if tickets exists
        if(!mConfig.hasConversations()){
        	postResult(callback, MobihelpCallbackStatus.STATUS_NO_TICKETS_CREATED, count);
        } 
        else if(AppUtils.checkNetworkConnection(context, false)) {
            try {
                ServiceUtils.loadSettings(mConfig);
                // Loading settings and running the handler both happen on the calling thread, not
                // on the service's worker thread.
                RequestHandler handler = RequestHandlers.forRequest(context, intent, request, mConfig);
                handler.handle();
                handler.report(intent);
                // The count is read only after handle and report have finished.
                count = countUnread(context, mConfig);
                postResult(callback, MobihelpCallbackStatus.STATUS_SUCCESS, count);
            } catch (HelpDeskException e) {
                Log.e("MOBIHELP", "Exception occured", e);
                postResult(callback, MobihelpCallbackStatus.STATUS_UNKNOWN, mConfig.getUnreadCount());
            }
        }else {
        	count =  mConfig != null ?  mConfig.getUnreadCount() : 0;
            postResult(callback, MobihelpCallbackStatus.STATUS_NO_NETWORK_CONNECTION, count);
        }
    }
    
    /**
     * The callback always runs on the main thread through MainThreadExecutor, and a null callback
     * makes this a no-op.
     */
    private static void postResult(UnreadUpdatesCallback callback,
    		MobihelpCallbackStatus status,
    		int count) {
    	if(callback != null) {
    		MainThreadExecutor executor = new MainThreadExecutor();
    		executor.execute(
    				new UnreadCountResult(callback, status, count)
    				);
    	}
    }
    
    /**
     * The request is written to a Parcel and marshalled to bytes, and its class name is stored
     * with them so its type is known when it is read back. The Parcel goes back to its pool once
     * the bytes have been taken.
     */
    private void addToRetryQueue(ServiceRequest request) {
        RetryQueue store = new RetryQueue(this);
        Log.d("MOBIHELP", "Added Message to retry ");
        Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        store.add(parcel.marshall(), request.getClass().getName());
        parcel.recycle();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The config is built once per service instance, and every request handled by this
        // instance receives it.
        config = new AppConfig(MobihelpService.this);
         // Settings are copied only when config.getAppId() is non-empty. config.getApiKey() is
         // copied only when it is also non-empty; otherwise the previous value stays.
         if( !config.getAppId().isEmpty() ){
            // HelpDeskClient.INSTANCE is one shared object, so these values also apply to every
            // other user of it in the process.
            HelpDeskClient settings = HelpDeskClient.INSTANCE;
            settings.setAppId(config.getAppId());
            settings.setAppSecret(config.getAppSecret());
            settings.setDomain(config.getDomain());
            if( !config.getApiKey().isEmpty()){
                settings.setApiKey(config.getApiKey());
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
            // The key has to match the one getUnreadCount uses when it builds its own intent.
            ServiceRequest request = intent.getParcelableExtra("MobihelpServiceRequest");
            if (request != null) {
                try {
                    RequestHandler handler = RequestHandlers.forRequest(this, intent, request, config);
                    // A null handler means no handler exists for this request, and the request is
                    // dropped without any log.
                    if (handler != null) {
                        handler.handle();
                        handler.report(intent);
                    }
                } catch (HelpDeskException e) {
                    // Only HelpDeskException puts the request back for retry. Any other exception
                    // reaches the outer catch and is only logged.
                    addToRetryQueue(request);
                }
            }
        } catch (Exception e) {
            Log.d("MOBIHELP", "Unhandled Exception processing Request", e);
        }
    }
}
