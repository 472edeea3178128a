// Stand-in for an image loader library (not served; obfuscated names kept): only the members this app calls.
package com.b.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.LruCache;
import android.widget.ImageView;

import com.b.a.d.b.b_2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A fluent image request: e_2.a(fragment|activity) or e_2.b(context), then a(url), b(placeholder),
 * a(error), a(cache strategy), a(imageView). The placeholder shows at once; the image is fetched
 * (http, https or file) and decoded off the main thread and set on the main thread, unless the
 * view has been given another request meanwhile. A failed or empty URL shows the error image, or
 * the placeholder when there is none.
 */
public final class e_2 {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The URL each view waits for, so a recycled row shows only its latest image. */
    private static final Map<ImageView, String> PENDING = new WeakHashMap<>();

    private String url;
    private int placeholder;
    private int error;

    private e_2() {
    }

    /** with(fragment) */
    public static e_2 a(Fragment fragment) {
        return new e_2();
    }

    /** with(activity) */
    public static e_2 a(Activity activity) {
        return new e_2();
    }

    /** with(context) */
    public static e_2 b(Context context) {
        return new e_2();
    }

    /** load */
    public e_2 a(String url) {
        this.url = url;
        return this;
    }

    /** placeholder */
    public e_2 b(int resourceId) {
        placeholder = resourceId;
        return this;
    }

    /** error */
    public e_2 a(int resourceId) {
        error = resourceId;
        return this;
    }

    /** disk cache strategy */
    public e_2 a(b_2 strategy) {
        return this;
    }

    /** into */
    public void a(final ImageView view) {
        final String src = url == null ? "" : url.trim();
        final int failed = error != 0 ? error : placeholder;
        synchronized (PENDING) {
            PENDING.put(view, src);
        }
        Bitmap cached = src.isEmpty() ? null : CACHE.get(src);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (src.isEmpty()) {
            if (failed != 0)
                view.setImageResource(failed);
            return;
        }
        if (placeholder != 0)
            view.setImageResource(placeholder);
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(src);
                if (bitmap != null)
                    CACHE.put(src, bitmap);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (PENDING) {
                            if (!src.equals(PENDING.get(view)))
                                return;
                            PENDING.remove(view);
                        }
                        if (bitmap != null)
                            view.setImageBitmap(bitmap);
                        else if (failed != 0)
                            view.setImageResource(failed);
                    }
                });
            }
        });
    }

    /** Downloads and decodes, shrinking large images to at most 1024 pixels a side; null on failure. */
    private static Bitmap fetch(String src) {
        try {
            URLConnection connection = new URL(src).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() >= 400)
                return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
            }
            byte[] data = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024)
                options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            return null;
        }
    }
}
