// Part of the replacement for the app's backend server: the calls of the browser part: home preferences and partner sites.
// Seed stubs/server/data/browser.json: the content preference rows (each with the _id of its group
// in "parent", "" at the top level) and the partner sites.
package com.ralneno.stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

class BrowserApi implements BackendServer.Module {
    private final JSONObject seed;

    BrowserApi() {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/browser.json")),
                    StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Object answer(BackendServer server, String name, Map<String, String> form) throws JSONException {
        switch (name) {
            case "preferences": {
                // the rows of the group ?id=, or the top level without it
                JSONArray all = seed.getJSONArray("preferences");
                JSONArray rows = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getString("parent").equals(BackendServer.value(form, "id"))) {
                        rows.put(all.getJSONObject(i));
                    }
                }
                return rows;
            }
            case "traffic_list":
                return seed.getJSONArray("trafficList");
            default:
                return null;
        }
    }
}
