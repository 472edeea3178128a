// Stand-in for the offer-wall ad network of com.galtafen.sdk (mobile./offers./manage.adnetwork.example).
package com.ralneno.stubs.adnetwork;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Answers the SDK's GETs on port 80 (the SDK's URLs name no port; stubs/hosts maps the hosts to
 * 127.0.0.1): /config, /show (offer wall; style=mpopup|vpopup for the popups; count=1 for
 * {"count":n}), /click (completes an offer and credits its points), /MobileAPI/GetPointsApi and
 * /MobileAPI/IsItemUnlocked. Replies are signed with md5(clientId+appId[+itemId]+secretKey+value);
 * the token is required but not checked, so a client with a wrong secret sees a bad signature.
 * Seeded from adnetwork.properties; balances, completed offers and unlocked items live in memory.
 * Run alone: ./build.sh run com.ralneno.stubs.adnetwork.AdNetworkServer
 */
public final class AdNetworkServer implements HttpHandler {
    private static final String SEED = "stubs/server/java/com/ralneno/stubs/adnetwork/adnetwork.properties";
    private static final String OFFERS = "http://offers.adnetwork.example/";
    private static final int UNKNOWN_ITEM = 12; // newer than the SDK's Error list

    private final Properties seed = new Properties();
    private final Map<String, Integer> balances = new HashMap<>();
    private final Set<String> done = new HashSet<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("ad network stand-in listening on 127.0.0.1:80");
    }

    public static AdNetworkServer start() throws IOException {
        AdNetworkServer network = new AdNetworkServer();
        try (Reader in = new InputStreamReader(new FileInputStream(SEED), StandardCharsets.UTF_8)) {
            network.seed.load(in);
        }
        network.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        network.server.createContext("/", network);
        network.server.start();
        return network;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String app = q.get("app_id"), client = q.get("client_id");
        String secret = app == null ? null : seed.getProperty("app." + app + ".secret");
        String reply;
        if (app == null || secret == null) {
            reply = error(app == null ? 1 : 2);
        } else if (path.equals("/config")) {
            reply = "{\"BASE_URL\":\"" + OFFERS + "\",\"OFFERS_URL_PREFIX\":\"" + OFFERS + "show?\","
                    + "\"GET_POINTS_URL\":\"http://manage.adnetwork.example/MobileAPI/GetPointsApi\","
                    + "\"CACHE_INVALIDITY\":" + seed.getProperty("app." + app + ".cacheInvalidity", "300000")
                    + ",\"RELOAD_INTERVAL\":" + seed.getProperty("app." + app + ".reloadInterval", "0") + "}";
        } else if (client == null) {
            reply = error(3);
        } else if (path.equals("/show")) {
            reply = show(app, client, q);
        } else if (path.equals("/click")) {
            reply = click(app, client, Integer.parseInt(q.get("offer")));
        } else if (!q.containsKey("token")) {
            reply = error(5);
        } else if (path.equals("/MobileAPI/GetPointsApi")) {
            String points = String.valueOf(balance(app, client));
            reply = "{\"points\":\"" + points + "\",\"md5\":\"" + md5(client + app + secret + points) + "\"}";
        } else if (path.equals("/MobileAPI/IsItemUnlocked")) {
            reply = unlock(app, client, secret, q.get("item_id"));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (reply.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The offer wall, or one popup (style mpopup = app installs, vpopup = videos): the open offers. */
    private String show(String app, String client, Map<String, String> q) {
        String kind = "mpopup".equals(q.get("style")) ? "app" : "vpopup".equals(q.get("style")) ? "video" : null;
        String[] offers = seed.getProperty("app." + app + ".offers", "").split("\\s*,\\s*");
        StringBuilder list = new StringBuilder();
        int count = 0;
        for (int i = 0; i < offers.length; i++) {
            String[] offer = offers[i].split("\\|");
            if (offer.length == 3 && (kind == null || kind.equals(offer[2])) && !done.contains(app + "/" + client + "/" + i)) {
                count++;
                list.append("<li><a href=\"").append(OFFERS).append("click?app_id=").append(encode(app))
                        .append("&client_id=").append(encode(client)).append("&offer=").append(i).append("\">")
                        .append(offer[0]).append("</a> +").append(offer[1]).append(" points</li>");
            }
        }
        if (q.containsKey("count")) {
            return "{\"count\":" + count + "}";
        }
        String title = kind == null ? "Offers" : kind.equals("app") ? "Install and earn" : "Watch and earn";
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><ul>" + list
                + "</ul><a href=\"http://$close\">Close</a></body></html>";
    }

    private String click(String app, String client, int index) {
        String[] offer = seed.getProperty("app." + app + ".offers", "").split("\\s*,\\s*")[index].split("\\|");
        if (done.add(app + "/" + client + "/" + index)) {
            balances.put(app + "/" + client, balance(app, client) + Integer.parseInt(offer[1]));
        }
        return "<html><body><p>" + offer[0] + " done: +" + offer[1] + " points</p>"
                + "<a href=\"http://$close\">Close</a></body></html>";
    }

    /** Unlocks an item the client can pay for (once); refuses otherwise and asks the SDK to retry. */
    private String unlock(String app, String client, String secret, String item) {
        Integer price = null;
        for (String entry : seed.getProperty("app." + app + ".items", "").split("\\s*,\\s*")) {
            String[] pair = entry.split("\\|");
            if (pair[0].equals(item)) price = Integer.valueOf(pair[1]);
        }
        if (price == null) {
            return error(UNKNOWN_ITEM);
        }
        String key = app + "/" + client + "/item/" + item;
        if (!done.contains(key) && balance(app, client) >= price) {
            done.add(key);
            balances.put(app + "/" + client, balance(app, client) - price);
        }
        String unlocked = done.contains(key) ? "1" : "0";
        return "{\"isUnlocked\":\"" + unlocked + "\",\"md5\":\"" + md5(client + app + item + secret + unlocked) + "\""
                + (unlocked.equals("1") ? "" : ",\"retry\":" + seed.getProperty("retry", "0")) + "}";
    }

    private int balance(String app, String client) {
        Integer balance = balances.get(app + "/" + client);
        return balance != null ? balance : Integer.parseInt(seed.getProperty("app." + app + ".points." + client, "0"));
    }

    private static String error(int code) {
        return "{\"error\":" + code + "}";
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
