/*
 * Shows a pull-to-refresh list of tasks that the user can take on to earn rewards, rebuilt from a
 * form-encoded POST each time the fragment resumes or is pulled. onResume reads the selected
 * task's stored status from dataStore: "start" shows a dialog that can cancel the task, "fail" and
 * "complete" show a one-button notice, and every case except "start" then downloads the list.
 * Cancelling posts the task result through TaskCompleted, which in turn re-downloads the list.
 * After a download, a one-shot flag in MainFragmentActivity can trigger GetSpecialGoal, whose
 * dialog starts MyService and opens a store page. The two static intent fields, the shared params
 * list and dataStore carry state between these steps, and onCreateView must run before onResume
 * because it creates dataStore and packList.
 */
package com.ralneno.theapp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneno.theapp.utils.Data;
import com.ralneno.theapp.utils.MojoDialogs;
import com.ralneno.theapp.utils.MojoFragment;
import com.ralneno.theapp.utils.MyJsonParser;
import com.ralneno.theapp.utils.PackageInfo;
import com.ralneno.theapp.utils.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Builds its whole view in code and drives three background requests, each of which hides or shows
 * the full-screen loader around its network call.
 */
public class MojoTasksFragment extends MojoFragment {
    /**
     * Created in onCreateView; showLoader hides it and hideLoader makes it visible again.
     */
    private PullToRefreshListView packList;
    private MojoTasksAdapter appListAdapter;
    private TextView noDataTV;
    /**
     * Static, so it outlives this fragment; it is set together with MyService.intent when a
     * special task starts, and the stop logic tries it first.
     */
    public static Intent serviceIntent = null;
    Data dataStore;
    /**
     * Each showLoader call creates a new layout here; hideLoader only sets the most recent one to
     * GONE.
     */
    LinearLayout loaderLayout;
    public AnimationsContainer.FramesSequenceAnimation anim;
    ImageView img;
    String completedReply = new String();
    /**
     * Filled on the UI thread in onPreExecute of GetSpecialGoal or TaskCompleted, then read by
     * that task's doInBackground.
     */
    private List<NameValuePair> params;
    /**
     * Raw reply of the special-campaign request; if that request throws, it keeps its earlier
     * value.
     */
    String specialGoal = new String();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A RelativeLayout stacks its children, so noDataTV, added after the list, is drawn over
        // it.
        RelativeLayout rl = new RelativeLayout(getActivity());
        rl.setBackgroundColor(getResources().getColor(R.color.light_grey));
        packList = new PullToRefreshListView(getActivity());
        dataStore = new Data(getActivity());
        packList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reload the task list; onRefreshComplete() is called once the download finishes
                new DownloadPackages().execute();
            }
        });

        packList.setCacheColorHint(Color.TRANSPARENT);
        // The adapter wraps the static PackageInfo.packageDetails list, so each later refresh only
        // needs notifyDataSetChanged rather than a new adapter.
        appListAdapter = new MojoTasksAdapter(getActivity(), PackageInfo.packageDetails);
        packList.setAdapter(appListAdapter);
        packList.setBackgroundColor(getResources().getColor(R.color.light_grey));
        packList.setCacheColorHint(Color.TRANSPARENT);
        packList.setDivider(getActivity().getResources().getDrawable(android.R.color.transparent));
        // The divider height and the side padding both use the same action-bar dimension.
        packList.setDividerHeight((int) getResources().getDimension(R.dimen.abc_action_bar_icon_vertical_padding));
        packList.setSelector(android.R.color.transparent);
        packList.setPadding((int) getResources().getDimension(R.dimen.abc_action_bar_icon_vertical_padding), 0, (int) getResources().getDimension(R.dimen.abc_action_bar_icon_vertical_padding), 0);
        rl.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        rl.addView(packList);
        noDataTV = new TextView(getActivity());
        noDataTV.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        noDataTV.setGravity(Gravity.CENTER);
        noDataTV.setTextColor(getResources().getColor(R.color.dark_blue));
        // Stays hidden until a download leaves the task list empty.
        noDataTV.setVisibility(View.GONE);
        rl.addView(noDataTV);
        return rl;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the loader animation and restores the list so neither is left running while the
        // fragment is paused.
        hideLoader();
    }

    @Override
    public void onResume() {


        super.onResume();
        ((MainFragmentActivity)getActivity()).showTitle();
        ((MainFragmentActivity)getActivity()).setTitle("Earn mojo");
        // Debug output of the stored status and campaign id.
        System.out.println("Tasks====>"+dataStore.getSel_status()+"====="+dataStore.getSel_campId());
        // Status "start" means a task is under way: only the dialog is shown and no list download
        // is started in this branch.
        if ("start".equals(dataStore.getSel_status())) {

            // The helper's list is read by index: dialog at 0, OK button at 1, cancel button at 2.
            final ArrayList<Object> data = MojoDialogs.handleButtonDialog(getActivity(), "Please complete the current task.");
            final Dialog dialog = (Dialog) data.get(0);
            final Button okButton = (Button) data.get(1);
            final Button cancelButton = (Button) data.get(2);
            cancelButton.setText("Cancel Task");
            okButton.setText("OK");
            cancelButton.setVisibility(View.VISIBLE);
            // OK stops the service but leaves the status at "start", so the dialog appears again
            // on the next resume.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only one intent is stopped: serviceIntent if set, otherwise
                    // MyService.intent.
                    if (serviceIntent != null) {
                        getActivity().stopService(serviceIntent);
                    } else if (MyService.intent != null) {
                        getActivity().stopService(MyService.intent);
                    }
                    dialog.dismiss();

                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (serviceIntent != null) {
                        getActivity().stopService(serviceIntent);
                    } else if (MyService.intent != null) {
                        getActivity().stopService(MyService.intent);
                    }
                    // The status must be "fail" before TaskCompleted starts, because its
                    // onPreExecute sends the current status to the server.
                    dataStore.setSel_status("fail");
                    new TaskCompleted().execute();
                }
            });
        } else {
            // The notice dialogs are not cancelable, so the stored status is cleared only through
            // their OK button.
            if ("fail".equals(dataStore.getSel_status())) {


                ArrayList<Object> data = MojoDialogs.handleButtonDialog(getActivity(), "Sorry your task has failed.");
                final Dialog dialog = (Dialog) data.get(0);
                final Button okButton = (Button) data.get(1);
                okButton.setText("Ok");
                dialog.setCancelable(false);
                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dataStore.setSel_status("");
                        dialog.dismiss();
                    }
                });
            } else if ("complete".equals(dataStore.getSel_status())) {

                ArrayList<Object> data = MojoDialogs.handleButtonDialog(getActivity(), "Task completed and is in review.");
                final Dialog dialog = (Dialog) data.get(0);
                final Button okButton = (Button) data.get(1);
                okButton.setText("Ok");
                dialog.setCancelable(false);
                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dataStore.setSel_status("");
                        dialog.dismiss();
                    }
                });
            } else {
                // No pending status: any service left from an earlier task is stopped.
                if (serviceIntent != null) {
                    getActivity().stopService(serviceIntent);
                } else if (MyService.intent != null) {
                    getActivity().stopService(MyService.intent);
                }
            }
            // Runs for every status except "start", including "fail" and "complete" while their
            // notice is still open.
            new DownloadPackages().execute();
        }
        // Redraws with whatever the shared list holds now, before any download has returned.
        appListAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the user's credentials and hands the reply to MyJsonParser, which decides the list,
     * the empty message and whether a special task follows.
     */
    private class DownloadPackages extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Paired with the decrement at the end of onPostExecute, so
            // MainFragmentActivity.requestsInFlight counts list downloads still in flight.
            MainFragmentActivity.requestsInFlight++;
            showLoader();
        }

        @Override
        protected String doInBackground(Void... params1) {
            // Stays null when building or sending the request throws.
            String reply = null;
            HttpPost httppost;
            HttpClient httpclient;
            HttpResponse response;
            try {
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost(dataStore.getBASE_URL() + dataStore.getPACKAGE_LIST_URL());
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Three credential fields from dataStore; the server address is the base URL plus
                // the package-list path.
                params.add(new BasicNameValuePair("userId", dataStore.getUserId()));
                params.add(new BasicNameValuePair("token", dataStore.getAccessToken()));
                params.add(new BasicNameValuePair("auth_token", dataStore.getAuthToken()));
                httppost.setEntity(new UrlEncodedFormEntity(params));
                response = httpclient.execute(httppost);
                reply = EntityUtils.toString(response.getEntity());
            } catch (Exception e1) {
                // a null reply is reported as a missing connection
            }
            return reply;
        }

        @Override
        protected void onPostExecute(String reply) {
            super.onPostExecute(reply);
            // The loader is hidden before any dialog so it does not cover it, and a pull-to-refresh
            // ends whatever the reply.
            hideLoader();
            packList.onRefreshComplete();
            if (reply == null) {
                try {
                    // Any exception from the no-connection dialog is only printed.
                    MojoDialogs.handleNoInternetConn(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                MyJsonParser jsonparse = new MyJsonParser();
                jsonparse.parsePackageDetails(reply, getActivity());
                // Status "2" sends the user to the expired-session handling. Status "1" and any
                // other value both redraw the list.
                if (jsonparse.status.equals("2")) {
                    MojoDialogs.handleExpiredSession(getActivity());
                } else if (jsonparse.status.equals("1")) {
                    appListAdapter.notifyDataSetChanged();
                } else {
                    appListAdapter.notifyDataSetChanged();
                }

                // Zero tasks shows the empty message; any other size hides it.
                switch (PackageInfo.packageDetails.size()) {
                    case 0:
                        noDataTV.setText("No tasks available.");
                        noDataTV.setVisibility(View.VISIBLE);
                        break;
                    default:
                        noDataTV.setVisibility(View.GONE);
                        break;
                }
                // The flag is cleared before the request starts, so one flag setting triggers
                // GetSpecialGoal once, on the next successful download.
                if (MainFragmentActivity.isCampInt) {
                    MainFragmentActivity.isCampInt = false;
                    new GetSpecialGoal().execute();
                }
            }

            MainFragmentActivity.requestsInFlight--;
        }
    }

    /**
     * Asks the server whether the user can take the special campaign and, if so, shows it in a
     * dialog built from the selection fields in dataStore.
     */
    private class GetSpecialGoal extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params = new ArrayList<NameValuePair>();
            // The user id goes under "ciruserId" here, and the campaign id comes from
            // LoginActivity rather than dataStore.
            params.add(new BasicNameValuePair("ciruserId", dataStore.getUserId()));
            params.add(new BasicNameValuePair("campId", LoginActivity.campaignId));
            params.add(new BasicNameValuePair("token", dataStore.getAccessToken()));
            params.add(new BasicNameValuePair("auth_token", dataStore.getAuthToken()));

        }

        @Override
        protected Void doInBackground(Void... unused) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(
                        dataStore.getBASE_URL() + "mojo/special_camp.json");
                httppost.setEntity(new UrlEncodedFormEntity(params));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                specialGoal = EntityUtils.toString(entity);

            } catch (Exception e) {

            }
            return null;

        }


        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            MyJsonParser mj = new MyJsonParser();
            // A parser result of 1 opens the dialog; any other result shows the "already
            // completed" toast.
            if (mj.parseSpecialGoal(specialGoal, getActivity()) == 1) {

                final Dialog dialog;
                dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.special_camp);

                dialog.setTitle("Special Task");

                TextView tvApp = (TextView) dialog.findViewById(R.id.tvApp);
                TextView tvMoney = (TextView) dialog.findViewById(R.id.tvreward);
                TextView tvDetails = (TextView) dialog.findViewById(R.id.tvDetails);
                TextView tvDirections = (TextView) dialog.findViewById(R.id.tvDirections);
                TextView btInstall = (TextView) dialog.findViewById(R.id.btSelect);
                ImageView imgView = (ImageView) dialog.findViewById(R.id.row_icon);
                TextView tvDifficulty = (TextView) dialog.findViewById(R.id.tvDifficulty);
                tvApp.setText(dataStore.getSel_packageName());
                tvMoney.setText("" + dataStore.getSel_campReward());
                tvDetails.setText("Download and run this free app now and earn " + dataStore.getSel_campReward() + " mojos!");
                tvDirections.setText("Install and run this app");
                // The category picks a difficulty star image and a button label; any value other
                // than 0, 1 or 2 leaves both as set in the layout.
                switch (dataStore.getSel_packageCat()) {
                    case 0:
                        tvDifficulty.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                getActivity().getResources().getDrawable(R.drawable.star1), null);
                        btInstall.setText("Install");
                        break;

                    case 1:
                        tvDifficulty.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                getActivity().getResources().getDrawable(R.drawable.star2), null);
                        btInstall.setText("Install and Open");
                        break;

                    case 2:
                        tvDifficulty.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                getActivity().getResources().getDrawable(R.drawable.star3), null);
                        // The stored time is divided by 1000 so the label is given in seconds.
                        btInstall.setText("Install and Run for " + dataStore.getSel_packageTime() / 1000 + "s");
                        break;

                    default:
                        break;
                }

                // Images are reset before loading, cached on disk, scaled exactly, decoded as
                // RGB_565 and faded in over 300 ms.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(true).cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                        .displayer(new FadeInBitmapDisplayer(300)).build();
                ImageLoader imageLoader = ImageLoader.getInstance();
                // The image is requested only when the layout has the icon view and Data.imageUrl
                // is non-null and not blank.
                if (null != imgView && Data.imageUrl != null && Data.imageUrl.trim().length() > 0) {
                    final ImageView imageView = imgView;
                    imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
                    imageLoader.displayImage(Data.imageUrl, imgView, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            imageView.setAdjustViewBounds(true);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            // A failed load falls back to the profile_pic drawable.
                            imageView.setImageResource(R.drawable.profile_pic);
                        }

                    });
                }

                btInstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same intent is kept in both static fields so onResume can stop the
                        // service through either one.
                        Intent i = new Intent(getActivity(), MyService.class);
                        serviceIntent = i;
                        MyService.intent = i;
                        getActivity().startService(i);
                        // A non-empty client tracking URL takes precedence; otherwise the market
                        // details page for the selected package is opened.
                        if (Data.clientTrackingUrl.length() != 0) {
                            Uri marketUri = Uri.parse(Data.clientTrackingUrl);
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                            getActivity().startActivity(marketIntent);
                        } else {
                            Uri marketUri = Uri.parse("market://details?id=" + dataStore.getSel_packageName());
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                            getActivity().startActivity(marketIntent);
                        }


                        dialog.dismiss();

                    }
                });
                dialog.show();
            } else {
                Toast.makeText(getActivity(), "Sorry you have already completed this task!", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Reports the selected task's current status and reward to the server, then reloads the list.
     */
    private class TaskCompleted extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoader();
            params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userId", dataStore.getUserId()));
            params.add(new BasicNameValuePair("campId", dataStore.getSel_campId()));
            params.add(new BasicNameValuePair("status", dataStore.getSel_status()));
            // The reward is sent as a decimal string.
            params.add(new BasicNameValuePair("reward", "" + dataStore.getSel_campReward()));
            params.add(new BasicNameValuePair("token", dataStore.getAccessToken()));
            params.add(new BasicNameValuePair("auth_token", dataStore.getAuthToken()));
            // Tracking is switched off before the request is sent, whatever the outcome.
            dataStore.setTracking(false);
        }

        @Override
        protected String doInBackground(Void... unused) {
            HttpClient httpclient;
            HttpPost httppost;
            HttpResponse response;
            String reply;
            try {
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost(dataStore.getBASE_URL() + dataStore.getCOMPLETED_TASK_URL());
                httppost.setEntity(new UrlEncodedFormEntity(params));
                response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                reply = EntityUtils.toString(entity);

            } catch (Exception e) {
                e.printStackTrace();
                // A null reply tells onPostExecute that the report did not reach the server.
                reply = null;


            }
            return reply;

        }

        @Override
        protected void onPostExecute(String reply) {
            super.onPostExecute(reply);
            // Only a reply clears the status; after a failure it stays as it was, so with "fail"
            // the next resume shows the failed-task notice.
            if (reply != null) {
                dataStore.setSel_status("");
                dataStore.setTracking(false);
            }
            hideLoader();
            // The list is reloaded whether or not the report succeeded, and DownloadPackages shows
            // the loader again.
            new DownloadPackages().execute();
        }

    }

    void showLoader() {
        // The earlier loader, if any, is only hidden before a new one replaces it in the field.
        if (loaderLayout != null) loaderLayout.setVisibility(View.GONE);
        packList.setVisibility(View.GONE);
        loaderLayout = new LinearLayout(getActivity());
        loaderLayout.setGravity(Gravity.CENTER);
        img = new ImageView(getActivity());
        TableLayout.LayoutParams imgLay = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
        imgLay.gravity = Gravity.CENTER;
        img.setAdjustViewBounds(true);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        loaderLayout.addView(img, imgLay);
        // Added to the activity's content rather than to this fragment's layout, so it covers the
        // whole screen.
        getActivity().addContentView(loaderLayout, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        // A frame animation on the new image view plays until hideLoader stops it.
        anim = AnimationsContainer.getInstance().createSplashAnim(img);
        anim.start();
    }

    void hideLoader() {
        // the loader may never have been shown, e.g. while a task is still running
        if (anim != null) {
            anim.stop();
        }
        if (loaderLayout != null) {
            loaderLayout.setVisibility(View.GONE);
        }
        // The list is made visible even when no loader was ever shown.
        packList.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoaderOnBack() {
        try
        {
            hideLoader();
        }
        catch(Exception e)
        {
        }
    }
}
