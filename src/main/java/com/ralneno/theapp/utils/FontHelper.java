/*
 * Applies font files bundled in the app assets to text views, and can rescale the text size by the
 * multiplier from AppPrefs. Each typeface is loaded from assets on first use and cached in a
 * static field, so later calls on any screen reuse the same Typeface object. The scaled variants
 * set sizes in raw pixels, taken either from the view's current size or from a button dimension
 * resource, so calling them twice on one view compounds the scaling.
 */
package com.ralneno.theapp.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralneno.theapp.R;

public class FontHelper {

	static Typeface robotoLightTypeface;
	static Typeface bebasTypeface;
	static Typeface bebasSecondaryTypeface;
	static Typeface titilliumTypeface;

	/**
	 * Views that are not TextView instances are left unchanged, and the font is loaded only when a
	 * view is passed.
	 */
	public static void applyRobotoLight(Context context, View textView) {
		if (textView != null) {
			if (robotoLightTypeface == null) {
				robotoLightTypeface = Typeface.createFromAsset(context.getAssets(),
						"fonts/roboto_light.ttf");
			}
			if (TextView.class.isInstance(textView)) {
				((TextView)textView).setTypeface(robotoLightTypeface);
			} else if (Button.class.isInstance(textView)) {
				((Button)textView).setTypeface(robotoLightTypeface);
			}
		}
    }

	/**
	 * Multiplies the view's current pixel size: 20px with multiplier 1.5 becomes 30px, and a
	 * second call on the same view gives 45px.
	 */
	public static void applyBebasScaled(TextView tv, Context context) {

		AppPrefs prefs = new AppPrefs(context);

		if (bebasTypeface == null) {
			bebasTypeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/bebas.ttf");
		}

		if (tv != null) {
			tv.setTypeface(bebasTypeface);

			float ts = tv.getTextSize();

			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts * prefs.getFontMultiplier2());
		}

	}

	public static void applyBebasButton(TextView tv, Context context) {

		AppPrefs prefs = new AppPrefs(context);

		if (bebasTypeface == null) {
			bebasTypeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/bebas.ttf");
		}

		if (tv != null) {
			tv.setTypeface(bebasTypeface);

			// Adds 2px to the button dimension before scaling, so a 28px dimension with multiplier
			// 2 gives (30 * 2) / 2 = 30px.
			float increasedFontSize = context.getResources().getDimension(R.dimen.moj_text_size_button_material) + 2;

			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, increasedFontSize * prefs.getFontMultiplier2() / 2);
		}

	}

	public static void applyBebasHalfScaled(TextView tv, Context context) {

		AppPrefs prefs = new AppPrefs(context);

		if (bebasSecondaryTypeface == null) {
			bebasTypeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/bebas.ttf");
		}

		if (tv != null) {
			tv.setTypeface(bebasTypeface);

			float ts = tv.getTextSize();

			// Halves the scaled size, so 20px with multiplier 1.5 gives 15px.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (ts * prefs.getFontMultiplier2()) / 2);
		}

	}

	public static void applyTitillium(TextView tv, Context context) {

		if (titilliumTypeface == null) {
			titilliumTypeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/titilliumreg.ttf");
		}

		if (tv != null) {
			tv.setTypeface(titilliumTypeface);
		}

	}

	public static void applyTitilliumButton(TextView tv, Context context) {

		AppPrefs prefs = new AppPrefs(context);


		if (titilliumTypeface == null) {
			titilliumTypeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/titilliumreg.ttf");
		}

		if (tv != null) {
			tv.setTypeface(titilliumTypeface);

            // Unlike the Bebas button variant, no 2px is added before scaling.
            float increasedFontSize = context.getResources().getDimension(R.dimen.moj_text_size_button_material);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, increasedFontSize * prefs.getFontMultiplier2() / 2);
        }

	}
}
