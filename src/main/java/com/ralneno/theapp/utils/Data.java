/*
 * Keeps the app's settings and session values in two private SharedPreferences files and in static
 * in-memory lists. Most values are string, int, float or boolean entries read from and written to
 * the first file through a shared editor. The base address is kept apart in the second, Login
 * file. Each construction rewrites the relative server endpoint paths and the picture path into
 * the first file. The static lists and arrays hold data for the whole process and are not
 * persisted.
 */
package com.ralneno.theapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ralneno.theapp.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Any number of instances may exist, but all of them read and write the same two preference files
 * and share the same static lists. A value set through one instance can therefore be read back
 * through another.
 */
public class Data {

	/**
	 * These static strings are never assigned in this class, so they stay null until other code
	 * sets them.
	 */
	public static String clientTrackingUrl,imageUrl,pSUrl;
	
	private Context context;
	/**
	 * pref backs nearly every getter and setter; loginPref is used only for BASE_URL.
	 */
	private SharedPreferences pref,loginPref;
	/**
	 * One editor is created from pref and reused by every pref setter. commit() writes all edits
	 * pending on it at once.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * The static lists below belong to the class, not to an instance, so they live as long as the
	 * process and are lost when it ends. The getters return the live list, not a copy, so a
	 * caller's changes are seen everywhere.
	 */
	public static ArrayList<PaymentHistory>earnHist=new ArrayList<PaymentHistory>();
	public static ArrayList<PaymentHistory>payHist=new ArrayList<PaymentHistory>();
	public static ArrayList<LinkedHashMap<String, String>>referralStatus=new ArrayList<LinkedHashMap<String, String>>();

	public static ArrayList<EarnData>earnData= new ArrayList<EarnData>();
	public static ArrayList<SocialData>socialTasks= new ArrayList<SocialData>();
	public static ArrayList<SocialAppData>socialTaskList= new ArrayList<SocialAppData>();

	public static ArrayList<LinkedHashMap<String, Object>> goalData = new ArrayList<LinkedHashMap<String, Object>>();
	public static ArrayList<LinkedHashMap<String, Object>> mainGoalData = new ArrayList<LinkedHashMap<String, Object>>();
	public static ArrayList<HelpData>help=new ArrayList<HelpData>();
	
	/**
	 * An instance method that appends to the static payHist list. Duplicates are kept and no null
	 * check is made.
	 */
	public void addPayHist(PaymentHistory ph) {
		payHist.add(ph);
		
	}

	/**
	 * setEarnDesc replaces this static array for all instances. getEarnDesc indexes it directly,
	 * so an index outside 0 to length minus 1 throws ArrayIndexOutOfBoundsException.
	 */
	public static String EarnDesc[]={"Our Selected Apps","Install apps, Play games and Watch videos","Watch videos"};
	/**
	 * A fixed label returned by getACTIVE_REFERRALS. It is separate from the Active_referrals
	 * count kept in preferences.
	 */
	public static String ACTIVE_REFERRALS="Active : ";
	/**
	 * A static value held only in memory. It is distinct from the HELP_URL preference entry, and a
	 * change through setHelpUrl lasts only until the process ends.
	 */
	public static String helpUrl="http://help.service.example/";
	
	public static String getHelpUrl() {
		return helpUrl;
	}

	public static void setHelpUrl(String helpUrl) {
		Data.helpUrl = helpUrl;
	}

	/**
	 * Reads the current static array, so after setEarnDesc the valid range follows the length of
	 * the new array.
	 */
	public String getEarnDesc(int i) {
		return EarnDesc[i];
	}

	public void setEarnDesc(String[] earnDesc) {
		EarnDesc = earnDesc;
	}

	/**
	 * Requires a Context with resources. The two font multipliers must parse as floats, or
	 * Float.parseFloat throws NumberFormatException and construction fails.
	 */
	public Data(Context context) {
		super();
		this.context = context;
		// Java runs the field initializers (fontmult1=0 and fontmult2=0) before this line in the
		// constructor, so these parsed values are not overwritten. They serve as defaults in
		// getFontMult and getFontMult2.
		fontmult1=Float.parseFloat(context.getResources().getString(R.string.font_multiplier));
		fontmult2=Float.parseFloat(context.getResources().getString(R.string.font_multiplier2));
		// MODE_PRIVATE keeps both files readable only by this app.
		pref=context.getSharedPreferences("MojoData", Context.MODE_PRIVATE);
		loginPref=context.getSharedPreferences("Login", Context.MODE_PRIVATE);
		// The editor must exist before the setters below, because each of them calls
		// editor.putString(...).commit().
		editor=pref.edit();
		// Each set call commits at once, overwriting whatever was stored under these keys, so a
		// path written elsewhere is reset here on the next construction. These are relative paths;
		// BASE_URL is kept in the other file.
		setEmailStatusUrl("mojo/check_email.json");
		setBaseTokenUrl("mojo/request_token.json");
		setLOGIN_URL("mojo/login.json");
		setSIGN_UP_URL("mojo/signup.json");
		setCHANGE_PIC_URL("mojo/change_picture.json");
		setUPDATE_NAME_URL("mojo/update_profile.json");
		setPASSWORD_UPDATE_URL("mojo/passwordUpdate.json");
		setEARNING_CATEGORIES_URL("mojo/offerwall_master.json");
		setFORGOT_PW_URL("mojo/forgotPass.json");
		setVERSION_CHECK_URL("mojo/version.json");
		setUSER_GOAL_DATA_URL("mojo/userData.json");
		setHELP_URL("mojo/faq.json");
		setPACKAGE_LIST_URL("mojo/checkcamp.json");
		setREGISTER_DEVICE_URL("mojo/registerDevice.json");
		setCOMPLETED_TASK_URL("mojo/changeStatus.json");
		setGETJAR_UPDATE("mojo/getjar.json");
		setOTHER_API_UPDATE("mojo/otherReward.json");
		setCAMP_HIST_URL("mojo/complete_details.json");
		setGOAL_SET_URL("mojo/goalSetting.json");
		setGOAL_LIST("mojo/goalData.json");
		setABOUT_URL("mojo/about.json");
		setPAYOUT_URL("mojo/payout.json");
		setPayoutOtpUrl("mojo/payout_otp.json");
		setGiftcardOtpUrl("mojo/giftcard_otp.json");
		setPAYOUT_HISTORY_URL("mojo/payout_detail.json");
		setUpdateMobileUrl("mojo/mobile_update.json");
		setUpdateMobileOtpUrl("mojo/mobile_otp.json");
		setUpdateEmailURL("mojo/paypalEmail_update.json");
		setOfferWallUrl("mojo/offerWallView.json");
		setLeaderboardURL("mojo/leaderboard.json");
		setSignoutURL("mojo/logout.json");
		setSocialEarningUrl("mojo/social_media.json");
		setSocialUserUrl("mojo/user_social.json");
		setSocialShareUrl("mojo/socialPost.json");
		setSocialListUrl("mojo/social_share.json");

		setCouponUrl("mojo/mojoCoupon.json");
		setStartUrl("mojo/appInstallStart.json");
		setSecurePwdUrl("mojo/isSecure.json");
		setFeatureTask("mojo/feature_app.json");
		setGiftPayoutUrl("mojo/dealsPayout.json");

		// Builds an absolute path by appending "/profilePic.jpg" to the external storage directory
		// and stores it. For example, a root of /storage/emulated/0 gives
		// /storage/emulated/0/profilePic.jpg.
		setPICTURE_FILE_PATH(Environment.getExternalStorageDirectory() + "/profilePic.jpg");
		
		
				}
	/**
	 * Rebinds pref and editor to the file opened through the new context. loginPref and the stored
	 * context field stay as the constructor set them.
	 */
	public void setContext(Context con) {
		pref=con.getSharedPreferences("MojoData", Context.MODE_PRIVATE);
		editor=pref.edit();
	}
	
	
	
	/**
	 * A per-instance value that is not persisted, so setIMAGE_PATH affects only this object and is
	 * lost with it.
	 */
	public String IMAGE_PATH="http://images.service.example/uploads/profile/";
	
	
    /**
     * Read in the constructor from resources and used as fallbacks until setFontMult or
     * setFontMult2 stores a value.
     */
    float fontmult1=0,fontmult2=0;
	
	public String getIMAGE_PATH() {
		return IMAGE_PATH;
	}
	/**
	 * Like the getters below, this returns "" when the key was never written, so callers test for
	 * an empty string rather than null.
	 */
	public String getloginKey() {
		return pref.getString("loginKey", "");
	}
	public void setloginKey(String loginKey) {
		editor.putString("loginKey", loginKey).commit();
	}
	public void setIMAGE_PATH(String iMAGE_PATH) {
		IMAGE_PATH = iMAGE_PATH;
	}
	
	public String getReferral() {
		return pref.getString("ReferralCode", "");
	}
	public void setReferral(String referral) {
		editor.putString("ReferralCode", referral).commit();
	}
	/**
	 * The endpoint getters return the relative path stored by the constructor, or "" if the key
	 * was never written.
	 */
	public String getPAYOUT_URL() {
		return pref.getString("PAYOUT_URL", "");
	}
	public void setPAYOUT_URL(String PAYOUT_URL) {
		editor.putString("PAYOUT_URL", PAYOUT_URL).commit();
	}

	public String getPayoutOtpUrl() {
		return pref.getString("PayoutOtpUrl","");
	}

	public void setPayoutOtpUrl(String payoutOtpUrl) {
		editor.putString("PayoutOtpUrl",payoutOtpUrl).commit();
	}

	public String getGiftcardOtpUrl() {
		return pref.getString("GiftcardOtpUrl","");
	}

	public void setGiftcardOtpUrl(String giftcardOtpUrl) {
		editor.putString("GiftcardOtpUrl",giftcardOtpUrl).commit();
	}

	public String getPAYOUT_HISTORY_URL() {
		return pref.getString("PAYOUT_HISTORY_URL", "");
	}
	public void setPAYOUT_HISTORY_URL(String PAYOUT_HISTORY_URL) {
		editor.putString("PAYOUT_HISTORY_URL", PAYOUT_HISTORY_URL).commit();
	}
	public String getUpdateMobileUrl() {
		return pref.getString("UpdateMobileUrl", "");
	}
	public void setUpdateMobileUrl(String UpdateMobileUrl) {
		editor.putString("UpdateMobileUrl", UpdateMobileUrl).commit();
	}
	public String getUpdateMobileOtpUrl() {
		return pref.getString("UpdateMobileOtpUrl", "");
	}
	public void setUpdateMobileOtpUrl(String UpdateMobileOtpUrl) {
		editor.putString("UpdateMobileOtpUrl", UpdateMobileOtpUrl).commit();
	}
	public String getUpdateEmailURL() {
		return pref.getString("UpdateEmailURL", "");
	}

	public void setUpdateEmailURL(String UpdateEmailUrl) {
		editor.putString("UpdateEmailURL", UpdateEmailUrl).commit();
	}

	public String getAbout() {
		return pref.getString("About", "");
	}
	public void setAbout(String About) {
		editor.putString("About", About).commit();
	}
	public String getPpUrl() {
		return pref.getString("PpUrl", "");
	}
	public void setPpUrl(String ppUrl) {
		editor.putString("PpUrl", ppUrl).commit();
	}
	public String getTcUrl() {
		return pref.getString("TcUrl", "");
	}
	public void setTcUrl(String tcUrl) {
		editor.putString("TcUrl", tcUrl).commit();
	}
	public String getABOUT_URL() {
		return pref.getString("ABOUT_URL", "");
	}
	public void setABOUT_URL(String aBOUT_URL) {
		editor.putString("ABOUT_URL", aBOUT_URL).commit();
	}
	public String getGOAL_LIST() {
		return pref.getString("GOAL_LIST", "");
	}
	public void setGOAL_LIST(String GOAL_LIST) {
		editor.putString("GOAL_LIST", GOAL_LIST).commit();
	}
	public String getGOAL_SET_URL() {
		return pref.getString("GOAL_SET_URL", "");
	}
	public void setGOAL_SET_URL(String GOAL_SET_URL) {
		editor.putString("GOAL_SET_URL", GOAL_SET_URL).commit();
	}
	/**
	 * Returns the live static list, so a caller that changes it changes what every instance sees.
	 */
	public ArrayList<LinkedHashMap<String, Object>> getGoalData() {
		return goalData;
	}

	/**
	 * Swaps the static reference for all instances. Code that kept the old list keeps reading the
	 * old one.
	 */
	public void setGoalData(ArrayList<LinkedHashMap<String, Object>> goalData) {
		Data.goalData = goalData;
	}
	public String getCAMP_HIST_URL() {
		return pref.getString("CAMP_HIST_URL", "");
	}
	public void setCAMP_HIST_URL(String cAMP_HIST_URL) {
		editor.putString("CAMP_HIST_URL", cAMP_HIST_URL).commit();
	}
	public String getOTHER_API_UPDATE() {
		return pref.getString("OTHER_API_UPDATE", "");
	}
	public void setOTHER_API_UPDATE(String oTHER_API_UPDATE) {
		editor.putString("OTHER_API_UPDATE", oTHER_API_UPDATE).commit();
	}
	public String getGETJAR_UPDATE() {
		return pref.getString("GETJAR_UPDATE", "");
	}
	public void setGETJAR_UPDATE(String gETJAR_UPDATE) {
		editor.putString("GETJAR_UPDATE", gETJAR_UPDATE).commit();
	}
	/**
	 * The reward is stored as a float and cast back to int with truncation. For example,
	 * setSel_campReward(25) stores 25.0f, which reads back as 25, and a missing key gives 0.
	 */
	public int getSel_campReward() {
		return (int) pref.getFloat("Sel_campReward", 0);
	}
	public void setSel_campReward(int sel_campReward) {
		editor.putFloat("Sel_campReward", sel_campReward).commit();
	}
	public String getSel_trackingUrl() {
		return pref.getString("Sel_trackingUrl", "");
	}
	public void setSel_trackingUrl(String sel_trackingUrl) {
		editor.putString("Sel_trackingUrl", sel_trackingUrl).commit();
	}
	public String getSel_campId() {
		return pref.getString("Sel_campId", "");
	}
	public void setSel_campId(String sel_campId) {
		editor.putString("Sel_campId", sel_campId).commit();
	}
	public String getREGISTER_DEVICE_URL() {
		return pref.getString("REGISTER_DEVICE_URL", "");
	}
	public void setREGISTER_DEVICE_URL(String rEGISTER_DEVICE_URL) {
		editor.putString("REGISTER_DEVICE_URL", rEGISTER_DEVICE_URL).commit();
	}
	public String getCOMPLETED_TASK_URL() {
		return pref.getString("COMPLETED_TASK_URL", "");
	}
	public void setCOMPLETED_TASK_URL(String cOMPLETED_TASK_URL) {
		editor.putString("COMPLETED_TASK_URL", cOMPLETED_TASK_URL).commit();
	}
	
	public String getOfferWallUrl() {
		return pref.getString("OfferWallUrl", "");
	}
	public void setOfferWallUrl(String offerWallUrl) {
		editor.putString("OfferWallUrl", offerWallUrl).commit();
	}
	
	/**
	 * The Sel_ entries hold the campaign or package currently picked. Because they sit in
	 * preferences, they outlive the process and are still there after a restart.
	 */
	public String getSel_status() {
		return pref.getString("Sel_status", "");
	}
	public void setSel_status(String sel_status) {
		editor.putString("Sel_status", sel_status).commit();
	}
	public int getSel_packageCat() {
		return pref.getInt("Sel_packageCat",0);
	}
	public void setSel_packageCat(int sel_packageCat) {
		editor.putInt("Sel_packageCat", sel_packageCat).commit();
	}
	/**
	 * Defaults to false when never written.
	 */
	public boolean isTracking() {
		return pref.getBoolean("Tracking", false);
	}
	public void setTracking(boolean tracking) {
		editor.putBoolean("Tracking", tracking).commit();
	}
	public String getSel_packageName() {
		return pref.getString("Sel_packageName", "");
	}
	public void setSel_packageName(String sel_packageName) {
		editor.putString("Sel_packageName", sel_packageName).commit();
	}
	/**
	 * Returns 0 when unset, so callers cannot tell an unset time from a stored 0.
	 */
	public int getSel_packageTime() {
		return pref.getInt("Sel_packageTime", 0);
	}
	public void setSel_packageTime(int sel_packageTime) {
		editor.putInt("Sel_packageTime", sel_packageTime).commit();
	}
	
	public String getPACKAGE_LIST_URL() {
		return pref.getString("PACKAGE_LIST_URL", "");
	}
	public void setPACKAGE_LIST_URL(String pACKAGE_LIST_URL) {
		editor.putString("PACKAGE_LIST_URL", pACKAGE_LIST_URL).commit();
	}
	/**
	 * Credentials and keys are stored as plain string entries in the private preferences file.
	 * Each reads as "" until set.
	 */
	public String getApptoken1() {
		return pref.getString("APPtoken1", "");
	}
	public void setApptoken1(String apptoken1) {
		editor.putString("APPtoken1", apptoken1).commit();
	}
	public String getCurrencyKey1() {
		return pref.getString("CurrencyKey1", "");
	}
	public void setCurrencyKey1(String currencyKey1) {
		editor.putString("CurrencyKey1", currencyKey1).commit();
	}
	public String getPrefShownEarn() {
		return pref.getString("Pref_ShownEarn", "");
	}
	public void setPrefShownEarn(String prefShownEarn) {
		editor.putString("Pref_ShownEarn", prefShownEarn).commit();
	}
	
	public String getTapjoyAppId() {
		return pref.getString("TapjoyAppId", "");
	}
	public void setTapjoyAppId(String tapjoyAppId) {
		editor.putString("TapjoyAppId", tapjoyAppId).commit();
	}
	public String getTapjoySecretKey() {
		return pref.getString("TapjoySecretKey", "");
	}
	public void setTapjoySecretKey(String tapjoySecretKey) {
		editor.putString("TapjoySecretKey", tapjoySecretKey).commit();
	}
	public String getSponsorAppId() {
		return pref.getString("SponsorAppId", "");
	}
	public void setSponsorAppId(String sponsorAppId) {
		editor.putString("SponsorAppId", sponsorAppId).commit();
	}
	public String getSponsorUId() {
		return pref.getString("SponsorUId", "");
	}
	public void setSponsorUId(String sponsorUId) {
		editor.putString("SponsorUId", sponsorUId).commit();
	}
	public String getSponsorSecurityToken() {
		return pref.getString("SponsorSecurityToken", "");
	}
	public void setSponsorSecurityToken(String sponsorSecurityToken) {
		editor.putString("SponsorSecurityToken", sponsorSecurityToken).commit();
	}
	/**
	 * Replaces the static earnData reference; no copy is made.
	 */
	public void setEarnData(ArrayList<EarnData> earnData) {
		Data.earnData = earnData;
	}
	public String getSponsorOfferWall() {
		return pref.getString("SponsorOfferWall", "");
	}
	public void setSponsorOfferWall(String sponsorOfferWall) {
		editor.putString("SponsorOfferWall", sponsorOfferWall).commit();
	}
	/**
	 * Falls back to the multiplier parsed from resources in the constructor. For example, with a
	 * resource value of "1.5" and nothing stored, this returns 1.5f.
	 */
	public float getFontMult2() {
		return pref.getFloat("FontMult2", fontmult2);
	}
	public void setFontMult2(float fontMult2) {
		editor.putFloat("FontMult2", fontMult2).commit();;
	}
	/**
	 * Same fallback rule as getFontMult2, using fontmult1 as the default.
	 */
	public float getFontMult() {
		return pref.getFloat("FontMult", fontmult1);
	}
	public void setFontMult(float fontMult) {
		editor.putFloat("FontMult", fontMult).commit();;
	}
	/**
	 * A preference entry set to a relative path in the constructor, unlike the static helpUrl
	 * above.
	 */
	public String getHELP_URL() {
		return pref.getString("HELP_URL", "");
	}
	public void setHELP_URL(String hELP_URL) {
		editor.putString("HELP_URL", hELP_URL).commit();
	}
	/**
	 * Returns the static help list shared by all instances.
	 */
	public ArrayList<HelpData> getHelp() {
		return help;
	}
	public void setHelp(ArrayList<HelpData> help) {
		Data.help = help;
	}
	/**
	 * The balance and reward counters are plain ints with a default of 0. This class does no
	 * arithmetic on them, and each setter overwrites the stored value.
	 */
	public int getPendingBalance() {
		return pref.getInt("PendingBalance",0);
	}
	public void setPendingBalance(int pendingBalance) {
		editor.putInt("PendingBalance",pendingBalance).commit();
	}
	public int getBonus() {
		return pref.getInt("Bonus",0);
	}
	public void setBonus(int bonus) {
		editor.putInt("Bonus",bonus).commit();
	}
	/**
	 * Always returns the static label, because setACTIVE_REFERRALS never assigns it.
	 */
	public String getACTIVE_REFERRALS() {
		return ACTIVE_REFERRALS;
	}
	public void setACTIVE_REFERRALS(String aCTIVE_REFERRALS) {
		// The label is fixed; the value passed in is ignored.
	}
	public int getTotalRewards() {
		return pref.getInt("TotalRewards", 0);
	}
	public void setTotalRewards(int totalRewards) {
		editor.putInt("TotalRewards", totalRewards).commit();
	}
	
	/**
	 * Stored under a lowercase-first key, "deductTotalReward". Any rename must keep the exact key
	 * string, or earlier stored values are no longer found.
	 */
	public int getDeductTotalReward() {
		return pref.getInt("deductTotalReward",0);
	}

	public void setDeductTotalReward(int deductTotalReward) {
		editor.putInt("deductTotalReward",deductTotalReward).commit();
	}

	public int getTotalBalance() {
		return pref.getInt("TotalBalance", 0);
	}
	public void setTotalBalance(int totalBalance) {
		editor.putInt("TotalBalance", totalBalance).commit();
	}
	public int getTotalPayout() {
		return pref.getInt("TotalPayout", 0);
	}
	public void setTotalPayout(int totalPayout) {
		editor.putInt("TotalPayout", totalPayout).commit();
	}
	public int getNoOfPayouts() {
		return pref.getInt("NoOfPayouts", 0);
	}
	public void setNoOfPayouts(int noOfPayouts) {
		editor.putInt("NoOfPayouts", noOfPayouts).commit();
	}
	public int getLevel_id() {
		return pref.getInt("Level_id", 0);
	}
	public void setLevel_id(int level_id) {
		editor.putInt("Level_id", level_id).commit();
	}
	public String getLevel_name() {
		return pref.getString("Level_name", "");
	}
	public void setLevel_name(String level_name) {
		editor.putString("Level_name", level_name).commit();
	}
	public int getLevel_point() {
		return pref.getInt("Level_point", 0);
	}
	public void setLevel_point(int level_point) {
		editor.putInt("Level_point",level_point).commit();
	}
	public int getReferralIncome() {
		return pref.getInt("ReferralIncome", 0);
	}
	public void setReferralIncome(int referralIncome) {
		editor.putInt("ReferralIncome", referralIncome).commit();
	}
	public int getTotal_referrals() {
		return pref.getInt("Total_referrals", 0);
	}
	public void setTotal_referrals(int total_referrals) {
		editor.putInt("Total_referrals", total_referrals).commit();
	}
	public int getActive_referrals() {
		return pref.getInt("Active_referrals", 0);
	}
	public void setActive_referrals(int active_referrals) {
		editor.putInt("Active_referrals", active_referrals).commit();
	}
	
	/**
	 * The goal fields are separate int entries with no link between them. This class does not
	 * check that GoalId matches selectedGoalId.
	 */
	public int getGoalId() {
		return pref.getInt("GoalId", 0);
	}
	public void setGoalId(int goalId) {
		editor.putInt("GoalId", goalId).commit();
	}
	public int getGoalMoney() {
		return pref.getInt("GoalMoney", 0);
	}
	public void setGoalMoney(int goalMoney) {
		editor.putInt("GoalMoney", goalMoney).commit();
	}
	public int getGoalReward() {
		return pref.getInt("GoalReward", 0);
	}
	public void setGoalReward(int goalReward) {
		editor.putInt("GoalReward", goalReward).commit();
	}
	public int getSelectedGoalId() {
		return pref.getInt("selectedGoalId", 0);
	}
	public void setSelectedGoalId(int selectedGoalId) {
		editor.putInt("selectedGoalId", selectedGoalId).commit();
	}
	public String getCurrentCountry() {
		return pref.getString("currentCountry", "");
	}
	public void setCurrentCountry(String currentCountry) {
		editor.putString("currentCountry", currentCountry).commit();
	}
	public String getPaymentType() {
		return pref.getString("PaymentType", "");
	}
	public void setPaymentType(String paymentType) {
		editor.putString("PaymentType", paymentType).commit();
	}
	public String getIcon_url() {
		return pref.getString("Icon_url", "");
	}
	public void setIcon_url(String icon_url) {
		editor.putString("Icon_url", icon_url).commit();
	}
	public String getUSER_GOAL_DATA_URL() {
		return pref.getString("USER_GOAL_DATA_URL", "");
	}
	public void setUSER_GOAL_DATA_URL(String uSER_GOAL_DATA_URL) {
		editor.putString("USER_GOAL_DATA_URL", uSER_GOAL_DATA_URL).commit();
	}
	public String getLeaderboardURL() {
		return pref.getString("LeaderboardUrl","");
	}
	public void setLeaderboardURL(String LeaderboardUrl) {
		editor.putString("LeaderboardUrl",LeaderboardUrl).commit();
	}
	public String getSignoutURL() {
		return pref.getString("signout","");
	}
	public void setSignoutURL(String signout) {
		editor.putString("signout",signout).commit();
	}
	/**
	 * Version and Force default to 0 when no check has stored them.
	 */
	public int getVersion() {
		return pref.getInt("Version", 0);
	}
	public void setVersion(int version) {
		editor.putInt("Version", version).commit();
	}

	public int getForce() {
		return pref.getInt("Force", 0);
	}
	public void setForce(int force) {
		editor.putInt("Force", force).commit();
	}
	
	/**
	 * Both this and the earning-categories path are reset by every construction.
	 */
	public String getVERSION_CHECK_URL() {
		return pref.getString("VERSION_CHECK_URL", "");
	}
	public void setVERSION_CHECK_URL(String vERSION_CHECK_URL) {
		editor.putString("VERSION_CHECK_URL", vERSION_CHECK_URL).commit();
	}
	public String getEARNING_CATEGORIES_URL() {
		return pref.getString("EARNING_CATEGORIES_URL", "");
	}
	public void setEARNING_CATEGORIES_URL(String eARNING_CATEGORIES_URL) {
		editor.putString("EARNING_CATEGORIES_URL", eARNING_CATEGORIES_URL).commit();
	}
	/**
	 * The social endpoint keys begin with a lowercase letter, unlike the uppercase keys above. Key
	 * strings must match exactly between a getter and its setter.
	 */
	public String getSocialEarningUrl() {
		return pref.getString("socialEarningUrl","");
	}

	public void setSocialEarningUrl(String socialEarningUrl) {
		editor.putString("socialEarningUrl", socialEarningUrl).commit();
	}
	public String getSocialUserUrl() {
		return pref.getString("socialUserUrl", "");
	}

	public void setSocialUserUrl(String socialUserUrl) {
		editor.putString("socialUserUrl", socialUserUrl).commit();
	}
	public String getSocialShareUrl() {
		return pref.getString("socialShareUrl", "");
	}

	public void setSocialShareUrl(String socialShareUrl) {
		editor.putString("socialShareUrl", socialShareUrl).commit();
	}
	public String getSocialListUrl() {
		return pref.getString("socialListUrl", "");
	}

	public void setSocialListUrl(String socialListUrl) {
		editor.putString("socialListUrl", socialListUrl).commit();
	}
	public String getCouponUrl() {
		return pref.getString("couponUrl", "");
	}

	public void setCouponUrl(String couponUrl) {
		editor.putString("couponUrl", couponUrl).commit();
	}
	public String getStartUrl() {
		return pref.getString("startUrl", "");
	}

	public void setStartUrl(String startUrl) {
		editor.putString("startUrl", startUrl).commit();
	}
	/**
	 * Set in the constructor, so it is non-empty after any instance is built.
	 */
	public String getFORGOT_PW_URL() {
		return pref.getString("FORGOT_PW_URL", "");
	}
	public void setFORGOT_PW_URL(String fORGOT_PW_URL) {
		editor.putString("FORGOT_PW_URL", fORGOT_PW_URL).commit();
	}
	public String getSecurePwdUrl() {
		return pref.getString("securePwdUrl","");
	}

	public void setSecurePwdUrl(String securePwdUrl) {
		editor.putString("securePwdUrl", securePwdUrl).commit();
	}
	public String getUPDATE_NAME_URL() {
		return pref.getString("UPDATE_NAME_URL", "");
	}
	public void setUPDATE_NAME_URL(String uPDATE_NAME_URL) {
		editor.putString("UPDATE_NAME_URL", uPDATE_NAME_URL).commit();
	}
	public String getPASSWORD_UPDATE_URL() {
		return pref.getString("PASSWORD_UPDATE_URL", "");
	}
	public void setPASSWORD_UPDATE_URL(String pASSWORD_UPDATE_URL) {
		editor.putString("PASSWORD_UPDATE_URL", pASSWORD_UPDATE_URL).commit();
	}

	public String getCHANGE_PIC_URL() {
		return pref.getString("CHANGE_PIC_URL", "");
	}
	public void setCHANGE_PIC_URL(String cHANGE_PIC_URL) {
		editor.putString("CHANGE_PIC_URL", cHANGE_PIC_URL).commit();
	}
	
	/**
	 * Holds the absolute path written in the constructor, or "" if no instance has been built yet.
	 */
	public String getPICTURE_FILE_PATH() {
		return pref.getString("PICTURE_FILE_PATH", "");
	}
	public void setPICTURE_FILE_PATH(String pICTURE_FILE_PATH) {
		editor.putString("PICTURE_FILE_PATH", pICTURE_FILE_PATH).commit();
	}
	
	public String getLoginEmail() {
		return pref.getString("LoginEmail", "");
	}
	public void setLoginEmail(String loginEmail) {
		editor.putString("LoginEmail", loginEmail).commit();
	}
	/**
	 * Rewards is a separate key from TotalRewards; the two are neither linked nor synced here.
	 */
	public int getRewards() {
		return pref.getInt("Rewards", 0);
	}
	public void setRewards(int rewards) {
		editor.putInt("Rewards", rewards).commit();;
	}
	public String getUserId() {
		return pref.getString("UserId", "");
	}
	public void setUserId(String userId) {
		editor.putString("UserId", userId).commit();
	}
	public String getUserName() {
		return pref.getString("UserName", "");
	}
	public void setUserName(String userName) {
		editor.putString("UserName", userName).commit();
	}

	/**
	 * Age is stored as a string, not an int, so callers parse it themselves.
	 */
	public String getAge() {
		return pref.getString("age", "");
	}

	public void setAge(String age) {
		editor.putString("age",age).commit();
	}

	/**
	 * The key is "referer", not the method name, and it defaults to false when unset.
	 */
	public boolean isRefererAdded() {
		return pref.getBoolean("referer", false);
	}

	public void setRefererAdded(boolean referer) {
		editor.putBoolean("referer", referer).commit();
	}
	/**
	 * These flags default to false, so a fresh install reads as not secured and no password set.
	 */
	public boolean isPayoutSecured() {
		return pref.getBoolean("payoutSecured", false);
	}

	public void setPayoutSecured(boolean payoutSecured) {
		editor.putBoolean("payoutSecured", payoutSecured).commit();
	}
	public boolean isPasswordSet() {
		return pref.getBoolean("passwordSet", false);
	}

	public void setPasswordSet(boolean passwordSet) {
		editor.putBoolean("passwordSet", passwordSet).commit();
	}
	public String getRegDate() {
		return pref.getString("RegDate", "");
	}

	public void setRegDate(String regDate) {
		editor.putString("RegDate", regDate).commit();
	}
	/**
	 * Stored as free text; no format is enforced.
	 */
	public String getDataUsage() {
		return pref.getString("DataUsage", "");
	}
	public void setDataUsage(String dataUsage) {
		editor.putString("DataUsage", dataUsage).commit();
	}
	
	public String getShareUrl() {
		return pref.getString("ShareUrl", "");
	}
	public void setShareUrl(String shareUrl) {
		editor.putString("ShareUrl", shareUrl).commit();
	}
	public String getProfileImage() {
		return pref.getString("ProfileImage", "");
	}
	public void setProfileImage(String profileImage) {
		editor.putString("ProfileImage", profileImage).commit();
	}
	public String getMessage() {
		return pref.getString("Message", "");
	}
	public void setMessage(String message) {
		editor.putString("Message", message).commit();
	}

	/**
	 * Rewritten by the constructor on every construction.
	 */
	public String getSIGN_UP_URL() {
		return pref.getString("SIGN_UP_URL", "");
	}
	public void setSIGN_UP_URL(String sIGN_UP_URL) {
		editor.putString("SIGN_UP_URL", sIGN_UP_URL).commit();
	}
	public String getFeatureTask() {
		return pref.getString("featureTask", "");
	}
	public void setFeatureTask(String featureTask) {
		editor.putString("featureTask", featureTask).commit();
	}
	public String getGiftPayoutUrl() {
		return pref.getString("giftPayoutUrl", "");
	}
	public void setGiftPayoutUrl(String giftPayoutUrl) {
		editor.putString("giftPayoutUrl", giftPayoutUrl).commit();
	}
	/**
	 * Reads from loginPref, not pref, so setContext does not change where this value comes from.
	 */
	public String getBASE_URL() {
		return loginPref.getString("BASE_URL", "");
	}
	public void setBASE_URL(String bASE_URL) {
		// Uses a fresh editor on loginPref, not the shared one, so this commit does not flush
		// pending edits made on pref.
		loginPref.edit().putString("BASE_URL", bASE_URL).commit();
	}
	public String getMRupeeMobNum() {
		return pref.getString("MRupeeMobNum", "");
	}
	public void setMRupeeMobNum(String MRupeeMobNum) {
		editor.putString("MRupeeMobNum", MRupeeMobNum).commit();
	}
	public String getPaypalEmail() {
		return pref.getString("PaypalEmail", "");
	}
	public void setPaypalEmail(String paypalEmail) {
		editor.putString("PaypalEmail", paypalEmail).commit();
	}
	public String getEmailStatusUrl() {
		return pref.getString("emailStatusUrl", "");
	}
	public void setEmailStatusUrl(String emailStatusUrl) {
		editor.putString("emailStatusUrl", emailStatusUrl).commit();;
	}
	/**
	 * The extra semicolon on some setters is an empty statement and has no effect.
	 */
	public String getLOGIN_URL() {
		return pref.getString("LOGIN_URL", "");
	}
	public void setLOGIN_URL(String lOGIN_URL) {
		editor.putString("LOGIN_URL",lOGIN_URL).commit();;
	}
	/**
	 * The key is "BaseToken" while the method says BaseTokenUrl. The constructor stores a relative
	 * path under it.
	 */
	public String getBaseTokenUrl() {
		return pref.getString("BaseToken", "");
	}
	
	public void setBaseTokenUrl(String baseToken) {
		editor.putString("BaseToken", baseToken).commit();
	}
	/**
	 * Not set in the constructor, so this reads "" until a setter call stores a value.
	 */
	public String getOfferUrl() {
		return pref.getString("OfferUrl", "");
	}
	public void setOfferUrl(String OfferUrl) {
		editor.putString("OfferUrl",OfferUrl).commit();
	}
	public String getSupersonicUrl() {
		return pref.getString("supersonicUrl", "");
	}
	public void setSupersonicUrl(String supersonicUrl) {
		editor.putString("supersonicUrl",supersonicUrl).commit();
	}
	
	/**
	 * Access and auth tokens are separate keys. Each reads "" when absent, which callers can take
	 * as no token.
	 */
	public String getAccessToken() {
		return pref.getString("AccessToken", "");
	}
	public void setAccessToken(String accessToken) {
		editor.putString("AccessToken", accessToken).commit();
	}
	public String getAuthToken() {
		return pref.getString("AuthToken", "");
	}
	public void setAuthToken(String authToken) {
		editor.putString("AuthToken", authToken).commit();
	}
	/**
	 * The social connection flags default to false, so a fresh install reads as having none
	 * connected.
	 */
	public boolean isFaceBookActive() {
		return pref.getBoolean("isFaceBookActive", false);
	}
	public void setFaceBookActive(boolean isFaceBookActive) {
		editor.putBoolean("isFaceBookActive", isFaceBookActive).commit();
	}
	public boolean isTwitterActive() {
		return pref.getBoolean("isTwitterActive", false);
	}
	public void setTwitterActive(boolean isTwitterActive) {
		editor.putBoolean("isTwitterActive", isTwitterActive).commit();
	}
	public boolean isGooglePlusActive() {
		return pref.getBoolean("isGooglePlusActive", false);
	}
	public void setGooglePlusActive(boolean isGooglePlusActive) {
		editor.putBoolean("isGooglePlusActive", isGooglePlusActive).commit();
	}
	/**
	 * Kept apart from currentCountry; the two keys are never synced here.
	 */
	public String getUserCountry() {
		return pref.getString("userCountry", "");
	}
	public void setUserCountry(String userCountry) {
		editor.putString("userCountry", userCountry).commit();
	}
	/**
	 * The visibility flags below are independent booleans, each defaulting to false, so a source
	 * is hidden until a setter stores true.
	 */
	public boolean isGetjarVisible() {
		return pref.getBoolean("isGetjarVisible", false);
	}
	public void setGetjarVisible(boolean isGetjarVisible) {
		editor.putBoolean("isGetjarVisible", isGetjarVisible).commit();
	}
	public boolean isTapjoyVisible() {
		return pref.getBoolean("isTapjoyVisible", false);
	}
	public void setTapjoyVisible(boolean isTapjoyVisible) {
		editor.putBoolean("isTapjoyVisible", isTapjoyVisible).commit();
	}
	public boolean isAdcolonyVisible() {
		return pref.getBoolean("isAdcolonyVisible", false);
	}
	public void setAdcolonyVisible(boolean isAdcolonyVisible) {
		editor.putBoolean("isAdcolonyVisible", isAdcolonyVisible).commit();
	}
	public boolean isSponsorPayVisible() {
		return pref.getBoolean("isSponsorPayVisible", false);
	}
	public void setSponsorPayVisible(boolean isSponsorPayVisible) {
		editor.putBoolean("isSponsorPayVisible", isSponsorPayVisible).commit();
	}
	public boolean isGaltaFenVisible() {
		return pref.getBoolean("isGaltaFenVisible", false);
	}
	public void setGaltaFenVisible(boolean isGaltaFenVisible) {
		editor.putBoolean("isGaltaFenVisible", isGaltaFenVisible).commit();
	}
	public boolean isMobileCoreVisible() {
		return pref.getBoolean("isMobileCoreVisible", false);
	}
	public void setMobileCoreVisible(boolean isMobileCoreVisible) {
		editor.putBoolean("isMobileCoreVisible", isMobileCoreVisible).commit();
	}
	public boolean isAarkiVisible() {
		return pref.getBoolean("isAarkiVisible", false);
	}
	public void setAarkiVisible(boolean isAarkiVisible) {
		editor.putBoolean("isAarkiVisible", isAarkiVisible).commit();
	}
	public boolean isVungleVisible() {
		return pref.getBoolean("isVungleVisible", false);
	}
	public void setVungleVisible(boolean isVungleVisible) {
		editor.putBoolean("isVungleVisible", isVungleVisible).commit();
	}
	public boolean isSuperRewardsVisible() {
		return pref.getBoolean("isSuperRewardsVisible", false);
	}
	public void setSuperRewardsVisible(boolean isSuperRewardsVisible) {
		editor.putBoolean("isSuperRewardsVisible", isSuperRewardsVisible).commit();
	}
	public boolean isSupersonicVisible() {
		return pref.getBoolean("isSupersonicVisible", false);
	}
	public void setSupersonicVisible(boolean isSupersonicVisible) {
		editor.putBoolean("isSupersonicVisible", isSupersonicVisible).commit();
	}
	/**
	 * Not set in the constructor, so this returns "" until a setter call.
	 */
	public String getAdworksUrl() {
		return pref.getString("adworksUrl", "");
	}
	public void setAdworksUrl(String adworksUrl) {
		editor.putString("adworksUrl", adworksUrl).commit();
	}
	
	

}
