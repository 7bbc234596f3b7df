/*
 * Receives a trip id and a JSON list of points through the intent. Each point gets a checkbox row
 * and a numbered map marker, both built in list order, so row i, marker i+1 and speedbreakerList
 * index i all refer to the same point. On save, the indexes of unchecked rows are mapped back to
 * point Ids and sent with the trip id in one update request. Success closes the screen, an
 * AUTH_FAILED reply gets one token refresh and one retry, and other outcomes restore the save
 * button. Back, the up arrow and a successful save all close with the same slide animation.
 */
package com.tallador.digitaldriver.Screens.SpeedbreakerMap;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.GeneralModelClasses.BaseResponse;
import com.tallador.digitaldriver.GeneralModelClasses.GetBaseResponse;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.SpeedbreakerMap.modelClasses.ShakeEventByTripId;
import com.tallador.digitaldriver.Screens.SpeedbreakerMap.modelClasses.UpdateSpeedbreakerMapReq;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.TripDetailsTasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows a trip's speed-breaker points, one marker each, with a checked row per point. The user
 * unchecks the points that are wrong; save sends their ids as deleted and returns to the screen
 * that opened this one.
 */
public class SpeedbreakerMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Parsed once in onCreate. Its index order links list rows, map markers and the deleted-id
     * loop, so it must not be reordered after the list is built.
     */
    List<ShakeEventByTripId> speedbreakerList;
    ListView listView;
    ProgressBar spinner;
    Button save_btn;
    /**
     * Kept as the intent string and parsed to an int only when the request is built.
     */
    String tripId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Apply the saved app language
        String userLang = Singleton.instance().fetchValueString("language");
        // Set before setContentView and the getString calls below.
        AppLanguage.SetLanguage(this, getApplicationContext(), userLang);

        setContentView(R.layout.activity_speedbreaker_map);
        getSupportActionBar().setTitle(getString(R.string.speed_breaker));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tripId = getIntent().getExtras().getString("tripId");
        // SpeedbreakerData is a JSON array of {Id, Latitude, Longitude}.
        String SpeedbreakerData = getIntent().getExtras().getString("SpeedbreakerData");
        // The TypeToken carries the generic List type, so Gson builds ShakeEventByTripId objects
        // instead of untyped maps.
        speedbreakerList = new Gson().fromJson(SpeedbreakerData, new TypeToken<List<ShakeEventByTripId>>() {
        }.getType());

        spinner = findViewById(R.id.spinner);

        // Every point starts checked (right); unchecking marks it wrong.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < speedbreakerList.size(); i++) {
            ShakeEventByTripId point = speedbreakerList.get(i);
            // Each label is the 1-based index plus the coordinates to six decimals; for example,
            // index 0 at 12.9716, 77.5946 shows "1. 12.971600, 77.594600". Locale.ENGLISH keeps
            // the decimal separator a dot in every device language.
            rows.add(String.format(Locale.ENGLISH, "%d. %.6f, %.6f", i + 1, point.Latitude, point.Longitude));
        }
        listView = findViewById(R.id.listView);
        // Multiple-choice mode makes isItemChecked track each row's checkbox state, which the save
        // step reads.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        // All rows are checked after the adapter is set. Save sends only rows left unchecked, so
        // saving without changes sends an empty deleted list.
        for (int i = 0; i < rows.size(); i++) {
            listView.setItemChecked(i, true);
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later, after speedbreakerList has already been filled above.
        mapFragment.getMapAsync(this);

        save_btn = findViewById(R.id.save_btn);
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner.setVisibility(View.VISIBLE);
                save_btn.setEnabled(false);
                // Passing false allows one token refresh. Every failure path except a failed
                // refresh shows a toast, and every failure path restores the spinner and button;
                // success closes the screen instead.
                UpdateSpeedbreakerMap(false);
            }
        });
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i < speedbreakerList.size(); i++) {
            ShakeEventByTripId point = speedbreakerList.get(i);
            LatLng latLng = new LatLng(point.Latitude, point.Longitude);
            points.add(latLng);
            // Marker titles use the same 1-based numbers as the rows, so marker "3" is the third
            // row.
            googleMap.addMarker(new MarkerOptions().position(latLng).title(String.valueOf(i + 1)));
        }
        // Zooming to the points needs the map's size, so it waits until the map is laid out.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                TripDetailsTasks.zoomRoute(googleMap, points);
            }
        });
    }

    /**
     * Sends the unchecked points as deleted. No point is added here, so newList is empty.
     */
    private void UpdateSpeedbreakerMap(Boolean REFRESHED) {
        String Phone = Singleton.instance().fetchValueString("phone");
        String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = getString(R.string.api_key);

        // Rows are walked by index, so row i's checked state selects speedbreakerList.get(i).Id.
        // For example, with three points and only the second unchecked, deletedIdList holds just
        // the second point's Id.
        List<Integer> deletedIdList = new ArrayList<>();
        for (int i = 0; i < speedbreakerList.size(); i++) {
            if (!listView.isItemChecked(i)) {
                deletedIdList.add(speedbreakerList.get(i).Id);
            }
        }
        // The empty list fills the added-points argument, and tripId is parsed here from the
        // intent string.
        UpdateSpeedbreakerMapReq req = new UpdateSpeedbreakerMapReq(Phone, apiKey, AuthToken, deletedIdList,
                new ArrayList<ShakeEventByTripId>(), Integer.parseInt(tripId));

        Api.getClient().UpdateSpeedbreakerMap(req).enqueue(new Callback<GetBaseResponse>() {
            @Override
            public void onResponse(Call<GetBaseResponse> call, Response<GetBaseResponse> response) {
                // A non-2xx status or missing data restores the spinner and button so the user can
                // try again.
                if (!response.isSuccessful() || response.body().getData() == null) {
                    spinner.setVisibility(View.INVISIBLE);
                    save_btn.setEnabled(true);
                    Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                    return;
                }
                BaseResponse updateRes = response.body().getData();
                if (updateRes.Success) {
                    Print.showToastShort(getApplicationContext(), getString(R.string.saved_successfully_toast));
                    // Back to the screen that opened this one (fromActivity).
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else if (updateRes.Note.equals("AUTH_FAILED") && !REFRESHED) {
                    RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                    refreshTokenTask.executeThen(NewAuthToken -> {
                        if (NewAuthToken != null) {
                            // The token is stored first because UpdateSpeedbreakerMap reads it
                            // from storage; the retry also rebuilds deletedIdList from the current
                            // checks.
                            Singleton.instance().storeValueString("AuthToken", NewAuthToken);
                            UpdateSpeedbreakerMap(true);
                        } else {
                            // If the refresh yields no token, only a log line is written and the
                            // controls are restored, with no toast.
                            Log.i("auth_issue", "UpdateSpeedbreakerMap");
                            spinner.setVisibility(View.INVISIBLE);
                            save_btn.setEnabled(true);
                        }
                    });
                } else {
                    spinner.setVisibility(View.INVISIBLE);
                    save_btn.setEnabled(true);
                    Print.showToastShort(getApplicationContext(), getString(R.string.failed));
                }
            }

            @Override
            public void onFailure(Call<GetBaseResponse> call, Throwable t) {
                spinner.setVisibility(View.INVISIBLE);
                save_btn.setEnabled(true);
                Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes with the same slide animation as the up arrow and a successful save.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action bar's up arrow arrives as android.R.id.home because setDisplayHomeAsUpEnabled
        // was turned on in onCreate.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
