/*
 * Checks that finishing phone verification from the verify dialog stores the verified number and
 * resumes the payout the controller had waiting. The test signs in through the real screens and
 * builds a RechargeController by hand with a gift-card option of 100 as its selected item. It
 * shows the verify dialog for that controller and taps its positive button. It then polls the
 * stored payout number and inspects the newest dialog.
 */
package com.ralneno.theapp;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.ralneno.stubs.backend.BackendServer;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.DialogUtils;
import com.ralneno.theapp.utils.PayoutOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The verify dialog's Digits button calls MyApplication's callback, which resumes the pending payout. */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerificationTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Rewards.start(Rewards.KNOWN_EMAIL);
        // The number this test expects the verification to store, checked against AppPrefs below.
        // It is cleared in tearDown so later tests never see it.
        System.setProperty("digits.phone", "+15555550199");
    }

    @After
    public void tearDown() {
        System.clearProperty("digits.phone");
        server.stop();
    }

    @Test
    public void verifiedNumberIsStoredAndThePendingGiftCardPayoutOpens() throws Exception {
        MainFragmentActivity main = signIn();
        RechargeController recharge = new RechargeController();
        recharge.showWalletDialog(main, false);
        PayoutOption card = new PayoutOption();
        card.amount = 100;
        card.paymentMode = "giftcard";
        // Together these fields form the payout waiting on verification. The test expects it to
        // resume as the gift-card payout dialog.
        recharge.pendingAction = 3;
        recharge.selectedItem = card;

        DialogUtils.showVerifyDialog(main, recharge, "Verify your number");
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        Rewards.waitFor(() -> "+15555550199".equals(new AppPrefs(main).getPayoutMobileNum()));

        Dialog payout = ShadowDialog.getLatestDialog();
        // The payout label on btChange shows that the newest dialog is the gift-card payout form.
        assertEquals(main.getString(R.string.payout), ((TextView) payout.findViewById(R.id.btChange)).getText().toString());
    }

    /** Signs in the way the app does (SignInTest), up to the balance of the user's data. */
    private static MainFragmentActivity signIn() throws Exception {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        LoginActivity login = Rewards.next(splash, LoginActivity.class);
        Rewards.waitFor(() -> login.findViewById(R.id.btSignin).getVisibility() == android.view.View.VISIBLE);
        login.findViewById(R.id.btSignin).performClick();
        MainFragmentActivity main = Rewards.next(login, MainFragmentActivity.class);
        // Sign-in is complete once the header shows the stub user's 250.
        Rewards.waitFor(() -> ((TextView) main.findViewById(R.id.balanceTV)).getText().toString().contains("250"));
        return main;
    }
}
