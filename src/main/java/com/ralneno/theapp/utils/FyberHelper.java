/*
 * Reads the app id through Constants, so it is empty until setSPONSOR_APP_ID has stored one.
 */
package com.ralneno.theapp.utils;

import android.content.Context;

/**
 * Supplies the Fyber (formerly SponsorPay) app id that the sign-in reply stored.
 */
public class FyberHelper {

	private final Constants constants;

	public FyberHelper(Context context) {
		constants = new Constants(context);
	}

	public String getAppId() {
		return constants.getSPONSOR_APP_ID();
	}
}
