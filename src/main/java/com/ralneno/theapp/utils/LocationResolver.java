/*
 * Works out the user's country, preferring a reverse-geocoded device location over the country of
 * the app locale. It reports completion by storing the country in AppPrefs and sending message 0
 * to the handler of MainFragmentActivity. The constructor does all the work: it reads the locale
 * country, checks the GPS and network providers, and tries the last known GPS fix, then the
 * network fix. onLocationReceived geocodes a fix or, without one, registers the listener for
 * network updates, whose callbacks feed back into it. Results live in static fields, so every
 * instance reports the last resolution.
 */
package com.ralneno.theapp.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;

import com.ralneno.theapp.MainFragmentActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationResolver {

	/**
	 * Set before each completion message, so later fixes or listener callbacks do not report
	 * again.
	 */
	public boolean resolved;
	private Context context;


	private static String country, state, city, addressLine;
	private static String deviceId = null;
	private static String fallbackId = null;

	private AppPrefs prefs;

	private LocationManager locationManager;

	public LocationResolver(Context context) {
		this.context = context;

		deviceId = "12345";

		prefs =  new AppPrefs(context);


		if (deviceId == null) {
			deviceId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}

		country = "";
		// The locale country is the fallback that is kept whenever no location can be geocoded.
		if (country == "" || country.length() == 0) {
			country = context.getApplicationContext().getResources()
					.getConfiguration().locale.getCountry();
		}

		state = "";
		city = "";
		addressLine = "";


		try {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// With both providers off there is nothing to wait for, so it completes at once with
			// the locale country.
			if (!isGPSEnabled && !isNetworkEnabled) {
				resolved = true;

				prefs.setLocalCountry(country);

				Message.obtain(MainFragmentActivity.getHandler(), 0).sendToTarget();
			} else {

				Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				if (isNetworkEnabled && location == null) {
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

					if (location == null && !resolved) {
						resolved = true;

						prefs.setLocalCountry(country);

						Message.obtain(MainFragmentActivity.getHandler(), 0).sendToTarget();
					}else if (!resolved) {
						onLocationReceived(location);
					}
				}else {
					onLocationReceived(location);
				}
			}

		} catch (Exception ex) {
			// Any failure while querying providers, such as a SecurityException when location
			// permission is missing, falls back to the locale country.
			ex.printStackTrace();

			resolved = true;

			prefs.setLocalCountry(country);

			Message.obtain(MainFragmentActivity.getHandler(), 0).sendToTarget();
		}
	}

	private void onLocationReceived(Location location) 
	{
		if (context != null) {

			if (location != null && !resolved) {
				resolved = true;

				try {
					// Updates are unregistered only for a GPS fix, and errors from this step are
					// ignored.
					if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
						locationManager.removeUpdates(locationListener);
					}
				}catch (Exception ex) {
				}

				Geocoder gcd = new Geocoder(context, Locale.getDefault());

				List<Address> addresses;

				try {
					// The geocoder lookup is retried once; if the retry throws IOException, it is
					// logged and the locale country stays.
					try {
						addresses = gcd.getFromLocation(location.getLatitude(),
								location.getLongitude(), 1);	

					}catch (Exception ex) {
						ex.printStackTrace();
						addresses = gcd.getFromLocation(location.getLatitude(),
								location.getLongitude(), 1);	
					}
					if (addresses.size() > 0) {

						city = addresses.get(0).getLocality();
						state = addresses.get(0).getAdminArea();
						country = addresses.get(0).getCountryCode();
						addressLine = addresses.get(0).getAddressLine(0);

						// The country code is replaced by the full country name when the geocoder
						// supplies a non-blank one.
						String cntryName = addresses.get(0).getCountryName();
						if (cntryName != null && cntryName.trim().length() > 0) {
							country = cntryName;
						}

					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				prefs.setLocalCountry(country);

				Message.obtain(MainFragmentActivity.getHandler(), 0).sendToTarget();

			}else {

				// Reached with no fix or after resolution; it listens for network fixes with no
				// minimum time or distance, then checks the last network fix again.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

				if (location == null && !resolved) {
					resolved = true;

					prefs.setLocalCountry(country);

					Message.obtain(MainFragmentActivity.getHandler(), 0).sendToTarget();
				}else if (!resolved) {

					onLocationReceived(location);
				}
			}
		}
	}

	LocationListener locationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {  
		}

		@Override
		public void onProviderEnabled(String provider) {  
		}

		@Override
		public void onProviderDisabled(String provider) 
		{  
		}

		@Override
		public void onLocationChanged(Location location) 
		{  
			onLocationReceived(location);
		}
	};


	public String getCountry() {
		return country;
	}

	public String getState() {
		return state;
	}

	public String getCity() {
		return city;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getFallbackId() {
		return fallbackId;
	}

	public void stopLocationUpdates() {
		try {
			locationManager.removeUpdates(locationListener);
		}catch (Exception ex) {
		}
	}
}
