/*
 * Turns a push broadcast carrying a JSON payload into a status-bar notification. onReceive acts
 * only on the UPDATE_STATUS action and parses the payload's data extra. It posts nothing unless
 * the JSON has an adstuck_val text, which becomes the message. On JELLY_BEAN and later it passes
 * the fields to showBoardingPassNotif, which downloads an image off the main thread and builds an
 * expanded custom view, falling back to big-text style if the image fails; older releases use the
 * static generateNotification. In every path the JSON case value picks what a tap opens: 0 the
 * splash screen, 1 the customdata URI, 2 a store page, 3 the splash screen carrying the campaign
 * id.
 */
package com.ralneno.theapp;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class MyCustomReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("Got it");
		try {
			// If getAction() returns null, equals throws and the outer catch swallows it, so the
			// broadcast is ignored.
			if (intent.getAction().equals("com.ralneno.theapp.UPDATE_STATUS")) {
				JSONObject json;
				// A missing extra or malformed JSON leaves an empty object here, so the has check
				// below fails and no notification is posted instead of the receiver aborting.
				try {
					json = new JSONObject(intent.getExtras().getString(
							"com.parse.Data"));
					System.out.println("Dev=======>"
							+ intent.getExtras().getString("com.parse.Data"));
				} catch (Exception e) {
					json = new JSONObject();
					e.printStackTrace();
				}

				// optInt and optString return 0 and an empty string for absent keys, so a payload
				// without case or id opens the splash screen and posts under id 0, replacing any
				// earlier notification with id 0.
				if (json.has("adstuck_val")) {
					String title = json.getString("adstuck_val");
					// Custom expanded views (bigContentView) need API 16, so older devices get the
					// plain notification from generateNotification.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						showBoardingPassNotif(context, json.optInt("case"),
								json.optString("customdata"), title,
								json.optString("icon"),
								json.optString("button_one"),
								json.optString("button_two"),
								json.optString("campaign_id"),
								json.optInt("id"));
					else
						generateNotification(context, json.optInt("case"),
								title, json.optString("customdata"),
								json.optString("campaign_id"),
								json.optInt("id"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Builds the base notification at once, then downloads imgUrl in an AsyncTask; the
	 * notification is posted only from onPostExecute on the main thread, so nothing appears until
	 * the download ends. button1 and button2 are used only as the two clickable labels of case 2.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showBoardingPassNotif(final Context context,final int notifType, final String customData,
			String title, final String imgUrl,
			String button1, String button2, final String campaignId,final int id) {

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// This object gets its tap action and expanded view later in onPostExecute; the image-less
		// branch builds its own notification instead, so it has no vibration or sound from here.
		Notification notif = new Notification.Builder(context)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(title).setSmallIcon(R.drawable.app_icon)
				.setVibrate(new long[] { 500, 500 })
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setAutoCancel(true).build();

		// execute() is called with no arguments, so params is empty and the task reads imgUrl from
		// the enclosing method's final parameter.
		new AsyncTask<String, String, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				InputStream in;
				// A malformed or empty imgUrl, or any I/O failure, returns null, which sends
				// onPostExecute to the image-less branch; decodeStream also returns null for data
				// that is not an image.
				try {
					in = (InputStream) new URL(imgUrl).getContent();
					return BitmapFactory.decodeStream(in);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);

				// With an image, the case value picks both the layout and the actions; a case
				// outside 0 to 3 leaves bpView null and sets no contentIntent, and the
				// notification is still posted.
				if (result != null) {
					RemoteViews bpView = null;
					switch (notifType) {
					case 0:
						System.out.println("Dev in case 0");
						bpView = new RemoteViews(context.getPackageName(),
								R.layout.notif_normal_case);
						// setBitmap has setImageBitmap called on the ImageView by reflection when
						// the remote view is inflated in the notification shade.
						bpView.setBitmap(R.id.imageView, "setImageBitmap",
								result);
						bpView.setTextViewText(R.id.title, title);
						Intent notificationIntent = new Intent(context,
								SplashScreen.class);
						PendingIntent contentIntent = PendingIntent
								.getActivity(context, 0, notificationIntent, 0);
						notif.contentIntent = contentIntent;
						break;
					case 1:
						bpView = new RemoteViews(context.getPackageName(),
								R.layout.notif_normal_case);
						bpView.setBitmap(R.id.imageView, "setImageBitmap",
								result);
						bpView.setTextViewText(R.id.title, title);
						// Uri.parse does not validate customData, so the payload's text becomes
						// the ACTION_VIEW target as it is.
						Intent notificationIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(customData));
						PendingIntent contentIntent1 = PendingIntent
								.getActivity(context, 0, notificationIntent1, 0);
						notif.contentIntent = contentIntent1;
						break;
					case 2:
						bpView = new RemoteViews(context.getPackageName(),
								R.layout.notif_boarding_pass);
						bpView.setTextViewText(R.id.origin_text_view, button1);
						bpView.setTextViewText(R.id.destination_text_view,
								button2);
						bpView.setTextViewText(R.id.title, title);
						bpView.setBitmap(R.id.imageView, "setImageBitmap",
								result);
						// This initial value is always replaced: the manufacturer check picks the
						// vendor store link, otherwise a market: URI built from this package name.
						Uri marketUri = Uri.parse("https://app.example/");

						if (android.os.Build.MANUFACTURER.equalsIgnoreCase("amazon"))
							marketUri = Uri
									.parse("http://www.amazon.com/gp/mas/dl/android?p=com.ralneno.theapp");
						else
							marketUri = Uri.parse("market://details?id="
									+ context.getPackageName());

						Intent notificationIntent2 = new Intent(
								Intent.ACTION_VIEW, marketUri);
						PendingIntent contentIntent2 = PendingIntent
								.getActivity(context, 0, notificationIntent2, 0);
						// In this layout the two labels act as buttons, the origin label opening
						// the store page and the destination label the splash screen; the
						// notification body itself gets no contentIntent in this case.
						bpView.setOnClickPendingIntent(R.id.origin_text_view,
								contentIntent2);
						Intent notificationIntent3 = new Intent(context,
								SplashScreen.class);
						PendingIntent contentIntent3 = PendingIntent
								.getActivity(context, 0, notificationIntent3, 0);
						bpView.setOnClickPendingIntent(
								R.id.destination_text_view, contentIntent3);
						break;
					case 3:
						bpView = new RemoteViews(context.getPackageName(),
								R.layout.notif_normal_case);
						bpView.setBitmap(R.id.imageView, "setImageBitmap",
								result);
						bpView.setTextViewText(R.id.title, title);
						Intent notificationIntent4 = new Intent(context,
								SplashScreen.class);
						notificationIntent4.putExtra("campId", campaignId);
						// All these PendingIntents use request code 0, and extras do not count
						// when matching, so FLAG_UPDATE_CURRENT is what makes an existing match
						// carry the new campId.
						PendingIntent contentIntent4 = PendingIntent
								.getActivity(context, 0, notificationIntent4,
										PendingIntent.FLAG_UPDATE_CURRENT);
						notif.contentIntent = contentIntent4;
						break;
					}
					// Assigning flags drops any earlier flag bits and leaves only auto-cancel,
					// which the builder had already set.
					notif.flags = Notification.FLAG_AUTO_CANCEL;
					notif.bigContentView = bpView;
					nm.notify(id, notif);
				} else {
					// Without an image, fall back to a plain big-text notification
					Notification notif = new Notification.Builder(context)
							.setContentTitle("Mojo : the app")
							.setContentText(title)
							.setSmallIcon(R.drawable.app_icon)
							.setStyle(new Notification.BigTextStyle().bigText(title)).build();
					
					// Mirrors the cases above but sets only contentIntent, since there is no
					// custom view; in case 2 a tap on the body opens the store page.
					PendingIntent contentIntent;
					switch (notifType) {
					case 0:
						System.out.println("Dev in case 0");
						Intent notificationIntent = new Intent(context,
								SplashScreen.class);
						contentIntent = PendingIntent
								.getActivity(context, 0, notificationIntent, 0);
						notif.contentIntent = contentIntent;
						break;
					case 1:
						Intent notificationIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(customData));
						contentIntent = PendingIntent
								.getActivity(context, 0, notificationIntent1, 0);
						notif.contentIntent = contentIntent;
						break;
					case 2:
						Uri marketUri = Uri.parse("https://app.example/");

						if (android.os.Build.MANUFACTURER.equalsIgnoreCase("amazon"))
							marketUri = Uri
									.parse("http://www.amazon.com/gp/mas/dl/android?p=com.ralneno.theapp");
						else
							marketUri = Uri.parse("market://details?id="
									+ context.getPackageName());

						Intent notificationIntent2 = new Intent(
								Intent.ACTION_VIEW, marketUri);
						contentIntent = PendingIntent
								.getActivity(context, 0, notificationIntent2, 0);
						notif.contentIntent = contentIntent;
						break;
					case 3:
						Intent notificationIntent4 = new Intent(context,
								SplashScreen.class);
						notificationIntent4.putExtra("campId", campaignId);
						contentIntent = PendingIntent
								.getActivity(context, 0, notificationIntent4,
										PendingIntent.FLAG_UPDATE_CURRENT);
						notif.contentIntent = contentIntent;
						break;
					}
					notif.flags = Notification.FLAG_AUTO_CANCEL;
					nm.notify(id, notif);
					

				}
				System.out.println("Dev====>"+result);

			}
		}.execute();

	}

	/**
	 * Pre-JELLY_BEAN path: the Notification constructor sets icon, ticker text and timestamp, and
	 * setLatestEventInfo later supplies title, message and tap action together.
	 */
	public static void generateNotification(Context context,int notifType,
			String message, String notifAction, String campId,int id) {
		int icon = R.drawable.app_icon;
		long when = System.currentTimeMillis();
		Intent notificationIntent4 = null;
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		String title = context.getString(R.string.app_name);

		// Stays null when notifType is outside 0 to 3, so the notification then has no tap action.
		PendingIntent contentIntent = null;
		Uri marketUri;
		Intent notificationIntent;
		switch (notifType) {
		case 0:
			notificationIntent = new Intent(context, SplashScreen.class);
			contentIntent = PendingIntent
					.getActivity(context, 0, notificationIntent, 0);
			break;
		case 1:
			notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notifAction));
			contentIntent = PendingIntent
					.getActivity(context, 0, notificationIntent, 0);
			break;
		case 2:
			marketUri = Uri.parse("https://app.example/");

			if (android.os.Build.MANUFACTURER.equalsIgnoreCase("amazon"))
				marketUri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.ralneno.theapp");
			else
				marketUri = Uri.parse("market://details?id="
						+ context.getPackageName());

			notificationIntent = new Intent(
					Intent.ACTION_VIEW, marketUri);
			contentIntent = PendingIntent
					.getActivity(context, 0, notificationIntent, 0);
			break;
		case 3:
			notificationIntent4 = new Intent(context,
					SplashScreen.class);
			notificationIntent4.putExtra("campId", campId);
			contentIntent = PendingIntent
					.getActivity(context, 0, notificationIntent4,
							PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		}
		notification.setLatestEventInfo(context, title, message, contentIntent);
		notification.vibrate = new long[] { 500, 500 };
		notification.sound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Auto-cancel is assigned first and lights are then OR-ed in, so both flags survive.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		// Posting under the payload's id replaces a notification already shown with that id
		// instead of adding another.
		notificationManager.notify(id, notification);

	}

}
