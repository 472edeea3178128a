/*
 * Shows one topic's news articles as a vertical, pull-to-refresh list, fetched as JSON from the
 * home news endpoint using this fragment's newsId. onCreateView restores the topic from saved
 * state and finds the views. onViewCreated sizes thumbnails from the display width, gives the
 * adapter the items list and loads at once only when this page is the host activity's selected
 * index; after that, a swipe or setMenuVisibility(true) reloads. A parsed response replaces the
 * items and stores its descUrl in preferences. Tapping a row passes the article link and topic
 * title to NewsDescriptionActivity through its static fields.
 */
package com.ralneno.theapp;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.services.ResponseCallback;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.BaseFragment;
import com.ralneno.theapp.utils.FontHelper;
import com.ralneno.theapp.utils.NetworkUtils;
import com.ralneno.theapp.utils.TextUtils2;

public class NewsFragment extends BaseFragment {
    /**
     * newsId goes into the request, newsType becomes the article screen's title, and position is
     * compared with the activity's selectedIndex; all three survive recreation through
     * onSaveInstanceState.
     */
    public String newsType, newsId;
    public int position;
    /**
     * The adapter holds this same list object, so clearing and refilling it and then calling
     * notifyDataSetChanged is what updates the rows.
     */
    private ArrayList<JSONObject> items;
    private NewsAdapter adapter;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AppPrefs prefs;

    private int thumbWidth, thumbHeight;

    private void loadNews() {
        // Posted so the spinner is turned on in a later pass of the UI thread rather than inside
        // the current call.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        // Offline, no request is made, the spinner stops and the rows already shown stay.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // The whole URL, resource base plus "?id=" plus newsId, is URL-decoded before the
            // request.
            ApiClient.getInstance(getActivity()).get(Uri.decode(getString(R.string.home_news_url) + "?id=" + newsId), new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject o = new JSONObject(response);

                        final String desc = o.optString("descUrl");

                        // optString yields an empty string when descUrl is absent, and that value
                        // is still stored.
                        prefs.setWsdlUrl(desc);

                        // getJSONArray throws when "detail" is missing, so the old rows are left
                        // untouched and the exception is only printed.
                        JSONArray details = o.getJSONArray("detail");
                        items.clear();
                        for (int i = 0; i < details.length(); i++) {
                            items.add(details.getJSONObject(i));
                        }
                        adapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached on success and on a parse failure alike, so the spinner always stops
                    // once a response arrives.
                    refreshLayout.setRefreshing(false);
                }
            });
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateView.
        outState.putString("newsId", newsId);
        outState.putString("newsType", newsType);
        outState.putInt("position", position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page the system restores (after a rotation, say) is built without getItem, so its
        // topic comes back from the saved state.
        if (savedInstanceState != null) {
            newsId = savedInstanceState.getString("newsId");
            newsType = savedInstanceState.getString("newsType");
            position = savedInstanceState.getInt("position");
        }
        View root = inflater.inflate(R.layout.news_frag, null);

        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.pullToRefresh);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        prefs = new AppPrefs(getActivity());

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        // On a display 1080 px wide: thumbWidth = (int) 388.8 = 388, thumbHeight = (int) 174.6 =
        // 174.
        thumbWidth = (int) (point.x * 0.36);
        thumbHeight = (int) (thumbWidth * 0.45);

        items = new ArrayList<JSONObject>();
        adapter = new NewsAdapter(items);

        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNews();
            }
        });

        // Only the selected page fetches at creation; the other pages wait until they become
        // visible.
        if (position == ((NewsHomeActivity) getActivity()).selectedIndex) {
            loadNews();
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // The null check skips loading before onCreateView has found the refresh layout.
        if (refreshLayout != null && visible) {
            loadNews();
        }
    }

    class NewsAdapter extends RecyclerView.Adapter {
        ArrayList<JSONObject> items;

        public NewsAdapter(ArrayList<JSONObject> items) {
            this.items = items;
        }

        public NewsViewHolder createHolder(ViewGroup parent, int i) {
            // The row layout is the same for every view type, so the type argument is ignored.
            View v = getActivity().getLayoutInflater().inflate(R.layout.custom_news_row, null);
            return new NewsViewHolder(v);
        }

        public void bindHolder(final NewsViewHolder h, int position) {

            final JSONObject news = items.get(position);

            // Derived from the activity's screenWidth: with 1080, 1080 × 0.35 = 378, × 0.66 =
            // 249.48, truncated to 249.
            final int landScapeWidth = (int) (((NewsHomeActivity) getActivity()).screenWidth * 0.35 * (0.66));

            h.descText.setText(news.optString("title"));

            // the "Z" pattern letter expects a numeric offset, so a trailing UTC "Z" becomes "+0000"
            String dt = news.optString("date").replaceAll("Z$", "+0000");
            h.timeText.setText(Html.fromHtml(TextUtils2.formatRelativeTime(dt, "yyyy-MM-dd'T'HH:mm:ss.SSSZ")));

            int placeholderID = R.drawable.newsicon;

            // Rows whose parent_type is trends_news get the narrower width and the small
            // placeholder; all others get thumbWidth and the news icon.
            if (news.optString("parent_type").equals("trends_news")) {
                h.icon.getLayoutParams().width = landScapeWidth;
                placeholderID = R.drawable.placeholder_small;
            } else {
                h.icon.getLayoutParams().width = thumbWidth;
            }

            // Tying the load to this fragment stops it with the fragment's lifecycle; the
            // placeholder is shown while loading and also when the load fails.
            Glide.with(NewsFragment.this)
                    .load(news.optString("image_url"))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(placeholderID)
                    .error(placeholderID)
                    .into(h.icon);

            h.container.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The static fields are set before startActivity so the new activity can read
                    // this row's link and title.
                    NewsDescriptionActivity.articleUrl = news.optString("url_link");
                    NewsDescriptionActivity.title = newsType;
                    Intent i = new Intent(getActivity(), NewsDescriptionActivity.class);
                    startActivity(i);
                }

            });

            // Every row, whatever its type, gets landScapeWidth as the icon height.
            h.icon.getLayoutParams().height = landScapeWidth;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindHolder((NewsViewHolder) viewHolder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        class NewsViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            LinearLayout container;
            TextView descText, timeText;

            public NewsViewHolder(View itemView) {
                super(itemView);
                // The root of custom_news_row must be a LinearLayout or this cast throws.
                container = (LinearLayout) itemView;
                icon = (ImageView) itemView.findViewById(R.id.newsIcon);
                descText = (TextView) itemView.findViewById(R.id.newsDescTV);
                timeText = (TextView) itemView.findViewById(R.id.timeTV);
                // Fonts are applied once per holder when it is created, not on every bind.
                FontHelper.applyRobotoLight(getActivity(), timeText);
                FontHelper.applyRobotoLight(getActivity(), descText);
            }
        }
    }
}
