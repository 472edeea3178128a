/*
 * Tracks the vertical drag of each touch gesture that begins at the list's top or reaches it. The
 * header text changes as the drag crosses a 60 dp threshold, and the listener is called when the
 * finger lifts beyond it. The refreshing flag blocks further calls until onRefreshComplete resets
 * it. Every event is still passed to ListView for normal scrolling.
 */
package com.ralneno.theapp.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that asks for a refresh when it is pulled down from its top. A header row tells the
 * user what to do; the listener's onRefresh runs once per pull, and onRefreshComplete allows the
 * next one.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final String PULL = "Pull down to refresh";
	private final TextView header;
	private final float pullDistance;
	private OnRefreshListener listener;
	private boolean refreshing;
	/**
	 * Y where the gesture reached the top of the list, or -1 while it has not.
	 */
	private float startY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		pullDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				context.getResources().getDisplayMetrics());
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		// Each padding is a fifth of the threshold: at density 2.0 the threshold is 120 px and
		// each padding 24 px.
		header.setPadding(0, (int) (pullDistance / 5), 0, (int) (pullDistance / 5));
		header.setText(PULL);
		// Added before any adapter, as a header must be on older platforms.
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setText(PULL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began below the top starts counting once the top row comes into view.
			if (startY < 0 && getFirstVisiblePosition() == 0)
				startY = event.getY();
			if (!refreshing && startY >= 0)
				header.setText(event.getY() - startY > pullDistance ? "Release to refresh" : PULL);
			break;
		case MotionEvent.ACTION_UP:
			// Without a listener a full pull only resets the header, and refreshing stays false.
			if (!refreshing && startY >= 0 && event.getY() - startY > pullDistance && listener != null) {
				refreshing = true;
				header.setText("Refreshing...");
				listener.onRefresh();
			} else if (!refreshing) {
				header.setText(PULL);
			}
			// Cleared on every lift, so the next gesture measures from its own start.
			startY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
}
