// Part of the replacement for the app's backend server: the calls of the profile and settings screen.
package com.ralneno.stubs.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Profile edits, picture, password, secure mode, PayPal e-mail and referrer, kept on the user
 * object that BackendServer.userData answers from. The profile reply itself is userData.
 */
class ProfileApi implements BackendServer.Module {
    /** The gender spinner's entries after its placeholder: update_profile sends the index. */
    private static final String[] GENDERS = {"Female", "Male"};
    private static final List<String> CALLS = Arrays.asList("update_profile", "change_picture", "passwordUpdate",
            "isSecure", "paypalEmail_update");
    private int nextPicture = 1;

    @Override
    public Object answer(BackendServer server, String name, Map<String, String> form) throws JSONException {
        if (!CALLS.contains(name)) {
            return null;
        }
        JSONObject user = server.signedIn(form);
        if (user == null) {
            return BackendServer.expired();
        }
        String password = BackendServer.value(form, "password");
        switch (name) {
            case "update_profile":
                return form.containsKey("referral") ? referral(server, user, form.get("referral").trim())
                        : updateProfile(user, form);
            case "change_picture": {
                String picture = BackendServer.value(form, "uploadedfile");
                if (picture.isEmpty()) {
                    return BackendServer.status("0", "No picture was received");
                }
                server.files.remove(user.optString("profileImage").replace(server.base, "/"));
                String path = "/pictures/" + user.getString("id") + "-" + nextPicture++ + ".jpg";
                server.files.put(path, picture.getBytes(StandardCharsets.ISO_8859_1));
                user.put("profileImage", server.base + path.substring(1));
                return BackendServer.status("1", "Your picture has been updated")
                        .put("profileImage", user.getString("profileImage"));
            }
            case "passwordUpdate": {
                String newPass = BackendServer.value(form, "newPass");
                if (!user.optString("password").isEmpty()
                        && !user.optString("password").equals(BackendServer.value(form, "oPass"))) {
                    return BackendServer.status("0", "Your old password is not correct");
                }
                if (newPass.isEmpty()) {
                    return BackendServer.status("0", "Please enter a new password");
                }
                user.put("password", newPass);
                return BackendServer.status("1", "Your password has been changed");
            }
            case "isSecure": {
                // Secure mode on needs a password: the existing one ("" sent), or a new one for an
                // account without. Turning it off, or naming the existing one, must match it.
                boolean secure = user.optString("isSecure", "0").equals("1");
                String existing = user.optString("password");
                if (secure || (!existing.isEmpty() && !password.isEmpty())) {
                    if (!password.equals(existing)) {
                        return BackendServer.status("0", "The password is not correct");
                    }
                } else if (existing.isEmpty()) {
                    if (password.isEmpty()) {
                        return BackendServer.status("0", "Please enter a password");
                    }
                    user.put("password", password);
                }
                user.put("isSecure", secure ? "0" : "1");
                return BackendServer.status("1", secure ? "Secure mode is off" : "Secure mode is on");
            }
            default: {
                String email = BackendServer.value(form, "paypalEmail").trim();
                if (user.optString("isSecure", "0").equals("1") && !password.equals(user.optString("password"))) {
                    return BackendServer.status("0", "The password is not correct");
                }
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return BackendServer.status("0", "Please enter a valid PayPal e-mail");
                }
                user.put("payPalEmail", email);
                return BackendServer.status("1", "Your PayPal e-mail has been updated");
            }
        }
    }

    /** The profile form: only the fields sent are changed; gender comes as the spinner index. */
    private static JSONObject updateProfile(JSONObject user, Map<String, String> form) throws JSONException {
        if (form.containsKey("userName") && form.get("userName").trim().isEmpty()) {
            return BackendServer.status("0", "Please enter your name");
        }
        String[][] fields = {{"userName", "name"}, {"age", "age"}, {"occupation", "occupation"},
                {"yearly_income", "income"}, {"marital_status", "maritalStatus"}};
        for (String[] field : fields) {
            if (form.containsKey(field[0])) {
                user.put(field[1], form.get(field[0]));
            }
        }
        if (form.containsKey("gender")) {
            String gender = form.get("gender");
            user.put("gender", gender.matches("[01]") ? GENDERS[Integer.parseInt(gender)] : "");
        }
        if (!BackendServer.value(form, "image").isEmpty()) {
            user.put("profileImage", form.get("image"));
        }
        return BackendServer.status("1", "Your profile has been updated");
    }

    /** A referrer's code is taken once, and not the user's own; referal_updated tells whether one is set. */
    private static JSONObject referral(BackendServer server, JSONObject user, String code) throws JSONException {
        JSONObject reply;
        if (user.has("referrer")) {
            reply = BackendServer.status("0", "You have already added a referrer");
        } else if (code.equalsIgnoreCase(user.getString("referralCode")) || referrer(server, code) == null) {
            reply = BackendServer.status("0", "This referral code is not valid");
        } else {
            user.put("referrer", referrer(server, code).getString("id"));
            reply = BackendServer.status("1", "Referrer added");
        }
        return reply.put("referal_updated", user.has("referrer") ? "1" : "0");
    }

    private static JSONObject referrer(BackendServer server, String code) {
        for (JSONObject other : server.users.values()) {
            if (other.optString("referralCode").equalsIgnoreCase(code)) {
                return other;
            }
        }
        return null;
    }
}
