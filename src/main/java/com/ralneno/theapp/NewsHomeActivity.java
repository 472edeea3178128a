/*
 * Builds a tabbed news screen from the news options stored in AppPrefs as a JSON array. onCreate
 * collects each option's newsOptionType as a tab title and finds the tab whose _id equals the
 * static selectedId. A NewsPagerAdapter then creates one NewsFragment per option, and the tab
 * strip follows the pager. The titles list and the options array are filled in the same order, so
 * a position means the same option in both.
 */
package com.ralneno.theapp;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;

import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.view.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsHomeActivity  extends AppCompatActivity {

    private AppPrefs session;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    public int selectedIndex, screenWidth;
    /**
     * Set from outside before this screen starts; when no option matches, the first tab is shown.
     */
    public static String selectedId;
    public ArrayList<String> optionTypes;
    public NewsPagerAdapter pagerAdapter;
    private JSONArray options;

    /**
     * Up to six pages on each side of the current one stay alive, so swiping back does not rebuild
     * their fragments.
     */
    private int pageLimit = 6;


    private void setupActionBar(){
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">News</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.front_page);
        session = new AppPrefs(this);
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.newsSlidingTabs);
        tabStrip.setVisibility(View.VISIBLE);

        optionTypes = new ArrayList<String>();
        selectedIndex = 0;


        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;

        try{


            options = new JSONArray(session.getNewsOptions());

            for(int i = 0; i < options.length(); i++){
                JSONObject option = options.getJSONObject(i);

                optionTypes.add(option.optString("newsOptionType"));

                // If several options share the id, the last match wins.
                if(option.optString("_id").equals(selectedId)){
                    selectedIndex = i;
                }
            }

        } catch(Exception ex){
            ex.printStackTrace();
            // finish() does not stop onCreate. The code below still runs with whatever titles were
            // collected before the failure, for example none if the stored text is not a JSON
            // array.
            finish();
        }

        pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(), optionTypes);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(pageLimit);

        int initialPosition = 0;
        // Falls back to the first tab when the selected index is past the last page.
        if(pagerAdapter.getCount() > selectedIndex){
            initialPosition = selectedIndex;
        }
        viewPager.setCurrentItem(initialPosition);

        tabStrip.setViewPager(viewPager);
        setupActionBar();

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }



    public class NewsPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<String> optionTypes;

        public NewsPagerAdapter(FragmentManager fm, ArrayList<String> types) {
            super(fm);
            optionTypes = types;
        }

        @Override
        public int getCount() {
            return optionTypes.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for a fragment only when none exists yet for that
            // position. Id, type and position are set directly on the new NewsFragment's fields
            // rather than through arguments.
            Fragment fragment = null;
            try {
                JSONObject optionObject = options.getJSONObject(position);
                fragment = new NewsFragment();
                ((NewsFragment) fragment).newsId = optionObject.optString("_id");
                ((NewsFragment) fragment).newsType = optionObject.optString("newsOptionType");
                ((NewsFragment) fragment).position = position;
            } catch(JSONException ex){
                ex.printStackTrace();
                // On failure the screen finishes and null is returned for this page.
                finish();
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return optionTypes.get(position);
        }


    }


}
