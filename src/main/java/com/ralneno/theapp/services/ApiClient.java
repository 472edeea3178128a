/*
 * Runs the app's HTTP requests on a pool of four worker threads and hands each result to a
 * ResponseCallback on the main thread. post form-encodes a map, uploadImage builds a multipart
 * JPEG body and get sends no body. All three go through execute, which puts AppPrefs' base URL in
 * front of relative URLs, and then through load, which picks GET or POST only by whether a body is
 * present. One instance per process is created on first use from the application context and
 * shared by all callers.
 */
package com.ralneno.theapp.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the app's requests on background threads and hands each reply to its callback on the
 * main thread: the body of a 2xx reply, or null when the request failed. A URL that does not
 * start with "http" is taken as a path relative to the stored base URL.
 */
public class ApiClient {

    /**
     * Used as both the connect timeout and the read timeout, in milliseconds, so a stalled server
     * can take 30 s to connect and then 30 s per blocked read before the callback gets null.
     */
    private static final int TIMEOUT = 30000;
    private static ApiClient instance;

    private final Context context;
    /**
     * Up to four requests run at once; later ones wait in the pool's queue in the order they were
     * submitted.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ApiClient(Context context) {
        // Keeps the application context rather than the caller's, so the shared instance holds no
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads calling at first use cannot build two instances; the
     * context passed on every later call is ignored.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    /**
     * Form POST of params (UTF-8). A null value is sent as an empty field.
     */
    public void post(final String url, Map<String, String> params, final ResponseCallback callback) {
        StringBuilder body = new StringBuilder();
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Puts '&' only between pairs, so {a=1, b=2} becomes a=1&b=2, and an empty or
                    // null map gives an empty body that still makes the request a POST.
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value, "UTF-8"));
                }
            }
        } catch (Exception e) {
            Logger.logException(e.getMessage());
        }
        // An empty byte array is not null, so load still sends this as a POST with Content-Length
        // 0.
        execute(url, "application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes(), callback);
    }

    /**
     * Plain GET.
     */
    public void get(String url, ResponseCallback callback) {
        // The null body is what makes load use GET and skip the Content-Type header.
        execute(url, null, null, callback);
    }

    /**
     * Uploads the picture as a JPEG in the multipart field "uploadedfile", with the user id and
     * both tokens, to the change-picture path.
     */
    public void uploadImage(Bitmap bitmap, ResponseCallback callback) {
        // The three fields and both URL parts are read from stored preferences at call time, not
        // cached.
        AppPrefs prefs = new AppPrefs(context);
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("userId", prefs.getUserId());
        fields.put("token", prefs.getAccessToken());
        fields.put("auth_token", prefs.getAuthToken());
        // The boundary changes with the clock so that it is unlikely to occur inside the JPEG
        // bytes; it must match the boundary in the Content-Type passed to execute below.
        String boundary = "----theapp" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                String value = entry.getValue() == null ? "" : entry.getValue();
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
            }
            // The file part's headers come after the text fields; its data is the compressed
            // bitmap, written straight into the same buffer.
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploadedfile\"; "
                    + "filename=\"profilePic.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            // Quality 90 on the 0 to 100 JPEG scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, body);
            // The leading CRLF ends the image data, and the "--" after the boundary marks the last
            // part.
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (Exception e) {
            Logger.logException(e.getMessage());
        }
        // The base URL is joined here, so execute receives an absolute URL whenever the stored
        // base starts with http.
        execute(prefs.getBaseUrl() + prefs.getChangePicUrl(), "multipart/form-data; boundary=" + boundary,
                body.toByteArray(), callback);
    }

    private void execute(final String url, final String contentType, final byte[] body,
                         final ResponseCallback callback) {
        final String fullUrl = (url != null && !url.startsWith("http"))
                ? new AppPrefs(context).getBaseUrl() + url : url;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // load blocks this worker thread and never throws; any failure comes back as null.
                final String response = load(fullUrl, contentType, body);
                // The callback runs on the main looper, so it may touch views; with a null
                // callback the result is dropped.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                });
            }
        });
    }

    private String load(String url, String contentType, byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Only the presence of a body selects POST; otherwise HttpURLConnection keeps its
            // default method, GET.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                // Fixed-length streaming sends body.length as Content-Length and keeps the
                // connection from buffering the body a second time.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // getResponseCode also sends the request if it has not gone out yet.
            int code = connection.getResponseCode();
            // Any status outside 200 to 299, including a redirect that was not followed
            // automatically, gives null, and the error reply's body is never read.
            if (code < 200 || code >= 300) {
                Logger.error("HTTP " + code + " from " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The reply is decoded as UTF-8, whatever charset the server declares.
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            Logger.logException("Request to " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on the success path, the non-2xx path and the exception path alike.
                connection.disconnect();
            }
        }
    }
}
