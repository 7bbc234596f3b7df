/*
 * Two debug dialogs are built here. The first picks which diagnostic log is active: autotrip,
 * g-force or none. It keeps that choice as the string flags "autotripLog" and "gforceLog" through
 * SingletonTask. The second shows and edits the shake thresholds. setThreshold builds that dialog
 * and fills it from the server via getShakeThresholdData when AppsettingsActivity.isInternet is
 * true, or from GetSavedData when it is false. Its submit button runs updateShakeThresholdData,
 * which parses the fields, sends them, and stores the values locally on success. Both network
 * methods answer an AUTH_FAILED note by refreshing the token once, then calling themselves again
 * with authRefreshed set to true.
 */
package com.tallador.digitaldriver.DebugApp;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.DebugApp.modelClasses.GetShakeThresholdDataRes;
import com.tallador.digitaldriver.DebugApp.modelClasses.GetShakeThresholdResData;
import com.tallador.digitaldriver.GeneralModelClasses.BaseResponse;
import com.tallador.digitaldriver.GeneralModelClasses.GetBaseResponse;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.AppSettings.AppsettingsActivity;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.SingletonTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only static methods and no fields, so each call inflates and owns a fresh dialog, and all
 * state lives in the views and in the stored strings.
 */
public class DebugApp {


    /**
     * The three switches act as one radio group, where at most one of autotrip and g-force is on
     * and "none" shows when neither is. Only the two log flags are stored; the "none" state is
     * worked out again each time the dialog opens.
     */
    public static void ShowLogModal(View l) {

        AlertDialog.Builder alert = new AlertDialog.Builder(l.getContext(), R.style.MyDialogTheme);
        View alertview = LayoutInflater.from(l.getContext()).inflate(R.layout.log_card, null, false);//log_card
        SwitchCompat switch_autotrip_log = alertview.findViewById(R.id.switch_autotrip_log);
        SwitchCompat switch_gforce_log = alertview.findViewById(R.id.switch_gforce_log);
        SwitchCompat switch_none_log = alertview.findViewById(R.id.switch_none_log);
        boolean isLogPresent = false;
        String logValue = SingletonTask.GetString("autotripLog");
        // A missing value, or one stored as the text "null", leaves the switch as the inflated
        // layout set it. Any text other than "true" (ignoring case) parses as false.
        if (logValue != null && !logValue.equals("null")) {
            if (Boolean.parseBoolean(logValue)) {
                switch_autotrip_log.setChecked(true);
                switch_gforce_log.setChecked(false);
                isLogPresent = true;
            } else {
                switch_autotrip_log.setChecked(false);
            }
        }
        // The g-force flag is read second, so it wins when both are stored true. For example,
        // autotripLog "true" and gforceLog "true" first check autotrip, then check g-force and
        // uncheck autotrip.
        logValue = SingletonTask.GetString("gforceLog");
        if (logValue != null && !logValue.equals("null")) {
            if (Boolean.parseBoolean(logValue)) {
                switch_gforce_log.setChecked(true);
                switch_autotrip_log.setChecked(false);
                isLogPresent = true;
            } else {
                switch_gforce_log.setChecked(false);
            }
        }
        // The "none" switch is checked only when neither flag parsed as true.
        if (!isLogPresent) {
            switch_none_log.setChecked(true);
        } else {
            switch_none_log.setChecked(false);
        }
        switch_autotrip_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time onClick runs, the switch has already toggled itself, so isChecked
                // gives the new state the user just chose.
                if (switch_autotrip_log.isChecked()) {
                    SingletonTask.SaveString("autotripLog", "true");
                    // Turning autotrip on always writes g-force off, which keeps the two stored
                    // flags exclusive.
                    SingletonTask.SaveString("gforceLog", "false");
                    switch_autotrip_log.setChecked(true);
                    switch_gforce_log.setChecked(false);
                    switch_none_log.setChecked(false);
                } else {
                    SingletonTask.SaveString("autotripLog", "false");
                    switch_autotrip_log.setChecked(false);
                    // When autotrip is turned off, "none" is checked unless the g-force switch is
                    // still on.
                    switch_none_log.setChecked(!switch_gforce_log.isChecked());
                }
            }
        });
        switch_gforce_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switch_gforce_log.isChecked()) {
                    SingletonTask.SaveString("gforceLog", "true");
                    SingletonTask.SaveString("autotripLog", "false");
                    switch_gforce_log.setChecked(true);
                    switch_autotrip_log.setChecked(false);
                    switch_none_log.setChecked(false);
                } else {
                    SingletonTask.SaveString("gforceLog", "false");
                    switch_gforce_log.setChecked(false);
                    // This mirrors the autotrip listener: "none" shows only when autotrip is also
                    // off.
                    switch_none_log.setChecked(!switch_autotrip_log.isChecked());
                }
            }
        });
        switch_none_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping "none" always clears both flags and re-checks itself, so the user can't
                // leave all three switches off by unticking it.
                SingletonTask.SaveString("gforceLog", "false");
                SingletonTask.SaveString("autotripLog", "false");
                switch_gforce_log.setChecked(false);
                switch_autotrip_log.setChecked(false);
                switch_none_log.setChecked(true);
            }
        });

        alert.setView(alertview);
        final AlertDialog gforcelog_dialog = alert.create();
        // Tapping outside does not close the dialog; the cancel icon below dismisses it.
        gforcelog_dialog.setCanceledOnTouchOutside(false);
        gforcelog_dialog.show();

        ImageView cancel = alertview.findViewById(R.id.cancel_log);
        cancel.setOnClickListener(e -> {
            gforcelog_dialog.dismiss();

        });
    }

    /**
     * Opens the threshold dialog. What fills its five fields, and whether submit works, depends on
     * the connectivity flag read when the dialog opens.
     */
    public static void setThreshold(View v) {
        AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext(), R.style.MyDialogTheme);
        View alertview = LayoutInflater.from(v.getContext()).inflate(R.layout.threshold_card, null, false);
        ProgressBar threshold_progress = alertview.findViewById(R.id.threshold_progress);
        TextInputLayout minishakeLayout = alertview.findViewById(R.id.minishakeLayout);
        TextInputEditText miniShakeField = alertview.findViewById(R.id.minishakeField);
        TextInputLayout speedbreakerLayout = alertview.findViewById(R.id.speedbreakerLayout);
        TextInputEditText speedbreakerField = alertview.findViewById(R.id.speedbreakerField);
        TextInputLayout speedbreakerSureLayout = alertview.findViewById(R.id.speedbreakerSureLayout);
        TextInputEditText speedbreakerSureField = alertview.findViewById(R.id.speedbreakerSureField);
        TextInputLayout accidentLayout = alertview.findViewById(R.id.accidentLayout);
        TextInputEditText accidentField = alertview.findViewById(R.id.accidentField);
        TextInputLayout speedbreakerDistanceLayout = alertview.findViewById(R.id.speedbreakerDistanceLayout);
        TextInputEditText speedbreakerDistanceField = alertview.findViewById(R.id.speedbreakerDistanceField);
        Button button = alertview.findViewById(R.id.submit_threshold);

        alert.setView(alertview);
        final AlertDialog thresholdDialog = alert.create();
        thresholdDialog.setCanceledOnTouchOutside(false);
        thresholdDialog.show();
        if (AppsettingsActivity.isInternet) {
            button.setEnabled(true);
            // Online, the fields start with whatever text the layout gives them and are filled in
            // later, when the asynchronous fetch returns. false marks this as the first try, so
            // one token refresh is allowed.
            getShakeThresholdData(v, threshold_progress, miniShakeField, speedbreakerField, accidentField, speedbreakerDistanceField, speedbreakerSureField, false);
        } else {
            // Offline, the button is disabled and the fields show the values saved on the device,
            // so nothing can be submitted.
            button.setEnabled(false);
            miniShakeField.setText(String.valueOf(GetSavedData.GetMinishakeThreshold(v.getContext())));
            speedbreakerField.setText(String.valueOf(GetSavedData.GetSpeedBreakerThreshold(v.getContext())));
            speedbreakerSureField.setText(String.valueOf(GetSavedData.GetSBThresholdMaxForAlertDialog(v.getContext())));
            accidentField.setText(String.valueOf(GetSavedData.GetAccidentThreshold(v.getContext())));
            speedbreakerDistanceField.setText(String.valueOf(GetSavedData.GetSpeedbreakerMaxDistanceInMeter(v.getContext())));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is checked again at click time, so a button enabled while online does
                // nothing once the flag turns false.
                if (AppsettingsActivity.isInternet) {
                    updateShakeThresholdData(view, thresholdDialog, threshold_progress, minishakeLayout, speedbreakerLayout, accidentLayout, speedbreakerDistanceLayout, speedbreakerSureLayout, false);
                }
            }
        });
        ImageView cancel = alertview.findViewById(R.id.cancel_threshold);
        cancel.setOnClickListener(e -> {
            thresholdDialog.dismiss();
        });
    }


    /**
     * Fetches the thresholds and writes each non-null one into its field and into Singleton
     * storage. authRefreshed tells a first call from the one retry made after a token refresh,
     * which stops endless refresh loops.
     */
    private static void getShakeThresholdData(View v, ProgressBar progressBar, TextInputEditText minishakeField, TextInputEditText speedbreakerField, TextInputEditText accidentField,
                                              TextInputEditText speedbreakerDistanceField, TextInputEditText speedbreakerSureField, Boolean authRefreshed) {

        progressBar.setVisibility(View.VISIBLE);

        // Phone and token are read on every call, so the retry after a refresh picks up the token
        // stored just before it.
        String phone = Singleton.instance().fetchValueString("phone");
        String authToken = Singleton.instance().fetchValueString("AuthToken");
        String api_Key = v.getContext().getString(R.string.api_key);
        Api.getClient().GetShakeThresholdData(phone, authToken, api_Key).enqueue(new Callback<GetShakeThresholdResData>() {
            @Override
            public void onResponse(Call<GetShakeThresholdResData> call, Response<GetShakeThresholdResData> response) {
                // The progress bar is hidden for every HTTP response, including error codes, which
                // are otherwise ignored here and leave the fields unchanged.
                progressBar.setVisibility(View.INVISIBLE);

                if (response.isSuccessful()) {
                    if (response.body().getData() != null) {
                        GetShakeThresholdDataRes data = response.body().getData();
                        if (data.Success) {
                            // A null value from the server leaves both the field text and the
                            // stored value as they were.
                            if (data.MinishakeThreshold != null) {
                                minishakeField.setText(data.MinishakeThreshold.toString());
                                Singleton.instance().storeValueString("MinishakeThreshold", String.valueOf(data.MinishakeThreshold));
                            }
                            // The speedbreaker field is always filled from the value saved on the
                            // device; the response holds no speedbreaker threshold that is read
                            // here.
                            speedbreakerField.setText(String.valueOf(GetSavedData.GetSpeedBreakerThreshold(v.getContext())));
                            if (data.AccidentThreshold != null) {
                                accidentField.setText(data.AccidentThreshold.toString());
                                Singleton.instance().storeValueString("AccidentThreshold", String.valueOf(data.AccidentThreshold));
                            }
                            if (data.SpeedbreakerMaxDistanceInMeter != null) {
                                speedbreakerDistanceField.setText(data.SpeedbreakerMaxDistanceInMeter.toString());
                                Singleton.instance().storeValueString("SpeedbreakerMaxDistanceInMeter", String.valueOf(data.SpeedbreakerMaxDistanceInMeter));
                            }
                            if (data.SpeedBreakeSureThreshold != null) {
                                speedbreakerSureField.setText(data.SpeedBreakeSureThreshold.toString());
                                // The server's speedbreaker "sure" value is stored under the key
                                // "SBThresholdMaxForAlertDialog", not under a key that matches its
                                // own name.
                                Singleton.instance().storeValueString("SBThresholdMaxForAlertDialog", String.valueOf(data.SpeedBreakeSureThreshold));
                            }
                        } else if (data.Note.equals("AUTH_FAILED")) {
                            // true means this call is already the retry, so a second AUTH_FAILED
                            // only logs and the fields stay as they were.
                            if (authRefreshed != null && authRefreshed) {
                                Log.i("auth_issue", "GetShakeThresholdData");
                            } else {
                                // The bar is shown again because it was hidden when the response
                                // arrived, and the refresh is still running.
                                progressBar.setVisibility(View.VISIBLE);
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(v.getContext());
                                // The token arrives on the main thread once the refresh task
                                // returns. The retry below then starts a fresh request that
                                // carries the new token.
                                refreshTokenTask.executeThen(authToken_new -> {
                                    if (authToken_new != null) {
                                        Singleton.instance().storeValueString("AuthToken", authToken_new);
                                        getShakeThresholdData(v, progressBar, minishakeField, speedbreakerField, accidentField, speedbreakerDistanceField, speedbreakerSureField, true);
                                    } else {
                                        progressBar.setVisibility(View.INVISIBLE);
                                        Log.i("auth_issue", "GetShakeThresholdData");
                                    }
                                });
                            }
                        } else {
                            // Any other failure note is only logged, and the fields keep their
                            // current text.
                            Log.i("auth_issue", "GetShakeThresholdData");
                        }
                    }
                }


            }

            @Override
            public void onFailure(Call<GetShakeThresholdResData> call, Throwable t) {
                // On a network failure the dialog stays open with its current field text and only
                // a log entry is written.
                progressBar.setVisibility(View.INVISIBLE);
                Log.d("********error*************::", String.valueOf(t.getMessage()));
            }
        });
    }


    /**
     * Reads the five fields and sends four of them to the server. On success it saves all non-null
     * values, including speedbreaker, locally through SingletonTask. authRefreshed limits the
     * token refresh to one retry, just as in the fetch method.
     */
    private static void updateShakeThresholdData(View v, AlertDialog thresholdDialog, ProgressBar progressBar, TextInputLayout minishakeLayout, TextInputLayout speedbreakerLayout, TextInputLayout accidentLayout,
                                                 TextInputLayout speedbreakerDistanceLayout, TextInputLayout speedbreakerSureLayout, Boolean authRefreshed) {
        progressBar.setVisibility(View.VISIBLE);
        String phone = Singleton.instance().fetchValueString("phone");
        String authToken = Singleton.instance().fetchValueString("AuthToken");
        String api_Key = v.getContext().getString(R.string.api_key);
        // These start as null so that a blank field reaches both the request and the local save as
        // "no value", not as zero.
        Double minishake = null;
        Double speedbreaker = null;
        Double speedbreakerSure = null;
        Double accident = null;
        Double distance = null;
        try {
            // Blank text, or the literal text "null", leaves the value null so the field is not filled
            // in. Any other non-numeric text shows a failure toast and no request is made.
            String minishakeText = minishakeLayout.getEditText().getText().toString().trim();
            if (!minishakeText.equals("null") && !minishakeText.equals("")) {
                minishake = Double.parseDouble(minishakeText);
            }
            String speedbreakerText = speedbreakerLayout.getEditText().getText().toString().trim();
            if (!speedbreakerText.equals("null") && !speedbreakerText.equals("")) {
                speedbreaker = Double.parseDouble(speedbreakerText);
            }
            String speedbreakerSureText = speedbreakerSureLayout.getEditText().getText().toString().trim();
            if (!speedbreakerSureText.equals("null") && !speedbreakerSureText.equals("")) {
                speedbreakerSure = Double.parseDouble(speedbreakerSureText);
            }
            String accidentText = accidentLayout.getEditText().getText().toString().trim();
            if (!accidentText.equals("null") && !accidentText.equals("")) {
                accident = Double.parseDouble(accidentText);
            }
            String distanceText = speedbreakerDistanceLayout.getEditText().getText().toString().trim();
            if (!distanceText.equals("null") && !distanceText.equals("")) {
                distance = Double.parseDouble(distanceText);
            }
        } catch (NumberFormatException e) {
            // One bad field stops the whole submit, even when earlier fields parsed. Nothing is
            // sent or saved, and the dialog stays open so the text can be corrected.
            progressBar.setVisibility(View.INVISIBLE);
            Print.showToastShort(v.getContext(), v.getContext().getString(R.string.failed));
            return;
        }
        // the speedbreaker threshold is not sent to the server, only stored locally on success
        Call<GetBaseResponse> call = Api.getClient().UpdateShakeThresholdData(phone, authToken, api_Key, minishake,
                null, accident, distance, speedbreakerSure);

        // Effectively final copies are needed because the originals are reassigned above, and the
        // anonymous callback can only capture final or effectively final locals.
        Double finalMiniShakeVal = minishake;
        Double finalSpeedbreakerVal = speedbreaker;
        Double finalAccidentVal = accident;
        Double finalDistanceVal = distance;
        Double finalSpeedbreakerSureVal = speedbreakerSure;
        call.enqueue(new Callback<GetBaseResponse>() {
            @Override
            public void onResponse(Call<GetBaseResponse> call, Response<GetBaseResponse> response) {
                // The bar is hidden for every HTTP response. The auth branch below shows it again
                // while the refresh runs.
                progressBar.setVisibility(View.INVISIBLE);

                if (response.isSuccessful()) {
                    if (response.body().getData() != null) {
                        BaseResponse data = response.body().getData();
                        // Each non-null value is saved as the text of its Double, so typing 12
                        // stores "12.0". A field left blank keeps its earlier saved value.
                        if (data.Success) {
                            Print.showToastShort(v.getContext(), v.getContext().getString(R.string.saved_successfully_toast));
                            if (finalMiniShakeVal != null) {
                                SingletonTask.SaveString("MinishakeThreshold", "" + String.valueOf(finalMiniShakeVal));
                            }
                            if (finalSpeedbreakerVal != null) {
                                // The speedbreaker value is saved here even though the request
                                // above did not carry it.
                                SingletonTask.SaveString("SpeedBreakerThreshold", "" + String.valueOf(finalSpeedbreakerVal));
                            }
                            if (finalAccidentVal != null) {
                                SingletonTask.SaveString("AccidentThreshold", "" + String.valueOf(finalAccidentVal));
                            }
                            if (finalDistanceVal != null) {
                                SingletonTask.SaveString("SpeedbreakerMaxDistanceInMeter", "" + String.valueOf(finalDistanceVal));
                            }
                            if (finalSpeedbreakerSureVal != null) {
                                SingletonTask.SaveString("SBThresholdMaxForAlertDialog", "" + String.valueOf(finalSpeedbreakerSureVal));
                            }
                        } else if (data.Note.equals("AUTH_FAILED")) {
                            // A second AUTH_FAILED after a refresh is only logged. The retry below
                            // reads the fields again from the layouts, so it sends their text as
                            // it is at retry time.
                            if (authRefreshed != null && authRefreshed) {
                                Log.i("auth_issue", "UpdateShakeThresholdData");
                            } else {
                                progressBar.setVisibility(View.VISIBLE);
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(v.getContext());
                                refreshTokenTask.executeThen(authToken_new -> {
                                    if (authToken_new != null) {
                                        Singleton.instance().storeValueString("AuthToken", authToken_new);
                                        updateShakeThresholdData(v, thresholdDialog, progressBar, minishakeLayout, speedbreakerLayout, accidentLayout, speedbreakerDistanceLayout, speedbreakerSureLayout, true);
                                    } else {
                                        Log.i("auth_issue", "UpdateShakeThresholdData");
                                    }
                                });
                            }
                        } else {
                            // Failure notes other than AUTH_FAILED are logged without a toast. The
                            // dialog still closes below.
                            Log.i("auth_issue", "UpdateShakeThresholdData");
                        }
                    }
                } else {
                    // For an HTTP error status the early return keeps the dialog open, so the user
                    // can submit again.
                    Print.showToastShort(v.getContext(), v.getContext().getString(R.string.failed));
                    return;
                }
                // This line is reached after every 2xx response, whatever its Success flag or
                // note. Only the non-2xx branch above keeps the dialog open.
                thresholdDialog.dismiss();

            }

            @Override
            public void onFailure(Call<GetBaseResponse> call, Throwable t) {
                // Unlike an HTTP error status, a network failure shows the toast and also closes
                // the dialog, which discards the typed values.
                progressBar.setVisibility(View.INVISIBLE);
                Print.showToastShort(v.getContext(), v.getContext().getString(R.string.failed));
                Log.d("********error*************::", String.valueOf(t.getMessage()));
                thresholdDialog.dismiss();
            }
        });
    }


}
