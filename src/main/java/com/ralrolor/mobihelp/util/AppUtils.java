/*
 * Static helpers for the Mobihelp screens and setup; none of them keeps state, and each works only
 * on the Context or Activity passed in. checkSetup asks the PackageManager whether MobihelpService
 * and two permissions are declared, and turns a missing one into MobihelpInitException. initialize
 * opens the local store. The rest show toasts, set up the action bar, hide the footer when
 * AppConfig says so, hide the soft keyboard and test the SDK level.
 */
package com.ralrolor.mobihelp.util;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ralrolor.mobihelp.R;
import com.ralrolor.mobihelp.c.LocalStore;
import com.ralrolor.mobihelp.exception.MobihelpInitException;
import com.ralrolor.mobihelp.service.MobihelpService;

import java.util.Arrays;

public class AppUtils {

	/** Opening the local store creates its tables on the first run. */
	public static void initialize(Context context) {
		new LocalStore(context);
	}

	/** Checks that the manifest declares MobihelpService and the permissions Mobihelp needs. */
	public static void checkSetup(Context context) throws MobihelpInitException {
		PackageManager pm = context.getPackageManager();
		try {
			// getServiceInfo throws NameNotFoundException when the service is not in the manifest,
			// so the permission loop runs only after that lookup has passed.
			pm.getServiceInfo(new ComponentName(context, MobihelpService.class), 0);
			// requestedPermissions is null when the manifest requests no permissions, and the null
			// check below then counts every needed permission as missing.
			String[] declared = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			for (String permission : new String[] { Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE }) {
				// The first missing permission ends the check. INTERNET is tested before
				// ACCESS_NETWORK_STATE, so when both are absent only INTERNET is named.
				if (declared == null || !Arrays.asList(declared).contains(permission)) {
					throw new MobihelpInitException("Mobihelp needs " + permission + " in AndroidManifest.xml");
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new MobihelpInitException("MobihelpService is not declared in AndroidManifest.xml");
		}
	}

	/** True when a network is connected; otherwise shows a toast if asked to. */
	public static boolean checkNetworkConnection(Context context, boolean showToast) {
		// getActiveNetworkInfo returns null when no network is active. A network that is only
		// connecting is active but not connected, so it also counts as no connection.
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		if (!connected && showToast) {
			Toast.makeText(context, R.string.mobihelp_message_no_network, Toast.LENGTH_LONG).show();
		}
		return connected;
	}

	public static void showAppDisabledMessage(Context context) {
		Toast.makeText(context, R.string.mobihelp_message_app_disabled, Toast.LENGTH_LONG).show();
	}

	public static void showSupportDisabled(Context context) {
		Toast.makeText(context, R.string.mobihelp_message_support_disabled, Toast.LENGTH_LONG).show();
	}

	/** Shows the Up button and, unless titleRes is 0, the title. */
	public static void setupActionBar(AppCompatActivity activity, int titleRes) {
		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			// Resource id 0 means keep the current title; the one-argument overload passes it.
			if (titleRes != 0) {
				actionBar.setTitle(titleRes);
			}
		}
	}

	public static void setupActionBar(AppCompatActivity activity) {
		setupActionBar(activity, 0);
	}

	public static void setActivityTitle(Activity activity, int titleRes) {
		activity.setTitle(titleRes);
	}

	/** Hides the footer when the app's config asked for it. */
	public static void prepareLayout(Activity activity) {
		View footer = activity.findViewById(R.id.mobihelp_footer);
		// The footer is looked up first, so layouts without mobihelp_footer never read AppConfig.
		if (footer != null && new AppConfig(activity).isFooterHidden()) {
			footer.setVisibility(View.GONE);
		}
	}

	/**
	 * Flags 0 hide the keyboard whether it was shown implicitly or explicitly.
	 */
	public static void hideSoftKeyboard(Context context, IBinder windowToken) {
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(windowToken, 0);
	}

	public static boolean isJellyBeanOrAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
