package com.ralrolor.mobihelp.e;

import android.content.Context;

import com.ralrolor.mobihelp.util.AppConfig;

/**
 * {@link AppConfig} under the names the service layer uses.
 */
public class m extends AppConfig {

	public m(Context context) {
		super(context);
	}

	/** hasConversations() */
	public boolean w() {
		return hasConversations();
	}

	/** getUnreadCount() */
	public int u() {
		return getUnreadCount();
	}

	/** getAppId(); empty until Mobihelp.init() has run */
	public String h() {
		return getAppId();
	}

	/** getAppSecret() */
	public String i() {
		return getAppSecret();
	}

	/** getDomain() */
	public String f() {
		return getDomain();
	}

	/** getApiKey(); empty until the device is registered */
	public String g() {
		return getApiKey();
	}
}
