// Part of the replacement for the app's backend server: the calls of recharge and payouts.
// Catalogue and operators come from stubs/server/data/payouts.json; balances are the
// users' of BackendServer. A payout (recharge, paypal, paytm, giftcard) deducts its amount at once;
// a coupon payout first issues an OTP (kept in the user's "payoutOtp") that payout_otp checks.
// Each payout made is added to the user's "payouts".
// A user's "payoutVerificationType" ("1" account, "2" phone, else none) asks for that verification
// before any payout, and "isSecure" "1" for the account password.
package com.ralneno.stubs.backend;

import static com.ralneno.stubs.backend.BackendServer.expired;
import static com.ralneno.stubs.backend.BackendServer.status;
import static com.ralneno.stubs.backend.BackendServer.value;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Map;

class PayoutsApi implements BackendServer.Module {
    static final String SEED = "stubs/server/data/payouts.json";

    private JSONObject seed;
    private final SecureRandom random = new SecureRandom();

    @Override
    public Object answer(BackendServer server, String name, Map<String, String> form) throws JSONException {
        switch (name) {
            case "payout_option":
            case "rechargePage":
            case "operator_value":
            case "payout":
            case "payout_otp":
                break;
            default:
                return null;
        }
        JSONObject user = server.signedIn(form);
        if (user == null) {
            return expired();
        }
        JSONObject seed = seed();
        switch (name) {
            case "payout_option":
                return status("1", "").put("country", seed.getString("country"))
                        .put("giftcards", seed.getJSONArray("giftcards")).put("products", seed.getJSONArray("products"));
            case "rechargePage": {
                JSONArray operators = new JSONArray();
                for (int i = 0; i < seed.getJSONArray("operators").length(); i++) {
                    JSONObject op = new JSONObject(seed.getJSONArray("operators").getJSONObject(i).toString());
                    op.remove("values");
                    operators.put(op);
                }
                return status("1", "").put("prefix", seed.getString("prefix")).put("operator_data",
                        new JSONObject().put("response", new JSONObject().put("status", "ok").put("operators", operators)));
            }
            case "operator_value": {
                JSONObject op = find(seed.getJSONArray("operators"), "id", value(form, "operator_id"));
                if (op == null) {
                    return status("0", "This operator is not available");
                }
                JSONArray values = new JSONArray();
                for (int i = 0; i < op.getJSONArray("values").length(); i++) {
                    values.put(new JSONObject().put("operator_id", op.getString("id"))
                            .put("check_mobile_accepted", op.getString("check_mobile_accepted"))
                            .put("operator_currency", seed.getString("currency"))
                            .put("operator_value", op.getJSONArray("values").getString(i)));
                }
                return status("1", "").put("recharge_value",
                        new JSONObject().put("response", new JSONObject().put("status", "ok").put("values", values)));
            }
            case "payout":
                return payout(user, form);
            default:
                return payoutOtp(user, form);
        }
    }

    private JSONObject payout(JSONObject user, Map<String, String> form) throws JSONException {
        String mode = value(form, "pay_mode");
        if (unverified(user, form) != null) {
            return unverified(user, form);
        }
        if (user.optString("isSecure").equals("1") && !value(form, "password").equals(user.optString("password"))) {
            return reply(user, "0", "The password is not correct");
        }
        int amount;
        String what;
        if (mode.equals("recharge")) {
            try {
                amount = Integer.parseInt(value(form, "amount").trim());
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0 || value(form, "mobile").isEmpty() || value(form, "operator").isEmpty()) {
                return reply(user, "0", "Please enter a valid number, operator and amount");
            }
            what = "Recharge of " + amount + " " + value(form, "currency_code") + " for " + value(form, "mobile");
        } else {
            JSONObject option = option(value(form, "goalId"));
            if (option == null) {
                return reply(user, "0", "This payout is not available");
            }
            amount = option.getInt("amount");
            what = option.getString("title");
            if ((mode.equals("paypal") || mode.equals("paytm")) && value(form, "paypal_email").trim().isEmpty()) {
                return reply(user, "0", "Please enter your " + (mode.equals("paytm") ? "Paytm number or e-mail" : "PayPal e-mail"));
            }
            if (mode.equals("coupon") && !value(form, "mobile").matches("\\d{10}")) {
                return reply(user, "0", "Please enter a 10 digit mobile number");
            }
        }
        if (amount > user.getInt("balance")) {
            return reply(user, "0", "Insufficient balance for this payout");
        }
        if (mode.equals("coupon")) {
            String otp = String.format("%06d", random.nextInt(1000000));
            user.put("payoutOtp", new JSONObject().put("otp", otp).put("mobile", value(form, "mobile"))
                    .put("goalId", value(form, "goalId")));
            return reply(user, "1", "An OTP has been sent to " + value(form, "mobile"));
        }
        user.put("balance", user.getInt("balance") - amount);
        user.append("payouts", new JSONObject().put("pay_mode", mode).put("amount", amount)
                .put("mobile", value(form, "mobile")).put("goalId", value(form, "goalId")));
        JSONObject reply = reply(user, "1", what + " has been requested. It will reach you soon.");
        return mode.equals("recharge") ? reply.put("amount", "Balance " + user.getInt("balance")) : reply;
    }

    private JSONObject payoutOtp(JSONObject user, Map<String, String> form) throws JSONException {
        if (unverified(user, form) != null) {
            return unverified(user, form);
        }
        JSONObject issued = user.optJSONObject("payoutOtp");
        if (issued == null || !issued.getString("otp").equals(value(form, "otp").trim())
                || !issued.getString("mobile").equals(value(form, "mobile"))
                || !issued.getString("goalId").equals(value(form, "goalId"))) {
            return reply(user, "0", "The OTP is not valid");
        }
        JSONObject option = option(issued.getString("goalId"));
        if (option.getInt("amount") > user.getInt("balance")) {
            return reply(user, "0", "Insufficient balance for this payout");
        }
        user.remove("payoutOtp");
        user.put("balance", user.getInt("balance") - option.getInt("amount"));
        user.append("payouts", new JSONObject().put("pay_mode", "coupon").put("amount", option.getInt("amount"))
                .put("mobile", issued.getString("mobile")).put("goalId", issued.getString("goalId")));
        return reply(user, "1", option.getString("title") + " has been sent to " + issued.getString("mobile"));
    }

    /** The reply to a payout that lacks the verification the user needs, or null. */
    private static JSONObject unverified(JSONObject user, Map<String, String> form) throws JSONException {
        String type = user.optString("payoutVerificationType", "0");
        if (type.equals("1") && value(form, "emailVerified").isEmpty()) {
            return reply(user, "3", "Please verify your account before a payout");
        }
        if (type.equals("2") && (value(form, "mobile_verified").isEmpty() || value(form, "mobile_code").isEmpty())) {
            return reply(user, "3", "Please verify your mobile number before a payout");
        }
        return null;
    }

    /** A payout reply: the status, the user's verification type and balance. */
    private static JSONObject reply(JSONObject user, String status, String message) throws JSONException {
        return status(status, message).put("payoutVerificationType", user.optString("payoutVerificationType", "0"))
                .put("userBalance", "Balance " + user.getInt("balance")).put("currentBalance", user.getInt("balance"));
    }

    /** The gift-card or product option with this id, or null. */
    private JSONObject option(String id) throws JSONException {
        for (String list : new String[] {"giftcards", "products"}) {
            JSONArray groups = seed().getJSONArray(list);
            for (int i = 0; i < groups.length(); i++) {
                JSONObject option = find(groups.getJSONObject(i).getJSONArray("options"), "id", id);
                if (option != null) {
                    return option;
                }
            }
        }
        return null;
    }

    private static JSONObject find(JSONArray items, String key, String value) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private synchronized JSONObject seed() throws JSONException {
        if (seed == null) {
            try {
                seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return seed;
    }
}
