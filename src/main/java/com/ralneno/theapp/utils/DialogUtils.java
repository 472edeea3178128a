/*
 * Builds the app's modal dialogs on a CustomDialog shell, most of them by inflating custom_alert
 * into its content_frame and hiding the password fields and old button row that a plain alert does
 * not use. Every public method that takes a Context casts it to Activity, and all of them except
 * showLogoutConfirm return early when it is null or finishing. Three static fields carry state
 * between calls: showVerifyDialog stores the prefs, the Context and the RechargeController, and
 * handleDigitsLogin later reads them to run a recharge step or to redirect to login. The report
 * flow runs from showReportDialog through submitReport or submitReportById to an ApiClient post,
 * whose callback ends in showMessage, showSessionExpired or showNoInternet.
 */
package com.ralneno.theapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.design.widget.TextInputEditText;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.digits.sdk.android.DigitsAuthButton;
import com.digits.sdk.android.DigitsSession;
import com.ralneno.theapp.MainFragmentActivity;
import com.ralneno.theapp.MyApplication;
import com.ralneno.theapp.R;
import com.ralneno.theapp.RechargeController;
import com.ralneno.theapp.SettingsFragment2;
import com.ralneno.theapp.login.LoginRedirector;
import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.services.ResponseCallback;
import com.ralneno.theapp.view.CustomDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogUtils {

    /**
     * Set only by showVerifyDialog. handleDigitsLogin passes it to LoginRedirector when no
     * controller is pending, so it holds whichever Context last showed the verify dialog.
     */
    private static Context appContext;
    /**
     * Replaced on each call to showAddShortcutDialog, showDatePicker or showVerifyDialog, so click
     * handlers and handleDigitsLogin read the most recently assigned AppPrefs, not necessarily the
     * one their own dialog made. handleDigitsLogin uses it without a check, so one of those
     * methods must have run first.
     */
    private static AppPrefs session;
    /**
     * The controller passed to the last showVerifyDialog, or null when that call had no recharge.
     * handleDigitsLogin never clears it, so it stays until the next showVerifyDialog.
     */
    private static RechargeController pendingAction;


    /**
     * Lays out the offer dialog in code rather than from XML: a vertical container inside
     * content_frame holds the title, message, description and OK button. The OK button only runs
     * the caller's listener, so that listener has to dismiss the returned dialog. Tapping outside
     * also closes the dialog because it is cancelable.
     */
    public static CustomDialog showOfferDialog(final Context context, String appName,
                                               String rechargeAmnt, View.OnClickListener listener) {

        // The cast requires context to be an Activity. Null is returned when there is no Activity
        // or it is already closing.
        if (context == null || ((Activity) context).isFinishing())
            return null;
        // The field is static, so the 0.8 ratio stays assigned for every CustomDialog built
        // afterwards until something assigns it again.
        CustomDialog.widthRatio = 0.8f;
        final CustomDialog dialog = new CustomDialog(context, -2, R.color.white, false);
        dialog.setCancelable(true);
        dialog.init();

        // One dimension value, cut down to whole pixels by the cast, serves as the container's
        // padding on all sides and as the bottom margin under each text, which keeps the spacing
        // even.
        int padding = (int) context.getResources().getDimension(R.dimen.moj_text_size_title_material_toolbar);

        LinearLayout mainContainer = new LinearLayout(context);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        // RIGHT gravity moves only the wrap_content OK button, because the text views fill the
        // full width.
        mainContainer.setGravity(Gravity.RIGHT);
        mainContainer.setPadding(padding, padding, padding, padding);

        LinearLayout cFrame = (LinearLayout) dialog.findViewById(R.id.content_frame);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        cFrame.addView(mainContainer, params);

        TextView tvTitle = new TextView(context);
        tvTitle.setText("Offer");
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        LinearLayout.LayoutParams tvTitleParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvTitleParams.setMargins(0,0,0,padding);



        TextView tvMessage = new TextView(context);
        // Each %s takes the arguments in order. With rechargeAmnt "50MB" and appName "Foo" this
        // reads "We will give you 50MB of mobile data back for using Foo app on 2G/3G/4G."
        tvMessage.setText(String.format("We will give you %s of mobile data back for using %s app on 2G/3G/4G.",rechargeAmnt,appName));
        tvMessage.setTextColor(context.getResources().getColor(R.color.blue_shade3));
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout.LayoutParams tvMessageParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvMessageParams.setMargins(0,0,0,padding);

        TextView tvDesc = new TextView(context);
        tvDesc.setText(String.format("Go ahead and use the %s app for 5 to 10 minutes and then come back to see how much free mobile data you got.",appName));
        tvDesc.setTextColor(context.getResources().getColor(R.color.gray_a));
        tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LinearLayout.LayoutParams tvDescParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvDescParams.setMargins(0,0,0,padding);


        Button btnOk = new Button(context);
        btnOk.setText("OK");
        btnOk.setTextColor(Color.DKGRAY);
        btnOk.setEms(5);
        // Reads the theme's borderless selectable background to give the button a flat look.
        // getResourceId falls back to 0, meaning no background, when the theme lacks the
        // attribute.
        btnOk.setBackgroundResource(context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless})
                .getResourceId(0, 0));
        btnOk.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        btnOk.setOnClickListener(listener);
        LinearLayout.LayoutParams btnOkParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The order of these addView calls is the on-screen order from top to bottom.
        mainContainer.addView(tvTitle,tvTitleParams);
        mainContainer.addView(tvMessage,tvMessageParams);
        mainContainer.addView(tvDesc,tvDescParams);
        mainContainer.addView(btnOk, btnOkParams);

        dialog.show();
        return dialog;
    }

    /**
     * Shows msg as HTML in a dialog that cannot be cancelled, and gives the OK button no handler,
     * so the dialog can close only through a listener the caller adds. The returned list holds the
     * CustomDialog at index 0, the OK TextView at 1 and the hidden cancel TextView at 2, and
     * callers cast each one by position. Returns null when context is null or finishing.
     */
    public static ArrayList<Object> showHtmlMessage(final Context context, String msg) {
        if (context == null || ((Activity) context).isFinishing())
            return null;
        final CustomDialog dialog = new CustomDialog(context, -2, R.color.white, false);
        View v = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_alert, null);
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.content_frame);
        linearLayout.addView(v);
        dialog.setCancelable(false);
        dialog.init();
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tvoldpass);
        // Tags in msg are rendered, so "<b>Done</b>" shows Done in bold. The text is then
        // left-aligned, unlike the centred alerts further down.
        tvMsg.setText(Html.fromHtml(msg));
        tvMsg.setGravity(Gravity.LEFT);

        // custom_alert also serves as a password form. These lines hide its second label, both
        // inputs and the old button row, then switch to the materialBtnLL row that holds
        // positive_button and negative_button.
        v.findViewById(R.id.tvnewpass).setVisibility(View.GONE);
        v.findViewById(R.id.etoldPass).setVisibility(View.GONE);
        v.findViewById(R.id.etnewPass).setVisibility(View.GONE);
        v.findViewById(R.id.buttonLL).setVisibility(View.GONE);
        v.findViewById(R.id.materialBtnLL).setVisibility(View.VISIBLE);
        TextView tvCancel = (TextView) v.findViewById(R.id.negative_button);
        tvCancel.setVisibility(View.GONE);
        TextView tvOk = (TextView) v.findViewById(R.id.positive_button);
        tvOk.setText(context.getString(R.string.ok));
        dialog.show();
        // Callers attach their own handlers to the returned dialog and buttons
        ArrayList<Object> controls = new ArrayList<Object>();
        controls.add(dialog);
        controls.add(tvOk);
        controls.add(tvCancel);
        return controls;
    }



    /**
     * Saves a name and link pair through addUserSpecificPartner. Returns the shown dialog, or null.
     */
    public static Dialog showAddShortcutDialog(final Context context) {
        if (context == null || ((Activity) context).isFinishing())
            return null;

        // The Add handler reads this static field when tapped, so it saves into whichever AppPrefs
        // was assigned last.
        session = new AppPrefs(context);
        final CustomDialog dialog = new CustomDialog(context, -2, R.color.white,
                false);
        View v = ((Activity) context).getLayoutInflater().inflate(
                R.layout.insert_url_dialog, null);

        LinearLayout linearLayout = (LinearLayout) dialog
                .findViewById(R.id.content_frame);
        linearLayout.addView(v);

        dialog.setTitle("<small>Add new shortcut</small>");
        dialog.getTitleBar().setBackgroundResource(R.drawable.light_blue_top_rounded_corner);

        final TextInputEditText etName = (TextInputEditText) v.findViewById(R.id.nameET);
        final TextInputEditText etUrl = (TextInputEditText) v.findViewById(R.id.urlET);

        View tvCancel = v.findViewById(R.id.cancelTV);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View tvAdd = v.findViewById(R.id.addTV);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The name and link are stored exactly as typed, so empty fields give
                    // {"name":"","link":""}. A JSONException skips the save without any message,
                    // and finally dismisses the dialog either way.
                    JSONObject object = new JSONObject();
                    object.put("name",etName.getText().toString());
                    object.put("link",etUrl.getText().toString());
                    session.addUserSpecificPartner(object);
                }catch (JSONException e){

                }finally {
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * Opens a date picker preset to calendar's day and writes the chosen date into textView,
     * refusing any date less than ten years back. calendar must be non-null. fragment may be null,
     * and then only the text changes.
     */
    public static void showDatePicker(final Context context, final TextView textView, final SettingsFragment2 fragment, Calendar calendar) {

        if(context==null || ((Activity)context).isFinishing())
            return;

        session = new AppPrefs(context);

        // The picker's starting year, month and day come from calendar. Its month is the same
        // 0-based index the listener receives.
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // chosenDate keeps the current time of day, and so does today below, so
                        // the check compares whole instants rather than bare dates.
                        Calendar chosenDate = Calendar.getInstance();
                        chosenDate.set(Calendar.YEAR,year);
                        chosenDate.set(Calendar.MONTH,monthOfYear);
                        chosenDate.set(Calendar.DAY_OF_MONTH,dayOfMonth);

                        Calendar today = Calendar.getInstance();
                        // subtract 10 years from current year to calculate 10 years valid age
                        today.add(Calendar.YEAR,-10);

                        // A date later than ten years before now brings up a toast and leaves
                        // textView unchanged. Picking the day exactly ten years back passes,
                        // because chosenDate was created a moment before today and so is not after
                        // it.
                        if (chosenDate.after(today)) {
                            Toast.makeText(context, "Enter a valid age", Toast.LENGTH_SHORT).show();
                        }
                        else {

                            // Day and month are not zero-padded, and monthOfYear is 0-based. For
                            // example, dayOfMonth 5, monthOfYear 0 and year Y give "5/1/Y".
                            String choosedDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                            textView.setText(choosedDate);

                            // Editing is enabled only when the new text differs from the stored
                            // age. A date counts as unchanged only if the stored value uses the
                            // same unpadded day/month/year form.
                            if(fragment != null && !session.getAge().equals(choosedDate)){
                                fragment.enableEditing();
                            }
                        }
                    }
                },calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    /**
     * Asks the user to verify a phone number before going on. It first stores session, appContext
     * and recharge in the static fields, because handleDigitsLogin reads them there rather than
     * taking them as arguments. The dialog cannot be cancelled. Verify dismisses it and clicks the
     * layout's DigitsAuthButton in code. Cancel dismisses it and, when recharge is null, also
     * finishes the Activity.
     */
    public static void showVerifyDialog(final Context context, RechargeController recharge, String msg) {
        if (context == null || ((Activity) context).isFinishing())
            return;

        session = new AppPrefs(context);
        appContext = context;
        pendingAction = recharge;

        final CustomDialog dialog = new CustomDialog(context, -2, R.color.white, false);
        View v = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_alert, null);
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.content_frame);
        linearLayout.addView(v);
        dialog.setCancelable(false);
        dialog.setTitle(context.getString(R.string.information));
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tvoldpass);
        tvMsg.setText(msg);
        tvMsg.setGravity(Gravity.CENTER);
        ((LinearLayout) tvMsg.getParent()).setGravity(Gravity.CENTER);

        v.findViewById(R.id.tvnewpass).setVisibility(View.GONE);
        v.findViewById(R.id.etoldPass).setVisibility(View.GONE);
        v.findViewById(R.id.etnewPass).setVisibility(View.GONE);
        v.findViewById(R.id.buttonLL).setVisibility(View.GONE);
        v.findViewById(R.id.materialBtnLL).setVisibility(View.VISIBLE);
        TextView tvOk = (TextView) v.findViewById(R.id.positive_button);
        TextView tvCancel = (TextView) v.findViewById(R.id.negative_button);
        final DigitsAuthButton mAuthButton = (DigitsAuthButton) dialog.findViewById(R.id.digit_auth_button);
        // The callback comes from the application object, so the app's Application class must be
        // MyApplication or this cast fails.
        mAuthButton.setCallback(((MyApplication) context.getApplicationContext()).getDigitsCallback());
        tvCancel.setText(context.getString(R.string.cancel));
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // With no recharge pending, cancelling closes the whole Activity. With a recharge
                // pending, only the dialog goes away.
                if (recharge == null)
                    ((Activity) context).finish();
            }
        });
        tvOk.setText(context.getString(R.string.verify));
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // performClick fires the Digits button as if the user had tapped it, which starts
                // its flow with the callback set above.
                mAuthButton.performClick();
            }
        });

        dialog.show();
    }

    /**
     * Saves the verified phone number and the Digits session id into the static session, then
     * resumes whatever showVerifyDialog left pending. It relies on session and appContext already
     * being set by showVerifyDialog.
     */
    public static void handleDigitsLogin(DigitsSession digitsSession, String phoneNum) {
        digitsSession.getId();

        // A null, empty or all-space number leaves the stored payout number as it was. The id is
        // saved in every case, turned into a string by the "" + concatenation.
        if (phoneNum != null && phoneNum.trim().length() > 0) {
            // store payout num
            session.setPayoutMobileNum(phoneNum);
        }
        session.setPayoutMobileId("" + digitsSession.getId());

        // The static field holds the controller, while pendingAction.pendingAction is that
        // controller's own int step code. The class test is exact, so a subclass of
        // RechargeController runs none of the steps.
        if (pendingAction != null) {
            if (pendingAction.getClass() == RechargeController.class) {
                // 1 submits the recharge, 2 pays out the selected card, 3 opens the gift-card
                // payout. Steps 2 and 3 do nothing without selectedItem, and any other value does
                // nothing at all.
                if (pendingAction.pendingAction == 1) {// submit recharge
                    pendingAction.submitRecharge();
                } else if (pendingAction.pendingAction == 2) {
                    if (pendingAction.selectedItem != null)
                        pendingAction.requestPayout(pendingAction.selectedItem);
                } else if (pendingAction.pendingAction == 3) {
                    if (pendingAction.selectedItem != null)
                        pendingAction.showGiftcardPayout(pendingAction.selectedItem);
                }
            }
        } else {
            // A null controller means the verify dialog was shown with no recharge, so the saved
            // Context is passed to the login redirect.
            new LoginRedirector().redirect(appContext);
        }

    }

    /**
     * information picks the title: true gives information, false gives warning. The dialog
     * is not cancelable, and OK just dismisses it. Returns the shown dialog, or null when context
     * is null or finishing.
     */
    public static CustomDialog showMessage(final Context context, String msg, final boolean information) {

        if (context == null || ((Activity) context).isFinishing())
            return null;
        final CustomDialog dialog = new CustomDialog(context, -2, R.color.white, false);
        View v = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_alert, null);
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.content_frame);
        linearLayout.addView(v);
        dialog.setCancelable(false);
        if (information)
            dialog.setTitle(context.getString(R.string.information));
        else
            dialog.setTitle(context.getString(R.string.warning));
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tvoldpass);
        tvMsg.setText(msg);
        tvMsg.setGravity(Gravity.CENTER);
        ((LinearLayout) tvMsg.getParent()).setGravity(Gravity.CENTER);

        v.findViewById(R.id.tvnewpass).setVisibility(View.GONE);
        v.findViewById(R.id.etoldPass).setVisibility(View.GONE);
        v.findViewById(R.id.etnewPass).setVisibility(View.GONE);
        v.findViewById(R.id.buttonLL).setVisibility(View.GONE);
        // Unlike showHtmlMessage, this hides the negative button, so OK is the only way out.
        v.findViewById(R.id.negative_button).setVisibility(View.GONE);
        v.findViewById(R.id.materialBtnLL).setVisibility(View.VISIBLE);
        TextView tvOk = (TextView) v.findViewById(R.id.positive_button);
        // Three spaces on each side pad the OK label and make it wider.
        tvOk.setText("   " + context.getString(R.string.ok) + "   ");
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Shows a report form for a missing recharge or a missing mojo entry described by data. Report
     * sends it and dismisses at once, and the result arrives later as another dialog. data must
     * hold app_name, mojo, date and id, and in mojo mode also missing_date and missing_time, which
     * are sent but not shown. context must be a MainFragmentActivity, because the submit helpers
     * cast it.
     */
    public static void showReportDialog(final Context context, final LinkedHashMap<String, String> data, final boolean isRecharge) {
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        // This AppPrefs is local, not the shared static session, so calls to other methods here
        // cannot replace it while the dialog is open.
        final AppPrefs appPrefs = new AppPrefs(context);

        final CustomDialog dialog = new CustomDialog(context, 0.65f, R.color.white, false);
        View v = ((Activity) context).getLayoutInflater().inflate(R.layout.report_frag, null);
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.content_frame);
        linearLayout.addView(v);

        dialog.setCancelable(true);
        dialog.setTitle(context.getString(R.string.report));
        dialog.init();

        TextView tvTitle = (TextView) dialog.findViewById(R.id.reportTitle);
        TextView tvDesc = (TextView) dialog.findViewById(R.id.report_desc);

        TextView tvCancel = (TextView) dialog.findViewById(R.id.cancelTV);
        TextView tvReport = (TextView) dialog.findViewById(R.id.reportTV);

        TextView tvName = (TextView) dialog.findViewById(R.id.nameTV);
        TextView tvMojos = (TextView) dialog.findViewById(R.id.mojoTV);
        TextView tvDate = (TextView) dialog.findViewById(R.id.dateTV);

        final ToggleButton deviceTB = (ToggleButton) dialog.findViewById(R.id.deviceDownloadedTB);
        final ToggleButton mojoTB = (ToggleButton) dialog.findViewById(R.id.mojoDownloadTB);

        TableRow deviceTR = (TableRow) dialog.findViewById(R.id.deviceTR);
        TableRow mojoTR = (TableRow) dialog.findViewById(R.id.mojoTR);

        // Recharge mode hides both toggle rows and labels app_name as the phone number and mojo as
        // the amount. Mojo mode shows the toggles and uses the name and mojos labels.
        if (isRecharge) {
            deviceTR.setVisibility(View.GONE);
            mojoTR.setVisibility(View.GONE);
            tvTitle.setText(R.string.missing_recharge);
            tvName.setText(context.getString(R.string.ph_num) + " :  " + data.get("app_name"));
            // Concatenation keeps only the text of the Spanned from Html.fromHtml, so tags in mojo
            // are dropped and entities such as &amp; are decoded rather than styled.
            tvMojos.setText(context.getString(R.string.amount) + " :  " + Html.fromHtml(data.get("mojo")));
            tvDate.setText(context.getString(R.string.date) + " :  " + data.get("date"));
            tvDesc.setText(R.string.report_recharge_msg);
        } else {
            deviceTR.setVisibility(View.VISIBLE);
            mojoTR.setVisibility(View.VISIBLE);
            tvTitle.setText(R.string.missing_mojo);
            tvName.setText(context.getString(R.string.name) + " :  " + data.get("app_name"));
            tvMojos.setText(context.getString(R.string.mojos) + " :  " + Html.fromHtml(data.get("mojo")));
            tvDate.setText(context.getString(R.string.date) + " :  " + data.get("date"));
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecharge) {
                    submitReportById(context, appPrefs, data.get("id"));
                } else {
                    // These lines write into the caller's map. With the device toggle on and the
                    // mojo toggle off, app_ever becomes "1" and app_before becomes "0".
                    data.put("app_ever",deviceTB.isChecked() ? "1" : "0");
                    data.put("app_before",mojoTB.isChecked() ? "1" : "0");
                    submitReport(context, appPrefs, data);
                }
                // Dismissal does not wait for the request. The callback later shows its own dialog
                // on context.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Reports a missing recharge by id alone, together with the three credential values from
     * session. context must be a MainFragmentActivity, whose progress dialog stays up until the
     * callback runs.
     */
    private static void submitReportById(final Context context, AppPrefs session, String id) {
        ((MainFragmentActivity)context).showProgressDialog();

        Map<String, String> params = new LinkedHashMap<>();
        params.put("userId",session.getUserId());
        params.put("token",session.getAccessToken());
        params.put("auth_token",session.getAuthToken());

        params.put("id",id);

        ApiClient.getInstance(context).post(session.getBaseUrl() + session.getMissingRechargeUrl(), params, new ResponseCallback() {
            @Override
            public void onResponse(String res) {
                if(context == null) return;

                Logger.log(res);
                // Status "1" and any unknown status both show the server message as information,
                // and "2" shows session expiry. A null body is taken as no connection and leads to
                // showNoInternet. A body that is not JSON or has no status throws into the empty
                // catch, so no dialog appears, but the progress dialog below is still hidden.
                if (res != null) {
                    try {
                        JSONObject response = new JSONObject(res);
                        String status = response.getString("status");
                        if (status.equals("1")) {// valid
                            showMessage(context, response.optString("message"), true);
                        } else if (status.equals("2")) {// invalid user
                            showSessionExpired(context);
                        } else {
                            showMessage(context, response.optString("message"), true);
                        }
                    } catch (Exception e) {

                    }
                } else
                    showNoInternet(context);
                ((MainFragmentActivity)context).hideProgressDialog();
            }
        });
    }

    /**
     * Uses the same request and response handling as submitReportById, but posts the full mojo
     * record to the missing-mojo URL. Keys missing from data are put in as null values.
     */
    private static void submitReport(final Context context, AppPrefs session, LinkedHashMap<String, String> data) {
        ((MainFragmentActivity)context).showProgressDialog();

        Map<String, String> params = new LinkedHashMap<>();
        params.put("userId",session.getUserId());
        params.put("token",session.getAccessToken());
        params.put("auth_token",session.getAuthToken());

        params.put("id",data.get("id"));
        params.put("app_name", data.get("app_name"));
        params.put("mojo", data.get("mojo"));
        params.put("missing_date", data.get("missing_date"));
        params.put("missing_time", data.get("missing_time"));
        // app_ever and app_before come from the toggles that showReportDialog wrote into data just
        // before this call.
        params.put("app_ever", data.get("app_ever"));
        params.put("app_before", data.get("app_before"));

        ApiClient.getInstance(context).post(session.getBaseUrl() + session.getMissingMojoUrl(), params, new ResponseCallback() {
            @Override
            public void onResponse(String res) {
                if(context == null) return;

                Logger.log(res);
                // The outcomes match submitReportById: "2" expires the session, a null body means
                // no connection, and an unreadable body shows nothing but still hides the progress
                // dialog.
                if (res != null) {
                    try {
                        JSONObject response = new JSONObject(res);
                        String status = response.getString("status");
                        if (status.equals("1")) {// valid
                            showMessage(context, response.optString("message"), true);
                        } else if (status.equals("2")) {// invalid user
                            showSessionExpired(context);
                        } else {
                            showMessage(context, response.optString("message"), true);
                        }
                    } catch (Exception e) {

                    }
                } else
                    showNoInternet(context);
                ((MainFragmentActivity)context).hideProgressDialog();
            }
        });
    }

    /**
     * Blocks the Activity with a notice that cannot be cancelled. Its single OK clears the stored
     * login email and finishes the Activity. The submit helpers show it when the server answers
     * status "2".
     */
    public static void showSessionExpired(final Context context) {

        if (context == null || ((Activity) context).isFinishing())
            return;
        final CustomDialog dialog = new CustomDialog(context, -2, R.color.white, false);
        View v = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_alert, null);
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.content_frame);
        linearLayout.addView(v);
        dialog.setCancelable(false);
        dialog.init();
        TextView tvMsg = (TextView) v.findViewById(R.id.tvoldpass);
        tvMsg.setText(context.getString(R.string.session_expired_msg));
        tvMsg.setGravity(Gravity.CENTER);
        ((LinearLayout) tvMsg.getParent()).setGravity(Gravity.CENTER);

        v.findViewById(R.id.tvnewpass).setVisibility(View.GONE);
        v.findViewById(R.id.etoldPass).setVisibility(View.GONE);
        v.findViewById(R.id.etnewPass).setVisibility(View.GONE);
        v.findViewById(R.id.buttonLL).setVisibility(View.GONE);
        v.findViewById(R.id.negative_button).setVisibility(View.GONE);
        v.findViewById(R.id.materialBtnLL).setVisibility(View.VISIBLE);
        TextView tvOk = (TextView) v.findViewById(R.id.positive_button);
        tvOk.setText("   " + context.getString(R.string.ok) + "   ");
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // commit writes synchronously, so the email is cleared before the Activity
                // finishes.
                SharedPreferences.Editor editor = context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit();
                editor.putString("email", "");
                editor.commit();

                ((Activity) context).finish();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Tells the user there is no connection. OK finishes the Activity, so a failed report post
     * closes the MainFragmentActivity it came from, not only the dialog.
     */
    public static void showNoInternet(final Context context) {
        if (context == null || ((Activity) context).isFinishing())
            return;

        final CustomDialog dialog = new CustomDialog(context, -2, R.color.white, false);
        View v = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_alert, null);
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.content_frame);
        linearLayout.addView(v);
        dialog.setCancelable(false);
        dialog.setTitle(context.getString(R.string.warning));
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tvoldpass);
        tvMsg.setText(context.getString(R.string.internet_connection_msg));
        tvMsg.setGravity(Gravity.CENTER);
        ((LinearLayout) tvMsg.getParent()).setGravity(Gravity.CENTER);

        v.findViewById(R.id.tvnewpass).setVisibility(View.GONE);
        v.findViewById(R.id.etoldPass).setVisibility(View.GONE);
        v.findViewById(R.id.etnewPass).setVisibility(View.GONE);
        v.findViewById(R.id.buttonLL).setVisibility(View.GONE);
        v.findViewById(R.id.negative_button).setVisibility(View.GONE);
        v.findViewById(R.id.materialBtnLL).setVisibility(View.VISIBLE);
        TextView tvOk = (TextView) v.findViewById(R.id.positive_button);
        tvOk.setText("   " + context.getString(R.string.ok) + "   ");
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Callers must pass a non-null, non-finishing Activity. This dialog stays cancelable. OK logs
     * out as in showSessionExpired and opens the login screen, and Cancel only dismisses.
     */
    public static void showLogoutConfirm(final Context context) {

        final CustomDialog dialog = new CustomDialog(context, -2, R.color.white, false);
        View v = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_alert, null);
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.content_frame);
        linearLayout.addView(v);

        dialog.init();
        // The message keeps the layout's default gravity, unlike the centred text in showMessage
        // and showSessionExpired.
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tvoldpass);
        tvMsg.setText(context.getString(R.string.want_logout_msg));

        v.findViewById(R.id.tvnewpass).setVisibility(View.GONE);
        v.findViewById(R.id.etoldPass).setVisibility(View.GONE);
        v.findViewById(R.id.etnewPass).setVisibility(View.GONE);
        v.findViewById(R.id.buttonLL).setVisibility(View.GONE);
        v.findViewById(R.id.materialBtnLL).setVisibility(View.VISIBLE);
        final TextView tvOk = (TextView) v.findViewById(R.id.positive_button);
        final TextView tvCancel = (TextView) v.findViewById(R.id.negative_button);
        tvCancel.setText(context.getString(R.string.cancel));
        tvOk.setText(context.getString(R.string.ok));
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same logout step as showSessionExpired: the email is cleared before finishing.
                // Back at the login screen, its onResume tells the server (loggingOut).
                SharedPreferences.Editor editor = context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit();
                editor.putString("email", "");
                editor.commit();

                MainFragmentActivity.loggingOut = true;
                new LoginRedirector().redirect(context);
                ((Activity) context).finish();
                dialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
