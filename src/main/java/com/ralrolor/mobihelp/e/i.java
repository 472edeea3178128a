package com.ralrolor.mobihelp.e;

import android.content.Context;

import com.ralrolor.mobihelp.service.b_2;
import com.ralrolor.mobihelp.util.AppUtils;

/**
 * Helpers of the service layer.
 */
public class i {

	/** {@link AppUtils#checkNetworkConnection} */
	public static boolean a(Context context, boolean showToast) {
		return AppUtils.checkNetworkConnection(context, showToast);
	}

	/** Counts the unread updates of the stored tickets and stores the count in the config. */
	public static int a(com.ralrolor.mobihelp.c.e source, m config) {
		int count = source.unreadCount();
		config.setUnreadCount(count);
		return count;
	}

	/** Loads the stored config into the call settings; fails before Mobihelp.init() has run. */
	public static void a(m config) throws b_2 {
		if (config.h().isEmpty()) {
			throw new b_2("Mobihelp.init() has not been called");
		}
		h settings = h.INSTANCE;
		settings.c(config.h());
		settings.d(config.i());
		settings.a(config.f());
		if (!config.g().isEmpty()) {
			settings.b(config.g());
		}
	}
}
