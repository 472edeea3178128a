package com.ralneno.theapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.services.ResponseCallback;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.CampaignInfo;
import com.ralneno.theapp.utils.ResponseParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Front page tab (id 2): the campaigns the user has started and not finished, as the server lists
 * them, in the offers' row layout. The list is fetched again each time the tab resumes.
 */
public class InProgressFragment extends Fragment {
    private final ArrayList<CampaignInfo> campaigns = new ArrayList<CampaignInfo>();
    private ArrayAdapter<CampaignInfo> adapter;

    /** The path of this tab's list. */
    protected String getListPath(AppPrefs prefs) {
        return prefs.getEarningPendingUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getActivity());
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<CampaignInfo>(getActivity(), R.layout.list_row_layout2, campaigns) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                if (row == null)
                    row = LayoutInflater.from(getContext()).inflate(R.layout.list_row_layout2, parent, false);
                CampaignInfo campaign = getItem(position);
                ((TextView) row.findViewById(R.id.tvApp)).setText(campaign.appName);
                ((TextView) row.findViewById(R.id.tvDetails)).setText(campaign.instructions);
                ((TextView) row.findViewById(R.id.tvreward)).setText(campaign.displayReward);
                ((TextView) row.findViewById(R.id.btSelect)).setText(campaign.buttonText);
                if (campaign.imageUrl.trim().length() > 0)
                    Glide.with(InProgressFragment.this).load(campaign.imageUrl).placeholder(R.drawable.placeholder_medium)
                            .into((ImageView) row.findViewById(R.id.row_icon));
                return row;
            }
        };
        list.setAdapter(adapter);
        TextView emptyText = new TextView(getActivity());
        emptyText.setText(R.string.notask_available);
        emptyText.setGravity(Gravity.CENTER);
        layout.addView(list);
        layout.addView(emptyText);
        list.setEmptyView(emptyText);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPrefs prefs = new AppPrefs(getActivity());
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userId", prefs.getUserId());
        params.put("token", prefs.getAccessToken());
        params.put("auth_token", prefs.getAuthToken());
        ApiClient.getInstance(getActivity()).post(prefs.getBaseUrl() + getListPath(prefs), params,
                new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        // A failed request or a detached tab keeps the rows shown.
                        if (response == null || getActivity() == null)
                            return;
                        ArrayList<CampaignInfo> list = new ResponseParser().parseCampaigns(response, getActivity());
                        campaigns.clear();
                        campaigns.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
