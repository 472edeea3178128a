/*
 * Builds a screen with a ListView of PackageInfo.campaignHistory and a centred "No history
 * available" label drawn over it. Each onResume shows that label only when the list is empty, sets
 * the activity title to "History" and tells the adapter to redraw from the shared list.
 */
package com.ralneno.theapp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneno.theapp.utils.MojoFragment;
import com.ralneno.theapp.utils.PackageInfo;

public class HistoryFragment extends MojoFragment {
	HistoryAdapter appListAdapter;
	TextView emptyText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout rl = new RelativeLayout(getActivity());
		rl.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		ListView packList = new ListView(getActivity());
		appListAdapter = new HistoryAdapter(getActivity(),
				PackageInfo.campaignHistory);
		packList.setAdapter(appListAdapter);
		rl.addView(packList);
		
		emptyText= new TextView(getActivity());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The label is centred horizontally only, so it sits at the top of the screen.
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		emptyText.setLayoutParams(params);
		emptyText.setTextColor(Color.WHITE);
		emptyText.setText("No history available");
		// Because the label is added after the list, it is drawn on top of it.
		rl.addView(emptyText);
		
		return rl;
	}

	/**
	 * There is no loader on this screen, so there is nothing to hide.
	 */
	@Override
	public void hideLoaderOnBack() {
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Visibility is decided only here, so changes to the list while the screen is showing take
		// effect on the next resume.
		if (PackageInfo.campaignHistory.size() != 0){
			emptyText.setVisibility(View.GONE);
		}else{
			emptyText.setVisibility(View.VISIBLE);
		}
			
		((MainFragmentActivity) getActivity()).showTitle();
		((MainFragmentActivity) getActivity()).setTitle("History");
		// The adapter wraps the same campaignHistory list, so this call picks up entries added or
		// removed elsewhere.
		appListAdapter.notifyDataSetChanged();
	}

}
