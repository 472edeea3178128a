// Part of the replacement for the app's backend server: the calls of offers, offer details, install tracking, social tasks, in-progress and completed lists.
package com.ralneno.stubs.backend;

import static com.ralneno.stubs.backend.BackendServer.expired;
import static com.ralneno.stubs.backend.BackendServer.status;
import static com.ralneno.stubs.backend.BackendServer.value;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Offer walls and their campaigns (seed stubs/server/data/offers.json; the free-data campaigns of
 * deals.json answer the calls on one campaign too) and each user's progress:
 * a campaign is "start"ed by registerDevice/appInstallStart, then "complete" (its reward credited
 * once) or "fail" (nothing credited) by changeStatus. Completed campaigns leave the offer list.
 */
class OffersApi implements BackendServer.Module {
    static final String SEED = "stubs/server/data/offers.json";
    private static final List<String> CALLS = Arrays.asList("offerwall_master", "offerWallView", "appInstallStart",
            "registerDevice", "app_details", "special_camp", "changeStatus", "social_share", "socialPost",
            "user_social", "inProgress", "complete_details");

    private final JSONObject seed;
    /** The free-data campaigns of the Deals tab (deals.json) as offers: their details screen is an offer's too. */
    private final JSONArray freeData;
    /** user id → campaign key → "start", "complete" or "fail". */
    private final Map<String, Map<String, String>> progress = new HashMap<>();
    /** "userId:taskId" of the social shares credited. */
    private final Set<String> shared = new HashSet<>();

    OffersApi() {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
            JSONArray deals = new JSONObject(new String(Files.readAllBytes(Paths.get(DealsApi.SEED)), StandardCharsets.UTF_8))
                    .getJSONArray("campaigns");
            freeData = new JSONArray();
            for (int i = 0; i < deals.length(); i++) {
                freeData.put(freeDataOffer(deals.getJSONObject(i)));
            }
        } catch (Exception e) {
            throw new IllegalStateException(SEED, e);
        }
    }

    @Override
    public Object answer(BackendServer server, String name, Map<String, String> form) throws JSONException {
        if (name.startsWith("/folders/")) {
            return folder(server, name.substring("/folders/".length()));
        }
        if (!CALLS.contains(name)) {
            return null;
        }
        JSONObject user = server.signedIn(form);
        if (user == null) {
            return expired();
        }
        Map<String, String> mine = progress.computeIfAbsent(user.getString("id"), id -> new HashMap<>());
        String campId = value(form, "campId");
        JSONObject campaign = find(seed.getJSONArray("campaigns"), "campaignKey", campId);
        if (campaign == null) {
            campaign = find(freeData, "campaignKey", campId);
        }
        switch (name) {
            case "offerwall_master": {
                JSONArray groups = new JSONArray();
                JSONArray walls = seed.getJSONArray("walls");
                for (int i = 0; i < walls.length(); i++) {
                    JSONObject group = new JSONObject(walls.getJSONObject(i).toString());
                    if (!group.has("offers")) {
                        group.put("offers", campaigns(mine, null, group.getInt("offerWallId"), null));
                    }
                    groups.put(group);
                }
                return status("1", "").put("appFolderUid", seed.getString("appFolderUid"))
                        .put("appFolderUid1", seed.getString("appFolderUid1")).put("response", groups);
            }
            case "inProgress":
                return status("1", "").put("response", campaigns(mine, "start", 0, "In progress"));
            case "complete_details":
                return status("1", "").put("response", campaigns(mine, "complete", 0, "Completed"));
            case "offerWallView":
            case "user_social":
                return status("1", "");
            case "social_share": {
                JSONArray tasks = new JSONArray();
                JSONArray social = seed.getJSONArray("social");
                for (int i = 0; i < social.length(); i++) {
                    if (social.getJSONObject(i).getString("type").equals(value(form, "type"))) {
                        tasks.put(social.getJSONObject(i));
                    }
                }
                return status("1", "").put("response", tasks);
            }
            case "socialPost": {
                JSONObject task = find(seed.getJSONArray("social"), "id", value(form, "id"));
                if (task == null) {
                    return status("0", "No such task");
                }
                if (!shared.add(user.getString("id") + ":" + task.getString("id"))) {
                    return status("0", "You have already shared this");
                }
                user.put("balance", user.getInt("balance") + task.getInt("reward"));
                return status("1", task.getInt("reward") + " coins added. Share this link with your friends")
                        .put("link", task.getString("link")).put("text", task.getString("shareText"));
            }
        }
        // the calls on one campaign
        if (campaign == null) {
            return status("0", "No such campaign");
        }
        boolean completed = "complete".equals(mine.get(campId));
        switch (name) {
            case "appInstallStart":
            case "registerDevice":
                if (!completed) {
                    mine.put(campId, "start");
                }
                return status("1", "");
            case "app_details":
            case "special_camp":
                return completed ? status("3", "This task is already completed")
                        : new JSONObject(campaign.toString()).put("status", "1").put("message", "");
            default: // changeStatus
                if (completed) {
                    return status("0", "This task is already completed");
                }
                if (value(form, "status").equals("fail")) {
                    mine.put(campId, "fail");
                    return status("1", "The task was cancelled");
                }
                if (!value(form, "status").equals("complete")) {
                    return status("0", "Unknown status");
                }
                mine.put(campId, "complete");
                user.put("balance", user.getInt("balance") + campaign.getInt("reward"));
                return server.userData(user).put("message", campaign.getInt("reward") + " coins credited")
                        .put("campaignKey", campId).put("appName", campaign.getString("appName"))
                        .put("packageName", campaign.getString("packageName"))
                        .put("imageUrl", campaign.getString("imageUrl")).put("reward", campaign.getInt("reward"));
        }
    }

    /**
     * The page of a folder that offerwall_master hands out (appFolderUid or appFolderUid1, then a
     * user's id, "-" and the app's clone number): links to that folder's entries; null for another id.
     */
    private String folder(BackendServer server, String id) throws JSONException {
        for (String prefix : new String[] {seed.getString("appFolderUid"), seed.getString("appFolderUid1")}) {
            String rest = id.startsWith(prefix) ? id.substring(prefix.length()) : "";
            String userId = rest.substring(0, Math.max(0, rest.lastIndexOf('-')));
            for (JSONObject user : server.users.values()) {
                if (user.getString("id").equals(userId)) {
                    StringBuilder page = new StringBuilder("<html><body><ul>");
                    JSONArray entries = seed.getJSONObject("folders").getJSONArray(prefix);
                    for (int i = 0; i < entries.length(); i++) {
                        page.append("<li><a href=\"").append(entries.getJSONObject(i).getString("link")).append("\">")
                                .append(entries.getJSONObject(i).getString("name")).append("</a></li>");
                    }
                    return page.append("</ul></body></html>").toString();
                }
            }
        }
        return null;
    }

    /**
     * The campaigns of one wall (wallId > 0) the user has not completed, or those in the given
     * state, free-data ones included as app_details answers them, each labelled with button (when
     * not null).
     */
    private JSONArray campaigns(Map<String, String> mine, String state, int wallId, String button)
            throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray all = new JSONArray(seed.getJSONArray("campaigns").toString());
        for (int i = 0; wallId == 0 && i < freeData.length(); i++) {
            all.put(freeData.getJSONObject(i));
        }
        for (int i = 0; i < all.length(); i++) {
            JSONObject campaign = all.getJSONObject(i);
            String now = mine.get(campaign.getString("campaignKey"));
            if (wallId > 0 ? campaign.getInt("offerWallId") == wallId && !"complete".equals(now) : state.equals(now)) {
                list.put(button == null ? campaign : new JSONObject(campaign.toString()).put("button_text", button));
            }
        }
        return list;
    }

    /** A free-data campaign as an offer: install the app, then use it to get its data back. */
    private static JSONObject freeDataOffer(JSONObject campaign) throws JSONException {
        String app = campaign.getString("appName");
        return new JSONObject(campaign.toString())
                .put("appDesc", "Use " + app + " and get up to " + campaign.getInt("data_size") + " MB of data back.")
                .put("pSUrl", "market://details?id=" + campaign.getString("packageName"))
                .put("category", "0").put("retention", "0").put("detailed_inst", "").put("app_install_data", "0")
                .put("totalReward", campaign.getString("reward")).put("button_text", "Install")
                .put("final_button_text", "Install and earn " + campaign.getString("reward"));
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }
}
