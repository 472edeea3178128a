/*
 * Runs the navigation drawer's menu. onCreateView inflates the layout and creates the AppPrefs
 * session, and onViewCreated binds the rows, profile area, coupon box and rating bar. setupDrawer
 * attaches an ActionBarDrawerToggle to a DrawerLayout passed in; until it has run, toggleDrawer
 * does nothing and isDrawerOpen returns false. Row clicks go through onClick, which marks the
 * tapped row selected and passes its id to selectRow. selectRow either opens a fragment in the
 * MainFragmentActivity host or, for payout, shows a recharge or wallet dialog. Each time the
 * drawer opens, the profile picture, contest image, name, mobile number and payout row visibility
 * are refreshed from stored preferences.
 */
package com.ralneno.theapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.services.ResponseCallback;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.BaseFragment;
import com.ralneno.theapp.utils.DialogUtils;
import com.ralneno.theapp.utils.FontHelper;
import com.ralneno.theapp.utils.Logger;
import com.ralneno.theapp.utils.NetworkUtils;
import com.ralneno.theapp.view.CustomDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the one click listener for the five menu rows and the contest image; onClick tells
 * them apart by view id.
 */
public class MenuFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * The five rows match indexes 0 to 4 of highlightRow in this order; mobileView is bound to the
     * emailId view but is filled with the stored mobile number.
     */
    private TextView taskRow, payoutRow, historyRow, supportRow, aboutRow, mobileView, nameView;
    private ImageView contestImage, profileImage;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    /**
     * The drawer's content view, looked up in the activity by the id given to setupDrawer;
     * openDrawer, closeDrawer and isDrawerOpen all target it.
     */
    private View drawerPanel;
    private EditText couponInput;
    /**
     * Created in onCreateView, so the methods that read it expect the view to exist already.
     */
    AppPrefs session;
    private RatingBar ratingBar;
    /**
     * Bound to the logout icon; the confirmation and the logout itself are left to DialogUtils.
     */
    View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogUtils.showLogoutConfirm(getActivity());
        }
    };
    /**
     * Bound to the user details area: it opens SettingsFragment2 through the host activity, then
     * clears all row highlights because that screen is not one of the five rows.
     */
    View.OnClickListener userDetailsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SettingsFragment2 dialog = new SettingsFragment2();
            ((MainFragmentActivity)getActivity()).showFragment(dialog, true);
            clearSelection();
        }
    };
    /**
     * Does nothing while the fragment has no activity.
     */
    private void clearSelection(){
        if(getActivity()!=null) {
            taskRow.setSelected(false);
            payoutRow.setSelected(false);
            historyRow.setSelected(false);
            supportRow.setSelected(false);
            aboutRow.setSelected(false);
        }
    }
    /**
     * Shows the host's progress dialog, then posts the user id, coupon code and both tokens to the
     * base URL joined with the coupon path. The callback clears the box and hides the dialog. The
     * only caller checks first that the code is not empty.
     */
    private void submitCoupon(){
        ((MainFragmentActivity) getActivity()).showProgressDialog();
        String code = couponInput.getText().toString();
        // LinkedHashMap keeps the parameters in the order they are put.
        Map<String,String> pairs = new LinkedHashMap<String, String>();
        pairs.put("userId",session.getUserId());
        pairs.put("code",code);
        pairs.put("token", session.getAccessToken());
        pairs.put("auth_token",session.getAuthToken());
        ApiClient.getInstance(getActivity()).post(session.getBaseUrl() + session.getCouponUrl(), pairs, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment is detached; in that case nothing is
                // touched, and the progress dialog is not hidden here.
                if(getActivity()!=null) {
                    if (response != null) {
                        try {
                            JSONObject js = new JSONObject(response);
                            String status = js.optString("status");
                            String message = js.optString("message");
                            // Status 2 takes priority over any message. For any other status, a
                            // non-empty message is shown as a long toast and an empty one shows
                            // nothing.
                            if(status.trim().equals("2")){
                                //session expired
                                DialogUtils.showSessionExpired(getActivity());
                            } else if (!message.equals("")) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // A reply that is not valid JSON gets the same no-internet dialog as a
                            // null reply.
                            DialogUtils.showNoInternet(getActivity());
                        }
                    } else {
                        DialogUtils.showNoInternet(getActivity());
                    }
                    // Runs for every outcome while the fragment is attached, so the box is cleared
                    // even after a failed request.
                    couponInput.setText("");
                    ((MainFragmentActivity) getActivity()).hideProgressDialog();
                }
            }
        });

    }
    /**
     * Hides the host's progress dialog and swallows any exception, such as the
     * NullPointerException thrown when the fragment has no activity.
     */
    @Override
    public void cleanup() {
        try{((MainFragmentActivity) getActivity()).hideProgressDialog();}catch(Exception e){}
    }
    /**
     * Maps a row view id to its screen, and ids not listed are ignored. Every branch except payout
     * replaces the content through showFragment with true.
     */
    public void selectRow(int id){
        if(getActivity()!=null) {
            switch (id) {
                case R.id.row_task:
                    FrontPageFragment demoFragment = new FrontPageFragment();
                    demoFragment.currentPage = 0;
                    ((MainFragmentActivity) getActivity()).showFragment(demoFragment, true);
                    break;
                case R.id.row_about:
                    ((MainFragmentActivity) getActivity()).showFragment(new AboutFragment(), true);
                    break;
                case R.id.row_support:
                    ((MainFragmentActivity) getActivity()).showFragment(new HelpFragment(), true);
                    break;
                case R.id.row_payout:
                    // Payout does not change screens: it first toggles the drawer, which closes it
                    // when the tap came from the open menu, then shows a dialog over the current
                    // screen.
                    toggleDrawer();
                    MainFragmentActivity act = ((MainFragmentActivity) getActivity());
                    // The recharge controller is created on first use and kept on the activity, so
                    // later taps reuse the same instance.
                    if(act.rechargeController==null)
                        act.rechargeController = new RechargeController();
                    // With enough data balance the recharge dialog opens with a null argument;
                    // otherwise the wallet dialog opens with false.
                    if(act.isDataBalanceEnough()) {
                        act.rechargeController.showRechargeDialog(act, null);
                    }else{
                        act.rechargeController.showWalletDialog(act,false);
                    }
                    break;
                case R.id.row_history:
                    ((MainFragmentActivity) getActivity()).showFragment(new HistoryFragment(), true);
                    break;
            }
        }
    }
    /**
     * Looks up the drawer panel by the given id and installs a toggle on the layout; opening and
     * closing both invalidate the options menu and refresh the network state.
     */
    public void setupDrawer(int menuId, DrawerLayout layout) {
        if(getActivity()!=null) {
            drawerPanel = getActivity().findViewById(menuId);
            drawerLayout = layout;
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
            drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.app_name, R.string.app_name) {
                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    // Drawer callbacks can fire after the fragment is removed, so isAdded guards
                    // every getActivity call in them.
                    if (isAdded()) {
                        getActivity().supportInvalidateOptionsMenu();
                        NetworkUtils.refreshNetwork(getActivity());
                    }
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    if (isAdded()) {
                        getActivity().supportInvalidateOptionsMenu();
                        NetworkUtils.refreshNetwork(getActivity());
                        if (profileImage != null) {
                            // A null, blank or empty path shows the bundled profile picture; any
                            // other path is loaded by Glide with that picture as placeholder.
                            if (session.getProfileImage() == null || session.getProfileImage().trim().length() <= 0 || session.getProfileImage().equals("")) {
                                profileImage.setImageResource(R.drawable.profile_pic);
                            }else{
                                Glide.with(MenuFragment.this).load(session.getProfileImage()).placeholder(R.drawable.profile_pic)
                                        .into(profileImage);
                            }
                        }
                        // The contest image uses the same placeholder while loading and on error,
                        // and DiskCacheStrategy.ALL keeps both the source and the resized image on
                        // disk.
                        Glide.with(MenuFragment.this).load(session.getContestImageUrl()).placeholder(R.drawable.placeholder_medium)
                                .error(R.drawable.placeholder_medium).diskCacheStrategy(
                                DiskCacheStrategy.ALL).into(contestImage);
                        mobileView.setText(session.getUserMobileNum());
                        nameView.setText(session.getUserName());
                        // the payout row follows the stored flag, which userData may set after onCreateView
                        payoutRow.setVisibility(session.isRechargeVisible() ? View.VISIBLE : View.GONE);
                    }
                }
            };
            // syncState is posted to the layout's message queue, so the indicator is synced after
            // the current setup has finished rather than at once.
            drawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    drawerToggle.syncState();
                }
            });
            // setDrawerListener replaces any listener already on the layout, so a second call to
            // setupDrawer swaps in the new toggle.
            drawerLayout.setDrawerListener(drawerToggle);
        }
    }
    /**
     * Does nothing until setupDrawer has supplied both the layout and the panel.
     */
    public void toggleDrawer() {
        if (drawerLayout != null && drawerPanel != null) {
            if (isDrawerOpen())
                drawerLayout.closeDrawer(drawerPanel);
            else
                drawerLayout.openDrawer(drawerPanel);

        }
    }
    /**
     * Index 0 to 4 selects the task, payout, history, support or about row; any other index leaves
     * every row unselected after clearSelection.
     */
    public void highlightRow(int index) {
        clearSelection();
        switch (index) {
            case 0:
                taskRow.setSelected(true);
                break;
            case 1:
                payoutRow.setSelected(true);
                break;
            case 2:
                historyRow.setSelected(true);
                break;
            case 3:
                supportRow.setSelected(true);
                break;
            case 4:
                aboutRow.setSelected(true);
                break;
        }
    }
    /**
     * Returns false before setupDrawer, while the layout is still null.
     */
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerPanel);
    }
    /**
     * The contest image opens ContestFragment and leaves row selection as it is. Every other
     * registered view is treated as a menu row: it is highlighted alone and then routed by id
     * through selectRow.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.contestIV:
                ((MainFragmentActivity) getActivity()).showFragment(new ContestFragment(), true);
                break;
            default:
                clearSelection();
                v.setSelected(true);
                selectRow(v.getId());
                break;
        }

    }
    /**
     * Inflates with no parent, and creates the session here so that it exists before onViewCreated
     * reads the recharge flag.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list, null);
        session = new AppPrefs(getActivity());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        profileImage = (ImageView)view.findViewById(R.id.ivProfile);
        ratingBar = (RatingBar)view.findViewById(R.id.ratingBar);
        view.findViewById(R.id.copyright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.homepage.example/"));
                startActivity(intent);
            }
        });

        taskRow = (TextView)view.findViewById(R.id.row_task);
        payoutRow = (TextView)view.findViewById(R.id.row_payout);
        historyRow = (TextView)view.findViewById(R.id.row_history);
        supportRow = (TextView)view.findViewById(R.id.row_support);
        aboutRow = (TextView)view.findViewById(R.id.row_about);
        mobileView = (TextView)view.findViewById(R.id.emailId);
        nameView = (TextView)view.findViewById(R.id.nameTV);
        contestImage = (ImageView)view.findViewById(R.id.contestIV);

        view.findViewById(R.id.userDetailsRL).setOnClickListener(userDetailsListener);
        view.findViewById(R.id.logoutIV).setOnClickListener(logoutListener);
        // Hidden here from the stored flag; onDrawerOpened applies the flag again each time, in
        // either direction.
        if(!session.isRechargeVisible()){
        payoutRow.setVisibility(View.GONE);
        }
        // The task row starts highlighted, which matches index 0 of highlightRow.
        taskRow.setSelected(true);
        taskRow.setOnClickListener(this);
        payoutRow.setOnClickListener(this);
        historyRow.setOnClickListener(this);
        supportRow.setOnClickListener(this);
        aboutRow.setOnClickListener(this);
        contestImage.setOnClickListener(this);

        FontHelper.applyTitilliumButton(taskRow,getActivity());
        FontHelper.applyTitilliumButton(payoutRow,getActivity());
        FontHelper.applyTitilliumButton(historyRow,getActivity());
        FontHelper.applyTitilliumButton(supportRow,getActivity());
        FontHelper.applyTitilliumButton(aboutRow,getActivity());
        couponInput = (EditText)view.findViewById(R.id.couponET);
        TextView couponButton = (TextView)view.findViewById(R.id.couponEnter);
        FontHelper.applyTitilliumButton(couponButton,getActivity());
        FontHelper.applyTitilliumButton(couponInput,getActivity());
        FontHelper.applyTitillium((TextView)view.findViewById(R.id.copyright),getActivity());
        // An empty box shows the no_coupon_msg toast instead of calling submitCoupon.
        couponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!couponInput.getText().toString().equals("")) {
                    submitCoupon();
                }else{
                    Toast.makeText(getActivity(),getString(R.string.no_coupon_msg),Toast.LENGTH_LONG).show();
                }
            }
        });
        // Any rating change first toggles the drawer. Ratings above 3, such as 3.5 or 4, offer a
        // store review dialog; 3 or less opens HelpFragment.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                toggleDrawer();
                if(rating>3) {
                    // showHtmlMessage returns the dialog at index 0 and its OK and later buttons
                    // at indexes 1 and 2, and these casts depend on that order.
                    ArrayList<Object> list = DialogUtils.showHtmlMessage(getActivity(), "Would you like to rate us on Google Play Store.");
                    final CustomDialog dialog = (CustomDialog)list.get(0);
                    TextView ok = (TextView)list.get(1);
                    TextView later = (TextView)list.get(2);
                    dialog.setupDialog();
                    dialog.setCancelable(true);
                    later.setVisibility(View.VISIBLE);
                    later.setText("LATER");
                    ok.setText("OK");
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            try {
                                Uri uri;
                                // On devices whose manufacturer string matches one vendor, the
                                // store web page for this package is used; on all other devices a
                                // market URI for this package is used.
                                if (Build.MANUFACTURER.equalsIgnoreCase("amazon"))
                                    uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + getActivity().getPackageName());
                                else
                                    uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                getActivity().startActivity(goToMarket);
                            }catch (Exception e){
                                Logger.log(e.getMessage());
                            }
                        }
                    });
                    later.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }else{
                    ((MainFragmentActivity) getActivity()).showFragment(new HelpFragment(), true);
                }
            }
        });

    }
}
