/*
 * Typed wrapper over one private SharedPreferences file: each setter writes a string under a fixed
 * key, and each getter reads it back. Setters use apply, so a value is visible to getters in this
 * process at once and reaches disk in the background. Some keys have only a getter and others only
 * a setter; a getter-only key reads as empty unless something writes that same key.
 */
package com.ralneno.theapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The offer wall and tracker keys the sign-in reply hands out, kept in the "Constants"
 * preferences file. A key that was never set reads as an empty string.
 */
public class Constants {

	private final SharedPreferences prefs;

	public Constants(Context context) {
		// Every Constants instance opens the same named file, so separate instances see the same
		// values.
		prefs = context.getSharedPreferences("Constants", Context.MODE_PRIVATE);
	}

	private void put(String key, String value) {
		// apply updates the in-memory copy at once and writes to disk later, and it reports no
		// failure.
		prefs.edit().putString(key, value).apply();
	}

	private String get(String key) {
		// Because putString with a null value removes the key, a value set to null also reads back
		// as "".
		return prefs.getString(key, "");
	}

	public String getAPP_FLYER_KEY() {
		return get("APP_FLYER_KEY");
	}

	public String getMAT_ADVERTISER_KEY() {
		return get("MAT_ADVERTISER_KEY");
	}

	public String getMAT_CONVERSION_KEY() {
		return get("MAT_CONVERSION_KEY");
	}

	public String getSPONSOR_APP_ID() {
		return get("SPONSOR_APP_ID");
	}

	/**
	 * FyberHelper.getAppId reads this value back.
	 */
	public void setSPONSOR_APP_ID(String value) {
		put("SPONSOR_APP_ID", value);
	}

	public void setSPONSOR_SECURITY_TOKEN(String value) {
		put("SPONSOR_SECURITY_TOKEN", value);
	}

	public void setGetjarAppToken(String value) {
		put("GetjarAppToken", value);
	}

	public void setGetjarCurrencyKey(String value) {
		put("GetjarCurrencyKey", value);
	}

	public void setTapjoyAppID(String value) {
		put("TapjoyAppID", value);
	}

	public void setTapjoySecretKey(String value) {
		put("TapjoySecretKey", value);
	}

	public void setAdColonyAppId(String value) {
		put("AdColonyAppId", value);
	}

	public void setAdColonyZoneId(String value) {
		put("AdColonyZoneId", value);
	}

	public void setGaltaFenAppId(String value) {
		put("GaltaFenAppId", value);
	}

	public void setGaltaFenSecretKey(String value) {
		put("GaltaFenSecretKey", value);
	}

	public void setRadiumOneAppId(String value) {
		put("RadiumOneAppId", value);
	}

	public void setLeadBoltAppId(String value) {
		put("LeadBoltAppId", value);
	}

	public void setMobileCoreHashKey(String value) {
		put("MobileCoreHashKey", value);
	}

	public void setAarkiPlacementId(String value) {
		put("AarkiPlacementId", value);
	}

	public void setAarkiSecretKey(String value) {
		put("AarkiSecretKey", value);
	}

	public void setVungleAppID(String value) {
		put("VungleAppID", value);
	}

	public void setSuperRewardsAppID(String value) {
		put("SuperRewardsAppID", value);
	}

	public String getGetjarAppToken() {
		return get("GetjarAppToken");
	}

	public String getTapjoyAppID() {
		return get("TapjoyAppID");
	}

	public String getTapjoySecretKey() {
		return get("TapjoySecretKey");
	}

	public String getGaltaFenAppId() {
		return get("GaltaFenAppId");
	}

	public String getGaltaFenSecretKey() {
		return get("GaltaFenSecretKey");
	}

	public String getAarkiPlacementId() {
		return get("AarkiPlacementId");
	}

	public String getVungleAppID() {
		return get("VungleAppID");
	}

	public String getSuperRewardsAppID() {
		return get("SuperRewardsAppID");
	}
}
