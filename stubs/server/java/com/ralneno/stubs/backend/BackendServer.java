// Replacement for the app's backend server (BASE_URL + mojo/*.json): a small HTTP server on this
// machine that keeps users, tokens, balances and the rest in memory, seeded from
// stubs/server/data/backend.json, and computes each reply from the request and that state.
package com.ralneno.stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BackendServer {
    public static final int PORT = 8089;
    public static final String SEED = "stubs/server/data/backend.json";
    /** The form key under which a module finds the raw request body (a SOAP envelope, say). */
    static final String BODY = "";

    private final HttpServer server;
    final String base;
    final JSONObject seed;
    /** Users by e-mail; each is a JSON object holding its fields. */
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Set<String> accessTokens = new HashSet<>();
    /** auth_token → e-mail of the signed-in user. */
    final Map<String, String> authTokens = new HashMap<>();
    private final Set<String> usedCoupons = new HashSet<>();
    /** Files the server keeps and serves as they are (uploaded pictures), by path. */
    final Map<String, byte[]> files = new HashMap<>();
    private int nextUserId = 1000;

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("backend replacement listening on http://localhost:" + PORT + "/");
    }

    public static BackendServer start() throws IOException {
        return start(PORT);
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws IOException {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
            JSONArray list = seed.getJSONArray("users");
            for (int i = 0; i < list.length(); i++) {
                JSONObject user = list.getJSONObject(i);
                users.put(user.getString("email"), user);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        base = "http://localhost:" + port + "/";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The user with this e-mail, as the server holds it (null if none). */
    public JSONObject user(String email) {
        return users.get(email);
    }

    /** Publishes an app release: the version and force flag (0 = optional update) sent from now on. */
    public synchronized void release(int version, int force) throws JSONException {
        seed.put("version", version).put("force", force);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String reply;
        String type = "application/json";
        try {
            Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            form.putAll(contentType != null && contentType.startsWith("multipart/form-data")
                    ? parseMultipart(body, contentType) : parseForm(body));
            form.put(BODY, body);
            if (path.startsWith("/mojo/") && path.endsWith(".json")) {
                String name = path.substring("/mojo/".length(), path.length() - ".json".length());
                Object answer = answer(name, form);
                if (answer == null) {
                    send(exchange, 404, "text/plain", "no such call: " + name);
                    return;
                }
                reply = answer.toString();
                if (answer instanceof String) {
                    type = "text/plain";
                }
            } else if (file(path) != null) {
                send(exchange, 200, "image/jpeg", file(path));
                return;
            } else if (page(path) != null) {
                reply = page(path);
                type = "text/html";
            } else {
                // Other paths (e.g. the partner deals feed) go to the modules under their path; a
                // module's page (a String) is HTML.
                Object answer = answer(path, form);
                if (answer == null) {
                    send(exchange, 404, "text/plain", "not found: " + path);
                    return;
                }
                reply = answer.toString();
                if (answer instanceof String) {
                    type = "text/html";
                }
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString());
            return;
        }
        send(exchange, 200, type, reply);
    }

    private String page(String path) throws JSONException {
        switch (path) {
            case "/home.html": return seed.getString("homePage");
            case "/privacy.html": return "<html><body>" + seed.getString("privacyPolicy") + "</body></html>";
            case "/terms.html": return "<html><body>" + seed.getString("terms") + "</body></html>";
            default: return null;
        }
    }

    private synchronized byte[] file(String path) {
        return files.get(path);
    }

    /** The reply to mojo/NAME.json: a JSONObject, or a String sent as plain text; null if unknown. */
    synchronized Object answer(String name, Map<String, String> form) throws JSONException {
        switch (name) {
            case "request_token": {
                String token = UUID.randomUUID().toString().replace("-", "");
                accessTokens.add(token);
                return new JSONObject().put("access_token", token);
            }
            case "check_email": {
                if (!accessTokens.contains(form.get("token"))) {
                    return expired();
                }
                StringBuilder flags = new StringBuilder();
                for (String email : value(form, "email").split(",")) {
                    flags.append(flags.length() > 0 ? "," : "").append(users.containsKey(email.trim()) ? "1" : "0");
                }
                return flags.toString();
            }
            case "login":
            case "signup": {
                if (!accessTokens.contains(form.get("token"))) {
                    return expired();
                }
                String email = value(form, "email");
                JSONObject user = users.get(email);
                if (name.equals("login") && user == null) {
                    return status("0", "No account is registered with " + email);
                }
                if (name.equals("signup")) {
                    if (user != null) {
                        return status("0", email + " is already registered, please sign in");
                    }
                    String id = String.valueOf(nextUserId++);
                    user = new JSONObject().put("email", email).put("id", id)
                            .put("name", email.substring(0, Math.max(0, email.indexOf('@'))))
                            .put("referralCode", "REF" + id).put("balance", 0).put("dataBalance", 0)
                            .put("mobile", "0").put("password", value(form, "password"));
                    users.put(email, user);
                }
                String authToken = UUID.randomUUID().toString().replace("-", "");
                authTokens.put(authToken, email);
                return status("1", "Welcome " + user.getString("name"))
                        .put("userId", user.getString("id"))
                        .put("referralCode", user.getString("referralCode"))
                        .put("userName", user.getString("name"))
                        .put("profileImage", user.optString("profileImage"))
                        .put("rewards", user.getInt("balance"))
                        .put("version", seed.getInt("version"))
                        .put("force", seed.getInt("force"))
                        .put("loginKey", "key" + user.getString("id"))
                        .put("auth_token", authToken)
                        .put("mobile", user.optString("mobile", "0"));
            }
            case "forgotPass": {
                String email = value(form, "email");
                JSONObject user = !email.isEmpty() ? users.get(email) : signedIn(form);
                if (user == null) {
                    return status("0", "No account is registered with " + value(form, "email"));
                }
                return status("1", "A new password has been sent to " + user.getString("email"));
            }
            case "logout": {
                if (signedIn(form) == null) {
                    return expired();
                }
                authTokens.remove(form.get("auth_token"));
                return status("1", "Logged out");
            }
            case "check_update":
                return status("1", "").put("version", seed.getInt("version")).put("force", seed.getInt("force"));
            case "userData": {
                JSONObject user = signedIn(form);
                if (user == null) {
                    return expired();
                }
                return userData(user);
            }
            case "mojoCoupon": {
                JSONObject user = signedIn(form);
                if (user == null) {
                    return expired();
                }
                String code = value(form, "code").trim().toUpperCase();
                JSONObject coupons = seed.getJSONObject("coupons");
                if (!coupons.has(code)) {
                    return status("0", "This coupon code is not valid");
                }
                if (!usedCoupons.add(user.getString("id") + ":" + code)) {
                    return status("0", "You have already used this coupon");
                }
                user.put("balance", user.getInt("balance") + coupons.getInt(code));
                return status("1", coupons.getInt(code) + " coins added to your balance");
            }
            case "about": {
                if (signedIn(form) == null) {
                    return expired();
                }
                return status("1", "").put("about", seed.getString("about"))
                        .put("privacyPolicyUrl", base + "privacy.html")
                        .put("termsconditionsUrl", base + "terms.html");
            }
            case "daily_contest": {
                if (signedIn(form) == null) {
                    return expired();
                }
                return status("1", "").put("response", new JSONArray().put(seed.getJSONObject("contest")));
            }
            default:
                for (Module module : modules) {
                    Object answer = module.answer(this, name, form);
                    if (answer != null) {
                        return answer;
                    }
                }
                return null;
        }
    }

    /** A group of calls of one area of the app, with its own seed data under stubs/server/data. */
    interface Module {
        /** The reply to mojo/NAME.json, or null when the call is not this module's. */
        Object answer(BackendServer server, String name, Map<String, String> form) throws JSONException;
    }

    private final Module[] modules = {new OffersApi(), new DealsApi(), new PayoutsApi(), new ProfileApi(),
            new BrowserApi(), new ContentApi()};

    /** The user whose access token, auth token (and user id, when sent) match; null otherwise. */
    JSONObject signedIn(Map<String, String> form) {
        String email = authTokens.get(form.get("auth_token"));
        if (email == null || !accessTokens.contains(form.get("token"))) {
            return null;
        }
        JSONObject user = users.get(email);
        String userId = form.containsKey("userId") ? form.get("userId") : form.get("user_id");
        return userId == null || userId.equals(user.optString("id")) ? user : null;
    }

    JSONObject userData(JSONObject user) throws JSONException {
        return status("1", "")
                .put("userName", user.getString("name"))
                .put("userBalance", "Balance " + user.getInt("balance"))
                .put("currentBalance", user.getInt("balance"))
                .put("totalData", user.getInt("dataBalance"))
                .put("referralReward", "Refer a friend with code <b>" + user.getString("referralCode")
                        + "</b> and earn " + seed.getInt("referralReward"))
                .put("userMobile", user.optString("mobile", "0"))
                .put("minRecharge", seed.getInt("minRecharge"))
                .put("currencyCode", seed.getString("currencyCode"))
                .put("contestImageUrl", seed.getJSONObject("contest").getString("imageUrl"))
                .put("isRechargeVisible", "1")
                .put("isAcharyaRechargeVisible", user.optString("isAcharyaRechargeVisible", "0"))
                .put("internationalRechargeVisible", user.optString("internationalRechargeVisible", "0"))
                .put("isReviewGiven", user.optString("isReviewGiven", "0"))
                .put("age", user.optString("age")).put("gender", user.optString("gender"))
                .put("occupation", user.optString("occupation")).put("yearly_income", user.optString("income"))
                .put("marital_status", user.optString("maritalStatus")).put("payPalEmail", user.optString("payPalEmail"))
                .put("profileImage", user.optString("profileImage")).put("fileSize", user.optString("dataUsage"))
                .put("isSecure", user.optString("isSecure", "0"))
                .put("checkPassword", user.optString("password").isEmpty() ? "0" : "1")
                .put("referralStatus", user.has("referrer") ? "1" : "0")
                .put("tabsArray", seed.getJSONArray("tabs"))
                .put("privacyPolicyUrl", base + "privacy.html")
                .put("termsconditionsUrl", base + "terms.html");
    }

    static JSONObject status(String status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    static JSONObject expired() throws JSONException {
        return status("2", "Your session has expired, please sign in again");
    }

    static String value(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value;
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        if (body == null || body.isEmpty() || body.startsWith("--")) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "ISO-8859-1"),
                            URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
                } catch (java.io.UnsupportedEncodingException | IllegalArgumentException ignored) {
                    // a malformed pair is skipped
                }
            }
        }
        return form;
    }

    /** The fields of a multipart/form-data body; a file field's value is its bytes as ISO-8859-1 text. */
    static Map<String, String> parseMultipart(String body, String contentType) {
        Map<String, String> form = new HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            form.put(name, part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()));
        }
        return form;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
