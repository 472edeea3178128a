/*
 * Shows a list of partner sites. onCreate sizes the icons and calls loadTrafficList, whose
 * callback passes the server's JSON array to showSites. showSites merges in the user's saved sites
 * from AppPrefs and installs a new SiteListAdapter. Each row's button either saves the site
 * through AppPrefs or returns its link. Closing the add-shortcut dialog reruns showSites on the
 * cached server list, so newly saved sites appear without another request.
 */
package com.ralneno.theapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.services.ResponseCallback;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.DialogUtils;
import com.ralneno.theapp.utils.FontHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Lists partner sites fetched from the server, then the sites the user saved that the server does
 * not list. "+" saves a site to the user's list. "Open" returns the site's link to the caller as
 * extra "url" with RESULT_OK and closes.
 */
public class OtherTrafficPartnerActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private AppPrefs session;

    /**
     * Icon width in pixels, 18% of the screen width: on a 1080 px wide screen, 1080 × 0.18 =
     * 194.4, truncated to 194.
     */
    private int thumbWidth;

    private Dialog progressDialog;

    /** The server's last list; empty until it answers. */
    private JSONArray serverSites = new JSONArray();

    private void setupActionBar(){
        getSupportActionBar().setTitle(getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

    }

    private void loadTrafficList() {
        showProgressDialog();
        ApiClient.getInstance(this).get(getString(R.string.traffic_list_url), new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // Anything that is not a JSON array, whether null, empty or starting with another
                // character, only closes the dialog. The list then has no adapter and stays empty.
                if (response == null|| response.length() == 0 || !response.startsWith("[")) {
                    hideProgressDialog();
                } else {
                    try {

                        // A body that starts with "[" but fails to parse lands in the catch and
                        // likewise leaves the list empty.
                        showSites(new JSONArray(response));

                        hideProgressDialog();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        hideProgressDialog();
                    }
                }
            }
        });
    }

    /** The server's sites, then each stored site whose name the server's list lacks. */
    private void showSites(JSONArray fromServer) {
        // Kept so the dialog-dismiss handler can rebuild the list without fetching again.
        serverSites = fromServer;
        JSONArray sites = new JSONArray();
        Set<String> names = new HashSet<>();
        for (int i = 0; i < fromServer.length(); i++) {
            sites.put(fromServer.opt(i));
            names.add(fromServer.optJSONObject(i).optString("name"));
        }
        JSONArray stored = session.getUserSpecificPartner();
        for (int i = 0; i < stored.length(); i++) {
            // Set.add returns false for a name already seen, so stored sites that repeat a server
            // site or an earlier stored one are skipped: server [A, B] with stored [B, C, C] gives
            // A, B, C.
            if (names.add(stored.optJSONObject(i).optString("name"))) {
                sites.put(stored.opt(i));
            }
        }
        // Each call makes a new adapter rather than updating the old one, so the whole list is
        // redrawn.
        recyclerView.setAdapter(new SiteListAdapter(sites));
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            final TextView msg = (TextView) progressDialog.findViewById(R.id.message);
            msg.setText(getString(R.string.please_wait) + "...");
            final ProgressBar pbar = ((ProgressBar) progressDialog.findViewById(R.id.progress));
            pbar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_green), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_partner);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;
        thumbWidth = (int)(width * 0.18);

        setupActionBar();
        session = new AppPrefs(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadTrafficList();

        findViewById(R.id.addUrl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper may return null, in which case the list is not refreshed after the
                // dialog.
                Dialog dialog = DialogUtils.showAddShortcutDialog(OtherTrafficPartnerActivity.this);
                if (dialog != null) {
                    // a site added there shows once the dialog closes
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Uses the cached server list; if the server never answered, only
                            // stored sites are shown.
                            showSites(serverSites);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }



    class SiteListAdapter extends RecyclerView.Adapter {

        JSONArray sites;

        public SiteListAdapter(JSONArray arr) {
            sites = arr;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            return inflateHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindSite((SiteViewHolder) viewHolder, i);
        }

        @Override
        public int getItemCount() {
            return sites.length();
        }


        public SiteViewHolder inflateHolder(ViewGroup viewGroup, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.custom_traffic_list_row, null);
            return new SiteViewHolder(v);
        }

        public void bindSite(final SiteViewHolder holder, final int position) {
            final JSONObject site = sites.optJSONObject(position);

            // Stripping the scheme leaves host and path, and the row shows only the part before
            // the first slash; a link with no path is shown whole.
            final String normalUrl = site.optString("link").replace("https://", "").replace("http://", "");
            holder.nameView.setText(site.optString("name"));
            int slashIndex = normalUrl.indexOf("/");
            holder.urlView.setText(slashIndex >= 0 ? normalUrl.substring(0, slashIndex) : normalUrl);
            // RESULT caches the resized image on disk; the medium placeholder shows while loading
            // and on failure.
            Glide.with(OtherTrafficPartnerActivity.this).load(site.optString("image_url")).diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(R.drawable.placeholder_medium).error(R.drawable.placeholder_medium).into(holder.iconView);

            // The button reads "Open" when the stored list's JSON text contains the quoted site
            // name anywhere, not only as a name value, and "+" otherwise.
            if(session.getUserSpecificPartner().toString().contains("\""+site.optString("name")+"\"")){
                holder.actionView.setText("Open");
            }
            else {
                holder.actionView.setText("+");
            }

            holder.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action follows the current label. A tap on "+" saves the site and
                    // switches the label, so the next tap returns the link; bindSite sets the
                    // label again whenever a holder is reused.
                    if(holder.actionView.getText().equals("+")) {
                        session.addUserSpecificPartner(site);
                        holder.actionView.setText("Open");
                    }
                    else {
                        Intent data = new Intent();
                        data.putExtra("url", site.optString("link"));
                        // The caller gets the full link with its scheme, not the shortened text
                        // shown in the row.
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            });
        }



        class SiteViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView nameView;
            TextView urlView;
            TextView actionView;
            public SiteViewHolder(View v) {
                super(v);
                iconView = (ImageView) v.findViewById(R.id.siteIcon);
                nameView = (TextView) v.findViewById(R.id.siteName);
                urlView = (TextView) v.findViewById(R.id.siteUrl);
                actionView = (TextView) v.findViewById(R.id.plus);

                FontHelper.applyRobotoLight(OtherTrafficPartnerActivity.this, urlView);
                FontHelper.applyRobotoLight(OtherTrafficPartnerActivity.this, nameView);

                // Every row's icon gets the same width, set once when the holder is created.
                iconView.getLayoutParams().width = thumbWidth;
            }
        }

    }


}
