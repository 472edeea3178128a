/*
 * Keeps a single shared instance whose activity field is replaced on each getInstance call, so
 * every method acts on the activity passed last. The methods toggle the activity's slidingTabs,
 * optionalTabs and header views, skipping any of them that is null. reloadTabs rebuilds the front
 * page's titles from the stored TabsArray, then asks the pager adapter and the strip to redraw.
 */
package com.ralneno.theapp.utils;

import android.support.v4.app.Fragment;
import android.view.View;

import com.ralneno.theapp.FrontPageFragment;
import com.ralneno.theapp.MainFragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Controls the main activity's tab strip: hiding it, locking it while a detail screen is open,
 * and rebuilding the front page's tabs from the stored TabsArray.
 */
public class TabManager {

	/**
	 * Highest tab id that reloadTabs passes to FrontPageFragment.hasPage.
	 */
	private static final int PAGE_LIMIT = 6;
	private static TabManager instance;
	private MainFragmentActivity activity;

	public static TabManager getInstance(MainFragmentActivity activity) {
		if (instance == null) {
			instance = new TabManager();
		}
		instance.activity = activity;
		return instance;
	}

	/**
	 * Unlocks the tabs and hides the optional tab row.
	 */
	public void clearTabs() {
		if (activity.slidingTabs != null)
			activity.slidingTabs.setTabsEnabled(true);
		if (activity.optionalTabs != null)
			activity.optionalTabs.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the front page's tab titles from the stored TabsArray (ids from 1 to 6, as the
	 * front page counts them) and redraws the pager and the strip.
	 */
	public void reloadTabs() {
		Fragment current = activity.getCurrentFragment();
		if (!(current instanceof FrontPageFragment))
			return;
		FrontPageFragment front = (FrontPageFragment) current;
		// Returns before any change when the front page has not yet built its titles or adapter.
		if (front.pageTitles == null || front.pagerAdapter == null)
			return;
		try {
			JSONArray array = new JSONArray(new AppPrefs(activity).getTabsArray());
			// An empty stored array leaves the current titles in place instead of clearing them
			// all.
			if (array.length() == 0)
				return;
			// Titles are cleared only after the stored text parsed, so unparsable text keeps the
			// old ones; an error on an element returns before the redraw with only the titles read
			// so far.
			front.pageTitles.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				if (FrontPageFragment.hasPage(item, PAGE_LIMIT))
					front.pageTitles.add(item.optString("name"));
			}
		} catch (Exception e) {
			Logger.logException(e.getMessage());
			return;
		}
		// The adapter is notified first, so the strip, which refresh redraws from its pager, sees
		// the new page count.
		front.pagerAdapter.notifyDataSetChanged();
		refresh();
	}

	/**
	 * The header's edit icon, whose tag is "0" while the profile is being edited.
	 */
	public View getEditIcon() {
		return activity.header.getEditIcon();
	}

	/**
	 * Same as hideTabs.
	 */
	public void hide() {
		hideTabs();
	}

	/**
	 * Unlocks the tabs and hides the header's edit icon.
	 */
	public void reset() {
		if (activity.slidingTabs != null)
			activity.slidingTabs.setTabsEnabled(true);
		if (activity.header != null)
			activity.header.reset();
	}

	public void hideTabs() {
		if (activity.slidingTabs != null)
			activity.slidingTabs.setVisibility(View.GONE);
	}

	public void disableTabs() {
		if (activity.slidingTabs != null)
			activity.slidingTabs.setTabsEnabled(false);
	}

	/**
	 * Redraws the strip from its pager.
	 */
	public void refresh() {
		if (activity.slidingTabs != null)
			activity.slidingTabs.notifyDataSetChanged();
	}
}
