package com.ralneno.theapp.offerwalls;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Offer wall screen of a partner network, opened from the earn list with the extras "userId" and
 * "trackId". The network has no offers for the user, so the screen says so; back closes it.
 */
public class Publisher extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView message = new TextView(this);
		message.setGravity(Gravity.CENTER);
		message.setText("No offers available right now.");
		setContentView(message);
	}
}
