/*
 * Finds saved speedbreaker records near the driver, registers geofences for them and speaks a
 * warning as one is approached. GetShakeEventData and UploadShakeEventDataForNewRadius load
 * records for an area. IsNewMaxRadiusSpeedbreakerDataRequiredNow compares the current position
 * with the saved area center to decide when a new area is needed.
 * CheckDistanceWithShakeEventTableData reads the local shake-event table into
 * AppConstants.speedbreakerListByDistances. On each location update, getSpeedbreakerDataToAlert
 * scans that list and passes the closest approaching record to SpeedbreakerAlertRange for speech.
 * All shared state lives in static AppConstants fields, and the remaining methods open settings
 * dialogs and a timed prompt that lets the driver mark a speedbreaker as fixed.
 */
package com.tallador.digitaldriver.Task;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.slider.Slider;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.GeneralModelClasses.SpeedbreakerByDistance;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.CameraTrip.CameraXLivePreviewActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Services.SpeechRecognitionListener.SpeechRecognitionListener;
import com.tallador.digitaldriver.Services.TTS.TextToSpeech;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Sqlitedb.DatabaseHelper;
import com.tallador.digitaldriver.UIControl.Alert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static helpers, so every method reads and writes the shared AppConstants and
 * SingletonTask state rather than any instance fields.
 */
public class SpeedbreakerTask {

    public SpeedbreakerTask(){}

    /**
     * Runs GetShakeEventData with false; the during-trip variant below passes true, and that
     * argument is the only difference between the two.
     */
    public static void GetSpeedbreakerCoordinatesWithinRadius(Context context) {
        GetShakeEventData saveShakeData = new GetShakeEventData(context);
        saveShakeData.execute(false);
    }

    public static void GetSpeedbreakerCoordinatesWithinRadiusDuringTrip(Context context) {
        GetShakeEventData saveShakeData = new GetShakeEventData(context);
        saveShakeData.execute(true);
    }

    /**
     * Needs AppConstants.newLocation to be set, since it is dereferenced without a check. The
     * remaining margin is the loaded radius minus the distance from the saved center. For example,
     * with a 10 km radius and a 2 km minimum: 7 km from center leaves 3 km, which resets the flag;
     * 9 km leaves 1 km, which enters the border zone and fetches once; 11 km gives -1 km, which
     * switches the center and reloads.
     */
    public static void IsNewMaxRadiusSpeedbreakerDataRequiredNow(Context context) {
        String OldCenterLatitude = SingletonTask.GetString("OldCenterLatitude");
        String OldCenterLongitude = SingletonTask.GetString("OldCenterLongitude");
        if(OldCenterLatitude != null && OldCenterLongitude != null) {
            // The stored text "null" is treated the same as a missing value, because SaveString is
            // also used to clear keys by writing "null".
            if(OldCenterLatitude.equals("null") == false && OldCenterLongitude.equals("null") == false) {
                Double CenterLatitude = Double.parseDouble(OldCenterLatitude);
                Double CenterLongitude = Double.parseDouble(OldCenterLongitude);
                Double NewCurrentDistanceFromCenterInKM = TripTasks.CalculationDistanceInKMUsingLatLan(AppConstants.newLocation.getLatitude(), AppConstants.newLocation.getLongitude(), CenterLatitude, CenterLongitude);
                // Positive while the car is inside the loaded area and negative once it has left
                // it, both in km.
                Double CalculatedRadiusField = GetSavedData.GetSpeedbreakerCoordinatesRadiusInKM(context) - NewCurrentDistanceFromCenterInKM;
                // The negative case must be tested before the "<= minimum" case, because any
                // negative margin also satisfies that comparison and would otherwise only trigger
                // a one-off fetch.
                if (CalculatedRadiusField > GetSavedData.GetMinDistanceFrromSpeedbreakerCenterRadiusInKM(context)) {
                    //still well inside the loaded radius, so reset the refresh flag
                    SingletonTask.SaveString("IsMaxRadiusOfSpeedbreakerAPICalled", "null");
                } else if (CalculatedRadiusField < 0) {

                    //outside the loaded radius: take over the center saved during the trip
                    String OldCenterLatitude_duringtrip = SingletonTask.GetString("OldCenterLatitude_duringtrip");
                    // The center is replaced only when both during-trip coordinates are present,
                    // so a half-saved pair leaves the old center in place.
                    String OldCenterLongitude_duringtrip = SingletonTask.GetString("OldCenterLongitude_duringtrip");
                    if(OldCenterLatitude_duringtrip != null && OldCenterLongitude_duringtrip != null) {
                        if(OldCenterLatitude_duringtrip.equals("null") == false && OldCenterLongitude_duringtrip.equals("null") == false) {
                            SingletonTask.SaveString("OldCenterLatitude", OldCenterLatitude_duringtrip);
                            SingletonTask.SaveString("OldCenterLongitude", OldCenterLongitude_duringtrip);
                        }
                    }

                    //remove parent geofences
                    broadcastParentActivity(context);

                    //fetch SB data for the new radius
                    new UploadShakeEventDataForNewRadius(context).execute();
                } else if (CalculatedRadiusField <= GetSavedData.GetMinDistanceFrromSpeedbreakerCenterRadiusInKM(context)) {
                    // The flag makes the border-zone fetch happen once; it stays "true" until a
                    // later call finds the car back beyond the minimum margin.
                    String IsMaxRadiusOfSBAPICalled = SingletonTask.GetString("IsMaxRadiusOfSpeedbreakerAPICalled");
                    //reached the border zone, request new SB data once until the flag is reset
                    if (IsMaxRadiusOfSBAPICalled == null || IsMaxRadiusOfSBAPICalled.equals("null")) {
                        SingletonTask.SaveString("IsMaxRadiusOfSpeedbreakerAPICalled", "true");
                        // Fetches with the during-trip flag, so the border-zone request goes
                        // through the same path as
                        // GetSpeedbreakerCoordinatesWithinRadiusDuringTrip.
                        GetSpeedbreakerCoordinatesWithinRadiusDuringTrip(context);
                    }
                }
            }
        }
    }

    //adds a parent geofence at the current location and geofences for the nearby saved speedbreakers
    public static void CheckDistanceWithShakeEventTableData(Context context, Location currentLocation) {
        // Registers a parent geofence at the current position before the table is read, so it is
        // added even when the table is empty.
        HashMap<String, LatLng> parentLatLngMap = new HashMap<String, LatLng>();
        // The counter is incremented first, so each call registers the parent geofence under a new
        // id.
        AppConstants.ParentGeofenceId = AppConstants.ParentGeofenceId + 1;
        parentLatLngMap.put(String.valueOf(AppConstants.ParentGeofenceId), new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));

        GeofenceTasks.populateParentGeofenceList(parentLatLngMap, context);

        DatabaseHelper db =  new DatabaseHelper(context);

        // Columns are read by index: 0 local id, 1 server id, 2 latitude, 3 longitude, 5 event
        // type, 9 g-force, 13 max, 14 min and 23 verified. Only columns 5 and 23 are checked for
        // null before parsing.
        Cursor LinkingSBData = db.getAllShakeEvents();
        try {
            if (LinkingSBData.getCount() > 0) {
                // Both lists are rebuilt only when the table has rows; with an empty table the
                // lists from the previous call are left unchanged.
                AppConstants.speedbreakerListByDistances = new ArrayList<>();
                AppConstants.SpeedbreakerIdList = new ArrayList<>();

                HashMap<String, LatLng> speedbreakerLatLngMap = new HashMap<String, LatLng>();
                while (LinkingSBData.moveToNext()) {
                    Integer ShakeEventData_Id = Integer.parseInt(LinkingSBData.getString(0));
                    Integer AppServerId = Integer.parseInt(LinkingSBData.getString(1));
                    Double Latitude = Double.parseDouble(LinkingSBData.getString(2));
                    Double Longitude = Double.parseDouble(LinkingSBData.getString(3));
                    Float GForce = Float.parseFloat(LinkingSBData.getString(9));
                    Float MaxValue = Float.parseFloat(LinkingSBData.getString(13));
                    Float MinValue = Float.parseFloat(LinkingSBData.getString(14));
                    Integer IsVerified = null;
                    if (LinkingSBData.getString(23) != null) {
                        IsVerified = Integer.parseInt(LinkingSBData.getString(23));
                    }
                    // Event type 100 is used when column 5 is null.
                    Integer EventType = 100;
                    if (LinkingSBData.getString(5) != null) {
                        EventType = Integer.parseInt(LinkingSBData.getString(5));
                    }

                    Double distanceToDetection = TripTasks.CalculationDistanceInKMUsingLatLan(currentLocation.getLatitude(), currentLocation.getLongitude(), Latitude, Longitude);

                    // Only records closer than the saved warning distance, compared in km, enter
                    // the alert list and the geofence map.
                    if (distanceToDetection < GetSavedData.GetDistanceOfSpeedbreakerForWarningInKM(context)) {
                        // The map is keyed by local id, so a duplicate id overwrites the earlier
                        // coordinates.
                        speedbreakerLatLngMap.put(ShakeEventData_Id.toString(), new LatLng(Latitude, Longitude));
                        SpeedbreakerByDistance dbData = new SpeedbreakerByDistance();
                        dbData.Id = ShakeEventData_Id;
                        dbData.DB_Id = AppServerId;
                        dbData.Distance = distanceToDetection;
                        dbData.Latitude = Latitude;
                        dbData.Longitude = Longitude;
                        dbData.FinalGforce = GForce;
                        dbData.MaxValue = MaxValue;
                        dbData.MinValue = MinValue;
                        dbData.IsVerified = IsVerified;
                        // Feedback starts as null, and getSpeedbreakerDataToAlert treats null as
                        // "not false", so every fresh entry can alert.
                        dbData.IsFeedback = null;
                        dbData.EventType = EventType;
                        AppConstants.speedbreakerListByDistances.add(dbData);

                        AppConstants.SpeedbreakerIdList.add(ShakeEventData_Id);
                    }

                }

                if(AppConstants.showTechnicalLogging){
                    Toast.makeText(context, "total speedbreaker (500 meter): " + speedbreakerLatLngMap.size(), Toast.LENGTH_LONG).show();
                }

                //trigger populate Speedbreaker geofence list here
                if (speedbreakerLatLngMap.size() > 0) {
                    GeofenceTasks.populateGeofenceList(speedbreakerLatLngMap, context);
                }
            }
        } finally {
            // Closing in finally releases the cursor even if a parse throws partway through the
            // rows.
            LinkingSBData.close();
        }
    }

    /**
     * Works on the list built by CheckDistanceWithShakeEventTableData. An entry counts as
     * approached when its new distance is smaller than the distance stored on the previous call;
     * for example, 0.30 km before and 0.25 km now. The smallest such distance picks the record to
     * announce.
     */
    public static void getSpeedbreakerDataToAlert(Context context, Location currentLocation) {
        if(AppConstants.speedbreakerListByDistances != null){
            if (AppConstants.speedbreakerListByDistances.size() > 0) {
                Double distanceToDetection = null; //nearest approaching SB distance
                Integer ClosestSpeedbreakerId = null; //nearest approaching SB id

                // Reset on every call, so the count covers only this location update.
                AppConstants.TotalSBCountWithinCertainRange = 0;

                boolean IsNeedToAlert = false;
                for(int m=0; m < AppConstants.speedbreakerListByDistances.size(); m++){
                    Integer AppSBId = AppConstants.speedbreakerListByDistances.get(m).Id;
                    Integer SBDbId = AppConstants.speedbreakerListByDistances.get(m).DB_Id;
                    Double Latitude = AppConstants.speedbreakerListByDistances.get(m).Latitude;
                    Double Longitude = AppConstants.speedbreakerListByDistances.get(m).Longitude;
                    Double Distance = AppConstants.speedbreakerListByDistances.get(m).Distance;
                    Integer IsFeedback = AppConstants.speedbreakerListByDistances.get(m).IsFeedback;

                    // Records whose server id appears in SBNegativeIdList are skipped; the id is
                    // compared in its string form.
                    if (AppConstants.SBNegativeIdList.size() > 0 && SBDbId != null) {
                        if (AppConstants.SBNegativeIdList.contains(SBDbId.toString())) {
                            continue;
                        }
                    }

                    // A feedback value of 0 marks the record as false and skips it. Null or any
                    // other value keeps it.
                    if(IsFeedback == null || IsFeedback != 0){
                        //this SB is neutral/feasible/verified
                    }
                    else{
                        //this SB is false
                        continue;
                    }

                    //a shrinking distance means the SB is being approached
                    Double CalculatedDistance = TripTasks.CalculationDistanceInKMUsingLatLan(currentLocation.getLatitude(), currentLocation.getLongitude(), Latitude, Longitude);
                    // A null stored distance can never count as approaching, but it is filled in
                    // at the end of the loop, so the entry can alert from the next call on.
                    if(Distance != null){
                        if(CalculatedDistance < Distance){

                            if(distanceToDetection == null || CalculatedDistance < distanceToDetection){
                                ClosestSpeedbreakerId = AppSBId;
                                distanceToDetection = CalculatedDistance;
                            }

                            // Counts the approaching records nearer than
                            // RangeForSBCountWithinCertainRange; this total is passed along with
                            // the closest distance.
                            if(CalculatedDistance < AppConstants.RangeForSBCountWithinCertainRange) {
                                AppConstants.TotalSBCountWithinCertainRange += 1;
                            }

                            IsNeedToAlert = true;
                        }
                    }

                    // Stored for every entry that was not skipped, including ones moving away.
                    // Skipped entries keep their old distance because continue jumps past this
                    // line.
                    AppConstants.speedbreakerListByDistances.get(m).Distance = CalculatedDistance; //keep last distance for the next comparison
                }

                if(IsNeedToAlert && distanceToDetection != null) {
                    //alert only on every third call
                    if (AppConstants.SBwarningPauseCounter % 3 == 0) {
                        // Converts km to whole meters; for example, 0.2346 km rounds to 235.
                        SpeedbreakerAlertRange(context, (int) Math.round(distanceToDetection * 1000), AppConstants.TotalSBCountWithinCertainRange, ClosestSpeedbreakerId);
                        if(AppConstants.showTechnicalLogging){
                            Print.showToastShort(context, (int) Math.round(distanceToDetection * 1000) + " meters ahead, " + ClosestSpeedbreakerId);
                        }
                    }
                    AppConstants.SBwarningPauseCounter += 1;
                }
            }

        }
    }

    /**
     * Sets the removal flag before sending, so any LocalBroadcastManager receiver for
     * "parent-remove-geofence-event" can read it when the intent arrives. The extra "delete" is
     * sent as "false".
     */
    public static void broadcastParentActivity(Context context) {
        AppConstants.removeParentGeofenceNow = true;
        Intent intent = new Intent("parent-remove-geofence-event");
        intent.putExtra("delete", "false");
        // Broadcasts the Intent
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    //speaks the distance to the closest SB when its distance range changes
    public static void SpeedbreakerAlertRange(Context context, Integer Distance, Integer TotalCount, Integer Id) {
        // Maps meters to a band from 1 to 7; for example, 235 gives 5, 35 gives 1 and 36 gives 2.
        // Anything under 25 or over 500 stays 0, and nothing is spoken for it.
        int Lower = 0;
        if(Distance > 400 && Distance <= 500)
        {
            Lower = 7;
        }
        else if(Distance > 300 && Distance <= 400)
        {
            Lower = 6;
        }
        else if(Distance > 200 && Distance <= 300)
        {
            Lower = 5;
        }
        else if(Distance > 100 && Distance <= 200)
        {
            Lower = 4;
        }
        else if(Distance > 50 && Distance <= 100)
        {
            Lower = 3;
        }
        else if(Distance > 35 && Distance <= 50)
        {
            Lower = 2;
        }
        else if(Distance >= 25 && Distance <= 35)
        {
            Lower = 1;
        }

        // Speaks only when the band differs from the last spoken one. Moving from 240 m to 210 m
        // stays in band 5 and is announced once.
        if (Lower != 0 && Lower != AppConstants.OldSBRange) {
            String bengaliStr, englishStr;
            // A record other than the last announced one gets the full phrase; the same record
            // gets only the distance.
            if(Id.intValue() != AppConstants.OldClosestSbId){
                //a different SB than last time, announce it fully
                if(AppConstants.DriveCarefullyOnceStartedCounter < 1){
                    bengaliStr = Distance + " মিটার সামনে স্পিড ব্রেকার, অথবা ভাঙ্গা রাস্তা। সাবধানে চলুন।";
                    englishStr = "Speed breaker, or, bumpy Road, " + Distance + " meters ahead. Drive safe.";
                    AppConstants.DriveCarefullyOnceStartedCounter++;
                }
                else {
                    bengaliStr = Distance + " মিটার সামনে স্পিড ব্রেকার, অথবা ভাঙ্গা রাস্তা।";
                    englishStr = "Speed breaker, or, bumpy Road, " + Distance + " meters ahead.";
                }
            }
            else{
                bengaliStr = Distance + " মিটার সামনে";
                englishStr = Distance + " meters ahead";
            }

            // When speech or media is already playing nothing is said, yet the band and id below
            // are still saved. That band is therefore not retried for the same record.
            if(AppConstants.isTTSTalking == false && AppConstants.isMediaPlaying == false) {
                // The talking flag is raised before TextToSpeech is created, so a second call in
                // between sees the voice as busy.
                AppConstants.isTTSTalking = true;
                new TextToSpeech(context, bengaliStr, englishStr);
            }

            AppConstants.OldClosestSbId = Id;
            AppConstants.OldSBRange = Lower;
        }

    }

    /**
     * Shows a slider for the "speed_breaker_range" setting, which is stored as a whole-number
     * string and defaults to "10" when nothing is saved.
     */
    public static void setSpeedbreakerDetectionRange(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.MyDialogTheme);
        View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.speedbreaker_detection_modal, null, false);
        builder.setView(dialogView);

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        //close
        ImageView cancel = dialogView.findViewById(R.id.cancel_speed_breaker);
        cancel.setOnClickListener(view -> alertDialog.dismiss());

        //set saved value
        TextView sliderValue = dialogView.findViewById(R.id.slider_value);
        String savedValue = Singleton.instance().fetchValueString("speed_breaker_range");
        if(savedValue == null) savedValue = "10";
        sliderValue.setText(savedValue);

        //set slider
        Slider shakeSlider = dialogView.findViewById(R.id.shake_slider);
        // The saved string is parsed back into the slider value, so the stored text must be a
        // number.
        shakeSlider.setValue(Float.parseFloat(savedValue));

        //update slider value text on change
        shakeSlider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
                // The label shows the rounded value while the slider itself keeps the exact float.
                sliderValue.setText(String.valueOf(Math.round(value)));
            }
        });

        //save value
        Button saveBtn = dialogView.findViewById(R.id.save_accident_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Float value = shakeSlider.getValue();
                // Saves the rounded value; for example, 12.6 is stored as "13".
                Singleton.instance().storeValueString("speed_breaker_range", String.valueOf(Math.round(value)));
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Shows a slider with minus and plus buttons for the "SpeedBreakerThreshold" setting, which
     * defaults to 1.65.
     */
    public static void setSpeedbreakerShakeValueConfig(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.MyDialogTheme);
        View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.speed_breaker_shake_value_configure, null, false);
        builder.setView(dialogView);

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        //close
        ImageView cancel = dialogView.findViewById(R.id.cancel_speed_breaker);
        cancel.setOnClickListener(view -> alertDialog.dismiss());

        //set slider
        TextView sliderValue = dialogView.findViewById(R.id.slider_value);
        RelativeLayout buttonMinus = dialogView.findViewById(R.id.button_minus);
        RelativeLayout buttonPlus = dialogView.findViewById(R.id.button_plus);
        String savedValue = Singleton.instance().fetchValueString("SpeedBreakerThreshold");
        if(savedValue == null) savedValue = "1.65";
        // Rounds to two decimals; for example, 1.6549 becomes 1.65.
        Float value = Math.round(Float.valueOf(savedValue) * 100.0f) / 100.0f;
        sliderValue.setText(String.format(Locale.ENGLISH, "%.02f", value));
        Slider shakeSlider = dialogView.findViewById(R.id.shake_slider);
        // A saved value of zero falls back to 1.65 on the slider, while the label still shows
        // 0.00.
        shakeSlider.setValue(value == 0.0f ? 1.65f : value);

        //update slider value text on change
        shakeSlider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
                sliderValue.setText(String.format(Locale.ENGLISH, "%.02f", value));
            }
        });

        buttonMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down by 0.01 only while the rounded value is above 1.60. A value of 1.61
                // goes to 1.60, and further presses do nothing.
                Float sliderRoundOffVal = Math.round(Float.valueOf(shakeSlider.getValue()) * 100.0f) / 100.0f;
                if(sliderRoundOffVal > 1.60f){
                    float newValue = sliderRoundOffVal - 0.01f;
                    sliderValue.setText(String.format(Locale.ENGLISH, "%.02f", newValue));
                    shakeSlider.setValue(newValue);
                }
            }
        });

        buttonPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Float sliderRoundOffVal = Math.round(Float.valueOf(shakeSlider.getValue()) * 100.0f) / 100.0f;
                // Steps up by 0.01 only while the rounded value is below 1.70, mirroring the minus
                // button.
                if(sliderRoundOffVal < 1.70f){
                    float newValue = sliderRoundOffVal + 0.01f;
                    sliderValue.setText(String.format(Locale.ENGLISH, "%.02f", newValue));
                    shakeSlider.setValue(newValue);
                }
            }
        });

        //save value
        Button saveBtn = dialogView.findViewById(R.id.save_accident_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Float value = shakeSlider.getValue();
                // Saves the slider float without rounding, unlike the range dialog, which stores a
                // whole number.
                Singleton.instance().storeValueString("SpeedBreakerThreshold", String.valueOf(value));
                alertDialog.dismiss();
            }
        });

    }

    /**
     * The timer is passed as a one-element array, so the timer created in the show listener can be
     * cancelled by the buttons and by the caller. The Id is the shake-event row to update when
     * "No" is chosen.
     */
    public static void SpeedBrakerFixedAskAlertShow(Context context, Integer Id, CountDownTimer[] cTimer) {
        // Does nothing while either speedbreaker dialog is already on screen, so at most one of
        // them shows at a time.
        if(CameraXLivePreviewActivity.SBAlert != null && CameraXLivePreviewActivity.SBAlert.isShowing()){
            return;
        }
        else if(CameraXLivePreviewActivity.SBFixedAlert != null && CameraXLivePreviewActivity.SBFixedAlert.isShowing()) {
            return;
        }
        else{
            // Non-biker packages get a dialog with buttons; the biker package gets only the voice
            // prompt and a timer.
            if(GetSavedData.GetPackageType(context) != AppConstants.PackageBiker) {

                CameraXLivePreviewActivity.SBFixedAlert = new Alert(context);
                CameraXLivePreviewActivity.SBFixedAlert.setTitle(context.getString(R.string.speedbreaker_fixed_title));

                // The hint text follows the app language, with "BN" choosing the Bengali version.
                if (AppLanguage.GetLanguage(context).equals("BN")) {
                    CameraXLivePreviewActivity.SBFixedAlert.setMessage("মুখে \"<b>হ্যাঁ</b>\" কিংবা \"<b>না</b>\" বলতে পারেন");
                }
                else{
                    CameraXLivePreviewActivity.SBFixedAlert.setMessage("Say \"<b>Yes</b>\" or \"<b>No</b>\"");
                }

                // "Yes" keeps the record unchanged and only closes the dialog and stops the
                // countdown.
                CameraXLivePreviewActivity.SBFixedAlert.setPositveButton(context.getString(R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //no change
                        CameraXLivePreviewActivity.SBFixedAlert.dismiss();
                        if (cTimer[0] != null)
                            cTimer[0].cancel();
                    }
                });

                // "No" marks the record as fixed through three separate single-column updates on
                // the same row id.
                CameraXLivePreviewActivity.SBFixedAlert.setNegativeButton(context.getString(R.string.no), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //User marks the SB as fixed

                        //dismiss
                        CameraXLivePreviewActivity.SBFixedAlert.dismiss();

                        //update table values
                        String ColumnName = "MarkFixed";
                        ContentValues values = new ContentValues();
                        Integer ColumnValue = 1;  //1 means marked as fixed
                        values.put(ColumnName, ColumnValue);

                        // A result above zero means the row was changed, and only that case is
                        // logged.
                        long updatedValue = DatabaseHelper.modifyValueInShakeEventTable(values, Id);
                        if( updatedValue > 0){
                            Log.e("In shake event table","mark fixed updated");
                        }

                        //also need to change `IsDataUpdated` value
                        ColumnName = "IsDataUpdated";
                        values = new ContentValues();
                        ColumnValue = 1;  //1 means marked as data updated
                        values.put(ColumnName, ColumnValue);

                        updatedValue = DatabaseHelper.modifyValueInShakeEventTable(values, Id);
                        if( updatedValue > 0){
                            Log.e("In shake event table","ISDATAUPDATED value updated");
                        }

                        //also need to change `LatestUpdateTimeUTC` value
                        String UTCTime = TimeTasks.GetUtcTime();
                        ColumnName = "LatestUpdateTimeUTC";
                        values = new ContentValues();
                        values.put(ColumnName, UTCTime);

                        updatedValue = DatabaseHelper.modifyValueInShakeEventTable(values, Id);
                        if( updatedValue > 0){
                            Log.e("In shake event table","LATESTUPDATEDTIMEUTC value updated");
                        }

                        if (cTimer[0] != null)
                            cTimer[0].cancel();
                    }
                });

                // The countdown is created in onShow, so it starts only once the dialog is
                // actually displayed.
                CameraXLivePreviewActivity.SBFixedAlert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        final TextView timer = CameraXLivePreviewActivity.SBFixedAlert.getTextView(); // get TextView for counter
                        timer.setText("10s");

                        LinearLayout TextBodyView = CameraXLivePreviewActivity.SBFixedAlert.getTextBodyView();
                        // The voice hint body is visible only while the SpeechRecognitionListener
                        // service is running.
                        boolean isVoiceAssistantServiceRunning = ServiceStatus.isMyServiceRunning(SpeechRecognitionListener.class, context);
                        if (isVoiceAssistantServiceRunning)
                            TextBodyView.setVisibility(View.VISIBLE);
                        else {
                            if (HomeActivity.isInPipMode)
                                TextBodyView.setVisibility(View.GONE);
                            else
                                TextBodyView.setVisibility(View.GONE);
                        }

                        // Runs for 10 seconds with 1-second ticks.
                        cTimer[0] = new CountDownTimer(10000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                // Adding 1 makes the label count 10s down to 1s; the first tick at
                                // about 9999 ms gives 9 plus 1.
                                String secondsRemaining = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1 + "s";
                                timer.setText(secondsRemaining);
                            }

                            // When time runs out the dialog just closes, and the record is left as
                            // it was, the same as answering "Yes".
                            public void onFinish() {
                                if (CameraXLivePreviewActivity.SBFixedAlert.isShowing())
                                    CameraXLivePreviewActivity.SBFixedAlert.dismiss();
                            }
                        };
                        cTimer[0].start();

                    }

                });

                CameraXLivePreviewActivity.SBFixedAlert.setCanceledOnTouchOutside(false);
                if(CameraXLivePreviewActivity.SBFixedAlert.isShowing() == false) {

                    //starting speedbreakerfixed voice only if no other voice is talking
                    if (AppConstants.isTTSTalking == false)
                        HomeActivity.Speedbreaker_fixed_SP();

                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    // In picture-in-picture mode the dialog is shown as an overlay window:
                    // TYPE_SYSTEM_ALERT before Android O and TYPE_APPLICATION_OVERLAY from O on.
                    if (HomeActivity.isInPipMode) {
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                            CameraXLivePreviewActivity.SBFixedAlert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        } else {
                            CameraXLivePreviewActivity.SBFixedAlert.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                        }

                        // Above Android Q the height is fixed at 520 pixels; older versions wrap
                        // the content.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            layoutParams.copyFrom(CameraXLivePreviewActivity.SBFixedAlert.getWindow().getAttributes());
                            //AdjustScreenWidthForAlert
                            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

                            layoutParams.height = 520;
                        } else {
                            layoutParams.copyFrom(CameraXLivePreviewActivity.SBFixedAlert.getWindow().getAttributes());
                            //AdjustScreenWidthForAlert
                            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        }
                    }
                    CameraXLivePreviewActivity.SBFixedAlert.show();
                    // The adjusted attributes are applied after show(), when the window is in
                    // place.
                    if (HomeActivity.isInPipMode)
                        CameraXLivePreviewActivity.SBFixedAlert.getWindow().setAttributes(layoutParams);
                }
            }
            else{
                //starting speedbreakerfixed voice only if no other voice is talking
                if (AppConstants.isTTSTalking == false) {
                    HomeActivity.Speedbreaker_fixed_SP();
                    //mark the pending voice confirmation
                    AppConstants.PendingEventToConfirm = "sbFixed";

                    cTimer[0] = new CountDownTimer(10000, 1000) {
                        @Override
                        public void onTick(long l) {
                            //Nothing to do
                        }

                        @Override
                        public void onFinish() {

                            if (CameraXLivePreviewActivity.SBFixedAlert != null && CameraXLivePreviewActivity.SBFixedAlert.isShowing())
                                CameraXLivePreviewActivity.SBFixedAlert.dismiss();

                            // Clearing the marker ends the window in which a "sbFixed" answer is
                            // expected.
                            AppConstants.PendingEventToConfirm = null;

                        }
                    };
                    cTimer[0].start();

                }
            }
        }
    }

}
