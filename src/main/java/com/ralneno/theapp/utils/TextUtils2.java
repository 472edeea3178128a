/*
 * Static helpers for views and strings: building a video thumbnail URL from a link, trimming phone
 * number prefixes, toasts, cross-fading two views, random background colours and relative time
 * labels. The class has no fields, so each helper works only on its arguments.
 */
package com.ralneno.theapp.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import com.ralneno.theapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtils2 {

	public static String getYoutubeThumbnail(String url, int quality)
	{
		String pattern = "/.*(?:youtu.be\\/|v\\/|u/\\w/|embed\\/|watch\\?.*&?v=)";

		Pattern link = Pattern.compile(pattern);
		Matcher matcher = link.matcher(url);
		if (matcher.find())
		{
			// Takes the 11 characters right after the matched prefix as the id; if fewer than 11
			// are left after the prefix, substring throws.
			String vid = url.substring(matcher.end(), matcher.end() + 11);

			String fmt = "";
			// Quality 1 and 2 choose the image variant; any other value returns an empty string,
			// as does a URL with no match.
			switch (quality)
			{
			case 1:
				fmt = String.format("http://img.youtube.com/vi/%s/mqdefault.jpg", vid);
				break;

			case 2:
				fmt = String.format("http://img.youtube.com/vi/%s/0.jpg", vid);
				break;
			}
			return fmt;
		}
		return "";
	}

	public static String normalizePhoneNumber(String phonenumber, String userCountryCode) 
	{
		String returnString = "";
		if (phonenumber == null) {
			returnString = "";
		}else {
			returnString = PhoneNumberUtils.stripSeparators(phonenumber);

			// userCountryCode must not be null. For example, "0-123-456" strips to "0123456" and
			// loses the leading 0, while "+44123" with no matching code loses its first three
			// characters and becomes "123".
			if (userCountryCode.length() > 0 && returnString.startsWith(userCountryCode)) {
				returnString = returnString.substring(userCountryCode.length());
			}else if (returnString.startsWith("+")) {

				returnString = returnString.substring(3);
			}else if (returnString.startsWith("0")) {

				returnString = returnString.substring(1);
			}
		}
		return returnString;
	}


	public static void showToast(Context context, View anchorView, String msg) 
	{
		// A null context shows nothing, and failures from the toast are logged instead of thrown.
		if (context != null) {

			try {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}catch (Exception ex)
			{
				Logger.log("Error"+ex.getMessage());
			}
		}
	}

	public static void crossFade(final View fromView, final View toView) {

		// One animation instance drives both views; its listener makes toView visible when it
		// starts and removes fromView from the layout when it ends.
		CrossFadeAnimation cfa = new CrossFadeAnimation(fromView, toView);
		cfa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				toView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				fromView.setVisibility(View.GONE);
			}
		});

		fromView.startAnimation(cfa);
		toView.startAnimation(cfa);
	}

	public static void randomizeBackground(View v, boolean forceGray) {

		Drawable back = v.getBackground();

		Random r = new Random();

		// mutate() gives this view its own drawable state, so the colour change does not spread to
		// other views that share the same resource. Each channel is drawn from 0 to 229; forceGray
		// only affects the gradient case, and other background types are left unchanged.
		if (back instanceof ShapeDrawable) {

			ShapeDrawable sd = (ShapeDrawable) back.mutate();
			sd.getPaint().setColor(
					Color.argb(255, r.nextInt(230), r.nextInt(230),
							r.nextInt(230)));
			v.setBackground(sd);
		} else if (back instanceof GradientDrawable) {

			GradientDrawable gd = (GradientDrawable) back.mutate();
			if (forceGray) {
				gd.setColor(v.getResources().getColor(R.color.gray_b));
			}else {
				gd.setColor(Color.argb(255, r.nextInt(230), r.nextInt(230),
						r.nextInt(230)));
			}
			v.setBackground(gd);
		}
	}

	public static String formatRelativeTime(String dateString, String format) 
	{
		String returnValue = "";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			Date date = sdf.parse(dateString);

			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			// The cutoff is yesterday at 23:59 with the current seconds; anything earlier is shown
			// as a calendar date.
			cal.add(Calendar.DATE, -1);
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);

			if (date.before(cal.getTime())) 
			{
				SimpleDateFormat dayFormat = new SimpleDateFormat("dd MMM yyyy");

				returnValue = dayFormat.format(date);

			}else {
				Calendar taken = Calendar.getInstance();
				taken.setTime(date);

				Date myDate = Calendar.getInstance(taken.getTimeZone()).getTime();

				// Example: a time 2 hours 5 minutes ago gives remtime -7,500,000 ms, so hours is 2
				// and the label is "2 hours ago"; below a full minute, anything under 5 seconds
				// reads as "moments ago".
				long remtime = date.getTime() - myDate.getTime(); 

				long seconds = Math.abs(remtime / (1000) % 60);
				long minutes = Math.abs((remtime / (1000 * 60)) % 60);
				long hours = Math.abs((remtime / (1000 * 60 * 60)) % 24);

				if (hours > 0) 
				{
					returnValue = hours + " hours ago";
				}else if (minutes > 0) {

					returnValue = minutes + " minutes ago";
				}else if (seconds >= 0) 
				{

					if (seconds < 5) 
					{
						returnValue = "moments ago";
					}else {

						returnValue = seconds + " seconds ago";	
					}
				}	
			}
		} catch (ParseException e) {
			// A string that cannot be parsed leaves the result empty.
			e.printStackTrace();
		}
		return returnValue;
	}
}
