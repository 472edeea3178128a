/*
 * Registers one local BroadcastReceiver in onCreate() for all actions from both
 * getBroadcastActions() and getActions(), and unregisters it in onDestroy(). Each incoming intent
 * goes to onServiceResult() when its action is in getBroadcastActions(), and to onActionReceived()
 * otherwise. getBroadcastActions() is called again on every broadcast, so it has to return the
 * same actions it gave when the receiver was registered.
 */
package com.ralrolor.mobihelp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;

import java.util.Arrays;

/**
 * Base of the screens that wait for the service: from creation to destruction it receives the
 * local broadcasts named by getBroadcastActions() (passed to onServiceResult) and getActions()
 * (passed to onActionReceived).
 */
public class FreshActionBarActivity extends ActionBarActivity {

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An action listed by both methods is treated as a service result.
			if (Arrays.asList(getBroadcastActions()).contains(intent.getAction())) {
				onServiceResult(context, intent);
			} else {
				onActionReceived(context, intent);
			}
		}
	};

	protected String[] getBroadcastActions() {
		return new String[0];
	}

	protected void onServiceResult(Context context, Intent intent) {
	}

	protected String[] getActions() {
		return new String[0];
	}

	protected void onActionReceived(Context context, Intent intent) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		for (String action : getBroadcastActions()) {
			filter.addAction(action);
		}
		for (String action : getActions()) {
			filter.addAction(action);
		}
		// Subclasses' action lists are read here, during super.onCreate(), so they cannot depend
		// on state that the subclass sets up later in its own onCreate().
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before the activity finishes tearing down, so no later broadcast reaches
		// it.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}
}
