/*
 * Runs the app's main screen: it swaps fragments into one frame, hosts a navigation drawer, an app
 * bar with a stats header and tabs, and up to three floating buttons for recharge and payouts.
 * onCreate binds the views, puts up a progress dialog, shows the first fragment and posts a
 * user-info request; the reply goes through ResponseParser, after which the tabs, buttons and
 * stats are redrawn from the prefs. Static fields such as instance, the back-handling flags and
 * uiHandler are shared with other screens; any message sent to uiHandler runs an app-version
 * check. That check can store a forced update, which onResume then keeps enforcing with a blocking
 * dialog. A LocationResolver is created four seconds after start, and the version check sends
 * nothing until it exists.
 */
package com.ralneno.theapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.galtafen.sdk.GaltaFenAgent;
import com.galtafen.sdk.GaltaFenEventListener;
import com.getjar.sdk.GetjarClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.services.ResponseCallback;
import com.ralneno.theapp.services.ServiceStarter;
import com.ralneno.theapp.utils.AppGlobals;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.BaseFragment;
import com.ralneno.theapp.utils.Constants;
import com.ralneno.theapp.utils.Data;
import com.ralneno.theapp.utils.DialogUtils;
import com.ralneno.theapp.utils.FragmentFactory;
import com.ralneno.theapp.utils.FyberHelper;
import com.ralneno.theapp.utils.LocationResolver;
import com.ralneno.theapp.utils.NetworkUtils;
import com.ralneno.theapp.utils.ResponseParser;
import com.ralneno.theapp.utils.TabManager;
import com.ralneno.theapp.view.CustomDialog;
import com.ralneno.theapp.view.PagerSlidingTabStrip;
import com.tapjoy.TapjoyConnect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import org.json.JSONObject;

public class MainFragmentActivity extends BaseActivity {
    /**
     * Found in onCreate from the layout. getCurrentFragment skips it, so the drawer never counts
     * as the shown screen.
     */
    public MenuFragment navigationDrawer;
    public AppPrefs settings;
    /**
     * Read from the launching intent's "isFirstTime" extra, and left false when the extra is
     * absent.
     */
    public boolean isFirstTime;
    public boolean isInitialized;
    public boolean isLoaded;
    public PagerSlidingTabStrip slidingTabs;
    public PagerSlidingTabStrip optionalTabs;
    public TabManager tabManager;
    /**
     * True between onPause and the next onResume. It is static so other classes can read it
     * without an instance.
     */
    public static boolean appPaused = false;
    public static boolean rewardsEnabled;
    /**
     * Static flags set outside this class that pick the branch of onBackPressed. With
     * backStackEnabled, hasJsonFragment is tested first, then hasWebFragment, then
     * hasFormFragment.
     */
    public static boolean backStackEnabled;
    /**
     * When false, onCreateOptionsMenu does not inflate the menu. onCreate sets it true, and
     * showMenu and hideMenu toggle it.
     */
    public static boolean optionsMenuEnabled;
    public static boolean hasFormFragment;
    public static boolean hasWebFragment;
    public static boolean hasJsonFragment;
    /**
     * When true, setupInitialFragment opens the home fragment instead of the factory's initial
     * one. onCreate sets it for a pushed campaign, and nothing in this class resets it.
     */
    public static boolean showHomeFirst = false;
    /**
     * Set to the newest activity in each onCreate and never cleared in this class.
     */
    public static MainFragmentActivity instance;
    /**
     * Set when the user picks Continue on the optional update dialog. While it is true,
     * checkAppVersion shows neither kind of update dialog, for the life of the process.
     */
    public static boolean updateDismissed;
    /**
     * Consumed once in onCreate: when true, the campaign id is taken from LoginActivity.campaignId
     * and the flag is set back to false.
     */
    public static boolean isCampInt;
    public static boolean loggingOut;
    /** Requests of the older screens in flight: each raises it when it starts and lowers it when done. */
    public static int requestsInFlight;
    /** Set by the older web screens while they are shown. */
    public static boolean isWebView, isWebfrag, isHelpfrag;
    /**
     * The older screens waited for this activity to preload the tasks. This activity preloads none:
     * each screen loads its own, so they are ready at once.
     */
    public boolean isTaskReady = true;
    /** The offer-wall SDK's agent, built in onCreate when the sign-in reply enabled it (else null). */
    public GaltaFenAgent galtaFenAgent;
    /** GetJar's client, made by the first showEarnPage. */
    public GetjarClient getjarClient;
    /**
     * Cleared by showHeader; this class never sets it true.
     */
    public boolean settingsOpen;
    public Header header;
    /**
     * Created in each onCreate and stored statically so that getHandler can return it to code with
     * no activity reference. It is null before the first onCreate.
     */
    static UiHandler uiHandler;
    /**
     * Made lazily on the first click of the secondary or tertiary button. onActivityResult
     * forwards request codes 1000 to 1003 to it.
     */
    public RechargeController rechargeController;
    /**
     * True from onSaveInstanceState until onPostResume. goBack pops nothing while it is set,
     * because the support fragment manager throws IllegalStateException for back-stack changes
     * after state has been saved.
     */
    private boolean isRestoring;
    private boolean isStarted = false;
    /**
     * Built once by showProgressDialog and reused for every later show and hide.
     */
    private Dialog progressDialog;
    /**
     * The fragment this activity last asked to show. getCurrentFragment instead reads what the
     * fragment manager actually shows.
     */
    private Fragment currentFragment;
    private TextView balanceText, dataBalanceText, referText;
    /**
     * A single FrontPageFragment made in onCreate. setupInitialFragment uses it as the home screen
     * and as the fallback.
     */
    private FrontPageFragment homeFragment;
    private DrawerLayout drawerLayout;
    private AppBarLayout appBar;
    private CoordinatorLayout coordinatorLayout;
    private FloatingActionButton fabMain, fabSecondary, fabTertiary;
    private Animation fabOpenAnim, fabOpenAnimSecond, fabCloseAnim, fabCloseAnimSecond, fabRotateAnim;
    /**
     * The app bar's elevation read at create time. The offset listener restores it on every screen
     * except the two settings fragments.
     */
    private float defaultElevation;
    private FyberHelper fyberHelper;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Null until either the delayed runnable from scheduleUpdateCheck or the first checkAppVersion
     * call creates it.
     */
    private LocationResolver deviceInfo;

    /**
     * Returns the handler from the last onCreate. Any message sent to it runs checkAppVersion on
     * the main thread, because the handler is built there in onCreate.
     */
    public static UiHandler getHandler() {
        return uiHandler;
    }

    /**
     * Picks the first screen only while currentFragment is still null: home when showHomeFirst is
     * set, else the factory's initial fragment (selecting index 0 in the factory), else home when
     * the factory returns null. The replace is not added to the back stack, so a back press on
     * this screen with an empty stack finishes the activity.
     */
    private void setupInitialFragment() {
        FragmentFactory factory = FragmentFactory.getInstance();
        BaseFragment fragment = factory.getInitialFragment(this);
        if (currentFragment == null) {

            if (showHomeFirst) {
                currentFragment = homeFragment;
            } else {
                if (fragment != null) {
                    factory.setSelected(0);
                    currentFragment = fragment;
                } else {
                    currentFragment = homeFragment;
                }
            }

        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment is tagged with its class name, the same as in showFragment, so fragments
        // can be looked up by tag either way.
        ft.replace(R.id.frame, currentFragment, currentFragment.getClass().getName()).commit();
    }

    /**
     * Wires the three floating buttons only when the prefs mark recharge as visible. Otherwise it
     * hides the main button and leaves the animations null; fetchUserInfo treats that null as the
     * sign to call this method again after the reply.
     */
    private void setupFab() {
        fabMain = (FloatingActionButton) findViewById(R.id.fab);
        fabSecondary = (FloatingActionButton) findViewById(R.id.fab1);
        fabTertiary = (FloatingActionButton) findViewById(R.id.fab2);
        if (!settings.isRechargeVisible()) {
            fabMain.setVisibility(View.GONE);
        } else {
            // Open and close are each loaded twice from the same resource because the shared
            // listener tells the steps apart by object identity. A single shared object could not
            // show whether the first or the second button had finished.
            fabOpenAnim = AnimationUtils.loadAnimation(this, R.anim.start_anim);
            fabOpenAnimSecond = AnimationUtils.loadAnimation(this, R.anim.start_anim);
            fabCloseAnim = AnimationUtils.loadAnimation(this, R.anim.close_anim);
            fabCloseAnimSecond = AnimationUtils.loadAnimation(this, R.anim.close_anim);
            fabRotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);

            AnimationListener listener = new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Chains the steps. When opening, the end of the secondary button's animation
                    // starts the tertiary button's. When closing, the end of the tertiary button's
                    // close starts the secondary's, and the end of that hides it, rotates the main
                    // button and restores the plus icon.
                    if (animation == fabOpenAnim) {
                        fabTertiary.startAnimation(fabOpenAnimSecond);
                        fabTertiary.setVisibility(View.VISIBLE);
                    } else if (animation == fabCloseAnimSecond) {
                        fabSecondary.startAnimation(fabCloseAnim);
                        fabTertiary.setVisibility(View.GONE);
                    } else if (animation == fabCloseAnim) {
                        fabSecondary.setVisibility(View.GONE);
                        fabMain.startAnimation(fabRotateAnim);
                        fabMain.setImageResource(R.drawable.plus);
                    }
                }
            };
            fabOpenAnim.setAnimationListener(listener);
            fabOpenAnimSecond.setAnimationListener(listener);
            fabCloseAnim.setAnimationListener(listener);
            fabCloseAnimSecond.setAnimationListener(listener);
            fabRotateAnim.setAnimationListener(listener);
            // From Lollipop on, the main button gets the scaled button padding as its margin on
            // all four sides and the secondary button gets it on top only. Older versions give
            // both a -20 pixel top margin and apply the changed params.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Resources r = getResources();
                float padding = r.getDimension(R.dimen.moj_button_padding_horizontal_material);
                int paddingDp = NetworkUtils.scaleDimension(this, padding);
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) fabMain.getLayoutParams();
                ViewGroup.MarginLayoutParams layoutParams1 =
                        (ViewGroup.MarginLayoutParams) fabSecondary.getLayoutParams();
                layoutParams.setMargins(paddingDp, paddingDp, paddingDp, paddingDp);
                layoutParams1.setMargins(0, paddingDp, 0, 0);
            } else {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) fabMain.getLayoutParams();
                ViewGroup.MarginLayoutParams layoutParams1 =
                        (ViewGroup.MarginLayoutParams) fabSecondary.getLayoutParams();
                layoutParams.setMargins(0, -20, 0, 0);
                layoutParams1.setMargins(0, -20, 0, 0);
                fabMain.setLayoutParams(layoutParams);
                fabSecondary.setLayoutParams(layoutParams1);
            }

            fabMain.setOnClickListener(onFabClickListener);
            fabSecondary.setOnClickListener(onFabClickListener);
            fabTertiary.setOnClickListener(onFabClickListener);
            // The app bar offset listener is added only here, so it exists only when recharge is
            // visible and the buttons are wired.
            setupAppBarListener();
        }
    }

    /**
     * The main button opens or closes the menu, judged by whether the secondary button is visible.
     * The secondary and tertiary buttons open recharge or other payouts when isDataBalanceEnough
     * is true, and the wallet dialog otherwise.
     */
    OnClickListener onFabClickListener = new OnClickListener() {
        @Override
        public void onClick(final View clicked) {

            // debounce click for 1 second
            clicked.setEnabled(false);
            clicked.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (clicked != null) {
                        clicked.setEnabled(true);
                    }
                }
            }, 1000);

            if (clicked == fabMain) {
                // A visible secondary button means the menu is open. Closing starts with the
                // tertiary button, and the listener chain hides the rest in turn.
                if (fabSecondary.getVisibility() == View.VISIBLE) {
                    fabTertiary.startAnimation(fabCloseAnimSecond);
                } else {
                    // Opening shows the secondary button at once and turns the main icon to a
                    // cross; the tertiary button appears when this animation ends.
                    fabSecondary.startAnimation(fabOpenAnim);
                    fabSecondary.setVisibility(View.VISIBLE);
                    fabMain.startAnimation(fabRotateAnim);
                    fabMain.setImageResource(R.drawable.cross);
                }
            } else if (clicked == fabSecondary) {
                if (rechargeController == null) {
                    rechargeController = new RechargeController();
                }
                if (isDataBalanceEnough()) {
                    rechargeController.showRechargeDialog(MainFragmentActivity.this, null);
                } else {
                    rechargeController.showWalletDialog(MainFragmentActivity.this, false);
                }
            } else if (clicked == fabTertiary) {
                if (rechargeController == null) {
                    rechargeController = new RechargeController();
                }
                if (isDataBalanceEnough()) {
                    rechargeController.showOtherPayouts(MainFragmentActivity.this);
                } else {
                    rechargeController.showWalletDialog(MainFragmentActivity.this, false);
                }
            }
        }
    };

    /**
     * Only creates the LocationResolver, 4000 ms later, on the main thread through the tab strip's
     * post. checkAppVersion sends nothing until this field is set.
     */
    private void scheduleUpdateCheck() {
        slidingTabs.postDelayed(new Runnable() {
            @Override
            public void run() {
                deviceInfo = new LocationResolver(MainFragmentActivity.this);
            }
        }, 4000);
    }

    /**
     * Opens page index 2 of the front page. It closes the drawer, then moves the existing pager
     * when the front page is shown and has more than two pages, or else pushes a new
     * FrontPageFragment set to start on page 2 onto the back stack.
     */
    OnClickListener onDrawerItemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (navigationDrawer.isDrawerOpen()) {
                navigationDrawer.toggleDrawer();
            }
            BaseFragment currentFragment = (BaseFragment) getCurrentFragment();

            if (currentFragment.getClass().equals(FrontPageFragment.class)) {
                if (FrontPageFragment.pager != null && FrontPageFragment.pager.getAdapter().getCount() > 2) {
                    FrontPageFragment.pager.setCurrentItem(2);
                }
            } else {
                FrontPageFragment fragment = new FrontPageFragment();
                fragment.currentPage = 2;
                MainFragmentActivity.this.showFragment(fragment, true);
            }
        }
    };


    /**
     * Shared by requestOffers and requestVideoOffers. An available ad's intent is launched;
     * request errors and missing ads end with nothing shown.
     */
    RequestCallback fyberCallback = new RequestCallback() {
        @Override
        public void onAdAvailable(Intent intent) {
            MainFragmentActivity.this.startActivity(intent);
        }

        @Override
        public void onRequestError(RequestError it) {
        }

        @Override
        public void onAdNotAvailable(AdFormat it) {
        }

    };

    /**
     * Shows a non-cancelable dialog whose only button opens the store page. It does not clear the
     * stored force flag, so onResume shows it again when the user comes back.
     */
    private void showUpdateDialog() {

        ArrayList<Object> dialogData = DialogUtils.showHtmlMessage(this, getString(R.string.app_newversion_avail));
        final Dialog dialog = (Dialog) dialogData.get(0);
        final TextView okButton = (TextView) dialogData.get(1);
        okButton.setText(getString(R.string.ok));
        dialog.setCancelable(false);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri;
                if (Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
                    uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.ralneno.theapp");
                } else {
                    uri = Uri.parse("market://details?id=" + getPackageName());
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                dialog.dismiss();
            }
        });

    }

    /**
     * True when any network listed by the connectivity manager whose type name is WIFI, MOBILE or
     * Cellular (case ignored) is connected. Other types never count, and an empty list gives
     * false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // test for connectivity with connectivity manager
        NetworkInfo[] mInfo = cm.getAllNetworkInfo();
        boolean connected = false;
        boolean mobileConnected = false;
        boolean wifiConnected = false;

        for (NetworkInfo ni : mInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    wifiConnected = true;
                }
            } else if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    mobileConnected = true;
                }
            } else if (ni.getTypeName().equalsIgnoreCase("Cellular")) {
                if (ni.isConnected()) {
                    mobileConnected = true;
                }
            }
        }

        if (wifiConnected || mobileConnected) {
            connected = true;
        }

        return connected;

    }

    /**
     * Re-applies the elevation on every offset change: zero while SettingsFragment2 or
     * SettingsFragment is shown, defaultElevation otherwise or when nothing is visible.
     */
    private void setupAppBarListener() {
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // do not show elevation if it's settings/profile fragment
                Fragment current = getCurrentFragment();
                if (current != null && (current.getClass() == SettingsFragment2.class
                        || current.getClass() == SettingsFragment.class)) {
                    ViewCompat.setElevation(appBarLayout, 0);
                } else {
                    ViewCompat.setElevation(appBarLayout, defaultElevation);
                }

            }
        });
    }

    /**
     * Posts the device id, country, state, city and fallback id to the app security URL and acts
     * on the JSON reply. When deviceInfo is still null it only creates the resolver and returns,
     * so that call sends nothing and a later message has to run the check again.
     */
    private void checkAppVersion() {
        Map<String, String> params = new LinkedHashMap<>();
        if (deviceInfo == null) {
            deviceInfo = new LocationResolver(MainFragmentActivity.this);
            return;
        }
        params.put("imei", deviceInfo.getDeviceId());
        params.put("country", deviceInfo.getCountry());
        params.put("state", deviceInfo.getState());
        params.put("city", deviceInfo.getCity());
        params.put("mobile", deviceInfo.getFallbackId());

        ApiClient.getInstance(this).post(settings.getBaseUrl() + settings.getAppSecurityUrl(), params,
                new ResponseCallback() {
                    @Override
                    public void onResponse(String responseString) {
                        // Null or blank replies are ignored. A JSON error or missing key is
                        // swallowed by the catch below, and no step after the failing one runs.
                        if (responseString != null && responseString.trim().length() > 0) {
                            String result;

                            try {
                                JSONObject responseObject = new JSONObject(responseString);
                                result = responseObject.getString("status");
                                // Status "2" shows session expired, and "1" starts the services
                                // and compares versions; any other status does nothing.
                                if (result.equals("2")) {
                                    DialogUtils.showSessionExpired(MainFragmentActivity.this);
                                } else if (result.equals("1")) {
                                    ServiceStarter.start(MainFragmentActivity.this);
                                    PackageInfo pInfo = null;
                                    int AppVersion = 0;

                                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                    AppVersion = pInfo.versionCode;
                                    int force = responseObject.getInt("force");
                                    // The server version is stored before the comparison, so
                                    // onResume can repeat the comparison later without a request.
                                    settings.setServerVersion(responseObject.getInt("version"));
                                    // For example, an installed versionCode of 41 against a server
                                    // version of 42 shows the optional dialog when force is 0, or
                                    // stores the force flag and shows the blocking dialog for any
                                    // other force value. A server version of 41 shows nothing.
                                    if (AppVersion < settings.getServerVersion()) {
                                        if (force == 0 && updateDismissed == false) {
                                            String aMessage = getString(R.string.new_version_update);
                                            ArrayList<Object> dialogData = DialogUtils.showHtmlMessage(MainFragmentActivity.this, aMessage);
                                            final Dialog dialog = (Dialog) dialogData.get(0);
                                            final TextView okButton = (TextView) dialogData.get(1);
                                            final TextView continueButton = (TextView) dialogData.get(2);
                                            continueButton.setText(getString(R.string.continue_txt));
                                            okButton.setText(getString(R.string.ok));
                                            continueButton.setVisibility(View.VISIBLE);
                                            okButton.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Uri uri;
                                                    if (Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
                                                        uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.ralneno.theapp");
                                                    } else {
                                                        uri = Uri.parse("market://details?id=" + getPackageName());
                                                    }
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                    startActivity(intent);
                                                    dialog.dismiss();
                                                }
                                            });
                                            // Continue only sets updateDismissed and closes the
                                            // dialog, so later checks in this process stay silent.
                                            continueButton.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View arg0) {
                                                    updateDismissed = true;
                                                    dialog.dismiss();
                                                }
                                            });
                                        } else if (updateDismissed == false) {
                                            // The forced update is kept in the prefs, so onResume
                                            // keeps showing the blocking dialog after the user
                                            // leaves and returns.
                                            settings.setForceUpdate(true);
                                            showUpdateDialog();
                                        }
                                    }
                                }
                            } catch (Exception ignored) {

                            }

                        }
                    }

                });

    }

    /**
     * Writes the three header stats from the prefs. referText is null until onCreate binds the
     * views, and then nothing is written. The referral and balance texts are rendered as HTML, and
     * the data total gets an MB suffix, so 250 becomes 250MB.
     */
    public void refreshStats() {
        if (referText != null) {
            referText.setText(Html.fromHtml(settings.getReferralReward()));
            dataBalanceText.setText(settings.getTotalData() + "MB");
            balanceText.setText(Html.fromHtml(settings.getUserBalance()));

        }
    }

    /**
     * Replaces the frame and pushes the change onto the back stack, using the class name as both
     * the tag and the entry name. onBackPressed later uses that name to find the top fragment by
     * tag. It also closes an open drawer and hides the keyboard.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {

        currentFragment = fragment;
        if (getCurrentFragment().getClass() == FrontPageFragment.class) {
            expandAppBar();
        }
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();

        fragTransaction.replace(R.id.frame, fragment, fragment.getClass().getName()).addToBackStack(fragment.getClass().getName()).commit();
        // hide navigation drawer if showing
        if (navigationDrawer.isDrawerOpen()) {
            navigationDrawer.toggleDrawer();
        }
        NetworkUtils.hideKeyboard(MainFragmentActivity.this);


    }

    /**
     * Shows the tabs, the other-offers label and, when recharge is visible, the main button; the
     * optional tabs stay hidden. clearOldTabs with refresh clears and reloads the tabs,
     * clearOldTabs alone only clears them, and refresh alone leaves them as they are.
     */
    public void showChrome(boolean clearOldTabs, boolean refresh) {
        slidingTabs.setVisibility(View.VISIBLE);
        if (optionalTabs != null) optionalTabs.setVisibility(View.GONE);
        findViewById(R.id.otherOffersTV).setVisibility(View.VISIBLE);
        if (settings.isRechargeVisible()) {
            fabMain.setVisibility(View.VISIBLE);
        }

        if (clearOldTabs && refresh) {
            tabManager.clearTabs();
            tabManager.reloadTabs();
        } else if (clearOldTabs) {
            tabManager.clearTabs();
        }
    }

    /**
     * Returns false for items it does not know, so onOptionsItemSelected passes them to super.
     * Privacy and T&C open a CloneFragment with the URL from the prefs; an exception while
     * building it is ignored and the item still counts as handled.
     */
    public boolean handleMenuItem(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                navigationDrawer.toggleDrawer();
                break;

            case R.id.action_privacy_policy:
                try {
                    CloneFragment fragment = new CloneFragment();
                    fragment.showHeader = true;
                    fragment.url = settings.getPpUrl();
                    showFragment(fragment, true);
                    fragment.setTitle("Privacy Policy");
                } catch (Exception ignored) {

                }
                break;
            case R.id.action_tnc:
                try {
                    CloneFragment fragment = new CloneFragment();
                    fragment.showHeader = true;
                    fragment.url = settings.getTcUrl();
                    showFragment(fragment, true);
                    fragment.setTitle("T&C");
                } catch (Exception ignored) {

                }
                break;

            case R.id.action_about:
                showFragment(new AboutFragment(), true);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Takes the last space-separated token of the stored balance text as the number, so "Balance
     * 25.5" gives 25.5, which is compared with the minimum recharge. A token that does not parse
     * counts as 0, so the result is then true only when the minimum is 0 or below.
     */
    public boolean isDataBalanceEnough() {
        String temp = settings.getUserBalance();
        String[] tokens = temp.split(" ");
        String last = tokens[tokens.length - 1];
        float balance = 0;
        try {
            balance = Float.parseFloat(last);
        } catch (Exception ignored) {
        }
        return (balance >= settings.getMinRecharge());
    }

    /**
     * Parses the trimmed data total and compares it with 100, so " 120 " gives true and "80"
     * false. Text that does not parse counts as 0 and gives false.
     */
    public boolean isBalanceFull() {
        float balance = 0;
        String temp = settings.getTotalData().trim();
        try {
            balance = Float.parseFloat(temp);
        } catch (Exception ignored) {
        }
        return (balance >= 100);
    }

    /**
     * Posts the user id and both tokens to the user goal data URL and hands a non-null reply to
     * ResponseParser along with this activity. A null reply shows the no-internet dialog. In both
     * cases the header stats are refreshed at the end.
     */
    public void fetchUserInfo() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userId", settings.getUserId());
        params.put("token", settings.getAccessToken());
        params.put("auth_token", settings.getAuthToken());

        ApiClient.getInstance(this).post(settings.getBaseUrl() + settings.getUserGoalDataUrl(), params, new ResponseCallback() {
            @Override
            public void onResponse(String res) {
                ResponseParser rp = new ResponseParser();
                if (res != null) {
                    rp.parse(res, MainFragmentActivity.this);
                    // The tabs and the buttons were built from the prefs before this reply; they
                    // follow the stored values now (the buttons are wired once).
                    if (fabOpenAnim == null) setupFab();
                    if (getCurrentFragment() instanceof FrontPageFragment) showChrome(true, true);
                    // status is read only after parse has run on the reply; "2" shows session
                    // expired.
                    if (rp.status.equals("2")) {
                        DialogUtils.showSessionExpired(MainFragmentActivity.this);
                    }
                } else {
                    // Some network problem has occurred
                    try {
                        DialogUtils.showNoInternet(MainFragmentActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                refreshStats();

            }
        });
    }

    /**
     * Starts the Fyber SDK with the app id from FyberHelper and this activity as the context.
     */
    public void launchFyberVideo() {
        Fyber.with(fyberHelper.getAppId(), this).start();
    }

    // Requesting offers
    public void requestOffers() {
        OfferWallRequester.create(fyberCallback).request(this);
    }

    public void requestVideoOffers() {
        RewardedVideoRequester.create(fyberCallback).request(this);
    }

    /**
     * Hides the progress dialog and pops one back-stack entry, but does nothing while isRestoring
     * is set.
     */
    public void goBack() {

        if(!isRestoring) {
            hideProgressDialog();
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Returns the first visible fragment in the manager's list other than the drawer, or null when
     * none is visible.
     */
    public Fragment getCurrentFragment() {
        Fragment f = null;
        List<Fragment> list = getSupportFragmentManager().getFragments();
        for (Fragment fragment : list) {
            if (fragment != null && fragment.isVisible() && !fragment.equals(navigationDrawer)) {
                f = fragment;
                break;
            }
        }
        return f;
    }

    /**
     * Hides the tabs, the label and all three buttons, and clears the tabs. showChrome brings back
     * only the main button.
     */
    public void hideChrome() {
        slidingTabs.setVisibility(View.GONE);
        if (optionalTabs != null) optionalTabs.setVisibility(View.GONE);
        findViewById(R.id.otherOffersTV).setVisibility(View.GONE);
        fabMain.setVisibility(View.GONE);
        fabSecondary.setVisibility(View.GONE);
        fabTertiary.setVisibility(View.GONE);
        tabManager.clearTabs();
    }

    /**
     * Feeds the app bar's behavior a nested pre-scroll with dy -1000, which moves the bar toward
     * its expanded state. consumed receives the amounts the behavior took. The app bar's layout
     * params must carry an AppBarLayout.Behavior, or the cast fails.
     */
    public void expandAppBar() {
        int[] consumed = new int[2];
        AppBarLayout appBar = (AppBarLayout) findViewById(R.id.appbar);
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) p.getBehavior();
        behavior.onNestedPreScroll(coordinatorLayout, appBar, null, 0, -1000, consumed);
    }

    /**
     * The dimension resource in pixels, truncated to a whole number by the cast.
     */
    public int getActionBarHeight() {
        return (int) getResources().getDimension(R.dimen.moj_action_bar_default_height_material);
    }

    /**
     * Builds the dialog once, with no title, no cancel and a dark blue spinner. It then shows the
     * dialog only when it is not already showing, so repeated calls leave a single dialog on
     * screen.
     */
    public void showProgressDialog() {

        if (progressDialog == null) {

            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            TextView progressMessage = (TextView) progressDialog.findViewById(R.id.message);
            progressMessage.setText(getString(R.string.please_wait) + "...");
            ProgressBar pgrsBar = (ProgressBar) progressDialog.findViewById(R.id.progress);
            Drawable drawable = pgrsBar.getIndeterminateDrawable();
            drawable.setColorFilter(getResources().getColor(R.color.dark_blue), PorterDuff.Mode.SRC_IN);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Alias of showProgressDialog; hideProgress below is likewise an alias of hideProgressDialog.
     */
    public void showProgress() {
        showProgressDialog();
    }

    public void hideProgress() {
        hideProgressDialog();
    }

    public void showTitle() {
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    public void hideTitle() {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /** Shows the options menu again after hideMenu. */
    public void showMenu() {
        optionsMenuEnabled = true;
        supportInvalidateOptionsMenu();
    }

    /**
     * Invalidating makes the framework call onCreateOptionsMenu again, which now leaves the menu
     * empty.
     */
    public void hideMenu() {
        optionsMenuEnabled = false;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void toggle() {
        navigationDrawer.toggleDrawer();
    }

    /** GetJar's earn page; throws IllegalStateException until getjarClient is connected. */
    public void showEarnPage() {
        if (getjarClient == null)
            getjarClient = new GetjarClient(this, new Constants(this).getGetjarAppToken());
        getjarClient.showEarnPage();
    }

    /**
     * Connects with the keys from Constants on every call, then shows the offer wall from the
     * connect instance.
     */
    public void showTapJoyWall() {
        Constants keys = new Constants(this);
        TapjoyConnect.requestTapjoyConnect(this, keys.getTapjoyAppID(), keys.getTapjoySecretKey());
        TapjoyConnect.getTapjoyConnectInstance().showOffers();
    }

    /**
     * Shows the stats header again for screens other than settings.
     */
    public void showHeader() {
        // Leaves the chrome untouched; only the flag is cleared and the app bar expanded.
        settingsOpen = false;
        expandAppBar();
    }

    /**
     * Settings uses the header for its edit icon; the tabs and buttons are hidden.
     */
    public void setupHeader() {
        hideChrome();
        expandAppBar();
    }

    /**
     * The same value as the action bar height.
     */
    public int getBottomBarHeight() {
        return getActionBarHeight();
    }

    /**
     * Routes results to the shown fragment or to the recharge controller. super runs unless a
     * fragment took request code 64206 or 64207.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean invokeDefault = true;
        switch (requestCode) {
            case 64206:
            case 64207:
                try {
                    try {
                        // SettingsFragment2 gets the result. Any other shown fragment is cast to
                        // FacebookResultFragment, and if that cast fails the FrontPageFragment
                        // cast is tried. If that fails too, or nothing is shown, the outer catch
                        // leaves invokeDefault true and super handles the result.
                        if (getCurrentFragment().getClass() == SettingsFragment2.class) {
                            ((SettingsFragment2) getCurrentFragment()).onActivityResult(requestCode, resultCode, data);
                        } else {
                            ((FacebookResultFragment) getCurrentFragment()).onActivityResult(requestCode, resultCode, data);
                        }

                        invokeDefault = false;
                    } catch (ClassCastException e) {
                        ((FrontPageFragment) getCurrentFragment()).onActivityResult(requestCode, resultCode, data);
                    }
                    invokeDefault = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 1000:
            case 1001:
            case 1002:
            case 1003:
                // The result is forwarded to rechargeController and super still runs. When
                // rechargeController is null, the exception is caught and only super runs.
                try {
                    rechargeController.onActivityResult(requestCode, resultCode, data);
                    invokeDefault = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

        if (invokeDefault) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // close drawer if open
        if (navigationDrawer.isDrawerOpen()) {
            navigationDrawer.toggleDrawer();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            if (backStackEnabled) {
                fm.getFragments();
                Fragment currFragment = null;
                String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();

                // Each flag expects a fragment type: ValidatingFragment, CloneFragment or
                // WebViewFragment. The cast throws if the top fragment is of another type.
                if (hasJsonFragment) {
                    currFragment = fm.findFragmentByTag(tag);
                    if (!((ValidatingFragment) currFragment).handleBackPress()) {
                        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                            goBack();
                        } else
                            MainFragmentActivity.this.finish();
                    }
                } else if (hasWebFragment) {
                    currFragment = fm.findFragmentByTag(tag);
                    if (!((CloneFragment) currFragment).handleBackPress()) {
                        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                            goBack();
                        } else
                            MainFragmentActivity.this.finish();
                    }
                } else if (hasFormFragment) {
                    currFragment = fm.findFragmentByTag(tag);
                    if (!((WebViewFragment) currFragment).goBackInHistory()) {
                        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                            goBack();
                        } else
                            MainFragmentActivity.this.finish();
                    }
                }

            } else {
                // first check if currently active fragment is profile fragment
                if (getCurrentFragment().getClass() == SettingsFragment2.class && tabManager.getEditIcon().getTag() == "0") {
                    ArrayList<Object> dialogData = DialogUtils.showHtmlMessage(MainFragmentActivity.this, "Do you want to save the changes?");
                    final CustomDialog dialog = (CustomDialog) dialogData.get(0);
                    final TextView positiveBtn = (TextView) dialogData.get(1);
                    final TextView negativeBtn = (TextView) dialogData.get(2);
                    positiveBtn.setText("YES");
                    negativeBtn.setVisibility(View.VISIBLE);
                    negativeBtn.setText("NO");
                    OnClickListener listener = new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.positive_button:
                                    dialog.dismiss();
                                    ((SettingsFragment2) getCurrentFragment()).submitProfile(true);
                                    break;

                                case R.id.negative_button:
                                    dialog.dismiss();
                                    MainFragmentActivity.this.finish();
                                    break;

                                default:
                                    break;
                            }
                        }

                    };
                    positiveBtn.setOnClickListener(listener);
                    negativeBtn.setOnClickListener(listener);
                } else if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                    goBack();
                } else
                    MainFragmentActivity.this.finish();
            }
        }
    }

    /**
     * Views are bound and the drawer set up before setupInitialFragment and the user-info request,
     * whose reply redraws them. setupFab runs here with the prefs as stored, and the reply calls
     * it again if it left the buttons unwired.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRestoring = false;

        instance = this;
        settings = new AppPrefs(this);
        // A missing connection only shows the no-internet dialog; creation carries on either way.
        if (!isNetworkAvailable()) {
            try {
                DialogUtils.showNoInternet(MainFragmentActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setContentView(R.layout.framelay);

        slidingTabs = (PagerSlidingTabStrip) findViewById(R.id.slidingTabs);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_content);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Read before any offset listener exists, so this is the layout's own elevation.
        defaultElevation = appBar.getTargetElevation();
        isLoaded = false;
        optionsMenuEnabled = true;

        uiHandler = new UiHandler();

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("isFirstTime")) {
            isFirstTime = extras.getBoolean("isFirstTime");
        }
        // A pushed campaign (SplashScreen's "campId", or the one LoginActivity kept) opens from the offers tab.
        if (isCampInt || extras != null && extras.containsKey("campId")) {
            OffersFragment.campId = isCampInt ? LoginActivity.campaignId : extras.getString("campId");
            showHomeFirst = true;
            isCampInt = false;
        }
        tabManager = TabManager.getInstance(this);


        navigationDrawer = (MenuFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        navigationDrawer.setupDrawer(R.id.navigation_drawer, drawerLayout);

        homeFragment = new FrontPageFragment();

        fyberHelper = new FyberHelper(this);

        settings = new AppPrefs(this);

        balanceText = (TextView) findViewById(R.id.balanceTV);
        dataBalanceText = (TextView) findViewById(R.id.dataBalTV);
        referText = (TextView) findViewById(R.id.referTV);
        header = new Header((ImageView) findViewById(R.id.editIV));
        isInitialized = true;

        // This class hides the dialog only in goBack, onPause and hideProgress.
        showProgressDialog();

        scheduleUpdateCheck();

        setupInitialFragment();

        fetchUserInfo();
        setupFab();
        refreshStats();

        // Records one event per create, named from the app name and the clone number string, when
        // Countly has been initialized.
        if (Countly.sharedInstance().isInitialized()) {

            String eventName = getString(R.string.app_name) + "-main-" + getString(R.string.mojo_clone_number);
            Countly.sharedInstance().recordEvent(eventName, 1);
        }

        // Logs a Firebase event carrying the user id and email from the prefs.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle mBundle = new Bundle();
        mBundle.putString("UserID", settings.getUserId());
        mBundle.putString("UserEmail", settings.getEmail());
        firebaseAnalytics.logEvent("MojoHome", mBundle);

        Constants keys = new Constants(this);
        // The agent starts only when Data reports it visible and both keys from Constants are
        // non-empty. Otherwise galtaFenAgent stays null and onDestroy skips it.
        if (new Data(this).isGaltaFenVisible() && keys.getGaltaFenAppId().length() > 0
                && keys.getGaltaFenSecretKey().length() > 0) {
            galtaFenAgent = new GaltaFenAgent(this, keys.getGaltaFenAppId(), keys.getGaltaFenSecretKey(),
                    settings.getUserId(), null, new GaltaFenEventListener() {
                        @Override
                        public void onReceivePoints(String point) {
                        }

                        // true marks the error handled, so the agent does not throw it.
                        @Override
                        public boolean onError(Error error) {
                            return true;
                        }
                    });
            galtaFenAgent.start();
        }
    }

    /**
     * Inflates the main menu only while optionsMenuEnabled is true; otherwise the result comes
     * from super.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean flag = false;
        if (optionsMenuEnabled) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_main, menu);
            flag = true;
        } else {
            flag = super.onCreateOptionsMenu(menu);
        }
        return flag;
    }

    /**
     * Clears AppGlobals.appInstance and stops the agent if one was started. deviceInfo is still
     * null when the activity ends before the delayed runnable has run; that exception, like any
     * from stopping updates, is swallowed.
     */
    @Override
    protected void onDestroy() {
        AppGlobals.appInstance = null;
        if (galtaFenAgent != null) {
            galtaFenAgent.stop();
        }

        try {
            deviceInfo.stopLocationUpdates();
        }
        catch(Exception e){

        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = handleMenuItem(item);
        if (!flag) {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    /**
     * Marks the app paused and DealsFragment3 as needing a refresh, hides the progress dialog and
     * tells the Facebook app events logger the app is inactive.
     */
    @Override
    protected void onPause() {
        super.onPause();

        appPaused = true;
        DealsFragment3.needsRefresh = true;
        hideProgressDialog();

        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        isRestoring = false;
    }

    /**
     * When the installed versionCode is below the stored server version and a forced update is
     * stored, the update dialog is shown and refreshStats is skipped. If the package lookup fails,
     * the version counts as 0, so any positive stored server version then shows the dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // called each time the activity is brought into focus
        appPaused = false;

        int appVersion = 0;
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appVersion < settings.getServerVersion() && settings.isForceUpdate()) {
            showUpdateDialog();
            return;
        }

        refreshStats();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Set before super so that goBack is already blocked while the state is saved.
        isRestoring = true;

        super.onSaveInstanceState(outState);
    }

    /**
     * When the signed-in user id differs from the one saved at the last start, the new id is saved
     * and the stored notification text is cleared.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!settings.getUserId().equals(settings.getSavedUserId())) {
            settings.setSavedUserId(settings.getUserId());
            settings.setNotification("");
        }

        if (Countly.sharedInstance().isInitialized()) {
            Countly.sharedInstance().onStart(this);
        }
    }

    /**
     * Countly is stopped before super.onStop, and any exception it throws is ignored so that
     * super.onStop still runs.
     */
    @Override
    protected void onStop() {
        if (Countly.sharedInstance().isInitialized()) {
            try {
                Countly.sharedInstance().onStop();
            } catch (Exception e) {

            }
        }
        super.onStop();
    }

    /**
     * The header's edit icon (editIV); a click goes to the fragment set with setFragment.
     */
    public class Header {
        private final ImageView editIcon;

        Header(ImageView editIcon) {
            this.editIcon = editIcon;
        }

        /**
         * Replaces any earlier click listener, so only the last one set runs.
         */
        public void setFragment(OnClickListener fragment) {
            editIcon.setOnClickListener(fragment);
        }

        /**
         * Hides the icon only; the click listener set earlier stays attached.
         */
        public void reset() {
            editIcon.setVisibility(View.GONE);
        }

        public void showEditIcon() {
            editIcon.setVisibility(View.VISIBLE);
        }

        public ImageView getEditIcon() {
            return editIcon;
        }
    }

    // runs the app version check when a message arrives
    public class UiHandler extends Handler {
        UiHandler() {
        }

        /**
         * The message's contents are not read: every message runs one check, on the main thread
         * for the handler made in onCreate.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            checkAppVersion();

        }
    }

}
