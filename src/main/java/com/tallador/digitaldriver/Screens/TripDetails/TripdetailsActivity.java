/*
 * Fills a trip-details screen from the string extras of the list screen and from two server calls.
 * onCreate runs each extra through valueOrDefault, so a missing value or the text "null" becomes a
 * default, then decides whether the map, the speed-breaker row and the evidence row are shown. On
 * the map path, getMapForPremiumUser may replace roadString and routeString, then getMapAsync
 * leads to onMapReady, which draws the polyline from those fields once the map has loaded. The
 * edit button runs GetSpeedBreakerData and then viewSpeedbreakerMap. Each server call retries once
 * after AUTH_FAILED, and the shared spinner is shown before a call and hidden where it ends.
 */
package com.tallador.digitaldriver.Screens.TripDetails;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.SpeedbreakerMap.SpeedbreakerMapActivity;
import com.tallador.digitaldriver.Screens.TripDetails.modelClasses.GetSpeedbreaker;
import com.tallador.digitaldriver.Screens.TripDetails.modelClasses.GetSpeedbreakerData;
import com.tallador.digitaldriver.Screens.TripDetails.modelClasses.getMapForPremiumUserReq;
import com.tallador.digitaldriver.Screens.TripDetails.modelClasses.getMapForPremiumUserRes;
import com.tallador.digitaldriver.Screens.TripList.RecyclerviewActivity;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.EvidenceTasks;
import com.tallador.digitaldriver.Task.FeatureLockTask;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.TripDetailsTasks;
import com.tallador.digitaldriver.UIControl.CircularProgressBarForDetails;

import java.util.Locale;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one past trip of the user, started from the trip list with the trip's fields as string
 * extras. The route is drawn on a map inside the scroll view, the speed-breaker count has an edit
 * button that opens the speed-breaker map, and the evidence row plays the trip's video.
 */
public class TripdetailsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * One progress indicator shared by the map load, the speed-breaker call, the feature-lock
     * check and the evidence task; each path shows or hides it itself.
     */
    ProgressBar spinner;
    ScrollView scroll_view;
    RelativeLayout mapBody;
    ScrollMapFragment mapFragment;
    LinearLayout speedbreaker_body;
    LinearLayout ll_td_accEvidence;

    /**
     * tripId must be numeric text, because both server calls pass it through Integer.parseInt.
     * roadString and routeString can be overwritten by the map response before onMapLoaded reads
     * them.
     */
    String tripId, roadString, routeString, speedString, SpeedbreakerCounter, FolderUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Apply the saved app language
        String userLang = Singleton.instance().fetchValueString("language");
        // Done before setContentView, so the layout is inflated after the language has been set.
        AppLanguage.SetLanguage(this, getApplicationContext(), userLang);

        setContentView(R.layout.activity_tripdetails);
        getSupportActionBar().setTitle(getString(R.string.Trip_details_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Every extra is a string. Boxed fields arrive as the text "null" when missing.
        Bundle extras = getIntent().getExtras();
        tripId = extras.getString("id");
        roadString = extras.getString("roadString");
        routeString = extras.getString("routeString");
        speedString = extras.getString("speedString");
        SpeedbreakerCounter = extras.getString("SpeedbreakerCounter");
        FolderUrl = extras.getString("FolderUrl");

        spinner = findViewById(R.id.spinner);
        spinner.setVisibility(View.INVISIBLE);

        // The background ring is always full and light gray, and the score ring is drawn over it.
        CircularProgressBarForDetails circular_score_details_default = findViewById(R.id.circular_score_details_default);
        circular_score_details_default.setProgress(100);
        circular_score_details_default.setTextColor(Color.WHITE);
        circular_score_details_default.setProgressColor(getColor(R.color.light_gray));

        CircularProgressBarForDetails circular_score_details = findViewById(R.id.circular_score_details);
        // A missing score draws an empty ring; any other text must parse as a float, or onCreate
        // throws NumberFormatException.
        circular_score_details.setProgress(Float.parseFloat(valueOrDefault(extras.getString("Score"), "0")));

        // The trip list passes the date and the length already formatted.
        TextView trip_date = findViewById(R.id.trip_date);
        trip_date.setText(extras.getString("Trip_Date"));

        TextView trip_length = findViewById(R.id.trip_length);
        trip_length.setText(extras.getString("Trip_Length"));

        TextView onDrowsiness = findViewById(R.id.onDrowsiness);
        // Each count defaults to "0" and each measured value to "0.0", so a missing extra still
        // shows a number.
        onDrowsiness.setText(valueOrDefault(extras.getString("Drowsiness"), "0"));

        TextView numPassenger = findViewById(R.id.numPassenger);
        numPassenger.setText(valueOrDefault(extras.getString("numPassenger"), "0"));

        TextView maxSpeed_title = findViewById(R.id.maxSpeed_title);
        TextView maxSpeed = findViewById(R.id.maxSpeed);
        maxSpeed.setText(valueOrDefault(extras.getString("maxSpeed"), "0.0"));

        TextView overSpeed = findViewById(R.id.overSpeed);
        overSpeed.setText(valueOrDefault(extras.getString("numMaxSpeed"), "0"));

        TextView distance = findViewById(R.id.distance);
        distance.setText(valueOrDefault(extras.getString("Distance"), "0.0"));

        // The face percentage appears only below 90, with two decimals, e.g. "87.46 %".
        LinearLayout FaceAvailablePercentage_body = findViewById(R.id.FaceAvailablePercentage_body);
        TextView FaceAvailablePercentage = findViewById(R.id.FaceAvailablePercentage);
        String FaceValue = valueOrDefault(extras.getString("FaceAvailablePercentage"), null);
        // A missing value, or one of 90 or more such as "95.0", hides the whole row.
        // Locale.ENGLISH keeps the dot as the decimal separator whatever the app language is.
        if (FaceValue != null && Float.parseFloat(FaceValue) < 90) {
            FaceAvailablePercentage.setText(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(FaceValue)) + " %");
        } else {
            FaceAvailablePercentage_body.setVisibility(View.GONE);
        }

        // Route map: shown when the list said maps are allowed and the trip has a route.
        scroll_view = findViewById(R.id.scroll_view);
        mapBody = findViewById(R.id.mapBody);
        // The layout's map fragment must be a ScrollMapFragment, or this cast throws
        // ClassCastException.
        mapFragment = (ScrollMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Touching the map keeps the scroll view from taking the gesture.
        mapFragment.setListener(new ScrollMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // Android clears this flag when the gesture ends, so each new touch on the map
                // sets it again.
                scroll_view.requestDisallowInterceptTouchEvent(true);
            }
        });

        // isMapShow is a static flag set by the list screen. A route that arrives as the text
        // "null" hides the map without any server call, and the max-speed title and value are
        // hidden along with it.
        if (!RecyclerviewActivity.isMapShow || valueOrDefault(routeString, null) == null) {
            mapBody.setVisibility(View.GONE);
            maxSpeed_title.setVisibility(View.GONE);
            maxSpeed.setVisibility(View.GONE);
        } else {
            spinner.setVisibility(View.VISIBLE);
            // false marks the first attempt; only the retry after a token refresh passes true.
            getMapForPremiumUser(false);
        }

        // Speed breakers: the row and its edit button show for a count of 1 or more.
        speedbreaker_body = findViewById(R.id.speedbreaker_body);
        TextView speedbreakerCount = findViewById(R.id.speedbreakerCount);
        String counter = valueOrDefault(SpeedbreakerCounter, null);
        // For example, "0" hides the row and "3" shows 3. Any other non-numeric text throws
        // NumberFormatException here.
        if (counter == null || Integer.parseInt(counter) < 1) {
            speedbreaker_body.setVisibility(View.GONE);
        } else {
            speedbreakerCount.setText(counter);
        }

        ImageView edit_btn = findViewById(R.id.edit_btn);
        edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the feature is locked, FeatureLockTask receives the spinner, so that path
                // handles the spinner itself.
                if (GetSavedData.IsFreeFeatureAvailable(getApplicationContext(), AppConstants.feature_speed_breaker_map)) {
                    spinner.setVisibility(View.VISIBLE);
                    GetSpeedBreakerData(false);
                } else {
                    // Feature is locked, show the featureLocked screen
                    FeatureLockTask.CheckUserRole(TripdetailsActivity.this, getApplicationContext(), TripdetailsActivity.this, spinner);
                }
            }
        });

        // Evidence: the row shows when the trip has an evidence folder, and plays its video.
        ll_td_accEvidence = findViewById(R.id.ll_td_accEvidence);
        // The click listener below is attached whether or not the row is made visible here.
        if (valueOrDefault(FolderUrl, null) != null) {
            ll_td_accEvidence.setVisibility(View.VISIBLE);
        }
        ll_td_accEvidence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner.setVisibility(View.VISIBLE);
                // FolderUrl is passed exactly as it arrived in the extras.
                EvidenceTasks.showEvidence(TripdetailsActivity.this, getApplicationContext(), null, spinner, FolderUrl);
            }
        });
    }

    /**
     * Extras built with String.valueOf carry "null" for a missing value; both that and a real null
     * give the default.
     */
    private String valueOrDefault(String value, String defaultValue) {
        // For example, valueOrDefault("null", "0") gives "0" and valueOrDefault("12", "0") gives
        // "12". Callers that pass null as the default then test for null to mean the value is
        // absent.
        if (value == null || value.equals("null")) {
            return defaultValue;
        }
        return value;
    }

    @Override
    public void onBackPressed() {
        finish();
        // The same slide is used for both the back key and the up button, and it mirrors the slide
        // used when viewSpeedbreakerMap opens the next screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the server whether the map may be shown and for the latest road and route strings.
     * Success loads the map; a refusal hides it.
     */
    private void getMapForPremiumUser(Boolean REFRESHED) {
        // The stored phone is sent twice, once as the first argument and once as the last.
        String Phone = Singleton.instance().fetchValueString("phone");
        String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = getString(R.string.api_key);

        Api.getClient().GetMapForPremiumUser(Phone, AuthToken, apiKey, Integer.parseInt(tripId), Phone).enqueue(new Callback<getMapForPremiumUserReq>() {
            @Override
            public void onResponse(Call<getMapForPremiumUserReq> call, Response<getMapForPremiumUserReq> response) {
                // An HTTP error or empty data only hides the spinner, so mapBody stays visible
                // with no route drawn.
                if (!response.isSuccessful() || response.body().getData() == null) {
                    spinner.setVisibility(View.INVISIBLE);
                    return;
                }
                getMapForPremiumUserRes mapRes = response.body().getData();
                if (mapRes.Success) {
                    if (mapRes.isMapShow) {
                        // The road and route strings are replaced together, and only when the
                        // response carries a road string.
                        if (mapRes.roadString != null) {
                            roadString = mapRes.roadString;
                            routeString = mapRes.routeString;
                        }
                        // The spinner stays visible until onMapReady runs.
                        mapFragment.getMapAsync(TripdetailsActivity.this);
                    } else {
                        mapBody.setVisibility(View.GONE);
                        spinner.setVisibility(View.INVISIBLE);
                    }
                } else if (mapRes.Note.equals("AUTH_FAILED") && !REFRESHED) {
                    RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                    refreshTokenTask.executeThen(NewAuthToken -> {
                        if (NewAuthToken != null) {
                            Singleton.instance().storeValueString("AuthToken", NewAuthToken);
                            getMapForPremiumUser(true);
                        } else {
                            spinner.setVisibility(View.INVISIBLE);
                            Log.i("auth_issue", "GetMapForPremiumUser");
                        }
                    });
                } else {
                    spinner.setVisibility(View.INVISIBLE);
                    Log.i("auth_issue", "GetMapForPremiumUser");
                }
            }

            @Override
            public void onFailure(Call<getMapForPremiumUserReq> call, Throwable t) {
                // A network failure leaves mapBody as it is and only hides the spinner.
                spinner.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        spinner.setVisibility(View.INVISIBLE);
        // The route is drawn once the map is laid out, because zooming to it needs the map's size.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                try {
                    // The polyline is built from whatever the three fields hold at this moment. A
                    // JSONException from parsing is logged, and the map stays without a route.
                    TripDetailsTasks.drawPolyline(getApplicationContext(), googleMap, null, roadString, speedString, routeString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the trip's speed-breaker points and opens the speed-breaker map with them.
     */
    private void GetSpeedBreakerData(Boolean REFRESHED) {
        String Phone = Singleton.instance().fetchValueString("phone");
        String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = getString(R.string.api_key);

        Api.getClient().GetSpeedbreakerData(Phone, AuthToken, apiKey, Integer.parseInt(tripId)).enqueue(new Callback<GetSpeedbreakerData>() {
            @Override
            public void onResponse(Call<GetSpeedbreakerData> call, Response<GetSpeedbreakerData> response) {
                // Hidden before the response is checked, so the spinner is also gone while a token
                // refresh and retry run.
                spinner.setVisibility(View.INVISIBLE);
                if (!response.isSuccessful() || response.body().getData() == null) {
                    return;
                }
                GetSpeedbreaker speedbreakerRes = response.body().getData();
                if (speedbreakerRes.Success) {
                    // A successful reply without points shows a failure toast instead of opening
                    // the map.
                    if (speedbreakerRes.SpeedbreakerData != null) {
                        viewSpeedbreakerMap(speedbreakerRes.SpeedbreakerData);
                    } else {
                        Print.showToastShort(getApplicationContext(), getString(R.string.failed));
                    }
                } else if (speedbreakerRes.Note.equals("AUTH_FAILED") && !REFRESHED) {
                    RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                    refreshTokenTask.executeThen(NewAuthToken -> {
                        if (NewAuthToken != null) {
                            Singleton.instance().storeValueString("AuthToken", NewAuthToken);
                            GetSpeedBreakerData(true);
                        } else {
                            Log.i("auth_issue", "GetSpeedbreakerData");
                        }
                    });
                } else {
                    Log.i("auth_issue", "GetSpeedbreakerData");
                }
            }

            @Override
            public void onFailure(Call<GetSpeedbreakerData> call, Throwable t) {
                spinner.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void viewSpeedbreakerMap(String SpeedbreakerData) {
        Intent intent = new Intent(getApplicationContext(), SpeedbreakerMapActivity.class);
        // NEW_TASK is needed because the intent is started with the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("SpeedbreakerData", SpeedbreakerData);
        intent.putExtra("tripId", tripId);
        // "details" tells the map screen which screen opened it.
        intent.putExtra("fromActivity", "details");
        // The counter is the original extra string, not a value from the server reply.
        intent.putExtra("SpeedbreakerCounter", SpeedbreakerCounter);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
