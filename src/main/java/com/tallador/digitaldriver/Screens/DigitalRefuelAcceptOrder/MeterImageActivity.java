/*
 * Shows the fuel-meter and odometer photos of one refuel order, identified by the "orderId" extra
 * of the launching intent. onCreate applies the saved language before inflating the layout, puts
 * both image areas into a loading state and calls checkVerified, which fetches the order's
 * transaction detail from the API. The response drives each image area on its own: a URL is loaded
 * with Picasso into its ImageView, and a missing URL switches that area to its not-found state.
 * The verified badge appears only after the meter photo loads for an order verified by the car
 * owner. An auth failure triggers one token refresh and one retry.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses.FlexiFuelTransactionDetailForDriverResponse;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses.GetFlexiFuelTransactionDetailForDriverResponse;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.changeLanguage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each image area has an ImageView, a spinner shown while loading and a not-found marker; the
 * methods below toggle these three per area.
 */
public class MeterImageActivity extends AppCompatActivity {
    ImageView meterImage, odometer, meter_not_found, odo_not_found;
    ProgressBar fuel_spinner, odo_spinner;
    TextView odometer_body_title, meter_body_title, image_verified;
    LinearLayout image_verified_view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Fetch saved language and set
        Singleton.instance(getApplicationContext());
        // The stored value is compared with the short language strings: a Bengali or English match
        // sets that locale in lowercase, null or the text "null" sets English, and any other value
        // leaves the current locale as it is.
        String language = Singleton.instance().fetchValueString("language");
        if (language != null) {
            if (!language.equals("null")) {
                if (language.equals(getString(R.string.Change_language_bengali_short))) {
                    changeLanguage.setLocale(MeterImageActivity.this, getString(R.string.Change_language_bengali_short).toLowerCase());
                } else if (language.equals(getString(R.string.Change_language_english_short))) {
                    changeLanguage.setLocale(MeterImageActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
                }
            } else {
                changeLanguage.setLocale(MeterImageActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
            }
        } else {
            changeLanguage.setLocale(MeterImageActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
        }

        // The locale is set before the layout is inflated so the screen's strings are read in that
        // language.
        setContentView(R.layout.activity_meter_image);

        getSupportActionBar().setTitle(getResources().getString(R.string.Meter_image));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        meterImage = findViewById(R.id.meter_image);
        odometer = findViewById(R.id.odometer_image);
        odometer_body_title = findViewById(R.id.odometer_body_title);
        meter_body_title = findViewById(R.id.meter_body_title);
        fuel_spinner = findViewById(R.id.fuel_spinner);
        odo_spinner = findViewById(R.id.odo_spinner);
        image_verified_view = findViewById(R.id.image_verified_view);

        odo_not_found = findViewById(R.id.odo_not_found);
        meter_not_found = findViewById(R.id.meter_not_found);
        // Starting state: both spinners visible and both not-found markers hidden until the API or
        // the image load answers.
        odo_not_found.setVisibility(View.INVISIBLE);
        meter_not_found.setVisibility(View.INVISIBLE);
        fuel_spinner.setVisibility(View.VISIBLE);
        odo_spinner.setVisibility(View.VISIBLE);


        Intent intent = getIntent();
        String orderId = intent.getStringExtra("orderId");
        intent.getStringExtra("fuelStationIds");
        intent.getStringExtra("fuelFillingProof");

        // The verified badge stays hidden until a meter image has actually loaded.
        image_verified_view.setVisibility(View.GONE);
        // false marks this as the first attempt, which allows one token refresh if the server
        // reports an auth failure.
        checkVerified(orderId, false);
    }

    /**
     * Fetches the order's transaction detail and updates both image areas from it; authRefreshed
     * tells whether the token was already refreshed for this order, so an AUTH_FAILED answer after
     * a refresh ends with a toast instead of another refresh.
     */
    private void checkVerified(String orderId, Boolean authRefreshed) {
        //get data from local storage
        String phone = Singleton.instance().fetchValueString("phone");
        String authToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = getString(R.string.api_key);
        // orderId must be a decimal integer string; otherwise parseInt throws before any request
        // is sent.
        Integer intOrderId = Integer.parseInt(orderId);
        // The call runs asynchronously and Retrofit delivers the callbacks on the main thread, so
        // the view updates below run there.
        Api.getClient().GetFlexiFuelTransactionDetailForDriver(phone, authToken, apiKey, intOrderId)
                .enqueue(new Callback<GetFlexiFuelTransactionDetailForDriverResponse>() {
                    @Override
                    public void onResponse(Call<GetFlexiFuelTransactionDetailForDriverResponse> call, Response<GetFlexiFuelTransactionDetailForDriverResponse> response) {
                        if (response.isSuccessful()) {
                            // A successful HTTP response with no data payload changes nothing on
                            // screen, so both spinners keep showing.
                            if (response.body().getData() != null) {
                                final FlexiFuelTransactionDetailForDriverResponse flexiFuelTransactionDetailForDriverResponse = response.body().getData();
                                if (flexiFuelTransactionDetailForDriverResponse.Success) {

                                    // get meter image from URL if available else show "Image not found" text
                                    if (flexiFuelTransactionDetailForDriverResponse.fuelFillingProof != null) {

                                        // Picasso loads the URL asynchronously into meterImage;
                                        // isVerifiedByCarOwner is consulted only after a
                                        // successful load, so a URL that fails to load never shows
                                        // the badge.
                                        Picasso.get().load(flexiFuelTransactionDetailForDriverResponse.fuelFillingProof).into(meterImage, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                fuel_spinner.setVisibility(View.INVISIBLE);

                                                if(flexiFuelTransactionDetailForDriverResponse.isVerifiedByCarOwner){
                                                    image_verified_view.setVisibility(View.VISIBLE);
                                                }else{
                                                    image_verified_view.setVisibility(View.GONE);
                                                }
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                // On a failed load the spinner stops and the badge
                                                // is hidden; the meter not-found marker is not shown
                                                // in this branch.
                                                fuel_spinner.setVisibility(View.INVISIBLE);
                                                image_verified_view.setVisibility(View.GONE);
                                            }
                                        });
                                    } else {
                                        // No URL: the title, image and marker switch to the
                                        // not-found state without any network load.
                                        meter_body_title.setText(getString(R.string.meter_image_not_found));
                                        meterImage.setVisibility(View.INVISIBLE);
                                        fuel_spinner.setVisibility(View.INVISIBLE);
                                        meter_not_found.setVisibility(View.VISIBLE);
                                    }

                                    // get odometer image from URL if available else show "Image not found" text
                                    if (flexiFuelTransactionDetailForDriverResponse.odometerImage != null) {

                                        // The odometer area is handled independently of the meter
                                        // area, so one image can load while the other shows
                                        // not-found.
                                        Picasso.get().load(flexiFuelTransactionDetailForDriverResponse.odometerImage).into(odometer, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                odo_spinner.setVisibility(View.INVISIBLE);
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                // Here a failed load also shows the odometer
                                                // not-found marker.
                                                odo_spinner.setVisibility(View.INVISIBLE);
                                                odo_not_found.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    } else {
                                        odometer_body_title.setText(getString(R.string.odometer_image_not_found));
                                        odometer.setVisibility(View.INVISIBLE);
                                        odo_spinner.setVisibility(View.INVISIBLE);
                                        odo_not_found.setVisibility(View.VISIBLE);
                                    }


                                } else {
                                    // Success is false: only the note "AUTH_FAILED" leads to a
                                    // token refresh; every other note ends with the generic
                                    // failure toast.
                                    if (flexiFuelTransactionDetailForDriverResponse.Note.equals("AUTH_FAILED")) {
                                        // A null authRefreshed counts as a first attempt and goes
                                        // to the refresh branch.
                                        if (authRefreshed != null && authRefreshed) {
                                            Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                        } else {
                                            //refresh token and retry
                                            RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                                            // A new token is stored before the retry because
                                            // checkVerified reads the token from storage; the
                                            // retry passes true, so a second AUTH_FAILED stops
                                            // with a toast.
                                            refreshTokenTask.executeThen(authToken -> {
                                                if (authToken != null) {
                                                    Singleton.instance().storeValueString("AuthToken", authToken);
                                                    checkVerified(orderId, true);
                                                } else {
                                                    Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                                }
                                            });
                                        }
                                    } else {
                                        Print.showToastShort(getApplicationContext(), getString(R.string.failed));
                                    }
                                }
                            }
                        } else {
                            // HTTP-level failure: both spinners stop, but the images stay as they
                            // are and no not-found markers are shown.
                            Log.e("check verified", "failed");
                            fuel_spinner.setVisibility(View.INVISIBLE);
                            odo_spinner.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<GetFlexiFuelTransactionDetailForDriverResponse> call, Throwable t) {
                        // Network or processing failure: both areas switch to their not-found
                        // state.
                        Log.e("check verified", "failed. exception: " + t.getMessage());
                        meter_body_title.setText(getString(R.string.meter_image_not_found));
                        meterImage.setVisibility(View.INVISIBLE);
                        fuel_spinner.setVisibility(View.INVISIBLE);
                        meter_not_found.setVisibility(View.VISIBLE);

                        odometer_body_title.setText(getString(R.string.odometer_image_not_found));
                        odometer.setVisibility(View.INVISIBLE);
                        odo_spinner.setVisibility(View.INVISIBLE);
                        odo_not_found.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up button closes the screen with the same slide animation as back, and
        // returns true to mark the item handled.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finish and the reverse slide transition are applied before the default back handling.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();

    }
}
