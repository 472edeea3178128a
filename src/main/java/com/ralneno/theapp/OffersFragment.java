/*
 * Hosts the offers list: builds an ExpandableRecyclerView with an OffersAdapter over the shared
 * AppPrefs.partnerList and AppPrefs.cacheByKey. Each resume either fetches the campaign named by
 * campId, fetches the task list from the server, or keeps the list already loaded. The task-list
 * reply is parsed by ResponseParser; on success the adapter is refreshed and the group named by
 * the static activeTaskTypeId, if any, is opened through openTask. openTask reports the tap and
 * shows the screen for the group's type behind a five-second progress dialog. The otherOffersText
 * button scrolls toward the end of the list and fades out once the end is on screen.
 */
package com.ralneno.theapp;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.levelupstudio.recyclerview.ExpandableRecyclerView;
import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.services.ResponseCallback;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.BaseFragment;
import com.ralneno.theapp.utils.CampaignInfo;
import com.ralneno.theapp.utils.DialogUtils;
import com.ralneno.theapp.utils.FyberHelper;
import com.ralneno.theapp.utils.PartnerItem;
import com.ralneno.theapp.utils.ResponseParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class OffersFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Public so OffersAdapter can call it from its group tap handler.
     */
    public ExpandableRecyclerView taskList;
    /**
     * Type id of a group to open after the next successful task load; -1 means none, and each load
     * that checks it resets it to -1.
     */
    public static int activeTaskTypeId = -1;
    private AppPrefs taskStore;
    private OffersAdapter adapter;
    public TextView otherOffersText;
    /**
     * Campaign key that loadCampaign sends as campId.
     */
    public static String campId;
    /**
     * Row count computed on the latest scroll event.
     */
    private int totalItems;
    private LinearLayoutManager layoutManager;

    /**
     * Same request as OffersAdapter.sendEvent: the type name with user id and tokens goes to the
     * offer-wall URL, and the reply is ignored.
     */
    private void sendEvent(String type) {
        LinkedHashMap<String, String> parameter = new LinkedHashMap<>();
        parameter.put("userId", taskStore.getUserId());
        parameter.put("type", type);
        parameter.put("token", taskStore.getAccessToken());
        parameter.put("auth_token", taskStore.getAuthToken());
        ApiClient.getInstance(getActivity()).post(taskStore.getBaseUrl() + taskStore.getOfferWallUrl(), parameter,
                new ResponseCallback() {
            @Override
            public void onResponse(String response) {

            }
        });
    }

    /**
     * Recomputes the row count on every scroll event, then shows or fades the other-offers button
     * from the visible range.
     */
    private void setupScrollListener() {
        taskList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItems = getTotalItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // At the top the button always shows, even when every row fits on screen.
                // Otherwise totalItems - first counts rows from the first visible one to the end;
                // e.g. 10 rows with 6 to 9 visible gives 4 <= 4 and hides it, while 4 to 7 visible
                // gives 6 > 4 and shows it.
                boolean atTop = firstVisibleItem == 0;
                // hide the button once the end of the list comes into view
                if (atTop) {
                    showOtherOffers();
                } else if (totalItems - firstVisibleItem <= lastVisibleItem - firstVisibleItem + 1) {
                    hideOtherOffers();
                } else {
                    showOtherOffers();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * Groups plus the children of the last tapped group, e.g. 5 groups and a lastClicked group
     * with 3 children give 8. It does not check whether that group's children are on screen, and
     * it needs the adapter built in onCreateView.
     */
    private int getTotalItemCount() {
        int size = AppPrefs.partnerList.size();
        if (adapter.lastClicked >= 0) {
            size += adapter.a(adapter.lastClicked);
        }
        return size;
    }

    /**
     * Shows the progress dialog and posts user id and tokens to the master URL. The reply is
     * handled only while the fragment has an activity: null shows the no-internet dialog, parsed
     * status "2" the session-expired dialog, "0" the stored message, and any other status
     * refreshes the list. The progress dialog is hidden after each of these cases.
     */
    private void loadTasks() {
        // start progress dialog
        ((MainFragmentActivity) getActivity()).showProgressDialog();
        LinkedHashMap<String, String> parameter = new LinkedHashMap<>();
        parameter.put("userId", taskStore.getUserId());
        parameter.put("token", taskStore.getAccessToken());
        parameter.put("auth_token", taskStore.getAuthToken());
        taskStore.setChecking(false);
        ApiClient.getInstance(getActivity()).post(taskStore.getBaseUrl() + taskStore.getOfferwallMasterUrl(), parameter,
                new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                if (getActivity() != null) {
                    if (response == null) {
                        try {
                            // show error message
                            DialogUtils.showNoInternet(getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ResponseParser result = new ResponseParser();
                        if (response != null) {
                            if (getActivity() != null) {
                                result.parse(response, getActivity());
                                if (result.status.equals("2")) {
                                    DialogUtils.showSessionExpired(getActivity());
                                } else if (result.status.equals("0")) {
                                    DialogUtils.showMessage(getActivity(), taskStore.getMessage(), false);
                                } else {
                                    // Refreshed before the group search below, so the adapter rows
                                    // match the shared lists when openTask runs.
                                    adapter.notifyDataSetChanged();
                                    boolean resetActiion = false;
                                    // Finds the group whose type id equals activeTaskTypeId and
                                    // opens it by its list position. If nothing matches, the
                                    // default view below is used instead.
                                    if (activeTaskTypeId >= 0) {
                                        int position = 0;
                                        resetActiion = true;
                                        // Example: partnerList type ids 3, 7, 9 with
                                        // activeTaskTypeId 7 opens position 1; with 8 nothing
                                        // matches and resetActiion stays true.
                                        Iterator<PartnerItem> iterator = AppPrefs.partnerList.iterator();
                                        while (iterator.hasNext()) {
                                            PartnerItem partnerItem = iterator.next();
                                            if (activeTaskTypeId != partnerItem.getTypeId()) {
                                                position++;
                                            } else {
                                                // open the matching task
                                                openTask(AppPrefs.partnerList, position);
                                                resetActiion = false;
                                                break;
                                            }
                                        }
                                        // Cleared whether or not a group matched, so one request
                                        // opens at most one group.
                                        activeTaskTypeId = -1;
                                    } else {
                                        resetActiion = true;
                                    }
                                    if (resetActiion) {
                                        // After 1.5 seconds taskList.a(0) is called and the
                                        // other-offers button is made visible again.
                                        taskList.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                taskList.a(0);
                                                otherOffersText.setVisibility(View.VISIBLE);
                                            }
                                        }, 1500);
                                    }
                                }
                            }
                        } else {
                            try {
                                DialogUtils.showNoInternet(getActivity());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // hide progress dialog
                    ((MainFragmentActivity) getActivity()).hideProgressDialog();
                }

            }
        });
    }

    /**
     * Requests the campaign named by campId. Status "1" opens its description page directly. Any
     * other status, a failed request or an unreadable reply shows a message and falls back to
     * loading the normal task list.
     */
    private void loadCampaign() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("token", taskStore.getAccessToken());
        params.put("auth_token", taskStore.getAuthToken());
        params.put("userId", taskStore.getUserId());
        params.put("campId", campId);
        ApiClient.getInstance(getActivity()).post(taskStore.getBaseUrl() + taskStore.getAppDetailsUrl(), params,
                new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ResponseParser responseParser = new ResponseParser();
                try {
                    if (getActivity() != null) {

                        // A null or non-JSON response throws here and is caught below.
                        JSONObject json = new JSONObject(response);
                        String status = json.getString("status");
                        String msg;

                        if (status.equals("1")) {
                            // both fields are required, getString throws when one is missing, and
                            // the catch below loads the task list instead
                            String detailedInst = json.getString("detailed_inst");

                            String retention = json.getString("retention");
                            CampaignInfo campaign = new CampaignInfo();
                            campaign.appName = json.optString("appName");
                            // category arrives as a string. A missing or non-numeric value throws,
                            // and the task list is loaded instead of the description page.
                            campaign.category = Integer.parseInt(json.optString("category"));
                            campaign.reward = json.optString("reward");
                            // timeOpenedApp arrives in seconds and is stored in milliseconds, so
                            // 30 becomes 30000; a missing value gives 0.
                            campaign.openDuration = json.optInt("timeOpenedApp") * 1000;
                            campaign.campaignKey = json.optString("campaignKey");
                            campaign.playStoreUrl = json.optString("pSUrl");
                            campaign.imageUrl = json.optString("imageUrl");
                            campaign.trackingUrl = json.optString("clientTrackingUrl");
                            campaign.openedDirectly = true;
                            OfferDescFragment desc = new OfferDescFragment();
                            desc.offer = campaign;
                            ((MainFragmentActivity) getActivity()).showFragment(desc, true);
                        } else {
                            if (status.equals("0")) {
                                msg = json.optString("message");
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(),
                                        getString(R.string.sorry_task_already_completed), Toast.LENGTH_SHORT).show();
                            }
                            // Makes sure partnerList exists before loadTasks, whose reply handling
                            // iterates it.
                            if (AppPrefs.partnerList == null) {
                                AppPrefs.partnerList = new ArrayList<>();
                            }
                            loadTasks();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // No reply (loadTasks then tells of the connection), or one it cannot read:
                    // the task list loads instead, as for the other statuses.
                    if (getActivity() != null) {
                        if (response != null) {
                            Toast.makeText(getActivity(), getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                        loadTasks();
                    }
                }

            }
        });
    }

    @Override
    public void cleanup() {

    }

    /**
     * Reports the group's type name and opens the screen for its type id: 4 and 23 call the
     * activity's video launcher, then requestOffers or requestVideoOffers; 6 shows a plain
     * CloneFragment; 13 and 21 show a CloneFragment with a custom folder. Other type ids get only
     * the dialog and the disabled list. index must be inside tasks.
     */
    public void openTask(final ArrayList<PartnerItem> tasks, final int index) {
        ((MainFragmentActivity) getActivity()).showProgressDialog();
        taskList.setEnabled(false);
        // The list can be emptied before the runnable runs (an offer's details clear it), so it
        // reads the type id the tapped group had.
        final int typeId = tasks.get(index).getTypeId();
        // After 5 seconds the dialog is hidden and the list enabled again, unless the fragment has
        // no activity or the type is 13, in which case this runnable leaves both as they are.
        taskList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null
                        && typeId != 13) {
                    ((MainFragmentActivity) getActivity()).hideProgressDialog();
                    taskList.setEnabled(true);
                }
            }
        }, 5000);
        sendEvent(tasks.get(index).typeName);
        MainFragmentActivity activity = (MainFragmentActivity) getActivity();
        FyberHelper helper = new FyberHelper(getActivity());
        // The type id is read again here; the list is still intact at this point, since only the
        // delayed runnable has to cope with it being emptied.
        switch (tasks.get(index).getTypeId()) {
            case 4:
                activity.launchFyberVideo();
                activity.requestOffers();
                break;
            case 6:
                CloneFragment clone = new CloneFragment();
                activity.hideChrome();
                activity.showFragment(clone, true);
                break;
            case 13:
                CloneFragment clone1 = new CloneFragment();
                // Folder id joins the stored folder uid, user id, a hyphen and the
                // mojo_clone_number string; uid "f", user "42" and number "7" give "f42-7". Type
                // 21 builds the same shape from the second stored folder uid.
                clone1.folderId = taskStore.getAppFolderUid() + taskStore.getUserId() + "-"
                        + getActivity().getString(R.string.mojo_clone_number);
                clone1.customFolder = true;
                activity.hideChrome();
                activity.showFragment(clone1, true);
                break;
            case 21:
                CloneFragment clone2 = new CloneFragment();
                clone2.folderId = taskStore.getAppFolderUid1() + taskStore.getUserId() + "-"
                        + getActivity().getString(R.string.mojo_clone_number);
                clone2.customFolder = true;
                // Only type 21 marks its folder as secondary.
                clone2.secondaryFolder = true;
                activity.hideChrome();
                activity.showFragment(clone2, true);
                break;
            case 23:
                activity.launchFyberVideo();
                activity.requestVideoOffers();
                break;
        }
    }

    /**
     * Fades the button over 500 ms and sets it GONE only when the animation ends, so it stays on
     * screen during the fade.
     */
    public void hideOtherOffers() {
        Animation fadeout = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        fadeout.setDuration(500);
        fadeout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                otherOffersText.setVisibility(View.GONE);
            }
        });
        otherOffersText.startAnimation(fadeout);


    }

    /**
     * Shows the button at once, with no animation.
     */
    public void showOtherOffers() {
        otherOffersText.setVisibility(View.VISIBLE);
    }

    /**
     * The other-offers button scrolls smoothly toward the row count from getTotalItemCount.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.otherOffersTV:
                taskList.smoothScrollToPosition(getTotalItemCount());
                break;
        }
    }

    /**
     * Must run before onResume and the scroll listener, which use taskList, adapter and
     * otherOffersText. The button is looked up in the activity's layout, not this fragment's view,
     * so the activity must already hold otherOffersTV.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // inflate the layout for this fragment
        View view = inflater.inflate(R.layout.task_frag, null);
        taskStore = new AppPrefs(getActivity());

        taskList = (ExpandableRecyclerView) view.findViewById(R.id.list1);
        layoutManager = new LinearLayoutManager(getActivity());
        taskList.setLayoutManager(layoutManager);
        // The adapter keeps these list objects, so later changes must be made to the same objects
        // for the list to show them.
        adapter = new OffersAdapter(this, AppPrefs.partnerList, AppPrefs.cacheByKey);
        taskList.setExpandableAdapter(adapter);
        otherOffersText = (TextView) getActivity().findViewById(R.id.otherOffersTV);
        // The button starts fading out; onResume, scrolling or becoming visible shows it again.
        hideOtherOffers();
        otherOffersText.setOnClickListener(this);
        setupScrollListener();
        // From Lollipop on, nested scrolling is enabled and the list gets an 8-pixel bottom
        // margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            taskList.setNestedScrollingEnabled(true);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) taskList.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 8);
        }
        return view;
    }

    /**
     * The dialog is hidden on pause so it does not outlive the screen; any exception, such as a
     * missing activity, is ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            ((MainFragmentActivity) getActivity()).hideProgressDialog();
        } catch (Exception ex) {
        }
    }

    /**
     * Chooses what to load: with showHomeFirst set it is cleared and loadCampaign fetches campId;
     * an absent or empty partnerList triggers loadTasks; otherwise the loaded list is kept,
     * taskList.a(0) is called and the button shown when the front page pager is on page 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A pending activeTaskTypeId above 0 empties the shared list, so unless showHomeFirst is
        // set the branches below reload it and loadTasks reopens that group.
        if (activeTaskTypeId > 0) {
            AppPrefs.partnerList.removeAll(AppPrefs.partnerList);

        }
        if (adapter != null) {
            // adapter is null only when onResume comes before onCreateView has built it.
            adapter.b();
        }

        if (MainFragmentActivity.showHomeFirst) {
            MainFragmentActivity.showHomeFirst = false;
            loadCampaign();
        } else if (AppPrefs.partnerList == null) {
            AppPrefs.partnerList = new ArrayList<>();
            loadTasks();
        } else if (AppPrefs.partnerList != null && AppPrefs.partnerList.size() == 0) {
            loadTasks();
        } else {
            taskList.a(0);
            if (FrontPageFragment.pager != null
                    && FrontPageFragment.pager.getCurrentItem() == 0) {
                otherOffersText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the button whenever the fragment becomes visible; the null check covers calls that
     * arrive before onCreateView has found the button.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible && otherOffersText != null) {
            otherOffersText.setVisibility(View.VISIBLE);
        }
    }

}
