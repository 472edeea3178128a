// Stand-in for ViewPagerIndicator (not served): only the members this app calls.
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager pager);
}
