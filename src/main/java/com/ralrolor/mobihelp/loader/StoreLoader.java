/*
 * A Loader of Cursor that loads on every start and owns the last cursor it was given.
 * deliverResult keeps the newest cursor, passes it on only while started, and closes the cursor it
 * replaces. onReset closes the current cursor.
 */
package com.ralrolor.mobihelp.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

/**
 * Loads a cursor from the local store when started; closes each cursor once it is replaced or the
 * loader is reset.
 */
abstract class StoreLoader extends Loader<Cursor> {

	private Cursor cursor;

	StoreLoader(Context context) {
		super(context);
	}

	@Override
	public void deliverResult(Cursor data) {
		Cursor old = cursor;
		cursor = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
		// The old != data check keeps a cursor from being closed when the same one is delivered
		// twice.
		if (old != null && old != data) {
			old.close();
		}
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	@Override
	protected void onReset() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}
}
