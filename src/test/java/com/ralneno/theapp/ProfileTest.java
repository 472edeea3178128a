/*
 * Drives the profile screen from end to end under Robolectric. Each test starts the backend with
 * one known account, signs in through the splash and login screens, opens SettingsFragment2 from
 * the drawer header and clicks through its dialogs. The JSONObject user is the server's live
 * record for that account. Tests put values into it before opening the screen to choose what is
 * shown, and read it afterwards to see what the app saved. The activity main is kept across calls
 * to open(), so one test signs in once and later calls only reopen the fragment.
 */
package com.ralneno.theapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.ralneno.stubs.backend.BackendServer;
import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.utils.AppPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/** The profile and settings screen (SettingsFragment2) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Started in setUp and stopped in tearDown, so each test has a backend of its own.
     */
    private BackendServer server;
    /**
     * Read through server.user for KNOWN_EMAIL. The waits below poll it for the app's writes, so
     * the test depends on it reflecting the server's state and not being a snapshot.
     */
    private JSONObject user;
    /**
     * Null until the first open(). It then holds the signed-in activity for the rest of the test,
     * and the dialogs and header are reached through it.
     */
    private MainFragmentActivity main;

    @Before
    public void setUp() throws Exception {
        server = Rewards.start(Rewards.KNOWN_EMAIL);
        user = server.user(Rewards.KNOWN_EMAIL);
        // Clears the Facebook SDK's current token, so a test never starts with a Facebook sign-in
        // set by an earlier one.
        AccessToken.setCurrentAccessToken(null);
        // The client keeps the first application context it saw; the picture upload reads the
        // signed-in user from it, so each test's application gets a fresh client.
        Field client = ApiClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void profileIsShownEditedWithBirthDateSavedAndShownAgain() throws Exception {
        // Seeds the record before the screen loads. The date is day/month/year, so 5/3/1990 is 5
        // March, which is why the picker below opens on month index 2.
        user.put("gender", "Male").put("age", "5/3/1990").put("occupation", "Student");
        SettingsFragment2 profile = open();
        assertEquals("Test User", text(profile, R.id.nameTV));
        assertEquals("user@example.com", text(profile, R.id.emailTV));
        assertEquals("9876543210", text(profile, R.id.phoneNumTV));
        assertEquals("Male", spinner(profile, R.id.genderSpinner).getSelectedItem());
        assertEquals("Student", spinner(profile, R.id.occupationSpinner).getSelectedItem());

        // The picker opens on the shown date (March is month 2) and writes the picked one back.
        profile.getView().findViewById(R.id.calendarIV).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, picker.getDatePicker().getMonth());
        // DatePicker months are zero-based. Month 6 is July, so after the positive button's
        // callback has run on the main looper, the field reads 14/7/1991.
        picker.getDatePicker().updateDate(1991, 6, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("14/7/1991", text(profile, R.id.ageTV));
        ((EditText) profile.getView().findViewById(R.id.nameET)).setText("New Name");
        // The server must then receive index 2 of this spinner as "Married".
        spinner(profile, R.id.maritalStatusSpinner).setSelection(2);
        // While editing, the header's edit icon saves the form. Gender was not touched and must
        // still come back as "Male".
        main.header.getEditIcon().performClick();
        // The save runs off the main thread. The wait ends when the name arrives, and the asserts
        // that follow expect the other fields to have been stored by then.
        Rewards.waitFor(() -> user.getString("name").equals("New Name"));
        assertEquals("14/7/1991", user.getString("age"));
        assertEquals("Married", user.getString("maritalStatus"));
        assertEquals("Male", user.getString("gender"));

        // open() insists on a new fragment instance, so these values come from a fresh load and
        // not from the old form.
        profile = open();
        assertEquals("New Name", text(profile, R.id.nameTV));
        assertEquals("Married", spinner(profile, R.id.maritalStatusSpinner).getSelectedItem());

        // Leaving in edit mode asks whether to save; yes saves.
        profile.enableEditing();
        ((EditText) profile.getView().findViewById(R.id.nameET)).setText("Last Name");
        // Back while editing shows a confirmation. Its positive button saves, and the activity
        // finishes, which the wait detects before the stored name is read.
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        Rewards.waitFor(() -> main.isFinishing());
        assertEquals("Last Name", user.getString("name"));
    }

    @Test
    public void cameraPictureIsUploadedServedAndFacebookPrefills() throws Exception {
        // Must be registered before the camera button is pressed, because the capture path queries
        // the media store.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        SettingsFragment2 profile = open();
        // The picture opens one dialog, its btChange opens a second one with the camera choice,
        // and each step reads the newest dialog.
        profile.getView().findViewById(R.id.userIV).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btChange).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btCam).performClick();
        // Hands the activity a successful ACTION_IMAGE_CAPTURE result with no data Intent. The
        // wait then expects AppPrefs to hold a URL on the local backend.
        shadowOf(main).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
        Rewards.waitFor(() -> new AppPrefs(main).getProfileImage().startsWith("http://localhost:8089/"));
        assertEquals(new AppPrefs(main).getProfileImage(), user.getString("profileImage"));
        // Fetches the stored URL directly, so the test proves that the backend serves the uploaded
        // picture as a JPEG and not only that a URL was saved.
        HttpURLConnection picture = (HttpURLConnection) new URL(user.getString("profileImage")).openConnection();
        assertEquals(200, picture.getResponseCode());
        assertEquals("image/jpeg", picture.getContentType());

        // Facebook fills name and gender (edit mode); saving sends its picture URL too.
        profile.getView().findViewById(R.id.facebookBtn).performClick();
        // The Facebook prefill is done when the header's edit icon carries the tag "0", the state
        // this test treats as edit mode.
        Rewards.waitFor(() -> "0".equals(main.header.getEditIcon().getTag()));
        assertEquals("Male", spinner(profile, R.id.genderSpinner).getSelectedItem());
        main.header.getEditIcon().performClick();
        Rewards.waitFor(() -> user.optString("gender").equals("Male"));
        // After this save the server's picture is the Facebook one, which replaces the camera
        // upload.
        assertTrue(user.getString("profileImage").startsWith("https://graph.facebook.example/"));
    }

    @Test
    public void passwordSecureModeAndPaypalFollowTheServersRules() throws Exception {
        SettingsFragment2 profile = open();
        // A wrong old password must give this toast and leave the seeded "secret1" unchanged. The
        // correct one then sets newpass1, which later steps reuse.
        changePassword(profile, "wrong", "newpass1");
        Rewards.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your old password is not correct", ShadowToast.getTextOfLatestToast());
        assertEquals("secret1", user.getString("password"));
        changePassword(profile, "secret1", "newpass1");
        Rewards.waitFor(() -> user.getString("password").equals("newpass1"));

        // Reset for the signed-in user, even without a stored e-mail.
        main.getSharedPreferences("Login", 0).edit().remove("email").commit();
        // The password row's dialog holds the forgot link, which opens a confirmation whose
        // positive button sends the reset.
        profile.getView().findViewById(R.id.passwordTR).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvForgotPwd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        Rewards.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("A new password"));

        // Secure mode on with the existing password; PayPal then needs it.
        profile.getView().findViewById(R.id.secureModeTR).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        Rewards.waitFor(() -> new AppPrefs(main).isPayoutSecured());
        assertEquals("1", user.getString("isSecure"));
        // A wrong password is reported through AppPrefs' message, not a toast, and the server gets
        // no payPalEmail.
        paypal(profile, "pay@example.com", "wrong");
        Rewards.waitFor(() -> new AppPrefs(main).getMessage().equals("The password is not correct"));
        assertFalse(user.has("payPalEmail"));
        // Uses the password changed earlier in this same test.
        paypal(profile, "pay@example.com", "newpass1");
        Rewards.waitFor(() -> "pay@example.com".equals(new AppPrefs(main).getPaypalEmail()));
        assertEquals("pay@example.com", user.getString("payPalEmail"));
    }

    @Test
    public void referrerIsAddedOnceWithAnotherUsersCode() throws Exception {
        SettingsFragment2 profile = open();
        // The first code is refused with a toast and the referer flag stays false. The second is
        // accepted and stored on the server as "102".
        addReferrer(profile, "TEST101");
        Rewards.waitFor(() -> "This referral code is not valid".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new AppPrefs(main).isReferer());
        addReferrer(profile, "FRIEND102");
        Rewards.waitFor(() -> new AppPrefs(main).isReferer());
        assertEquals("102", user.getString("referrer"));
        // Once a referrer is set, the row's dialog shows referer_added and its entry has no click
        // listener, so a second referrer cannot be started from it.
        profile.getView().findViewById(R.id.referrerTV).performClick();
        TextView add = ShadowDialog.getLatestDialog().findViewById(R.id.referrerTV);
        assertEquals(main.getString(R.string.referer_added), add.getText().toString());
        assertFalse(add.hasOnClickListeners());
    }

    /** The device's media scanner, which the camera request asks about its output file: not indexed. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Every request gets an empty answer: call returns an empty Bundle, query returns null,
         * and writes change nothing.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Signs in as the app does and opens the profile from the drawer's header. */
    private SettingsFragment2 open() throws Exception {
        // Signs in only on the first call of a test. Later calls reuse main.
        if (main == null) {
            SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
            LoginActivity login = Rewards.next(splash, LoginActivity.class);
            Rewards.waitFor(() -> login.findViewById(R.id.btSignin).getVisibility() == View.VISIBLE);
            login.findViewById(R.id.btSignin).performClick();
            main = Rewards.next(login, MainFragmentActivity.class);
        }
        // The wait below needs a fragment other than this one, so reopening the screen cannot
        // match the old instance.
        Object before = main.getCurrentFragment();
        main.findViewById(R.id.userDetailsRL).performClick();
        // dataUsageTV reading "35 MB" marks the screen's data as loaded, so callers can assert on
        // the fields at once.
        Rewards.waitFor(() -> main.getCurrentFragment() instanceof SettingsFragment2 && main.getCurrentFragment() != before
                && text((SettingsFragment2) main.getCurrentFragment(), R.id.dataUsageTV).equals("35 MB"));
        return (SettingsFragment2) main.getCurrentFragment();
    }

    private static String text(SettingsFragment2 profile, int id) {
        return ((TextView) profile.getView().findViewById(id)).getText().toString();
    }

    private static AppCompatSpinner spinner(SettingsFragment2 profile, int id) {
        return (AppCompatSpinner) profile.getView().findViewById(id);
    }

    private void changePassword(SettingsFragment2 profile, String old, String newPassword) {
        // Clears earlier toasts, so a wait on the latest toast sees only this attempt's.
        ShadowToast.reset();
        profile.getView().findViewById(R.id.passwordTR).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etoldPass)).setText(old);
        ((EditText) dialog.findViewById(R.id.etnewPass)).setText(newPassword);
        dialog.findViewById(R.id.btChange).performClick();
    }

    /**
     * The PayPal dialog reuses the password dialog's field ids: etoldPass takes the e-mail and
     * etnewPass the password.
     */
    private void paypal(SettingsFragment2 profile, String email, String password) {
        profile.getView().findViewById(R.id.paypalSettingTR).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etoldPass)).setText(email);
        ((EditText) dialog.findViewById(R.id.etnewPass)).setText(password);
        dialog.findViewById(R.id.btChange).performClick();
    }

    /**
     * The row opens a dialog whose referrerTV leads to the input dialog. The code goes in
     * etoldPass and btChange sends it.
     */
    private void addReferrer(SettingsFragment2 profile, String code) {
        profile.getView().findViewById(R.id.referrerTV).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.referrerTV).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etoldPass)).setText(code);
        dialog.findViewById(R.id.btChange).performClick();
    }
}
