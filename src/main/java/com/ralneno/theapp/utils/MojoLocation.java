/*
 * Reads a device identifier and a country code and, with the two-argument constructor,
 * reverse-geocodes the device location into city, state, country code and address line. All of
 * these values live in static fields read through the getters. The two-argument constructor
 * prefers a cached GPS fix. Failing that, it registers a network listener and also tries the
 * cached network fix. addressFromLoc geocodes only the first fix it gets, guarded by gotLocation,
 * and then posts message 0 to the splash screen handler. Paths that find no usable location post
 * that message at once, while the settings dialog paths post nothing. destroy unregisters the
 * listener.
 */
package com.ralneno.theapp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ralneno.theapp.SplashScreen;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MojoLocation {
	/**
	 * These fields are static, so every instance shares them; the two-argument constructor resets
	 * state, city and addressLine to "" before the lookup, so the getters return "" until
	 * geocoding fills them.
	 */
	private static String state;
	private static String city, imei;
	private LocationManager service;
	private Context con;
	private static String countryCode;

	private static String addressLine;
	/**
	 * Becomes true once the splash handler has been notified or a fix is being geocoded;
	 * addressFromLoc returns early when it is set, so later fixes are ignored.
	 */
	public boolean gotLocation;

	public MojoLocation(Context context) {
		TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// When getDeviceId yields null, the Settings.Secure ANDROID_ID string is used instead.
		imei = mngr.getDeviceId();
		if (imei == null) {
			imei = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		}

		countryCode = mngr.getSimCountryIso();
		// An empty SIM country ISO falls back to the country of the app's current locale; a
		// successful geocode later overwrites this value.
		if (countryCode == "" || countryCode.length() == 0) {
			countryCode = context.getApplicationContext().getResources().getConfiguration().locale.getCountry();
		}
	}

	/**
	 * Keeps the context in con, which the geocoder and the settings button both need; the
	 * one-argument constructor never sets con or service.
	 */
	public MojoLocation(Context context, boolean dialogAllowed) {
		con = context;
		TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		imei = mngr.getDeviceId();
		if (imei == null) {
			imei = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		}

		countryCode = mngr.getSimCountryIso();
		if (countryCode == "" || countryCode.length() == 0) {
			countryCode = con.getApplicationContext().getResources().getConfiguration().locale.getCountry();
		}

		state = "";
		city = "";
		addressLine = "";
		try {
			service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			boolean enabledGPS = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean enabledWiFi = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (enabledGPS || enabledWiFi) {
				// A cached GPS fix wins; the network provider is consulted only when GPS has no
				// cached fix.
				Location location = service.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (enabledWiFi && location == null) {
					// Zero minimum time and distance means any network update reaches
					// addressFromLoc; this listener stays registered until destroy, since
					// addressFromLoc removes it only for GPS fixes.
					service.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
					location = service.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					// A cached network fix is geocoded at once. With none, the splash is released
					// immediately, and gotLocation being true makes any later listener fix a
					// no-op.
					if (location != null || gotLocation == true) {
						if (!gotLocation) {
							addressFromLoc(location);
						}
					} else {
						gotLocation = true;
						Message.obtain(SplashScreen.getHandler(), 0).sendToTarget();
					}

				} else if (location != null) {
					// Here location is the cached GPS fix.
					addressFromLoc(location);
				} else {
					// No cached GPS fix and no network provider: the splash handler is notified at
					// once, as with no cached network fix.
					gotLocation = true;
					Message.obtain(SplashScreen.getHandler(), 0).sendToTarget();
				}
			} else {
				// Reached only when both providers are disabled. The dialog, when allowed, cannot be
				// cancelled and offers only the location settings screen; otherwise the splash
				// handler is notified at once.
				if (dialogAllowed && !enabledGPS) {
					new AlertDialog.Builder(context)
							.setTitle("Information")
							.setCancelable(false)
							.setMessage("Please turn on your location from the settings to get customized task.")
							.setPositiveButton("Settings", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									// On this path no message goes to the splash handler; the
									// dialog stays until the user opens the settings screen.
									con.startActivity(intent);
									dialog.dismiss();
								}
							}).show();
				} else if (dialogAllowed && !enabledWiFi) {
					new AlertDialog.Builder(context)
							.setTitle("Information")
							.setCancelable(false)
							.setMessage("Please turn on your location from the settings to get customized task.")
							.setPositiveButton("Settings", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									con.startActivity(intent);
									dialog.dismiss();
								}
							}).show();
				} else {
					gotLocation = true;
					Message.obtain(SplashScreen.getHandler(), 0).sendToTarget();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while querying the location service ends the wait exactly as if no
			// location were available.
			gotLocation = true;
			Message.obtain(SplashScreen.getHandler(), 0).sendToTarget();
		}

	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getState() {
		return state;
	}

	public String getCity() {
		return city;
	}

	public String getImei() {
		return imei;
	}

	public String getAddressLine() {
		return addressLine;
	}

	/**
	 * Only onLocationChanged acts; provider and status changes are ignored.
	 */
	LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {

			addressFromLoc(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Ignores null fixes and any fix after the first, then marks the lookup done and stops GPS
	 * updates for a GPS fix. It asks the geocoder for at most one address and copies its locality,
	 * admin area, country code and first address line, any of which may be null. The splash
	 * handler is notified after a successful lookup, and also when it ends in an IOException.
	 */
	private void addressFromLoc(Location location) {

		if (location == null || gotLocation) {
			return;
		}
		gotLocation = true;

		if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
			service.removeUpdates(locationListener);
		}
		Geocoder gcd = new Geocoder(con, Locale.getDefault());
		List<Address> addresses;
		try {
			// A first failure of any kind triggers exactly one retry; an IOException from that
			// retry lands in the outer catch, leaving the fields unchanged.
			try {
				addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1); // Here 1 represent max location result to returned

			} catch (Exception e) {
				e.printStackTrace();
				addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1); // Here 1 represent max location result to returned
			}
			// An empty result keeps the cleared "" values, along with the SIM or locale country
			// code.
			if (addresses.size() > 0) {

				city = addresses.get(0).getLocality();
				state = addresses.get(0).getAdminArea();
				countryCode = addresses.get(0).getCountryCode();
				addressLine = addresses.get(0).getAddressLine(0);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		Message.obtain(SplashScreen.getHandler(), 0).sendToTarget();
	}

	public void destroy() {
		try {
			// With the one-argument constructor service is null; the resulting exception is
			// swallowed here.
			service.removeUpdates(locationListener);
		} catch (Exception e) {
		}
	}

}
