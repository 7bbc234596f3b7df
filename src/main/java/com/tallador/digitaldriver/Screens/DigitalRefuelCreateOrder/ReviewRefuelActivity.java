/*
 * Shows a summary of the refuel order built on the earlier screens and submits it to the server.
 * The values arrive as string extras, are shown in text views and in a station list, and
 * submitOrder sends them. On success the returned request id opens the meter image upload screen.
 * If the result note is AUTH_FAILED, the token is refreshed once and the submit is retried.
 * Editing the fuel type copies every value into Singleton under "Review…" keys with
 * "ReviewFromReview" set to "true", which SelectFuelTypeActivity reads to preselect the earlier
 * choice; a successful submit sets the flag back to "false".
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.ResizeListViewInsideScrollview;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.GetServiceRequestResponse;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses.ServiceRequestResponse;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.CurrencyTask;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.changeLanguage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReviewRefuelActivity extends AppCompatActivity {

    Button review_back_btn, submit_btn;
    TextView fuel_type_text, fuel_amount_text, city_text, area_text,fuel_amount_title;
    ImageView fuel_type_edit,fuel_amount_edit;
    ListView station_name_list_view;
    ProgressBar spinner;

    /**
     * Order values read once from the intent in onCreate, all kept as strings, positions and id
     * lists included. They are shown on screen, sent by submitOrder and copied into Singleton when
     * the fuel type is edited.
     */
    String fuelType, fuelTypePosition, finalStationList, finalStationIdPositionList, finalStationNameList, city,
            cityPosition, area, areaPosition, areaName, amount;

    /**
     * Decides whether the amount title shows a currency code and whether the city is shown next to
     * the area.
     */
    Boolean isBdUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Singleton.instance(getApplicationContext());
        String language = Singleton.instance().fetchValueString("language");
        // A missing or "null" stored language falls back to English. A value matching neither
        // short code leaves the locale untouched. This runs before setContentView, so the layout
        // is inflated after the locale call.
        if (language == null || language.equals("null")) {
            changeLanguage.setLocale(ReviewRefuelActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
        } else {
            if (language.equals(getString(R.string.Change_language_bengali_short))) {
                changeLanguage.setLocale(ReviewRefuelActivity.this, getString(R.string.Change_language_bengali_short).toLowerCase());
            } else if (language.equals(getString(R.string.Change_language_english_short))) {
                changeLanguage.setLocale(ReviewRefuelActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
            }
        }
        setContentView(R.layout.activity_review_refuel);

        String stepText= "";
        // Users for whom IsBdUser is true get an extra city/area step, so this screen is step 4 of
        // 4 for them and 3 of 3 for everyone else.
        if (GetSavedData.IsBdUser(getApplicationContext())) {
            stepText = getResources().getString(R.string.Step) + " 4 " + getResources().getString(R.string.Step_of) + " 4";
        }else {
            stepText = getResources().getString(R.string.Step) + " 3 " + getResources().getString(R.string.Step_of) + " 3";
        }

        getSupportActionBar().setTitle(stepText);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // The intent must carry "fuelType" and "finalStationNameList", because both are
        // dereferenced further down (toUpperCase and split).
        fuelType = "";
        fuelType = intent.getStringExtra("fuelType");
        fuelTypePosition = intent.getStringExtra("fuelTypePosition");
        finalStationList = intent.getStringExtra("finalStationList");
        finalStationIdPositionList = intent.getStringExtra("finalStationIdPositionList");
        finalStationNameList = intent.getStringExtra("finalStationNameList");
        city = intent.getStringExtra("city");
        cityPosition = intent.getStringExtra("cityPosition");
        area = intent.getStringExtra("area");
        areaPosition = intent.getStringExtra("areaPosition");
        areaName = intent.getStringExtra("areaName");
        amount = intent.getStringExtra("amount");

        review_back_btn = findViewById(R.id.review_back_btn);
        submit_btn = findViewById(R.id.submit_btn);
        spinner = findViewById(R.id.spinner);
        spinner.setVisibility(View.INVISIBLE);

        fuel_type_text = findViewById(R.id.fuel_type_text);
        fuel_amount_text = findViewById(R.id.fuel_amount_text);
        fuel_amount_title = findViewById(R.id.fuel_amount_title);
        area_text = findViewById(R.id.area);
        city_text = findViewById(R.id.city);
        station_name_list_view = findViewById(R.id.station_name_list);
        fuel_type_edit = findViewById(R.id.fuel_type_edit);
        fuel_amount_edit = findViewById(R.id.fuel_amount_edit);

        isBdUser = GetSavedData.IsBdUser(getApplicationContext());
        // Only users for whom IsBdUser is false get a title built from CurrencyTask, for example
        // "Amount in " plus the returned code. Users for whom it is true keep the layout's title.
        if (!isBdUser){
            String amountTitle = "Amount in " + CurrencyTask.GetCurrencyCode(getApplicationContext());
            fuel_amount_title.setText(amountTitle);
        }

        // Saves the whole order into Singleton before leaving, because the fuel type screen reads
        // these keys to restore the choice. With FLAG_ACTIVITY_CLEAR_TOP, an existing
        // SelectFuelTypeActivity in the task has the activities above it, this one included,
        // cleared.
        fuel_type_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Singleton.instance().storeValueString("ReviewFromReview","true");
                Singleton.instance().storeValueString("ReviewFuelType", fuelType);
                Singleton.instance().storeValueString("ReviewFuelTypePosition", fuelTypePosition);
                Singleton.instance().storeValueString("ReviewFinalStationList", finalStationList);
                Singleton.instance().storeValueString("ReviewFinalStationIdPositionList", finalStationIdPositionList);
                Singleton.instance().storeValueString("ReviewFinalStationNameList", finalStationNameList);
                Singleton.instance().storeValueString("ReviewCity", city);
                Singleton.instance().storeValueString("ReviewCityPosition", cityPosition);
                Singleton.instance().storeValueString("ReviewArea", area);
                Singleton.instance().storeValueString("ReviewAreaPosition", areaPosition);
                Singleton.instance().storeValueString("ReviewAreaName", areaName);
                Singleton.instance().storeValueString("ReviewAmount", amount);

                Intent intent1 = new Intent(ReviewRefuelActivity.this, SelectFuelTypeActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        // Editing the amount just closes this screen and returns to the previous activity in the
        // back stack, which still holds its own values.
        fuel_amount_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        fuel_type_text.setText(fuelType.toUpperCase());
        fuel_amount_text.setText(amount);

        // Users for whom IsBdUser is true see "area, city". The others see only the area name,
        // which that flow always sets to "Any Area".
        if (isBdUser) {
            area_text.setText(areaName + ", ");
            city_text.setText(city);
        }else {
            area_text.setText(areaName);
        }

        review_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitOrder(false);
            }
        });

        // Station names are joined with ";", so "A;B" gives two rows. A string with no ";", such
        // as "Any Fuel Station", gives one row.
        String[] stationNameArray = finalStationNameList.split(";");
        StationNameListAdapter orderListAdapter = new StationNameListAdapter(getApplicationContext(),stationNameArray);
        station_name_list_view.setAdapter(orderListAdapter);
        ResizeListViewInsideScrollview.getListViewSize(station_name_list_view);
    }

    /**
     * refreshedToken is true only on the retry after a token refresh; this caps each submit at one
     * refresh. The submit button stays disabled while the request is in flight so a second tap
     * cannot send a duplicate order. Each callback path re-enables it.
     */
    private void submitOrder(Boolean refreshedToken) {
        submit_btn.setEnabled(false);
        String UserName = Singleton.instance().fetchValueString("phone");
        String AccessToken = Singleton.instance().fetchValueString("AuthToken");
        String API_KEY = getString(R.string.api_key);
        spinner.setVisibility(View.VISIBLE);

        // Sends the stored phone, auth token and API key with the order values. The amount, fuel
        // type, station id list, city and area are the raw strings from the intent.
        Call<GetServiceRequestResponse> call = Api.getClient().SaveDataFromJsonUiDriver(UserName,
                AccessToken, API_KEY, 196, amount, fuelType, finalStationList, city, area);
        call.enqueue(new Callback<GetServiceRequestResponse>() {
            @Override
            public void onResponse(Call<GetServiceRequestResponse> call, Response<GetServiceRequestResponse> response) {
                if (response.isSuccessful()) {
                    // A successful HTTP response with null data shows nothing to the user. It only
                    // hides the spinner and re-enables the button below.
                    if (response.body().getData() != null) {
                        ServiceRequestResponse result = response.body().getData();
                        if (result.Success == true) {
                            Singleton.instance().storeValueString("ReviewFromReview","false");
                            // The server's request id identifies the new order on the meter image
                            // screen.
                            Integer InsertedRequestId = result.RequestId;
                            goToUploadMeterImage(InsertedRequestId);
                        }else {
                            // The first AUTH_FAILED starts a refresh that calls submitOrder(true).
                            // An AUTH_FAILED on that retry only shows a toast, so there is never a
                            // second refresh.
                            if (result.Note.equals("AUTH_FAILED")){
                                if (refreshedToken != null && refreshedToken == true) {
                                    Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                }else {
                                    spinner.setVisibility(View.VISIBLE);
                                    RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                                    // Runs once the refresh task has finished, and only a
                                    // non-null token is stored and retried. The spinner reset
                                    // below runs without waiting for it.
                                    refreshTokenTask.executeThen(newAuthToken -> {
                                        if (newAuthToken != null) {
                                            Singleton.instance().storeValueString("AuthToken", newAuthToken);
                                            submitOrder(true);
                                        } else {
                                            Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                        }
                                    });
                                }
                            }else {
                                Print.showToastShort(getApplicationContext(),getString(R.string.failed));
                            }
                        }
                    }
                } else {
                    Log.e("refuel order","failed");
                }
                // Reached on every onResponse path, including the failure branches, so the user
                // can tap submit again.
                spinner.setVisibility(View.INVISIBLE);
                submit_btn.setEnabled(true);
            }

            @Override
            public void onFailure(Call<GetServiceRequestResponse> call, Throwable t) {
                // On a network or parsing failure the error is only logged. The user sees just the
                // spinner disappear and the button come back.
                Log.e("refuel order","failed. exception: " + t.getMessage());
                spinner.setVisibility(View.INVISIBLE);
                submit_btn.setEnabled(true);
            }
        });
    }

    /**
     * Clears the review flag again, so a later visit to the fuel type screen does not preselect
     * from this order.
     */
    private void goToUploadMeterImage(Integer insertedRequestId) {
        Singleton.instance().storeValueString("ReviewFromReview","false");

        Intent intent = new Intent(ReviewRefuelActivity.this, UploadMeterImageActivity.class);
        // The id is concatenated into a string, so 42 becomes "42" and a null id becomes "null".
        intent.putExtra("RequestId", "" + insertedRequestId);
        // The semicolon-joined station id list is passed unchanged under the "FillingStationId"
        // key. This activity stays open, so back from the upload screen returns here.
        intent.putExtra("FillingStationId", finalStationList);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The action bar up arrow behaves like the back button and uses the same slide-right
     * animation.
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
