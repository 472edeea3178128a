/*
 * Tests the recharge screen for a signed-in user. setUp signs in through the splash and login as
 * the app does, opens the browser and picks its recharge menu item, and keeps the started
 * RechargeHomeActivity. pay() fills the form and presses the button, balance() reads the server's
 * stored balance, and message() reads the last shown dialog. The known account starts with a
 * balance of 250.
 */
package com.ralneno.theapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.ralneno.stubs.backend.BackendServer;
import com.ralneno.theapp.browser.activity.BrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The standalone recharge of a signed-in user, opened from the browser's menu. */
@RunWith(RobolectricTestRunner.class)
public class RechargeHomeTest {
    /**
     * Started fresh in setUp and stopped in tearDown. balance() reads from it.
     */
    private BackendServer server;
    private RechargeHomeActivity recharge;

    @Before
    public void setUp() throws Exception {
        server = Rewards.start(Rewards.KNOWN_EMAIL);
        // signed in the app's way
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        LoginActivity login = Rewards.next(splash, LoginActivity.class);
        Rewards.waitFor(() -> login.findViewById(R.id.btSignin).getVisibility() == android.view.View.VISIBLE);
        login.findViewById(R.id.btSignin).performClick();
        // The main screen is started only so the sign-in completes. The recharge screen is then
        // reached from a separate BrowserActivity.
        Rewards.next(login, MainFragmentActivity.class);
        BrowserActivity browser = Robolectric.setupActivity(BrowserActivity.class);
        // clickMenuItem triggers the option as if chosen from the menu, and next() picks the
        // started RechargeHomeActivity.
        shadowOf(browser).clickMenuItem(R.id.action_recharge);
        recharge = Rewards.next(browser, RechargeHomeActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void pay(String mobile, String amount) {
        ((EditText) recharge.findViewById(R.id.phoneNumberET)).setText(mobile);
        ((EditText) recharge.findViewById(R.id.amountET)).setText(amount);
        recharge.findViewById(R.id.rechargeBtn).performClick();
    }

    private int balance() throws Exception {
        // The server's balance, not the screen's, so the test checks the payment itself.
        return server.user(Rewards.KNOWN_EMAIL).getInt("balance");
    }

    /** The text of the message dialog shown last. */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog is showing, so polling with startsWith stays false until the
        // new dialog appears.
        TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.tvoldpass);
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void aRechargeIsPaidFromTheBalance() throws Exception {
        pay("9876543210", "50");
        // 250 less the 50 paid gives 200.
        Rewards.waitFor(() -> balance() == 200);
    }

    @Test
    public void emptyFieldsAndTooLargeAnAmountAreRefused() throws Exception {
        pay("9876543210", "");
        // Empty fields are refused before any request, so no wait is needed.
        assertEquals(recharge.getString(R.string.empty_fields), message());
        // Dismissing this dialog makes message() read "" until the next one shows.
        ShadowDialog.getLatestDialog().dismiss();

        pay("9876543210", "300");
        // 300 exceeds the balance of 250, so the payment is refused and the balance stays at 250.
        Rewards.waitFor(() -> message().startsWith("Your balance of 250"));
        assertEquals(250, balance());
    }
}
