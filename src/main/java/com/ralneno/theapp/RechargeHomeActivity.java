/*
 * Collects a phone number, amount, operator and circle for a recharge and posts them with the
 * user's credentials. onCreate loads the layout and AppPrefs, and onStart looks up the views and
 * makes this activity their click listener. onClick handles both the contact picker and the
 * recharge button. A picked contact comes back through onActivityResult with request code 1003 and
 * fills the number field. The server's reply to the recharge post goes to responseCallback, which
 * shows a dialog for any status other than "1".
 */
package com.ralneno.theapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.services.ResponseCallback;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.DialogUtils;
import com.ralneno.theapp.utils.TextUtils2;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class RechargeHomeActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView rechargeButton;
    private EditText phoneField, amountField;
    private ImageView phonebookIcon;

    private Spinner operatorSpinner, circleSpinner;

    private AppPrefs session;

    private Dialog progressDialog;


    private void setupActionBar(){
        getSupportActionBar().setTitle(getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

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
        if (progressDialog!=null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * One callback instance is shared by every recharge post.
     */
    ResponseCallback responseCallback = new ResponseCallback() {
        @Override
        public void onResponse(String response) {
            // A null response is treated as no connection.
            if(response != null) {
                try {
                    // The progress dialog closes before any message dialog opens.
                    hideProgressDialog();
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    // Status "1" shows nothing further, "2" shows the session-expired dialog, and
                    // any other status shows the server's message.
                    if(!status.equals("1")){

                        if(status.equals("2")){
                            DialogUtils.showSessionExpired(RechargeHomeActivity.this);
                        } else {
                            DialogUtils.showMessage(RechargeHomeActivity.this, jObj.optString("message"), true);
                        }

                    }


                }catch(Exception ex){
                    // A reply that is not JSON or lacks a status closes the dialog without any
                    // message.
                    hideProgressDialog();
                }
            }
            else {
                hideProgressDialog();
                DialogUtils.showNoInternet(RechargeHomeActivity.this);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the result of the contact picker started in onClick with code 1003 is handled, and
        // only when a contact was picked.
        if(requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
            CursorLoader cursorLoader = new CursorLoader(this, uri, projection, null, null, null);
            // The query runs right away, and the number is read from the first row of the picked
            // phone entry.
            Cursor cursor = cursorLoader.loadInBackground();
            cursor.moveToFirst();
            String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // The number goes through TextUtils2.normalizePhoneNumber with +91 as the prefix
            // argument before it fills the field.
            phoneField.setText(TextUtils2.normalizePhoneNumber(phoneNumber, "+91"));
        }

    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.phonebookIV:
                try {
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
                    contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(contactPickerIntent, 1003);
                }catch(Exception ex){
                    Toast.makeText(this, getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.rechargeBtn:
                // If the session has no email, the button does nothing.
                if(session.hasEmail()) {
                    if(phoneField.getText().length() > 0 && amountField.getText().length() > 0) {
                        showProgressDialog();
                        // A LinkedHashMap keeps the fields in the order they are put.
                        Map<String, String> data = new LinkedHashMap<String, String>();
                        data.put("user_id", session.getUserId());
                        data.put("token", session.getAccessToken());
                        data.put("auth_token", session.getAuthToken());
                        // Spinner position i picks entry i of the code array, so each code array
                        // must list its entries in the same order as its spinner.
                        data.put("operator", getResources().getStringArray(R.array.acharya_operator_code)[operatorSpinner.getSelectedItemPosition()]);
                        data.put("mobile", phoneField.getText().toString());
                        data.put("amount", amountField.getText().toString());
                        data.put("circle", getResources().getStringArray(R.array.acharya_circle_code)[circleSpinner.getSelectedItemPosition()]);
                        // The endpoint is the stored base URL joined to the stored recharge path.
                        ApiClient.getInstance(this).post(session.getBaseUrl() + session.getRechargePay(), data, responseCallback);
                    }
                    else {
                        DialogUtils.showMessage(RechargeHomeActivity.this, getString(R.string.empty_fields) , true);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        session = new AppPrefs(this);

        setupActionBar();


    }

    @Override
    protected void onStart() {
        super.onStart();

        // The views are looked up and the listeners set on every start, not only in onCreate;
        // repeating this sets the same listener on the same views again.
        rechargeButton = (TextView) findViewById(R.id.rechargeBtn);
        phoneField = (EditText) findViewById(R.id.phoneNumberET);
        amountField = (EditText) findViewById(R.id.amountET);
        phonebookIcon = (ImageView) findViewById(R.id.phonebookIV);
        operatorSpinner = (Spinner) findViewById(R.id.operatorSP);
        circleSpinner = (Spinner) findViewById(R.id.circleSP);

        phonebookIcon.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);

    }
}
