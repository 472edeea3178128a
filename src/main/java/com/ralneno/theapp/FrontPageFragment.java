/*
 * Builds the front page's tabbed ViewPager from the tab configuration stored in AppPrefs.
 * onCreateView takes a title from each configured tab whose id passes hasPage.
 * FrontPagerAdapter.getItem walks the same configuration again to map a page position to the
 * fragment for that tab's id, and falls back to two default pages when the configuration cannot be
 * parsed. The offers page is kept in homeFragment, whose otherOffersText is hidden on resume and
 * by DealsFragment3.
 */
package com.ralneno.theapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.BaseFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrontPageFragment extends BaseFragment{

    public OffersFragment homeFragment;
	/**
	 * Static, so the last created pager can be reached without a reference to this fragment.
	 */
	public static ViewPager pager;
	public FrontPagerAdapter pagerAdapter;
	private AppPrefs prefs;
	public ArrayList<String> pageTitles;
	public int currentPage;
	/**
	 * Highest tab id that has a page, and also the pager's offscreen limit. Ids 1 to 6 match the
	 * six cases in getItem.
	 */
	private int pageLimit = 6;

	/** A tab has a page when its id is from 1 to limit (a non-numeric id counts as 0). */
	public static boolean hasPage(JSONObject tab, int limit) {
		// Example with limit 6: id 3 has a page, while id 7 and id 0 do not.
		return tab.optInt("id") > 0 && tab.optInt("id") <= limit;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.front_page, null);
        
        prefs = new AppPrefs(getActivity());
        pager = (ViewPager) view.findViewById(R.id.pager);
        pageTitles = new ArrayList<String>();
		
        try {
        	JSONArray array = new JSONArray(prefs.getTabsArray());
			for(int i = 0; i < array.length(); i++){
				JSONObject item = array.getJSONObject(i);
				// Only tabs with a page get a title. Bad JSON ends the loop, and the two default
				// titles are then added after any titles already collected.
				if(hasPage(item, pageLimit)){
					pageTitles.add(item.optString("name"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			pageTitles.add("NEW");
			pageTitles.add("IN PROGRESS");
		}
        
		pagerAdapter = new FrontPagerAdapter(
				getChildFragmentManager(), pageTitles);
		pager.setAdapter(pagerAdapter);
		// Every page within six positions of the current one is kept alive, so tab fragments keep
		// their views across swipes.
		pager.setOffscreenPageLimit(pageLimit);
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		// currentPage is used when it does not exceed the page count, otherwise the count itself.
		// Example: with 3 pages, 5 becomes 3.
		pager.setCurrentItem(pagerAdapter.getCount() >= currentPage ? currentPage : pagerAdapter.getCount());
		pager.setOffscreenPageLimit(pageLimit);
		((MainFragmentActivity) getActivity()).slidingTabs.setViewPager(pager);
		return view;
    }

    @Override
    public void cleanup() {

    }

    public class FrontPagerAdapter extends FragmentPagerAdapter{
    	
    	private ArrayList<String> titles;
    	
    	public FrontPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
			super(fm);
			this.titles = titles;
		}
    	
		/**
		 * Position i maps to the i-th entry of the tab configuration that has a title (see
		 * onCreateView), by its id. Where the configuration cannot be parsed, the two default
		 * pages follow the entries read before the bad one, as their titles do.
		 */
		@Override
		public Fragment getItem(int i) {
			int shown = 0;
			try {
				JSONArray array = new JSONArray(prefs.getTabsArray());
				JSONObject object = null;
				// Stops once shown passes i, leaving object at the (i+1)-th tab that has a page.
				// Example: ids [1, 9, 2] with i = 1 skip id 9 and end on id 2, the in-progress
				// page.
				for (int j = 0; shown <= i; j++) {
					object = array.getJSONObject(j);
					if (hasPage(object, pageLimit))
						shown++;
				}
				// object always passed hasPage, so its id is 1 to 6 and one case matches.
				switch(String.valueOf(object.optInt("id"))){
					case "1" : {
						homeFragment = new OffersFragment();
						return homeFragment;
					}
					
					case "2" : {
						return new InProgressFragment();
					}
					
					case "3" : {
						return new DealsFragment2();
					}
					
					case "4" : {
						return new CompletedFragment();
					}
					
					case "5" : {
						return new DealsFragment();
					}
					
					case "6" : {
						return new DealsFragment3();
					}
				}
			} catch (JSONException e1) {
					e1.printStackTrace();
				// shown counts the tabs read before the bad entry. Example: with two good tabs
				// followed by a bad one, page 2 gives offset 0 and the offers page.
				switch(i - shown){
				case 0 : {
					homeFragment = new OffersFragment();
					return homeFragment;
				}
				
				case 1 : {
					return new InProgressFragment();
				}
			}
		}
			// Reached only from the catch, when i - shown is neither 0 nor 1.
			return null;
		}

		@Override
		public int getCount() {
			return titles.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
    }
    
    @Override
    public void onDetach() {
        try {
            // Clears Fragment's private child manager field before detaching. With it null, the
            // next getChildFragmentManager builds a new manager rather than reusing this one. A
            // missing field is only logged.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainFragmentActivity) getActivity()).showChrome(true, true);
        ((MainFragmentActivity) getActivity()).navigationDrawer.highlightRow(0);
        // homeFragment is set only when the pager creates the offers page, so it can still be null
        // here.
        if(homeFragment != null){
        	homeFragment.otherOffersText.setVisibility(View.GONE);
        }
    }

}
