// Part of the replacement for the app's backend server: the calls of the three Deals tabs and the data-usage upload.
// Also the partner deals feed that DealsFragment2 GETs (R.string.deals_feed_url points it here). Seed: stubs/server/data/deals.json.
package com.ralneno.stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class DealsApi implements BackendServer.Module {
    static final String SEED = "stubs/server/data/deals.json";

    private JSONObject seed;
    /** User id → the free-data campaigns the user joined → MB credited for each so far. */
    private final Map<String, Map<String, Double>> joined = new HashMap<>();

    @Override
    public Object answer(BackendServer server, String name, Map<String, String> form) throws JSONException {
        if (name.startsWith("/offers/") && name.endsWith("/f")) {
            return seed().getJSONObject("feed");
        }
        if (!name.equals("content_data") && !name.equals("data_offers") && !name.equals("start_data")
                && !name.equals("data_hit")) {
            return null;
        }
        JSONObject user = server.signedIn(form);
        if (user == null) {
            return BackendServer.expired();
        }
        Map<String, Double> credited = joined.computeIfAbsent(user.getString("id"), id -> new HashMap<>());
        switch (name) {
            case "content_data":
                return BackendServer.status("1", "").put("response", seed().getJSONArray("sections"));
            case "data_offers": {
                // A campaign is started (start_camp 1) once joined, and leaves the list once its data is all given.
                JSONArray list = new JSONArray();
                JSONArray campaigns = seed().getJSONArray("campaigns");
                for (int i = 0; i < campaigns.length(); i++) {
                    JSONObject campaign = new JSONObject(campaigns.getJSONObject(i).toString());
                    Double used = credited.get(campaign.getString("campaignKey"));
                    if (used == null || used < campaign.getInt("data_size")) {
                        list.put(campaign.put("start_camp", used == null ? 0 : 1).put("use_data", used == null ? 0 : used));
                    }
                }
                return BackendServer.status("1", "").put("response", list);
            }
            case "start_data": {
                JSONObject campaign = campaign(BackendServer.value(form, "campId"));
                if (campaign == null) {
                    return BackendServer.status("0", "This campaign is no longer available");
                }
                if (credited.getOrDefault(campaign.getString("campaignKey"), 0.0) >= campaign.getInt("data_size")) {
                    return BackendServer.status("0", "You have already received the data of this campaign");
                }
                credited.putIfAbsent(campaign.getString("campaignKey"), 0.0);
                return BackendServer.status("1", "Use " + campaign.getString("appName") + " to get your data back");
            }
            default: {
                // data_hit: rArraydata is the saved items, AES-128/CBC (PKCS#5) in Base64, keyed by the first 16
                // characters of auth_token with the first 16 of token as IV; "data" is MB used since the last upload.
                JSONArray items;
                try {
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE,
                            new SecretKeySpec(form.get("auth_token").substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                            new IvParameterSpec(form.get("token").substring(0, 16).getBytes(StandardCharsets.UTF_8)));
                    items = new JSONArray(new String(cipher.doFinal(Base64.getDecoder().decode(
                            BackendServer.value(form, "rArraydata"))), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    return BackendServer.status("0", "The usage data could not be read");
                }
                double added = 0;
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    JSONObject campaign = campaign(item.optString("campaignKey"));
                    Double used = campaign == null ? null : credited.get(campaign.getString("campaignKey"));
                    if (used == null) {
                        continue;
                    }
                    double mb = Double.parseDouble(item.optString("data", "0").replace(',', '.'));
                    double credit = Math.max(0, Math.min(mb, campaign.getInt("data_size") - used));
                    credited.put(campaign.getString("campaignKey"), used + credit);
                    added += credit;
                }
                user.put("dataBalance", user.optDouble("dataBalance", 0) + added);
                return BackendServer.status("1", String.format("%.2f MB added to your data balance", added));
            }
        }
    }

    private JSONObject campaign(String key) throws JSONException {
        JSONArray campaigns = seed().getJSONArray("campaigns");
        for (int i = 0; i < campaigns.length(); i++) {
            if (campaigns.getJSONObject(i).getString("campaignKey").equals(key)) {
                return campaigns.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject seed() throws JSONException {
        if (seed == null) {
            try {
                seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                throw new JSONException(e.toString());
            }
        }
        return seed;
    }
}
