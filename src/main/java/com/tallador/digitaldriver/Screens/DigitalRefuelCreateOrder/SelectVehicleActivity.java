/*
 * Runs step two of a five-step refuel order: it applies the saved language, fetches the driver's
 * vehicles from the API and lists them so one can be picked before moving on to
 * SelectCityAreaActivity. onCreate wires the views and starts GetVehicleList. Its callback fills
 * the list through SetDataToList, shows an empty or unassigned message, or refreshes the auth
 * token and retries once. The chosen row index lives in the static selectedVehicleItem, which
 * VehicleListAdapter reads to highlight rows and goToSelectCityArea reads to pick the vehicle. The
 * fuel type extras received from the previous step are forwarded unchanged.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.GetVehicleListResponse;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.VehicleInfoAlongWithDriver;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.VehicleListResponse;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.changeLanguage;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectVehicleActivity extends AppCompatActivity {

    /**
     * Static so VehicleListAdapter can read it while drawing rows; -1 means no row is chosen.
     * Being static it outlives an activity instance, which is why onCreate resets it.
     */
    public static int selectedVehicleItem = -1;
    /**
     * Replaced wholesale by the API list on success; goToSelectCityArea indexes into it with
     * selectedVehicleItem.
     */
    List<VehicleInfoAlongWithDriver> vehicleList;

    ListView simpleList;
    ProgressBar spinner;
    TextView no_vehile_found;
    RelativeLayout assign_vehicle_body;
    Button vehicle_back_btn,submit_btn;

    String fuelTypePosition, fuelType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //////////////// language change code start/////////////////////
        Singleton.instance(getApplicationContext());
        String language = Singleton.instance().fetchValueString("language");
        // A missing value or the literal string "null" falls back to English; a stored value
        // matching neither short code leaves the locale as it is.
        if(language != null && !language.equals("null")) {
            if (language.equals(getString(R.string.Change_language_bengali_short))) {
                changeLanguage.setLocale(SelectVehicleActivity.this,getString(R.string.Change_language_bengali_short).toLowerCase());
            } else if (language.equals(getString(R.string.Change_language_english_short))) {
                changeLanguage.setLocale(SelectVehicleActivity.this,getString(R.string.Change_language_english_short).toLowerCase());
            }
        }else {
            changeLanguage.setLocale(SelectVehicleActivity.this,getString(R.string.Change_language_english_short).toLowerCase());
        }

        // Called after the locale change, so the layout is inflated once the chosen locale is in
        // place.
        setContentView(R.layout.activity_select_vehicle);

        // change step header
        String step = getResources().getString(R.string.Step)+" 2 "+getResources().getString(R.string.Step_of)+" 5";
        // The title is the Step and Step_of strings placed around the fixed numbers 2 and 5.
        getSupportActionBar().setTitle(step);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        fuelType = "";
        // Both extras come from the previous step and are passed on untouched in
        // goToSelectCityArea; either is null if the sender did not set it.
        fuelType = intent.getStringExtra("fuelType");
        fuelTypePosition = intent.getStringExtra("fuelTypePosition");


        selectedVehicleItem = -1;

        vehicleList = new ArrayList<>();

        spinner = findViewById(R.id.spinner);
        spinner.setVisibility(View.INVISIBLE);
        no_vehile_found = findViewById(R.id.no_vehile_found);
        no_vehile_found.setVisibility(View.INVISIBLE);
        simpleList = findViewById(R.id.vehicleListView);

        vehicle_back_btn = findViewById(R.id.vehicle_back_btn);
        vehicle_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        submit_btn = findViewById(R.id.submit_btn);
        // Stays disabled until SetDataToList has a list to choose from, so the empty, unassigned
        // and error paths never allow submitting.
        submit_btn.setEnabled(false);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSelectCityArea();
            }
        });

        assign_vehicle_body = findViewById(R.id.assign_vehicle_body);
        assign_vehicle_body.setVisibility(View.INVISIBLE);

        // get vehicle list
        GetVehicleList(false);
    }

    /**
     * AuthRefreshed marks a call made after a token refresh: false from onCreate, true from the
     * retry. It caps the refresh at one attempt, so a second AUTH_FAILED shows a toast instead of
     * refreshing again; null counts as not refreshed.
     */
    private void GetVehicleList(Boolean AuthRefreshed) {

        String phone = Singleton.instance().fetchValueString("phone");
        String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        String Apikey = getString(R.string.api_key);
        spinner.setVisibility(View.VISIBLE);
        Call<GetVehicleListResponse> call = Api.getClient().GetVehicleInfoWithDriverdata(phone, AuthToken, Apikey);
        call.enqueue(new Callback<GetVehicleListResponse>() {
            @Override
            public void onResponse(Call<GetVehicleListResponse> call, Response<GetVehicleListResponse> response) {
                // On an HTTP error status the empty message is shown and the method returns early,
                // so the spinner handling at the end is not reached.
                if (!response.isSuccessful()) {
                    spinner.setVisibility(View.INVISIBLE);
                    no_vehile_found.setVisibility(View.VISIBLE);
                    Log.e("vehicle list","failed");
                    return;
                }

                // When the body carries no data, the only visible change is the spinner being
                // hidden below.
                if(response.body().getData()!=null) {
                    VehicleListResponse vehicleListResponse = response.body().getData();
                    if (vehicleListResponse.Success) {
                        vehicleList = vehicleListResponse.list;
                        // A successful reply with an empty list is split by
                        // isDriverAssignedToVehicle: an unassigned driver sees the assign prompt,
                        // an assigned one sees the no-vehicle message.
                        if(vehicleList.size()>0){
                            no_vehile_found.setVisibility(View.INVISIBLE);
                            SetDataToList(vehicleList);
                        }else {
                            // driver not assigned to any vehicle
                            if(!vehicleListResponse.isDriverAssignedToVehicle){
                                assign_vehicle_body.setVisibility(View.VISIBLE);
                            }else {
                                // no vehicle found
                                no_vehile_found.setVisibility(View.VISIBLE);
                            }
                        }

                    } else {
                        String AuthFailedString = "AUTH_FAILED";
                        // Only an AUTH_FAILED note starts a token refresh; any other unsuccessful
                        // note is shown as no vehicles found.
                        if(vehicleListResponse.Note.equals(AuthFailedString)){
                            if(AuthRefreshed == null || !AuthRefreshed){
                                spinner.setVisibility(View.VISIBLE);
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                                // Runs once the refresh has finished. A non-null value is the new
                                // token, and it is stored before the retry so the retry reads
                                // it.
                                refreshTokenTask.executeThen(RefreshSuccess -> {
                                    if(RefreshSuccess!=null){
                                        // refresh success
                                        Singleton.instance().storeValueString("AuthToken", RefreshSuccess);
                                        GetVehicleList(true);
                                    }else {
                                        Print.showToastShort(getApplicationContext(),getString(R.string.something_went_wrong));
                                    }
                                });

                            }else {
                                Print.showToastShort(getApplicationContext(),getString(R.string.something_went_wrong));
                            }
                        }else {
                            no_vehile_found.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Reached by every path past the status check, including the refresh branch; there
                // the retried call shows the spinner again when it starts.
                spinner.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onFailure(Call<GetVehicleListResponse> call, Throwable t) {
                // A network or parsing failure is shown the same way as an empty result.
                spinner.setVisibility(View.INVISIBLE);
                no_vehile_found.setVisibility(View.VISIBLE);
            }
        });


    }

    /**
     * Enables submit as soon as a list exists, even with nothing selected, which is why
     * goToSelectCityArea checks the index. A single vehicle is preselected as index 0, so submit
     * works without a tap.
     */
    private void SetDataToList(List<VehicleInfoAlongWithDriver> vehicleList) {
        VehicleListAdapter customAdapter = new VehicleListAdapter(getApplicationContext(), vehicleList);
        simpleList.setAdapter(customAdapter);
        submit_btn.setEnabled(true);

        if(vehicleList.size()==1){
            selectedVehicleItem = 0;
        }
        simpleList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                selectedVehicleItem = position;
                // Redraws every row so the adapter moves the highlight from the previous index to
                // the new one.
                customAdapter.notifyDataSetChanged();
                submit_btn.setEnabled(true);
            }
        });
    }

    /**
     * Returns without navigating for the -1 default or any index past the end of the current list.
     * The vehicle id and position go out as strings, so position 3 is sent as "3", matching the
     * string form in which the fuel extras arrived.
     */
    private void goToSelectCityArea() {
        // nothing selected yet
        if (selectedVehicleItem < 0 || selectedVehicleItem >= vehicleList.size()) {
            return;
        }
        Intent intent = new Intent(this, SelectCityAreaActivity.class);
        intent.putExtra("fuelType",fuelType);
        intent.putExtra("fuelTypePosition",fuelTypePosition);
        intent.putExtra("vehicleId",""+vehicleList.get(selectedVehicleItem).value);
        intent.putExtra("vehicleIdPosition",""+selectedVehicleItem);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // The Up button and back both finish with the reverse slide, mirroring the slide-in
            // used when moving forward.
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
