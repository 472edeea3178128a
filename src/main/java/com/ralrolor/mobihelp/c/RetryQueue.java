/*
 * Stores failed service requests as marshalled Parcel bytes, together with their class name, in
 * the retry table, and rebuilds them later. takeAll() reads rows in insertion order, unmarshals
 * each into a fresh Parcel and finds the class's static CREATOR by reflection to recreate the
 * request.
 */
package com.ralrolor.mobihelp.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.ralrolor.mobihelp.service.c.ServiceRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The retry queue: requests that failed for want of a connection, kept as marshalled parcels.
 */
public class RetryQueue extends LocalStore {

	public RetryQueue(Context context) {
		super(context);
	}

	/** Queues the request marshalled in data; className names its class. */
	public void add(byte[] data, String className) {
		ContentValues values = new ContentValues();
		values.put("data", data);
		values.put("class_name", className);
		db.insert("retry", null, values);
	}

	/** Empties the queue and returns its requests, rebuilt through their CREATOR. */
	public List<ServiceRequest> takeAll() {
		List<ServiceRequest> requests = new ArrayList<ServiceRequest>();
		Cursor cursor = db.query("retry", null, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
			Parcel parcel = Parcel.obtain();
			try {
				parcel.unmarshall(data, 0, data.length);
				// Rewinding is needed because unmarshall() leaves the position at the end, and
				// createFromParcel() would then read nothing.
				parcel.setDataPosition(0);
				Parcelable.Creator<?> creator = (Parcelable.Creator<?>) Class.forName(
						cursor.getString(cursor.getColumnIndex("class_name"))).getField("CREATOR").get(null);
				requests.add((ServiceRequest) creator.createFromParcel(parcel));
			} catch (Exception e) {
				Log.e("MOBIHELP", "Dropped a queued request", e);
			} finally {
				// Recycled in every case so the Parcel goes back to the pool.
				parcel.recycle();
			}
		}
		cursor.close();
		// Deletes every row after reading, dropped ones included, so a bad entry is not retried
		// again.
		db.delete("retry", null, null);
		return requests;
	}
}
