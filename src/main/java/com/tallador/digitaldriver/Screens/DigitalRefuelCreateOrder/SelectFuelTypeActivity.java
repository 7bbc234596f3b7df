/*
 * Opens the refuel order flow: it loads the fuel price list from the server, shows it, and lets
 * the user pick one entry. onCreate resets the selection to -1 and calls GetFuelList. On success,
 * that call fills the list through SetDataToList, which may restore a position saved by the review
 * screen. Submit stays disabled until a position is chosen. It then sends users for whom IsBdUser
 * is true to city/area selection and all others straight to the amount screen with fixed station
 * and area values.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.FuelPriceListResponse;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.GetFuelPriceListResponse;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.VmFuelPrice;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.changeLanguage;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectFuelTypeActivity extends AppCompatActivity {
    ListView simpleList;
    /**
     * Replaced by the server's list on a successful load. Positions in selectedFuelItem index into
     * this list.
     */
    List<VmFuelPrice> FuelList;
    /**
     * Index of the chosen entry in FuelList, with -1 meaning nothing is chosen. Because it is
     * static it outlives an instance of this activity, so onCreate resets it.
     */
    public static int selectedFuelItem = -1;
    Button submit_btn, fuel_back_btn;
    ProgressBar spinner;
    TextView no_fuel_found;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Singleton.instance(getApplicationContext());
        String language = Singleton.instance().fetchValueString("language");
        if (language == null || language.equals("null")) {
            changeLanguage.setLocale(SelectFuelTypeActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
        } else {
            if (language.equals(getString(R.string.Change_language_bengali_short))) {
                changeLanguage.setLocale(SelectFuelTypeActivity.this, getString(R.string.Change_language_bengali_short).toLowerCase());
            } else if (language.equals(getString(R.string.Change_language_english_short))) {
                changeLanguage.setLocale(SelectFuelTypeActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
            }
        }

        setContentView(R.layout.activity_select_fuel_type);

        String stepText= "";
        if (GetSavedData.IsBdUser(getApplicationContext())) {
            stepText = getResources().getString(R.string.Step) + " 1 " + getResources().getString(R.string.Step_of) + " 4";
        }else {
            stepText = getResources().getString(R.string.Step) + " 1 " + getResources().getString(R.string.Step_of) + " 3";
        }
        getSupportActionBar().setTitle(stepText);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Clears a selection left over from an earlier visit, since the static field keeps its
        // value. A position restored from review is applied again in SetDataToList.
        selectedFuelItem = -1;

        FuelList = new ArrayList<>();
        spinner = findViewById(R.id.spinner);
        spinner.setVisibility(View.INVISIBLE);
        no_fuel_found = findViewById(R.id.no_fuel_found);
        no_fuel_found.setVisibility(View.INVISIBLE);

        simpleList = findViewById(R.id.fuelListView);
        fuel_back_btn = findViewById(R.id.fuel_back_btn);
        fuel_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        submit_btn = findViewById(R.id.submit_btn);
        // Disabled until the user taps an entry or SetDataToList restores one, so the goTo methods
        // never index FuelList with -1.
        submit_btn.setEnabled(false);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // IsBdUser is checked when submit is tapped, and it picks between the four-step
                // and three-step flows.
                if (GetSavedData.IsBdUser(getApplicationContext())) {
                    goToSelectCityArea();
                }else {
                    goToFuelAmount();
                }
            }
        });
        GetFuelList(false);
    }

    private void goToSelectVehicle() {
        Intent intent = new Intent(this, SelectVehicleActivity.class);
        intent.putExtra("fuelType", FuelList.get(selectedFuelItem).Value);
        intent.putExtra("fuelTypePosition", ""+ selectedFuelItem);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    /**
     * Passes only the fuel type value and its position as a string. The city/area and amount steps
     * add the rest.
     */
    private void goToSelectCityArea() {
        Intent intent = new Intent(this, SelectCityAreaActivity.class);
        intent.putExtra("fuelType", FuelList.get(selectedFuelItem).Value);
        intent.putExtra("fuelTypePosition", ""+ selectedFuelItem);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Users for whom IsBdUser is false skip the area and station choice, so every remaining order
     * extra is filled with fixed values. For example, the station id list is "0" and the station
     * name list "Any Fuel Station", which the review screen shows as a single row.
     */
    private void goToFuelAmount() {
        Intent intent = new Intent(this, FuelAmountActivity.class);
        intent.putExtra("fuelType", FuelList.get(selectedFuelItem).Value);
        intent.putExtra("fuelTypePosition", ""+ selectedFuelItem);
        intent.putExtra("finalStationList", "0");
        intent.putExtra("finalStationIdPositionList", "0");
        intent.putExtra("finalStationNameList", "Any Fuel Station");
        intent.putExtra("city", "Dhaka");
        intent.putExtra("cityPosition", "0");
        intent.putExtra("area", "0");
        intent.putExtra("areaPosition", "0");
        intent.putExtra("areaName", "Any Area");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * Follows the same one-retry token scheme as the order submit. refreshedToken is true only on
     * the call made after a successful refresh.
     */
    private void GetFuelList(Boolean refreshedToken) {
        String UserName = Singleton.instance().fetchValueString("phone");
        String AccessToken = Singleton.instance().fetchValueString("AuthToken");
        String API_KEY = getString(R.string.api_key);
        spinner.setVisibility(View.VISIBLE);

        Call<GetFuelPriceListResponse> call = Api.getClient().GetFuelPriceList(UserName, AccessToken, API_KEY);
        call.enqueue(new Callback<GetFuelPriceListResponse>() {
            @Override
            public void onResponse(Call<GetFuelPriceListResponse> call, Response<GetFuelPriceListResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getData() != null) {
                        FuelPriceListResponse result = response.body().getData();
                        if (result.Success == true) {
                            FuelList = result.list;
                            // An empty list shows the "no fuel found" text and never sets an
                            // adapter, so submit stays disabled.
                            if (FuelList.size() > 0) {
                                no_fuel_found.setVisibility(View.INVISIBLE);
                                SetDataToList(FuelList);
                            } else {
                                no_fuel_found.setVisibility(View.VISIBLE);
                            }
                        }else {
                            if (result.Note.equals("AUTH_FAILED")){
                                if (refreshedToken != null && refreshedToken == true) {
                                    Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                }else {
                                    spinner.setVisibility(View.VISIBLE);
                                    RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                                    refreshTokenTask.executeThen(newAuthToken -> {
                                        if (newAuthToken != null) {
                                            Singleton.instance().storeValueString("AuthToken", newAuthToken);
                                            GetFuelList(true);
                                        } else {
                                            Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                        }
                                    });
                                }
                            }else {
                                // Any failure note other than AUTH_FAILED is treated as an empty
                                // list.
                                no_fuel_found.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }else {
                    no_fuel_found.setVisibility(View.VISIBLE);
                    Log.e("fuel list", "failed");
                }
                // Runs on every onResponse path, even while a token refresh is still pending.
                spinner.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<GetFuelPriceListResponse> call, Throwable t) {
                // Network failures show the same empty-list message as a failed response.
                spinner.setVisibility(View.INVISIBLE);
                no_fuel_found.setVisibility(View.VISIBLE);
                Log.e("fuel list", "exception: " + t.getMessage());
            }
        });
    }

    /**
     * Binds the loaded list to the view and wires the tap handler. Preselection happens here, not
     * in onCreate, because a stored position is only meaningful once FuelList has been filled.
     */
    private void SetDataToList(List<VmFuelPrice> fuelList) {
        FuelListAdapter customAdapter = new FuelListAdapter(getApplicationContext(), fuelList);
        simpleList.setAdapter(customAdapter);

        // code for pre selection, if user comes from review page
        String fromReview = Singleton.instance().fetchValueString("ReviewFromReview");
        // The review screen sets this flag to "true" before coming back. A successful order submit
        // sets it to "false", which turns this preselection off.
        if (fromReview != null && fromReview.equals("true")){
            String fuelTypePositionReview = Singleton.instance().fetchValueString("ReviewFuelTypePosition");
            if (fuelTypePositionReview != null) {
                // The stored position is used as an index into the newly loaded list, so "2"
                // selects the third entry. A non-numeric value would throw NumberFormatException
                // here.
                selectedFuelItem = Integer.parseInt(fuelTypePositionReview);
                submit_btn.setEnabled(true);
            }
        }

        simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped row's position becomes the selection, and notifyDataSetChanged
                // redraws the rows with it.
                selectedFuelItem =  position;
                customAdapter.notifyDataSetChanged();
                submit_btn.setEnabled(true);
                // for review pre-selection on selected fuel type
                Singleton.instance().storeValueString("ReviewFuelTypePosition" ,""+ selectedFuelItem);
            }
        });
    }

    /**
     * The up arrow closes this screen with the same slide-right animation as the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }
}
