package com.ralneno.theapp;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.ralneno.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Rewards.start(Rewards.KNOWN_EMAIL);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void knownEmailSignsInAndShowsTheServersBalance() throws Exception {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        LoginActivity login = Rewards.next(splash, LoginActivity.class);
        Rewards.waitFor(() -> login.findViewById(R.id.btSignin).getVisibility() == android.view.View.VISIBLE);
        login.findViewById(R.id.btSignin).performClick();
        MainFragmentActivity main = Rewards.next(login, MainFragmentActivity.class);
        Rewards.waitFor(() -> ((TextView) main.findViewById(R.id.balanceTV)).getText().toString().contains("250"));
        assertEquals("Balance 250", ((TextView) main.findViewById(R.id.balanceTV)).getText().toString());
    }
}
