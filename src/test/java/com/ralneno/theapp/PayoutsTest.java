/*
 * Drives the payout flows end to end under Robolectric against the backend stub. Each test signs
 * in through the splash and login screens, opens the payout dialogs from the main screen, and
 * fills and taps views inside the dialogs that are showing. It then polls the stub's user JSON for
 * the new balance and the recorded payout. The user object is the server's live record, so fields
 * written on it before a screen opens or a button is tapped change what the app gets next. Dialogs
 * are always found through dialogWith, which picks the newest showing dialog that holds a view id.
 */
package com.ralneno.theapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralneno.stubs.backend.BackendServer;
import com.ralneno.theapp.utils.FontHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Recharge and payouts from the main screen, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class PayoutsTest {
    /**
     * Started fresh for each test and stopped after it, so balances and payouts never carry over
     * between tests.
     */
    private BackendServer server;
    /**
     * The stub's record for the known email, read and written directly. The starting balance is
     * 250, as the coupon test's unchanged balance after a refused OTP shows.
     */
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        server = Rewards.start(Rewards.KNOWN_EMAIL);
        user = server.user(Rewards.KNOWN_EMAIL);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rechargeFromTheDrawerLowersTheBalanceAndTheHeader() throws Exception {
        MainFragmentActivity main = signedIn();
        main.findViewById(R.id.row_payout).performClick();
        // A 10 recharge on the starting 250 must leave 240 on the server and then in the header.
        recharge("9876543210", "10");
        waitForBalance(240);
        Rewards.waitFor(() -> header(main).equals("Balance 240"));
        // The first entry of payouts is this test's own, since the server starts empty of payouts
        // for each test.
        assertEquals("9876543210", user.getJSONArray("payouts").getJSONObject(0).getString("mobile"));
    }

    @Test
    public void walletShowsWhenTheBalanceIsBelowTheMinimumRecharge() throws Exception {
        // Set before sign-in so the main screen loads a balance of 5, below the 10 the wallet
        // message names.
        user.put("balance", 5);
        MainFragmentActivity main = signedIn();
        main.findViewById(R.id.row_payout).performClick();
        Dialog wallet = dialogWith(R.id.walletMsgTV);
        assertEquals("Balance 5", text(wallet, R.id.amountTV));
        assertTrue(text(wallet, R.id.walletMsgTV).contains("10 in your wallet"));
    }

    /**
     * The amounts' fonts scale pixel sizes: on a dense screen the wallet's amount keeps its size and
     * a card's is halved (the buttons' from 14 sp, 28 px); a missing view is skipped.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void amountFontsScaleThePixelSizeOnADenseScreen() {
        Context context = RuntimeEnvironment.getApplication();
        TextView amount = new TextView(context);
        amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        FontHelper.applyBebasScaled(amount, context);
        assertEquals(40, amount.getTextSize(), 0);
        FontHelper.applyBebasHalfScaled(amount, context);
        assertEquals(20, amount.getTextSize(), 0);
        // Both button fonts set their own size regardless of the 20 px left by the previous call:
        // 15 px for Bebas and 14 px for Titillium on this screen.
        FontHelper.applyBebasButton(amount, context);
        assertEquals(15, amount.getTextSize(), 0);
        FontHelper.applyTitilliumButton(amount, context);
        assertEquals(14, amount.getTextSize(), 0);
        // Null views must be ignored rather than throw; the test passes as long as these calls
        // return.
        FontHelper.applyBebasScaled(null, context);
        FontHelper.applyBebasHalfScaled(null, context);
        FontHelper.applyBebasButton(null, context);
    }

    @Test
    public void giftCardPayoutFromTheFab() throws Exception {
        MainFragmentActivity main = signedIn();
        main.findViewById(R.id.fab2).performClick();
        // Picks the first card labelled 50. Confirming it takes 250 down to 200 and records goal
        // id 11 on the payout.
        tapCard("50", 0);
        dialogWith(R.id.btChange).findViewById(R.id.btChange).performClick();
        waitForBalance(200);
        assertEquals("11", user.getJSONArray("payouts").getJSONObject(0).getString("goalId"));
    }

    @Test
    public void aBalanceBelowTheAmountIsRefused() throws Exception {
        // With 40 against a card of 50, the app shows the insufficient message and the server
        // balance stays 40.
        user.put("balance", 40);
        otherPayouts(signedIn());
        tapCard("50", 0);
        Rewards.waitFor(() -> text(dialogWith(R.id.positive_button), R.id.tvoldpass)
                .equals(string(R.string.sufficient_mojo_msg)));
        assertEquals(40, user.getInt("balance"));
    }

    @Test
    public void couponPayoutWithItsOtp() throws Exception {
        MainFragmentActivity main = signedIn();
        Dialog payouts = otherPayouts(main);
        tapCard("30", 0);
        couponNumber(payouts);
        // A wrong OTP is refused, so the balance is still 250.
        couponOtp(payouts, "000000x");
        ok("The OTP is not valid");
        assertEquals(250, user.getInt("balance"));

        // the server asks for the phone verification between the two steps; then through it
        tapCard("30", 0);
        couponNumber(payouts);
        // Set only after the number step, so the phone gate comes up at the OTP step rather than
        // earlier.
        user.put("payoutVerificationType", "2");
        couponOtp(payouts, user.getJSONObject("payoutOtp").getString("otp"));
        ok("verify your mobile number");
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() // the progress
                && ((ContextWrapper) d.getContext()).getBaseContext() == main && d.findViewById(R.id.progress) != null));
        tapCard("30", 0);
        // The verify dialog's positive button passes the phone check and brings the OTP field back
        // into view.
        dialogWith(R.id.digit_auth_button).findViewById(R.id.positive_button).performClick();
        Rewards.waitFor(() -> payouts.findViewById(R.id.etnewPass).getVisibility() == View.VISIBLE);
        couponOtp(payouts, user.getJSONObject("payoutOtp").getString("otp"));
        ok("has been sent to 9876543210");
        // 30 taken from 250 leaves 220.
        assertEquals(220, user.getInt("balance"));
    }

    @Test
    public void eachModeChecksItsFields() throws Exception {
        MainFragmentActivity main = signedIn();
        main.findViewById(R.id.row_payout).performClick();
        // A nine-digit number is refused before the amount is checked. The empty amount is then
        // refused with a valid ten-digit number.
        recharge("987654321", "10");
        assertEquals(string(R.string.enter_valid_number), ShadowToast.getTextOfLatestToast());
        recharge("9876543210", "");
        assertEquals(string(R.string.enter_valid_amount), ShadowToast.getTextOfLatestToast());

        // Turns on the international form. It only takes effect on a main screen loaded
        // afterwards, hence reopen.
        user.put("internationalRechargeVisible", "1");
        main = reopen();
        main.findViewById(R.id.row_payout).performClick();
        Dialog form = dialogWith(R.id.intMobileNumET);
        // The country code arrives asynchronously. Its +91 is prefixed to the number sent, giving
        // +919876543210.
        Rewards.waitFor(() -> text(form, R.id.intCountryCodeTV).equals("+91"));
        form.findViewById(R.id.rechargeTV).performClick();
        assertEquals(string(R.string.enter_valid_number), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.intMobileNumET)).setText("9876543210");
        form.findViewById(R.id.rechargeTV).performClick();
        assertEquals(string(R.string.select_valid_operator), ShadowToast.getTextOfLatestToast());
        Spinner amounts = (Spinner) form.findViewById(R.id.acharyaCircleSP);
        // with animate given, Robolectric leaves the listener to the layout, which calls it once as on a device
        ((Spinner) form.findViewById(R.id.operatorSP)).setSelection(3, false); // an operator with no amounts
        // An operator without amounts leaves the amount spinner with no selection (position below
        // zero), and its progress dialog must be gone before the tap.
        Rewards.waitFor(() -> amounts.getSelectedItemPosition() < 0 && dialogWith(R.id.progress) == null);
        form.findViewById(R.id.rechargeTV).performClick();
        assertEquals(string(R.string.enter_valid_amount), ShadowToast.getTextOfLatestToast());
        ((Spinner) form.findViewById(R.id.operatorSP)).setSelection(2, false);
        // Operator 2 offers two amounts with the first selected. It is sent as 15, leaving 250 −
        // 15 = 235.
        Rewards.waitFor(() -> amounts.getCount() == 2 && amounts.getSelectedItemPosition() == 0);
        form.findViewById(R.id.rechargeTV).performClick();
        waitForBalance(235);
        JSONObject sent = user.getJSONArray("payouts").getJSONObject(0);
        assertEquals("+919876543210", sent.getString("mobile"));
        assertEquals(15, sent.getInt("amount"));
    }

    @Test
    public void theVerificationGateAsksForTheAccountThenThePhone() throws Exception {
        // Type 1 makes the first recharge stop for account verification.
        user.put("payoutVerificationType", "1");
        MainFragmentActivity main = signedIn();
        main.findViewById(R.id.row_payout).performClick();
        recharge("9876543210", "10");
        ok("verify your account");
        dialogWith(R.id.rechargeTV).findViewById(R.id.rechargeTV).performClick();
        // Going on opens an account picker with request code 1000. Returning the known email as
        // the chosen account lets the 10 recharge through, 250 to 240.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1000, chooser.requestCode);
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, Rewards.KNOWN_EMAIL));
        waitForBalance(240);

        // Type 2 then gates on the phone. Passing the verify dialog lets the still-filled 10
        // recharge through again, 240 to 230.
        user.put("payoutVerificationType", "2");
        dialogWith(R.id.rechargeTV).findViewById(R.id.rechargeTV).performClick();
        ok("verify your mobile number");
        dialogWith(R.id.rechargeTV).findViewById(R.id.rechargeTV).performClick();
        dialogWith(R.id.digit_auth_button).findViewById(R.id.positive_button).performClick();
        waitForBalance(230);
    }

    @Test
    public void theLoginGateAsksAUserWithNeitherASignInNorAReview() throws Exception {
        signedIn();
        // Set again before reopening, as on a later launch that resumes the stored session instead
        // of signing in.
        MainFragmentActivity.rewardsEnabled = false; // a later run, started from the stored session
        MainFragmentActivity main = reopen();
        main.findViewById(R.id.row_payout).performClick();
        recharge("9876543210", "10");
        // The gate's positive button must start the login screen and finish the main screen.
        dialogWith(R.id.positive_button).findViewById(R.id.positive_button).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // With a review recorded, the same recharge is no longer gated and takes 10 off.
        user.put("isReviewGiven", "1");
        main = reopen();
        main.findViewById(R.id.row_payout).performClick();
        recharge("9876543210", "10");
        waitForBalance(240);
    }

    /** Signs in the way the app does, then opens the main screen again with the stored flags. */
    private MainFragmentActivity signedIn() throws Exception {
        // Static, so it is set here before every sign-in rather than relying on what an earlier
        // test left.
        MainFragmentActivity.rewardsEnabled = false;
        LoginActivity login = Rewards.next(Robolectric.setupActivity(SplashScreen.class), LoginActivity.class);
        Rewards.waitFor(() -> login.findViewById(R.id.btSignin).getVisibility() == View.VISIBLE);
        login.findViewById(R.id.btSignin).performClick();
        MainFragmentActivity first = Rewards.next(login, MainFragmentActivity.class);
        Rewards.waitFor(() -> header(first).startsWith("Balance"));
        // The first main screen is left behind. The one returned comes from a new splash launch
        // with the stored session.
        return reopen();
    }

    private MainFragmentActivity reopen() throws Exception {
        MainFragmentActivity main = Rewards.next(Robolectric.setupActivity(SplashScreen.class),
                MainFragmentActivity.class);
        // Waits for the header to match the server's current balance, so a balance changed before
        // reopening is seen applied.
        Rewards.waitFor(() -> header(main).equals("Balance " + user.getInt("balance")));
        return main;
    }

    private Dialog otherPayouts(MainFragmentActivity main) throws Exception {
        main.findViewById(R.id.row_payout).performClick();
        // Other payouts moves from the recharge dialog to the gift-card dialog, which is returned
        // for later steps.
        dialogWith(R.id.otherPayoutsTV).findViewById(R.id.otherPayoutsTV).performClick();
        return dialogWith(R.id.giftcardParentLL);
    }

    /** Fills the recharge form and taps recharge. */
    private void recharge(String mobile, String amount) throws Exception {
        Dialog form = dialogWith(R.id.mobileNumET);
        ((EditText) form.findViewById(R.id.mobileNumET)).setText(mobile);
        ((EditText) form.findViewById(R.id.amountET)).setText(amount);
        form.findViewById(R.id.rechargeTV).performClick();
        Rewards.waitFor(() -> true);
    }

    /** Taps the index-th card showing this amount among the gift cards. */
    private void tapCard(String amount, int index) throws Exception {
        // Cards are added after the dialog shows, so the wait for children comes before searching
        // them.
        ViewGroup cards = (ViewGroup) dialogWith(R.id.giftcardParentLL).findViewById(R.id.giftcardParentLL);
        Rewards.waitFor(() -> cards.getChildCount() > 0);
        List<View> found = new java.util.ArrayList<>();
        collect(cards, amount, found);
        ((View) found.get(index).getParent()).performClick();
        Rewards.waitFor(() -> true);
    }

    /** The coupon form's first step: the stored number (and the hidden password). */
    private void couponNumber(Dialog payouts) throws Exception {
        // The first step must show the coupon row and prefill the stored 9876543210 in etoldPass
        // before an OTP is requested.
        assertEquals(View.VISIBLE, payouts.findViewById(R.id.mRupeeTR).getVisibility());
        assertEquals("9876543210", ((EditText) payouts.findViewById(R.id.etoldPass)).getText().toString());
        payouts.findViewById(R.id.btChange).performClick();
        ok("An OTP has been sent");
    }

    private void couponOtp(Dialog payouts, String otp) throws Exception {
        ((EditText) payouts.findViewById(R.id.etnewPass)).setText(otp);
        payouts.findViewById(R.id.btChange).performClick();
    }

    /** Waits for a message containing the text and taps its OK. */
    private void ok(String message) throws Exception {
        // Message dialogs carry their text in tvoldpass. text gives an empty string while no such
        // dialog shows, so the wait keeps polling instead of throwing.
        Rewards.waitFor(() -> text(dialogWith(R.id.positive_button), R.id.tvoldpass).contains(message));
        dialogWith(R.id.positive_button).findViewById(R.id.positive_button).performClick();
        Rewards.waitFor(() -> true);
    }

    private void waitForBalance(int balance) throws Exception {
        Rewards.waitFor(() -> user.getInt("balance") == balance);
    }

    /** The latest dialog on screen holding this view (null if none). */
    private static Dialog dialogWith(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog backwards so a stacked dialog wins over the one beneath it.
        // isShowing skips dialogs that were dismissed but are still in Robolectric's list.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static void collect(View view, String text, List<View> found) {
        // Depth-first in child order, so tapCard's index counts matches from the top of the tree.
        // A matching view's children are not searched.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    private static String text(Dialog dialog, int id) {
        // An empty string for a missing dialog keeps waitFor conditions from failing early. A
        // missing view inside a shown dialog still throws.
        return dialog == null ? "" : ((TextView) dialog.findViewById(id)).getText().toString().trim();
    }

    private static String header(MainFragmentActivity main) {
        return ((TextView) main.findViewById(R.id.balanceTV)).getText().toString();
    }

    private static String string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
