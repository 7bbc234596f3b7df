/*
 * Lets the user pick a bike or a car, then either continues to package selection or submits a free
 * order at once. Extras from the caller (forDriver, driver phone and id, ForUpgrade,
 * OrderBeforePayment) are kept in fields and either forwarded to PackageTypeActivity or passed to
 * SubmitPackageOrder. Two card click handlers keep selectedVehicleType and the card visuals in
 * step, and a simulated bike click at the end of onCreate sets the default. The menu offers
 * logout, which stops running services, clears stored login data and returns to the login screen.
 */
package com.tallador.digitaldriver.Screens.Subscription.VehicleSelection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.LoginOtp.Login.LoginActivity;
import com.tallador.digitaldriver.Screens.Subscription.PackageType.PackageTypeActivity;
import com.tallador.digitaldriver.Screens.Subscription.SubmitPackageOrder;
import com.tallador.digitaldriver.Services.LocationServiceNew.LocationUpdateServiceNew;
import com.tallador.digitaldriver.Services.Sensor.SensorService;
import com.tallador.digitaldriver.Services.SpeechRecognitionListener.SpeechRecognitionListener;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.LocationRelatedTasks;
import com.tallador.digitaldriver.Task.ServiceStatus;
import com.tallador.digitaldriver.Task.changeLanguage;

public class VehicleSelectionActivity extends AppCompatActivity {

    LinearLayout layout_car, layout_bike;
    RelativeLayout car_circle_border_body, bike_circle_border_body;
    ImageView car_done_image, bike_done_image;
    /**
     * 0 means bike and 1 means car. The Next handler reads it, and it is forwarded as "0" or "1"
     * to the package page.
     */
    public int selectedVehicleType = 0;

    private FirebaseAuth mAuth;
    String language;
    AppCompatButton next_btn;

    String forDriver;
    String DriverPhoneNum;
    String DriverId;
    String ForUpgrade;
    String OrderBeforePayment;

    ProgressBar spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UI initialize
//------------------------------------------------------------------------------------------------------------------

        Singleton.instance(getApplicationContext());
        language = Singleton.instance().fetchValueString("language");
        // Missing or "null" gives English, and a matching Bengali or English short code picks that
        // language. Anything else leaves the locale unchanged. This is done before setContentView
        // so the layout uses the chosen locale.
        if (language == null || language.equals("null")) {
            changeLanguage.setLocale(VehicleSelectionActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
        } else {
            if (language.equals(getString(R.string.Change_language_bengali_short))) {
                changeLanguage.setLocale(VehicleSelectionActivity.this, getString(R.string.Change_language_bengali_short).toLowerCase());
            } else if (language.equals(getString(R.string.Change_language_english_short))) {
                changeLanguage.setLocale(VehicleSelectionActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
            }
        }


        setContentView(R.layout.activity_vehicle_selection);
        getSupportActionBar().setTitle(getString(R.string.dd_page_title));

// Firebase Auth--------------------------------------------------------------------------------------------------------------------
        mAuth = FirebaseAuth.getInstance();
        mAuth.getCurrentUser();

// Progressbar initialize-----------------------------------------------------------------------------------------------------------------------------
        spinner = findViewById(R.id.spinner);
        // Starts hidden; the view is handed to SubmitOrder along with this activity.
        spinner.setVisibility(View.INVISIBLE);

//passed data
        Intent intent = getIntent();
        forDriver = intent.getStringExtra("forDriver");
        DriverPhoneNum = intent.getStringExtra("DriverPhoneNum");
        DriverId = intent.getStringExtra("DriverId");
        ForUpgrade = intent.getStringExtra("ForUpgrade");
        OrderBeforePayment = intent.getStringExtra("OrderBeforePayment");


        // ForUpgrade counts only when it parses as true. OrderBeforePayment defaults to true when
        // absent, so a caller that passes neither gets an immediate order.
        Boolean isForUpgrade = false;
        Boolean isOrderBeforePayment = true;
        if (ForUpgrade != null && Boolean.parseBoolean(ForUpgrade)) {
            isForUpgrade = true;
        }
        if (OrderBeforePayment != null) {
            isOrderBeforePayment = Boolean.parseBoolean(OrderBeforePayment);
        }

        next_btn = findViewById(R.id.next_btn);
        // Stays disabled until a vehicle card is clicked; the performClick at the end of onCreate
        // enables it.
        next_btn.setEnabled(false);

        // Outside the upgrade flow the button is relabelled to order now. In upgrade mode it keeps
        // the layout's text.
        if (!isForUpgrade) {
            next_btn.setText(getString(R.string.order_now));
        }

        // Final copies are needed because the anonymous listener can only capture effectively
        // final locals, and isForUpgrade is reassigned above.
        Boolean finalisForUpgrade = isForUpgrade;
        Boolean finalIsOrderBeforePayment = isOrderBeforePayment;
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There are three outcomes: upgrade goes to the package page, order-before-payment
                // submits at once, and when neither holds the click does nothing.
                if (finalisForUpgrade) {
                    goToPackageTypePage();
                } else if (finalIsOrderBeforePayment){
                    if (selectedVehicleType == 0/*BIKE*/) {

                        // Bike orders submit the Biker package on the Freemium plan with amount
                        // 0.0 and pass the driver extras through unchanged.
                        SubmitPackageOrder.SubmitOrder(getApplicationContext(), 0.0, AppConstants.PackageBiker, AppConstants.PlanFreemium, false, VehicleSelectionActivity.this, spinner, null, forDriver, DriverPhoneNum,
                                DriverId, false,"VehicleSelectionActivity 1");

                    } else /*CAR*/ {

                        // Any type other than 0 is treated as car and submits the Standard package
                        // on the same plan and amount.
                        SubmitPackageOrder.SubmitOrder(getApplicationContext(), 0.0, AppConstants.PackageStandard, AppConstants.PlanFreemium, false, VehicleSelectionActivity.this, spinner, null, forDriver, DriverPhoneNum,
                                DriverId, false,"VehicleSelectionActivity 2");

                    }
                }
            }
        });

//----------------------------------------------------------------------------------------------------------------------
        selectedVehicleType = 0;

        layout_car = findViewById(R.id.layout_car);
        layout_bike = findViewById(R.id.layout_bike);
        car_circle_border_body = findViewById(R.id.car_circle_border_body);
        bike_circle_border_body = findViewById(R.id.bike_circle_border_body);
        car_done_image = findViewById(R.id.car_done_image);
        bike_done_image = findViewById(R.id.bike_done_image);

        // Each card handler enables Next, marks its own card selected, resets the other card's
        // background and hides the other card's check image, so only one card looks selected.
        layout_bike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next_btn.setEnabled(true);
                selectedVehicleType = 0;
                layout_bike.setBackground(v.getResources().getDrawable(R.drawable.package_selected));
                bike_circle_border_body.setBackground(v.getResources().getDrawable(R.drawable.circle_view_border_tallador));
                bike_done_image.setVisibility(View.VISIBLE);

                layout_car.setBackground(v.getResources().getDrawable(R.drawable.package_card_shape));
                car_circle_border_body.setBackground(v.getResources().getDrawable(R.drawable.circle_view_border));
                car_done_image.setVisibility(View.INVISIBLE);
            }
        });
        layout_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next_btn.setEnabled(true);
                selectedVehicleType = 1;
                layout_car.setBackground(v.getResources().getDrawable(R.drawable.package_selected));
                car_circle_border_body.setBackground(v.getResources().getDrawable(R.drawable.circle_view_border_tallador));
                car_done_image.setVisibility(View.VISIBLE);

                layout_bike.setBackground(v.getResources().getDrawable(R.drawable.package_card_shape));
                bike_circle_border_body.setBackground(v.getResources().getDrawable(R.drawable.circle_view_border));
                bike_done_image.setVisibility(View.INVISIBLE);
            }
        });
        // Runs the bike handler, so bike is preselected and Next is enabled when the screen first
        // shows.
        layout_bike.performClick();
    }

    /**
     * Forwards the selection and every caller extra unchanged, including null ones, to
     * PackageTypeActivity. This activity is not finished, so it stays on the back stack.
     */
    private void goToPackageTypePage() {
        // if user select this button --> goTo PackageType Page
        Intent intent = new Intent(VehicleSelectionActivity.this, PackageTypeActivity.class);
        intent.putExtra("selectedVehicle", selectedVehicleType + "");
        intent.putExtra("forDriver", forDriver);
        intent.putExtra("DriverPhoneNum", DriverPhoneNum);
        intent.putExtra("DriverId", DriverId);
        intent.putExtra("OrderBeforePayment", OrderBeforePayment);
        intent.putExtra("ForUpgrade", ForUpgrade);

        startActivity(intent);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        // Closes with the reverse slide animation used when going back.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.only_logout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logout does not consume the event; the call still falls through to the default handling.
        if (item.getItemId() == R.id.log_out) {
            sendUserToLogin();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops each tracked service that is running, marks islogin false, signs out of Firebase,
     * wipes the sharedPrefs file, deletes the messaging token, then opens the login screen.
     */
    public void sendUserToLogin() {

        if (ServiceStatus.isMyServiceRunning(LocationUpdateServiceNew.class, getApplicationContext())) {
            LocationRelatedTasks.StopLocationService(getApplicationContext());
        }
        if (ServiceStatus.isMyServiceRunning(SpeechRecognitionListener.class, getApplicationContext())) {
            stopService(new Intent(getApplicationContext(), SpeechRecognitionListener.class));
        }
        if (ServiceStatus.isMyServiceRunning(SensorService.class, getApplicationContext())) {
            ServiceStatus.stopAppRunningService(getApplicationContext());
        }

        Singleton.instance().storeValueString("islogin", "false");
        mAuth.signOut();
        //Clear all info from storage
        SharedPreferences sharedPreferences = getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
        FirebaseMessaging.getInstance().deleteToken();

        // Written after the clear above, so that clear cannot remove this value if both use the
        // same store.
        Singleton.instance().storeValueString("introDone", "true");
        Intent loginIntent = new Intent(VehicleSelectionActivity.this, LoginActivity.class);
        // If a LoginActivity is already in the task, CLEAR_TOP removes the activities above it
        // instead of stacking a new one on top.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginIntent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
