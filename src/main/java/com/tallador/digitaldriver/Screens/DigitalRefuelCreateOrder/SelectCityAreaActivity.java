/*
 * Second step of the refuel order flow. The user picks a city from a fixed list, then an area and
 * a fuel station, or turns on an "any area" switch, and the choice is forwarded to
 * FuelAmountActivity. onCreate sets the language and, when the stored review flag is "true", reads
 * back earlier positions, then calls getAreaList for the current city. Each area answer calls
 * getFuelStationList, so city, area and stations load in that order. The three bottom-sheet
 * pickers (openDialog, setAreaData, setStationData) reload the level below and clear the
 * selections beneath them. Selection state lives in instance fields and in public static fields,
 * mainly selectedStationArray, a set of positions into stationList that goToFuelAmountActivity
 * turns into the strings it passes on.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.AreaListResponse;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.AreaListResponseList;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.FuelStationListResponse;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.FuelStationListResponseList;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.GetAreaListResponseList;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.GetFuelStationListResponseList;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.changeLanguage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectCityAreaActivity extends AppCompatActivity {
    RelativeLayout city_area_station_part, city_part, area_part, fuel_station_part, select_any_area;
    Button station_back_btn, submit_btn;
    ProgressBar spinner;

    /**
     * A position in this array serves as the city id on this screen. getAreaList sends the name at
     * that position to the server, and the position itself is what goes out as cityPosition.
     */
    String[] cityList = {"Dhaka", "Chattagram", "Other"};
    /**
     * Areas as shown in the area picker, with a locally built "any area" entry of value 0 at
     * position 0, so stored area positions count that entry.
     */
    List<AreaListResponse> areaList;
    /**
     * Stations for the current area, with an "any fuel station" entry of value 0 inserted at
     * position 0. Positions in selectedStationArray index this list, which is why each station
     * reload clears that set first.
     */
    List<FuelStationListResponse> stationList;
    /**
     * True while the screen is restoring a choice read back from storage. Every picker tap sets it
     * false so the stored positions stop overriding new picks.
     */
    Boolean fromReviewPage;
    /**
     * Station positions saved by the review step, split from a comma-joined string; for example
     * "2,5" becomes {"2","5"}.
     */
    String[] previousStationPosition;

    TextView cityName, areaName, stationName;

    String fuelType, fuelTypePosition;
    /**
     * selectedArea and selectedStation hold server values, not list positions, and -1 means
     * nothing picked. selectedCity holds a city position.
     */
    Integer selectedCity = 0, selectedArea = -1, selectedStation = -1;
    /**
     * Positions restored from storage; each stays -1 when its stored value is absent.
     */
    Integer previousCityPosition, previousAreaPosition;
    SwitchCompat switch_area;
    /**
     * Static list positions, reset in onCreate because static values outlive one activity
     * instance; -1 means none chosen.
     */
    public static int selectedCityItem = 0, selectedAreaItem = -1, selectedStationItem = -1;
    /**
     * Chosen positions into stationList. Being a HashSet, repeated positions collapse into one and
     * iteration does not follow tap order.
     */
    public static HashSet<Integer> selectedStationArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Singleton.instance(getApplicationContext());
        // Fetch Language value from local storage
        String language = Singleton.instance().fetchValueString("language");

        // A missing value or the literal text "null" falls back to English. A stored value
        // matching neither short code leaves the locale as it is. The locale is set before
        // setContentView inflates the layout.
        if (language == null || language.equals("null")) {
            changeLanguage.setLocale(SelectCityAreaActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
        } else {
            if (language.equals(getString(R.string.Change_language_bengali_short))) {
                changeLanguage.setLocale(SelectCityAreaActivity.this, getString(R.string.Change_language_bengali_short).toLowerCase());
            } else if (language.equals(getString(R.string.Change_language_english_short))) {
                changeLanguage.setLocale(SelectCityAreaActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
            }
        }

        setContentView(R.layout.activity_select_city_area);

        String currentStep = "2";
        String totalStep = "4";
        // Joins the Step and Step_of strings with the fixed numbers 2 and 4 for the action bar
        // title.
        String title = getResources().getString(R.string.Step) + " " + currentStep + " " + getResources().getString(R.string.Step_of) + " " + totalStep;
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Resets the static selection state, which would otherwise still hold the choices made on
        // an earlier instance of this screen.
        selectedCityItem = 0;
        selectedAreaItem = -1;
        selectedStationItem = -1;
        selectedCity = 0;
        selectedArea = -1;
        selectedStation = -1;
        areaList = new ArrayList<>();
        stationList = new ArrayList<>();
        selectedStationArray = new HashSet<>();

        Intent intent = getIntent();
        fuelType = "";
        // fuelType and fuelTypePosition are not used here and are passed on unchanged to the next
        // screen.
        fuelType = intent.getStringExtra("fuelType");
        fuelTypePosition = intent.getStringExtra("fuelTypePosition");

        //previous data
        fromReviewPage = false;
        previousCityPosition = -1;
        previousAreaPosition = -1;
        previousStationPosition = new String[1];

        // The review step's stored flag must be exactly "true" before the previous city, area and
        // station positions are read. Each of those is null-checked on its own and keeps its
        // default when absent.
        String dataFromReview = Singleton.instance().fetchValueString("ReviewFromReview");
        if (dataFromReview != null) {
            if (dataFromReview.equals("true")) {
                fromReviewPage = true;
                String cityPosition = Singleton.instance().fetchValueString("ReviewCityPosition");
                if (cityPosition != null) {
                    // Integer.parseInt throws NumberFormatException if the stored text is not a
                    // whole number.
                    previousCityPosition = Integer.parseInt(cityPosition);
                }
                String areaPosition = Singleton.instance().fetchValueString("ReviewAreaPosition");
                if (areaPosition != null) {
                    previousAreaPosition = Integer.parseInt(areaPosition);
                }
                String stationPosition = Singleton.instance().fetchValueString("ReviewFinalStationIdPositionList");
                if (stationPosition != null) {
                    previousStationPosition = stationPosition.split(",");
                }
            }
        }

        spinner = findViewById(R.id.spinner);
        switch_area = findViewById(R.id.switch_area);
        city_area_station_part = findViewById(R.id.city_area_station_part);
        cityName = findViewById(R.id.cityName);
        areaName = findViewById(R.id.areaName);
        stationName = findViewById(R.id.stationName);
        city_part = findViewById(R.id.city_part);
        area_part = findViewById(R.id.area_part);
        fuel_station_part = findViewById(R.id.fuel_station_part);
        station_back_btn = findViewById(R.id.station_back_btn);
        select_any_area = findViewById(R.id.select_any_area);
        submit_btn = findViewById(R.id.submit_btn);

        // Both fields were set to -1 just above, so the button starts disabled. It is enabled
        // later by a station pick, the any-area switch or a restored review choice.
        if(selectedArea != -1 && selectedStation != -1){
            submit_btn.setEnabled(true);
        } else {
            submit_btn.setEnabled(false);
        }

        spinner.setVisibility(View.INVISIBLE);
        switch_area.setChecked(false);
        // Starting style matches the unchecked switch set on the line above.
        select_any_area.setBackground(getResources().getDrawable(R.drawable.refuel_anyarea_shape_normal));

        switch_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked means "any area". The pickers are hidden and the selection becomes
                // position 0, the "any fuel station" entry, so submit can go ahead without an area
                // or station once a station list, which holds that entry, has loaded.
                if (switch_area.isChecked()) {
                    city_area_station_part.setVisibility(View.GONE);
                    select_any_area.setBackground(v.getResources().getDrawable(R.drawable.refuel_anyarea_shape_tallador));
                    submit_btn.setEnabled(stationList.size() > 0);
                    selectedStationArray.clear();
                    selectedStationArray.add(0);
                } else {
                    // Unchecking shows the pickers again, drops the any-station selection and
                    // reloads the areas for city index 0, whose name is shown.
                    select_any_area.setBackground(v.getResources().getDrawable(R.drawable.refuel_anyarea_shape_normal));
                    city_area_station_part.setVisibility(View.VISIBLE);
                    selectedStationArray.clear();
                    //get default area list
                    cityName.setText(cityList[0]);
                    getAreaList(0, false);
                }
            }
        });

        city_part.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights the city box and clears the other two. Area and station positions are
                // reset before the picker opens because a new city makes them meaningless.
                city_part.setBackground(v.getResources().getDrawable(R.drawable.refuel_selectcity_shape_tallador));
                area_part.setBackground(v.getResources().getDrawable(R.drawable.refuel_selectcity_shape_normal));
                fuel_station_part.setBackground(v.getResources().getDrawable(R.drawable.refuel_selectcity_shape_normal));
                selectedAreaItem = -1;
                selectedStationItem = -1;
                selectedStationArray.clear();
                openDialog();
            }
        });

        area_part.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                city_part.setBackground(v.getResources().getDrawable(R.drawable.refuel_selectcity_shape_normal));
                area_part.setBackground(v.getResources().getDrawable(R.drawable.refuel_selectcity_shape_tallador));
                fuel_station_part.setBackground(v.getResources().getDrawable(R.drawable.refuel_selectcity_shape_normal));

                // Areas are normally loaded by now. If not, the picker still offers one entry,
                // "any area" with value 0, and that list is stored so goToFuelAmountActivity can
                // read its label.
                if (areaList.size() > 0) {
                    setAreaData(areaList);
                } else {
                    AreaListResponse anyArea = new AreaListResponse();
                    anyArea.label = getResources().getString(R.string.Any_area);
                    anyArea.value = 0;

                    List<AreaListResponse> areaList = new ArrayList<>();
                    areaList.add(anyArea);
                    SelectCityAreaActivity.this.areaList = areaList;
                    setAreaData(areaList);
                }
            }
        });

        fuel_station_part.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                city_part.setBackground(v.getResources().getDrawable(R.drawable.refuel_selectcity_shape_normal));
                area_part.setBackground(v.getResources().getDrawable(R.drawable.refuel_selectcity_shape_normal));
                fuel_station_part.setBackground(v.getResources().getDrawable(R.drawable.refuel_selectcity_shape_tallador));
                // The station picker opens only once a station answer has filled the list; before
                // that a tap just moves the highlight.
                if (stationList.size() > 0) {
                    setStationData(stationList);
                }
            }
        });

        station_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves with the reverse slide, the same as the up arrow and the system back key.
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToFuelAmountActivity();
            }
        });

        if (fromReviewPage) {
            selectedCityItem = previousCityPosition;
        }
        cityName.setText(cityList[selectedCityItem]);
        getAreaList(selectedCityItem, false);
    }

    /**
     * Turns selectedStationArray into three strings and starts FuelAmountActivity with them, plus
     * the fuel type, city and area. The set is walked three times without being changed in
     * between, so ids, positions and names line up. Example: the set {3}, where stationList
     * position 3 has value 17 and label L, gives "17", "3" and "L". The any-station choice is the
     * set {0}, giving "0", "0" and its label.
     */
    public void goToFuelAmountActivity() {
        String finalStationList = "";
        String finalStationIdPositionList = "";
        String finalStationNameList = "";
        StringBuilder stringBuilder = new StringBuilder();
        for (Integer item : selectedStationArray) {
            String stationId = "" + stationList.get(item).value;
            stringBuilder.append(stationId);
            stringBuilder.append(",");
        }
        StringBuilder stationIdPosition = new StringBuilder();
        for (Integer item : selectedStationArray) {
            stationIdPosition.append("" + item);
            stationIdPosition.append(",");
        }
        StringBuilder stationNameStringBuilder = new StringBuilder();
        for (Integer item : selectedStationArray) {
            String stationName = "" + stationList.get(item).label;
            stationNameStringBuilder.append(stationName);
            stationNameStringBuilder.append(";");
        }

        // Each builder ends with one trailing separator, removed here. An empty set leaves all
        // three strings empty.
        if (stringBuilder.length() > 0) {
            finalStationList = stringBuilder.substring(0, stringBuilder.length() - 1);
        }
        if (stationIdPosition.length() > 0) {
            finalStationIdPositionList = stationIdPosition.substring(0, stationIdPosition.length() - 1);
        }
        if (stationNameStringBuilder.length() > 0) {
            finalStationNameList = stationNameStringBuilder.substring(0, stationNameStringBuilder.length() - 1);
        }

        // city and cityPosition both come from selectedCityItem, which the city dialog and the
        // review restore set.
        String city = cityList[selectedCityItem];
        Integer area = selectedArea;
        // No area position falls back to 0, which is the any-area entry once areaList has been
        // built.
        if (selectedAreaItem == -1) {
            selectedAreaItem = 0;
        }
        // This local String hides the TextView field of the same name for the rest of the method.
        String areaName = areaList.get(selectedAreaItem).label;

        Log.e("station name list", finalStationNameList);

        Intent intent = new Intent(SelectCityAreaActivity.this, FuelAmountActivity.class);
        intent.putExtra("fuelType", fuelType);
        intent.putExtra("fuelTypePosition", fuelTypePosition);
        intent.putExtra("finalStationList", finalStationList);
        intent.putExtra("finalStationIdPositionList", finalStationIdPositionList);
        intent.putExtra("finalStationNameList", finalStationNameList);
        intent.putExtra("city", city);
        intent.putExtra("cityPosition", "" + selectedCityItem);
        // area is the chosen area's server value sent as text; for example "0" for any area.
        intent.putExtra("area", "" + area);
        if (selectedAreaItem == -1) {
            if (areaName.equals(getResources().getString(R.string.Any_area))) {
                intent.putExtra("areaPosition", "0");
            } else {
                intent.putExtra("areaPosition", "1");
            }
        } else {
            intent.putExtra("areaPosition", "" + selectedAreaItem);
        }
        intent.putExtra("areaName", "" + areaName);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Asks the server for the areas of the city at position cityId in cityList and rebuilds
     * areaList with the any-area entry first. It then shows the first or restored area and loads
     * that area's stations. isRefreshed is true only on the single retry after a token refresh, so
     * a second AUTH_FAILED shows an error instead of refreshing again.
     */
    private void getAreaList(Integer cityId, Boolean isRefreshed) {
        spinner.setVisibility(View.VISIBLE);
        String phone = Singleton.instance().fetchValueString("phone");
        String authToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = getString(R.string.api_key);
        String city = cityList[cityId];
        // The area position goes back to none, unless a review restore is running. In that case
        // the stored position is kept so getFuelStationList can compare it.
        selectedAreaItem = -1;

        if (fromReviewPage) {
            selectedAreaItem = previousAreaPosition;
        }

        // Cleared here because the station list is about to be replaced and old positions would
        // index the new one.
        selectedStationArray.clear();

        Api.getClient().GetAreas(phone, authToken, apiKey, city).enqueue(new Callback<GetAreaListResponseList>() {
            @Override
            public void onResponse(Call<GetAreaListResponseList> call, Response<GetAreaListResponseList> response) {

                // A non-2xx HTTP answer only hides the spinner; the area and station lists keep
                // what they held.
                if (!response.isSuccessful()) {
                    Log.e("city list", "failed");
                    spinner.setVisibility(View.INVISIBLE);
                    return;
                }

                GetAreaListResponseList getAreaListResponseList = response.body();
                if (getAreaListResponseList.getData() != null) {
                    Integer firstAreaId = 0;
                    AreaListResponseList areaListResponseList = getAreaListResponseList.getData();
                    if (areaListResponseList.Success) {
                        List<AreaListResponse> areaLists = areaListResponseList.list;
                        if (areaLists.size() > 0) {
                            // areaList becomes the server's own list object, so inserting at 0
                            // also shifts areaLists. get(0) below therefore reads the any-area
                            // entry, showing its label and leaving firstAreaId at 0.
                            areaList = areaLists;
                            AreaListResponse anyArea = new AreaListResponse();
                            anyArea.label = getResources().getString(R.string.Any_area);
                            anyArea.value = 0;
                            areaList.add(0, anyArea);
                            areaName.setText(areaLists.get(0).label);
                            firstAreaId = areaLists.get(0).value;

                            // For a review restore of the same city, previousAreaPosition indexes
                            // the list that already has any-area at 0, the same layout the area
                            // picker used. For example, a stored 2 selects the second server area.
                            if (fromReviewPage) {
                                if (selectedCityItem == previousCityPosition) {
                                    areaName.setText(areaLists.get(previousAreaPosition).label);
                                    firstAreaId = areaLists.get(previousAreaPosition).value;
                                }
                            }
                        } else {
                            // An empty server list still leaves one pickable entry, any area,
                            // while the label asks the user to select an area.
                            areaName.setText(getResources().getString(R.string.Select_area));
                            AreaListResponse anyArea = new AreaListResponse();
                            anyArea.label = getResources().getString(R.string.Any_area);
                            anyArea.value = 0;

                            List<AreaListResponse> areaList = new ArrayList<>();
                            areaList.add(anyArea);
                            SelectCityAreaActivity.this.areaList = areaList;
                        }
                    } else if (areaListResponseList.Note.equals("AUTH_FAILED")) {
                        // Note is compared only when Success is false, and any other note takes
                        // the any-area fallback below. On the retried call a second auth failure
                        // just shows an error, and control then goes on to load the stations for
                        // area 0.
                        if (isRefreshed != null && isRefreshed) {
                            Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                        } else {
                            spinner.setVisibility(View.VISIBLE);
                            RefreshTokenTask task = new RefreshTokenTask(getApplicationContext());
                            // Runs once the refresh task has finished. The new token is
                            // stored before the retry so the retried request reads it.
                            task.executeThen(newToken -> {
                                if (newToken != null) {
                                    Singleton.instance().storeValueString("AuthToken", newToken);
                                    getAreaList(cityId, true);
                                } else {
                                    Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                    spinner.setVisibility(View.INVISIBLE);
                                }
                            });
                            // The retry's answer loads the stations; the spinner stays until then.
                            return;
                        }
                    } else {
                        areaName.setText(getResources().getString(R.string.Select_area));
                        AreaListResponse anyArea = new AreaListResponse();
                        anyArea.label = getResources().getString(R.string.Any_area);
                        anyArea.value = 0;

                        List<AreaListResponse> areaList = new ArrayList<>();
                        areaList.add(anyArea);
                        SelectCityAreaActivity.this.areaList = areaList;
                    }
                    // This runs after every branch above that has data, but for a token refresh,
                    // whose retry comes here. firstAreaId stays 0 (any area) unless an area entry
                    // was read.
                    selectedArea = firstAreaId;
                    getFuelStationList(firstAreaId, false);
                }
                spinner.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<GetAreaListResponseList> call, Throwable t) {
                // A transport failure logs the message and leaves both lists unchanged.
                spinner.setVisibility(View.INVISIBLE);
                Log.e("exception", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Loads the stations of the area whose server value is areaId, where 0 means any area, and
     * rebuilds stationList with the any-station entry at 0. For a review restore of the same city
     * and area, it reselects the stored station positions and enables submit. Token expiry is
     * handled the same way as in getAreaList, with one refresh and one retry.
     */
    private void getFuelStationList(Integer areaId, Boolean isRefreshed) {
        String phone = Singleton.instance().fetchValueString("phone");
        String authToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = getString(R.string.api_key);
        // Positions from the old list would point into the new one, so the selection is dropped
        // before the request.
        selectedStationArray.clear();

        spinner.setVisibility(View.VISIBLE);

        Api.getClient().GetFuelStationsByArea(phone, authToken, apiKey, areaId).enqueue(new Callback<GetFuelStationListResponseList>() {
            @Override
            public void onResponse(Call<GetFuelStationListResponseList> call, Response<GetFuelStationListResponseList> response) {
                if (!response.isSuccessful()) {
                    Log.e("station list", "failed, response code: " + response.code());
                    spinner.setVisibility(View.INVISIBLE);
                    return;
                }

                GetFuelStationListResponseList getFuelStationListResponseList = response.body();
                if (getFuelStationListResponseList.getData() != null) {
                    boolean success = getFuelStationListResponseList.getData().Success;

                    if (success) {
                        FuelStationListResponseList fuelStationList = getFuelStationListResponseList.getData();
                        // The server's list replaces stationList and gets the any-station entry at
                        // position 0, so the server's station at index n moves to position n+1.
                        stationList = new ArrayList<>();
                        stationList = fuelStationList.list;
                        FuelStationListResponse anyFuelStation = new FuelStationListResponse();
                        anyFuelStation.label = getResources().getString(R.string.Any_fuel_station);
                        anyFuelStation.value = 0;
                        stationList.add(0, anyFuelStation);
                        stationName.setText(getResources().getString(R.string.Select_fuel_station));

                        // Stored positions apply only if both the city position and the area
                        // position still equal the stored ones. The label shown is that of the
                        // first stored position: "2,5" shows the label at position 2 and selects
                        // {2,5}.
                        if (fromReviewPage) {
                            if (selectedCityItem == previousCityPosition) {
                                if (selectedAreaItem == previousAreaPosition) {
                                    Integer selectedStationPosition = Integer.parseInt(previousStationPosition[0]);
                                    stationName.setText(stationList.get(selectedStationPosition).label);

                                    //set selected stations and enable submit button
                                    submit_btn.setEnabled(true);
                                    for (String item : previousStationPosition) {
                                        selectedStationArray.add(Integer.parseInt(item));
                                    }
                                }
                            }
                        }

                    } else if (getFuelStationListResponseList.getData().Note.equals("AUTH_FAILED")) {
                        // A second auth failure on the retried call only shows an error. Any other
                        // failing note shows the generic failed message.
                        if (isRefreshed != null && isRefreshed) {
                            Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                        } else {
                            spinner.setVisibility(View.VISIBLE);
                            RefreshTokenTask task = new RefreshTokenTask(getApplicationContext());
                            // Once the refresh task finishes, the new token is stored before the
                            // retry so the retried request reads it.
                            task.executeThen(newToken -> {
                                if (newToken != null) {
                                    Singleton.instance().storeValueString("AuthToken", newToken);
                                    getFuelStationList(areaId, true);
                                } else {
                                    Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                }
                            });
                        }
                    } else {
                        Print.showToastShort(getApplicationContext(), getString(R.string.failed));
                    }
                }
                spinner.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<GetFuelStationListResponseList> call, Throwable t) {
                Log.e("exception", String.valueOf(t.getMessage()));
                spinner.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Shows the fixed city list in a bottom sheet. A pick ends review mode, clears the station
     * state, disables submit and reloads the areas, which in turn reload the stations.
     */
    private void openDialog() {
        final View view = getLayoutInflater().inflate(R.layout.city_list_bottom_sheet, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(view);

        BottomSheetListView cityListView = bottomSheetDialog.findViewById(R.id.citylistViewBtmSheet);
        CityListAdapter customAdapter = new CityListAdapter(getApplicationContext(), cityList);
        cityListView.setAdapter(customAdapter);

        // During a review restore, the stored city position is put back into selectedCityItem
        // before the list is shown.
        if (fromReviewPage) {
            selectedCityItem = previousCityPosition;
        }

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                selectedCityItem = position;
                // Ending review mode here stops getAreaList and getFuelStationList from reapplying
                // stored positions to the newly chosen city.
                fromReviewPage = false;
                selectedCity = position;
                selectedStation = -1;

                selectedStationItem = -1;
                selectedStationArray.clear();
                submit_btn.setEnabled(false);

                customAdapter.notifyDataSetChanged();
                bottomSheetDialog.dismiss();

                cityName.setText(cityList[selectedCityItem]);
                getAreaList(selectedCityItem, false);
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Shows the given areas in a bottom sheet. A pick records both the position and the server
     * value, clears the station selection, disables submit and loads the stations for that value.
     * Picking the any-area entry at position 0 loads the stations for area 0.
     */
    private void setAreaData(final List<AreaListResponse> areaList) {
        final View view = getLayoutInflater().inflate(R.layout.city_list_bottom_sheet, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(view);

        BottomSheetListView cityListView = bottomSheetDialog.findViewById(R.id.citylistViewBtmSheet);
        AreaListAdapter customAdapter = new AreaListAdapter(getApplicationContext(), areaList);
        cityListView.setAdapter(customAdapter);

        if (fromReviewPage) {
            // During a review restore, the stored area position is put back before the list is
            // shown.
            selectedAreaItem = previousAreaPosition;
        }

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                selectedAreaItem = position;
                fromReviewPage = false;
                selectedArea = areaList.get(position).value;

                customAdapter.notifyDataSetChanged();
                bottomSheetDialog.dismiss();

                areaName.setText(areaList.get(selectedAreaItem).label);
                submit_btn.setEnabled(false);

                selectedStationItem = -1;
                selectedStationArray.clear();
                getFuelStationList(areaList.get(selectedAreaItem).value, false);
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Shows the stations in a bottom sheet and turns a tap into the selection held in
     * selectedStationArray. A tap on a position already in the set keeps the set as it is; any
     * other tap replaces it with that one position. With a restored {2,5}, tapping 5 keeps {2,5}
     * and tapping 3 gives {3}.
     */
    private void setStationData(final List<FuelStationListResponse> stationList) {
        final View view = getLayoutInflater().inflate(R.layout.city_list_bottom_sheet, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(view);

        BottomSheetListView cityListView = bottomSheetDialog.findViewById(R.id.citylistViewBtmSheet);
        FuelStationListAdapter customAdapter = new FuelStationListAdapter(getApplicationContext(), stationList);
        cityListView.setAdapter(customAdapter);

        // Stored positions are merged in each time the sheet opens while review mode lasts; the
        // set ignores repeats.
        if (fromReviewPage) {
            for (String item : previousStationPosition) {
                selectedStationArray.add(Integer.parseInt(item));
            }
        }

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                selectedStationItem = position;
                fromReviewPage = false;
                selectedStation = stationList.get(position).value;

                if (!selectedStationArray.contains(position)) {
                    selectedStationArray.clear();
                }

                selectedStationArray.add(position);
                customAdapter.notifyDataSetChanged();

                stationName.setText(stationList.get(position).label);

                // Value 0 marks the inserted any-station entry. Choosing it sets the checked
                // any-area state by hand, because setChecked does not run the switch's click
                // listener.
                if (stationList.get(selectedStationItem).value == 0) {
                    switch_area.setChecked(true);
                    select_any_area.setBackground(view.getResources().getDrawable(R.drawable.refuel_anyarea_shape_tallador));
                    city_area_station_part.setVisibility(View.GONE);

                    submit_btn.setEnabled(true);
                    selectedStationArray.clear();
                    selectedStationArray.add(position);
                    bottomSheetDialog.dismiss();
                } else {
                    // For a real station, submit is enabled only when both an area value and a
                    // station value are set. selectedArea stops being -1 once getAreaList has
                    // reached its station load.
                    if (selectedArea != -1 && selectedStation != -1) {
                        submit_btn.setEnabled(true);
                    }
                }

                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow leaves with the same reverse slide as the back button.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes with the reverse slide, as the back button and up arrow do, before the default
        // back handling runs.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }
}
