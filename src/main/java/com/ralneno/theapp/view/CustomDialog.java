/*
 * Builds a dialog window from R.layout.custom_dialog and sizes it from two ratios. The constructor
 * sets the layout, background colour and close icon, then calls init(); setTitle() records whether
 * a title exists and calls init() again. Each init() run recomputes the title bar's visibility and
 * the window size, and reads the static widthRatio afresh, so a changed ratio also reaches an
 * existing dialog whenever its title is set.
 */
package com.ralneno.theapp.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ralneno.theapp.R;

/**
 * The app's dialog frame: an optional title bar (hidden until setTitle) over R.id.content_frame,
 * where callers add their own views. The width is widthRatio of the screen width; the height is
 * heightRatio of the screen height, or wraps its content for a ratio of -2 (WRAP_CONTENT).
 * A closable dialog shows a close icon in its title bar.
 */
public class CustomDialog extends Dialog {

	/**
	 * Width of every dialog as a share of the screen width. Static: a change applies to the
	 * dialogs created after it.
	 */
	public static float widthRatio = 0.9f;

	/**
	 * Any value of zero or below gives WRAP_CONTENT in init(), not only -2.
	 */
	private final float heightRatio;
	private final View titleBar;
	private final View closeButton;
	/**
	 * True only when the last setTitle() received a non-empty string; false until setTitle() is
	 * first called.
	 */
	private boolean hasTitle;

	public CustomDialog(Context context, float heightRatio, int colorRes, boolean closable) {
		super(context);
		this.heightRatio = heightRatio;
		// Must come before setContentView(), because window features can only be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		// A transparent window background lets only dialogRoot's colour, set next, show.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		findViewById(R.id.dialogRoot).setBackgroundColor(context.getResources().getColor(colorRes));
		titleBar = findViewById(R.id.titleBar);
		closeButton = findViewById(R.id.closeIV);
		// init() reads this visibility to decide whether the title bar shows, so it has to be set
		// before init() runs.
		closeButton.setVisibility(closable ? View.VISIBLE : View.GONE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		init();
	}

	/**
	 * Applies the frame's defaults: the window size from the ratios, and the title bar shown only
	 * when there is a title or a close icon.
	 */
	public void init() {
		titleBar.setVisibility(hasTitle || closeButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		int width = (int) (metrics.widthPixels * widthRatio);
		// On a 1080 by 1920 pixel screen with widthRatio 0.9 and heightRatio 0.5, the window is
		// 972 by 960 pixels; a heightRatio of -2 gives WRAP_CONTENT.
		int height = heightRatio > 0 ? (int) (metrics.heightPixels * heightRatio) : ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setLayout(width, height);
	}

	/**
	 * Makes the dialog close on a tap outside it.
	 */
	public void setupDialog() {
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Shows title, which may hold HTML, in the title bar.
	 */
	public void setTitle(String title) {
		// Null and empty both count as no title: the text is cleared and, unless the dialog is
		// closable, init() hides the title bar.
		hasTitle = title != null && title.length() > 0;
		((android.widget.TextView) findViewById(R.id.dialogTitle)).setText(Html.fromHtml(hasTitle ? title : ""));
		init();
	}

	public View getTitleBar() {
		return titleBar;
	}
}
