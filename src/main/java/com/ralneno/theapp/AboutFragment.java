/*
 * Shows the about screen: its view holds the about text plus rate and share rows. Every time it
 * resumes, it posts the stored tokens to the about endpoint. Once the answer is parsed, it writes
 * the stored about text with the app version into the view, unless the session has expired. The
 * host must be a MainFragmentActivity, which supplies the action bar height, the progress dialog
 * and the tab and drawer controls. The view must exist before onResume runs, since the callback
 * writes into aboutText.
 */
package com.ralneno.theapp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.services.ResponseCallback;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.BaseFragment;
import com.ralneno.theapp.utils.DialogUtils;
import com.ralneno.theapp.utils.FontHelper;
import com.ralneno.theapp.utils.Logger;
import com.ralneno.theapp.utils.ResponseParser;

import java.util.LinkedHashMap;
import java.util.Map;

public class AboutFragment extends BaseFragment {

    private View rootView;
    private TextView aboutText;
    private LinearLayout rateButton, shareButton;
    private AppPrefs prefs;

    @Override
    public void cleanup() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // AppPrefs is built first because loadAboutInfo, called from onResume, reads tokens and
        // URLs from it.
        prefs = new AppPrefs(getActivity());
        rootView = inflater.inflate(R.layout.about_us, null);
        aboutText = (TextView) rootView.findViewById(R.id.tvAbout);
        rateButton = (LinearLayout) rootView.findViewById(R.id.about_rate);
        shareButton = (LinearLayout) rootView.findViewById(R.id.about_share);
        FontHelper.applyTitillium((TextView) rootView.findViewById(R.id.tvRate), getActivity());
        FontHelper.applyTitillium((TextView) rootView.findViewById(R.id.tvShare), getActivity());
        LinearLayout parentLL = (LinearLayout) rootView.findViewById(R.id.parentLL);
        // Bottom padding is half the action bar height: with a 112 px bar the layout gets 56 px at
        // the bottom.
        parentLL.setPadding(0, 0, 0, ((MainFragmentActivity) getActivity()).getActionBarHeight() / 2);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while building or launching the store intent, such as no app being
                // able to open it, is only logged, so a tap never crashes the screen.
                try {
                    String linkTxt = "http://brand-home.example/";
                    Uri uri = Uri.parse(linkTxt);
                    if (Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
                        uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.ralneno.theapp");
                    } else {
                        uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    }
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                    getActivity().startActivity(rateIntent);
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "Download " + getString(R.string.app_name) + ", from http://" + getString(R.string.deeplinking_host) + ". Visit http://brand-home.example/.";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // A chooser lets the user pick the app that receives the plain text.
                startActivity(Intent.createChooser(sharingIntent, "Share"));
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on each resume, so the about text is fetched again each time the screen comes
        // back.
        loadAboutInfo();
        ((MainFragmentActivity) getActivity()).hideChrome();
        ((MainFragmentActivity) getActivity()).tabManager.hide();
        ((MainFragmentActivity) getActivity()).tabManager.reset();
        ((MainFragmentActivity) getActivity()).navigationDrawer.highlightRow(4);
    }

    private void loadAboutInfo() {
        // The request is skipped when the fragment is detached; the callback checks again because
        // the answer may arrive after detaching.
        if (getActivity() != null) {
            ((MainFragmentActivity) getActivity()).showProgressDialog();
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("token", prefs.getAccessToken());
            params.put("auth_token", prefs.getAuthToken());
            String url = prefs.getBaseUrl() + prefs.getAboutUrl();
            ApiClient apiClient = ApiClient.getInstance(getActivity());
            apiClient.post(url, params, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    ResponseParser parser = new ResponseParser();
                    if (getActivity() != null) {
                        parser.parse(response, getActivity());
                        // Status "2" shows the session-expired dialog and any other status fills
                        // the text; the progress dialog is hidden in both cases, but only while an
                        // activity is attached.
                        if (parser.status.equals("2")) {
                            DialogUtils.showSessionExpired(getActivity());
                        } else {
                            try {
                                // the two characters before ".json" in the config URL are shown next to the version
                                String config_url = getString(R.string.config_url);
                                // The text comes from prefs.getAbout() after parsing, not from the
                                // response string. For a config URL ending in "v12.json",
                                // indexOf(".json") points at the dot and the substring is "12",
                                // giving "<about> Version 1.4 12".
                                String jsonstring = config_url.substring(config_url.indexOf(".json") - 2, config_url.indexOf(".json"));
                                aboutText.setText(prefs.getAbout() + " \n\nVersion " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName + " " + jsonstring);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                aboutText.setText(prefs.getAbout());
                            }
                        }
                        ((MainFragmentActivity) getActivity()).hideProgressDialog();
                    }
                }
            });
        }
    }

}
