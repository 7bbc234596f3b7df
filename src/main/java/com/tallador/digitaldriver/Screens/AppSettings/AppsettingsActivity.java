/*
 * Builds the settings screen from values in the Singleton store and writes changes back there,
 * where home and the trip read them. Paid settings pass two checks: IsFeatureAvailable decides
 * whether a control is shown, and IsFreeFeatureAvailable decides whether a change is kept or the
 * paywall opens and the control is reverted. Max speed and feedback are server calls through the
 * shared Retrofit client, and each is retried once with a refreshed AuthToken when the server
 * answers AUTH_FAILED. A connectivity observer sets isInternet, which gates saving and sending,
 * and fetches the server's max speed whenever the network is reported up.
 */
package com.tallador.digitaldriver.Screens.AppSettings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.DebugApp.DebugApp;
import com.tallador.digitaldriver.GeneralModelClasses.UpdatetripfeedbackReq;
import com.tallador.digitaldriver.GeneralModelClasses.UpdatetripfeedbackRes;
import com.tallador.digitaldriver.InternetNetwork.ConnectionStateMonitor;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.AppSettings.modelClasses.GetmaxspeedReq;
import com.tallador.digitaldriver.Screens.AppSettings.modelClasses.GetmaxspeedRes;
import com.tallador.digitaldriver.Screens.ConfirmUpdate.ConfirmfbupdateActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Services.LocationServiceNew.LocationUpdateServiceNew;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.FeatureLockTask;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.LocationRelatedTasks;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.ServiceStatus;

import java.util.concurrent.ExecutionException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * App settings: location on/off, auto trip, touch protection, speed-breaker alerts, own max speed
 * and app feedback; for the phones in the server's log list, the debug tools (logs and thresholds).
 */
public class AppsettingsActivity extends AppCompatActivity {

    public static boolean isVoiceStarted;
    /**
     * Written only by the connectivity observer in onCreate; saveMaxspeed and the feedback button
     * do nothing while it is false.
     */
    public static boolean isInternet;

    /**
     * switch_btn is also checked from the auto-trip listener, because turning auto trip on starts
     * the location service.
     */
    public static SwitchCompat switch_btn;
    public static SwitchCompat switch_autoTrip;

    private TextView nointernetText;
    private ProgressBar progressBar;
    private EditText maxspeed_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The store is set up with the application context before any fetchValueString below, and
        // the language is applied before setContentView so the layout inflates with the chosen
        // strings.
        Singleton.instance(getApplicationContext());
        AppLanguage.SetLanguage(AppsettingsActivity.this, getApplicationContext(), Singleton.instance().fetchValueString("language"));

        setContentView(R.layout.activity_appsettings);
        getSupportActionBar().setTitle(getString(R.string.settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nointernetText = findViewById(R.id.nointernetText);
        progressBar = findViewById(R.id.settings_progress);
        progressBar.setVisibility(View.GONE);

        //location on/off
        switch_btn = findViewById(R.id.switch_btn);
        // Shows whether the location service is actually running, not the stored "location" value.
        switch_btn.setChecked(isMyServiceRunning(LocationUpdateServiceNew.class));
        switch_btn.setOnClickListener(v -> {
            if (switch_btn.isChecked()) {
                if (!isMyServiceRunning(LocationUpdateServiceNew.class)) {
                    // Skips the start when the service is already running.
                    LocationRelatedTasks.StartLocationService(getApplicationContext());
                }
                Singleton.instance().storeValueString("location", "on");
                Toast.makeText(getApplicationContext(), getString(R.string.Camera_trip_overspeed_and_trip_history_toast_yes), Toast.LENGTH_SHORT).show();
            } else {
                // Turning location off is left to the dialog's listeners; the dialog cannot be
                // dismissed without choosing yes or no.
                AlertDialog dialog = new AlertDialog.Builder(AppsettingsActivity.this, R.style.MyDialogTheme)
                        .setTitle(getString(R.string.share_location_off_modal_title))
                        .setMessage(getString(R.string.share_location_off_modal_des))
                        .setPositiveButton(getString(R.string.yes), new LocationOffClickListener(this))
                        .setNegativeButton(getString(R.string.no), new LocationCancelClickListener(this))
                        .create();
                dialog.setCancelable(false);
                dialog.show();
            }
        });

        //auto trip, as on the home screen
        switch_autoTrip = findViewById(R.id.switch_autoTrip);
        String autotrip = GetSavedData.GetAutoTrip(getApplicationContext());
        // Shown as on only when the stored flag is exactly "true" and the location service runs; a
        // null flag or a stopped service shows it as off.
        switch_autoTrip.setChecked(autotrip != null && autotrip.equals("true") && isMyServiceRunning(LocationUpdateServiceNew.class));
        switch_autoTrip.setOnClickListener(v -> {
            if (switch_autoTrip.isChecked()) {
                // Auto trip needs the free feature; without it the paywall opens and the switch is
                // reverted.
                if (CheckIfFreeFeatureAvailable(AppConstants.feature_auto_trip_start)) {
                    if (!isMyServiceRunning(LocationUpdateServiceNew.class)) {
                        LocationRelatedTasks.StartLocationService(getApplicationContext());
                    }
                    Singleton.instance().storeValueString("location", "on");
                    Singleton.instance().storeValueString("AutoTrip", "true");
                    // Auto trip implies location on, so the location switch follows it.
                    switch_btn.setChecked(true);
                } else {
                    ShowLockScreenToPay();
                    // The tap has already checked the switch, so it is unchecked again.
                    switch_autoTrip.setChecked(false);
                }
            } else {
                // Turning auto trip off leaves the location service and the "location" value as
                // they are.
                Singleton.instance().storeValueString("AutoTrip", "false");
            }
        });

        //toggles read by home and the trip
        SetupToggle(findViewById(R.id.switch_lockscreen), "lockScreen", AppConstants.feature_touch_protection);
        SetupToggle(findViewById(R.id.switch_sbAlert), "isSBAlertEnabled", AppConstants.feature_speed_breaker_warning);
        SetupToggle(findViewById(R.id.switch_sbInputAlert), "isSBInputAlertEnabled", AppConstants.feature_speed_for_speed_breaker_warning);

        //own max speed
        maxspeed_text = findViewById(R.id.maxspeed_text);
        Button save_maxspeed = findViewById(R.id.save_maxspeed);
        String maxSpeed = GetSavedData.GetMaxSpeed(getApplicationContext());
        // The string "null" is treated like no value, leaving the field empty.
        if (maxSpeed != null && !maxSpeed.equals("null")) {
            maxspeed_text.setText(maxSpeed);
        }
        // Hidden without the feature; with the feature but not as a free one, the save button
        // opens the paywall instead.
        if (!CheckIfFeatureAvailable(AppConstants.feature_high_speed_warning)) {
            maxspeed_text.setVisibility(View.GONE);
            save_maxspeed.setVisibility(View.GONE);
        }
        save_maxspeed.setOnClickListener(v -> {
            if (CheckIfFreeFeatureAvailable(AppConstants.feature_high_speed_warning)) {
                saveMaxspeed(false);
            } else {
                ShowLockScreenToPay();
            }
        });

        //app feedback
        Button submit_feedback = findViewById(R.id.submit_feedback);
        EditText add_feedback = findViewById(R.id.add_feedback);
        CheckBox checkbox_lowlight = findViewById(R.id.checkbox_lowlight);
        CheckBox checkbox_glass = findViewById(R.id.checkbox_glass);
        CheckBox checkbox_failalarm = findViewById(R.id.checkbox_failalarm);
        // One listener serves all three boxes, so the submit button is recomputed whenever any of
        // them changes.
        FeedbackCheckedChangeListener feedbackListener = new FeedbackCheckedChangeListener(submit_feedback, add_feedback, checkbox_lowlight, checkbox_glass, checkbox_failalarm);
        checkbox_lowlight.setOnCheckedChangeListener(feedbackListener);
        checkbox_glass.setOnCheckedChangeListener(feedbackListener);
        checkbox_failalarm.setOnCheckedChangeListener(feedbackListener);
        add_feedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Passes no box and false, so only the current box states and the text decide.
                updateFeedback(submit_feedback, add_feedback, checkbox_lowlight, checkbox_glass, checkbox_failalarm, null, false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Starts disabled; the box listener and text watcher enable it once a box is checked or
        // text is typed.
        submit_feedback.setEnabled(false);
        submit_feedback.setOnClickListener(v -> {
            // With no network a tap does nothing, and no message is shown.
            if (isInternet) {
                String addfeedback = add_feedback.getText().toString();
                // The pattern needs at least one letter, digit or underscore: "..." enables the
                // button, since it is not blank after trim, but still gets the enter-feedback
                // toast here.
                if (!(checkbox_lowlight.isChecked() || checkbox_glass.isChecked() || checkbox_failalarm.isChecked() || addfeedback.matches(".*\\w.*"))) {
                    Toast.makeText(getApplicationContext(), getString(R.string.Feedback_enter_feedback_toast), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabled while the request runs so a second tap cannot send it twice; both
                // callbacks enable it again.
                submit_feedback.setEnabled(false);
                sendFeedback(false, submit_feedback, checkbox_lowlight.isChecked(), checkbox_glass.isChecked(), addfeedback, checkbox_failalarm.isChecked());
            }
        });

        //debug tools, for the phones in the log list only
        View log_settings = findViewById(R.id.log_settings);
        View threshold_settings = findViewById(R.id.threshold_settings);
        // Only a phone number in the log list shows the debug tools, and technical logging then
        // stays on in AppConstants for the rest of the process.
        if (GetSavedData.IsInLogPhoneList(getApplicationContext(), Singleton.instance().fetchValueString("phone"))) {
            log_settings.setVisibility(View.VISIBLE);
            threshold_settings.setVisibility(View.VISIBLE);
            AppConstants.showTechnicalLogging = true;
        }
        log_settings.setOnClickListener(DebugApp::ShowLogModal);
        threshold_settings.setOnClickListener(DebugApp::setThreshold);

        // Observed with this activity as owner, so the network callback is registered only while
        // the screen is started and removed when it stops.
        new ConnectionStateMonitor(this).observe(this, (connect) -> {
            if (connect) {
                nointernetText.setVisibility(View.GONE);
                isInternet = true;
                // Each reconnect fetches the max speed again and overwrites the field with the
                // server's value.
                getMaxspeed(false);
            } else {
                nointernetText.setVisibility(View.VISIBLE);
                isInternet = false;
            }
        });
    }

    /**
     * Submit is enabled while any box is checked or the text is not blank. The changed box is one
     * of the three, so its state is already in them.
     */
    static void updateFeedback(Button button, EditText text, CheckBox firstBox, CheckBox secondBox, CheckBox thirdBox, CompoundButton buttonView, boolean isChecked) {
        button.setEnabled(isChecked || firstBox.isChecked() || secondBox.isChecked() || thirdBox.isChecked()
                || !text.getText().toString().trim().isEmpty());
    }

    /**
     * A setting stored as "true"/"false"; absent counts as on. Hidden without the feature, and
     * locked behind the paywall without the free feature.
     */
    private void SetupToggle(SwitchCompat toggle, String key, Integer feature) {
        String value = Singleton.instance().fetchValueString(key);
        // Absent (null) counts as on; stored text other than "true", in any letter case, counts as
        // off, so "yes" reads as off.
        toggle.setChecked(value == null || Boolean.parseBoolean(value));
        if (!CheckIfFeatureAvailable(feature)) {
            toggle.setVisibility(View.GONE);
        }
        toggle.setOnClickListener(v -> {
            if (CheckIfFreeFeatureAvailable(feature)) {
                Singleton.instance().storeValueString(key, String.valueOf(toggle.isChecked()));
            } else {
                // The tap has already flipped the switch, so it is flipped back before the paywall
                // opens.
                toggle.setChecked(!toggle.isChecked());
                ShowLockScreenToPay();
            }
        });
    }

    /**
     * AuthTokenRefreshed is true only on the single retry, which stops another refresh if the new
     * token fails too.
     */
    private void getMaxspeed(Boolean AuthTokenRefreshed) {
        String phone = Singleton.instance().fetchValueString("phone");
        String authToken = Singleton.instance().fetchValueString("AuthToken");

        progressBar.setVisibility(View.VISIBLE);
        Api.getClient().getMaxspeed(phone, authToken, getString(R.string.api_key), phone).enqueue(new Callback<GetmaxspeedReq>() {
            @Override
            public void onResponse(Call<GetmaxspeedReq> call, Response<GetmaxspeedReq> response) {
                progressBar.setVisibility(View.GONE);
                // A failed HTTP status or missing data ends quietly, and the field keeps what it
                // had.
                if (!response.isSuccessful() || response.body().getData() == null) {
                    return;
                }
                GetmaxspeedRes res = response.body().getData();
                if (res.Success) {
                    // A null speed leaves both the store and the field unchanged.
                    if (res.MaxSpeedKMPH != null) {
                        Singleton.instance().storeValueString("MaxSpeedKMPH", String.valueOf(res.MaxSpeedKMPH));
                        maxspeed_text.setText(String.valueOf(res.MaxSpeedKMPH));
                    }
                } else if (res.Note.equals("AUTH_FAILED") && !AuthTokenRefreshed && RefreshAuthToken()) {
                    getMaxspeed(true);
                } else {
                    Log.i("auth_issue", "getMaxspeed");
                }
            }

            @Override
            public void onFailure(Call<GetmaxspeedReq> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void saveMaxspeed(Boolean AuthTokenRefreshed) {
        String speed = maxspeed_text.getText().toString().trim();
        // An empty field or no network returns with no request and no message.
        if (!isInternet || speed.isEmpty()) {
            return;
        }
        double MaxSpeedKMPH = Double.parseDouble(speed);
        String phone = Singleton.instance().fetchValueString("phone");
        String authToken = Singleton.instance().fetchValueString("AuthToken");

        progressBar.setVisibility(View.VISIBLE);
        Api.getClient().Updatemaxspeed(phone, authToken, getString(R.string.api_key), MaxSpeedKMPH, true, phone).enqueue(new Callback<GetmaxspeedReq>() {
            @Override
            public void onResponse(Call<GetmaxspeedReq> call, Response<GetmaxspeedReq> response) {
                progressBar.setVisibility(View.GONE);
                if (!response.isSuccessful() || response.body().getData() == null) {
                    Print.showToastShort(getApplicationContext(), getString(R.string.failed));
                    return;
                }
                GetmaxspeedRes res = response.body().getData();
                if (res.Success) {
                    // The stored value and the home screen's limit change only after the server
                    // confirms, so a failed save keeps the old limit.
                    Singleton.instance().storeValueString("MaxSpeedKMPH", String.valueOf(MaxSpeedKMPH));
                    // Updates the limit the running home screen uses without waiting for a reload.
                    HomeActivity.vehicleMaxSpeed = MaxSpeedKMPH;
                    Toast.makeText(getApplicationContext(), getString(R.string.saved_successfully_toast), Toast.LENGTH_SHORT).show();
                } else if (res.Note.equals("AUTH_FAILED") && !AuthTokenRefreshed && RefreshAuthToken()) {
                    saveMaxspeed(true);
                } else {
                    // Reached for any other server note, and also for AUTH_FAILED on the retry or
                    // when no new token came.
                    Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<GetmaxspeedReq> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Print.showToastShort(getApplicationContext(), getString(R.string.failed));
            }
        });
    }

    private void sendFeedback(Boolean AuthTokenRefreshed, Button submit_feedback, Boolean lowlight, Boolean glass, String addfeedback, Boolean failalarm) {
        String phone = Singleton.instance().fetchValueString("phone");
        String authToken = Singleton.instance().fetchValueString("AuthToken");

        progressBar.setVisibility(View.VISIBLE);
        //app feedback: no trip, isApp true
        Api.getClient().updateTripfeedback(phone, authToken, getString(R.string.api_key), 0, lowlight, glass, addfeedback, true, false, failalarm, false).enqueue(new Callback<UpdatetripfeedbackReq>() {
            @Override
            public void onResponse(Call<UpdatetripfeedbackReq> call, Response<UpdatetripfeedbackReq> response) {
                progressBar.setVisibility(View.GONE);
                // Re-enabled before the result is checked, so after any failure the user can
                // submit again.
                submit_feedback.setEnabled(true);
                if (!response.isSuccessful() || response.body().getData() == null) {
                    return;
                }
                UpdatetripfeedbackRes res = response.body().getData();
                if (res.Success) {
                    // On success the confirmation screen replaces this one, so back does not
                    // return to the filled form.
                    startActivity(new Intent(AppsettingsActivity.this, ConfirmfbupdateActivity.class));
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (res.Note.equals("AUTH_FAILED") && !AuthTokenRefreshed && RefreshAuthToken()) {
                    // The retry resends the same values the first attempt used.
                    sendFeedback(true, submit_feedback, lowlight, glass, addfeedback, failalarm);
                } else {
                    Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<UpdatetripfeedbackReq> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                submit_feedback.setEnabled(true);
            }
        });
    }

    /**
     * Gets a new AuthToken after AUTH_FAILED and stores it; false when none came.
     */
    private boolean RefreshAuthToken() {
        RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
        try {
            // get() waits for the task's result, so the caller can decide on the retry straight
            // away; an interrupted or failed task prints its trace and falls through to false.
            String NewAuthToken = refreshTokenTask.execute().get();
            if (NewAuthToken != null) {
                Singleton.instance().storeValueString("AuthToken", NewAuthToken);
                return true;
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Tells the vehicle owner, e.g. that location was turned off.
     */
    void SendFcmNotificationToVehicleOwner(Boolean starttrip, Boolean drowsiness, Boolean isMaxspeed, Boolean isLocationOff, Boolean isThreat, Boolean IsAuthTokenRefreshed) {
        // The current speed comes from AppConstants.Speed at the moment of the call; the flags are
        // passed on as given.
        LocationRelatedTasks.SendFcmNotificationToVehicleOwner(getApplicationContext(), AppConstants.Speed, starttrip, drowsiness, isMaxspeed, isLocationOff, isThreat, IsAuthTokenRefreshed);
    }

    boolean isMyServiceRunning(Class<?> serviceClass) {
        return ServiceStatus.isMyServiceRunning(serviceClass, getApplicationContext());
    }

    boolean CheckIfFeatureAvailable(Integer selectedFeatureId) {
        return GetSavedData.IsFeatureAvailable(getApplicationContext(), selectedFeatureId);
    }

    boolean CheckIfFreeFeatureAvailable(Integer selectedFeatureId) {
        return GetSavedData.IsFreeFeatureAvailable(getApplicationContext(), selectedFeatureId);
    }

    private void ShowLockScreenToPay() {
        // Every locked setting on this screen opens the paywall through this one call, handing
        // over this activity and the progress bar.
        FeatureLockTask.CheckUserRole(AppsettingsActivity.this, getApplicationContext(), AppsettingsActivity.this, progressBar);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // The reverse of the forward slide used when opening the confirmation screen, so going
            // back slides to the right.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
