/*
 * Shows one news article fetched over SOAP. onCreate starts a NewsFetchTask, which shows the
 * progress dialog and calls the service's getJson with the static articleUrl on a background
 * thread. It then hands the reply string to handleResponse on the main thread, which fills the
 * text and image views from the reply's headline, articleBody, datePublished, publisher and image
 * fields. A failed call becomes an error JSON string, which triggers one retry; a second failure
 * opens the link in WebViewActivity instead. The static articleUrl and title are read here rather
 * than from intent extras, so they hold whatever was assigned before this screen starts.
 */
package com.ralneno.theapp;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.FontHelper;
import com.ralneno.theapp.utils.Logger;
import com.ralneno.theapp.utils.TextUtils2;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class NewsDescriptionActivity extends AppCompatActivity {

    private TextView descriptionView,titleView,sourceView,sourceUrlView,timeView;

    private ImageView imageView;
    /**
     * Counts retries after an error reply: at 0 one more fetch is allowed, and above 0 the user is
     * sent to the web view.
     */
    private int retryCount;
    public static String articleUrl;
    public static String title;
    private Dialog progressDialog;
    /**
     * The task that is currently live. A retry replaces it, so onDestroy cancels whichever fetch
     * is running.
     */
    private NewsFetchTask newsFetchTask;

    private AppPrefs session;

    private final String namespace = "http://service";
    private final String methodName = "getJson";
    private final String soapAction = namespace+methodName;



    private void setupActionBar(){
        // The static title is wrapped in a font tag so the action bar shows it in white;
        // Html.fromHtml also interprets any markup inside the title itself.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">" + title + "</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
    }

    public void showProgressDialog() {
        // The dialog is built once and reused, so the retry task's onPreExecute finds it already
        // showing and does not open a second one.
        if(progressDialog == null) {
            progressDialog = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Not cancelable, so the dialog only closes when the fetch ends, fails or the activity
            // is destroyed.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_desc_activity);

        retryCount = 0;
        timeView = (TextView) findViewById(R.id.news_time);
        descriptionView = (TextView) findViewById(R.id.newsDescription);
        titleView = (TextView) findViewById(R.id.newsTitle);
        sourceView = (TextView) findViewById(R.id.newsSource);
        imageView = (ImageView) findViewById(R.id.newsImg);
        sourceUrlView = (TextView) findViewById(R.id.sourceUrl);
        // Hidden until an article is shown, so the source link appears only when a reply is parsed
        // through to the end of handleResponse.
        sourceUrlView.setVisibility(View.GONE);

        sourceUrlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewsDescriptionActivity.this, WebViewActivity.class);
                intent.putExtra("url", articleUrl);
                startActivity(intent);
            }
        });

        session = new AppPrefs(this);

        // The WSDL endpoint comes from stored preferences and is kept by the task, so a retry
        // calls the same endpoint.
        newsFetchTask = new NewsFetchTask(session.getWsdlUrl());
        newsFetchTask.execute();

        FontHelper.applyRobotoLight(this, descriptionView);
        FontHelper.applyRobotoLight(this, sourceView);
        FontHelper.applyRobotoLight(this, titleView);
        FontHelper.applyRobotoLight(this, timeView);
        FontHelper.applyRobotoLight(this, sourceUrlView);

        setupActionBar();
    }


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * A rotation recreates the screen, which fetches the article again: this one's fetch and dialog
     * end with it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the background call and keeps onPostExecute from running, so
        // handleResponse never touches a destroyed activity.
        newsFetchTask.cancel(true);
        hideProgressDialog();
    }



    class NewsFetchTask extends AsyncTask<Void, String, String> {


        String url;

        public NewsFetchTask(String url){
           this.url = url;
        }

        private final HttpTransportSE createTransport(String url) {
            // The timeout is 60000 ms, one minute per call.
            HttpTransportSE ht = new HttpTransportSE(url, 60000);
            ht.debug = true;
            ht.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
            return ht;
        }


        /**
         * Builds a getJson request with the single property "url", sends it as a SOAP 1.1 envelope
         * and returns the primitive reply as text. Any exception, including a reply that is not a
         * primitive, becomes an error JSON string that handleResponse recognises by its prefix.
         */
        protected String requestNews(Void... params){
            String str;
            try {
                SoapObject client = new SoapObject(namespace, methodName);
                client.addProperty("url", articleUrl);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.setOutputSoapObject(client);
                HttpTransportSE transport = createTransport(url);
                transport.call(soapAction, envelope);
                SoapPrimitive res = (SoapPrimitive) envelope.getResponse();
                str = res.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
                str = "{\"error\":\"Server error\"}";
            }

            return str;
        }


        protected void handleResponse(String res) {
            super.onPostExecute(res);

            try{
                Logger.log(res);

                // Matches both the string built in requestNews on failure and any server reply
                // that starts the same way.
                if(res.startsWith("{\"error")){

                    // After one retry has also failed, the article opens in the web view, the
                    // dialog closes and this screen finishes.
                    if(retryCount > 0) {
                        Intent intent = new Intent(NewsDescriptionActivity.this, WebViewActivity.class);
                        intent.putExtra("url", articleUrl);
                        startActivity(intent);
                        hideProgressDialog();
                        Toast.makeText(NewsDescriptionActivity.this, "Shortened news is not available.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else {
                        // A fresh task is created because an AsyncTask instance can run only once.
                        retryCount++;
                        newsFetchTask = new NewsFetchTask(url);
                        newsFetchTask.execute();
                    }

                }
                else {
                    // Strip everything from "description" up to "keywords" before parsing
                    try {
                        // If either key is missing, indexOf gives -1 and substring throws, as it
                        // also does when keywords comes before description; the reply is then
                        // parsed unchanged.
                        int startIndex = res.indexOf("\"description\":");
                        int endIndex = res.indexOf("\"keywords\":");
                        String toBeDeleted = res.substring(startIndex, endIndex);
                        res = res.replace(toBeDeleted, "");

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // A reply that is not valid JSON throws here, and the outer catch only hides
                    // the dialog.
                    JSONObject jObj = new JSONObject(res);

                    String bodyString = jObj.optString("articleBody");

                    // Newlines become br tags so that Html.fromHtml keeps the paragraph breaks.
                    bodyString = bodyString.replace("\n", "<br>");

                    // Collapse runs of line breaks
                    bodyString = bodyString.replaceAll("((<br>)\\2)\\2+", "$1");

                    // For example, four newlines become four br tags, and the replace above keeps
                    // only the first two; runs of one or two are left as they are.
                    descriptionView.setText(Html.fromHtml(bodyString));
                    titleView.setText(Html.fromHtml(jObj.optString("headline")));
                    timeView.setText(Html.fromHtml(TextUtils2.formatRelativeTime(jObj.optString("datePublished"), "yyyy-MM-dd'T'HH:mm:ssZ")));
                    // optJSONObject returns null when publisher is missing, and the call on it
                    // throws. The outer catch then hides the dialog, leaving body, headline and
                    // time filled but the image unloaded and the source link hidden.
                    sourceView.setText(Html.fromHtml(jObj.optJSONObject("publisher").optString("name")));
                    // Glide shows the news icon while loading and when the image url fails.
                    Glide.with(NewsDescriptionActivity.this).load(jObj.optJSONObject("image").optString("url")).error(R.drawable.newsicon).placeholder(R.drawable.newsicon).into(imageView);
                    sourceUrlView.setVisibility(View.VISIBLE);


                    hideProgressDialog();
                }
            }catch(Exception ex){
                ex.printStackTrace();
                hideProgressDialog();
            }

        }

        @Override
        protected String doInBackground(Void... params) {
            return requestNews(params);
        }

        @Override
        protected void onPostExecute(String s) {
           handleResponse(s);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }
    }
}
