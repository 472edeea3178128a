/*
 * Keeps the app's settings and session values in three private SharedPreferences files, plus
 * process-wide static lists that hold fetched data in memory only. The constructor parses two font
 * multipliers from string resources and opens the three files. It then writes 71 relative endpoint
 * paths and a picture file path, so every new instance resets those keys before any getter runs.
 * Most other members are one-line getters and setters that each read or write one key, and a
 * getter's default is what callers see until the matching setter has run. Most writes call
 * apply(); a few call commit().
 */
package com.ralneno.theapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ralneno.theapp.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold no data of their own beyond the three preference handles and the shared editor.
 * Every getter asks SharedPreferences, which answers from its in-memory copy, and
 * Context.getSharedPreferences hands back the same object for the same name. Two instances built
 * in one process therefore see each other's writes at once.
 */
public class AppPrefs {
    /**
     * Set once in the constructor; reloadPrefs takes its own context argument and does not replace
     * this field.
     */
    private Context context;
    /**
     * Backs the bulk of the keys: most endpoint paths, profile fields, balances, flags and the
     * Sel_ values for the selected entry.
     */
    private SharedPreferences dataPrefs;
    /**
     * Holds the base URL, email, login flag, news options, stored preference ids, partner list and
     * payout verification type, plus two endpoint paths that the constructor writes.
     */
    private SharedPreferences loginPrefs;
    /**
     * Holds notification text and count, saved user id and data, the payout mobile number, the
     * server version and the force-update flag.
     */
    private SharedPreferences loginImpPrefs;
    /**
     * One editor reused by most dataPrefs setters. Each put is followed at once by apply() or
     * commit(), so every write carries exactly one change. reloadPrefs replaces this together with
     * dataPrefs, so the two always belong to the same file.
     */
    private SharedPreferences.Editor dataEditor;

    /**
     * Static, so every instance and caller shares these lists for the life of the process. None of
     * them is saved to the preference files, so their contents are gone when the process ends.
     */
    public static ArrayList<ItemInfo> offerList = new ArrayList<>();
    /**
     * This class only appends to it, through addOffer; taking entries out is left to the code that
     * reads the queue.
     */
    public static ArrayList<ItemInfo> offerQueue = new ArrayList<>();
    /**
     * Each record is a string-to-string map, and LinkedHashMap keeps its keys in the order they
     * were put.
     */
    public static ArrayList<LinkedHashMap<String, String>> userRecordList = new ArrayList<>();
    public static ArrayList<PartnerItem> partnerList = new ArrayList<>();
    /**
     * Maps an integer key to a list of any element type, in insertion order. Readers must cast
     * each list back to the element type that was stored under that key.
     */
    public static LinkedHashMap<Integer, ArrayList<?>> cacheByKey = new LinkedHashMap<>();

    public static ArrayList<Promotion> rewardList = new ArrayList<>();
    public static ArrayList<GoalItem> goalList = new ArrayList<>();
    /**
     * Each entry maps a field name to an Object value, so readers cast every value to the type
     * they expect.
     */
    public static ArrayList<LinkedHashMap<String, Object>> countryGiftCardList = new ArrayList<>();
    public static ArrayList<LinkedHashMap<String, Object>> giftCardList = new ArrayList<>();
    /**
     * Holds elements of any type; readers must check or cast each element before use.
     */
    public static ArrayList<Object> objectList = new ArrayList<>();
    /**
     * Index 0, 1 and 2 give the three headings in this order.
     */
    public static String[] sectionTitles = {"Our Selected Apps", "Install apps, Play games and Watch videos", "Watch videos"};
    /**
     * Ends with a space so a value can be appended directly, e.g. activeLabel + "3" gives "Active
     * : 3".
     */
    public static String activeLabel = "Active : ";
    /**
     * An instance field, unlike supportUrl, so a change made on one object is not seen by others.
     */
    public String profileImageBaseUrl = "http://uploads.example/uploads/profile/";
    /**
     * Public, static and mutable; getSupportUrl returns whatever value it holds at the moment of
     * the call.
     */
    public static String supportUrl = "http://support.example/support";
    public static String getSupportUrl() {
        return supportUrl;
    }

    /**
     * Both fields are overwritten in the constructor before any method can read them, so this 0 is
     * never seen.
     */
    float fontMultiplier = 0;
    /**
     * Serves as the fallback for getFontMultiplier2 when no FontMult2 value is stored.
     */
    float fontMultiplier2 = 0;
    public String serverErrorMessage= "Server Error. Try Again.";

    /**
     * Builds a ready instance and, as side effects, writes every endpoint path and the picture
     * path to storage. It does this work on the caller's thread, and setRechargePay commits
     * synchronously, so construction waits for one disk write.
     */
    public AppPrefs(Context ctx) {
        context = ctx;
        // Float.parseFloat throws NumberFormatException if a resource string is not a number, and
        // construction then fails with it. For example, "1.2" parses to 1.2f, but "1,2" throws.
        fontMultiplier = Float.parseFloat(ctx.getResources().getString(R.string.font_multiplier));
        fontMultiplier2 = Float.parseFloat(ctx.getResources().getString(R.string.font_multiplier2));

        // MODE_PRIVATE keeps each file to this app. reloadPrefs opens dataPrefs's file by the same
        // name, so the two strings must stay equal or the reloaded handle would read a different,
        // empty file.
        dataPrefs = context.getSharedPreferences("MojoData", Context.MODE_PRIVATE);
        loginPrefs = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        loginImpPrefs = ctx.getSharedPreferences("LoginImp", Context.MODE_PRIVATE);

        // Created before the setter calls below because most of them write through it; moving this
        // line after them would throw NullPointerException.
        dataEditor = dataPrefs.edit();
        // Each path is relative, with no scheme or host; a base URL is kept separately under
        // BASE_URL in loginPrefs. These writes run on every construction, so a value changed
        // through any public setter called here lasts only until the next AppPrefs is built.
        setEmailStatusUrl("mojo/check_email.json");
        setBaseTokenUrl("mojo/request_token.json");
        setLoginUrl("mojo/login.json");
        setSignUpUrl("mojo/signup.json");
        setChangePicUrl("mojo/change_picture.json");
        setContestUrl("mojo/daily_contest.json");
        setUpdateUserDetailsUrl("mojo/update_profile.json");
        setPasswordUpdateUrl("mojo/passwordUpdate.json");
        setOfferwallMasterUrl("mojo/offerwall_master.json");
        setForgotPwUrl("mojo/forgotPass.json");
        setVersionCheckUrl("mojo/version.json");
        setUserGoalDataUrl("mojo/userData.json");
        setHelpUrl("mojo/faq.json");
        setPackageListUrl("mojo/checkcamp.json");
        setMojoClickOfferwall("mojo/click_app_list.json");
        setRegisterDeviceUrl("mojo/registerDevice.json");
        setCompletedTaskUrl("mojo/changeStatus.json");
        setGetjarUpdate("mojo/getjar.json");
        setOtherApiUpdate("mojo/otherReward.json");
        setCampHistUrl("mojo/complete_details.json");
        setGoalSetUrl("mojo/goalSetting.json");
        setGoalListUrl("mojo/goalData.json");
        setAboutUrl("mojo/about.json");
        setPayoutUrl("mojo/payout.json");
        setPayoutOtpUrl("mojo/payout_otp.json");
        setGiftcardOtpUrl("mojo/giftcard_otp.json");
        setPayoutHistoryUrl("mojo/payout_detail.json");
        setUpdateMobileUrl("mojo/mobile_update.json");
        setUpdateMobileOtpUrl("mojo/mobile_otp.json");
        setUpdateEmailUrl("mojo/paypalEmail_update.json");
        setOfferWallUrl("mojo/offerWallView.json");
        setLeaderboardUrl("mojo/leaderboard.json");
        setSignout("mojo/logout.json");
        setSocialEarningUrl("mojo/social_media.json");
        setSocialUserUrl("mojo/user_social.json");
        setSocialShareUrl("mojo/socialPost.json");
        setSocialListUrl("mojo/social_share.json");
        setCouponUrl("mojo/mojoCoupon.json");
        setStartUrl("mojo/appInstallStart.json");
        setClickStartUrl("mojo/click_app.json");
        setSecurePwdUrl("mojo/isSecure.json");
        setFeatureTaskUrl("mojo/feature_app.json");
        setGiftPayoutUrl("mojo/dealsPayout.json");
        setPayoutMainUrl("mojo/payout_option.json");
        // Writes the same path as setPayoutUrl above, so PAYOUT_URL and rechargeMobileUrl start
        // out equal. Changing one later does not change the other.
        setRechargeMobileUrl("mojo/payout.json");
        setRechargeOperatorUrl("mojo/rechargePage.json");
        setRechargeAmountUrl("mojo/operator_value.json");
        // These two go to loginPrefs, not dataPrefs, so their getters read loginPrefs too.
        setAppSecurityUrl("mojo/check_update.json");
        setAppDetailsUrl("mojo/app_details.json");
        // The contest, retention and earning setters open a new editor on dataPrefs instead of
        // using dataEditor. Both reach the same file, so the getters find the values either way.
        setCompletedRetentionUrl("mojo/retention_history.json");
        setInProgressRetentionUrl("mojo/retention_pending_camp.json");
        setRetentionCheckListUrl("mojo/retention_camp.json");
        setRetentionUpdateListUrl("mojo/hit_retention.json");
        setRetentionManualUrl("mojo/check_retention.json");
        setEarningPendingUrl("mojo/inProgress.json");
        setEarningCheckUrl("mojo/check_local.json");
        setEarningTryAgainUrl("mojo/delete_camp.json");
        setReferralUrl("mojo/shareReferral.json");
        setMobileConfirmationUrl("mojo/dmob.json");
        setMessageUrl("mojo/messages.json");
        setMissingMojoUrl("mojo/missing_mojo.json");
        setMissingRechargeUrl("mojo/missing_recharge.json");
        setShopUrl("mojo/shop_data.json");
        setContentUrl("mojo/content_data.json");
        setFreeDataUrl("mojo/data_offers.json");
        setDataHistoryUrl("mojo/data_history.json");
        setStartFreeDataUrl("mojo/start_data.json");
        setSendDataUrl("mojo/data_hit.json");
        setDataRechargePlanUrl("mojo/data_plan.json");
        setRedeemDataUrl("mojo/data_redeem.json");
        // This setter commits instead of applying, so construction blocks until the write reaches
        // disk.
        setRechargePay("mojo/recharge_pay.json");
        // getExternalStorageDirectory returns a File, and concatenation uses its path. For
        // example, a root of /storage/emulated/0 gives /storage/emulated/0/profilePic.jpg. Only
        // the path string is stored; no file is created here.
        setPictureFilePath(Environment.getExternalStorageDirectory() + "/profilePic.jpg");
    }

    /**
     * The private endpoint setters are called only from the constructor. Each stores its path
     * under one fixed key that the matching getter must read with exactly the same spelling.
     */
    private void setShopUrl(String value) {
        dataEditor.putString("ShopUrl", value).apply();
    }

    private void setFreeDataUrl(String value) {
        dataEditor.putString("FreeDataUrl", value).apply();
    }

    private void setStartFreeDataUrl(String value) {
        dataEditor.putString("StartFreeDataUrl", value).apply();
    }

    private void setSendDataUrl(String value) {
        dataEditor.putString("SendDataUrl", value).apply();
    }

    private void setBaseTokenUrl(String baseToken) {
        dataEditor.putString("BaseToken", baseToken).apply();
    }

    /**
     * commit() writes to disk before returning and returns a boolean, which is ignored here. The
     * in-memory value is updated either way.
     */
    private void setRechargePay(String rechargePay) {
        dataEditor.putString("recharge_pay", rechargePay).commit();
    }

    private void setDataHistoryUrl(String dataHistoryUrl) {
        dataEditor.putString("DataHistoryUrl", dataHistoryUrl).apply();
    }

    private void setDataRechargePlanUrl(String dataRechargePlanUrl) {
        dataEditor.putString("DataRechargePlanUrl", dataRechargePlanUrl).apply();
    }

    private void setRedeemDataUrl(String redeemDataUrl) {
        dataEditor.putString("RedeemDataUrl", redeemDataUrl).apply();
    }

    private void setSignUpUrl(String signUpUrl) {
        dataEditor.putString("SIGN_UP_URL", signUpUrl).apply();
    }

    private void setFeatureTaskUrl(String value) {
        dataEditor.putString("featureTask", value).apply();
    }

    private void setGiftPayoutUrl(String value) {
        dataEditor.putString("giftPayoutUrl", value).apply();
    }

    private void setPayoutMainUrl(String value) {
        dataEditor.putString("payoutMainUrl", value).apply();
    }

    private void setRechargeMobileUrl(String value) {
        dataEditor.putString("rechargeMobileUrl", value).apply();
    }

    private void setRechargeOperatorUrl(String value) {
        dataEditor.putString("rechargeOperatorUrl", value).apply();
    }

    private void setRechargeAmountUrl(String value) {
        dataEditor.putString("rechargeAmountUrl", value).apply();
    }

    private void setMobileConfirmationUrl(String value) {
        dataEditor.putString("mobileConfirmationUrl", value).apply();
    }

    private void setMessageUrl(String value) {
        dataEditor.putString("messageUrl", value).apply();
    }

    private void setReferralUrl(String value) {
        dataEditor.putString("referralUrl", value).apply();
    }

    /**
     * Opens a fresh editor on loginPrefs for each call; getAppSecurityUrl reads the key back from
     * the same file.
     */
    private void setAppSecurityUrl(String value) {
        loginPrefs.edit().putString("AppSecurityUrl", value).apply();
    }

    private void setAppDetailsUrl(String value) {
        loginPrefs.edit().putString("AppDetailsUrl", value).apply();
    }

    private void setCompletedRetentionUrl(String value) {
        dataPrefs.edit().putString("completedRetentionUrl", value).apply();
    }

    private void setRetentionManualUrl(String value) {
        dataPrefs.edit().putString("retentionManualUrl", value).apply();
    }

    private void setEarningPendingUrl(String value) {
        dataPrefs.edit().putString("earningPendingUrl", value).apply();
    }

    private void setEarningCheckUrl(String value) {
        dataPrefs.edit().putString("earningCheckUrl", value).apply();
    }

    private void setEarningTryAgainUrl(String value) {
        dataPrefs.edit().putString("earningTryAgainUrl", value).apply();
    }

    private void setRetentionUpdateListUrl(String value) {
        dataPrefs.edit().putString("retentionUpdateListUrl", value).apply();
    }

    private void setRetentionCheckListUrl(String value) {
        dataPrefs.edit().putString("retentionCheckListUrl", value).apply();
    }

    private void setInProgressRetentionUrl(String value) {
        dataPrefs.edit().putString("inProgressRetentionUrl", value).apply();
    }

    private void setContestUrl(String value) {
        dataPrefs.edit().putString("ContestUrl", value).apply();
    }

    private void setEmailStatusUrl(String emailStatusUrl) {
        dataEditor.putString("emailStatusUrl", emailStatusUrl).apply();
    }

    private void setLoginUrl(String loginUrl) {
        dataEditor.putString("LOGIN_URL", loginUrl).apply();
    }

    /**
     * The constructor writes this key, so the "" default shows only if the key has been removed
     * since.
     */
    public String getRegisterDeviceUrl() {
        return dataPrefs.getString("REGISTER_DEVICE_URL", "");
    }

    /**
     * Read back by getSelStatus and, through it, by isTaskInProgress; storing "start" marks a task
     * as in progress.
     */
    public void setSelStatus(String value) {
        dataEditor.putString("Sel_status", value).apply();
    }

    public String getCompletedTaskUrl() {
        return dataPrefs.getString("COMPLETED_TASK_URL", "");
    }

    public void setSelPackageName(String value) {
        dataEditor.putString("Sel_packageName", value).apply();
    }

    public String getOfferWallUrl() {
        return dataPrefs.getString("OfferWallUrl", "");
    }

    /**
     * Public, but the constructor overwrites this key on each new instance, so a value set here
     * lasts only until the next AppPrefs is created.
     */
    public void setPackageListUrl(String value) {
        dataEditor.putString("PACKAGE_LIST_URL", value).apply();
    }

    public String getSelStatus() {
        return dataPrefs.getString("Sel_status", "");
    }

    public void setMojoClickOfferwall(String value) {
        dataEditor.putString("mojoClickOfferwall", value).apply();
    }

    public int getSelPackageCat() {
        return dataPrefs.getInt("Sel_packageCat", 0);
    }

    public void setHelpUrl(String value) {
        dataEditor.putString("HELP_URL", value).apply();
    }

    public void setLevelName(String value) {
        dataEditor.putString("Level_name", value).apply();
    }

    /**
     * Defaults to false, so a missing key reads the same as an explicit false.
     */
    public boolean isChecking() {
        return dataPrefs.getBoolean("Checking", false);
    }

    public void setReferralReward(String value) {
        dataEditor.putString("referralReward", value).apply();
    }

    public boolean isTracking() {
        return dataPrefs.getBoolean("Tracking", false);
    }

    public String getSelPackageName() {
        return dataPrefs.getString("Sel_packageName", "");
    }

    public void setTotalData(String totalData) {
        dataEditor.putString("TotalData", totalData).apply();
    }

    /**
     * A stored FontMult2 value takes priority. Otherwise the value parsed from the
     * font_multiplier2 resource is returned; for example, resource "1.5" and no stored key give
     * 1.5f.
     */
    public float getFontMultiplier2() {
        return dataPrefs.getFloat("FontMult2", fontMultiplier2);
    }

    public void setContestImageUrl(String contestImageUrl) {
        dataEditor.putString("ContestImageUrl", contestImageUrl).apply();
    }

    public float getDeductTotalReward() {
        return dataPrefs.getFloat("deductTotalReward", 0f);
    }

    public void setCurrentCountry(String value) {
        dataEditor.putString("currentCountry", value).apply();
    }

    public String getReferralReward() {
        return dataPrefs.getString("referralReward", "");
    }

    public void setPaymentType(String value) {
        dataEditor.putString("PaymentType", value).apply();
    }

    /**
     * Unlike most string getters here, the default is "0". A caller that parses the result as a
     * number gets 0 instead of failing on an empty string when nothing was stored.
     */
    public String getTotalData() {
        return dataPrefs.getString("TotalData", "0");
    }

    public void setIconUrl(String value) {
        dataEditor.putString("Icon_url", value).apply();
    }

    public int getMinRecharge() {
        return dataPrefs.getInt("MinRecharge", 0);
    }

    public void setUserGoalDataUrl(String value) {
        dataEditor.putString("USER_GOAL_DATA_URL", value).apply();
    }

    public String getContestImageUrl() {
        return dataPrefs.getString("ContestImageUrl", "");
    }

    public void setLeaderboardUrl(String leaderboardUrl) {
        dataEditor.putString("LeaderboardUrl", leaderboardUrl).apply();
    }

    /**
     * Read from loginImpPrefs, not dataPrefs; setNotificationCount writes the same file.
     */
    public int getNotificationCount() {
        return loginImpPrefs.getInt("notificationCount", 0);
    }

    public void setSignout(String SIGN_OUT) {
        dataEditor.putString("signout", SIGN_OUT).apply();
    }

    public int getSelectedGoalId() {
        return dataPrefs.getInt("selectedGoalId", 0);
    }

    public void setVersionCheckUrl(String value) {
        dataEditor.putString("VERSION_CHECK_URL", value).apply();
    }

    public String getUserGoalDataUrl() {
        return dataPrefs.getString("USER_GOAL_DATA_URL", "");
    }

    public void setOfferwallMasterUrl(String offerwallMasterUrl) {
        dataEditor.putString("offerwallMasterUrl", offerwallMasterUrl).apply();
    }

    public String getOfferwallMasterUrl() {
        return dataPrefs.getString("offerwallMasterUrl", "");
    }

    public void setSocialEarningUrl(String value) {
        dataEditor.putString("socialEarningUrl", value).apply();
    }

    public String getSocialUserUrl() {
        return dataPrefs.getString("socialUserUrl", "");
    }

    public void setSocialUserUrl(String value) {
        dataEditor.putString("socialUserUrl", value).apply();
    }

    public String getSocialShareUrl() {
        return dataPrefs.getString("socialShareUrl", "");
    }

    public void setSocialShareUrl(String value) {
        dataEditor.putString("socialShareUrl", value).apply();
    }

    public String getSocialListUrl() {
        return dataPrefs.getString("socialListUrl", "");
    }

    public void setSocialListUrl(String value) {
        dataEditor.putString("socialListUrl", value).apply();
    }

    public String getCouponUrl() {
        return dataPrefs.getString("couponUrl", "");
    }

    public void setCouponUrl(String value) {
        dataEditor.putString("couponUrl", value).apply();
    }

    public String getClickStartUrl() {
        return dataPrefs.getString("clickStartUrl", "");
    }

    public void setStartUrl(String value) {
        dataEditor.putString("startUrl", value).apply();
    }

    public String getForgotPwUrl() {
        return dataPrefs.getString("FORGOT_PW_URL", "");
    }

    public void setClickStartUrl(String value) {
        dataEditor.putString("clickStartUrl", value).apply();
    }

    public String getSecurePwdUrl() {
        return dataPrefs.getString("securePwdUrl", "");
    }

    public void setForgotPwUrl(String value) {
        dataEditor.putString("FORGOT_PW_URL", value).apply();
    }

    public String getUpdateUserDetailsUrl() {
        return dataPrefs.getString("UpdateUserDetailsUrl", "");
    }

    public void setSecurePwdUrl(String value) {
        dataEditor.putString("securePwdUrl", value).apply();
    }

    public void setSelCampReward(float value) {
        dataEditor.putFloat("Sel_campReward", value).apply();
    }

    public void setSelPackageCat(int value) {
        dataEditor.putInt("Sel_packageCat", value).apply();
    }

    /**
     * Reopens only dataPrefs and builds a new dataEditor from the given context; loginPrefs,
     * loginImpPrefs and the stored context stay as they were. Every earlier put was already
     * applied, so dropping the old editor loses no pending change.
     */
    public void reloadPrefs(Context ctx) {
        dataPrefs = ctx.getSharedPreferences("MojoData", Context.MODE_PRIVATE);
        dataEditor = dataPrefs.edit();
    }

    /**
     * Appends to the static offerQueue, so the offer is visible through every instance. Duplicates
     * are not checked, and the same object added twice appears twice.
     */
    public void addOffer(ItemInfo offer) {
        offerQueue.add(offer);
    }

    public void setReferalUser(Boolean value) {
        dataEditor.putBoolean("referalUser", value).apply();
    }

    public void setLoginKey(String loginKey) {
        dataEditor.putString("loginKey", loginKey).apply();
    }

    /**
     * Does a read-modify-write on loginPrefs: it parses the stored array, appends the partner and
     * writes the whole array back as a string. If the stored text cannot be parsed,
     * getUserSpecificPartner yields an empty array, so the saved result holds only this partner.
     */
    public void addUserSpecificPartner(JSONObject partner) {
        JSONArray pArray = getUserSpecificPartner();
        pArray.put(partner);
        // commit() makes the disk write finish before this method returns.
        loginPrefs.edit().putString("UserSpecificPartner", pArray.toString()).commit();
    }

    public void setChecking(boolean value) {
        dataEditor.putBoolean("Checking", value).apply();
    }

    /**
     * Defaults to "[]" so a caller can parse the result as a JSON array even when nothing was
     * stored.
     */
    public String getTabsArray() {
        return dataPrefs.getString("TabsArray", "[]");
    }

    public void setProfileImage(String path) {
        dataEditor.putString("ProfileImage", path).apply();
    }

    public void setMessage(String msg) {
        dataEditor.putString("Message", msg).apply();
    }

    public boolean isReviewGiven() {
        return loginImpPrefs.getBoolean("isReviewGiven", false);
    }

    public String getCurrencyCode() {
        return dataPrefs.getString("CurrencyCode", "");
    }

    /**
     * Stored in loginPrefs; getBaseUrl reads the same file and returns "" when unset.
     */
    public void setBaseUrl(String baseUrl) {
        loginPrefs.edit().putString("BASE_URL", baseUrl).apply();
    }

    public String getGoogleAdvertisementId() {
        return dataPrefs.getString("googleAdvertisementId", "");
    }

    /**
     * Commits synchronously; hasEmail and getEmail read this key from loginPrefs.
     */
    public void setEmail(String email) {
        loginPrefs.edit().putString("email", email).commit();
    }

    public String getDataUsage() {
        return dataPrefs.getString("DataUsage", "");
    }

    public void setUserMobileNum(String mobileNum) {
        loginPrefs.edit().putString("userMobileNum", mobileNum).apply();
    }

    public String getShareUrl() {
        return dataPrefs.getString("ShareUrl", "");
    }

    /**
     * A value that is empty or only whitespace is stored as "[]", e.g. "  " becomes "[]", so this
     * setter never leaves blank text. A null argument throws NullPointerException at trim().
     */
    public void setNewsOptions(String options) {
        loginPrefs.edit().putString("NewsOptions", options.trim().length() == 0 ? "[]" : options).apply();
    }

    public String getShareText() {
        return dataPrefs.getString("ShareText", "");
    }

    /**
     * Appends one id to the comma-separated StoredUserPref string in loginPrefs without checking
     * for duplicates, so adding "7" twice gives "7,7".
     */
    public void addStoredUserPref(String prefereceId) {
        Logger.log("PrefereceId: " + prefereceId);
        String string = getStoredUserPref();
        // A blank stored value makes the id the whole string: "" plus "7" gives "7", then "7" plus
        // "9" gives "7,9". Without this check the first id would be stored as ",7".
        string = string.trim().length() > 0 ? (string + "," + prefereceId) : prefereceId;
        loginPrefs.edit().putString("StoredUserPref", string).commit();
        Logger.log("Prefereces: " + getStoredUserPref());
    }

    public String getFriendReferred() {
        return dataPrefs.getString("friendReferred", "");
    }

    /**
     * Removes one entry from the comma-separated list, matching whole entries only. For example,
     * removing "9" from "7,9" leaves "7", and removing "1" from "1,12" leaves "12". The result is
     * written with commit() so the next read sees it.
     */
    public void removeStoredUserPref(String prefereceId) {
        Logger.log("Removed PrefereceId: " + prefereceId);
        // split(",") on an empty stored string gives a single empty entry, so removing any id from
        // "" still joins back to "".
        ArrayList<String> ids = new ArrayList<String>(java.util.Arrays.asList(getStoredUserPref().split(",")));
        // ArrayList.remove(Object) drops only the first equal entry, so removing "7" from "7,9,7"
        // leaves "9,7". An id that is absent leaves the list unchanged.
        ids.remove(prefereceId);
        String string = android.text.TextUtils.join(",", ids);
        loginPrefs.edit().putString("StoredUserPref", string).commit();
        Logger.log("Prefereces: " + getStoredUserPref());
    }

    public String getEarnedReferrals() {
        return dataPrefs.getString("earnedReferrals", "");
    }

    public void setMRupeeMobNum(String value) {
        dataEditor.putString("MRupeeMobNum", value).apply();
    }

    public String getInactiveFriend() {
        return dataPrefs.getString("inactiveFriend", "");
    }

    public void setPaypalEmail(String email) {
        dataEditor.putString("PaypalEmail", email).apply();
    }

    public String getProfileImage() {
        return dataPrefs.getString("ProfileImage", "");
    }

    public void setOfferUrl(String offerUrl) {
        dataEditor.putString("OfferUrl", offerUrl).apply();
    }

    public String getMessage() {
        return dataPrefs.getString("Message", "");
    }

    public void setAccessToken(String token) {
        dataEditor.putString("AccessToken", token).apply();
    }

    public String getPayoutMainUrl() {
        return dataPrefs.getString("payoutMainUrl", "");
    }

    public void setWsdlUrl(String value) {
        dataEditor.putString("WsdlUrl", value).apply();
    }

    public String getRechargeMobileUrl() {
        return dataPrefs.getString("rechargeMobileUrl", "");
    }

    public void setAuthToken(String value) {
        dataEditor.putString("AuthToken", value).apply();
    }

    public String getRechargeOperatorUrl() {
        return dataPrefs.getString("rechargeOperatorUrl", "");
    }

    /**
     * Null, empty or whitespace-only values are ignored and the previous value stays.
     * getPayoutVerificationType returns "0" until a non-blank value is stored.
     */
    public void setPayoutVerificationType(String payoutVerificationType) {
        if (payoutVerificationType != null && payoutVerificationType.trim().length() > 0)
            loginPrefs.edit().putString("payoutVerificationType", payoutVerificationType).apply();
    }

    public String getRechargeAmountUrl() {
        return dataPrefs.getString("rechargeAmountUrl", "");
    }

    public void setAdditionalCountry(String additionalCountry) {
        loginPrefs.edit().putString("additionalCountry", additionalCountry).apply();
    }

    public String getMobileConfirmationUrl() {
        return dataPrefs.getString("mobileConfirmationUrl", "");
    }

    public void setLocalCountry(String value) {
        dataEditor.putString("localCountry", value).apply();
    }

    public String getBaseUrl() {
        return loginPrefs.getString("BASE_URL", "");
    }

    public void setAdworksUrl(String value) {
        dataEditor.putString("adworksUrl", value).apply();
    }

    public String getReferralUrl() {
        return dataPrefs.getString("referralUrl", "");
    }

    public void setAdscendMediaUrl(String value) {
        dataEditor.putString("adscendMediaUrl", value).apply();
    }

    public String getEmail() {
        return loginPrefs.getString("email", "");
    }

    public void setNotification(String msg) {
        loginImpPrefs.edit().putString("notification", msg).apply();
    }

    public String getUserMobileNum() {
        return loginPrefs.getString("userMobileNum", "");
    }

    public void setSavedUserId(String userId) {
        loginImpPrefs.edit().putString("savedUserId", userId).apply();
    }

    public String getAppSecurityUrl() {
        return loginPrefs.getString("AppSecurityUrl", "");
    }

    public void setSavedData(String data) {
        loginImpPrefs.edit().putString("savedData", data).apply();
    }

    public String getAppDetailsUrl() {
        return loginPrefs.getString("AppDetailsUrl", "");
    }

    /**
     * Defaults to "[]", matching what setNewsOptions stores for blank input.
     */
    public String getNewsOptions() {
        return loginPrefs.getString("NewsOptions", "[]");
    }

    public String getStoredUserPref() {
        return loginPrefs.getString("StoredUserPref", "");
    }

    /**
     * Returns a new, non-null JSONArray parsed from loginPrefs on each call. Changing it does not
     * change storage until it is written back, as addUserSpecificPartner does.
     */
    public JSONArray getUserSpecificPartner() {
        JSONArray partnerArray = null;
        try {
            // The "[]" default makes a missing key parse to an empty array instead of throwing.
            partnerArray = new JSONArray(loginPrefs.getString("UserSpecificPartner", "[]"));
        } catch (JSONException e) {
            // Stored text that is not a JSON array is logged and then treated as empty, so callers
            // never see the parse error.
            Logger.logError(e.getMessage());
            partnerArray = new JSONArray();
        }
        return partnerArray;
    }

    public String getPasswordUpdateUrl() {
        return dataPrefs.getString("PASSWORD_UPDATE_URL", "");
    }

    public void setUpdateUserDetailsUrl(String value) {
        dataEditor.putString("UpdateUserDetailsUrl", value).apply();
    }

    public String getChangePicUrl() {
        return dataPrefs.getString("CHANGE_PIC_URL", "");
    }

    public void setPasswordUpdateUrl(String value) {
        dataEditor.putString("PASSWORD_UPDATE_URL", value).apply();
    }

    public String getPictureFilePath() {
        return dataPrefs.getString("PICTURE_FILE_PATH", "");
    }

    public void setChangePicUrl(String value) {
        dataEditor.putString("CHANGE_PIC_URL", value).apply();
    }

    public String getRegisteredUserEmailId() {
        return dataPrefs.getString("RegisteredUserEmailId", "");
    }

    public void setPictureFilePath(String value) {
        dataEditor.putString("PICTURE_FILE_PATH", value).apply();
    }

    public int getRewards() {
        return dataPrefs.getInt("Rewards", 0);
    }

    public void setRegisteredUserEmailId(String value) {
        dataEditor.putString("RegisteredUserEmailId", value).apply();
    }

    public String getUserBalance() {
        return dataPrefs.getString("UserBalance", "");
    }

    public void setUserBalance(String value) {
        dataEditor.putString("UserBalance", value).apply();
    }

    public String getUserId() {
        return dataPrefs.getString("UserId", "");
    }


    public void setUserId(String value) {
        dataEditor.putString("UserId", value).apply();
    }

    /**
     * True only when the key exists and its value is not exactly "", so a value made of spaces
     * counts as an email. The result is a boxed Boolean that is never null here.
     */
    public Boolean hasEmail() {
        return loginPrefs.contains("email") && !loginPrefs.getString("email", "").equals("");
    }

    /**
     * Stored in loginImpPrefs, while PayoutMobileId and the other payout fields go to dataPrefs.
     */
    public void setPayoutMobileNum(String payoutMobileNum) {
        loginImpPrefs.edit().putString("payoutMobileNum", payoutMobileNum).apply();
    }

    public Boolean isReferalUser() {
        return dataPrefs.getBoolean("referalUser", false);
    }

    public void setPayoutMobileId(String value) {
        loginPrefs.getString("email", "");
        dataEditor.putString("PayoutMobileId", value).apply();
    }

    public void setPayoutEmailId(String value) {
        dataEditor.putString("payoutEmailId", value).apply();
    }

    /**
     * Defaults to true, so before setLoggedIn has ever run this reports the user as logged in.
     */
    public boolean isLoggedIn() {
        return loginPrefs.getBoolean("isLoggedIn", true);
    }

    public String getPayoutMobileNum() {
        return loginImpPrefs.getString("payoutMobileNum", "");
    }

    public void setPayoutEmailUserId(String value) {
        dataEditor.putString("payoutEmailUserId", value).apply();
    }

    public String getPayoutMobileId() {
        return dataPrefs.getString("PayoutMobileId", "");
    }

    public void setUserName(String value) {
        dataEditor.putString("UserName", value).apply();
    }

    public String getPayoutEmailId() {
        return dataPrefs.getString("payoutEmailId", "");
    }

    public void setAge(String value) {
        dataEditor.putString("age", value).apply();
    }

    public String getPayoutEmailUserId() {
        return dataPrefs.getString("payoutEmailUserId", "");
    }


    public void setGender(String value) {
        dataEditor.putString("Gender", value).apply();
    }

    public String getUserName() {
        return dataPrefs.getString("UserName", "");
    }

    public void setOccupation(String value) {
        dataEditor.putString("Occupation", value).apply();
    }

    public String getAge() {
        return dataPrefs.getString("age", "");
    }

    public void setIncome(String value) {
        dataEditor.putString("Income", value).apply();
    }

    public String getGender() {
        return dataPrefs.getString("Gender", "");
    }

    public void setMaritalStatus(String value) {
        dataEditor.putString("MaritalStatus", value).apply();
    }

    public String getOccupation() {
        return dataPrefs.getString("Occupation", "");
    }

    public void setTabsArray(String value) {
        dataEditor.putString("TabsArray", value).apply();
    }

    public String getIncome() {
        return dataPrefs.getString("Income", "");
    }

    public void setCurrencyCode(String value) {
        dataEditor.putString("CurrencyCode", value).apply();
    }

    public String getMaritalStatus() {
        return dataPrefs.getString("MaritalStatus", "");
    }


    public void setGoogleAdvertisementId(String value) {
        dataEditor.putString("googleAdvertisementId", value).apply();
    }

    public void setDataUsage(String dataUsage) {
        dataEditor.putString("DataUsage", dataUsage).apply();
    }

    public boolean isReferer() {
        return dataPrefs.getBoolean("referer", false);
    }

    public void setShareUrl(String url) {
        dataEditor.putString("ShareUrl", url).apply();
    }

    public boolean isPayoutSecured() {
        return dataPrefs.getBoolean("payoutSecured", false);
    }

    public void setShareText(String shareText) {
        dataEditor.putString("ShareText", shareText).apply();
    }

    public boolean isPasswordSet() {
        return dataPrefs.getBoolean("passwordSet", false);
    }

    public void setFriendReferred(String value) {
        dataEditor.putString("friendReferred", value).apply();
    }

    public boolean isRechargeVisible() {
        return dataPrefs.getBoolean("isRechargeVisible", false);
    }

    public void setEarnedReferrals(String value) {
        dataEditor.putString("earnedReferrals", value).apply();
    }

    public boolean isAcharyaRechargeVisible() {
        return dataPrefs.getBoolean("isAcharyaRechargeVisible", false);
    }

    public void setInactiveFriend(String value) {
        dataEditor.putString("inactiveFriend", value).apply();
    }

    /**
     * The key must stay identical, spelling included, to the one written by
     * setInternationalRechargeVisible, or this getter always falls back to false.
     */
    public boolean isInternationalRechargeVisible() {
        return dataPrefs.getBoolean("internationalRechageVisible", false);
    }

    public String getLoginKey() {
        return dataPrefs.getString("loginKey", "");
    }

    public void setReferralCode(String value) {
        dataEditor.putString("ReferralCode", value).apply();
    }

    public void setTracking(boolean value) {
        dataEditor.putBoolean("Tracking", value).apply();
    }

    public void setDeductTotalReward(float value) {
        dataEditor.putFloat("deductTotalReward", value).apply();
    }

    /**
     * Each Sel_ key holds a single value, so choosing a new entry means overwriting these keys one
     * by one.
     */
    public void setSelPackageTime(int value) {
        dataEditor.putInt("Sel_packageTime", value).apply();
    }

    /**
     * Defaults to "[]" so an unset value parses as an empty JSON array.
     */
    public String getSavedData() {
        return loginImpPrefs.getString("savedData", "[]");
    }

    public String getRetentionManualUrl() {
        return dataPrefs.getString("retentionManualUrl", "");
    }

    public String getEarningPendingUrl() {
        return dataPrefs.getString("earningPendingUrl", "");
    }

    public String getEarningCheckUrl() {
        return dataPrefs.getString("earningCheckUrl", "");
    }

    public String getEarningTryAgainUrl() {
        return dataPrefs.getString("earningTryAgainUrl", "");
    }

    public String getRetentionUpdateListUrl() {
        return dataPrefs.getString("retentionUpdateListUrl", "");
    }

    public String getRetentionCheckListUrl() {
        return dataPrefs.getString("retentionCheckListUrl", "");
    }

    public String getContestUrl() {
        return dataPrefs.getString("ContestUrl", "");
    }

    public String getMRupeeMobNum() {
        return dataPrefs.getString("MRupeeMobNum", "");
    }

    public String getPaypalEmail() {
        return dataPrefs.getString("PaypalEmail", "");
    }

    public String getEmailStatusUrl() {
        return dataPrefs.getString("emailStatusUrl", "");
    }

    public String getLoginUrl() {
        return dataPrefs.getString("LOGIN_URL", "");
    }

    public String getBaseTokenUrl() {
        return dataPrefs.getString("BaseToken", "");
    }

    public String getRechargePay() {
        return dataPrefs.getString("recharge_pay", "");
    }

    public String getOfferUrl() {
        return dataPrefs.getString("OfferUrl", "");
    }

    public String getAccessToken() {
        return dataPrefs.getString("AccessToken", "");
    }

    public String getWsdlUrl() {
        return dataPrefs.getString("WsdlUrl", "");
    }

    public String getAuthToken() {
        return dataPrefs.getString("AuthToken", "");
    }

    /**
     * Returns the string "0", not "", when nothing non-blank has been stored.
     */
    public String getPayoutVerificationType() {
        return loginPrefs.getString("payoutVerificationType", "0");
    }

    public String getAdditionalCountry() {
        return loginPrefs.getString("additionalCountry", "");
    }

    public String getLocalCountry() {
        return dataPrefs.getString("localCountry", "");
    }

    public String getAdworksUrl() {
        return dataPrefs.getString("adworksUrl", "");
    }

    public String getAdscendMediaUrl() {
        return dataPrefs.getString("adscendMediaUrl", "");
    }

    /**
     * Returns 0 when setServerVersion has not run yet.
     */
    public int getServerVersion() {
        return loginImpPrefs.getInt("ServerVersion", 0);
    }

    /**
     * Defaults to false, so the flag stays off until setForceUpdate(true) runs.
     */
    public boolean isForceUpdate() {
        return loginImpPrefs.getBoolean("isForceUpdate", false);
    }

    public String getNotification() {
        return loginImpPrefs.getString("notification", "");
    }

    public String getSavedUserId() {
        return loginImpPrefs.getString("savedUserId", "");
    }

    public String getReferralCode() {
        return dataPrefs.getString("ReferralCode", "");
    }

    public void setPendingBalance(int value) {
        dataEditor.putInt("PendingBalance", value).apply();
    }

    public void setPayoutUrl(String url) {
        dataEditor.putString("PAYOUT_URL", url).apply();
    }

    /**
     * Commits synchronously, so the new login state is on disk before this returns.
     */
    public void setLoggedIn(boolean value) {
        loginPrefs.edit().putBoolean("isLoggedIn", value).commit();
    }

    public String getPayoutUrl() {
        return dataPrefs.getString("PAYOUT_URL", "");
    }

    public void setBonus(int value) {
        dataEditor.putInt("Bonus", value).apply();
    }

    public void setPayoutOtpUrl(String payoutOtpUrl) {
        dataEditor.putString("PayoutOtpUrl", payoutOtpUrl).apply();
    }

    public void setReferer(boolean referer) {
        dataEditor.putBoolean("referer", referer).apply();
    }

    public String getPayoutOtpUrl() {
        return dataPrefs.getString("PayoutOtpUrl", "");
    }

    public void setTotalRewards(int value) {
        dataEditor.putInt("TotalRewards", value).apply();
    }

    public void setGiftcardOtpUrl(String value) {
        dataEditor.putString("GiftcardOtpUrl", value).apply();
    }

    public void setPayoutSecured(boolean value) {
        dataEditor.putBoolean("payoutSecured", value).apply();
    }

    public String getGiftcardOtpUrl() {
        return dataPrefs.getString("GiftcardOtpUrl", "");
    }

    public void setTotalBalance(int value) {
        dataEditor.putInt("TotalBalance", value).apply();
    }

    public void setMissingMojoUrl(String value) {
        dataEditor.putString("missingMojoUrl", value).apply();
    }

    public void setPasswordSet(boolean value) {
        dataEditor.putBoolean("passwordSet", value).apply();
    }

    public String getMissingMojoUrl() {
        return dataPrefs.getString("missingMojoUrl", "");
    }

    public void setTotalPayout(int value) {
        dataEditor.putInt("TotalPayout", value).apply();
    }

    public void setMissingRechargeUrl(String value) {
        dataEditor.putString("missingRechargeUrl", value).apply();
    }

    public void setRechargeVisible(boolean value) {
        dataEditor.putBoolean("isRechargeVisible", value).apply();
    }

    public String getMissingRechargeUrl() {
        return dataPrefs.getString("missingRechargeUrl", "");
    }

    public void setNoOfPayouts(int value) {
        dataEditor.putInt("NoOfPayouts", value).apply();
    }

    public void setContentUrl(String value) {
        dataEditor.putString("ContentUrl", value).apply();
    }

    public void setAcharyaRechargeVisible(boolean value) {
        dataEditor.putBoolean("isAcharyaRechargeVisible", value).apply();
    }

    public String getShopUrl() {
        return dataPrefs.getString("ShopUrl", "");
    }

    public void setLevelId(int value) {
        dataEditor.putInt("Level_id", value).apply();
    }

    public void setPayoutHistoryUrl(String url) {
        dataEditor.putString("PAYOUT_HISTORY_URL", url).apply();
    }

    public void setInternationalRechargeVisible(boolean value) {
        dataEditor.putBoolean("internationalRechageVisible", value).apply();
    }

    public String getContentUrl() {
        return dataPrefs.getString("ContentUrl", "");
    }

    public void setLevelPoint(int value) {
        dataEditor.putInt("Level_point", value).apply();
    }

    public void setUpdateMobileUrl(String value) {
        dataEditor.putString("UpdateMobileUrl", value).apply();
    }

    public void setReviewGiven(boolean reviewGiven) {
        loginImpPrefs.edit().putBoolean("isReviewGiven", reviewGiven).apply();
    }

    public String getFreeDataUrl() {
        return dataPrefs.getString("FreeDataUrl", "");
    }

    public void setReferralIncome(int value) {
        dataEditor.putInt("ReferralIncome", value).apply();
    }

    public void setUpdateMobileOtpUrl(String value) {
        dataEditor.putString("UpdateMobileOtpUrl", value).apply();
    }

    public void setForceUpdate(boolean forceUpdate) {
        loginImpPrefs.edit().putBoolean("isForceUpdate", forceUpdate).apply();
    }

    public String getStartFreeDataUrl() {
        return dataPrefs.getString("StartFreeDataUrl", "");
    }

    public void setMinRecharge(int value) {
        dataEditor.putInt("MinRecharge", value).apply();
    }

    public void setUpdateEmailUrl(String value) {
        dataEditor.putString("UpdateEmailURL", value).apply();
    }

    public String getSendDataUrl() {
        return dataPrefs.getString("SendDataUrl", "");
    }

    public void setNotificationCount(int count) {
        loginImpPrefs.edit().putInt("notificationCount", count).apply();
    }

    public void setAbout(String value) {
        dataEditor.putString("About", value).apply();
    }

    public String getDataRechargePlanUrl() {
        return dataPrefs.getString("DataRechargePlanUrl", "");
    }

    public void setTotalReferrals(int value) {
        dataEditor.putInt("Total_referrals", value).apply();
    }

    public void setPpUrl(String value) {
        dataEditor.putString("PpUrl", value).apply();
    }

    public String getRedeemDataUrl() {
        return dataPrefs.getString("RedeemDataUrl", "");
    }

    public void setActiveReferrals(int value) {
        dataEditor.putInt("Active_referrals", value).apply();
    }

    public void setTcUrl(String value) {
        dataEditor.putString("TcUrl", value).apply();
    }

    public String getDataHistoryUrl() {
        return dataPrefs.getString("DataHistoryUrl", "");
    }

    public void setGoalId(int value) {
        dataEditor.putInt("GoalId", value).apply();
    }

    public void setAboutUrl(String url) {
        dataEditor.putString("ABOUT_URL", url).apply();
    }

    public String getPayoutHistoryUrl() {
        return dataPrefs.getString("PAYOUT_HISTORY_URL", "");
    }

    public void setGoalListUrl(String url) {
        dataEditor.putString("GOAL_LIST", url).apply();
    }

    public void setGoalMoney(int value) {
        dataEditor.putInt("GoalMoney", value).apply();
    }

    public String getUpdateEmailUrl() {
        return dataPrefs.getString("UpdateEmailURL", "");
    }

    public void setGoalSetUrl(String value) {
        dataEditor.putString("GOAL_SET_URL", value).apply();
    }

    public void setGoalReward(int value) {
        dataEditor.putInt("GoalReward", value).apply();
    }

    public String getAbout() {
        return dataPrefs.getString("About", "");
    }

    public void setCampHistUrl(String url) {
        dataEditor.putString("CAMP_HIST_URL", url).apply();
    }

    public void setSelectedGoalId(int value) {
        dataEditor.putInt("selectedGoalId", value).apply();
    }

    public String getPpUrl() {
        return dataPrefs.getString("PpUrl", "");
    }

    public void setOtherApiUpdate(String value) {
        dataEditor.putString("OTHER_API_UPDATE", value).apply();
    }

    public void setRewards(int value) {
        dataEditor.putInt("Rewards", value).apply();
    }

    public String getTcUrl() {
        return dataPrefs.getString("TcUrl", "");
    }

    public void setGetjarUpdate(String value) {
        dataEditor.putString("GETJAR_UPDATE", value).apply();
    }

    public void setServerVersion(int version) {
        loginImpPrefs.edit().putInt("ServerVersion", version).apply();
    }

    public String getAboutUrl() {
        return dataPrefs.getString("ABOUT_URL", "");
    }

    public void setSelTrackingUrl(String value) {
        dataEditor.putString("Sel_trackingUrl", value).apply();
    }

    public String getCampHistUrl() {
        return dataPrefs.getString("CAMP_HIST_URL", "");
    }

    public void setSelCampId(String value) {
        dataEditor.putString("Sel_campId", value).apply();
    }

    /**
     * Returns 0 when unset. The value is stored as a float, so reading this key with getInt would
     * throw ClassCastException.
     */
    public float getSelCampReward() {
        return dataPrefs.getFloat("Sel_campReward", 0);
    }

    public void setRegisterDeviceUrl(String value) {
        dataEditor.putString("REGISTER_DEVICE_URL", value).apply();
    }

    public String getSelTrackingUrl() {
        return dataPrefs.getString("Sel_trackingUrl", "");
    }

    public void setCompletedTaskUrl(String value) {
        dataEditor.putString("COMPLETED_TASK_URL", value).apply();
    }

    public String getSelCampId() {
        return dataPrefs.getString("Sel_campId", "");
    }

    public void setOfferWallUrl(String value) {
        dataEditor.putString("OfferWallUrl", value).apply();
    }

    public String getStartUrl() {
        return dataPrefs.getString("startUrl", "");
    }

    /**
     * A task is in progress while the selected campaign's status is "start".
     */
    public boolean isTaskInProgress() {
        // Calling equals on the literal keeps this false when nothing is stored, since
        // getSelStatus then returns "". The match is case-sensitive, so "Start" does not count.
        return "start".equals(getSelStatus());
    }

    public void setAccountName(String value) {
        dataEditor.putString("accountName", value).apply();
    }

    /**
     * Prefixes of the clone folder ids for task types 13 and 21, as the offer wall reply sends
     * them.
     */
    public String getAppFolderUid() {
        return dataPrefs.getString("appFolderUid", "");
    }

    /**
     * Stored in dataPrefs and returned unchanged by getAppFolderUid; nothing here checks its
     * format.
     */
    public void setAppFolderUid(String value) {
        dataEditor.putString("appFolderUid", value).apply();
    }

    public String getAppFolderUid1() {
        return dataPrefs.getString("appFolderUid1", "");
    }

    /**
     * Same pattern under the separate appFolderUid1 key; the two values are independent, and
     * setting one leaves the other alone.
     */
    public void setAppFolderUid1(String value) {
        dataEditor.putString("appFolderUid1", value).apply();
    }
}
