/*
 * Helpers shared by the offer-wall SDK: a per-install device id, an HTTP GET that returns a 200
 * body or throws, builders for the offer, popup and count URLs, network checks and an MD5 hex
 * digest. The URL builders stack: the offers URL is the base, the popup URL adds style and focus
 * to it, and each count URL appends count=1 to one of those two. GaltaFenConfig supplies the
 * preferences file name and the URL prefix, so those values are not fixed here.
 */
package com.galtafen.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.UUID;

final class GaltaFenUtils {

    /**
     * Applied separately to connecting and to reading, so a slow server fails with an exception
     * rather than blocking the calling thread indefinitely.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * @return a random id made once per install and kept in PREFS_FILE
     */
    static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(GaltaFenConfig.PREFS_FILE.get(), Context.MODE_PRIVATE);
        String deviceId = prefs.getString(GaltaFenConfig.PREFS_DEVICE_ID, null);
        // The id is made only when none is stored; commit writes synchronously, so later calls in
        // this process read the same id.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(GaltaFenConfig.PREFS_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }

    /**
     * @param useCaches false for answers that change from one call to the next (counts)
     * @return the body of a 200 answer
     */
    static String executeHttpGet(Context context, String url, boolean verbose, boolean useCaches) throws IOException {
        if (verbose) Log.v(GaltaFenConfig.LOG_TAG, "GET " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setUseCaches(useCaches);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            // Any other status, including other 2xx codes such as 204, becomes an IOException
            // naming the status and URL.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4 KB at a time until read returns no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } finally {
            // In finally, so the connection is released on the error paths as well.
            connection.disconnect();
        }
    }

    static String generateOffersUrl(Context context, String appId, String clientId, String itemId, String uuid,
                                    String customParams) {
        // appId, clientId and uuid go through encode, which throws on null, so only itemId and
        // customParams may be null. Example: appId "a b" is written as app_id=a+b.
        StringBuilder url = new StringBuilder(GaltaFenConfig.OFFERS_URL_PREFIX.get())
                .append("app_id=").append(encode(appId))
                .append("&client_id=").append(encode(clientId))
                .append("&uuid=").append(encode(uuid))
                .append("&sdk=").append(encode(GaltaFenAgent.getSdkVersion()));
        if (itemId != null) url.append("&item_id=").append(encode(itemId));
        // customParams is appended as given, not encoded, so the caller passes a ready query
        // fragment such as "k=v&x=y".
        if (customParams != null && customParams.length() > 0) url.append('&').append(customParams);
        return url.toString();
    }

    static String generatePopupOfferUrl(Context context, String appId, String clientId, String itemId, String uuid,
                                        String customParams, GaltaFenAgent.PopupType popupType) {
        // style and focus come from the PopupType's fields and are appended without encoding.
        return generateOffersUrl(context, appId, clientId, itemId, uuid, customParams)
                + "&style=" + popupType.style + "&focus=" + popupType.focusCategory;
    }

    static String generateOffersCountUrl(Context context, String appId, String clientId, String itemId, String uuid,
                                         String customParams) {
        // count=1 always comes last, after any custom parameters.
        return generateOffersUrl(context, appId, clientId, itemId, uuid, customParams) + "&count=1";
    }

    static String generatePopupCountUrl(Context context, String appId, String clientId, String itemId, String uuid,
                                        String customParams, GaltaFenAgent.PopupType popupType) {
        return generatePopupOfferUrl(context, appId, clientId, itemId, uuid, customParams, popupType) + "&count=1";
    }

    /**
     * @return true when a network is connected or connecting
     */
    static boolean checkInternetAccess(Context context) {
        NetworkInfo network = activeNetwork(context);
        // A network that is still connecting counts here, while getNetworkType requires a
        // connected one.
        return network != null && network.isConnectedOrConnecting();
    }

    /**
     * @return the connected network's type name, or "None"
     */
    static String getNetworkType(Context context) {
        NetworkInfo network = activeNetwork(context);
        return network != null && network.isConnected() ? network.getTypeName() : "None";
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which both callers
        // check.
        return manager.getActiveNetworkInfo();
    }

    /**
     * @return the MD5 of the UTF-8 text as lowercase hex
     */
    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // The & 0xff turns each signed byte into 0..255 so it prints as exactly two
                // digits; byte -1 gives "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Checked exceptions from the digest and encoding lookups are rethrown unchecked, so
            // callers need no try.
            throw new RuntimeException(e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
