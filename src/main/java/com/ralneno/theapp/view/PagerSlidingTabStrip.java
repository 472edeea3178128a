/*
 * Renders a horizontal strip of text tabs built from a ViewPager adapter's titles and keeps it in
 * step with the pager. setViewPager() attaches pageListener and builds the tabs. Page selections
 * from the pager and taps on tabs both end in select(), which stores currentPosition, dims the
 * other tabs, scrolls the chosen tab toward the middle and invalidates so that onDraw() paints the
 * indicator under it. The strip does not observe the adapter, so notifyDataSetChanged() must be
 * called again whenever titles or the page count change.
 */
package com.ralneno.theapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs, one per page title of a ViewPager. Tapping a tab selects its page; the
 * strip follows the pager and underlines the selected tab.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint();
	private final int indicatorHeight;
	private final int tabPadding;
	private ViewPager pager;
	/**
	 * Index of the underlined tab; when it is out of range, getChildAt() returns null and onDraw()
	 * draws nothing.
	 */
	private int currentPosition;
	/**
	 * Read at tap time, so toggling it affects existing tabs without a rebuild.
	 */
	private boolean tabsEnabled = true;

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			select(position);
		}
	};

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With fillViewport, the equally weighted tabs stretch to fill the strip when their
		// content is narrower than it.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// ViewGroups skip onDraw() by default; without this the indicator would never be drawn.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Converts 3 dp to pixels, e.g. 9 px at a density of 3.
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
		tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics());
		indicatorPaint.setColor(Color.WHITE);
	}

	public void setViewPager(ViewPager pager) {
		// Detaches from the previous pager so its page changes no longer move this strip.
		if (this.pager != null)
			this.pager.removeOnPageChangeListener(pageListener);
		this.pager = pager;
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the tabs from the pager's current titles.
	 */
	public void notifyDataSetChanged() {
		// Old tabs are removed first, so with no pager or adapter the strip stays empty.
		tabsContainer.removeAllViews();
		if (pager == null || pager.getAdapter() == null)
			return;
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Captured separately in each iteration so that each tab's listener selects its own
			// page.
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			// A null title gives an empty tab; other titles are upper-cased in the default locale.
			tab.setText(title == null ? "" : title.toString().toUpperCase());
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextColor(Color.WHITE);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tabsEnabled)
						pager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the container's width.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// Applies the alpha and the indicator to the pager's current page right after the rebuild.
		select(pager.getCurrentItem());
	}

	/**
	 * Disabled tabs ignore taps.
	 */
	public void setTabsEnabled(boolean enabled) {
		tabsEnabled = enabled;
	}

	private void select(int position) {
		currentPosition = position;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			tabsContainer.getChildAt(i).setAlpha(i == position ? 1f : 0.7f);
		}
		final View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// Posted because, right after a rebuild, the new tabs have not been laid out yet and
			// their left edge and width are still 0.
			post(new Runnable() {
				@Override
				public void run() {
					// Centres the tab: with a 1000 px strip and a tab at left 1200 that is 200 px
					// wide, it scrolls to 1200 - 400 = 800; smoothScrollTo() clamps targets
					// outside the scroll range.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab != null) {
			// Drawn in content coordinates, which the scrolled canvas uses, across the tab's width
			// and along the strip's bottom indicatorHeight pixels.
			canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
		}
	}
}
