/*
 * Lists the social tasks the server returns for the current socialType and lets the user act on a
 * row. onResume calls loadTasks, which empties the shared goal list, posts the request and lets
 * ResponseParser refill that same list before the adapter is notified. A row tap opens the
 * Facebook share dialog when actionType is 1, or calls reportShare directly when it is 4. A
 * completed share also ends in reportShare, which posts the tapped row's id and can offer the
 * returned link through an ACTION_SEND intent. Each row's LoginButton fetches the Facebook profile
 * and posts it with sendSocialProfile. Every path casts the host to MainFragmentActivity to show
 * or hide its progress indicator.
 */
package com.ralneno.theapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.services.ResponseCallback;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.DialogUtils;
import com.ralneno.theapp.utils.GoalItem;
import com.ralneno.theapp.utils.ResponseParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Lists social tasks from the shared AppPrefs.goalList list. The static socialType and
 * actionType must be set before this screen is shown, because they choose what is fetched and what
 * a row tap does.
 */
public class SocialFragment extends com.ralneno.theapp.utils.BaseFragment implements FacebookResultFragment {

    private ListView listView;
    /**
     * Shown with the no-task message when a load leaves the list empty, and hidden after any load
     * that leaves rows.
     */
    private TextView emptyView;
    private SocialAdapter adapter;

    /**
     * Sent as "type" when listing and as "socialType" when reporting. When it is null or empty,
     * onResume goes back instead of loading. When it is "facebook" as the view is created,
     * Facebook share setup runs.
     */
    public static String socialType;
    /**
     * Chooses what a row's select button does: 1 opens the Facebook share dialog and 4 reports to
     * the server at once. Any other value only locks the button and shows progress for 5000 ms.
     */
    public static int actionType;

    /**
     * Id of the most recently tapped row. It is set in the row click handler and read by
     * reportShare(), and stays null until some row has been tapped.
     */
    private String itemId;
    com.ralneno.theapp.utils.AppPrefs session;

    private ShareDialog shareDialog;
    /**
     * Both this and shareDialog stay null unless initFacebookShare() ran. getView registers login
     * callbacks only when this is set.
     */
    private CallbackManager callbackManager;
    /**
     * Shared by every row's LoginButton. On success it uses the returned access token to request
     * the user's own Graph profile, and the reply is forwarded to sendSocialProfile().
     */
    private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {

            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            // A failed request (network error, refused field) gives no object.
                            if (object == null)
                                return;
                            // optString returns an empty string for a missing field, so a profile
                            // without email or birthday still reaches the server, with those
                            // values empty.
                            String name = object.optString("name");
                            String email = object.optString("email");
                            String gender = object.optString("gender");
                            String birthDay = object.optString("birthday");


                            // Parameter order is name, birthday, email, friends count, gender,
                            // location. Friends count and location are always sent empty from
                            // here.
                            sendSocialProfile(name, birthDay, email, "", gender, "");
                        }
                    });
            // The fields parameter limits which profile attributes come back. executeAsync returns
            // at once, and onCompleted runs later.
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email,gender, birthday");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            Toast.makeText(getActivity(), "Facebook login cancelled", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(FacebookException e) {
            Toast.makeText(getActivity(), "Facebook login failed. Try Again", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Posts the profile with the user id, socialType and both tokens from AppPrefs. The server's
     * reply is not examined, so nothing on screen changes whatever the outcome.
     */
    private void sendSocialProfile(String name, String birthDay, String email, String friendsCount, String gender, String location) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userId", session.getUserId());
        params.put("socialType", socialType);
        params.put("fullName", name);
        params.put("email", email);
        params.put("friendsCount", friendsCount);
        params.put("gender", gender);
        params.put("location", location);
        params.put("dob", birthDay);
        params.put("token", session.getAccessToken());
        params.put("auth_token", session.getAuthToken());

        ApiClient.getInstance(getActivity()).post(session.getBaseUrl() + session.getSocialUserUrl(), params,
                new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {

                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The whole screen is built in code: a grey RelativeLayout holding the list and, over it,
        // the empty-state text.
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setBackgroundColor(getResources().getColor(R.color.light_grey));

        listView = new ListView(getActivity());
        session = new com.ralneno.theapp.utils.AppPrefs(getActivity());
        listView.setCacheColorHint(Color.TRANSPARENT);
        // The adapter wraps the same list instance that loadTasks() clears and the parser refills.
        // Replacing AppPrefs.goalList with a new list would leave the adapter showing the old
        // one.
        adapter = new SocialAdapter(getActivity(), AppPrefs.goalList);
        listView.setAdapter(adapter);

        listView.setBackgroundColor(getResources().getColor(R.color.light_grey));
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(getActivity().getResources().getDrawable(android.R.color.transparent));
        // One dimension sets both the gap between rows and the left, top and right padding. Bottom
        // padding is 0.
        listView.setDividerHeight((int) getResources().getDimension(R.dimen.moj_action_bar_icon_vertical_padding_material));
        listView.setSelector(android.R.color.transparent);
        listView.setPadding((int) getResources().getDimension(R.dimen.moj_action_bar_icon_vertical_padding_material),
                (int) getResources().getDimension(R.dimen.moj_action_bar_icon_vertical_padding_material),
                (int) getResources().getDimension(R.dimen.moj_action_bar_icon_vertical_padding_material), 0);

        layout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
        layout.addView(listView, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));

        // Added after listView, so it draws over the list in the same RelativeLayout. It starts
        // hidden until a load finishes.
        emptyView = new TextView(getActivity());
        emptyView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        emptyView.setTextColor(getResources().getColor(R.color.app_text_color));
        emptyView.setVisibility(View.GONE);
        layout.addView(emptyView);

        if (null != socialType && socialType.equals("facebook")) {
            initFacebookShare();
        }

        return layout;
    }

    /**
     * Shows progress and empties the shared list in place. It then posts user id, type and tokens.
     * The reply can arrive after the fragment has left its activity, which is why getActivity() is
     * checked before parsing and before hiding progress.
     */
    private void loadTasks() {
        ((MainFragmentActivity) getActivity()).showProgress();

        // Removing a list's own elements from itself empties it while keeping the same instance,
        // which the adapter still points to.
        AppPrefs.goalList.removeAll(AppPrefs.goalList);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userId", session.getUserId());
        params.put("type", socialType);
        params.put("token", session.getAccessToken());
        params.put("auth_token", session.getAuthToken());
        ApiClient.getInstance(getActivity()).post(session.getBaseUrl() + session.getSocialListUrl(), params,
                new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        // A null response is treated as no connection. Any exception from showing
                        // that dialog is printed and ignored.
                        if (null == response) {
                            try {
                                com.ralneno.theapp.utils.DialogUtils.showNoInternet(getActivity());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            ResponseParser responseParser = new ResponseParser();
                            if (getActivity() != null) {
                                responseParser.parseSocialTasks(getActivity(), response);
                                // Status "2" shows the session-expired dialog and leaves the
                                // adapter unnotified. Status "1" and every other value both
                                // refresh the list from whatever parseSocialTasks added.
                                if (responseParser.status.equals("2")) {
                                    com.ralneno.theapp.utils.DialogUtils.showSessionExpired(getActivity());
                                } else if (responseParser.status.equals("1")) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                // This check runs for every status, so an expired session with no
                                // rows also shows the no-task text.
                                if (AppPrefs.goalList.size() <= 0) {
                                    emptyView.setText(getString(R.string.notask_available));
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                            }
                        }
                        // Reached for both null and non-null responses, so the progress indicator
                        // from loadTasks is always cleared while the fragment is attached.
                        if (getActivity() != null)
                            ((MainFragmentActivity) getActivity()).hideProgress();
                    }
                });
    }


    /**
     * Reloads every time the fragment resumes, including on return from a share. Without a
     * socialType it goes back only if the back stack has at least one entry, and otherwise stays
     * on the empty screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).showHeader();
        if (null != socialType && !socialType.equals("")) {
            loadTasks();
        } else {
            MainFragmentActivity mActivity = (MainFragmentActivity) getActivity();
            if (mActivity.getSupportFragmentManager().getBackStackEntryCount() >= 1)
                mActivity.goBack();
        }
        // Runs right after loadTasks() has cleared the list, so stale rows vanish at once.
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides progress and swallows any exception, such as a null or differently typed host
     * activity.
     */
    @Override
    public void cleanup() {
        try {
            ((MainFragmentActivity) getActivity()).hideProgress();
        } catch (Exception e) {

        }
    }

    /**
     * Posts user id, socialType, the last tapped itemId and tokens. Status "2" means session
     * expired. Status "0" shows the server message, or the app name when that message is empty.
     * Any other status shares the returned link, or just shows the message when no link came back.
     */
    public void reportShare() {
        ((MainFragmentActivity) getActivity()).showProgress();

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userId", session.getUserId());
        params.put("socialType", socialType);
        params.put("id", itemId);
        params.put("token", session.getAccessToken());
        params.put("auth_token", session.getAuthToken());

        ApiClient.getInstance(getActivity()).post(session.getBaseUrl() + session.getSocialShareUrl(), params,
                new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);

                                // getString throws when a key is missing. The catch below then
                                // prints it, no dialog appears, and progress is still hidden
                                // afterwards.
                                if (obj.getString("status").equals("2")) {
                                    com.ralneno.theapp.utils.DialogUtils.showSessionExpired(getActivity());
                                } else {
                                    String message = obj.getString("message");
                                    if (obj.getString("status").equals("0")) {
                                        if (message.equals("")) message = getString(R.string.app_name);
                                        com.ralneno.theapp.utils.DialogUtils.showMessage(getActivity(), message, true);
                                    } else {
                                        // optString gives an empty string when "link" is absent,
                                        // so this test cannot throw.
                                        if (!obj.optString("link").equals("")) {

                                            final String shareLink = obj.getString("link");
                                            // With text "Join me" and link L, the shared text
                                            // becomes "Join me", a newline, then L.
                                            final String shareText = obj.getString("text") + "\n" + shareLink;
                                            // An empty server message is replaced with share
                                            // wording that already ends in the link. The line
                                            // below appends the link on a new line as well.
                                            message = (message.equals("")) ? "MojoTheApp " +
                                                    getString(R.string.share_txt) + ": " + shareLink :
                                                    message;
                                            // Holds the dialog, its positive button and its negative button
                                            ArrayList<Object> dialogParams = DialogUtils.showHtmlMessage(getActivity(), message + "\n" + shareLink);
                                            // When showHtmlMessage returns null, no dialog or
                                            // buttons are set up, and only the progress indicator
                                            // is cleared.
                                            if (null != dialogParams) {
                                                final Dialog dialog = (Dialog) dialogParams.get(0);
                                                TextView postiveButton = ((TextView) dialogParams.get(1));
                                                TextView negativeButton = ((TextView) dialogParams.get(2));
                                                postiveButton.setVisibility(View.VISIBLE);
                                                postiveButton.setText(getString(R.string.share_txt));
                                                negativeButton.setVisibility(View.VISIBLE);
                                                negativeButton.setText(getString(R.string.cancel));
                                                postiveButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // A plain-text ACTION_SEND lets any app that accepts
                                                        // text receive the share text and the fixed subject.
                                                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                                        intent.setType("text/plain");
                                                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                                                        intent.putExtra(Intent.EXTRA_SUBJECT, "MojoTheApp");
                                                        startActivity(intent);
                                                        dialog.dismiss();
                                                    }
                                                });
                                                negativeButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                            }


                                        } else {
                                            com.ralneno.theapp.utils.DialogUtils.showMessage(getActivity(), message, true);
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // No response from the share report is treated like the no-connection
                            // case in loadTasks.
                            com.ralneno.theapp.utils.DialogUtils.showNoInternet(getActivity());
                        }
                        if (getActivity() != null)
                            ((MainFragmentActivity) getActivity()).hideProgress();
                    }
                });
    }


    /**
     * The SDK is initialised before its CallbackManager and ShareDialog are created. A completed
     * Facebook share goes on to reportShare(), so the server records it.
     */
    private void initFacebookShare() {
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(getActivity());
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                reportShare();
            }

            @Override
            public void onCancel() {
                Toast.makeText(getActivity(), "Facebook sharing cancelled.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e) {
                Toast.makeText(getActivity(), "Sharing on Facebook failed. Try Again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Needs initFacebookShare() to have run first, or shareDialog is null. The only caller wraps
     * this in a try block.
     */
    private void showFacebookShare() {
        // Built on each tap with the app name as title, a fixed store link and a fixed
        // description. The server is not consulted for this share.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(getString(R.string.app_name))
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.ralneno.theapp"))
                .setContentDescription("Earn recharges on the go.")
                .build();
        shareDialog.show(content);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes activity results to the Facebook callbacks so login and share outcomes arrive.
        // This is skipped when initFacebookShare() never ran.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Clears any progress left up by a Facebook share, since actionType 1 does not hide it after
     * the 5000 ms delay.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((MainFragmentActivity) getActivity()).hideProgress();
    }

    /**
     * Backed directly by AppPrefs.goalList and recycles row views through ViewHolder. Every bind
     * re-attaches fresh click listeners to the reused views.
     */
    class SocialAdapter extends ArrayAdapter<GoalItem> {

        public SocialAdapter(Context context, ArrayList<GoalItem> users) {
            super(context, R.layout.list_row_social_layout, users);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new AppPrefs is built on every bind and assigned to the fragment's session field,
            // which the other methods also read.
            session = new com.ralneno.theapp.utils.AppPrefs(getActivity());
            GoalItem item = getItem(position);
            final ViewHolder holder;

            // Views are looked up only when a row is first inflated. Recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();

                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.list_row_social_layout, parent, false);
                holder.appName = ((TextView) convertView.findViewById(R.id.tvApp));
                holder.rewardText = ((TextView) convertView.findViewById(R.id.tvreward));
                holder.detailsText = ((TextView) convertView.findViewById(R.id.tvDetails));
                holder.selectButton = ((TextView) convertView.findViewById(R.id.btSelect));
                holder.rowIcon = ((ImageView) convertView.findViewById(R.id.row_icon));

                holder.difficultyText = ((TextView) convertView.findViewById(R.id.tvDifficulty));
                holder.difficultyText.setVisibility(View.GONE);

                holder.loginButton = (LoginButton) convertView.findViewById(R.id.login_button);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Hidden again on every bind, not only when the row is first inflated.
            holder.difficultyText.setVisibility(View.GONE);

            holder.appName.setText(item.title);
            holder.detailsText.setText(item.details);
            holder.selectButton.setText(getString(R.string.share_txt));

            // A currency code other than "mojo" (in any case) and other than empty is prefixed, so
            // code "USD" with reward 10 shows "USD 10". Otherwise the coin icon is placed before
            // the bare reward.
            if (!session.getCurrencyCode().equalsIgnoreCase("mojo") && !session.getCurrencyCode().equals("")) {
                holder.rewardText.setText(Html.fromHtml(session.getCurrencyCode() + " " + item.reward));
            } else {
                holder.rewardText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.menu_coin), null, null, null);
                holder.rewardText.setText(item.reward);
            }

            // Disables the login button and shows progress for 5000 ms. The delayed runnable is
            // posted on selectButton, and progress is re-enabled and hidden only if the fragment
            // is still attached.
            holder.loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.loginButton.setEnabled(false);
                    ((MainFragmentActivity) getActivity()).showProgress();

                    holder.selectButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.loginButton.setEnabled(true);
                            if (getActivity() != null)
                                ((MainFragmentActivity) getActivity()).hideProgress();
                        }
                    }, 5000);
                }
            });

            // Registration happens on each bind, so a recycled LoginButton is registered again
            // with the same manager and callback.
            if (null != callbackManager) {
                holder.loginButton.registerCallback(callbackManager, loginCallback);
            }

            // Locks the button for 5000 ms, records the row id, then acts according to actionType.
            holder.selectButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    holder.selectButton.setEnabled(false);
                    ((MainFragmentActivity) getActivity()).showProgress();

                    // Re-enables the button after 5000 ms. For actionType 1 and 2 the progress
                    // indicator is left up for the share result, reportShare() or onPause to hide.
                    holder.selectButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // actionType 2 is excluded as well, although the switch below takes no
                            // action for it.
                            if (actionType != 2 && actionType != 1 && getActivity() != null)
                                ((MainFragmentActivity) getActivity()).hideProgress();
                            holder.selectButton.setEnabled(true);
                        }
                    }, 5000);

                    // Captured before the action so reportShare() reports this row's id.
                    itemId = "" + item.id;
                    // Only cases 1 and 4 act. Any other value leaves just the progress indicator
                    // and the locked button.
                    switch (actionType) {

                        case 1:
                            try {
                                showFacebookShare();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case 4:
                            reportShare();
                            break;


                    }
                }
            });

            // The icon is loaded only when the row has a non-blank URL. Rows without one are left
            // as they are.
            if (holder.rowIcon != null)
                if (null != item.iconUrl && item.iconUrl.trim().length() > 0) {
                    // Passing the fragment to Glide ties the image request to the fragment's
                    // lifecycle. The logo placeholder shows while loading.
                    Glide.with(SocialFragment.this)
                            .load(item.iconUrl)
                            .placeholder(R.drawable.mojologo_header)
                            .into(holder.rowIcon);
                }

            return convertView;
        }


        /**
         * One per inflated row, stored as that row's tag so getView can skip the findViewById
         * lookups on reuse.
         */
        private class ViewHolder {
            TextView appName;
            TextView rewardText;
            TextView detailsText;
            TextView selectButton;
            ImageView rowIcon;
            TextView difficultyText;
            LoginButton loginButton;
        }
    }
}
