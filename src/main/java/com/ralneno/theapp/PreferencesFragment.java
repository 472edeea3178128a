/*
 * Shows one level of a server-defined preference tree and lets the user pick leaf entries. Before
 * it is added, parentId must be set (an empty string loads the top level) and showToggle chosen;
 * onCreateView answers a null parentId with a back press. onViewCreated builds the list and loads
 * it from the preference URL. Tapping a leaf flips its id in the stored comma-separated preference
 * and mirrors the choice into the stored news options. Tapping a group pushes a new
 * PreferencesFragment for that group onto the back stack.
 */
package com.ralneno.theapp;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.services.ResponseCallback;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.Logger;
import com.ralneno.theapp.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesFragment extends Fragment {
    /**
     * Id of the group whose children are listed; empty means the top level, and null closes the
     * screen.
     */
    public String parentId;
    /**
     * True for child screens, where an on/off switch can disable the whole list.
     */
    public boolean showToggle;
    private RecyclerView recyclerView;
    private ArrayList<JSONObject> items;
    private PreferenceAdapter adapter;
    private AppPrefs prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(parentId ==null)
        {
            // Returning null means no view, so onViewCreated is not called and nothing is loaded.
            getActivity().onBackPressed();
            return null;
        }
        View v = inflater.inflate(R.layout.frag_preferences, null, false);
        prefs = new AppPrefs(getActivity());
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (showToggle) {
            view.findViewById(R.id.preferencesOnOff).setVisibility(View.VISIBLE);
            Switch preferenceSwitch = (Switch) view.findViewById(R.id.prefSwitch);
            // The switch starts on, and it is set before the listener is attached, so this does
            // not fire a rebind while adapter is still null.
            preferenceSwitch.setChecked(true);
            preferenceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Off disables the RecyclerView; the rebind lets bindRow grey every row to
                    // match.
                    if (isChecked) {
                        recyclerView.setEnabled(true);
                    } else {
                        recyclerView.setEnabled(false);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
        // The list and adapter are created here, after onCreateView has set up the RecyclerView.
        items = new ArrayList<>();
        adapter = new PreferenceAdapter(items);
        recyclerView.setAdapter(adapter);
        loadPreferences();
    }

    private void loadPreferences() {
        // The host must be a BrowserSettingActivity, which owns the progress indicator.
        final BrowserSettingActivity settingActivity = (BrowserSettingActivity) getActivity();
        settingActivity.showProgress();
        // Without a network the indicator is hidden and the list stays empty.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ApiClient apiClient = ApiClient.getInstance(getActivity());
            // With parentId "" the URL is the base preference URL; with "42" it becomes base +
            // "?id=42".
            String url = getString(R.string.home_pref_url) + (parentId.length() > 0 ? "?id=" + parentId : "");
            Logger.debug("Pref Url " + url);
            apiClient.get(url, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    settingActivity.hideProgress();
                    try {
                        // The body must be a top-level JSON array of entry objects; any failure to
                        // parse closes this screen with a back press.
                        JSONArray jsonArray = new JSONArray(response);
                        // Cleared before refilling so a repeated load does not double the rows.
                        items.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            items.add(jsonArray.getJSONObject(i));
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        settingActivity.hideProgress();
                        settingActivity.onBackPressed();
                    }
                }
            });
        } else {
            settingActivity.hideProgress();
        }
    }

    /**
     * The chosen topics are NewsHomeActivity's tabs: AppPrefs "NewsOptions" holds one {_id,
     * newsOptionType} per chosen entry, newsOptionType being the title shown on the tab.
     */
    private void saveNewsOption(String id, String title, boolean chosen) {
        try {
            JSONArray options = new JSONArray(prefs.getNewsOptions());
            // Copies every stored entry except those with this id, which also drops duplicates of
            // it; a chosen entry is then added at the end. Stored [a,b] with c chosen gives
            // [a,b,c]; clearing a then gives [b,c].
            JSONArray kept = new JSONArray();
            for (int i = 0; i < options.length(); i++) {
                if (!options.getJSONObject(i).optString("_id").equals(id)) {
                    kept.put(options.getJSONObject(i));
                }
            }
            if (chosen) {
                kept.put(new JSONObject().put("_id", id).put("newsOptionType", title));
            }
            prefs.setNewsOptions(kept.toString());
        } catch (JSONException e) {
            Logger.logError("News options: " + e.getMessage());
        }
    }

    /**
     * Raw adapter type, so onBindViewHolder casts each holder back to PreferenceViewHolder.
     */
    class PreferenceAdapter extends RecyclerView.Adapter {
        ArrayList<JSONObject> items;

        public PreferenceAdapter(ArrayList<JSONObject> items) {
            this.items = items;
        }

        public PreferenceViewHolder inflateRow(ViewGroup parent, int viewType) {
            View v = getActivity().getLayoutInflater().inflate(R.layout.custom_preference_row, null, false);
            return new PreferenceViewHolder(v);
        }

        public void bindRow(final PreferenceViewHolder holder, int position) {
            final JSONObject jsonObject = items.get(position);
            String title = jsonObject.optString("title");
            final String id = jsonObject.optString("_id");
            // A non-blank subtitle is added as small text on a second line: title "News" with
            // subtitle "Local" becomes "News<br><small>Local</small>", which Html.fromHtml renders
            // below.
            if (jsonObject.optString("subTitle").trim().length() > 0)
                title = title + "<br><small>" + items.get(position).optString("subTitle").trim() + "</small>";
            // Selection is an exact match against the comma-separated stored ids: with "a1,b2"
            // stored, id "b2" is selected and "b" is not.
            if (Arrays.asList(prefs.getStoredUserPref().split(",")).contains(id)) {
                holder.rowView.setSelected(true);
            } else {
                holder.rowView.setSelected(false);
            }

            // Rows follow the list's enabled state, which the on/off switch sets, so the whole
            // level greys out when switched off.
            if (!recyclerView.isEnabled()) {
                holder.rowView.setEnabled(false);
                holder.titleView.setEnabled(false);
                if (holder.rowView.isSelected()) {
                    holder.descView.setEnabled(false);
                }
            } else {
                holder.rowView.setEnabled(true);
                holder.titleView.setEnabled(true);
                if (holder.rowView.isSelected()) {
                    holder.descView.setEnabled(true);
                }
            }
            holder.titleView.setText(Html.fromHtml(title));
            // Entries with no IsChild field count as groups, since optBoolean returns false for
            // them.
            if (jsonObject.optBoolean("IsChild")) {
                // leaf entry: toggles the stored preference
                holder.descView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                holder.descView.setText("");
                holder.rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stored preference flips first; the news options are then rewritten
                        // with the row's new state and the raw title, not the HTML one.
                        if (holder.rowView.isSelected()) {
                            prefs.removeStoredUserPref(id);
                            holder.rowView.setSelected(false);
                        } else {
                            prefs.addStoredUserPref(id);
                            holder.rowView.setSelected(true);
                        }
                        saveNewsOption(id, jsonObject.optString("title"), holder.rowView.isSelected());
                    }
                });
            } else {
                // Groups with IsTurnOff show "On" beside the arrow; other groups show only the
                // arrow.
                if (jsonObject.optBoolean("IsTurnOff")) {
                    holder.descView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow, 0);
                    holder.descView.setText("On");
                } else {
                    holder.descView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow, 0);
                    holder.descView.setText("");
                }
                // group entry: opens its children in a new fragment
                holder.rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferencesFragment subPrefFragment = new PreferencesFragment();
                        subPrefFragment.parentId = id;
                        subPrefFragment.showToggle = true;
                        // The time in milliseconds makes each tag distinct, so nested levels can
                        // be pushed repeatedly; the back stack entry lets back return to this
                        // level.
                        String tagForFragment = subPrefFragment.getClass().getName() + Calendar.getInstance().getTimeInMillis();
                        FragmentManager fm = getActivity().getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(android.R.id.content, subPrefFragment, tagForFragment);
                        ft.addToBackStack(tagForFragment);
                        ft.commit();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow((PreferenceViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateRow(parent, viewType);
        }

        class PreferenceViewHolder extends RecyclerView.ViewHolder {
            TextView titleView, descView;
            View rowView;

            PreferenceViewHolder(View v) {
                super(v);
                titleView = (TextView) v.findViewById(R.id.rowTitle);
                descView = (TextView) v.findViewById(R.id.descTV);
                rowView = v;
            }
        }
    }
}
