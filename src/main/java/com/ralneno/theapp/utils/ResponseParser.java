/*
 * Turns the backend's JSON reply strings into app state. Every public method first runs the
 * private read step, which sets status and copies any common fields into AppPrefs. It then fills
 * its own target: a static AppPrefs list, the RechargeController's maps, or a returned object.
 * Lists are cleared and refilled in place, so one parse replaces their previous contents. status
 * stays on the instance for the caller to read; only parsePayouts and parseStatus test it
 * themselves.
 */
package com.ralneno.theapp.utils;

import android.content.Context;

import com.ralneno.theapp.RechargeController;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the backend's replies into AppPrefs and its shared lists. Every reply carries "status"
 * ("1" ok, "2" expired session, anything else an error) and usually "message". Each method first
 * stores whichever of the common fields below the reply holds, then its own part:
 * <ul>
 * <li>user stats: userBalance (HTML ending in the amount), totalData (whole MB), currentBalance
 * (points, int), referralReward (HTML), minRecharge (int), currencyCode ("mojo" or "" = points),
 * contestImageUrl, userMobile ("0" = none), tabsArray ([{id,name}]), isRechargeVisible,
 * isAcharyaRechargeVisible, internationalRechargeVisible, isReviewGiven (flags "1"/"0");</li>
 * <li>profile: userName, age, gender, occupation, yearly_income, marital_status, payPalEmail,
 * profileImage (URL), fileSize (data usage text), shareText, isSecure, checkPassword,
 * referralStatus (flags "1"/"0");</li>
 * <li>about: about, privacyPolicyUrl, termsconditionsUrl; payouts: payoutVerificationType.</li>
 * </ul>
 * status is never null: a missing status or an unreadable reply leaves it "".
 */
public class ResponseParser {

	/**
	 * read sets this from each reply it can parse; an unreadable reply does not touch it, and a
	 * missing status gives "".
	 */
	public String status = "";

	/**
	 * Any reply. An offer wall reply (offerwall_master) also fills AppPrefs.partnerList and
	 * AppPrefs.cacheByKey from response[]{offerWallId, offerwallName, description, imageUrl,
	 * offers[]}: type 18 offers are Promotions {description, imageUrl, actionType}, the others
	 * CampaignInfos {appName, appDesc, instructions, reward, totalReward, displayReward,
	 * campaignKey, packageName, imageUrl, clientTrackingUrl, trackingType, pSUrl, shareText,
	 * retention, retention_text, dialogText, fileSize, app_install_data, button_text,
	 * final_button_text, dataAmount, dataReward, category, timeOpenedApp (s), web_link}. Its
	 * appFolderUid and appFolderUid1 are stored too.
	 */
	public void parse(String response, Context context) {
		// read has already stored the common fields, so even a reply that is not an offer wall
		// updates AppPrefs before the checks below return.
		JSONObject json = read(response, context);
		if (json == null)
			return;
		JSONArray groups = json.optJSONArray("response");
		// Only a reply whose first group has offerWallId counts as an offer wall; status is not
		// tested, and any other reply leaves partnerList and cacheByKey as they were.
		if (groups == null || groups.length() == 0 || groups.optJSONObject(0) == null
				|| !groups.optJSONObject(0).has("offerWallId"))
			return;
		AppPrefs prefs = new AppPrefs(context);
		if (json.has("appFolderUid"))
			prefs.setAppFolderUid(json.optString("appFolderUid"));
		if (json.has("appFolderUid1"))
			prefs.setAppFolderUid1(json.optString("appFolderUid1"));
		// The adapters hold these very objects, so they are refilled in place.
		AppPrefs.partnerList.clear();
		AppPrefs.cacheByKey.clear();
		for (int i = 0; i < groups.length(); i++) {
			JSONObject group = groups.optJSONObject(i);
			if (group == null)
				continue;
			PartnerItem partner = new PartnerItem();
			// optInt gives 0 when offerWallId is missing or not a number, so such groups share key
			// 0.
			partner.typeId = group.optInt("offerWallId");
			partner.typeName = group.optString("offerwallName");
			partner.description = group.optString("description");
			partner.imageUrl = group.optString("imageUrl");
			AppPrefs.partnerList.add(partner);
			JSONArray offers = group.optJSONArray("offers");
			// A group without offers still appears in partnerList but gets no cacheByKey entry.
			if (offers == null)
				continue;
			// Type 18 groups get Promotion lists and all others CampaignInfo lists, so a reader of
			// cacheByKey needs the typeId to know which element type a list holds.
			if (partner.typeId == 18) {
				ArrayList<Promotion> promotions = new ArrayList<Promotion>();
				for (int j = 0; j < offers.length(); j++) {
					JSONObject item = offers.optJSONObject(j);
					Promotion promotion = new Promotion();
					promotion.description = item.optString("description");
					promotion.imageUrl = item.optString("imageUrl");
					promotion.actionType = item.optInt("actionType");
					promotions.add(promotion);
				}
				// A repeated typeId replaces the earlier group's list, while partnerList keeps
				// both entries.
				AppPrefs.cacheByKey.put(partner.typeId, promotions);
			} else {
				ArrayList<CampaignInfo> campaigns = new ArrayList<CampaignInfo>();
				for (int j = 0; j < offers.length(); j++) {
					// A non-object entry still adds an empty CampaignInfo, because readCampaign
					// returns a blank one for null.
					campaigns.add(readCampaign(offers.optJSONObject(j)));
				}
				AppPrefs.cacheByKey.put(partner.typeId, campaigns);
			}
		}
	}

	/**
	 * A social task list (social_share): response[]{id, appName, appDesc, reward, appIcon} into
	 * AppPrefs.goalList.
	 */
	public void parseSocialTasks(Context context, String response) {
		JSONObject json = read(response, context);
		if (json == null)
			return;
		JSONArray tasks = json.optJSONArray("response");
		// Cleared before the null check, so a readable reply without response[] empties the list;
		// an unreadable one has already returned and keeps it.
		AppPrefs.goalList.clear();
		if (tasks == null)
			return;
		for (int i = 0; i < tasks.length(); i++) {
			JSONObject item = tasks.optJSONObject(i);
			// Non-object entries are skipped here rather than added blank.
			if (item == null)
				continue;
			GoalItem goal = new GoalItem();
			goal.id = item.optInt("id");
			goal.title = item.optString("appName");
			goal.details = item.optString("appDesc");
			goal.reward = item.optString("reward");
			goal.iconUrl = item.optString("appIcon");
			AppPrefs.goalList.add(goal);
		}
	}

	/**
	 * The payout catalogue (payout_option): giftcards[] groups into AppPrefs.giftCardList (the
	 * gift card tab) and products[] groups into controller.allGiftCards (the products tab). Each
	 * group is {name, imgUrl, country ("Global" = everywhere), options[]{id, amount, prefix,
	 * title, url, goalType, paymentMode, countries}} and must have an option. The groups'
	 * countries fill controller.countryMap, the reply's own "country" first.
	 */
	public void parsePayouts(Context context, String response, RechargeController controller) {
		JSONObject json = read(response, context);
		// A failed or unreadable reply leaves the controller's maps and giftCardList untouched;
		// only status "1" replaces them.
		if (json == null || !status.equals("1"))
			return;
		controller.countryMap.clear();
		controller.allGiftCards.clear();
		AppPrefs.giftCardList.clear();
		// optString gives "" when country is missing, which skips the put below.
		String home = json.optString("country");
		// Putting the home country first makes it the first key of the LinkedHashMap, ahead of the
		// groups' countries in reply order.
		if (home.length() > 0)
			controller.countryMap.put(home, home);
		readGroups(json.optJSONArray("giftcards"), AppPrefs.giftCardList, controller.countryMap);
		readGroups(json.optJSONArray("products"), controller.allGiftCards, controller.countryMap);
		// readGroups never adds Global itself, so a reply with no home country and only Global
		// groups would leave the map empty; Global then becomes its single entry.
		if (controller.countryMap.isEmpty())
			controller.countryMap.put("Global", "Global");
	}

	/**
	 * A campaign list (inProgress, complete_details): response[] of campaigns with the fields
	 * parse reads for an offer.
	 */
	public ArrayList<CampaignInfo> parseCampaigns(String response, Context context) {
		ArrayList<CampaignInfo> campaigns = new ArrayList<CampaignInfo>();
		JSONObject json = read(response, context);
		// An unreadable reply or one without response[] gives an empty list, never null.
		JSONArray items = json == null ? null : json.optJSONArray("response");
		for (int i = 0; items != null && i < items.length(); i++)
			campaigns.add(readCampaign(items.optJSONObject(i)));
		return campaigns;
	}

	/**
	 * A changeStatus reply, whose balance fields are stored. When it completed a campaign
	 * {campaignKey, appName, packageName, imageUrl, reward}, that campaign is returned as a
	 * History row; otherwise null.
	 */
	public PackageDetails parseStatus(String response, Context context) {
		JSONObject json = read(response, context);
		// status is tested after read, so a failed changeStatus still stores the balances; a
		// success without campaignKey returns null just as a failure does.
		if (json == null || !status.equals("1") || !json.has("campaignKey"))
			return null;
		PackageDetails completed = new PackageDetails();
		completed.campaignID = json.optString("campaignKey");
		completed.appName = json.optString("appName");
		completed.packageName = json.optString("packageName");
		completed.imageUrl = json.optString("imageUrl");
		// optInt also reads a numeric string and gives 0 when reward is missing or not a number.
		completed.reward = json.optInt("reward");
		completed.status = "complete";
		return completed;
	}

	/**
	 * Profile, PayPal, password-reset and generic replies need only the common fields that read
	 * stores, so these four methods just call it.
	 */
	public void parseProfile(String response, Context context) {
		read(response, context);
	}

	public void parsePaypal(String response, Context context) {
		read(response, context);
	}

	public void parseResetPassword(String response, Context context) {
		read(response, context);
	}

	public void parseResponse(String response, Context context) {
		read(response, context);
	}

	/**
	 * Sets status and stores the common fields. Returns the reply, or null (after storing the
	 * server error message) when it cannot be read.
	 */
	private JSONObject read(String response, Context context) {
		AppPrefs prefs = new AppPrefs(context);
		JSONObject json;
		try {
			json = new JSONObject(response);
		} catch (Exception e) {
			Logger.logException("Unreadable reply: " + response);
			// The stored message now reflects this failure rather than an earlier reply.
			prefs.setMessage(prefs.serverErrorMessage);
			return null;
		}
		status = json.optString("status");
		// Each field is stored only when the reply has it, so fields absent from a reply keep
		// their stored values rather than being cleared.
		if (json.has("message"))
			prefs.setMessage(json.optString("message"));
		if (json.has("payoutVerificationType"))
			prefs.setPayoutVerificationType(json.optString("payoutVerificationType"));

		if (json.has("userBalance"))
			prefs.setUserBalance(json.optString("userBalance"));
		if (json.has("totalData"))
			prefs.setTotalData(json.optString("totalData"));
		// optInt turns a non-numeric currentBalance into 0 rather than failing.
		if (json.has("currentBalance"))
			prefs.setRewards(json.optInt("currentBalance"));
		if (json.has("referralReward"))
			prefs.setReferralReward(json.optString("referralReward"));
		if (json.has("minRecharge"))
			prefs.setMinRecharge(json.optInt("minRecharge"));
		if (json.has("currencyCode"))
			prefs.setCurrencyCode(json.optString("currencyCode"));
		if (json.has("contestImageUrl"))
			prefs.setContestImageUrl(json.optString("contestImageUrl"));
		if (json.has("userMobile"))
			prefs.setUserMobileNum(json.optString("userMobile").equals("0") ? "" : json.optString("userMobile"));
		if (json.has("tabsArray"))
			prefs.setTabsArray(json.optString("tabsArray"));
		if (json.has("isRechargeVisible"))
			prefs.setRechargeVisible(flag(json, "isRechargeVisible"));
		if (json.has("isAcharyaRechargeVisible"))
			prefs.setAcharyaRechargeVisible(flag(json, "isAcharyaRechargeVisible"));
		if (json.has("internationalRechargeVisible"))
			prefs.setInternationalRechargeVisible(flag(json, "internationalRechargeVisible"));
		if (json.has("isReviewGiven"))
			prefs.setReviewGiven(flag(json, "isReviewGiven"));

		if (json.has("userName"))
			prefs.setUserName(json.optString("userName"));
		if (json.has("age"))
			prefs.setAge(json.optString("age"));
		if (json.has("gender"))
			prefs.setGender(json.optString("gender"));
		if (json.has("occupation"))
			prefs.setOccupation(json.optString("occupation"));
		if (json.has("yearly_income"))
			prefs.setIncome(json.optString("yearly_income"));
		if (json.has("marital_status"))
			prefs.setMaritalStatus(json.optString("marital_status"));
		if (json.has("payPalEmail"))
			prefs.setPaypalEmail(json.optString("payPalEmail"));
		if (json.has("profileImage"))
			prefs.setProfileImage(json.optString("profileImage"));
		if (json.has("fileSize"))
			prefs.setDataUsage(json.optString("fileSize"));
		if (json.has("shareText"))
			prefs.setShareUrl(json.optString("shareText"));
		if (json.has("isSecure"))
			prefs.setPayoutSecured(flag(json, "isSecure"));
		if (json.has("checkPassword"))
			prefs.setPasswordSet(flag(json, "checkPassword"));
		if (json.has("referralStatus"))
			prefs.setReferer(flag(json, "referralStatus"));

		if (json.has("about"))
			prefs.setAbout(json.optString("about"));
		if (json.has("privacyPolicyUrl"))
			prefs.setPpUrl(json.optString("privacyPolicyUrl"));
		if (json.has("termsconditionsUrl"))
			prefs.setTcUrl(json.optString("termsconditionsUrl"));
		return json;
	}

	/**
	 * Accepts "1" or any casing of "true"; "0", "yes", "" or a missing key give false, and a JSON
	 * boolean true counts, because optString turns it into "true".
	 */
	private static boolean flag(JSONObject json, String key) {
		String value = json.optString(key);
		return value.equals("1") || value.equalsIgnoreCase("true");
	}

	/**
	 * Always returns a CampaignInfo, even for a null entry, so the lists match the reply's arrays
	 * in length.
	 */
	private static CampaignInfo readCampaign(JSONObject item) {
		CampaignInfo campaign = new CampaignInfo();
		if (item == null)
			return campaign;
		campaign.appName = item.optString("appName");
		campaign.appDesc = item.optString("appDesc");
		campaign.instructions = item.optString("instructions");
		campaign.reward = item.optString("reward");
		campaign.totalReward = item.optString("totalReward");
		// A missing displayReward falls back to the reward read just above; an explicit empty
		// value is kept.
		campaign.displayReward = item.optString("displayReward", campaign.reward);
		campaign.campaignKey = item.optString("campaignKey");
		campaign.packageName = item.optString("packageName");
		campaign.imageUrl = item.optString("imageUrl");
		campaign.trackingUrl = item.optString("clientTrackingUrl");
		campaign.trackingType = item.optInt("trackingType");
		campaign.playStoreUrl = item.optString("pSUrl");
		campaign.shareText = item.optString("shareText");
		// Only "1" or the number 1 sets retention; true or "true" does not, unlike in flag.
		campaign.retention = item.optString("retention").equals("1");
		campaign.retentionText = item.optString("retention_text");
		campaign.dialogText = item.optString("dialogText");
		campaign.fileSize = item.optString("fileSize");
		campaign.appInstallData = item.optString("app_install_data");
		campaign.buttonText = item.optString("button_text");
		campaign.finalButtonText = item.optString("final_button_text");
		campaign.dataAmount = item.optString("dataAmount");
		campaign.dataReward = item.optString("dataReward");
		campaign.category = item.optInt("category");
		// seconds in the reply, milliseconds here
		campaign.openDuration = item.optInt("timeOpenedApp") * 1000;
		campaign.webLink = item.optInt("web_link");
		return campaign;
	}

	/**
	 * Adds one map per usable group to target, with keys name, imgUrl, country and value, the last
	 * holding the group's PayoutOption list.
	 */
	private static void readGroups(JSONArray groups, ArrayList<LinkedHashMap<String, Object>> target,
			LinkedHashMap<String, String> countries) {
		// A missing array adds nothing, so the caller's cleared target stays empty.
		if (groups == null)
			return;
		for (int i = 0; i < groups.length(); i++) {
			JSONObject group = groups.optJSONObject(i);
			JSONArray items = group == null ? null : group.optJSONArray("options");
			// Groups without an options array, or with an empty one, are left out entirely.
			if (items == null || items.length() == 0)
				continue;
			ArrayList<PayoutOption> options = new ArrayList<PayoutOption>();
			for (int j = 0; j < items.length(); j++) {
				JSONObject item = items.optJSONObject(j);
				if (item == null)
					continue;
				PayoutOption option = new PayoutOption();
				option.id = item.optInt("id");
				option.amount = item.optInt("amount");
				option.prefix = item.optString("prefix");
				option.title = item.optString("title");
				option.url = item.optString("url");
				option.goalType = item.optString("goalType");
				option.paymentMode = item.optString("paymentMode");
				option.countries = item.optString("countries");
				options.add(option);
			}
			// A group whose entries are all non-objects is dropped too, so every added group has
			// at least one option.
			if (options.isEmpty())
				continue;
			// A missing country counts as Global; Global groups are listed but never added to the
			// country map.
			String country = group.optString("country", "Global");
			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("name", group.optString("name"));
			map.put("imgUrl", group.optString("imgUrl"));
			map.put("country", country);
			map.put("value", options);
			target.add(map);
			// containsKey keeps a country's first insertion and its position; key and value are
			// the same name.
			if (!country.equals("Global") && !countries.containsKey(country))
				countries.put(country, country);
		}
	}
}
