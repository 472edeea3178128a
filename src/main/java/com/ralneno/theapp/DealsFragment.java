/*
 * Shows a two-column grid of content cards fetched from the server and opens a card's web link in
 * a WebViewFragment. The items list is shared by reference with the adapter, so loadDeals refills
 * it in place and then notifies the adapter. Loading starts from the first onCreateView when the
 * page is already visible, or from setMenuVisibility when the page becomes visible while the list
 * is empty. The host must be a MainFragmentActivity, and setMenuVisibility casts the parent to
 * FrontPageFragment.
 */
package com.ralneno.theapp;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.services.ResponseCallback;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.BaseFragment;
import com.ralneno.theapp.utils.DialogUtils;
import com.ralneno.theapp.utils.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealsFragment extends BaseFragment {
    /**
     * Stays null until onCreateView runs, which lets setMenuVisibility tell whether the view and
     * adapter exist yet.
     */
    private ArrayList<JSONObject> items;
    private DealsAdapter adapter;
    private RecyclerView dealsList;
    private CardView messageCard;
    private TextView messageText;
    private AppPrefs prefs;


    @Override
    public void cleanup() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_deals, null);
        // The pager can show this page before its first view exists (the first page shown), when
        // setMenuVisibility finds no list yet: the list is then loaded here.
        boolean load = items == null && isMenuVisible();
        prefs=new AppPrefs(getActivity());
        // Each new view gets a fresh empty list, and the adapter is handed that same instance, so
        // both read the same rows.
        items=new ArrayList<>();
        adapter=new DealsAdapter(items);
        dealsList = (RecyclerView) v.findViewById(R.id.dealsRV);
        messageCard = (CardView) v.findViewById(R.id.msgCV);
        messageText = (TextView) v.findViewById(R.id.msgTV);
        // Two columns: five cards fill three rows, the last holding one card.
        dealsList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        dealsList.setAdapter(adapter);
        if (load)
            loadDeals();
        return v;
    }

    /**
     * Posts the access token, auth token and user id to the content endpoint; the callback
     * replaces items and switches between the grid and the message card.
     */
    private void loadDeals() {
        ((MainFragmentActivity) getActivity()).showProgressDialog();
        ApiClient apiClient=ApiClient.getInstance(getActivity());
        Map<String,String > params =new LinkedHashMap<>();
        params.put("token",prefs.getAccessToken());
        params.put("auth_token",prefs.getAuthToken());
        params.put("userId",prefs.getUserId());
        apiClient.post(prefs.getBaseUrl() + prefs.getContentUrl(), params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // A detached fragment ignores the answer, so the progress dialog is hidden only
                // when an activity is still attached.
                if (getActivity() != null) {
                    // A null response is treated as no connection.
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // Status "1" carries the cards in the "response" array, "2" means the
                            // session expired, and anything else shows a placeholder text plus the
                            // server's message.
                            if (status.equals("1")) {
                                JSONArray dealsArray = jsonObject.getJSONArray("response");
                                // Empties the list before refilling it, so a reload replaces the
                                // rows instead of adding to them.
                                items.removeAll(items);
                                for (int i = 0; i < dealsArray.length(); i++) {
                                    items.add(dealsArray.getJSONObject(i));
                                }
                                // An empty array hides the grid behind a message card; a non-empty
                                // one brings the grid back if an earlier load hid it.
                                if (items.size() == 0) {
                                    messageCard.setVisibility(View.VISIBLE);
                                    messageText.setText("No sections are currently available in your region.");
                                    dealsList.setVisibility(View.GONE);
                                } else {
                                    messageCard.setVisibility(View.GONE);
                                    dealsList.setVisibility(View.VISIBLE);
                                }
                                adapter.notifyDataSetChanged();
                            } else if (status.equals("2")) {
                                DialogUtils.showSessionExpired(getActivity());
                            } else {
                                messageCard.setVisibility(View.VISIBLE);
                                messageText.setText("We are working to add some interesting sections for you.");
                                dealsList.setVisibility(View.GONE);
                                // optString returns an empty string when the response has no
                                // message field.
                                String message = jsonObject.optString("message");
                                DialogUtils.showMessage(getActivity(), message, true);
                            }
                        } catch (Exception e) {
                            Logger.error(e.getMessage());
                        }
                    } else {
                        DialogUtils.showNoInternet(getActivity());
                    }
                    ((MainFragmentActivity) getActivity()).hideProgressDialog();
                }
            }
        });
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // This runs when the page becomes the visible one. Loading happens only while the list is
        // empty, so an empty server result is fetched again on every showing. The pager can call
        // this before onCreateView, when items is still null; onCreateView then loads the list.
        if(items != null && menuVisible){
            if (items.size() == 0) {
                loadDeals();
            }
            // Hides the home page's other-offers text whenever this page shows, when the parent
            // and its home fragment exist.
            FrontPageFragment pageFragment= (FrontPageFragment) getParentFragment();
            if(pageFragment!=null && pageFragment.homeFragment!=null)
            pageFragment.homeFragment.otherOffersText.setVisibility(View.GONE);
            // Rebinds the visible cards even when no load was started.
            adapter.notifyDataSetChanged();
        }
    }

    class DealsAdapter extends RecyclerView.Adapter<DealsAdapter.DealViewHolder> {
        private ArrayList<JSONObject> items;

        public DealsAdapter(ArrayList<JSONObject> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(DealViewHolder dealViewHolder, int i) {
            bindCard(dealViewHolder, i);
        }

        @Override
        public DealViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateCard(viewGroup, i);
        }

        public DealViewHolder inflateCard(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root's layout_ attributes in the card layout are
            // dropped and the RecyclerView supplies default parameters.
            View v = getActivity().getLayoutInflater().inflate(R.layout.custom_content_frag, null);
            return new DealViewHolder(v);
        }

        public void bindCard(DealViewHolder holder, int position) {
            // Final so the click listener can read the same card's web link later.
            final JSONObject deal = items.get(position);
          holder.nameView.setText(deal.optString("name"));

            // Shows the placeholder while loading and on a failed load; both the source and
            // resized images are kept in the disk cache.
            Glide.with(DealsFragment.this)
                    .load(deal.optString("image_url"))
                    .placeholder(R.drawable.placeholder_medium)
                    .error(R.drawable.placeholder_medium)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageView);
            holder.cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fields are set on the fragment before showFragment adds it.
                    WebViewFragment fragment=new WebViewFragment();
                    fragment.hideProgressEarly=true;
                    fragment.url=deal.optString("web_link");
                    ((MainFragmentActivity) getActivity()).showFragment(fragment, false);
                }
            });
        }

        class DealViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout cardLayout;
            ImageView imageView;
            TextView nameView;

            public DealViewHolder(View itemView) {
                super(itemView);
                cardLayout = (RelativeLayout) itemView.findViewById(R.id.parentLL);
                imageView = (ImageView) itemView.findViewById(R.id.contentIV);
                nameView=(TextView) itemView.findViewById(R.id.contentNameTV);
            }
        }
    }


}
