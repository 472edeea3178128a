/*
 * Handles a ServiceConfig. It saves the config and copies the app id, secret and domain into the
 * shared HelpDeskClient. It then posts the registration, saves the reply, and gives the client the
 * api key.
 */
package com.ralrolor.mobihelp.service.a;

import android.content.Context;
import android.os.Build;

import com.ralrolor.mobihelp.e.HelpDeskClient;
import com.ralrolor.mobihelp.service.HelpDeskException;
import com.ralrolor.mobihelp.service.model.ServiceConfig;
import com.ralrolor.mobihelp.util.AppConfig;

import org.json.JSONObject;

/**
 * Stores the app's config, then registers the device and stores the help desk's settings.
 */
class ConfigHandler extends RequestHandler {

	private final ServiceConfig request;

	ConfigHandler(Context context, AppConfig config, ServiceConfig request) {
		super(context, config);
		this.request = request;
	}

	@Override
	public void handle() throws HelpDeskException {
		// The config is saved before the call, so it stays stored even when the registration
		// throws HelpDeskException.
		config.saveServiceConfig(request);
		// These settings must be set before call(), which sends through HelpDeskClient.INSTANCE.
		HelpDeskClient settings = HelpDeskClient.INSTANCE;
		settings.setAppId(request.getAppId());
		settings.setAppSecret(request.getAppSecret());
		settings.setDomain(request.getDomain());
		JSONObject reply = (JSONObject) call("POST", "/mobihelp/register", "name", config.getUserName(), "email",
				config.getUserEmail(), "os", "Android " + Build.VERSION.RELEASE, "device", Build.MODEL);
		config.saveRemoteConfig(reply);
		// optString gives "" when the reply has no api_key.
		settings.setApiKey(reply.optString("api_key"));
	}
}
