/*
 * Wraps the private preferences file "mobihelp_prefs", with one key per setting. Each setter
 * writes its key with apply(), so readers see the new value at once while the write to disk
 * finishes later. saveServiceConfig and saveRemoteConfig each write their group of keys in a
 * single edit. The help desk's settings (API_KEY, USER_ID, APP_DISABLED, SUPPORT_DISABLED,
 * RATE_PROMPT_INTERVAL) are written only by saveRemoteConfig. The getters return defaults when a
 * key has never been written.
 */
package com.ralrolor.mobihelp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrolor.mobihelp.service.model.ServiceConfig;

import org.json.JSONObject;

/**
 * Mobihelp's stored settings: the app's config given to Mobihelp.init(), the help desk's remote
 * settings, the user's details, the launch count and the unread count. All string getters return
 * "" rather than null.
 */
public class AppConfig {

	private final SharedPreferences prefs;

	public AppConfig(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		prefs = context.getSharedPreferences("mobihelp_prefs", Context.MODE_PRIVATE);
	}

	public void incrementLaunchCount() {
		// The count is read and written in two separate steps, so callers must not increment it
		// from several threads at once. For example, a count of 4 becomes 5.
		prefs.edit().putInt("LAUNCH_COUNT", getLaunchCount() + 1).apply();
	}

	public int getLaunchCount() {
		return prefs.getInt("LAUNCH_COUNT", 0);
	}

	/** Set by the help desk; 0 never prompts. */
	public int getLaunchIntervalToPrompt() {
		return prefs.getInt("RATE_PROMPT_INTERVAL", 0);
	}

	public boolean isAppRatePromptDisabled() {
		return prefs.getBoolean("RATE_PROMPT_DISABLED", false);
	}

	public void setAppRatePromptDisabled(boolean disabled) {
		prefs.edit().putBoolean("RATE_PROMPT_DISABLED", disabled).apply();
	}

	public int getUnreadCount() {
		return prefs.getInt("UNREAD_COUNT", 0);
	}

	public void setUnreadCount(int count) {
		// Replaces the stored count rather than adding to it.
		prefs.edit().putInt("UNREAD_COUNT", count).apply();
	}

	public String getUserName() {
		return getString("USER_NAME", "");
	}

	public void setUserName(String name) {
		// Writing null with putString removes the key, so getUserName returns "" afterwards.
		prefs.edit().putString("USER_NAME", name).apply();
	}

	public String getUserEmail() {
		return getString("USER_EMAIL", "");
	}

	public void setUserEmail(String email) {
		prefs.edit().putString("USER_EMAIL", email).apply();
	}

	/** The help desk's id of the user, known once it has the user's email. */
	public String getUserId() {
		return getString("USER_ID", "");
	}

	/**
	 * The default applies only when the key is missing, so a caller passing null as the default
	 * can get null back.
	 */
	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public boolean isAppDisabled() {
		return prefs.getBoolean("APP_DISABLED", false);
	}

	public boolean isSupportDisabled() {
		return prefs.getBoolean("SUPPORT_DISABLED", false);
	}

	/** True once the user has a ticket. */
	public boolean hasConversations() {
		return prefs.getBoolean("HAS_CONVERSATIONS", false);
	}

	/**
	 * FeedbackHandler sets this to true after a ticket is created. refreshTickets sets it from
	 * whether the fetched list is empty.
	 */
	public void setHasConversations(boolean hasConversations) {
		prefs.edit().putBoolean("HAS_CONVERSATIONS", hasConversations).apply();
	}

	public boolean shouldLaunchConversationAfterTicketCreation() {
		return prefs.getBoolean("LAUNCH_CONVERSATION", false);
	}

	public boolean isFooterHidden() {
		return prefs.getBoolean("HIDE_FOOTER", false);
	}

	public String getAppId() {
		return getString("APP_ID", "");
	}

	public String getAppSecret() {
		return getString("APP_SECRET", "");
	}

	public String getDomain() {
		return getString("DOMAIN", "");
	}

	/** The key the help desk gave this device when it registered. */
	public String getApiKey() {
		return getString("API_KEY", "");
	}

	/** Stores the config given to Mobihelp.init(). */
	public void saveServiceConfig(ServiceConfig config) {
		// All six values go in one edit, so they are applied together.
		prefs.edit().putString("DOMAIN", config.getDomain()).putString("APP_ID", config.getAppId())
				.putString("APP_SECRET", config.getAppSecret()).putString("FEEDBACK_TYPE", config.getFeedbackType())
				.putBoolean("HIDE_FOOTER", config.isHideFooter())
				.putBoolean("LAUNCH_CONVERSATION", config.isLaunchConversation()).apply();
	}

	/** Stores the help desk's reply to the registration. */
	public void saveRemoteConfig(JSONObject reply) {
		// The opt methods fill in defaults for missing fields: "" for api_key and user_id, false
		// for the flags, 0 for the interval. A reply missing a field therefore overwrites the
		// earlier stored value instead of keeping it. For example, a reply without
		// rate_prompt_interval stores 0.
		prefs.edit().putString("API_KEY", reply.optString("api_key")).putString("USER_ID", reply.optString("user_id"))
				.putBoolean("APP_DISABLED", reply.optBoolean("app_disabled"))
				.putBoolean("SUPPORT_DISABLED", reply.optBoolean("support_disabled"))
				.putInt("RATE_PROMPT_INTERVAL", reply.optInt("rate_prompt_interval")).apply();
	}
}
