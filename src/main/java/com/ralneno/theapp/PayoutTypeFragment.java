/*
 * Lists payout goals in a grid and lets the user either pick a goal or, once their rewards reach
 * the picked goal's reward, ask for a payout by that goal's payment type. Each row's button leads
 * to one of three paths: a goal-set request, a pop-up Dialog for "paypal" and "giftcard", or the
 * inline form in mRupeeTR for "mrupee" and "coupon". The inline form has two steps: a first post
 * with mobile number and password, then, when the reply status is "1", a second post with an OTP.
 * Every request runs in an AsyncTask that reads the adapter's shared params list, built on the UI
 * thread just before execute. Each task raises MainFragmentActivity.requestsInFlight and shows the
 * full-screen loader first, then lowers the counter once the response is handled.
 */
package com.ralneno.theapp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneno.theapp.utils.Data;
import com.ralneno.theapp.utils.MojoDialogs;
import com.ralneno.theapp.utils.MojoFragment;
import com.ralneno.theapp.utils.MyJsonParser;
import com.ralneno.theapp.utils.PayoutData;
import com.ralneno.theapp.utils.TextFont;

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
import org.json.JSONObject;

public class PayoutTypeFragment extends MojoFragment {


    /**
     * Must be assigned before onCreateView runs; when it is null the grid gets no adapter and only
     * a toast is shown.
     */
    public ArrayList<PayoutData> payoutTypeList;
    /**
     * Hidden by showLoader and shown again by hideLoader, so the loader overlay is the only
     * content during a request.
     */
    private GridView packGrid;
    /**
     * Holds the loader's frame animation; showLoader replaces it with a new ImageView on each
     * call.
     */
    ImageView img;
    private PayoutGridAdapter goalListAdapter;
    /**
     * Row in the fragment layout that holds the inline "mrupee"/"coupon" form. It is hidden at
     * start, shown by mRupeeStuff, and hidden again on Cancel or whenever a response to one of its
     * requests is parsed.
     */
    public TableRow mRupeeTR;
    /**
     * mobileNum takes the phone number in the first step. otp takes the account password in the
     * first step and the received OTP in the second.
     */
    public EditText mobileNum, otp;
    /**
     * mobileTV shows the entered number as plain text only during the OTP step; dialogTitle names
     * the active payment type.
     */
    public TextView mobileTV, otpTV, mobileNumTV, dialogTitle;
    /**
     * Their click listeners are replaced on each mRupeeStuff call, so they always act on the row
     * chosen last.
     */
    public Button btOk, btCancel;
    /**
     * Only the most recent loader overlay is kept here; earlier ones are hidden by showLoader but
     * stay attached to the activity.
     */
    LinearLayout loadingLayout;
    /**
     * Stays null until the first showLoader, and hideLoader uses that null to skip work when no
     * loader was ever shown.
     */
    public AnimationsContainer.FramesSequenceAnimation anim;
    /**
     * Builds the view, sets up the hidden inline form once, and binds the adapter to the goal
     * list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.payout_type_fragment, null);
        packGrid = (GridView)view.findViewById(R.id.list);
        mRupeeTR = (TableRow) view.findViewById(R.id.mRupeeTR);
        // The inline form starts hidden; only a "mrupee" or "coupon" payout click reveals it.
        mRupeeTR.setVisibility(View.GONE);
        // Sets only the parts of the inline form that never change: its filters, input types and
        // button labels. mRupeeStuff sets text and visibility on each use.
        mRupeeDialog(view);
        if (payoutTypeList != null) {
            goalListAdapter = new PayoutGridAdapter(getActivity(), payoutTypeList);
            packGrid.setAdapter(goalListAdapter);
            // A transparent selector keeps grid taps from drawing a highlight, since each row has
            // its own button.
            packGrid.setSelector(android.R.color.transparent);
        } else {
            // With no list, the grid stays empty and the user is told to go back.
            Toast.makeText(getActivity(), "Go back to check more.", Toast.LENGTH_LONG).show();
        }

        return view;
    }
    /**
     * Stops the loader animation when the fragment leaves the screen. Before any request has run,
     * hideLoader finds anim null and does nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideLoader();
    }
    /**
     * Looks up the inline form widgets in the fragment view by the ids they share with the
     * password_change layout used by the pop-up dialogs.
     */
    private void mRupeeDialog(View view) {
        dialogTitle = (TextView)view.findViewById(R.id.dialogTitle);
        mobileTV = (TextView) view.findViewById(R.id.mobileTV);
        mobileNumTV = (TextView) view.findViewById(R.id.tvoldpass);
        mobileNumTV.setGravity(Gravity.CENTER);
        ((LinearLayout)mobileNumTV.getParent()).setGravity(Gravity.CENTER);
        mobileNum = (EditText) view.findViewById(R.id.etoldPass);
        mobileNum.setInputType(InputType.TYPE_CLASS_PHONE);
        // Caps input at 10 characters, matching the "10 digit" hint set later.
        mobileNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        otpTV = (TextView) view.findViewById(R.id.tvnewpass);
        // The second label and field stay hidden until mRupeeStuff decides which step is shown.
        otpTV.setVisibility(View.GONE);
        otp = (EditText) view.findViewById(R.id.etnewPass);
        otp.setVisibility(View.GONE);
        otp.setInputType(InputType.TYPE_CLASS_TEXT);
        btCancel = (Button) view.findViewById(R.id.btCancel);
        btOk = (Button) view.findViewById(R.id.btChange);
        btOk.setText("Submit");
        btCancel.setText("Cancel");
    }
    /**
     * Sets the toolbar title on each resume; the cast needs the host activity to be a
     * MainFragmentActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).showTitle();
        ((MainFragmentActivity) getActivity()).setTitle("Payouts");
    }
    /**
     * Besides building rows, holds the state of the payout flow: which row is being paid out, the
     * params for the next request, which inline step is active, and the number entered in the
     * first step.
     */
    class PayoutGridAdapter extends ArrayAdapter<PayoutData> {
        /**
         * Receives the raw goal-set response body in SetGoals.doInBackground.
         */
        String goalSet = new String();
        private final ArrayList<PayoutData> values;
        /**
         * Row index for the inline form, set only on a "mrupee" or "coupon" click; the OK handler
         * and the OTP request read it to pick the goal.
         */
        private int position;
        /**
         * Replaced with a new list on each click, just before a task is started, and read by that
         * task's doInBackground to form the POST body.
         */
        List<NameValuePair> params;
        /**
         * Body of the last PayOut response; PayOut.onPostExecute parses this field.
         */
        String paySoham = new String();
        /**
         * False means the inline form is in its first step (mobile and password), true means the
         * OTP step. PayOutmRupee sets it on status "1", and dismissing an OTP result dialog clears
         * it.
         */
        private boolean isOtpSend;
        /**
         * Number sent in the first step; the OTP step sends it again and shows it in mobileTV.
         */
        private String mobileNumStr;
        /**
         * Source of the user id, tokens, URLs, selected goal id, reward balance and saved contact
         * details used by every request.
         */
        Data data;
        public PayoutGridAdapter(Context context, ArrayList<PayoutData> values) {
            super(context, R.layout.payout_list_row_new, values);
            this.values = values;
            data = new Data(getActivity());
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.payout_type_list_row, parent, false);
            TextView tvDesc = (TextView) rowView.findViewById(R.id.tvDesc);
            TextView tvrew = (TextView) rowView.findViewById(R.id.tvrew);
            final TextView btSetGoal = (TextView) rowView.findViewById(R.id.btSetGoal);
            final PayoutData payout = values.get(position);
            // The goal description is rendered as HTML markup.
            tvDesc.setText(Html.fromHtml(payout.goalDesc));
            // Appending "" turns the number into a String, since setText with an int would look it
            // up as a resource id.
            tvrew.setText(payout.goalReward + "");
            TextFont.ChangePayoutAmountFont(tvrew, getActivity());

            // Example: the selected goal id is 7 and its reward is 300. With rewards 500 that row
            // reads "Payout"; with 200 it reads "Your Goal". Rows for other goals keep the
            // layout's own label, and clicking them sets that goal.
            if (data.getSelectedGoalId() == payout.goalId) {

                if(data.getRewards()>=payout.goalReward){
                    btSetGoal.setText("Payout");
                    btSetGoal.setClickable(true);

                }else{
                    btSetGoal.setText("Your Goal");
                    btSetGoal.setClickable(false);
                }
            } else {
                btSetGoal.setClickable(true);
            }
            btSetGoal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disables the button for 5000 ms so repeated taps in that window cannot start
                    // duplicate requests; the delayed Runnable re-enables it.
                    btSetGoal.setEnabled(false);

                    btSetGoal.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btSetGoal.setEnabled(true);
                        }
                    }, 5000);
                    // Re-checks selection and balance at click time, since they come from Data and
                    // may have changed after the row was drawn.
                    if(data.getSelectedGoalId() == payout.goalId){

                        if(data.getRewards()>=values.get(position).goalReward){
                            // The payment type string picks the flow; a null paymentType would
                            // throw here because equals is called on it.
                            if (values.get(position).paymentType.equals("mrupee")) {
                                // Records the row so the shared inline form's OK handler and the
                                // OTP tasks post this goal's id.
                                PayoutGridAdapter.this.position = position;
                                dialogTitle.setText("mRupee");
                                mRupeeStuff();
                            }else if(values.get(position).paymentType.equals("paypal")){
                                // PayPal dialog built on the password_change layout. The first
                                // field is the PayPal email, prefilled from the saved one, and the
                                // second is the account password.
                                final Dialog dialog = new Dialog(getActivity());
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.password_change);
                                TextView title = (TextView)dialog.findViewById(R.id.dialogTitle);
                                title.setText("Payment Details");
                                final EditText etOld = (EditText) dialog.findViewById(R.id.etoldPass);
                                final EditText etNew = (EditText) dialog.findViewById(R.id.etnewPass);
                                final TextView tvnew = (TextView) dialog.findViewById(R.id.tvnewpass);
                                TextView tvold = (TextView) dialog.findViewById(R.id.tvoldpass);
                                tvold.setText("Enter PayPal Email Id");
                                etOld.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                etNew.setText("");etOld.setText(data.getPaypalEmail());tvnew.setText("Mojo Password");
                                final Button btChange = (Button) dialog.findViewById(R.id.btChange);
                                final Button btCancel = (Button) dialog.findViewById(R.id.btCancel);
                                btChange.setText("PayOut");
                                // When payouts are not secured, the password row is hidden and its
                                // empty text is sent as the password.
                                if(!data.isPayoutSecured()){
                                    tvnew.setVisibility(View.GONE);
                                    etNew.setVisibility(View.GONE);
                                }
                                btChange.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                            // Builds the request from the dialog fields at the
                                            // moment of the click, including goalType and both
                                            // tokens for the payout endpoint.
                                            params = new ArrayList<NameValuePair>();
                                            params.add(new BasicNameValuePair("user_id", data.getUserId()));
                                            params.add(new BasicNameValuePair("pay_mode", values.get(position).paymentType));
                                            params.add(new BasicNameValuePair("paypal_email", etOld.getText().toString()));
                                            params.add(new BasicNameValuePair("password", etNew.getText().toString()));
                                            params.add(new BasicNameValuePair("goalType", values.get(position).goalType));
                                            params.add(new BasicNameValuePair("goalId", values.get(position).goalId + ""));
                                            params.add(new BasicNameValuePair("token", data.getAccessToken()));
                                            params.add(new BasicNameValuePair("auth_token", data.getAuthToken()));
                                            // The dialog closes right away; the result is shown
                                            // later by PayOut.onPostExecute in a separate dialog.
                                            new PayOut().execute();
                                            dialog.dismiss();
                                    }
                                });
                                btCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }else if(values.get(position).paymentType.equals("giftcard")){
                                // Gift card dialog built on the same layout, with the email row
                                // hidden so only the password remains.
                                final Dialog dialog = new Dialog(getActivity());
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.password_change);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                TextView title = (TextView)dialog.findViewById(R.id.dialogTitle);
                                title.setText("Payment Details");
                                EditText etOld = (EditText) dialog.findViewById(R.id.etoldPass);
                                etOld.setVisibility(View.GONE);
                                TextView tvold = (TextView) dialog.findViewById(R.id.tvoldpass);
                                tvold.setVisibility(View.GONE);
                                final EditText etNew = (EditText) dialog.findViewById(R.id.etnewPass);
                                final TextView tvnew = (TextView) dialog.findViewById(R.id.tvnewpass);
                                tvnew.setText("Enter Mojo Password");
                                final Button btChange = (Button) dialog.findViewById(R.id.btChange);
                                final Button btCancel = (Button) dialog.findViewById(R.id.btCancel);
                                btChange.setText("PayOut");
                                btChange.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // An empty password keeps the dialog open with a toast
                                        // instead of sending a request.
                                        if(!etNew.getText().toString().equals("")){
                                            params = new ArrayList<NameValuePair>();
                                            params.add(new BasicNameValuePair("user_id", data.getUserId()));
                                            params.add(new BasicNameValuePair("pay_mode", values.get(position).paymentType));
                                            params.add(new BasicNameValuePair("goalType", values.get(position).goalType));
                                            params.add(new BasicNameValuePair("password", etNew.getText().toString()));
                                            params.add(new BasicNameValuePair("goalId", values.get(position).goalId + ""));
                                            params.add(new BasicNameValuePair("token", data.getAccessToken()));
                                            params.add(new BasicNameValuePair("auth_token", data.getAuthToken()));
                                            new PayOut().execute();
                                            dialog.dismiss();
                                        }else{
                                            Toast.makeText(getContext(), "Please enter valid password.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                                btCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                // With unsecured payouts the dialog becomes a yes/no confirmation.
                                // The hidden password field holds "1", so the empty check passes
                                // and "1" is sent as the password.
                                if(data.isPayoutSecured()){
                                    dialog.show();
                                }else{
                                    title.setText("Information");
                                    tvnew.setText("Do you want to payout?");
                                    etNew.setText("1");
                                    etNew.setVisibility(View.GONE);
                                    dialog.show();
                                }

                            }else if(values.get(position).paymentType.equals("coupon")){
                                PayoutGridAdapter.this.position = position;
                                // Coupons reuse the inline form; its OTP step sends them to
                                // GiftCardOtp rather than PayoutOtp.
                                dialogTitle.setText("Coupon Payout");
                                mRupeeStuff();

                            }else{
                                // A payment type this code does not know asks the user to update
                                // the app.
                                MojoDialogs.createDialog(getContext(), "Please update this application to \navail this service.", true);
                            }
                        }else{
                            // Reached when this is the selected goal but the balance is below its
                            // reward, as with the "Your Goal" label.
                            MojoDialogs.createDialog(getContext(), "You don't have sufficient Mojo to payout.", false);
                        }
                    }else{
                        // Any other row sets that goal; this request names the user id "userId",
                        // not "user_id" as the payout requests do.
                        params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("userId", data.getUserId()));
                        params.add(new BasicNameValuePair("goalId", payout.goalId + ""));
                        params.add(new BasicNameValuePair("token", data.getAccessToken()));
                        params.add(new BasicNameValuePair("auth_token", data.getAuthToken()));
                        new SetGoals().execute();
                    }

                }
            });
            return rowView;
        }

        /**
         * Shows the inline form for the current step and rebinds OK and Cancel. Both inputs are
         * cleared on every call, so reopening the form never keeps old text.
         */
        private void mRupeeStuff() {
            mRupeeTR.setVisibility(View.VISIBLE);
            mobileTV.setVisibility(View.GONE);
            otp.setText("");
            mobileNum.setText("");
            if (!isOtpSend) {
                otpTV.setText("Mojo Password");
                mobileNum.setHint("10 digit Mobile#");
                otp.setHint("Mojo Password");
                otp.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Prefills the number saved after an earlier successful OTP confirmation.
                mobileNum.setText(data.getMRupeeMobNum());
                mobileNum.setVisibility(View.VISIBLE);
                mobileNumTV.setVisibility(View.VISIBLE);
                otp.setVisibility(View.VISIBLE);
                otpTV.setVisibility(View.VISIBLE);
                // A non-empty number equal to the saved one gets the short prompt. Any other
                // number gets the prompt that mentions an OTP; the length check keeps an empty
                // saved number from counting as a match.
                if(mobileNum.getText().toString().equals(data.getMRupeeMobNum())
                        && mobileNum.getText().toString().length()>0){
                    mobileNumTV.setText("Please enter your mobile number.");
                }else{
                    mobileNumTV.setText("Please enter your mobile number to \nrecieve a 6 digit OTP.");
                }
                // Updates the prompt as the user edits the number, using the same comparison as
                // above but without the length check.
                mobileNum.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        if(mobileNum.getText().toString().equals(data.getMRupeeMobNum())){
                            mobileNumTV.setText("Please enter your mobile number.");
                        }else{
                            mobileNumTV.setText("Please enter your mobile number to \nrecieve a 6 digit OTP.");
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // With unsecured payouts the password row is hidden and filled with "1", so the
                // both-fields check on OK passes.
                if(!data.isPayoutSecured()){
                    otp.setVisibility(View.GONE);
                    otp.setText("1");
                    otpTV.setVisibility(View.GONE);
                }
            } else {
                // OTP step: the number is shown as text and its field is hidden, so it cannot
                // change between sending and confirming.
                otpTV.setText("Enter recieved OTP");
                mobileTV.setText("Mobile #" + mobileNumStr);
                otpTV.setHint("6 digit OTP");
                otp.setInputType(InputType.TYPE_CLASS_TEXT);
                otp.setVisibility(View.VISIBLE);
                otpTV.setVisibility(View.VISIBLE);
                mobileTV.setVisibility(View.VISIBLE);
                mobileNum.setVisibility(View.GONE);
                mobileNumTV.setVisibility(View.GONE);
            }
            // The branch is chosen by isOtpSend at click time, not when the form was drawn.
            btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOtpSend) {
                        // An OTP step needs a non-empty OTP; it posts the number saved from the
                        // first step together with the OTP.
                        if (!otp.getText().toString().equals("")) {
                            params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("user_id", data.getUserId()));
                            params.add(new BasicNameValuePair("mobile", mobileNumStr));
                            params.add(new BasicNameValuePair("otp", otp.getText().toString()));
                            params.add(new BasicNameValuePair("token", data.getAccessToken()));
                            params.add(new BasicNameValuePair("goalId", values.get(position).goalId + ""));
                            params.add(new BasicNameValuePair("auth_token", data.getAuthToken()));
                            // "mrupee" rows go to PayoutOtp; any other row that reached this form,
                            // which is "coupon", goes to GiftCardOtp.
                            if(values.get(position).paymentType.equals("mrupee")){
                                new PayoutOtp().execute();
                            }else{
                                new GiftCardOtp().execute();
                            }

                        } else {
                            Toast.makeText(getContext(), "All fields are compulsory.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // The first step needs both fields; with unsecured payouts the password
                        // field already holds "1".
                        if (!otp.getText().toString().equals("") && !mobileNum.getText().toString().equals("")) {
                            // Saved before the request, so the OTP step can show and resend the
                            // same number.
                            mobileNumStr = mobileNum.getText().toString();
                            params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("user_id", data.getUserId()));
                            params.add(new BasicNameValuePair("pay_mode", values.get(position).paymentType));
                            params.add(new BasicNameValuePair("mobile", mobileNum.getText().toString()));
                            params.add(new BasicNameValuePair("password", otp.getText().toString()));
                            params.add(new BasicNameValuePair("goalId", values.get(position).goalId + ""));
                            params.add(new BasicNameValuePair("token", data.getAccessToken()));
                            params.add(new BasicNameValuePair("auth_token", data.getAuthToken()));
                            // Posts to the same payout URL as PayOut, with this row's pay_mode; a
                            // status "1" reply moves the form to the OTP step.
                            new PayOutmRupee().execute();

                        } else {
                            Toast.makeText(getContext(), "All fields are compulsory.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            // Cancel only hides the form; isOtpSend is unchanged, so reopening the same flow
            // resumes at the step it was in.
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRupeeTR.setVisibility(View.GONE);
                }
            });

        }

        /**
         * Sends the OTP for "mrupee" payouts to the payout OTP URL and shows the server message.
         */
        private class PayoutOtp extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                MainFragmentActivity.requestsInFlight++;
                showLoader();
            }

            @Override
            protected String doInBackground(Void... arg0) {
                // Stays null on any exception, which onPostExecute treats as a missing connection.
                String response = null;
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(data.getBASE_URL()
                            + data.getPayoutOtpUrl());
                    httppost.setEntity(new UrlEncodedFormEntity(params));
                    HttpResponse httpresponse;
                    httpresponse = httpclient.execute(httppost);
                    response = EntityUtils.toString(httpresponse.getEntity());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A null result means the request failed; the loader is hidden before the
                // no-connection dialog is shown.
                if (result == null) {
                    hideLoader();
                    try {
                        MojoDialogs.handleNoInternetConn(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    final MyJsonParser mj = new MyJsonParser();
                    // After parsing, mj.status decides the outcome, and the message shown comes
                    // from data.getMessage().
                    mj.parsePayout(result, getActivity());
                    mRupeeTR.setVisibility(View.GONE);
                    // Status "2" is handled as an expired session, with no result dialog.
                    if (mj.status.equals("2")) {
                        hideLoader();
                        MojoDialogs.handleExpiredSession(getContext());
                    } else {
                        hideLoader();
                        // handleButtonDialog returns the dialog at index 0 and its OK button at
                        // index 1.
                        final ArrayList<Object> array = MojoDialogs.handleButtonDialog(getContext(), data.getMessage());
                        final Dialog dialog = (Dialog) array.get(0);
                        Button btOk = (Button) array.get(1);
                        btOk.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Only status "1" saves the number, so later visits treat it as
                                // known. Any status resets the form to the first step when the
                                // dialog is dismissed.
                                if (mj.status.equals("1")) {
                                    data.setMRupeeMobNum(mobileNumStr);
                                }
                                isOtpSend = false;
                                dialog.dismiss();

                            }
                        });
                    }
                }
                // Lowered on every path, so it balances the increment in onPreExecute.
                MainFragmentActivity.requestsInFlight--;
            }

        }

        /**
         * Same flow as PayoutOtp, but posts to the gift card OTP URL; coupon payouts use it.
         */
        private class GiftCardOtp extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                MainFragmentActivity.requestsInFlight++;
                showLoader();
            }

            @Override
            protected String doInBackground(Void... arg0) {
                String response = null;
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(data.getBASE_URL()
                            + data.getGiftcardOtpUrl());
                    httppost.setEntity(new UrlEncodedFormEntity(params));
                    HttpResponse httpresponse;
                    httpresponse = httpclient.execute(httppost);
                    response = EntityUtils.toString(httpresponse.getEntity());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result == null) {
                    hideLoader();
                    try {
                        MojoDialogs.handleNoInternetConn(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    final MyJsonParser mj = new MyJsonParser();
                    mj.parsePayout(result, getActivity());
                    mRupeeTR.setVisibility(View.GONE);
                    if (mj.status.equals("2")) {
                        hideLoader();
                        MojoDialogs.handleExpiredSession(getContext());
                    } else {
                        hideLoader();
                        final ArrayList<Object> array = MojoDialogs.handleButtonDialog(getContext(), data.getMessage());
                        final Dialog dialog = (Dialog) array.get(0);
                        Button btOk = (Button) array.get(1);
                        btOk.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (mj.status.equals("1")) {
                                    // Saves the coupon number as the known number too, since both
                                    // flows share the same saved value.
                                    data.setMRupeeMobNum(mobileNumStr);
                                }
                                isOtpSend = false;
                                dialog.dismiss();

                            }
                        });
                    }
                }
                MainFragmentActivity.requestsInFlight--;
            }

        }

        /**
         * Sends the goal-set request built for a row that is not the selected goal.
         */
        private class SetGoals extends AsyncTask<Void, Void, String> {


            @Override
            protected String doInBackground(Void... arg0) {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(data.getBASE_URL()
                            + data.getGOAL_SET_URL());
                    httppost.setEntity(new UrlEncodedFormEntity(params));
                    HttpResponse httpresponse;
                    httpresponse = httpclient.execute(httppost);
                    goalSet = EntityUtils.toString(httpresponse
                            .getEntity());
                } catch (Exception e) {
                    // Any failure returns null, which onPostExecute shows as a no-connection
                    // dialog.
                    return null;
                }
                return goalSet;

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                MainFragmentActivity.requestsInFlight++;
                showLoader();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result == null) {
                    try {
                        MojoDialogs.handleNoInternetConn(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // On status "1" the app moves to OverviewFragment. The getActivity check
                        // skips that move when the fragment has already been detached.
                        if (obj.getString("status").equals("1")) {
                            Toast.makeText(getContext(), "Your Goal is now set.", Toast.LENGTH_LONG).show();
                            if (getActivity() != null) {
                                ((MainFragmentActivity) getActivity())
                                        .showFragment(new OverviewFragment(), true);
                            }
                        } else {
                            // optString gives "" for a missing message, which is then replaced by
                            // "Please retry".
                            String msg = obj.optString("message");
                            Toast.makeText(getContext(), msg.equals("") ? "Please retry" : msg,
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Bad JSON only logs; the loader is still hidden and the counter lowered
                        // below.
                        e.printStackTrace();
                    }
                }
                // Runs after every branch, so the grid comes back whether the request succeeded or
                // not.
                hideLoader();
                MainFragmentActivity.requestsInFlight--;
            }

        }

        /**
         * First step of the inline flow: posts mobile and password to the payout URL so the server
         * can send an OTP.
         */
        private class PayOutmRupee extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                MainFragmentActivity.requestsInFlight++;
                showLoader();
            }

            @Override
            protected String doInBackground(Void... arg0) {
                // This local variable hides the adapter field of the same name, so the response is
                // not stored on the adapter.
                String paySoham = null;
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(data.getBASE_URL()
                            + data.getPAYOUT_URL());
                    httppost.setEntity(new UrlEncodedFormEntity(params));
                    HttpResponse httpresponse;
                    httpresponse = httpclient.execute(httppost);
                    HttpEntity resEntity = httpresponse.getEntity();
                    paySoham = EntityUtils.toString(resEntity);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return paySoham;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result == null) {
                    try {
                        MojoDialogs.handleNoInternetConn(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MyJsonParser mj = new MyJsonParser();
                    mj.parsePayout(result, getActivity());
                    // The form is hidden after any parsed reply; on status "1" it returns in the
                    // OTP step only after the user taps OK.
                    mRupeeTR.setVisibility(View.GONE);
                    if (mj.status.equals("2")) {
                        MojoDialogs.handleExpiredSession(getContext());
                    } else {
                        if (mj.status.equals("1")) {
                            // Status "1" moves to the OTP step; any other status leaves the form
                            // in the first step.
                            isOtpSend = true;
                        }
                        ArrayList<Object> array = MojoDialogs.handleButtonDialog(getContext(), data.getMessage());
                        final Dialog dialog = (Dialog) array.get(0);
                        Button btOk = (Button) array.get(1);
                        btOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reopens the form in the OTP step only when the reply was status
                                // "1".
                                if (isOtpSend) {
                                    mRupeeStuff();
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                }
                hideLoader();
                MainFragmentActivity.requestsInFlight--;
            }

        }

        /**
         * Sends "paypal" and "giftcard" payouts from the pop-up dialogs and shows the server
         * message.
         */
        private class PayOut extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                MainFragmentActivity.requestsInFlight++;
                showLoader();
            }

            @Override
            protected String doInBackground(Void... arg0) {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(data.getBASE_URL()
                            + data.getPAYOUT_URL());
                    httppost.setEntity(new UrlEncodedFormEntity(params));
                    HttpResponse httpresponse;
                    httpresponse = httpclient.execute(httppost);
                    HttpEntity resEntity = httpresponse.getEntity();
                    // Stored in the adapter field, which onPostExecute parses instead of its own
                    // result argument; both hold the same text.
                    paySoham = EntityUtils.toString(resEntity);

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                return paySoham;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result == null) {
                    try {
                        MojoDialogs.handleNoInternetConn(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MyJsonParser mj = new MyJsonParser();
                    // When the fragment is detached the reply is not parsed and no dialog is
                    // shown, but the loader is still hidden.
                    if (getActivity() != null) {
                        mj.parsePayout(paySoham, getActivity());
                        mRupeeTR.setVisibility(View.GONE);
                        if (mj.status.equals("2")) {
                            MojoDialogs.handleExpiredSession(getContext());
                        } else {
                            ArrayList<Object> array = MojoDialogs.handleButtonDialog(getContext(), data.getMessage());
                            final Dialog dialog = (Dialog) array.get(0);
                            Button btOk = (Button) array.get(1);
                            btOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }
                hideLoader();
                MainFragmentActivity.requestsInFlight--;
            }

        }
    }
    /**
     * Hides any earlier overlay and the grid, then adds a new full-size overlay on top of the
     * activity content with the splash frame animation. Each call adds one more view to the
     * activity.
     */
    void showLoader() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        packGrid.setVisibility(View.GONE);
        loadingLayout = new LinearLayout(getActivity());
        final TableLayout.LayoutParams imgLayll = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT);
        imgLayll.gravity = Gravity.CENTER;
        img = new ImageView(getActivity());
        final TableLayout.LayoutParams imgLay = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT);
        imgLay.gravity = Gravity.CENTER;
        img.setAdjustViewBounds(true);
        img.setScaleType(ScaleType.CENTER_INSIDE);
        loadingLayout.addView(img, imgLay);
        // addContentView places the overlay above the existing content, so it covers the whole
        // screen, not only this fragment.
        getActivity().addContentView(loadingLayout, imgLayll);
        anim = AnimationsContainer.getInstance().createSplashAnim(img);
        anim.start();
    }

    /**
     * Stops the animation, hides the latest overlay and shows the grid again; it does nothing
     * until showLoader has set anim.
     */
    void hideLoader() {
        if (anim != null) {
            this.anim.stop();
            loadingLayout.setVisibility(View.GONE);
            packGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the loader on back navigation and ignores any exception it throws, so leaving the
     * screen is never interrupted.
     */
    @Override
    public void hideLoaderOnBack() {
        try {
            hideLoader();
        } catch (Exception e) {

        }
    }
}
