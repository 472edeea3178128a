/*
 * Fetches the user's points balance on its own thread and reports the outcome through the given
 * handler. The request is signed with the MD5 of clientId, appId and the secret, and the JSON
 * answer holds either an error code, or the points with an md5 that must equal the MD5 of
 * clientId, appId, secret and points. Every outcome reaches the listener through handler.post, so
 * listener methods run on the handler's thread, never on this one.
 */
package com.galtafen.sdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PointsGetter extends Thread {

  private static final String TAG = "PointsGetter";

  private boolean verbose;
  private Context context;
  private String clientId;
  private String uuid;
  private String appId;
  private String secretKey;
  private String customParams;
  private GaltaFenEventListener listener;
  private Handler handler;

  public PointsGetter(String clientId, String appId, String secretKey, String customParams, String uuid,
      boolean verbose, Context context, GaltaFenEventListener listener, Handler handler){
    this.clientId = clientId;
    this.appId = appId;
    this.secretKey = secretKey;
    this.customParams = customParams;
    this.uuid = uuid;
    this.verbose = verbose;
    this.context = context;
    this.listener = listener;
    this.handler = handler;
  }

  public void run() {
    String tokenSignature = GaltaFenUtils.md5(clientId + appId + secretKey);
    // The trailing "&" stays even with no customParams, which is appended as given; e.g.
    // "?app_id=a&client_id=c&token=<hex>&".
    String pointsUrl = String.format(GaltaFenConfig.GET_POINTS_URL.get()
        + "?app_id=%s&client_id=%s&token=%s&", appId, clientId, tokenSignature);
    if (customParams != null) {
      pointsUrl += customParams;
    }
    try {
      // Caches are allowed here, unlike the count requests.
      String serverResponse = GaltaFenUtils.executeHttpGet(context, pointsUrl, verbose, true);
      // An interrupt during the request drops the result, with no callback at all.
      if (isInterrupted()) {
        return;
      }
      if (verbose) {
        Log.i(TAG, "Server response: " + serverResponse);
      }

      // A body that is not a JSON object fails the cast, which the catch below turns into
      // API_ERROR_SERVER.
      JSONObject jsonResponse = (JSONObject) new JSONTokener(serverResponse).nextValue();
      if (jsonResponse.has("error")) {
        // The server sends the error as an ordinal of GaltaFenEventListener.Error.
        report(GaltaFenEventListener.Error.fromOrdinal(jsonResponse.getInt("error")));
        return;
      }

      final String points = jsonResponse.getString("points");
      // The points reach the listener only when the md5 matches; any mismatch is reported as
      // API_ERROR_FRAUD.
      if (!jsonResponse.getString("md5").contentEquals(GaltaFenUtils.md5(clientId + appId + secretKey + points))) {
        report(GaltaFenEventListener.Error.API_ERROR_FRAUD);
        return;
      }

      handler.post(new Runnable() {
        public void run() {
          listener.onReceivePoints(points);
        }
      });
    } catch (Exception e) {
      if (verbose) {
        Log.e(TAG, e.toString());
      }
      // Network failures, non-200 statuses, bad JSON and missing keys all end here as
      // API_ERROR_SERVER.
      report(GaltaFenEventListener.Error.API_ERROR_SERVER);
    }
  }

  private void report(final GaltaFenEventListener.Error error) {
    handler.post(new Runnable() {
      public void run() {
        // When the listener returns false, the exception is thrown on the handler's thread, not on
        // this one.
        if (!listener.onError(error)) {
          throw new RuntimeException(error.toString());
        }
      }
    });
  }
}
