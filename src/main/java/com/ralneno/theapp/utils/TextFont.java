/*
 * Applies bundled typefaces from the app's assets to text views and buttons, and most methods also
 * rescale the text by a factor. Each typeface is loaded on first use and kept in a static field
 * shared by every call, so later calls reuse it. Scaling methods take getTextSize, which returns
 * pixels, multiply it by a factor built from a Data instance or a resource, and pass the result to
 * setTextSize, which reads it as sp; each call therefore compounds on the size left by the
 * previous one.
 */
package com.ralneno.theapp.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralneno.theapp.R;

public class TextFont 
{
	 /**
	  * Null until first use and not cleared by this class. titleTF1 and titleTF2 both load
	  * titilliumreg, and titleTF3 and appTitle both load titillium, each into its own field.
	  */
	 static Typeface textTF, titleTF, titleTF1, titleTF2, titleTF3,appTitle;
	
	public static void setAppTitleFont(TextView text,Context context)
	{
		Data mdata=new Data(context);
		
		if(appTitle==null)
			appTitle=Typeface.createFromAsset(context.getAssets(),
					"fonts/titillium.ttf");
		if(text!=null)
			text.setTypeface(appTitle);
		
	}
	/**
	 * Sets the typeface only, leaving the size untouched.
	 */
	public static void changeTextFont(TextView text,Context context)
	{
		
		// Shared by the three changeTextFont overloads, so whichever runs first loads the asset.
		if(textTF==null)
			textTF=Typeface.createFromAsset(context.getAssets(),
				"fonts/custom_font.ttf");
		if(text!=null)
	     text.setTypeface(textTF);
		
	}
	public static void changeTextFont(Button text,Context context)
	{
		
		if(textTF==null)
			textTF=Typeface.createFromAsset(context.getAssets(),
				"fonts/custom_font.ttf");
		if(text!=null)
	     text.setTypeface(textTF);
		
	}
	public static void changeTextFont(EditText et,Context context)
	{
		if(textTF==null)
			textTF=Typeface.createFromAsset(context.getAssets(),
				"fonts/custom_font.ttf");
		if(et!=null)	
	     et.setTypeface(textTF);
	}
	public static void ChangeMoneyFont(TextView text,Context context)
	{
		
		Data mdata=new Data(context);
		
		if(titleTF==null)
			titleTF=Typeface.createFromAsset(context.getAssets(),
					"fonts/bebas.ttf");
		if(text!=null)
			text.setTypeface(titleTF);
		// Example: a 30 px size with fontmult1 of 2.4 gives 30 * (2.4 / 1.2) = 60, applied as 60
		// sp.
		text.setTextSize((float) (text.getTextSize() *( mdata.fontmult1/1.2)));
		
	}
	
	public static void ChangePayoutAmountFont(TextView text,Context context)
	{
		
		Data mdata=new Data(context);
		
		if(titleTF==null)
			titleTF=Typeface.createFromAsset(context.getAssets(),
					"fonts/bebas.ttf");
		if(text!=null)
			text.setTypeface(titleTF);
		// Same as ChangeMoneyFont but divided by 1.65, so a fontmult1 of 1.65 keeps the pixel
		// value unchanged.
		text.setTextSize((float) (text.getTextSize() *( mdata.fontmult1/1.65)));
		
	}
	
	public static void ChangeLowerFont(TextView text,Context context)
	{
			
			Data mdata=new Data(context);
			
			if(titleTF==null)
				titleTF=Typeface.createFromAsset(context.getAssets(),
						"fonts/bebas.ttf");
			if(text!=null)
				text.setTypeface(titleTF);
			text.setTextSize(text.getTextSize() *(mdata.getFontMult2()));
			
		  }
	
	public static void ChangeLowerFont3(TextView text,Context context)
	{
			
			Data mdata=new Data(context);
			
			if(titleTF==null)
				titleTF=Typeface.createFromAsset(context.getAssets(),
						"fonts/bebas.ttf");
			if(text!=null)
				text.setTypeface(titleTF);
			// Two thirds of the ChangeLowerFont factor: with getFontMult2 of 1.5 the size is
			// multiplied by exactly 1.
			text.setTextSize((float) (text.getTextSize() *( mdata.getFontMult2()/1.5)));
			
		}
	
	
	public static void ChangeLowerFont2(TextView text,Context context)
	{
		
		Data mdata=new Data(context);
		
		if(titleTF==null)
			titleTF=Typeface.createFromAsset(context.getAssets(),
					"fonts/bebas.ttf");
		if(text!=null)
			text.setTypeface(titleTF);
		// Example: 36 px with getFontMult2 of 1.5 gives 36 * 0.75 = 27.
		text.setTextSize(text.getTextSize()*(mdata.getFontMult2()/2f));
		
	}
	
	
	public static void ChangeLowerTextFont(TextView text,Context context)
	{
		if(titleTF1==null)
			titleTF1=Typeface.createFromAsset(context.getAssets(),
					"fonts/titilliumreg.ttf");
		if(text!=null)
		text.setTypeface(titleTF1);
	}
	public static void ChangeOutOfFont(TextView text,Context context)
	{
		
		Data mdata=new Data(context);
		
		if(titleTF==null)
			titleTF=Typeface.createFromAsset(context.getAssets(),
					"fonts/bebas.ttf");
		if(text!=null)
			text.setTypeface(titleTF);
		
		// Uses getFontMult, not getFontMult2, divided by 3.
		text.setTextSize(text.getTextSize()*(mdata.getFontMult()/3f));
		
	}
	public static void ChangeNameTextFont(TextView text,Context context)
	{
		
		Data mdata=new Data(context);
		
		if(titleTF1==null)
			titleTF1=Typeface.createFromAsset(context.getAssets(),
					"fonts/titilliumreg.ttf");
		if(text!=null)
			text.setTypeface(titleTF1);
		
		// Example: 40 px with getFontMult2 of 1 gives 26.
		text.setTextSize((float) (text.getTextSize() * mdata.getFontMult2()*0.65));
		
	}
	
	public static void nameBoldFont(TextView text,Context context)
	{
		
		Data mdata=new Data(context);
		
		if(titleTF3==null)
			titleTF3=Typeface.createFromAsset(context.getAssets(),
					"fonts/titillium.ttf");
		if(text!=null)
			text.setTypeface(titleTF3);
		
		text.setTextSize((float) (text.getTextSize() * mdata.getFontMult2()*0.65));
		
	}
	
	public static void ChangeLabelTextFont(TextView text,Context context)
	{
		Data mdata=new Data(context);
		if(titleTF1==null)
			titleTF1=Typeface.createFromAsset(context.getAssets(),
					"fonts/titilliumreg.ttf");
		if(text!=null)
			text.setTypeface(titleTF1);
		// Example: 50 px with getFontMult2 of 2 gives 50 * 2 / 2.5 = 40.
		text.setTextSize((float) (text.getTextSize() * mdata.getFontMult2()/2.5));
		
	}
	
	public static void ChangeLabelTextFont2(TextView text,Context context)
	{
		Data mdata=new Data(context);
		if(titleTF1==null)
			titleTF1=Typeface.createFromAsset(context.getAssets(),
					"fonts/titilliumreg.ttf");
		if(text!=null)
			text.setTypeface(titleTF1);
		text.setTextSize((text.getTextSize() * mdata.getFontMult2()/2f));
		
	}
	
	public static void ChangeHeadingFont(TextView text,Context context)
	{
		if(titleTF1==null)
			titleTF1=Typeface.createFromAsset(context.getAssets(),
					"fonts/titilliumreg.ttf");
		if(text!=null)
			text.setTypeface(titleTF1);
		// Fixed factor with no Data lookup: 20 px becomes 13.
		text.setTextSize((float) (text.getTextSize() *(0.65)));
	}
	public static void ChangeEarningFont(TextView text,Context context)
	{
			
			Data mdata=new Data(context);
			
			if(titleTF==null)
				titleTF=Typeface.createFromAsset(context.getAssets(),
						"fonts/bebas.ttf");
			if(text!=null)
				text.setTypeface(titleTF);
			
			text.setTextSize(text.getTextSize()*(mdata.getFontMult2()));
			
	}
	
	public static void ChangeLevelFont(TextView text,Context context)
	{
			
			Data mdata=new Data(context);
			
			if(titleTF==null)
				titleTF=Typeface.createFromAsset(context.getAssets(),
						"fonts/bebas.ttf");
			if(text!=null)
				text.setTypeface(titleTF);
			
			text.setTextSize(text.getTextSize()*mdata.getFontMult2()/3f);
			// The only method here that also sets a colour.
			text.setTextColor(Color.WHITE);
			
	}
	
	public static void changeButtonFont(Button button,Context context)
	{
			
			Data mdata=new Data(context);
			
			if(titleTF1==null)
				titleTF1=Typeface.createFromAsset(context.getAssets(),
						"fonts/titilliumreg.ttf");
			if(button!=null)
		     button.setTypeface(titleTF1);
			
			// Same halving rule as ChangeLabelTextFont2, applied to a button.
			button.setTextSize(button.getTextSize() * mdata.getFontMult2()/2f);
			
	 }
	
	public static void ChangeLowerLabelTextFont(TextView text,Context context)
	{
		if(titleTF1==null)
			titleTF1=Typeface.createFromAsset(context.getAssets(),
					"fonts/titilliumreg.ttf");
		if(text!=null)
		text.setTypeface(titleTF1);
		
		// The multiplier comes from a string resource; a value that does not parse as a float
		// throws NumberFormatException before any size change.
		float multiplier3=Float.parseFloat(context.getResources().getString(R.string.font_multiplier3));
		text.setTextSize(text.getTextSize() * multiplier3);
	}
	
	public static void ChangeText(TextView text,Context context)
	{
		if(titleTF2==null)
			titleTF2=Typeface.createFromAsset(context.getAssets(),
					"fonts/titilliumreg.ttf");
		if(text!=null)
			text.setTypeface(titleTF2);
	}
	
	public static void changeMenuText(TextView text,Context context)
	{	
		Data mdata=new Data(context);
		
		if(titleTF2==null)
			titleTF2=Typeface.createFromAsset(context.getAssets(),
					"fonts/titilliumreg.ttf");
		if(text!=null) {
			text.setTypeface(titleTF2);
			// Starts from a dimension resource instead of the current size, so repeated calls give
			// the same result; example: a 36 px dimension with getFontMult2 of 1 gives 18.
			text.setTextSize(context.getResources().getDimension(R.dimen.abc_action_bar_subtitle_text_size) * mdata.getFontMult2()/2);
		}
	}
	
	public static void ChangeTitle(TextView text,Context context)
	{
		if(titleTF3==null)
			titleTF3=Typeface.createFromAsset(context.getAssets(),
					"fonts/titillium.ttf");
		 if(text!=null)
		  text.setTypeface(titleTF3);
	}
}
