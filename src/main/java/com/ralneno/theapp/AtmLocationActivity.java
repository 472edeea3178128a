/*
 * Shows a map of ATMs with their cash status around the device's location or around a point the
 * user long-presses. onCreate reads a URL template from the intent extras, asks for the map
 * asynchronously and builds a Play Services location client, which connects in onStart. Once
 * connected, onConnected requests high-accuracy updates and uses the last known fix. Each fix or
 * long press goes through moveCameraTo, which centres the camera, stores the point and calls
 * loadAtms to fetch the JSON list and draw one marker per entry. Vicinity, status and time are
 * packed into each marker's snippet, and AtmInfoWindowAdapter splits them back out to fill a
 * custom info window.
 */
package com.ralneno.theapp;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.services.ResponseCallback;
import com.ralneno.theapp.utils.TextUtils2;
import com.ralneno.theapp.view.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtmLocationActivity extends AppCompatActivity implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnMyLocationButtonClickListener,
        OnMapReadyCallback {

    /**
     * Centre of the last camera move made by moveCameraTo; the Refresh button of error dialog 1
     * fetches again at this point.
     */
    private double latitude, longitude;
    /**
     * Format template taken from the "url" intent extra; fetchAtms fills its first two %s
     * placeholders with latitude and longitude as strings, and it stays null when the extra is
     * missing.
     */
    private String url;

    /**
     * Display width in pixels, read in onCreate; the info window sets its title row to 70% of it,
     * so 1080 px gives 756 px.
     */
    private int screenWidth;

    /**
     * Built in onCreate, connected in onStart and disconnected in onDestroy; it stays null when
     * onCreate found no url extra, which is why those calls are guarded.
     */
    private GoogleApiClient apiClient;
    /**
     * Null until onMapReady runs, so moveCameraTo and enableMyLocation check it first.
     */
    private GoogleMap map;
    private LongPressListener longPressListener;
    private LocationRequest locationRequest;
    /**
     * Created on the first showProgress call and reused for every later fetch.
     */
    private Dialog progressDialog;
    /**
     * The same instance is passed to requestLocationUpdates and removeLocationUpdates, so the
     * removal in moveCameraTo matches the registration in onConnected.
     */
    LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            onLocationChanged(locationResult.getLastLocation());
        }
    };


    /**
     * Before onMapReady has set map, the fix is skipped and location updates go on, so the first
     * update after the map is ready moves the camera. Removing location updates first means the
     * camera moves again only on a long press.
     */
    private void moveCameraTo(double la, double long_) {
        if (map == null)
            return;
        LocationServices.FusedLocationApi
                .removeLocationUpdates(apiClient, locationCallback);

        // Zoom is fixed at 14, so each move resets any zoom the user applied.
        CameraPosition cp = new CameraPosition.Builder()
                .target(new LatLng(la, long_))
                .zoom(14)
                .build();

        map.moveCamera(CameraUpdateFactory.newCameraPosition(cp));

        // Stored only after the camera has moved, so a Refresh after a failed fetch retries this
        // same point.
        latitude = la;
        longitude = long_;

        // Coordinates reach the URL as plain double-to-string text, e.g. 12.97 becomes "12.97".
        loadAtms(latitude + "", longitude + "");
    }


    /**
     * Error code 0 is fatal: it is used for a missing url extra and for a response that fails to
     * parse, and its single OK button closes the activity. Code 1 is used for an empty response
     * and offers Refresh, which refetches at the stored coordinates, or Close. Any other code
     * keeps the generic text, and the buttons are left as DialogUtils made them.
     */
    private void showErrorDialog(int errorCode) {
        String message = "Please try again later.";
        switch (errorCode) {
            case 0:
                message = "Sorry, our technical team is working right now." +
                        " Please try again after some time.";
                break;
            case 1:
                message = "Some error occured. Please refresh or try again later.";
                break;
        }
        // The casts rely on the returned list holding the dialog, the positive button and the
        // negative button at indices 0, 1 and 2.
        final ArrayList<Object> components = com.ralneno.theapp.utils.DialogUtils
                .showHtmlMessage(this, message);
        final CustomDialog dialog = (CustomDialog) components.get(0);
        TextView positiveButton = (TextView) components.get(1);
        final TextView negativeButton = (TextView) components.get(2);
        switch (errorCode) {
            case 0:
                positiveButton.setText("OK");
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
                break;
            case 1:
                positiveButton.setText("Refresh");
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchAtms(latitude + "", longitude + "");
                        dialog.dismiss();
                    }
                });
                // Only the code 1 branch makes the negative button visible and gives it a handler.
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText("Close");
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
                break;
        }
    }


    /**
     * Shows progress, then issues a GET on the filled template through the ApiClient singleton,
     * with an empty string as the third format argument. Each path of the callback hides progress.
     * A null or blank body shows error 1; otherwise the markers are rebuilt, and any exception
     * while parsing or drawing shows error 0.
     */
    private void fetchAtms(String la, String long_) {
        showProgress();
        ApiClient.getInstance(this).get(String.format(url, la, long_, ""),
                new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        if (response == null || response.trim().length() == 0) {
                            hideProgress();
                            showErrorDialog(1);
                        } else {
                            try {
                                // Clearing first stops markers from the previous area from piling
                                // up with the new ones.
                                map.clear();
                                addMarkers(response);
                                hideProgress();
                            } catch (Exception e) {
                                hideProgress();
                                showErrorDialog(0);
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


    private void setupActionBar() {
        // The HTML font tag makes the title text white.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">ATM Locator" +
                "</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
    }


    /**
     * Both conditions must hold: the permission must be granted and the map must exist. Its only
     * caller is onMapReady, so a permission granted later does not turn the my-location layer on
     * here.
     */
    private void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && map != null) {
            map.setMyLocationEnabled(true);
        }
    }


    /**
     * Registers this activity for the connect and failure callbacks; the client does not connect
     * until onStart calls connect.
     */
    private synchronized void buildGoogleApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }


    @Override
    public void onConnectionSuspended(int i) {

    }


    @Override
    public void onConnected(Bundle bundle) {
        // Asks for high-accuracy fixes every 10 * 1000 ms, i.e. every 10 seconds, until
        // moveCameraTo removes the request.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10 * 1000);
        // Updates go to locationCallback, which hands the newest fix to onLocationChanged.
        LocationServices.FusedLocationApi
                .requestLocationUpdates(apiClient, locationRequest, locationCallback,
                        Looper.myLooper());

        // getLastLocation can return null, for example when the device has no fix cached yet.
        Location lastLocation = LocationServices.FusedLocationApi
                .getLastLocation(apiClient);
        // With no last known location the camera stays put until the first update or a long
        // press.
        if (lastLocation != null) {
            double currentLatitude = lastLocation.getLatitude();
            double currentLongitude = lastLocation.getLongitude();
            moveCameraTo(currentLatitude, currentLongitude);
        }

    }


    /**
     * Replaces apiClient with a freshly built client; building does not connect it, so it connects
     * on the next onStart.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        buildGoogleApiClient();
    }


    /**
     * Stores the map so moveCameraTo and addMarkers can use it, and routes long presses to
     * longPressListener and button taps to onMyLocationButtonClick.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        googleMap.setOnMapLongClickListener(longPressListener);
        map.setOnMyLocationButtonClickListener(this);
        enableMyLocation();
    }


    /**
     * Accepts a bare JSON array, or an object whose array key is found from the text before the
     * first '['. For {"status":"ok","atms":[...]} the prefix is {"status":"ok","atms":. Its last
     * quote closes atms and the quote before that opens it, so arrayName is "atms". The lookup
     * depends on the object containing a '['.
     */
    public void addMarkers(String response) throws JSONException {
        // A body that starts with neither '[' nor '{' keeps this empty array, so no markers are
        // drawn.
        JSONArray jsonarray = new JSONArray();
        if (response.trim().startsWith("["))
            jsonarray = new JSONArray(response);
        else if (response.trim().startsWith("{")) {
            // the array is stored under the last key that precedes the first '['
            String str = response.substring(0, response.indexOf("["));
            String arrayName = str.substring(str.substring(0, str.lastIndexOf("\""))
                    .lastIndexOf("\"") + 1, str.lastIndexOf("\""));
            JSONObject jsonObj = new JSONObject(response);
            // optJSONArray returns null when the key is absent or is not an array; the length call
            // below then throws, and fetchAtms turns that into error 0.
            jsonarray = jsonObj.optJSONArray(arrayName);
        }

        for (int i = 0; i <= jsonarray.length(); i++) {
            // optJSONObject yields null for entries that are not objects and for an index past the
            // end, and those are skipped by the check below.
            JSONObject json = jsonarray.optJSONObject(i);
            if (json != null) {
                String title = json.optString("bankName");
                // The value is expected as "lat,lng", e.g. "12.97,77.59"; a missing half or
                // non-numeric text throws during parsing, which stops the loop and ends in error
                // 0.
                String[] latLong = json.optString("atm_geo_pin").split(",");
                String time = json.optString("created_time");
                String working_status = json.optString("working_status");
                // vicinity, status and time are packed into the marker snippet
                String snippet = json.optString("vicinity") + "kk;;kk" + working_status + "kk;;kk" + time;
                // CASH gets the available icon and WAIT gets the queue icon; any other value,
                // including "NO CASH" or an empty status, gets the blocked icon.
                switch (working_status) {
                    case "CASH":
                        map.addMarker(new MarkerOptions().position
                                (new LatLng(Double.parseDouble(latLong[0]),
                                        Double.parseDouble(latLong[1])))
                                .title(title)
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.atm_available))
                                .snippet(snippet));
                        break;
                    case "WAIT":
                        map.addMarker(new MarkerOptions().position
                                (new LatLng(Double.parseDouble(latLong[0]),
                                        Double.parseDouble(latLong[1])))
                                .title(title)
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.ic_action_add_active))
                                .snippet(snippet));
                        break;
                    default:
                        map.addMarker(new MarkerOptions().position
                                (new LatLng(Double.parseDouble(latLong[0]),
                                        Double.parseDouble(latLong[1])))
                                .title(title)
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.atm_block))
                                .snippet(snippet));
                        break;
                }
            }
        }
    }


    /**
     * The fetch is asynchronous, so the adapter is set before any markers arrive; a new adapter
     * replaces the old one on every load.
     */
    public void loadAtms(String la, String long_) {
        fetchAtms(la, long_);
        map.setInfoWindowAdapter(new AtmInfoWindowAdapter());
    }


    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map run its default behaviour of centring on the device
        // location.
        return false;
    }


    /**
     * Builds the dialog once, with no title and not cancelable, so Back cannot dismiss it;
     * repeated calls while it is visible show nothing new.
     */
    public void showProgress() {
        {
            if (progressDialog == null) {
                progressDialog = new Dialog(this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.custom_progress_dialog);
                progressDialog.setCancelable(false);
                TextView message = (TextView) progressDialog.findViewById(R.id.message);
                message.setText(getString(R.string.please_wait) + "...");
                ((ProgressBar) progressDialog.findViewById(R.id.progress)).getIndeterminateDrawable()
                        .setColorFilter(getResources().getColor(R.color.app_green),
                                PorterDuff.Mode.SRC_IN);
            }
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
    }


    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }


    /**
     * Without a "url" extra, none of the map, the location client or the long-press listener is
     * set up; only error 0 is shown, and its OK button finishes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("url")) {

            url = b.getString("url");

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
            buildGoogleApiClient();
            longPressListener = new LongPressListener();

            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            screenWidth = size.x;

            setupActionBar();
        } else {
            showErrorDialog(0);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_atm_location, menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because apiClient is never built when onCreate took the error path.
        if (apiClient != null)
            apiClient.disconnect();
    }


    @Override
    public void onLocationChanged(Location location) {
        // Reached both as the LocationListener callback and from locationCallback with the newest
        // fix.
        moveCameraTo(location.getLatitude(), location.getLongitude());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the info item is handled here; returning false for the others leaves them to the
        // default handling.
        boolean handled = false;
        if (item.getItemId() == R.id.info) {
            handled = true;
            com.ralneno.theapp.utils.DialogUtils
                    .showMessage(this,
                            "Press for 2 seconds on the map area to see ATM cash status for that area.", true);
        }
        return handled;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Long presses are ignored while paused, and onResume re-enables them.
        if (longPressListener != null)
            longPressListener.suppress();
    }


    @Override
    public void onProviderDisabled(String provider) {

    }


    @Override
    public void onProviderEnabled(String provider) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        if (longPressListener != null)
            longPressListener.resume();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // A successful connection triggers onConnected, which starts the location updates.
        if (apiClient != null)
            apiClient.connect();
    }


    @Override
    public void onStatusChanged(String provider, int status,
                                Bundle extras) {
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just closes this screen.
        finish();
        return true;
    }

    /**
     * A long press recentres the camera and reloads ATMs for the pressed point, unless the
     * lifecycle has suppressed it between onPause and onResume.
     */
    private class LongPressListener implements
            GoogleMap.OnMapLongClickListener {
        private boolean suppressed;


        public void suppress() {
            suppressed = true;
        }


        @Override
        public void onMapLongClick(LatLng latLng) {
            if (!suppressed) {
                moveCameraTo(latLng.latitude, latLng.longitude);
            }
        }


        public void resume() {
            suppressed = false;
        }

    }


    /**
     * A single inflated view is filled and returned for every marker; because getInfoWindow
     * returns a full window, getInfoContents is not used and returns null.
     */
    class AtmInfoWindowAdapter implements
            GoogleMap.InfoWindowAdapter {

        private final View infoView = getLayoutInflater()
                .inflate(R.layout.custom_info_window, null);


        private void fillInfoWindow(Marker marker, View view) {
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView snippet = (TextView) view.findViewById(R.id.snippet);
            TextView time = (TextView) view.findViewById(R.id.time);
            TextView status = (TextView) view.findViewById(R.id.status);
            System.out.println(marker.getSnippet());
            String st;
            // snippet holds vicinity, status and time
            String[] arrStr = marker.getSnippet().split("kk;;kk");
            final String t = marker.getTitle();

            if (t != null)
                title.setText(t);
            else
                title.setText("");
            // A vicinity of 12 characters or fewer is blanked, e.g. "Near station" (12 characters)
            // shows nothing.
            if (arrStr[0] == null || arrStr[0].length() <= 12)
                snippet.setText("");
            else
                snippet.setText(arrStr[0]);
            ((LinearLayout) title.getParent()).getLayoutParams().width =
                    (int) (screenWidth * 0.7);
            // With fewer than three parts, status and time both stay "NIL"; status "NIL" falls to
            // the default case and is shown in black.
            String str = "NIL", time_ = "NIL";
            if (arrStr.length > 2) {
                str = arrStr[1];
                time_ = arrStr[2];
            }
            // NO CASH shows as red "No Cash", WAIT as yellow "Queue" and CASH as green "Cash"; any
            // other status is shown as received, in black.
            switch (str) {
                case "NO CASH":
                    st = String.format("<b>Status: </b><font color=%s>%s</font>", "#f10a0a", "No Cash");
                    break;
                case "WAIT":
                    st = String.format("<b>Status: </b><font color=%s>%s</font>", "#BCBE00", "Queue");
                    break;
                case "CASH":
                    st = String.format("<b>Status: </b><font color=%s>%s</font>", "#17C213", "Cash");
                    break;
                default:
                    st = String.format("<b>Status: </b><font color=%s>%s</font>", "#000000", str);
                    break;
            }
            Date date = new Date();
            // The time is read as epoch milliseconds; if parsing fails, the Date keeps the current
            // time, so "NIL" is shown as updated now.
            try {
                date.setTime(Long.parseLong(time_));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The date is formatted with this pattern and handed to TextUtils2.formatRelativeTime
            // with the same pattern, so the two strings must stay identical.
            SimpleDateFormat simpl = new SimpleDateFormat("ddMMyyyy-HH:mm:ss-Z");
            String formattedDate = simpl.format(date);
            time_ = TextUtils2.formatRelativeTime(formattedDate,
                    "ddMMyyyy-HH:mm:ss-Z");

            status.setText(Html.fromHtml(st));
            time.setText(Html.fromHtml("<b>Updated on: </b>" + time_));
        }


        @Override
        public View getInfoWindow(Marker marker) {
            fillInfoWindow(marker, infoView);
            return infoView;
        }


        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

}
