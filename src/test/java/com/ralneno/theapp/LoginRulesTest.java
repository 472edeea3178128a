/*
 * Drives LoginActivity against the backend replacement from Rewards.start and checks which button
 * check_email's answer shows and how the update prompt behaves. Each test assigns server first,
 * because tearDown stops it without a null check.
 */
package com.ralneno.theapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Spinner;

import com.ralneno.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** LoginActivity's rules: check_email picks the button, the update prompt's force flag. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    private static final String NEW_EMAIL = "new.user@example.com";
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void checkEmailPicksSignInForAKnownEmailAndSignUpForANewOne() throws Exception {
        // The spinner starts on an email the server knows, so Sign In shows. Position 1 holds one
        // it does not know, so Sign Up shows there.
        server = Rewards.start(Rewards.KNOWN_EMAIL, NEW_EMAIL);
        LoginActivity login = MainScreenTest.login();
        assertEquals(View.VISIBLE, login.findViewById(R.id.btSignin).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.btSingup).getVisibility());
        ((Spinner) login.findViewById(R.id.SpEmail)).setSelection(1);
        // Runs the selection's handling on the main looper, so the visibility checks below see the
        // state after check_email's answer for the new entry.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, login.findViewById(R.id.btSignin).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btSingup).getVisibility());
    }

    @Test
    public void anOptionalUpdateLetsTheUserContinueAForcedOneBlocks() throws Exception {
        server = Rewards.start(NEW_EMAIL);
        // The second argument is the only thing that differs between this optional case and the
        // forced case below, which passes 1.
        server.release(2, 0);
        LoginActivity signUp = MainScreenTest.login();
        signUp.findViewById(R.id.btSingup).performClick();
        Rewards.waitFor(() -> MainScreenTest.inDialogs("Continue") != null);
        // Once the prompt is up, no progress dialog may still be showing behind it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        MainScreenTest.inDialogs("Continue").performClick();
        assertEquals(MainFragmentActivity.class.getName(),
                shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());

        // The same flow with the flag set: a fresh LoginActivity and Sign In instead of Sign Up.
        // The prompt must offer no Continue and start nothing.
        server.release(2, 1);
        LoginActivity signIn = Robolectric.setupActivity(LoginActivity.class);
        Rewards.waitFor(() -> signIn.ll.getVisibility() == View.GONE);
        signIn.findViewById(R.id.btSignin).performClick();
        Rewards.waitFor(() -> MainScreenTest.inDialogs("There is a new version available. Please update to continue.") != null);
        assertNull(MainScreenTest.inDialogs("Continue"));
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }
}
