/*
 * Provides two static helpers that move data between LocalStore, AppConfig and HelpDeskClient.
 */
package com.ralrolor.mobihelp.e;

import com.ralrolor.mobihelp.c.LocalStore;
import com.ralrolor.mobihelp.service.HelpDeskException;
import com.ralrolor.mobihelp.util.AppConfig;

/**
 * Helpers of the service layer.
 */
public class ServiceUtils {

	/** Counts the unread updates of the stored tickets and stores the count in the config. */
	public static int updateUnreadCount(LocalStore source, AppConfig config) {
		int count = source.unreadCount();
		config.setUnreadCount(count);
		return count;
	}

	/** Loads the stored config into the call settings; fails before Mobihelp.init() has run. */
	public static void loadSettings(AppConfig config) throws HelpDeskException {
		// An empty app id is taken to mean that setup never ran.
		if (config.getAppId().isEmpty()) {
			throw new HelpDeskException("Mobihelp.init() has not been called");
		}
		HelpDeskClient settings = HelpDeskClient.INSTANCE;
		settings.setAppId(config.getAppId());
		settings.setAppSecret(config.getAppSecret());
		settings.setDomain(config.getDomain());
		// An empty stored key leaves the client's current device key unchanged rather than
		// clearing it.
		if (!config.getApiKey().isEmpty()) {
			settings.setApiKey(config.getApiKey());
		}
	}
}
