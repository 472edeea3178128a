/*
 * Turns JSON replies from the server into app state held in Data, Constants, PackageInfo and
 * fragment collections. Each public parse method takes a reply string and a Context, and most
 * start by building a new Data from that context. Keys read with getString, getInt or getJSONArray
 * are required, and a missing one ends parsing in the catch; keys read with optString or optInt
 * fall back to an empty string or 0. Target lists are usually emptied in place and then refilled.
 * Many methods record the reply's status string in the public status field for the caller to read
 * afterward. appInstalledOrNot is shared by the two offer parsers to leave out apps already on the
 * device.
 */
package com.ralneno.theapp.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ralneno.theapp.HomeFragment;
import com.ralneno.theapp.PayoutFragment;
import com.ralneno.theapp.PayoutGiftFragment;
import com.ralneno.theapp.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJsonParser {
    /**
     * Replaced at the start of most parse methods and again by appInstalledOrNot, so it refers to
     * the Data built by whichever of those calls ran last.
     */
    Data data;
    /**
     * Holds the status string of the last reply that set it and reads as the literal "status"
     * until then; parsers that use optString leave it empty when the key is missing.
     */
    public String status = "status";

    /**
     * Returns true only when the reply is non-null, parses, has status 1 and carries every key
     * read with getString or getInt. Any other status returns false, with the server message
     * already stored.
     */
    public boolean parseSignIn(String jsonStr, Context con) {
        boolean res = true;
        data = new Data(con);
        if (jsonStr != null) {

            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // status and message are required in every reply, so a reply lacking either goes
                // to the catch and stores the fixed failure message instead.
                status = jsonObj.getString("status");
                String message = jsonObj.getString("message");

                data.setMessage(message);
                // The status string must be numeric; "1" becomes 1 and selects the success branch
                // below.
                int stat = Integer.parseInt(status);

                if (stat == 1) {

                    String userid = jsonObj.getString("userId");
                    data.setUserId(userid);
                    String referralId = jsonObj.getString("referralCode");
                    data.setReferral(referralId);
                    data.setUserId(userid);
                    data.setUserName(jsonObj.getString("userName"));
                    data.setProfileImage(jsonObj.optString("profileImage"));
                    data.setRewards(jsonObj.getInt("rewards"));
                    data.setVersion(jsonObj.getInt("version"));
                    data.setForce(jsonObj.getInt("force"));
                    data.setloginKey(jsonObj.getString("loginKey"));
                    data.setAuthToken(jsonObj.getString("auth_token"));
                    String mobiNum = jsonObj.getString("mobile");
                    // A mobile value of "0" is stored as an empty string; any other value is
                    // stored as sent.
                    data.setMRupeeMobNum((mobiNum.equals("0"))? "":mobiNum);
                    Constants c = new Constants(con);
                    // Most provider blocks below follow one pattern: keys ending _1 and _2 go into
                    // Constants, and a matching _publish flag becomes a visibility boolean that is
                    // true only for the exact string "1". An absent key becomes an empty string
                    // and an absent flag becomes false.
                    c.setSPONSOR_APP_ID(jsonObj.optString("sponsorpaykey_1"));
                    c.setSPONSOR_SECURITY_TOKEN(jsonObj.optString("sponsorpaykey_2"));
                    data.setSponsorPayVisible(jsonObj.optString("sponsorpay_publish").equals("1"));
                    c.setGetjarAppToken(jsonObj.optString("getjarkey_1"));
                    c.setGetjarCurrencyKey(jsonObj.optString("getjarkey_2"));
                    data.setGetjarVisible(jsonObj.optString("getjar_publish").equals("1"));
                    c.setTapjoyAppID(jsonObj.optString("tapjoykey_1"));
                    c.setTapjoySecretKey(jsonObj.optString("tapjoykey_2"));
                    data.setTapjoyVisible(jsonObj.optString("tapjoy_publish").equals("1"));
                    c.setAdColonyAppId(jsonObj.optString("adcolonykey_1"));
                    c.setAdColonyZoneId(jsonObj.optString("adcolonykey_2"));
                    data.setAdcolonyVisible(jsonObj.optString("adcolony_publish").equals("1"));
                    c.setGaltaFenAppId(jsonObj.optString("tokenadskey_1"));
                    c.setGaltaFenSecretKey(jsonObj.optString("tokenadskey_2"));
                    data.setGaltaFenVisible(jsonObj.optString("galtafen_publish").equals("1"));
                    c.setRadiumOneAppId(jsonObj.optString("radiumonekey_1"));
                    String tmp = jsonObj.optString("everbadgekey_1");
                    // The offer URL template's {sub_id} placeholder is filled from getUserId; if
                    // the key is absent the stored URL is empty.
                    data.setOfferUrl(tmp.replace("{sub_id}",data.getUserId()));
                    c.setLeadBoltAppId(jsonObj.optString("leadboltkey_1"));
                    c.setMobileCoreHashKey(jsonObj.optString("mobilecorekey_1"));
                    data.setMobileCoreVisible(jsonObj.optString("mobilecore_publish").equals("1"));
                    // For this provider the _2 key goes to the placement id and the _1 key to the
                    // secret, the reverse of the order used by the neighbouring pairs.
                    c.setAarkiPlacementId(jsonObj.optString("aarkikey_2"));
                    c.setAarkiSecretKey(jsonObj.optString("aarkikey_1"));
                    data.setAarkiVisible(jsonObj.optString("aarki_publish").equals("1"));
                    c.setVungleAppID(jsonObj.optString("vunglekey_1"));
                    data.setVungleVisible(jsonObj.optString("vungle_publish").equals("1"));
                    data.setAdworksUrl(jsonObj.optString("adworkskey_1"));
                    c.setSuperRewardsAppID(jsonObj.optString("superrewardskey_1"));
                    data.setSuperRewardsVisible(jsonObj.optString("superrewards_publish").equals("1"));
                    // Like the offer URL, this replacement reads getUserId, so the setUserId calls
                    // must stay above these lines.
                    data.setSupersonicUrl(jsonObj.optString("supersonickey_1").replace("{user_id}",data.getUserId()));
                    data.setSupersonicVisible(jsonObj.optString("supersonic_publish").equals("1"));
                } else if (stat == 2) {
                    // Status 2 and every other value except 1 end with false; only the message has
                    // been stored.
                    res = false;
                } else
                    res = false;

            } catch (JSONException e) {
                // A parse error or a missing required key replaces the server message with a fixed
                // one; fields set before the failing key keep their new values.
                data.setMessage("Connection failed.");
                e.printStackTrace();
                res = false;
            }

        } else
            res = false;
        return res;
    }

    /**
     * Updates status, message and profile image from a picture-change reply. Every exception is
     * caught and ignored, so fields read before a failing key keep their new values and the rest
     * stay as they were.
     */
    public void parsePicChange(String pictureReply, Context con) {
        data = new Data(con);
        try {
            JSONObject jobj = new JSONObject(pictureReply);
            status = jobj.getString("status");
            data.setMessage(jobj.getString("message"));
            data.setProfileImage(jobj.getString("profileImage"));
        } catch (Exception e) {
        }
    }

    /**
     * Returns the version as an int, or 0 when the reply is null or fails to parse. The version is
     * read before the status, so a reply without a version leaves status unchanged.
     */
    public int parseVersion(String jsonStr, Context con) {
        int res = 0;
        data = new Data(con);
        if (jsonStr != null) {

            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                res = Integer.parseInt(jsonObj.getString("version"));
                status = jsonObj.getString("status");
            } catch (JSONException e) {
                data.setMessage("Connection failed.");
                e.printStackTrace();
                res = 0;
            }

        }
        return res;
    }

    /**
     * Copies the account summary into Data. Every key except fileSize and shareText is required;
     * the first missing or non-numeric one stops parsing, stores the failure message and leaves
     * the later fields untouched. Nothing is returned, so callers check status to learn the
     * outcome.
     */
    public void parseUserData(String userData, Context con) {
        data = new Data(con);
        if (userData != null) {
            try {
                System.out.println("Rowan==User Data=>"+userData);
                JSONObject jsonObj = new JSONObject(userData);
                status = jsonObj.getString("status");
                data.setRewards(jsonObj.getInt("currentBalance"));
                data.setTotalBalance(jsonObj.getInt("totalRewards"));
                data.setNoOfPayouts(jsonObj.getInt("NoOfPayout"));
                data.setTotalPayout(jsonObj.getInt("totalPayout"));
                data.setLevel_id(jsonObj.getInt("level_id"));
                data.setLevel_name(jsonObj.getString("lavel_name"));
                data.setLevel_point(jsonObj.getInt("level_point"));
                data.setReferralIncome(jsonObj.getInt("referalIncome"));
                data.setTotal_referrals(jsonObj.getInt("total_referals"));
                data.setActive_referrals(jsonObj.getInt("active_referals"));
                data.setTotalRewards(jsonObj.getInt("total_rewrds"));
                data.setPendingBalance(jsonObj.getInt("pandingBalance"));
                data.setBonus(jsonObj.getInt("bonusLeft"));
                data.setDataUsage(jsonObj.optString("fileSize"));
                data.setShareUrl(jsonObj.optString("shareText"));
                // referralStatus, isSecure and checkPassword flags are true only for the exact
                // string "1".
                data.setRefererAdded(jsonObj.getString("referralStatus").equals("1"));
                data.setGoalId(jsonObj.getInt("goalId"));
                data.setGoalMoney(jsonObj.getInt("goalMoney"));
                data.setGoalReward(jsonObj.getInt("goalReward"));
                data.setPaymentType(jsonObj.getString("paymentType"));
                data.setIcon_url(jsonObj.getString("icon"));

                String mNumber = jsonObj.getString("userMobile");
                // As in sign-in, a mobile value of "0" is stored as an empty string.
                data.setMRupeeMobNum((mNumber.equals("0"))?"":mNumber);
                data.setPaypalEmail(jsonObj.getString("payPalEmail"));
                data.setAge(jsonObj.getString("age"));
                data.setUserName(jsonObj.getString("userName"));
                data.setPayoutSecured(jsonObj.getString("isSecure").equals("1"));
                data.setPasswordSet(jsonObj.getString("checkPassword").equals("1"));

            } catch (JSONException e) {
                data.setMessage("Connection failed.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the help list from a reply whose root is a JSON array of objects with qus and ans.
     * Returns true only if every entry parsed; on an error the entries read so far stay in the
     * list. A null reply returns false and leaves the list as it was.
     */
    public boolean parseHelp(String jsonStr, Context con) {
        boolean val = false;
        data = new Data(con);
        if (jsonStr != null) {
            // removeAll with the list itself empties it, so a reply of two entries leaves exactly
            // two items.
            data.help.removeAll(data.help);
            try {
                JSONArray jsonArray = new JSONArray(jsonStr);
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HelpData hlp = new HelpData();
                    hlp.que = jsonObject.getString("qus");
                    hlp.ans = jsonObject.getString("ans");
                    data.help.add(hlp);
                    hlp = new HelpData();
                }
                val = true;
            } catch (JSONException e) {
                data.setMessage("Connection failed.");
                e.printStackTrace();
            }
        }
        return val;
    }

    /**
     * Stores the message and status of a password-reset reply. Message is read first, so a reply
     * missing status still stores its message before the catch overwrites it with the failure
     * text.
     */
    public void parseForgotResponse(String forgotReply,Context con) {
        data = new Data(con);
        if (forgotReply != null) {
            try {
                JSONObject jsonObj = new JSONObject(forgotReply);

                data.setMessage(jsonObj.getString("message"));
                status = jsonObj.getString("status");

            } catch (JSONException e) {
                data.setMessage("Connection failed.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the offer-wall list. The list is emptied before the reply is parsed, and it is
     * filled only when the trimmed status is "1", so any other status or a parse error leaves it
     * empty or partly filled.
     */
    public void parseEarnData(String reply,Context con){

        data = new Data(con);
        try {
            if (reply != null) {
                // The list may be null here, so it is created on first use and otherwise emptied
                // in place.
                if(data.earnData==null)
                    data.earnData = new ArrayList<EarnData>();
                else
                    data.earnData.removeAll(data.earnData);

                JSONObject jsonObj = new JSONObject(reply);

                status = jsonObj.getString("status");
                String message = jsonObj.getString("message");
                data.setMessage(message);

                // trim lets a status with surrounding spaces, such as " 1", still count as
                // success.
                if(status.trim().equals("1")){
                    JSONArray jsonArray = jsonObj.getJSONArray("response");

                    for(int i =0;i<jsonArray.length();i++){
                        JSONObject objData = jsonArray.getJSONObject(i);

                        EarnData earn = new EarnData();
                        earn.Cat = objData.getInt("offerWallId");
                        earn.CatName = objData.getString("offerwallName");
                        earn.desc = objData.getString("description");

                        // The R.string.dpi resource picks the image size: 0, 1 and 2 select the
                        // mdpi, hdpi and xhdpi URL keys, and any other value leaves CatUrl unset.
                        // The resource must hold an integer string, or parseInt throws.
                        switch (Integer.parseInt(con.getResources().getString(R.string.dpi))) {
                            case 0 : //mdpi
                                earn.CatUrl = objData.getString("imageurl_mdpi");break;
                            case 1 : //hdpi
                                earn.CatUrl = objData.getString("imageurl_hdpi");break;
                            case 2 : //xhdpi
                                earn.CatUrl = objData.getString("imageurl_xhdpi");break;
                            default:break;
                        }

                        // Only entries with offerWallId 15 or lower are listed; an entry with id
                        // 16 is parsed and then dropped.
                        if(earn.Cat <= 15)
                            data.earnData.add(earn);
                    }
                }
            }
        } catch (JSONException e) {
            data.setMessage("Connection failed.");
            e.printStackTrace();
        }

    }

    /**
     * Constant order gives CATEGORY_0 ordinal 9 and CATEGORY_10 ordinal 10, so ordinals don't
     * follow the digits in the names.
     */
    public enum Payouts {CATEGORY_1,CATEGORY_2,CATEGORY_3,CATEGORY_4,CATEGORY_5,CATEGORY_6,CATEGORY_7,CATEGORY_8,CATEGORY_9,CATEGORY_0,CATEGORY_10,CATEGORY_DEFAULT}


    /**
     * Rebuilds the social category list. status and message are optional here, but the response
     * array is required. Every exception is swallowed, so an error partway through leaves the
     * categories parsed so far in the list.
     */
    public void parseSocialList(Context context, String jsonText) {
        data = new Data(context);
        try
        {
            if (jsonText != null)
            {
                System.out.println("Rowan SocialList Response====>"+jsonText);
                JSONObject object = new JSONObject(jsonText);
                status = object.optString("status");
                data.setMessage(object.optString("message"));

                JSONArray arr = object.getJSONArray("response");
                // The list is cleared only after the response array is found, so a reply without
                // one keeps the previous list.
                data.socialTasks.removeAll(data.socialTasks);

                for(int i= 0;i<arr.length();i++){
                    JSONObject obj = arr.getJSONObject(i);
                    SocialData social = new SocialData();
                    social.socialId = obj.optInt("socialId");
                    social.typeName = obj.optString("typeName");
                    social.desc =   obj.optString("description");
                    social.doPublish=   obj.optInt("publish")==1;
                    social.shareText =   obj.optString("shareText");
                    social.shareImg =   obj.optString("shareImage");

                    // Same dpi rule as the offer-wall list; the chosen image key is required, so
                    // an item missing it ends the loop.
                    switch (Integer.parseInt(context.getResources().getString(R.string.dpi))) {
                        case 0 : //mdpi
                            social.imageUrl = obj.getString("imageurl_mdpi");break;
                        case 1 : //hdpi
                            social.imageUrl = obj.getString("imageurl_hdpi");break;
                        case 2 : //xhdpi
                            social.imageUrl = obj.getString("imageurl_xhdpi");break;
                        default:break;
                    }

                    // Only socialId values up to 4 are kept; a missing socialId reads as 0 through
                    // optInt and is kept.
                    if(social.socialId <= 4)
                        data.socialTasks.add(social);
                }
            }
        }
        catch (Exception exception)
        {

        }

    }

    /**
     * Rebuilds the list of shareable app tasks from the response array. Every item field is
     * optional and defaults to 0 or an empty string, and no id filter applies. All exceptions are
     * swallowed, and the list is cleared only after the array has been read.
     */
    public void parseSocialTask(Context context, String jsonText) {
        data = new Data(context);
        try
        {
            if (jsonText != null)
            {
                JSONObject object = new JSONObject(jsonText);
                status = object.optString("status");
                data.setMessage(object.optString("message"));

                JSONArray arr = object.getJSONArray("response");
                data.socialTaskList.removeAll(data.socialTaskList);

                for(int i=0;i<arr.length();i++){
                    JSONObject obj = arr.getJSONObject(i);

                    SocialAppData data1 = new SocialAppData();
                    data1.socialId = obj.optInt("id");
                    data1.desc =   obj.optString("appDesc");
                    data1.appName =   obj.optString("appName");
                    data1.reward =   obj.optString("reward");
                    data1.shareText =   obj.optString("shareText");
                    data1.shareImg =   obj.optString("shareImage");
                    data1.appIcon =   obj.optString("appIcon");
                    data.socialTaskList.add(data1);
                }
            }
        }
        catch (Exception exception)
        {

        }

    }


	/*
	 * Parse data from the feature_app Response
	 * @param jsonStr
	 */



    public void parseFeatureTask(Context context,String jsonStr){

        // Fills the home screen's static reward and social lists. The local status shadows the
        // field, so this method never updates the status field. Status "2" passes the context to
        // the expired-session handler, and only "1" touches the lists.
        try {
            JSONObject obj = new JSONObject(jsonStr);
            String status  = obj.getString("status");
            if(status.equals("2")){
                MojoDialogs.handleExpiredSession(context);
            }
            else if(status.equals("1")) {
                // Both lists are static on HomeFragment and are emptied before refilling. All four
                // arrays are read before any loop, so a reply missing one of them leaves both
                // lists empty.
                HomeFragment.rewardingDataList.removeAll(HomeFragment.rewardingDataList);
                HomeFragment.socialDataList.removeAll(HomeFragment.socialDataList);
                JSONArray rewardingArr = obj.getJSONArray("feature_app");
                JSONArray facebookArr = obj.getJSONArray("facebook");
                JSONArray twitterArr = obj.getJSONArray("twitter");
                JSONArray googleArr = obj.getJSONArray("gplus");

                for (int i = 0; i < rewardingArr.length(); i++) {

                    PackageDetails packdetails = new PackageDetails();
                    JSONObject jsonObject = rewardingArr.getJSONObject(i);

                    packdetails.appName = jsonObject.getString("appName");
                    // category, reward and timeOpenedApp arrive as strings that must hold
                    // integers; timeOpenedApp is scaled by 1000, so "30" becomes 30000.
                    packdetails.catergory = Integer.parseInt(jsonObject.getString("category"));
                    packdetails.packageName = jsonObject.getString("packageName");
                    packdetails.reward = Integer.parseInt(jsonObject.getString("reward"));
                    packdetails.time = Integer.parseInt(jsonObject.getString("timeOpenedApp")) * 1000;
                    packdetails.campaignID = jsonObject.getString("campaignKey");
                    packdetails.pSUrl = jsonObject.getString("pSUrl");
                    packdetails.imageUrl = jsonObject.getString("imageUrl");
                    packdetails.clientTrackingUrl = jsonObject.getString("clientTrackingUrl");


                    // Apps already installed on the device are left out of the reward list.
                    if (!appInstalledOrNot(packdetails.packageName, context)) {
                        HomeFragment.rewardingDataList.add(packdetails);
                    }
                }
                for(int i = 0;i<facebookArr.length();i++){
                    JSONObject object = facebookArr.getJSONObject(i);
                    SocialAppData data1 = new SocialAppData();
                    data1.socialId = object.optInt("id");
                    // socialTypeId tags each item's network: 1 for facebook entries, 3 for gplus
                    // and 2 for twitter. Items are appended in the order facebook, gplus, twitter,
                    // whatever their type numbers.
                    data1.socialTypeId =1;
                    data1.desc =   object.optString("appDesc");
                    data1.appName =   object.optString("appName");
                    data1.reward =   object.optString("reward");
                    data1.shareText =   object.optString("shareText");
                    data1.shareImg =   object.optString("shareImage");
                    data1.appIcon =   object.optString("appIcon");
                    data1.featureIcon =   object.optString("featureIcon");
                    HomeFragment.socialDataList.add(data1);
                }

                for(int i = 0;i<googleArr.length();i++){
                    JSONObject object = googleArr.getJSONObject(i);
                    SocialAppData data1 = new SocialAppData();
                    data1.socialId = object.optInt("id");
                    data1.socialTypeId =3;
                    data1.desc =   object.optString("appDesc");
                    data1.appName =   object.optString("appName");
                    data1.reward =   object.optString("reward");
                    data1.shareText =   object.optString("shareText");
                    data1.shareImg =   object.optString("shareImage");
                    data1.appIcon =   object.optString("appIcon");
                    data1.featureIcon =   object.optString("featureIcon");
                    HomeFragment.socialDataList.add(data1);
                }

                for(int i = 0;i<twitterArr.length();i++){
                    JSONObject object = twitterArr.getJSONObject(i);
                    SocialAppData data1 = new SocialAppData();
                    data1.socialId = object.optInt("id");
                    data1.socialTypeId =2;
                    data1.desc =   object.optString("appDesc");
                    data1.appName =   object.optString("appName");
                    data1.reward =   object.optString("reward");
                    data1.shareText =   object.optString("shareText");
                    data1.shareImg =   object.optString("shareImage");
                    data1.appIcon =   object.optString("appIcon");
                    data1.featureIcon =   object.optString("featureIcon");
                    HomeFragment.socialDataList.add(data1);
                }

            }
        } catch (JSONException e) {
            // A parse error is only printed; lists cleared above stay empty or partly filled.
            e.printStackTrace();
        }
    }

    /*
     * Parse data from the myMojo Response
     * @param jsonStr
     */
    public boolean parsePackageDetails(String jsonStr,Context con) {

        // Returns true when a non-null reply parses, even if its status is not "1". The shared
        // PackageInfo list is emptied first, including when the reply is null.
        boolean result = false;
        PackageInfo.packageDetails.removeAll(PackageInfo.packageDetails);
        if (jsonStr != null) // if json string is not empty
        {
            System.out.println("Rowan myMojo response====>"+jsonStr);
            try {
                // One object is filled per item and replaced at the bottom of the loop, so each
                // item handed to addPackageDetails is a distinct object and the next item is not
                // written into it.
                PackageDetails packdetails = new PackageDetails();
                // data is set inside the try, after the list is cleared; on a null reply it keeps
                // whatever it held before.
                data = new Data(con);

                JSONObject jObj = new JSONObject(jsonStr);

                status = jObj.getString("status");
                data.setMessage(jObj.optString("message"));

                if (status.trim().equals("1")) {


                    JSONArray jsonArray = jObj.getJSONArray("response");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        packdetails.appName = jsonObject.getString("appName");
                        packdetails.catergory = Integer.parseInt(jsonObject.getString("category"));
                        packdetails.packageName = jsonObject.getString("packageName");
                        packdetails.reward = Integer.parseInt(jsonObject.getString("reward"));
                        packdetails.time = Integer.parseInt(jsonObject.getString("timeOpenedApp")) * 1000;
                        packdetails.campaignID = jsonObject.getString("campaignKey");
                        packdetails.pSUrl = jsonObject.getString("pSUrl");
                        packdetails.imageUrl = jsonObject.getString("imageUrl");
                        packdetails.clientTrackingUrl = jsonObject.getString("clientTrackingUrl");

                        // Uninstalled apps are offered. An installed app's reward is added to the
                        // deducted total instead: a reward of 50 with a prior total of 20 stores
                        // 70.
                        if (!appInstalledOrNot(packdetails.packageName, con))
                            PackageInfo.addPackageDetails(packdetails);
                        else
                        {
                            // appInstalledOrNot has just replaced the data field, so this get and
                            // the set below run on the Data it created.
                            int rest = data.getDeductTotalReward();
                            data.setDeductTotalReward(packdetails.reward+rest);// add reward of installed app to deducted total
                        }

                        packdetails = new PackageDetails();
                    }
                }

                // Reached for any status once parsing succeeds; a JSON error leaves false.
                result = true;

            } catch (JSONException e) {
                data.setMessage("Connection failed.");
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Rebuilds the referral list, one map per referral holding userName then active as strings.
     * The list is cleared after status is read, so a status other than "1" leaves it empty, while
     * a reply that fails before that point keeps the old list.
     */
    public void parseReferrals(String jsonStr,Context con){
        data = new Data(con);

        try {
            if (jsonStr != null) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                status = jsonObject.getString("status");
                data.setMessage(jsonObject.optString("message"));

                data.referralStatus.removeAll(data.referralStatus);
                if (status.equals("1")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("response");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jObj = jsonArray.getJSONObject(i);
                        LinkedHashMap<String, String> referral = new LinkedHashMap<String, String>();

                        referral.put("userName", jObj.getString("userName"));
                        referral.put("active", jObj.getString("active"));

                        data.referralStatus.add(referral);
                    }
                }
            }
        } catch (JSONException e) {
            data.setMessage("Connection failed.");
            e.printStackTrace();
        }
    }


    /**
     * Returns true when the Payouts array and every entry's four keys parse, whatever the status.
     * The array is fetched before the history is cleared, so a reply without it keeps the previous
     * history; an entry missing a key stops the loop with earlier entries kept.
     */
    public boolean parsePayoutHistory(String jsonStr,Context con) {
        boolean val = false;
        data = new Data(con);
        try {
            if (jsonStr != null) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                status = jsonObject.getString("status");
                JSONArray jsonArray = jsonObject.getJSONArray("Payouts");
                data.payHist.removeAll(data.payHist);
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    PaymentHistory ph = new PaymentHistory();
                    ph.pay_id = jsonObject1.getString("pay_id");
                    ph.pay_point = jsonObject1.getString("pay_point");
                    ph.pay_date = jsonObject1.getString("pay_date");
                    ph.pay_mode = jsonObject1.getString("pay_mode");
                    data.addPayHist(ph);
                }
                val = true;
            }
        } catch (JSONException e) {
            data.setMessage("Connection failed.");
            e.printStackTrace();
        }
        return val;
    }

    /*
     * Checks whether the package with the given name is installed.
     */
    private boolean appInstalledOrNot(String packageName,Context con) {
        // Also replaces the data field with a new Data from the context, so any caller reading
        // data after this call sees that new instance.
        data = new Data(con);
        PackageManager packageManager = con.getPackageManager();

        boolean app_installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for a package not on the device, and
            // that is the only path that returns false.
            packageManager.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }



    /**
     * Builds the gift payout screen's data directly in the fragment. Every category group goes to
     * giftDataList, the first group that fits the user's country becomes the special offer, and
     * later fitting groups go to filteredGiftDataList. The four fragment collections are cleared
     * before the null check, so a null reply leaves them empty.
     */
    public void parseGiftPayout(String goalSet, Context con, PayoutGiftFragment frag) {

        data = new Data(con);
        boolean specialOfferSet = false;
        frag.giftDataList.removeAll(frag.giftDataList);
        frag.countryList.removeAll(frag.countryList);
        frag.splOfferData.clear();
        frag.filteredGiftDataList.removeAll(frag.filteredGiftDataList);
        try {
            if (goalSet != null) {
                JSONObject jObj = new JSONObject(goalSet);
                status = jObj.getString("status");
                data.setMessage(jObj.optString("message"));
                // setGoalId, country and isSecure are required top-level keys; missing any of them
                // ends parsing before any group is built.
                data.setSelectedGoalId(jObj.getInt("setGoalId"));
                data.setCurrentCountry(jObj.getString("country"));
                data.setPayoutSecured(jObj.getString("isSecure").equals("1"));
                //Level 1. Categories
                JSONArray array = jObj.getJSONArray("toParse");

                // toParse lists the names of other top-level keys, each holding one category's
                // array of payout items; the order in toParse sets the order of the groups.
                for(int i=0;i<array.length();i++){
                    String value = array.getString(i);

                    String name = "";
                    String imageUrl = "";
                    String country = "";
                    Boolean mySelectedItem = false;
                    JSONArray arr = jObj.getJSONArray(value);
                    // A category with no items has nothing to show, and the checks below read its
                    // first item.
                    if (arr.length() == 0)
                        continue;
                    // Each group map holds the item list under value, plus name, imgUrl and
                    // country taken from the last item, and MyGoal, which is true if any item's
                    // goalId equals the selected goal id.
                    LinkedHashMap<String, Object> group = new LinkedHashMap<>();
                    ArrayList<PayoutData> list = new ArrayList<>();

                    for(int j=0;j<arr.length();j++) {
                        JSONObject obj = arr.getJSONObject(j);
                        PayoutData payout = new PayoutData();
                        payout.goalId = Integer.parseInt(obj.getString("goalId"));
                        payout.goalMoney = obj.getString("goalMoney");
                        payout.goalReward = Integer.parseInt(obj.getString("goalReward"));
                        payout.paymentType = obj.getString("paymentType");
                        payout.imageUrl = obj.getString("icon");
                        payout.goalType = obj.getString("goalType");
                        payout.goalDesc = obj.getString("decData");
                        payout.country = obj.getString("countryId");
                        payout.countryCode = obj.getString("countryCode");
                        payout.notShow = obj.optString("notShow");
                        payout.productUrl = obj.optString("siteurl");
                        // Equal goalType and paymentType of Cash give "Cash payout"; goalType Gift
                        // with paymentType Card gives "Gift Cards".
                        if(payout.goalType.equals(payout.paymentType)){
                            name = payout.paymentType + " payout";
                        }
                        else
                            name = payout.goalType + " " + payout.paymentType + "s";
                        imageUrl = payout.imageUrl;
                        country = payout.country;
                        if (data.getSelectedGoalId() == payout.goalId)
                            mySelectedItem = true;
                        list.add(payout);
                    }

                    group.put("value", list);

                    group.put("name", name);
                    group.put("imgUrl", imageUrl);
                    group.put("country",country);
                    group.put("MyGoal",mySelectedItem);
                    System.out.println("Rowan==Parser Country==>"+ list.get(0).countryCode+"===="+jObj.getString("country"));
                    // countryList collects each distinct group country once, in first-seen order.
                    if(!frag.countryList.contains(country))
                        frag.countryList.add(country);
                    // A group fits when the user's country equals its first item's countryCode or
                    // its last item's country is "Global", and the first item's notShow text
                    // doesn't contain the user's country as a substring. Example: country IN with
                    // countryCode IN fits when notShow is "US" but not when it is "IN,US".
                    if((jObj.getString("country").equals(list.get(0).countryCode) || group.get("country").equals("Global"))
                            && !list.get(0).notShow.contains(jObj.getString("country"))){
                        // Overwritten for each fitting group, so it ends as the first-item country
                        // of the last fitting group.
                        frag.homeCountryStr =list.get(0).country;
                        if(specialOfferSet)
                            frag.filteredGiftDataList.add(group);
                        else {
                            // The flag routes only the first fitting group into splOfferData;
                            // putAll copies its entries, which include that group's item list.
                            specialOfferSet = true;
                            frag.splOfferData.putAll(group);
                        }
                    }
                    // Every group is kept in the full list, whether it fits or not.
                    frag.giftDataList.add(group);

                }
            }
        } catch (JSONException e) {
            data.setMessage("Connection failed.");
            e.printStackTrace();
        }
    }

	/**
	 * Builds goal groups the same way as the gift parser but stores them in Data: mainGoalData
	 * gets every group and goalData only those whose country matches the first group's country.
	 * Here notShow is required, countryCode is not read, and a category with an empty array still
	 * yields a group with empty name, icon and country.
	 */
	public void parseGoalList(String goalSet, Context con, PayoutFragment frag) {

		data = new Data(con);

        // Both Data lists and the fragment's country list are cleared before the null check, so a
        // null reply leaves all three empty.
        data.goalData.removeAll(data.goalData);
        data.mainGoalData.removeAll(data.mainGoalData);

        System.out.println("Rowan GoalList====>"+goalSet);
        frag.countryList.removeAll(frag.countryList);
		try {
			if (goalSet != null) {
				JSONObject jObj = new JSONObject(goalSet);
				status = jObj.getString("status");
				data.setMessage(jObj.optString("message"));
				data.setSelectedGoalId(jObj.getInt("setGoalId"));
                data.setCurrentCountry(jObj.getString("country"));
                data.setPayoutSecured(jObj.getString("isSecure").equals("1"));
				//Level 1. Categories
				JSONArray array = jObj.getJSONArray("toParse");

				for(int i=0;i<array.length();i++){
					String value = array.getString(i);

					String name = "";
					String imageUrl = "";
					String country = "";
					Boolean mySelectedItem = false;
					JSONArray arr = jObj.getJSONArray(value);
					LinkedHashMap<String, Object> group = new LinkedHashMap<>();
					ArrayList<PayoutData> list = new ArrayList<>();

					for(int j=0;j<arr.length();j++) {
						JSONObject obj = arr.getJSONObject(j);
						PayoutData payout = new PayoutData();
						payout.goalId = Integer.parseInt(obj.getString("goalId"));
						payout.goalMoney = obj.getString("goalMoney");
						payout.goalReward = Integer.parseInt(obj.getString("goalReward"));
						payout.paymentType = obj.getString("paymentType");
                        payout.imageUrl = obj.getString("icon");
                        payout.goalType = obj.getString("goalType");
						payout.goalDesc = obj.getString("decData");
						payout.country = obj.getString("countryId");
                        payout.notShow = obj.getString("notShow");

                        if(payout.goalType.equals(payout.paymentType)){
                            name = payout.paymentType + " payout";
                        }
                        else
                            name = payout.goalType + " " + payout.paymentType + "s";
                        imageUrl = payout.imageUrl;
						country = payout.country;
						if (data.getSelectedGoalId() == payout.goalId)
							mySelectedItem = true;
						list.add(payout);
					}

					group.put("value", list);
					group.put("name", name);
                    group.put("imgUrl", imageUrl);
					group.put("country",country);
					group.put("MyGoal",mySelectedItem);
					if(!frag.countryList.contains(country))
						frag.countryList.add(country);
					// countryList.get(0) is the country of the first group parsed, so groups from
					// countries A, B, A put the first and third into goalData. The list can't be
					// empty here because the current country was just added.
					if(frag.countryList.get(0).equals(country)){
						data.goalData.add(group);
					}
					data.mainGoalData.add(group);

				}
			}
		} catch (JSONException e) {
			data.setMessage("Connection failed.");
			e.printStackTrace();
		}
	}

    /**
     * Rebuilds the earning history from CompleteDetail and returns true when every entry parses,
     * regardless of status. As with payout history, the array is fetched before the list is
     * cleared, so a reply without it keeps the old entries.
     */
    public boolean parseHistoryDetails(String reply,Context con){

        boolean res = false;
        data = new Data(con);

        try {
            if (reply != null) {
                JSONObject jo = new JSONObject(reply);
                status = jo.getString("status");
                JSONArray jsonArray = jo.getJSONArray("CompleteDetail");
                data.earnHist.removeAll(data.earnHist);
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    PaymentHistory ph = new PaymentHistory();
                    // Date and time are joined with "/ ", so createdDate d and createTime t give
                    // "d/ t".
                    ph.setPay_date(jsonObject.getString("createdDate")+"/ "+jsonObject.getString("createTime"));
                    ph.setPay_mode(jsonObject.getString("rewardSource"));
                    ph.setPay_point(jsonObject.getString("rewardAmount"));
                    data.earnHist.add(ph);
                    ph = new PaymentHistory();
                }
                res = true;
            }
        } catch (JSONException e) {
            data.setMessage("Connection failed.");
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Stores the about text and both policy URLs. All four keys are required, and status is read
     * last, so a failure on any earlier key leaves status unchanged.
     */
    public void parseAbout(String aboutUs,Context con) {
        data = new Data(con);
        if (aboutUs != null) {
            try {
                JSONObject jsonObj = new JSONObject(aboutUs);

                data.setAbout(jsonObj.getString("about"));
                data.setPpUrl(jsonObj.getString("privacyPolicyUrl"));
                data.setTcUrl(jsonObj.getString("termsconditionsUrl"));
                status = jsonObj.getString("status");

            } catch (JSONException e) {
                data.setMessage("Connection failed.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the message and status of a payout request reply; both keys are required, and a
     * failure stores the fixed failure message.
     */
    public void parsePayout(String paySoham, Context context) {
        data = new Data(context);
        if (paySoham != null) {
            try {
                JSONObject jsonObj = new JSONObject(paySoham);

                data.setMessage(jsonObj.getString("message"));
                status = jsonObj.getString("status");
            } catch (JSONException e) {
                data.setMessage("Connection failed.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the reply's status as an int, or 0 for a null or unparsable reply. Campaign details
     * are stored only when the status is 1.
     */
    public int parseSpecialGoal(String specialGoal,Context context){
        int resultStatus = 0;
        data = new Data(context);

        if (specialGoal != null) {
            try {
                JSONObject jsonObj = new JSONObject(specialGoal);
                status = jsonObj.getString("status");
                // getInt also accepts a numeric string, so a status of "1" or 1 both match.
                if(jsonObj.getInt("status") == 1){
                    // parse the data
                    data.setMessage(jsonObj.getString("message"));
                    data.setSel_campId(jsonObj.getString("campaignKey"));
                    data.setSel_campReward(jsonObj.getInt("reward"));
                    data.setSel_packageCat(jsonObj.getInt("category"));
                    data.setSel_packageName(jsonObj.getString("packageName"));
                    // timeOpenedApp is scaled by 1000 as in the offer parsers, so 30 becomes
                    // 30000.
                    data.setSel_packageTime(jsonObj.getInt("timeOpenedApp")*1000);
                    data.setSel_status("");

                    // These three values go into static fields of Data rather than into the
                    // instance.
                    Data.imageUrl = jsonObj.getString("imageUrl");
                    Data.pSUrl = jsonObj.getString("pSUrl");
                    Data.clientTrackingUrl = jsonObj.getString("clientTrackingUrl");
                }
                // Read after the branch, so a status-1 reply missing a campaign key goes to the
                // catch and returns 0, not 1.
                resultStatus = jsonObj.getInt("status");
            } catch (JSONException e) {
                data.setMessage("Connection failed.");
                e.printStackTrace();
            }
        }
        return resultStatus;
    }
}
