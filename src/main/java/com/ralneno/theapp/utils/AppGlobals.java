/*
 * Resolves and opens tracking links off the main thread. follow walks redirects by hand on a new
 * thread, for at most ten hops, and when asked posts an ACTION_VIEW intent for the final URL back
 * to the main thread. getInstance caches one object and replaces it when a different context is
 * passed. with creates a new object each time, for the url(...).send() chain.
 */
package com.ralneno.theapp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens offer tracking links. A tracking link is followed through its redirects in the
 * background; the page it ends on (usually a store page) opens in a viewer. with(...).url(...)
 * .send() only hits the link and opens nothing.
 */
public class AppGlobals {

	private static final int MAX_REDIRECTS = 10;
	public static AppGlobals appInstance;

	private final Context context;
	private String url;

	private AppGlobals(Context context) {
		this.context = context;
	}

	public static AppGlobals getInstance(Context context) {
		// Contexts are compared by identity, so a call with a different context, such as another
		// activity, replaces the cached instance.
		if (appInstance == null || appInstance.context != context) {
			appInstance = new AppGlobals(context);
		}
		return appInstance;
	}

	public static AppGlobals with(Context context) {
		return new AppGlobals(context);
	}

	public AppGlobals url(String url) {
		this.url = url;
		return this;
	}

	public void send() {
		// url must be set first; with a null url the loop's startsWith call throws, and the
		// exception is caught and logged.
		follow(url, false);
	}

	public void openUrl(String url) {
		follow(url, true);
	}

	private void follow(final String start, final boolean open) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String current = start;
				try {
					// Stops after ten hops, or as soon as the current link does not start with
					// http, such as a store link.
					for (int i = 0; i < MAX_REDIRECTS && current.startsWith("http"); i++) {
						HttpURLConnection connection = (HttpURLConnection) new URL(current).openConnection();
						// Redirects are followed by hand so that a Location outside http, which
						// HttpURLConnection would not follow, still ends up in current.
						connection.setInstanceFollowRedirects(false);
						connection.setConnectTimeout(15000);
						connection.setReadTimeout(15000);
						int code = connection.getResponseCode();
						String location = connection.getHeaderField("Location");
						connection.disconnect();
						// A status outside 300 to 399, or a redirect without a Location header,
						// ends the chain at the current URL.
						if (code < 300 || code >= 400 || location == null) {
							break;
						}
						// a store link (market://...) ends the chain; relative locations are resolved
						current = (!location.startsWith("http") && location.contains("://"))
								? location : new URL(new URL(current), location).toString();
					}
				} catch (Exception e) {
					Logger.logException(e.getMessage());
				}
				// If a hop fails midway, the viewer still opens the last URL reached.
				if (open) {
					final String target = current;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
								// NEW_TASK lets a context that is not an activity start the
								// viewer.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							} catch (Exception e) {
								Logger.logException(e.getMessage());
							}
						}
					});
				}
			}
		}).start();
	}
}
