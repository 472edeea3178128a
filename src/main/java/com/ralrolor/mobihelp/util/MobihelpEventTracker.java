/*
 * Keeps one process-wide JSON object of custom key/value data and one JSON array of bread crumb
 * texts; getInstance creates it lazily. Every method is synchronized on the instance, so entries
 * may be added from several threads while others serialize them. Nothing is cleared, and putting
 * an existing key replaces its value.
 */
package com.ralrolor.mobihelp.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the custom data and the bread crumbs of this run; they are sent with the next ticket.
 */
public class MobihelpEventTracker {

	private static MobihelpEventTracker instance;

	private final JSONObject customData = new JSONObject();
	private final JSONArray breadCrumbs = new JSONArray();

	public static synchronized MobihelpEventTracker getInstance(Context context) {
		if (instance == null) {
			instance = new MobihelpEventTracker();
		}
		return instance;
	}

	public synchronized void addCustomData(String key, String value) {
		try {
			customData.put(key, value);
		} catch (JSONException e) {
			// JSONObject.put rejects a null key; its checked exception is rethrown unchecked.
			throw new IllegalArgumentException(e);
		}
	}

	public synchronized void addBreadCrumb(String crumbText) {
		breadCrumbs.put(crumbText);
	}

	public synchronized String getCustomData() {
		return customData.toString();
	}

	public synchronized String getBreadCrumbs() {
		return breadCrumbs.toString();
	}
}
