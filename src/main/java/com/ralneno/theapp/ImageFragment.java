/*
 * Builds a view that shows one of six welcome images, chosen by a page number. create stores the
 * number in the argument bundle under "Page" and also in the field. onCreateView reads it back,
 * places an ImageView at the bottom centre of a full-size layout and sets the matching drawable.
 */
package com.ralneno.theapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImageFragment extends Fragment {
	private int mPageNum;

	public static ImageFragment create(int pageNumber) {
		ImageFragment fragment = new ImageFragment();
		Bundle args = new Bundle();
		args.putInt("Page", pageNumber);
		fragment.setArguments(args);

		// The field is also set directly, so onCreateView has a fallback value when the bundle has
		// no "Page" entry.
		fragment.mPageNum = pageNumber;

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A fragment recreated by the system only has its arguments left
		Bundle args = getArguments();
		if (args != null)
			mPageNum = args.getInt("Page", mPageNum);

		LinearLayout ll = new LinearLayout(getActivity());
		ll.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Combining CENTER_HORIZONTAL and BOTTOM pins the image to the bottom centre of the
		// screen-filling layout.
		ll.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		ImageView iv = new ImageView(getActivity());
		iv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// With WRAP_CONTENT height, adjustViewBounds lets the view's height follow the image's
		// aspect ratio, and CENTER_INSIDE scales a large image down without cropping.
		iv.setAdjustViewBounds(true);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		ll.addView(iv);

		// Pages 0 to 5 map to welcome_1 to welcome_6. Any other value, such as 6 or -1, leaves the
		// ImageView empty.
		switch (mPageNum) {
		case 0:
			iv.setImageResource(R.drawable.welcome_1);
			break;
		case 1:
			iv.setImageResource(R.drawable.welcome_2);
			break;
		case 2:
			iv.setImageResource(R.drawable.welcome_3);
			break;
		case 3:
			iv.setImageResource(R.drawable.welcome_4);
			break;
		case 4:
			iv.setImageResource(R.drawable.welcome_5);
			break;
		case 5:
			iv.setImageResource(R.drawable.welcome_6);
			break;

		default:
			break;
		}
		
		return ll;
	}
}
