// Part of the replacement for the app's backend server: the calls of news, the SOAP article service, ATMs and the standalone recharge.
package com.ralneno.stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * news: the articles of one topic (the app's news option id), newest first, with descUrl, the
 * address of news_service. news_service: a SOAP 1.1 service whose getJson(url) answers the
 * article at that address as a JSON string, or {"error":…} for a page it cannot shorten; it takes
 * any SOAPAction (the app sends "http://servicegetJson"). /news/PAGE.html: the page at an item's
 * url_link. atms: the stored ATMs within
 * atmRadiusKm of lat,lng, nearest first. recharge_pay: a recharge paid from the user's balance.
 * Seed: stubs/server/data/content.json (times as minutes before the request).
 */
class ContentApi implements BackendServer.Module {
    static final String SEED = "stubs/server/data/content.json";
    private static final Pattern URL = Pattern.compile("<url[^>]*>([^<]*)</url>");

    private final JSONObject seed;

    ContentApi() {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(SEED, e);
        }
    }

    @Override
    public Object answer(BackendServer server, String name, Map<String, String> form) throws JSONException {
        switch (name) {
            case "news": {
                JSONArray detail = new JSONArray();
                List<JSONObject> items = new ArrayList<>();
                JSONArray news = seed.getJSONArray("news");
                for (int i = 0; i < news.length(); i++) {
                    if (news.getJSONObject(i).getString("topic").equals(form.get("id"))) {
                        items.add(news.getJSONObject(i));
                    }
                }
                items.sort((a, b) -> a.optInt("minutesAgo") - b.optInt("minutesAgo"));
                for (JSONObject item : items) {
                    detail.put(new JSONObject().put("title", item.getString("title"))
                            .put("date", time(item, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
                            .put("parent_type", item.getString("parent_type"))
                            .put("image_url", item.optString("image_url"))
                            .put("url_link", page(server, item)));
                }
                return BackendServer.status("1", "").put("descUrl", server.base + "mojo/news_service.json")
                        .put("detail", detail);
            }
            case "news_service":
                return getJson(server, BackendServer.value(form, BackendServer.BODY));
            case "atms":
                return atms(form);
            case "recharge_pay":
                return rechargePay(server, form);
            default:
                return name.startsWith("/news/") ? newsPage(server, name) : null;
        }
    }

    /** The page at a news item's url_link: its title, then its article's publisher and body. */
    private String newsPage(BackendServer server, String path) throws JSONException {
        JSONArray news = seed.getJSONArray("news");
        for (int i = 0; i < news.length(); i++) {
            JSONObject item = news.getJSONObject(i);
            if (page(server, item).equals(server.base + path.substring(1))) {
                StringBuilder html = new StringBuilder("<html><body><h1>").append(item.getString("title")).append("</h1>");
                JSONObject article = item.optJSONObject("article");
                if (article != null) {
                    html.append("<p><i>").append(article.getJSONObject("publisher").getString("name")).append("</i></p>");
                    for (String paragraph : article.getString("articleBody").split("\n+")) {
                        html.append("<p>").append(paragraph).append("</p>");
                    }
                }
                return html.append("</body></html>").toString();
            }
        }
        return null;
    }

    private String getJson(BackendServer server, String envelope) throws JSONException {
        Matcher url = URL.matcher(envelope);
        if (!envelope.contains("getJson") || !url.find()) {
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode>"
                    + "<faultstring>getJson(url) expected</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        }
        String address = url.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&amp;", "&");
        String result = new JSONObject().put("error", "No article at " + address).toString();
        JSONArray news = seed.getJSONArray("news");
        for (int i = 0; i < news.length(); i++) {
            JSONObject item = news.getJSONObject(i);
            if (page(server, item).equals(address) && item.has("article")) {
                result = new JSONObject(item.getJSONObject("article").toString())
                        .put("datePublished", time(item, "yyyy-MM-dd'T'HH:mm:ssZ")).toString();
            }
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><getJsonResponse xmlns=\"http://service\"><getJsonResult>"
                + result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</getJsonResult></getJsonResponse></soap:Body></soap:Envelope>";
    }

    private JSONObject atms(Map<String, String> form) throws JSONException {
        double lat, lng;
        try {
            lat = Double.parseDouble(form.get("lat"));
            lng = Double.parseDouble(form.get("lng"));
        } catch (NullPointerException | NumberFormatException e) {
            return BackendServer.status("0", "lat and lng are needed");
        }
        List<JSONObject> near = new ArrayList<>();
        JSONArray atms = seed.getJSONArray("atms");
        for (int i = 0; i < atms.length(); i++) {
            JSONObject atm = atms.getJSONObject(i);
            double km = km(lat, lng, atm.getDouble("lat"), atm.getDouble("lng"));
            if (km <= seed.getDouble("atmRadiusKm")) {
                near.add(new JSONObject().put("km", km).put("bankName", atm.getString("bankName"))
                        .put("atm_geo_pin", atm.getDouble("lat") + "," + atm.getDouble("lng"))
                        .put("working_status", atm.getString("working_status"))
                        .put("created_time", String.valueOf(System.currentTimeMillis() - atm.getLong("minutesAgo") * 60000))
                        .put("vicinity", atm.getString("vicinity")));
            }
        }
        near.sort((a, b) -> Double.compare(a.optDouble("km"), b.optDouble("km")));
        JSONArray list = new JSONArray();
        for (JSONObject atm : near) {
            atm.remove("km");
            list.put(atm);
        }
        return BackendServer.status("1", "").put("atms", list);
    }

    private JSONObject rechargePay(BackendServer server, Map<String, String> form) throws JSONException {
        JSONObject user = server.signedIn(form);
        if (user == null) {
            return BackendServer.expired();
        }
        String mobile = BackendServer.value(form, "mobile");
        int amount;
        try {
            amount = Integer.parseInt(BackendServer.value(form, "amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!mobile.matches("[0-9]{10}")) {
            return BackendServer.status("0", "Enter a 10-digit mobile number");
        }
        if (BackendServer.value(form, "operator").isEmpty() || BackendServer.value(form, "circle").isEmpty()) {
            return BackendServer.status("0", "Choose the operator and the circle");
        }
        if (amount < server.seed.getInt("minRecharge")) {
            return BackendServer.status("0", "The least you can recharge is " + server.seed.getInt("minRecharge"));
        }
        if (amount > user.getInt("balance")) {
            return BackendServer.status("0", "Your balance of " + user.getInt("balance") + " is too low for this recharge");
        }
        user.put("balance", user.getInt("balance") - amount);
        return BackendServer.status("1", "Recharge of " + amount + " for " + mobile + " is on its way");
    }

    private static String page(BackendServer server, JSONObject item) throws JSONException {
        return server.base + "news/" + item.getString("page") + ".html";
    }

    private static String time(JSONObject item, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() - item.optLong("minutesAgo") * 60000));
    }

    /** The great-circle distance in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }
}
