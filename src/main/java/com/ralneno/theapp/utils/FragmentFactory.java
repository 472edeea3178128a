/*
 * Lazily created single instance. getInitialFragment always returns null, so the caller's own
 * fallback decides the first screen, and setSelected only records a position.
 */
package com.ralneno.theapp.utils;

import android.app.Activity;

/**
 * Chooses the first screen of the main activity. The front page is the start screen, so no other
 * fragment is chosen and the activity falls back to it.
 */
public class FragmentFactory {

	private static FragmentFactory instance;
	private int selected;

	public static FragmentFactory getInstance() {
		if (instance == null) {
			instance = new FragmentFactory();
		}
		return instance;
	}

	/**
	 * The fragment to show first, or null for the front page.
	 */
	public BaseFragment getInitialFragment(Activity activity) {
		return null;
	}

	public void setSelected(int position) {
		selected = position;
	}
}
