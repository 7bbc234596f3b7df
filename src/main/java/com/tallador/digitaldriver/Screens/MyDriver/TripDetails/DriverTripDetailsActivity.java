/*
 * Shows the details of one driver trip, read from the static TripListAdapter.driverTripItem, and
 * can show its route in a map dialog. onCreate fills every view, shows 0 for missing numbers, and
 * hides sections based on the trip values and the "isMapShow" extra. Tapping the map button calls
 * getMapForPremiumUser, which asks the server whether the map may be shown and may replace the
 * road and route strings before ViewMap opens a dialog holding a map fragment. onMapReady waits
 * for the map to load, then draws the polyline from FinalRoadString and FinalRouteString. Tapping
 * the evidence button opens EvidenceListActivity with trip fields passed as string extras.
 */
package com.tallador.digitaldriver.Screens.MyDriver.TripDetails;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.MyDriver.EvidenceList.EvidenceListActivity;
import com.tallador.digitaldriver.Screens.MyDriver.TripList.TripListAdapter;
import com.tallador.digitaldriver.Screens.MyDriver.modelClasses.driverTripItem;
import com.tallador.digitaldriver.Screens.TripDetails.modelClasses.getMapForPremiumUserReq;
import com.tallador.digitaldriver.Screens.TripDetails.modelClasses.getMapForPremiumUserRes;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.TripDetailsTasks;
import com.tallador.digitaldriver.Task.TripTasks;
import com.tallador.digitaldriver.UIControl.CircularProgressBarForDetails;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DriverTripDetailsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Copied from the static adapter field in onCreate and dereferenced without a null check, so
     * that field must be set before this screen starts.
     */
    driverTripItem driverTrip;

    private ProgressBar progressBar;
    AlertDialog alertDialog;
    RelativeLayout mapBody;
    SupportMapFragment mapFragment;

    CircularProgressBarForDetails driver_trip_score_details_default;
    CircularProgressBarForDetails driver_trip_score_details;

    TextView onDrowsiness;
    TextView distance;
    TextView trip_date;
    TextView trip_length;
    TextView numPassenger;
    TextView overSpeed;
    TextView maxSpeed;
    TextView maxSpeed_title;
    TextView FaceAvailablePercentage;
    TextView FaceAvailablePercentage_title;
    LinearLayout FaceAvailablePercentage_body;
    LinearLayout map_button_layout;
    LinearLayout ll_td_accEvidence;



    ProgressBar spinner;

    LinearLayout speedbreaker_body;
    TextView speedbreaker_title;

    /**
     * FinalRoadString starts as the trip's roadString and can be replaced by the server reply;
     * FinalRouteString is set only from that reply and stays null otherwise.
     */
    String FinalRouteString, FinalRoadString;
    List<LatLng> roadLatlan;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Apply the saved app language
        String  userLang= Singleton.instance().fetchValueString("language");
        AppLanguage.SetLanguage(this,getApplicationContext(),userLang);

        setContentView(R.layout.activity_driver_trip_details);
        getSupportActionBar().setTitle(getString(R.string.Trip_details_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Every section below reads from this one item, so all the values come from whatever trip
        // was last stored in the adapter.
        driverTrip = TripListAdapter.driverTripItem;

        spinner = findViewById(R.id.spinner);
        spinner.setVisibility(View.INVISIBLE);

        driver_trip_score_details_default = findViewById(R.id.driver_trip_score_details_default);
        // This bar is always full at 100 in light gray, whatever the trip data.
        driver_trip_score_details_default.setProgress(100);
        driver_trip_score_details_default.setTextColor(Color.WHITE);
        driver_trip_score_details_default.setProgressColor(getColor(R.color.light_gray));


        //trip Score
        driver_trip_score_details = findViewById(R.id.driver_trip_score_details);
        // A missing score is shown as 0, an empty bar.
        float tripScore = 0.0f;
        if (driverTrip.tripscore != null) {
            tripScore = driverTrip.tripscore;
        }
        driver_trip_score_details.setProgress(tripScore);


        //trip time and length
        trip_date = findViewById(R.id.trip_date);
        String TripTime = TripTasks.FormatTripDateTime(driverTrip.tripdatetime);
        trip_date.setText(TripTime);
        String tripLengthVar = driverTrip.triplength;

        if (driverTrip.triplength != null) {
            tripLengthVar = driverTrip.triplength;
        }
        trip_length = findViewById(R.id.trip_length);
        // The raw length string is shown as stored, with no formatting.
        trip_length.setText(driverTrip.triplength);


        // on Drowsiness
        onDrowsiness = findViewById(R.id.onDrowsiness);
        int numDrowsiness = 0;
        if (driverTrip.numDrowsiness != null) {
            numDrowsiness = driverTrip.numDrowsiness;
        }
        onDrowsiness.setText(String.valueOf(numDrowsiness));


        //numPassenger
        numPassenger = findViewById(R.id.numPassenger);
        int numberOfpassenger = 0;
        if (driverTrip.numPassenger != null) {
            numberOfpassenger = driverTrip.numPassenger;
        }
        numPassenger.setText(String.valueOf(numberOfpassenger));


        // Max Speed and Over speeding
        maxSpeed_title = findViewById(R.id.maxSpeed_title);
        maxSpeed = findViewById(R.id.maxSpeed);
        // String.valueOf on a float always shows a decimal, e.g. 72.5 stays "72.5" and a missing
        // value gives "0.0".
        float valueMaxSpeed = 0;
        if (driverTrip.maxSpeed != null) {
            valueMaxSpeed = driverTrip.maxSpeed;
        }
        maxSpeed.setText(String.valueOf(valueMaxSpeed));

        overSpeed = findViewById(R.id.overSpeed);
        int numOverSpeed = 0;
        if (driverTrip.numMaxSpeed != null) {
            numOverSpeed = driverTrip.numMaxSpeed;
        }
        overSpeed.setText(String.valueOf(numOverSpeed));




        // distance prepare
        distance = findViewById(R.id.distance);
        float distanceMeasure = 0.0f;
        if (driverTrip.Distance != null) {
            distanceMeasure = driverTrip.Distance;
        }
        // A missing distance is shown as "0.0".
        distance.setText(String.valueOf(distanceMeasure));


        //Set Probable Face Detection Body
        FaceAvailablePercentage = findViewById(R.id.FaceAvailablePercentage);
        FaceAvailablePercentage_title = findViewById(R.id.FaceAvailablePercentage_title);
        FaceAvailablePercentage_body = findViewById(R.id.FaceAvailablePercentage_body);
        Float FaceValue = driverTrip.FaceAvailablePercentage;
        if(FaceValue != null)
        {
            // Only values below 90 are shown, e.g. 85.456 becomes "85.46 %"; 90 or above, or null,
            // hides the whole row.
            if(FaceValue<90)
            {
                // Locale.ENGLISH keeps a dot as the decimal separator whatever the device
                // language.
                String FaceValueString = String.format(Locale.ENGLISH,"%.2f",FaceValue) + " %";
                FaceAvailablePercentage.setText(FaceValueString);
            }
            else {
                FaceAvailablePercentage_body.setVisibility(View.GONE);
            }
        }
        else {
            FaceAvailablePercentage_body.setVisibility(View.GONE);
        }






        // show map button only when the map is allowed
        map_button_layout = findViewById(R.id.map_button_layout);
        FinalRoadString = driverTrip.roadString;

        // Boolean.parseBoolean returns true only for "true" in any letter case, so a missing or
        // other value hides the map button.
        String str = getIntent().getExtras().getString("isMapShow");


        // The button is hidden when the route string is missing, even though the road string is
        // what the polyline code checks first.
        if (!Boolean.parseBoolean(str) || driverTrip.routeString == null) {
            // if isMapShow is false or there is no route string, hide the map button and max speed
            map_button_layout.setVisibility(View.GONE);
            maxSpeed_title.setVisibility(View.GONE);
            maxSpeed.setVisibility(View.GONE);
        }

        // The same phone is used both for the map request and for the evidence page.
        String driverPhone = getIntent().getExtras().getString("driverPhone");

        map_button_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner stays visible until ViewMap runs or an error path in the response
                // handler hides it.
                spinner.setVisibility(View.VISIBLE);
                getMapForPremiumUser(view, driverTrip.id, driverPhone, false);
            }
        });






        // Evidence Section: show evidence if the trip has evidence or is still running
        ll_td_accEvidence = findViewById(R.id.ll_td_accEvidence);
        // Evidence is forced visible when HasEvidence is 1 or the trip is still running; otherwise
        // the layout's own visibility is kept.
        if ((driverTrip.HasEvidence != null && driverTrip.HasEvidence == 1) || (driverTrip.isRunning!= null && driverTrip.isRunning )){
            ll_td_accEvidence.setVisibility(View.VISIBLE);
        }

        ll_td_accEvidence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoToEvidenceListPage(driverPhone);
            }
        });

        speedbreaker_body = findViewById(R.id.speedbreaker_body);
        speedbreaker_title = findViewById(R.id.speedbreakerCount);

        // The count row shows only for 1 or more, e.g. a count of 3 displays "3"; null or 0 hides
        // it.
        if (driverTrip.SpeedbreakerCount == null) {
            speedbreaker_body.setVisibility(View.GONE);
        } else {
            if (driverTrip.SpeedbreakerCount < 1) {
                speedbreaker_body.setVisibility(View.GONE);
            } else {
                String x = "" + driverTrip.SpeedbreakerCount;
                speedbreaker_body.setVisibility(View.VISIBLE);
                speedbreaker_title.setText(x);
            }
        }
    }


    /**
     * Every extra is sent as a string, so a null field arrives as the text "null", e.g. isRunning
     * null gives "null".
     */
    private void GoToEvidenceListPage(String driverPhone) {
        Intent intent = new Intent(getApplicationContext(), EvidenceListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("tripId", "" + driverTrip.id);
        intent.putExtra("RecordVideo", "" + driverTrip.RecordVideo);
        intent.putExtra("driverPhone", driverPhone);
        intent.putExtra("isRunning",""+driverTrip.isRunning);
        startActivity(intent);
        // Slides the new page in from the right; the back paths below use the reverse animation.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemID = item.getItemId();

        if (itemID == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);

    }


    /**
     * refreshingAuth marks a retry after a token refresh, so an AUTH_FAILED reply is answered with
     * at most one refresh for each tap.
     */
    private void getMapForPremiumUser(View view, Integer tripId, String driverPhone, Boolean refreshingAuth) {
        String UserPhone = Singleton.instance().fetchValueString("phone");
        String AuthKey = Singleton.instance().fetchValueString("AuthToken");
        // The phone and token are read fresh on every call, so a retry after a refresh picks up
        // the stored new token.
        String apiKey = getString(R.string.api_key);

        Api.getClient().GetMapForPremiumUser(UserPhone, AuthKey, apiKey, tripId, driverPhone)
                .enqueue(new Callback<getMapForPremiumUserReq>() {
                    @Override
                    public void onResponse(Call<getMapForPremiumUserReq> call, Response<getMapForPremiumUserReq> response) {
                        if (response.isSuccessful()) {
                            // The body is used without a null check whenever the HTTP response is
                            // successful.
                            if (response.body().getData() != null) {
                                getMapForPremiumUserRes obj = response.body().getData();
                                if (obj.Success) {
                                    // The server can overrule the isMapShow extra; a false here
                                    // hides the map button for the rest of this screen.
                                    if (obj.isMapShow) {
                                        // Both strings are replaced only when the reply has a road
                                        // string; otherwise the trip's own road string is kept and
                                        // FinalRouteString stays as it was.
                                        if (obj.roadString != null) {
                                            FinalRoadString = obj.roadString;
                                            FinalRouteString = obj.routeString;
                                        }
                                        // ViewMap also hides the spinner once the dialog is built.
                                        ViewMap(view);
                                    } else {
                                        // not to show map... Hide map button
                                        map_button_layout.setVisibility(View.GONE);
                                    }
                                } else {
                                    // Only the AUTH_FAILED note triggers a token refresh; any
                                    // other failure just hides the spinner.
                                    if (obj.Note.equals("AUTH_FAILED")) {

                                        // A second AUTH_FAILED after a refresh ends with a toast
                                        // instead of another refresh, which prevents an endless
                                        // retry loop.
                                        if (refreshingAuth != null && refreshingAuth) {
                                            Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                        } else {
                                            RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                                            // Runs once the refresh task has finished, so the
                                            // retry uses the new token.
                                            refreshTokenTask.executeThen(refreshedAuthKey -> {

                                                if (refreshedAuthKey != null) {
                                                    // Stored before retrying because the retry reads the
                                                    // token back from the Singleton, not from this
                                                    // variable.
                                                    Singleton.instance().storeValueString("AuthToken", refreshedAuthKey);
                                                    getMapForPremiumUser(view, tripId, driverPhone, true);
                                                } else {
                                                    Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                                }

                                            });
                                        }
                                    } else {
                                        spinner.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } else {
                                // no map data returned
                                spinner.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            spinner.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<getMapForPremiumUserReq> call, Throwable t) {
                        spinner.setVisibility(View.INVISIBLE);
                    }
                });
    }


    private void ViewMap(View v) {
        AlertDialog.Builder myBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

        // The dialog layout holds the map fragment, so inflating it adds the fragment with id map
        // to this activity's fragment manager.
        View mapView = LayoutInflater.from(DriverTripDetailsActivity.this).inflate(R.layout.trip_map_view, null, false);
        ImageView btnCancel = mapView.findViewById(R.id.cancel_map_view);
        mapBody = mapView.findViewById(R.id.mapBody);
        // The fragment is found through the activity's fragment manager, not through mapView,
        // because of how the layout adds it.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        myBuilder.setView(mapView);
        alertDialog = myBuilder.create();

        // Showing a dialog while the activity is finishing would fail, so the show is skipped
        // then.
        if (!isFinishing()) {
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }

        if (mapFragment != null) {
            // onMapReady runs once the map is available and draws the route.
            mapFragment.getMapAsync(this);
        }

        progressBar = mapView.findViewById(R.id.spinner);
        // The dialog's own spinner is tinted with the app colour and stays visible until the map
        // finishes loading.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.tallador_color), android.graphics.PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.VISIBLE);


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        // The fragment is removed on cancel, by this button or by back, so that inflating
        // trip_map_view again can add a map fragment under the same id.
        alertDialog.setOnCancelListener(dialog -> {
            if (mapFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(mapFragment).commit();
            }
        });
        // This hides the spinner on the details screen; the dialog's spinner is handled separately
        // in onMapReady.
        spinner.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {

        // Drawing waits for the map to finish loading, and progressBar refers to the spinner of
        // the most recently opened dialog.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                googleMap.getUiSettings().setZoomControlsEnabled(true);

                progressBar.setVisibility(View.GONE);

                // A road string counts only if it is non-null and not the literal text "null"; a
                // non-null route string alone is also enough to draw.
                if ((FinalRoadString != null && !FinalRoadString.equals("null")) || FinalRouteString != null) {
                    try {
                        TripDetailsTasks.drawPolyline(getApplicationContext(), googleMap, roadLatlan, FinalRoadString, driverTrip.speedString, FinalRouteString);

                    } catch (JSONException e) {
                        // On a parse error the stack trace is printed and the map stays open
                        // without a polyline.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
