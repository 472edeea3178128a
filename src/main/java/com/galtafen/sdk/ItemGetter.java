/*
 * Runs on its own thread to ask the unlock endpoint whether one item is unlocked for this client,
 * then checks the reply's hash against one computed locally from the same inputs plus the returned
 * flag. Results, hash mismatches and failures all reach the listener through the given handler,
 * never directly from this thread. The request repeats after a server-given delay while the reply
 * carries a nonzero retry value, and interrupting the thread ends it without any callback.
 */
package com.galtafen.sdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ItemGetter extends Thread {

  private static final String TAG = "ItemGetter";
  /**
   * Also the default when the reply has no retry key, so a reply without that key ends the loop
   * after one result.
   */
  private static final int DONT_RETRY = 0;

  private boolean verbose;
  private Context context;
  private String clientId;
  private String uuid;
  private String appId;
  private String itemId;
  private String secretKey;
  private GaltaFenEventListener listener;
  private Handler handler;

  public ItemGetter(String clientId, String appId, String itemId, String secretKey ,String uuid ,
      boolean verbose, Context context, GaltaFenEventListener listener, Handler handler){
    this.clientId = clientId;
    this.appId = appId;
    this.secretKey = secretKey;
    this.uuid = uuid;
    this.itemId = itemId;
    this.verbose = verbose;
    this.context = context;
    this.listener = listener;
    this.handler = handler;
  }

  private void unlockItem() {
    // The secret key only enters the hash, so the URL carries the token but not the key itself.
    String tokenSignature = GaltaFenUtils.md5(clientId + appId + itemId + secretKey);
    String unlockItemUrl = String.format(GaltaFenConfig.UNLOCK_ITEM_URL.get()
        + "?app_id=%s&client_id=%s&token=%s&item_id=%s&", appId, clientId, tokenSignature,itemId);
    while (true) {
      try {
        
        // Server response
        String serverResponse = GaltaFenUtils.executeHttpGet(context, unlockItemUrl, verbose,true);
        // Checked after the blocking request so that a cancelled thread posts nothing to the
        // listener.
        if(Thread.currentThread().isInterrupted()){
          return;
        }
        
        if (verbose) {
          Log.i(TAG, "Server response: " + serverResponse);
        }
        
        // Parse server response
        JSONObject jsonResponse = (JSONObject) new JSONTokener(
            serverResponse).nextValue();

        if(jsonResponse.has("error")){
          final int errorCode = jsonResponse.getInt("error");
          // The listener runs on the handler's thread; if it returns false, the RuntimeException
          // is thrown there, not on this thread.
          handler.post(new Runnable() {
            public void run() {
              if (!listener.onError(GaltaFenEventListener.Error.fromOrdinal(errorCode))) {
                throw new RuntimeException(GaltaFenEventListener.Error.fromOrdinal(errorCode).toString());
              }
            }
          });
          return;
        }
        
        final String isUnlocked = jsonResponse.getString("isUnlocked");
        if (verbose) {
          Log.i(TAG, " success: " + isUnlocked);
        }

        String checksum = jsonResponse.getString("md5");
        if (verbose) {
          Log.i(TAG, " response hash:  " + checksum);
        }
        
        // Same inputs as the request token plus the returned flag, so a reply whose isUnlocked
        // differs from what was hashed fails the comparison below.
        String s =  clientId + appId + itemId + secretKey + isUnlocked;
        
        String mySignature = GaltaFenUtils.md5(s);
        if (verbose) {
          Log.i(TAG, " my hash:  " + mySignature);
        }

        if(!checksum.contentEquals(mySignature))
        {
          handler.post(new Runnable() {
            public void run() {
              if (!listener.onError(GaltaFenEventListener.Error.API_ERROR_FRAUD)) {
                throw new RuntimeException(GaltaFenEventListener.Error.API_ERROR_FRAUD.toString());
              }
            }
          });
          return;
        }
      
        if (verbose) {
          Log.i(TAG, "before create handler: " + serverResponse);
        }
        handler.post(new Runnable() {

          public void run() {
            if (verbose) {
              Log.i(TAG, "Received Points");
            }
            // Only the exact string 1 counts as unlocked; any other value is reported as false.
            listener.onItemUnlockAttemptResult(itemId, "1".contentEquals(isUnlocked));
          }

        });
        if (verbose) {
          Log.i(TAG, "after create handler: " + serverResponse);
        }

        // Retry
        int retry = jsonResponse.optInt("retry", DONT_RETRY);
        if (retry == DONT_RETRY) {
          return;
        }

        // Retry is in seconds: a value of 5 sleeps 5000 ms before the next request.
        Thread.sleep(retry * 1000);
        
      } catch (InterruptedException e) {
        return;
      } catch (Exception e) {
        if (verbose) {
          Log.e(TAG, e.toString());
        }
        handler.post(new Runnable() {
          public void run() {
            if (!listener.onError(GaltaFenEventListener.Error.API_ERROR_SERVER)) {
              throw new RuntimeException(GaltaFenEventListener.Error.API_ERROR_SERVER.toString());
            }
          }
        });
        return;
      }
      
      // Thread.interrupted also clears the interrupt flag as it reads it.
      if(Thread.interrupted()){
        return;
      }
    }
  }

  public void run() {
    unlockItem();
  }
  

}
