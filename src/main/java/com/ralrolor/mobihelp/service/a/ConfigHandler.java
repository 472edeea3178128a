package com.ralrolor.mobihelp.service.a;

import android.content.Context;
import android.os.Build;

import com.ralrolor.mobihelp.e.h;
import com.ralrolor.mobihelp.e.m;
import com.ralrolor.mobihelp.service.b_2;
import com.ralrolor.mobihelp.service.model.ServiceConfig;

import org.json.JSONObject;

/**
 * Stores the app's config, then registers the device and stores the help desk's settings.
 */
class ConfigHandler extends a {

	private final ServiceConfig request;

	ConfigHandler(Context context, m config, ServiceConfig request) {
		super(context, config);
		this.request = request;
	}

	@Override
	public void a() throws b_2 {
		config.saveServiceConfig(request);
		h settings = h.INSTANCE;
		settings.c(request.getAppId());
		settings.d(request.getAppSecret());
		settings.a(request.getDomain());
		JSONObject reply = (JSONObject) call("POST", "/mobihelp/register", "name", config.getUserName(), "email",
				config.getUserEmail(), "os", "Android " + Build.VERSION.RELEASE, "device", Build.MODEL);
		config.saveRemoteConfig(reply);
		settings.b(reply.optString("api_key"));
	}
}
