/*
 * Shows a pull-to-refresh list of share tasks for one social network and lets the user sign in to
 * that network and share a row's text and image. The network is set from outside through the
 * static socialType and socialID fields before the fragment resumes. onResume starts
 * SocialListCall, which posts to the server and has MyJsonParser refill data.socialTaskList;
 * SocialTaskAdapter wraps that same list. A Share tap sends the row through a Facebook dialog,
 * SocialSharing, a Google+ PlusShare intent or straight to the server, and a finished share is
 * reported by SocialTextShared. The static text and image fields carry the tapped row's content
 * into these later callbacks, and showLoader/hideLoader manage one full-screen overlay that all of
 * these paths share.
 */
package com.ralneno.theapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.ralneno.theapp.utils.Data;
import com.ralneno.theapp.utils.MojoDialogs;
import com.ralneno.theapp.utils.MojoFragment;
import com.ralneno.theapp.utils.MyJsonParser;
import com.ralneno.theapp.utils.PullToRefreshListView;
import com.ralneno.theapp.utils.SocialAppData;
import com.ralneno.theapp.utils.SocialSharing;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SocialTaskList extends MojoFragment implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.common.api.ResultCallback<com.google.android.gms.plus.People.LoadPeopleResult>
{

    /**
     * Log tag used by the Google+ connection callbacks and the Play services dialog.
     */
    private static final String TAG = "SocialTask";

    //Fb
    private static String facebookText;
    /**
     * Static, so every instance of the fragment sees the same value. Set from the tapped row's
     * shareImg before a Facebook share or user-info fetch, then read later by downloadFbImage and
     * publishFeedDialog.
     */
    private static String facebookImg;

    //Google+
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set from the row when its Google+ sign-in or Share button is tapped. shareImageTextGPLUS
     * reads it later on a background thread and puts in a fixed default text when it is null.
     */
    private static String googlePlusText;
    /**
     * URL of the row's image. shareImageTextGPLUS downloads it into a local file, or falls back to
     * using it as a content URL.
     */
    private static String googlePlusImg;
    /**
     * Marks that the user asked for Google+ sign-in. onActivityResult and onConnected each clear
     * it after acting, so each trigger starts at most one share or one profile upload.
     */
    private boolean isSignInClicked = false;

    /**
     * Bundle key from which onCreateView restores mSignInProgress.
     */
    private static final String SAVED_PROGRESS = "sign_in_progress";

    /**
     * Dialog id passed to showDialog when sign-in has no resolution intent to launch.
     */
    private static final int DIALOG_PLAY_SERVICES_ERROR = 0;

    /**
     * Holds socialTaskList, which the adapter displays. It is also reassigned to a fresh Data
     * instance on every getView call.
     */
    Data data;
    /**
     * Container of the current loader overlay. showLoader builds a new one on each call, and
     * hideLoader hides the latest one.
     */
    LinearLayout ll;
    ImageView img;
    /**
     * Frame animation that plays on img while the loader is shown. hideLoader stops it.
     */
    public AnimationsContainer.FramesSequenceAnimation anim;
    /**
     * Sent as "type" when loading the list and as "socialType" in the share and profile posts.
     * When it is null or empty, onResume leaves the screen instead of loading.
     */
    public static String socialType;
    /**
     * Selects how rows behave: 1 is Facebook, 2 is SocialSharing with the TWITTER type, 3 is
     * Google+ and 4 reports the share to the server directly. getView also uses it to pick which
     * sign-in button replaces Share.
     */
    public static int socialID;
    public static Intent serviceIntent = null;
    private PullToRefreshListView packList;
    private SocialTaskAdapter appListAdapter;
    private TextView noDataTV;
    private SocialSharing sharing;
    /**
     * String form of the tapped row's socialId. It is set on every Share tap and sent as "id" by
     * SocialTextShared, so a report always refers to the last row tapped.
     */
    private String id;




    /**
     * Builds the view tree in code: a RelativeLayout holding the list and a hidden empty-state
     * label. It also creates the Google API client, which onStart connects; onCreateView runs
     * before onStart, so the client exists by then.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Generate listview
        RelativeLayout rl = new RelativeLayout(getActivity());
        rl.setBackgroundColor(getResources().getColor(R.color.light_grey));
        packList = new PullToRefreshListView(getActivity());
        data = new Data(getActivity());

        // Pulling down reloads the list. SocialListCall ends the refresh indicator in
        // onPostExecute once it gets a reply.
        packList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Do work to refresh the list here.
                new SocialListCall().execute();
            }

        });

        packList.setCacheColorHint(Color.TRANSPARENT);
        // The adapter holds the very list that SocialListCall empties and the parser refills, so a
        // notifyDataSetChanged is enough to show new rows.
        appListAdapter = new SocialTaskAdapter(getActivity(), data.socialTaskList);
        packList.setAdapter(appListAdapter);
        packList.setBackgroundColor(getResources().getColor(R.color.light_grey));
        packList.setCacheColorHint(Color.TRANSPARENT);
        packList.setDivider(getActivity().getResources().getDrawable(android.R.color.transparent));
        // Rows are separated by a transparent divider whose height matches the side padding, which
        // gives even spacing around each card.
        packList.setDividerHeight((int)
                getResources().getDimension(R.dimen.abc_action_bar_icon_vertical_padding));
        packList.setSelector(android.R.color.transparent);
        packList.setPadding((int) getResources().getDimension(R.dimen.abc_action_bar_icon_vertical_padding), 0, (int) getResources().getDimension(R.dimen.abc_action_bar_icon_vertical_padding), 0);
        // Helper used only for socialID 2 shares.
        sharing = new SocialSharing();

        rl.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        rl.addView(packList, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

        noDataTV = new TextView(getActivity());
        noDataTV.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        noDataTV.setGravity(Gravity.CENTER);
        noDataTV.setTextColor(getResources().getColor(R.color.dark_blue));
        // Stays hidden until a list load finishes with zero rows.
        noDataTV.setVisibility(View.GONE);
        rl.addView(noDataTV);

        // Restores the Google+ sign-in state across recreation, defaulting to STATE_DEFAULT when
        // the key is absent.
        if (savedInstanceState != null){
            mSignInProgress = savedInstanceState.getInt(SAVED_PROGRESS, STATE_DEFAULT);
        }
        // Both callback interfaces are implemented by this fragment, so connection results arrive
        // in onConnected and onConnectionFailed.
        mGoogleApiClient = buildGoogleApiClient();


        return rl;
    }


    /**
     * Renders one SocialAppData per row. Click listeners are attached on every getView call rather
     * than only at inflation, so a recycled row always acts on the item it is currently showing.
     */
    class SocialTaskAdapter extends ArrayAdapter<SocialAppData>
    {
        private final Context context;
        private ImageLoader imageLoader;
        private DisplayImageOptions options;

        public SocialTaskAdapter(final Context context, final ArrayList<SocialAppData> values)
        {
            // The layout id is passed for completeness; getView inflates the row itself.
            super(context, R.layout.list_row_layout2, values);
            this.context = context;

            // Resetting the view before loading keeps a recycled row from showing the previous
            // icon while the new one loads. RGB_565 uses 2 bytes per pixel instead of 4, and icons
            // fade in over 300 ms.
            options = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();

            imageLoader = ImageLoader.getInstance();
        }

        /**
         * Caches the row's child views in the row's tag so findViewById runs only when a row is
         * first inflated.
         */
        private class ViewHolder
        {
            TextView tvApp;
            TextView tvMoney;
            TextView tvDifficulty;
            TextView btTask;
            TextView tvDetails;
            ImageView imgView;
            LoginButton fbLoginButton;
            SignInButton signInGooglePlus;
        }

        @Override
        public View getView(final int position, View rowView, ViewGroup parent)
        {
            // Replaces the fragment's data field on each call. The adapter keeps displaying the
            // list it was constructed with.
            data = new Data(context);
            final SocialAppData socialRow = getItem(position);

            ViewHolder holder;
            final ViewHolder holder1;

            // A fresh row is inflated only when the list has no recycled view to reuse. Otherwise
            // the cached holder is taken from the tag.
            if (rowView == null) {

                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.list_row_layout2, parent, false);

                holder.tvApp = (TextView) rowView.findViewById(R.id.tvApp);
                holder.tvMoney = (TextView) rowView.findViewById(R.id.tvreward);
                holder.tvDetails = (TextView) rowView.findViewById(R.id.tvDetails);
                holder.btTask = (TextView) rowView.findViewById(R.id.btSelect);
                holder.imgView = (ImageView) rowView.findViewById(R.id.row_icon);
                holder.tvDifficulty = (TextView) rowView.findViewById(R.id.tvDifficulty);
                holder.tvDifficulty.setVisibility(View.GONE);

                holder.signInGooglePlus = (SignInButton) rowView.findViewById(R.id.sign_in_button);
                holder.fbLoginButton = (LoginButton) rowView.findViewById(R.id.login_button);

                rowView.setTag(holder);

            } else {

                holder = (ViewHolder) rowView.getTag();

            }

            // Repeated here because a recycled row skips the inflation branch.
            holder.tvDifficulty.setVisibility(View.GONE);
            holder.tvApp.setText(socialRow.appName);
    		holder.tvMoney.setText(socialRow.reward);
            holder.tvDetails.setText(socialRow.desc);
            holder.btTask.setText("Share");


            // The active Facebook session decides whether the Facebook login button or Share is
            // shown.
            Session session = Session.getActiveSession();

            // Show the network's sign in button instead of Share until the user is signed in
            try {
                // Picks one of three states per row. With socialID 3 and no connected client, the
                // Google+ sign-in button is shown. With socialID 1 and an unopened session, the
                // Facebook login button is shown. Any other case shows only Share. If a check
                // throws, for instance when no Facebook session exists, the exception is printed
                // and the row keeps whatever visibility its views already had.
                if (socialID == 3 && !(mGoogleApiClient.isConnected())) {
                    holder.signInGooglePlus.setVisibility(View.VISIBLE);
                    holder.btTask.setVisibility(View.GONE);
                } else if (socialID == 1 && !session.isOpened()) {
                    holder.fbLoginButton.setVisibility(View.VISIBLE);
                    holder.btTask.setVisibility(View.GONE);
                } else {
                    holder.signInGooglePlus.setVisibility(View.GONE);
                    holder.fbLoginButton.setVisibility(View.GONE);
                    holder.btTask.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Final copy of the holder so the anonymous listeners below can reach this row's
            // views.
            holder1 = holder;

            // Disables the Facebook login button and shows the loader for 5000 ms, whatever the
            // outcome of the login.
            holder.fbLoginButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder1.fbLoginButton.setEnabled(false);
                    showLoader(false);
                    // btTask is used only as a handler to post the delayed re-enable on the UI
                    // thread.
                    holder1.btTask.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder1.fbLoginButton.setEnabled(true);
                            hideLoader();
                        }
                    }, 5000);
                }

            });

            //FB login fetch info
            holder.fbLoginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {

                @Override
                public void onUserInfoFetched(GraphUser user) {
                    facebookText = socialRow.shareText;
                    facebookImg = socialRow.shareImg;
                    SocialTaskList.this.user = user;

                    // isFbDataSend starts false and is never reset, so later fetches in the same
                    // instance skip the upload.
                    if(user != null && isFbDataSend == false){
                        isFbDataSend = true;
                        try {
                            JSONObject obj = user.getInnerJSONObject();
                            // The arguments are positional for SocialUserData: name, birthday,
                            // email, friends count, gender, location. The birthday, friends count
                            // and location slots are empty strings here.
                            new SocialUserData().execute(obj.optString("name"),"",obj.optString("email"),"",obj.optString("gender"),"");
                        }catch (Exception e){

                        }
                    }
                }
            });


            // Starts Google+ sign-in for this row. The loader and the disabled button give a fixed
            // 5 second window.
            holder.signInGooglePlus.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View v) {
                    holder1.signInGooglePlus.setEnabled(false);
                    showLoader(false);
                    holder1.btTask.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder1.signInGooglePlus.setEnabled(true);
                            hideLoader();
                        }
                    }, 5000);
                    // Acts only when the client is idle and not connected. It stashes the row's
                    // content, flags the click and launches the resolution. A connected client
                    // does nothing beyond showing the loader, and a client that is still
                    // connecting gets a retry toast.
                    if (!mGoogleApiClient.isConnecting()) {
                        if (!mGoogleApiClient.isConnected()) {
                            System.out.println("SocialTask====google is not connected");
                            googlePlusText = socialRow.shareText;
                            googlePlusImg = socialRow.shareImg;
                            isSignInClicked = true;
                            holder1.signInGooglePlus.setEnabled(false);
                            // A second delayed re-enable posted on the sign-in button itself. It
                            // fires at the same 5 second mark as the first.
                            holder1.signInGooglePlus.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    holder1.signInGooglePlus.setEnabled(true);
                                }
                            }, 5000);
                            // Uses the resolution that onConnectionFailed stored from the connect
                            // attempt made in onStart. Without one, it shows the Play services
                            // error dialog.
                            resolveSignInError();
                        }
                    } else {
                        Toast.makeText(getContext(), "Connecting to Google+ please try again.", Toast.LENGTH_LONG).show();
                    }
                }
            });


            // Shares the row through the network chosen by socialID. A successful share ends with
            // a SocialTextShared report.
            holder.btTask.setOnClickListener(new OnClickListener() {


                   @Override
                  public void onClick(View v) {
                      holder1.btTask.setEnabled(false);
                      showLoader(false);
                      // The button is re-enabled after 5 s in every case. The loader is hidden
                      // here only for socialID 3 and 4; Facebook and the SocialSharing path rely
                      // on their own completion paths, or on onPause, to hide it.
                      holder1.btTask.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                                if(socialID != 2 && socialID != 1)
                                       hideLoader();
                                    holder1.btTask.setEnabled(true);
                              }
                                }, 5000);
                      // Captured now because SocialTextShared reads id later, once the share has
                      // completed.
                      id = "" + socialRow.socialId;
                      System.out.println("SocialTask SocialId====" + socialID);
                      switch (socialID) {
                          case 1:

                              facebookText = socialRow.shareText;
                              facebookImg = socialRow.shareImg;
                              try {
                                  // Tries the native share dialog first; its result comes back
                                  // through onActivityResult into dialogCallback. If building or
                                  // presenting it throws, the web feed dialog is used instead.
                                  FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(getActivity())
                                          .setFragment(SocialTaskList.this)
                                          .setLink("http://rewards.example/")
                                          .setDescription(facebookText)
                                          .setPicture(facebookImg)
                                          .build();
                                  uiHelper.trackPendingDialogCall(shareDialog.present());

                              } catch (Exception e) {
                                  e.printStackTrace();
                                  publishFeedDialog();
                              }

                              break;


                          case 2:
                              // The fragment is passed along as the last argument, with the row's
                              // text and image.
                              sharing.shareContent(getActivity(), socialRow.shareText, socialRow.shareImg, SocialSharing.SocialTypes.TWITTER, SocialTaskList.this);
                              break;


                          case 3:
                              googlePlusText = socialRow.shareText;
                              googlePlusImg = socialRow.shareImg;
                              // Runs on a worker thread because shareImageTextGPLUS downloads the
                              // image over the network before it builds the share intent.
                              new Thread(new Runnable() {
                                  public void run() {
                                      shareImageTextGPLUS();
                                  }
                              }).start();

                              break;

                          case 4:
                              // socialID 4 posts nothing anywhere and reports the share to the
                              // server right away.
                              new SocialTextShared().execute();
                              break;
                          default:
                              break;
                      }
                  }
              });

            // Icons load only for a non-blank URL. A value of "  " trims to length 0 and leaves
            // the view as it is.
            if(holder.imgView != null && socialRow.appIcon != null && socialRow.appIcon.trim().length() > 0) {
                // Initializes the shared loader with the default configuration before each
                // display.
                imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
                imageLoader.displayImage(socialRow.appIcon, holder.imgView, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // Once the bitmap arrives, the ImageView may resize to keep the image's
                        // aspect ratio.
                        holder1.imgView.setAdjustViewBounds(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                    }
                });
            }
            return rowView;

        }

    }

    /**
     * Covers the screen with an animated loader. When hideList is true, the list is hidden as
     * well. Each call hides the previous overlay and adds a fresh one to the activity's content,
     * so the ll and anim fields always refer to the newest overlay.
     */
    public void showLoader(boolean hideList){
        if(ll != null)
            ll.setVisibility(View.GONE);
        if(hideList)
            packList.setVisibility(View.GONE);
        ll = new LinearLayout(getActivity());
        ll.setGravity(Gravity.CENTER);
        img = new ImageView(getActivity());
        TableLayout.LayoutParams imgLay = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
        imgLay.gravity = Gravity.CENTER;
        img.setAdjustViewBounds(true);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ll.addView(img, imgLay);
        // Added to the activity rather than to this fragment's layout, so the overlay lies over
        // everything in the window.
        getActivity().addContentView(ll, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        anim = AnimationsContainer.getInstance().createSplashAnim(img);
        anim.start();
    }

    /**
     * Stops the latest animation, hides the latest overlay and shows the list again. It can be
     * called repeatedly, and several completion paths below do so.
     */
    public void hideLoader(){
        // The loader may never have been shown (e.g. paused before any request)
        if(anim != null)
            anim.stop();
        if(ll != null)
            ll.setVisibility(View.GONE);
        packList.setVisibility(View.VISIBLE);
    }

    /**
     * Called from outside through the MojoFragment contract. Any exception, for example when the
     * views were never created, is swallowed.
     */
    @Override
    public void hideLoaderOnBack() {
        try
        {
            hideLoader();
        }catch(Exception e){
        }
    }

    /**
     * Loads the task list for socialType. The list is emptied before the request and refilled by
     * the parser once the reply arrives.
     */
    private class SocialListCall extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // MainFragmentActivity.requestsInFlight counts in-flight requests. Each increment here
            // is paired with the decrement at the end of onPostExecute, which also runs on a null
            // result.
            MainFragmentActivity.requestsInFlight++;
            showLoader(true);
            // Removing the list from itself empties it in place, so the adapter's reference stays
            // valid. The list is hidden behind the loader until onPostExecute notifies the
            // adapter.
            data.socialTaskList.removeAll(data.socialTaskList);
        }

        @Override
        protected String doInBackground(Void... params) {

        	String reply;

            try {
                // Create a new HttpClient and Post Header
                HttpClient httpclient = new DefaultHttpClient();
                // The endpoint is the base URL joined with the social-list path, both from Data.
                HttpPost httppost = new HttpPost(data.getBASE_URL() + data.getSocialListUrl());

                // Add your data
                List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                params2.add(new BasicNameValuePair("userId", data.getUserId()));
                // The static socialType chooses which network's tasks the server returns.
                params2.add(new BasicNameValuePair("type", socialType));
                params2.add(new BasicNameValuePair("token", data.getAccessToken()));
                params2.add(new BasicNameValuePair("auth_token", data.getAuthToken()));

                httppost.setEntity(new UrlEncodedFormEntity(params2));

                HttpResponse response = httpclient.execute(httppost);

                reply = EntityUtils.toString(response.getEntity());

                System.out.println("SocialTask==SocialList " + socialType + "===>" + reply);

            } catch (Exception e) {
                reply = null;
            }
            return reply;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The loader is hidden before the result is examined, so it goes away on every
            // outcome.
            hideLoader();
            if (result == null) {
                try {
                    MojoDialogs.handleNoInternetConn(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
            	MyJsonParser jsonparse = new MyJsonParser();
                // If the fragment is no longer attached, parsing and all UI updates are skipped,
                // but the counter below is still decremented.
                if(getActivity() != null) {
                    jsonparse.parseSocialTask(getActivity(), result);

                    // Status "2" means the session expired, and only the expiry dialog is shown.
                    // Every other status ends the refresh and redraws the rows.
                    if (jsonparse.status.equals("2")) {
                        MojoDialogs.handleExpiredSession(getActivity());
                    } else if (jsonparse.status.equals("1")) {
                        packList.onRefreshComplete();
                        appListAdapter.notifyDataSetChanged();
                    } else {
                        packList.onRefreshComplete();
                        appListAdapter.notifyDataSetChanged();
                    }

                    // The empty-state text depends on the list after parsing. For example, a reply
                    // with zero tasks shows "No tasks available.".
                    if(data.socialTaskList.size() <= 0){
                        noDataTV.setText("No tasks available.");
                        noDataTV.setVisibility(View.VISIBLE);
                    }else{
                        noDataTV.setVisibility(View.GONE);
                    }
                }
            }
            MainFragmentActivity.requestsInFlight--;
        }
    }



    //Fb setup
    private UiLifecycleHelper uiHelper;
    /**
     * Set in onCreate. postStatusUpdate uses it to choose between the native dialog and a Graph
     * status request.
     */
    private boolean canPresentShareDialog;
    /**
     * Set in onCreate. postPhoto uses it to choose between the photo share dialog and a direct
     * upload.
     */
    private boolean canPresentShareDialogWithPhotos;


    /**
     * A Facebook publish deferred until the session gains permission. handlePendingAction runs it
     * when the session token is updated.
     */
    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }

    /**
     * Bundle key under which onSaveInstanceState stores the pending action's enum name and
     * onCreate reads it back.
     */
    private final String PENDING_ACTION_BUNDLE_KEY = "com.facebook.samples.hellofacebook:PendingAction";

    private PendingAction pendingAction = PendingAction.NONE;
    /**
     * Set from the login button's user callback. postStatusUpdate publishes directly only when it
     * is non-null.
     */
    private GraphUser user;
    private GraphPlace place;
    private List<GraphUser> tags;
    /**
     * Starts false for each fragment instance and limits the Facebook profile upload to one per
     * instance.
     */
    private boolean isFbDataSend;


    /**
     * Forwards every Facebook session change to onSessionStateChange. uiHelper invokes it because
     * the callback is handed over in onCreate.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state,
                         Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Receives the results of native share dialogs, which uiHelper.onActivityResult routes here.
     */
    private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            Toast.makeText(getActivity().getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
        }

        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {

            System.out.println("SocialTask====>" + data);
            // Only a completed dialog whose gesture is "post" reports the share. Completion with
            // any other gesture, or no completion, shows a cancel toast.
            if (FacebookDialog.getNativeDialogDidComplete(data)) {

                if (FacebookDialog.getNativeDialogCompletionGesture(data).equals("post")) {

                    new SocialTextShared().execute();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
            }

        }
    };


    /**
     * Creates the Facebook lifecycle helper before any view exists, restores a deferred publish
     * action and checks which native share dialogs the device can present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            // The stored string is the enum constant's name, so valueOf maps it back, for example
            // "POST_PHOTO" to PendingAction.POST_PHOTO.
            pendingAction = PendingAction.valueOf(name);
        }

        // Both checks are made once here and reused for the fragment's lifetime.
        canPresentShareDialog = FacebookDialog.canPresentShareDialog(getActivity(),
                FacebookDialog.ShareDialogFeature.SHARE_DIALOG);

        System.out.println("SocialTask=====ocreate "+canPresentShareDialog);
        canPresentShareDialogWithPhotos = FacebookDialog.canPresentShareDialog(getActivity(),
                FacebookDialog.ShareDialogFeature.PHOTOS);
    }

    /**
     * A cancelled or refused authorization drops any deferred publish and tells the user. A token
     * update runs the deferred publish. In every case the adapter redraws, so rows can swap the
     * login button for Share.
     */
    private void onSessionStateChange(final Session session, SessionState state, Exception exception) {
        if (pendingAction != PendingAction.NONE &&
                (exception instanceof FacebookOperationCanceledException ||
                        exception instanceof FacebookAuthorizationException)) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Cancelled")
                    .setMessage("Permission not granted")
                    .setPositiveButton("Ok", null)
                    .show();
            pendingAction = PendingAction.NONE;
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            handlePendingAction();
        }
        appListAdapter.notifyDataSetChanged();
    }

    /**
     * Hiding the loader here keeps the activity-level overlay from lingering after the user leaves
     * the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (uiHelper != null) {
            uiHelper.onPause();
        }
        hideLoader();
    }

    /**
     * Reloads the list on each resume, including the return from a share or sign-in activity.
     * Without a socialType, it pops back when the back stack has at least 1 entry.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).showTitle();
        ((MainFragmentActivity) getActivity()).setTitle("Earn mojo");

        if (socialType != null && !socialType.equals("")) {
            new SocialListCall().execute();
        } else {
            MainFragmentActivity mf = (MainFragmentActivity) getActivity();
            if (mf.getSupportFragmentManager().getBackStackEntryCount() >= 1)
                mf.goBack();
        }

        // Keeps uiHelper in step with the fragment lifecycle and logs an app activation event with
        // the Facebook SDK.
        uiHelper.onResume();
        AppEventsLogger.activateApp(getActivity());
        appListAdapter.notifyDataSetChanged();
    }

    /**
     * Lets uiHelper release the Facebook session tracking tied to this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHelper != null) {
            uiHelper.onDestroy();
        }
    }

    /**
     * The pending field is cleared before dispatch, so postStatusUpdate or postPhoto can defer
     * again by setting it afresh. NONE falls through the switch and does nothing.
     */
    private void handlePendingAction() {
        PendingAction previouslyPendingAction = pendingAction;

        pendingAction = PendingAction.NONE;

        System.out.println("handlePendingAction====" + previouslyPendingAction);
        switch (previouslyPendingAction) {
            case POST_PHOTO:

                // The photo is downloaded on a worker thread; downloadFbImage posts the upload
                // back to the UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        downloadFbImage();
                    }
                }).start();
                break;
            case POST_STATUS_UPDATE:
                postStatusUpdate();
                break;
        }
    }

    /**
     * Copies facebookImg into attachment.jpeg at the root of external storage, decodes it, and
     * posts postPhoto with the result to the UI thread. When the download or decode fails, the
     * bitmap is null and postPhoto still runs with that value.
     */
    private void downloadFbImage() {
        pictureBitmap = null;
        try {
            final File rootSdDirectory = Environment.getExternalStorageDirectory();
            File pictureFile = new File(rootSdDirectory, "attachment.jpeg");
            // Deleting and recreating the file starts each download from an empty file.
            // shareImageTextGPLUS uses the same file name.
            if (pictureFile.exists()) {
                pictureFile.delete();
            }
            pictureFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(pictureFile);
            URL url = new URL(facebookImg.trim());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[1024];
            int size = 0;
            // Copies in 1024-byte chunks until read returns -1 at end of stream. A 3000-byte image
            // takes three reads, of 1024, 1024 and 952 bytes.
            while ((size = in.read(buffer)) > 0) {
                fos.write(buffer, 0, size);
            }
            fos.close();

            pictureBitmap = BitmapFactory.decodeFile(pictureFile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        packList.post(new Runnable() {
            @Override
            public void run() {
                postPhoto(pictureBitmap);
            }
        });

    }

    /**
     * Carries the decoded bitmap from the download thread to the Runnable that packList.post runs
     * on the UI thread.
     */
    Bitmap pictureBitmap;


    /**
     * A null error counts as a successful post, which is confirmed and reported to the server.
     * Otherwise the Graph error message is shown in a dialog.
     */
    private void showPublishResult(String message, GraphObject result, FacebookRequestError error) {
        if (error == null) {
            Toast.makeText(getActivity(), "Message posted successfully", Toast.LENGTH_LONG).show();
            new SocialTextShared().execute();
        } else {
            MojoDialogs.createDialog(getActivity(), error.getErrorMessage(), true);
        }
    }

    /**
     * Builds a link share with fixed name, description and link; the row's text is not used by
     * this builder.
     */
    private FacebookDialog.ShareDialogBuilder createShareDialogBuilderForLink() {
        return new FacebookDialog.ShareDialogBuilder(getActivity())
                .setName("Hello Facebook")
                .setDescription("The 'Hello Facebook' sample application showcases simple Facebook integration")
                .setLink("http://developers.facebook.com/android");
    }


    /**
     * Tries three options in order: the native dialog, a direct status request when a user is
     * known and publish_actions is granted, or deferral as POST_STATUS_UPDATE until the session
     * token is updated.
     */
    private void postStatusUpdate() {
        if (canPresentShareDialog) {
            System.out.println("SocialTask=====option 1");
            FacebookDialog shareDialog = createShareDialogBuilderForLink().build();
            uiHelper.trackPendingDialogCall(shareDialog.present());
        } else if (user != null && hasPublishPermission()) {
            System.out.println("SocialTask=====option 2");
            final String message = facebookText;
            // The status text is facebookText, captured at call time into message so later changes
            // to the static field do not alter this request.
            Request request = Request.newStatusUpdateRequest(Session.getActiveSession(), message, place, tags, new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    showPublishResult(message, response.getGraphObject(), response.getError());
                }
            });
            request.executeAsync();
        } else {
            System.out.println("SocialTask=====option 3");
            pendingAction = PendingAction.POST_STATUS_UPDATE;
        }
    }

    /**
     * Wraps the varargs bitmaps in a list for the photo share builder.
     */
    private FacebookDialog.PhotoShareDialogBuilder createShareDialogBuilderForPhoto(Bitmap... photos) {
        return new FacebookDialog.PhotoShareDialogBuilder(getActivity()).addPhotos(Arrays.asList(photos));
    }

    /**
     * Mirrors postStatusUpdate for photos: the native photo dialog, a direct upload with
     * publish_actions, or deferral as POST_PHOTO.
     */
    private void postPhoto(Bitmap image) {
        System.out.println("SocialTask====>PostPhoto");
        if (canPresentShareDialogWithPhotos) {
            FacebookDialog shareDialog = createShareDialogBuilderForPhoto(image).build();
            uiHelper.trackPendingDialogCall(shareDialog.present());
        } else if (hasPublishPermission()) {
            Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), image, new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    showPublishResult("Photo Posted", response.getGraphObject(), response.getError());
                }
            });
            // Puts facebookText into the upload request's parameters under "name", so the photo
            // carries the row's text.
            Bundle parameters = request.getParameters();
            parameters.putString("name", facebookText);
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            pendingAction = PendingAction.POST_PHOTO;
        }
    }


    /**
     * False when no session is active, so callers defer instead of publishing.
     */
    private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains("publish_actions");
    }

    public static final int FACEBOOK_SHARE = 64206;

    /**
     * Reports a completed share to the server and shows its reply. Status "2" shows the expiry
     * dialog. Status "0" shows the message, or "MojoTheApp" when the message is empty. Any other
     * status either offers to re-share a returned link or shows the message.
     */
    public class SocialTextShared extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Paired with the decrement at the end of onPostExecute, which runs on both the null
            // and non-null paths.
            MainFragmentActivity.requestsInFlight++;
            showLoader(false);
        }

        @Override
        protected String doInBackground(Void... params) {
            String reply;
            try {
                ArrayList<NameValuePair> listParam = new ArrayList<NameValuePair>();

                listParam.add(new BasicNameValuePair("userId", data.getUserId()));
                listParam.add(new BasicNameValuePair("socialType", socialType));
                // id holds the row tapped last. Because it is a field rather than a task argument,
                // it is read when this background step runs.
                listParam.add(new BasicNameValuePair("id", id));
                listParam.add(new BasicNameValuePair("token", data.getAccessToken()));
                listParam.add(new BasicNameValuePair("auth_token", data.getAuthToken()));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(data.getBASE_URL()+data.getSocialShareUrl());

                httppost.setEntity(new UrlEncodedFormEntity(listParam));

                HttpResponse response = httpclient.execute(httppost);

                reply = EntityUtils.toString(response.getEntity());

                System.out.println("SocialTask User text updated=====" + reply);

            } catch (Exception e) {
                reply = null;
            }

            return reply;
        }

        /**
         * Any JSON error, such as a missing "status" or "message" key, is caught and printed, and
         * the loader is still hidden below.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {

                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("status").equals("2")) {
                        MojoDialogs.handleExpiredSession(getActivity());
                    } else {
                        String message = obj.getString("message");
                        if (obj.getString("status").equals("0")) {
                            if (message.equals(""))
                                message = "MojoTheApp";
                            MojoDialogs.createDialog(getActivity(), message, true);
                        } else {

                            // optString returns "" for a missing key, so a reply without "link"
                            // goes to the plain message dialog.
                            if (!(obj.optString("link").equals(""))) {

                                String url = obj.getString("link");
                                // The shared text is the reply's text and link on separate lines.
                                // For example, text "Join me" with link "L" gives "Join me\nL".
                                final String shareText = obj.getString("text") + "\n" + url;
                                if (message.equals("")) message = "MojoTheApp share: " + url;
                                // The helper returns the dialog, its share button and its cancel
                                // button at indexes 0, 1 and 2, and the casts below rely on that
                                // order.
                                ArrayList<Object> list = MojoDialogs.handleButtonDialog(getActivity(), message + "\n" + url);
                                final Dialog dialog = (Dialog) list.get(0);
                                Button shareBt = (Button) list.get(1);
                                Button cancelBt = (Button) list.get(2);
                                shareBt.setVisibility(View.VISIBLE);
                                shareBt.setText("Share");
                                cancelBt.setVisibility(View.VISIBLE);
                                cancelBt.setText("Cancel");
                                shareBt.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Starts a plain-text ACTION_SEND carrying the text and
                                        // link, then closes the dialog.
                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                                        intent.putExtra(Intent.EXTRA_SUBJECT, "MojoTheApp");
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });
                                cancelBt.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                MojoDialogs.createDialog(getActivity(), message, true);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                MojoDialogs.handleNoInternetConn(getActivity());
            }
            // Reached after every outcome above, so the loader is hidden and the in-flight count
            // balanced.
            hideLoader();
            MainFragmentActivity.requestsInFlight--;
        }

    }

    /**
     * Sends profile fields to the server. There is no onPostExecute: the reply is only logged, and
     * neither the loader nor MainFragmentActivity.requestsInFlight is touched.
     */
    public class SocialUserData extends AsyncTask<String, Void, String> {


        /**
         * The six arguments map by index: 0 fullName, 1 dob, 2 email, 3 friendsCount, 4 gender, 5
         * location. Callers must pass all six, or indexing throws and the reply becomes null.
         */
        @Override
        protected String doInBackground(String... params) {

            String reply;

            try {
                ArrayList<NameValuePair> listParam = new ArrayList<NameValuePair>();

                listParam.add(new BasicNameValuePair("userId", data.getUserId()));
                listParam.add(new BasicNameValuePair("socialType", socialType));
                listParam.add(new BasicNameValuePair("fullName", params[0]));
                listParam.add(new BasicNameValuePair("email", params[2]));
                listParam.add(new BasicNameValuePair("friendsCount", params[3]));
                listParam.add(new BasicNameValuePair("gender", params[4]));
                listParam.add(new BasicNameValuePair("location", params[5]));
                listParam.add(new BasicNameValuePair("dob", params[1]));
                listParam.add(new BasicNameValuePair("token", data.getAccessToken()));
                listParam.add(new BasicNameValuePair("auth_token", data.getAuthToken()));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(data.getBASE_URL()+data.getSocialUserUrl());

                httppost.setEntity(new UrlEncodedFormEntity(listParam));

                HttpResponse response = httpclient.execute(httppost);

                reply = EntityUtils.toString(response.getEntity());

                System.out.println("SocialTask User data update=====" + reply);

            } catch (Exception e) {
                // A failure becomes null; the reply is used only for logging.
                reply = null;
            }

            return reply;
        }

    }

    /**
     * Fallback web feed dialog for Facebook when the native share dialog cannot be used. It posts
     * a caption, link and picture taken from the tapped row.
     */
    private void publishFeedDialog() {

        Bundle params = new Bundle();
        params.putString("caption", facebookText);
        params.putString("link", "http://rewards.example/");
        params.putString("picture", facebookImg);

        WebDialog feedDialog = (
                new WebDialog.FeedDialogBuilder(getActivity(),
                        Session.getActiveSession(),
                        params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values,
                                           FacebookException error) {
                        // The loader is hidden here because the Share button's delayed handler
                        // skips hideLoader for socialID 1.
                        hideLoader();
                        if (error == null) {
                            // When the story is posted, confirm it and report the share.

                            final String postId = values.getString("post_id");
                            // Only a returned post_id counts as a post and triggers the server
                            // report. Without one, the user cancelled.
                            if (postId != null) {
                                Toast.makeText(getActivity(), "Message posted successfully", Toast.LENGTH_SHORT).show();
                                new SocialTextShared().execute();
                            } else {
                                // User clicked the Cancel button
                                Toast.makeText(getActivity().getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
                            }
                        } else if (error instanceof FacebookOperationCanceledException) {
                            // User clicked the "x" button
                            Toast.makeText(getActivity().getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
                        } else {
                            // Generic, ex: network error
                            Toast.makeText(getActivity().getApplicationContext(), "Error posting Message", Toast.LENGTH_SHORT).show();
                        }
                    }

                }).build();
        feedDialog.show();
    }


    //Start of google+

    private static final int STATE_DEFAULT = 0;
    /**
     * The user asked to sign in, so each connection failure is resolved at once in
     * onConnectionFailed.
     */
    private static final int STATE_SIGN_IN = 1;
    /**
     * A resolution activity is running; onConnectionFailed ignores failures until it returns. The
     * default state, 0, means no sign-in is under way.
     */
    private static final int STATE_IN_PROGRESS = 2;

    /**
     * Request code of the Google+ sign-in resolution; the Play services error dialog reuses it.
     */
    public static final int PLUS_SIGN_IN = 5533;
    /**
     * Request code of the Google+ share activity. onActivityResult reports the share on RESULT_OK.
     */
    public static final int PLUS_SHARING = 5534;
    /**
     * Holds one of the three STATE_ values and controls how onConnectionFailed reacts.
     */
    private int mSignInProgress;

    // Used to store the PendingIntent most recently returned by Google Play
    // services until the user clicks 'sign in'.
    private PendingIntent mSignInIntent;

    // Used to store the error code most recently returned by Google Play services
    // until the user clicks 'sign in'.
    private int mSignInError;

    /**
     * Runs on a worker thread. It downloads googlePlusImg into attachment.jpeg, then starts a
     * PlusShare intent for result. A non-empty file is shared as an image stream, falling back to
     * a content-URL share if that attempt throws. An empty or missing file gives a text-only
     * share.
     */
    public void shareImageTextGPLUS() {

        Uri pictureUri = null;
        File pictureFile = null;
        try {
            final File rootSdDirectory = Environment.getExternalStorageDirectory();
            pictureFile = new File(rootSdDirectory, "attachment.jpeg");
            // The file is deleted and recreated so a stale image from an earlier share is never
            // attached.
            if(pictureFile.exists()){
                pictureFile.delete();
            }
            pictureFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(pictureFile);
            URL url = new URL(googlePlusImg.trim());
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[1024];
            int size = 0;
            while ((size = in.read(buffer)) > 0){
                fos.write(buffer, 0, size);
            }
            fos.close();


            // pictureUri stays null when the download throws, and the text-only branch is then
            // used.
            pictureUri = Uri.fromFile(pictureFile);
        }catch (Exception e){
            e.printStackTrace();
        }


        try {
            if (googlePlusText == null) {
                googlePlusText = "Mojo : TheApp";
            }
            ContentResolver cr = getActivity().getContentResolver();
            // The MIME type is only logged; the intent's type is set explicitly below.
            String mime = pictureUri == null ? null : cr.getType(pictureUri);
            System.out.println("SocialTask====>"+pictureFile+(pictureFile.length() > 0)+"======"+mime);
            // A length above 0 confirms the download wrote bytes. A failed download leaves a
            // 0-length file and falls to the text-only share.
            if (pictureFile != null && pictureFile.length() > 0) {
                try{
                    PlusShare.Builder share = new PlusShare.Builder(getActivity());
                    share.setText(googlePlusText);
                    share.addStream(pictureUri);
                    share.setType("image/jpg");
                    // Started from the fragment, so the result arrives in this fragment's
                    // onActivityResult under PLUS_SHARING.
                    startActivityForResult(share.getIntent(), PLUS_SHARING);
                }catch (Exception e) {
                    e.printStackTrace();

                    PlusShare.Builder share = new PlusShare.Builder(getActivity());
                    share.setText(googlePlusText);
                    share.setContentUrl(Uri.parse(googlePlusImg));
                    share.setType("text/plain");
                    startActivityForResult(share.getIntent(), PLUS_SHARING);
                }
            } else {
                Intent shareIntent = new PlusShare.Builder(getActivity())
                        .setType("text/plain")
                        .setText(googlePlusText)
                        .getIntent();

                startActivityForResult(shareIntent, PLUS_SHARING);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The error dialog must be created on the UI thread, so it is posted through packList.
            packList.post(new Runnable() {
                @Override
                public void run() {
                    MojoDialogs.createDialog(getActivity(), "Sharing failed, please try again.", true);
                }
            });
        }

    }

    /**
     * Handles Google+ sign-in and share results, then passes every result to uiHelper so Facebook
     * dialog results reach dialogCallback. Example after a sign-in tap: RESULT_OK clears
     * isSignInClicked and starts the share. The flag is then set again and connect is called, so
     * onConnected sends the profile and clears it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        System.out.println("SocialTask====" + requestCode);
        switch (requestCode) {
            case PLUS_SIGN_IN:
                if (resultCode == Activity.RESULT_OK) {

                    // RESULT_OK moves to STATE_SIGN_IN, so any further connection failure is
                    // resolved at once.
                    mSignInProgress = STATE_SIGN_IN;
                    if(isSignInClicked) {
                        isSignInClicked = false;
                        new Thread(new Runnable() {
                            public void run() {
                                shareImageTextGPLUS();
                            }
                        }).start();
                    }

                } else {

                    mSignInProgress = STATE_DEFAULT;
                }

                // The flag is set again so onConnected uploads the profile after this connect
                // succeeds.
                if (!mGoogleApiClient.isConnecting()) {
                    isSignInClicked = true;
                    mGoogleApiClient.connect();
                }
                break;
            case PLUS_SHARING:
                if (resultCode == Activity.RESULT_OK) {
                    new SocialTextShared().execute();
                } else {
                    // Any non-OK result, including the user backing out, is reported as not
                    // posted.
                    Toast.makeText(getActivity(), "Your message has not been posted.",Toast.LENGTH_LONG).show();
                }
                break;
        }
        // Called after the switch for every request code, including the Google+ ones.
        uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
    }


    /**
     * Reads the current person's display name and circled-by count, asks for the visible people
     * list, and uploads the profile only when a sign-in tap is pending. The email is sent as an
     * empty string.
     */
    @Override
    public void onConnected(Bundle connectionHint)
    {
        // We've resolved any connection errors.  mGoogleApiClient can be used to
        // access Google APIs on behalf of the user.
        Log.i(TAG, "onConnected");
        String personName = "";
        String email = "";
        int numOfPpl = 0;

        // getCurrentPerson can return null, in which case the name stays "" and the count stays 0.
        if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {

            Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
            personName = currentPerson.getDisplayName();
            currentPerson.getBirthday();
            numOfPpl = currentPerson.getCircledByCount();
        }

        // A null page token asks for the first page; the result is delivered to onResult.
        Plus.PeopleApi.loadVisible(mGoogleApiClient, null).setResultCallback(this);
        if(isSignInClicked) {
            isSignInClicked = false;
            new SocialUserData().execute(personName,"",email,numOfPpl+"","","");
        }
        // Back to the default state, so later failures are only stored until the user taps sign-in
        // again.
        mSignInProgress = STATE_DEFAULT;
    }

    /**
     * Stores the newest resolution and error code unless a resolution is already running. When the
     * user has already asked to sign in, it resolves immediately; otherwise the stored values wait
     * for the next sign-in tap.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        Log.i(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = "+ result.getErrorCode());
        if (mSignInProgress != STATE_IN_PROGRESS) {
            mSignInIntent = result.getResolution();
            mSignInError = result.getErrorCode();
            if (mSignInProgress == STATE_SIGN_IN) {
                // STATE_SIGN_IN indicates the user already clicked the sign in button
                // so we should continue processing errors until the user is signed in
                // or they click cancel.
                resolveSignInError();
            }
        }
    }

    /**
     * Builds a client for the Plus API with the login scope. Connection results come back to this
     * fragment.
     */
    private GoogleApiClient buildGoogleApiClient(){
        return new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
    }


    /**
     * Launches the stored resolution and marks sign-in as in progress. If the intent cannot be
     * sent, the state returns to STATE_SIGN_IN and connect is called again, so the next failure
     * retries. Without a stored resolution, the Play services error dialog is shown.
     */
    private void resolveSignInError()
    {
        if (mSignInIntent != null) {
            try {
                    mSignInProgress = STATE_IN_PROGRESS;
                    getActivity().startIntentSenderForResult(mSignInIntent.getIntentSender(),PLUS_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Log.i(TAG, "Sign in intent could not be sent: "+e.getLocalizedMessage());
                mSignInProgress = STATE_SIGN_IN;
                mGoogleApiClient.connect();
            }
        } else {
            showDialog(DIALOG_PLAY_SERVICES_ERROR).show();
        }
    }

    /**
     * On success it only counts the loaded people, and the finally block closes the buffer even if
     * counting throws. Any other status is logged.
     */
    @Override
    public void onResult(People.LoadPeopleResult peopleData)
    {
        if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
            PersonBuffer personBuffer = peopleData.getPersonBuffer();
            try {
                personBuffer.getCount();
            } finally {
                personBuffer.close();
            }
        } else {
            Log.e(TAG, "Error requesting visible circles: " + peopleData.getStatus());
        }
    }


    /**
     * Reconnects whatever the suspension cause.
     */
    @Override
    public void onConnectionSuspended(int cause)
    {
        mGoogleApiClient.connect();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Connects whenever the fragment becomes visible. The first failure only stores its
        // resolution, because mSignInProgress starts at STATE_DEFAULT.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Disconnects only a connected client, so a stop during connecting leaves the attempt
        // running.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Saves the Facebook helper state and the pending action's name, which onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }

    // Builds the Play services error dialog; the caller shows it.
    private Dialog showDialog(int id)
    {
        // A recoverable error gives the Play services error dialog, whose cancel resets the
        // sign-in state. Any other error gives an alert whose button logs the error and resets the
        // state. Unknown ids get an empty Dialog.
        switch(id) {
            case DIALOG_PLAY_SERVICES_ERROR:
                if (GooglePlayServicesUtil.isUserRecoverableError(mSignInError)) {
                    return GooglePlayServicesUtil.getErrorDialog(
                            mSignInError,
                            getActivity(),
                            PLUS_SIGN_IN,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    Log.e(TAG,
                                            "Google Play services resolution cancelled");
                                    mSignInProgress = STATE_DEFAULT;
                                }
                            });
                } else {
                    return new AlertDialog.Builder(getActivity())
                            .setMessage(
                                    "Google Play services is not available.  This application will close.")
                            .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.e(TAG,
                                            "Google Play services error could not be resolved: "
                                                    + mSignInError);
                                    mSignInProgress = STATE_DEFAULT;
                                }
                            }).create();
                }
            default:
                return new Dialog(getActivity());
        }
    }

}
