package com.ralrolor.mobihelp.service.a;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralrolor.mobihelp.e.m;
import com.ralrolor.mobihelp.service.b_2;
import com.ralrolor.mobihelp.service.request.SyncRequest;

import org.json.JSONArray;

/**
 * Fetches the solutions, and the tickets when the user has any. Reports the end of the sync
 * whether or not it worked: the solutions screen waits for it.
 */
class SyncHandler extends a {

	private final SyncRequest request;
	private boolean ticketsRefreshed;

	SyncHandler(Context context, m config, SyncRequest request) {
		super(context, config);
		this.request = request;
	}

	@Override
	public void a() {
		try {
			if (request.isForced() || !store.hasFolders()) {
				store.saveSolutions((JSONArray) call("GET", "/mobihelp/solutions"));
			}
			if (config.w()) {
				refreshTickets();
				ticketsRefreshed = true;
			}
		} catch (b_2 e) {
			Log.d("MOBIHELP", "Sync failed: " + e.getMessage());
		}
	}

	@Override
	public void a(Intent intent) {
		broadcast(intent, SOLUTIONS_UPDATED);
		if (ticketsRefreshed) {
			broadcast(intent, TICKET_LIST_UPDATED);
		}
	}
}
