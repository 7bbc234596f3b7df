/*
 * Runs as a foreground service that listens to the accelerometer, sorts jolts during a trip into
 * accident, speed-breaker and mini-shake events, and sends them as local broadcasts. onCreate
 * starts activity-recognition updates aimed at DetectedActivityIntentService. onStartCommand posts
 * the notification, reads the user shake setting and registers the sensor listener, after which
 * every sample flows through onSensorChanged into checkShake. checkShake first builds a resting
 * g-force baseline from about 1000 samples and stores it as JSON in SharedPreferences. It then
 * compares each sample, offset by the stored delta, against threshold multiples of that baseline,
 * and recalibrates once after trip distance passes 1000, leaving its latest results in public
 * static fields and AppConstants.
 */
package com.tallador.digitaldriver.Services.Sensor;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Services.ActivityDetectionServices.DetectedActivityIntentService;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Sqlitedb.DatabaseHelper;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.SingletonTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SensorService extends Service implements SensorEventListener {
    public  static boolean isAppInForeground=true;
    //pending intent that delivers activity recognition results
    private PendingIntent mPendingIntent;
    //intent for the activity detection service
    private Intent mIntentService;
    //ActivityRecognitionClient object for setting and removing intervals from activity identification
    private ActivityRecognitionClient mActivityRecognitionClient;
    /**
     * Used both when creating the channel in createNotificationChannel and when building the
     * notification in onStartCommand, so the two always refer to the same channel.
     */
    public static final String CHANNEL_ID = "DigitalDriverForegroundSensorServiceChannel";
    private SensorManager mSensorManager;
    private Sensor mRotationSensor;
    private static final int SENSOR_DELAY = 1000  * 5;
    private static final int FROM_RADS_TO_DEGS = -57;
    //shake value before apply user defined shake
    private static float DEVICE_SHAKE_LIMIT = 5; //gravity amount
    /**
     * SHAKE_LIMIT and MINI_SHAKE_LIMIT are recomputed from DEVICE_SHAKE_LIMIT and the user's shake
     * percentage on every start command; see onStartCommand for worked values.
     */
    private static float SHAKE_LIMIT;
    private static float MINI_SHAKE_LIMIT;
    private float user_shake_value;
    private long lastUpdate = 0, miniLastUpdate=0;
    /**
     * Magnitudes of the current and previous samples, seeded with standard gravity so the first
     * delta is near zero for a device at rest.
     */
    private float mAccelCurrent = SensorManager.GRAVITY_EARTH;
    private float mAccelLast = SensorManager.GRAVITY_EARTH;
    /**
     * Smoothed change in acceleration magnitude, static so its latest value can be read without
     * the service instance; reset to zero on each start command.
     */
    public static float mAccel;
    private boolean checkShake = false;
    /**
     * Counts calibration samples and wraps back to zero when it reaches 1000.
     */
    int counter = 0;
    private boolean shakeThresholdFirstTime=false;
    /**
     * sensorValList feeds the first calibration; sensorValForDistanceList gathers samples while
     * trip distance is below 1000, for the one-time recalibration.
     */
    List<Float> sensorValList = new ArrayList<>();
    List<Float> sensorValForDistanceList = new ArrayList<>();
    /**
     * gravity is a low-pass estimate of the gravity vector and linear_acc the raw reading minus
     * it; gravity starts at zero, so linear_acc is large for the first samples until the filter
     * settles.
     */
    private float[] gravity = new float[3];
    private float[] linear_acc = new float[3];
    /**
     * Overwritten on every sample; AVG_AWG_val changes only once every 50 samples.
     */
    public static float  gForce ,final_gForce ,percentageof_baseVal;
    public static double AVG_AWG_val;
    final float gv_alpha = 0.8f;
    int gv_counter = 0;
    /**
     * Absolute linear acceleration on x and y, averaged and cleared each time gv_counter reaches
     * 50.
     */
    List<Float> AWG_ValList_x = new ArrayList<>();
    List<Float> AWG_ValList_y = new ArrayList<>();


    private float runTimeSensorMaxVal=0.0f;
    private float runTimeSensorMinVal=0.0f;
    public SensorService() {
    }

    @Override
    public void onCreate() {
        // The singleton is set up with the application context first, before any stored value such
        // as the language is read here or in onStartCommand.
        Singleton.instance(getApplicationContext());
        String GlobalTextLanguage = SingletonTask.GetString("language");
        AppLanguage.SetLanguageContext(getApplicationContext(), GlobalTextLanguage);
        AppConstants.appRunning=true;
        //Initiate ActivityRecognition client
        mActivityRecognitionClient = new ActivityRecognitionClient(this);
        //Define intent that the event should be shown to child service
        mIntentService = new Intent(this, DetectedActivityIntentService.class);
        // Activity Recognition writes its result into the delivered intent, so from Android 12 the
        // PendingIntent is created mutable; the same object is later passed to
        // removeActivityUpdates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mPendingIntent = PendingIntent.getService(this, 1, mIntentService, PendingIntent.FLAG_MUTABLE);
        } else {
            mPendingIntent = PendingIntent.getService(this, 1, mIntentService, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Activity detection starts as soon as the service is created, even if onStartCommand then
        // stops the service.
        requestActivityUpdatesButtonHandler();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start command that arrives while the stop flag is set unregisters the accelerometer
        // and stops the service instead of starting detection; onDestroy then removes activity
        // updates.
        if(AppConstants.stopServiceListener){
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(SensorService.this);
            }
            stopSelf();
        }else {
            // From Android 8 a started service has to call startForeground soon after starting, so
            // the channel and notification id 1 are set up before any sensor work.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel();
                Intent notificationIntent = new Intent(this, HomeActivity.class);
                PendingIntent pendingIntent;
                // Tapping the notification opens HomeActivity; FLAG_MUTABLE exists only from
                // Android 12, where an explicit mutability flag is required, hence the version
                // branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(this,
                            0, notificationIntent, PendingIntent.FLAG_MUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(this,
                            0, notificationIntent, 0 );
                }
                Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID).setContentTitle(getString(R.string.Accident_detection_notification_title)).setContentText(getString(R.string.Accident_detection_notification_des)).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pendingIntent).setNotificationSilent().build();

                startForeground(1, notification);

            }
            // The user shake setting is stored as a percentage string; a missing value falls back
            // to 40.
            String getContent = Singleton.instance().fetchValueString("shake_value");
            if (getContent == null) {
                getContent = "40.0";
            }
            user_shake_value = Float.parseFloat(getContent);
            // New buffers and a zero average keep samples from an earlier run out of the next
            // averages.
            AWG_ValList_x = new ArrayList<>();
            AWG_ValList_y = new ArrayList<>();
            AVG_AWG_val=0;
            try {
                mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                // The Handler is created on the thread running onStartCommand, the main thread for
                // a service, so onSensorChanged runs there. getDefaultSensor returns null on a
                // device without an accelerometer, and the getPower call below then throws into
                // the catch, which shows a toast.
                mSensorManager.registerListener(this, mRotationSensor, SensorManager.SENSOR_DELAY_NORMAL, new Handler());
                // Sensors rated above 0.18 mA use the full 5 units, lower-power ones 60 percent of
                // it. With the default 40 percent: high power gives SHAKE_LIMIT 5 × 0.4 = 2.0 and
                // MINI_SHAKE_LIMIT 5 × 0.28 = 1.4; low power gives 1.2 and 0.84.
                if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER).getPower() > 0.18) {
                    SHAKE_LIMIT = (DEVICE_SHAKE_LIMIT * (user_shake_value / 100));
                    MINI_SHAKE_LIMIT= DEVICE_SHAKE_LIMIT*(user_shake_value / 100*0.7f);
                    Log.i("shake limit:", "power sensor:" + mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER).getPower() + ", " + "shake: " + SHAKE_LIMIT+", mini-shake-limit:"+MINI_SHAKE_LIMIT);
                } else {
                    SHAKE_LIMIT = (DEVICE_SHAKE_LIMIT * 0.6f) * (user_shake_value / 100);
                    MINI_SHAKE_LIMIT= (DEVICE_SHAKE_LIMIT * 0.6f)*(user_shake_value / 100*0.7f);
                    Log.i("shake limit:", "less power sensor:" + mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER).getPower() + ", " + "shake: " + SHAKE_LIMIT+", mini-shake-limit:"+MINI_SHAKE_LIMIT);
                }
                // Smoothing state and both debounce timestamps restart from now, so the first
                // event after a start is timed from this moment.
                mAccel = 0.0f;
                mAccelCurrent = SensorManager.GRAVITY_EARTH;
                mAccelLast = SensorManager.GRAVITY_EARTH;

                lastUpdate = System.currentTimeMillis();
                miniLastUpdate=System.currentTimeMillis();
            } catch (Exception e) {
                Toast.makeText(this, "Hardware compatibility issue", Toast.LENGTH_LONG).show();
            }
        }
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so onStartCommand runs again with it.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a service destroyed before any listener was registered.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        removeActivityUpdatesButtonHandler();
        // Activity state is reset so readers see no stale label once the service ends.
        AppConstants.ActivityLabel="NOT UPDATED";
        AppConstants.ActivityConfidence=0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    private void createNotificationChannel() {
        // Recreating a channel that already exists does not duplicate it, so calling this on every
        // start command keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "DigitalDriver Minimized Mode",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Only accelerometer events are passed on to checkShake.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            checkShake(sensorEvent);
        }
    }

    private void checkShake(SensorEvent event) {
        final float gv_alpha = 0.8f;
        // Low-pass filter: each gravity component keeps 80% of its previous value and takes 20% of
        // the new reading, which splits slow gravity from quick linear acceleration.
        gravity[0] = gv_alpha * gravity[0] + (1 - gv_alpha) * event.values[0];
        gravity[1] = gv_alpha * gravity[1] + (1 - gv_alpha) * event.values[1];
        gravity[2] = gv_alpha * gravity[2] + (1 - gv_alpha) * event.values[2];
        linear_acc[0] = event.values[0] - gravity[0];
        linear_acc[1] = event.values[1] - gravity[1];
        linear_acc[2] = event.values[2] - gravity[2];
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float gravityAcceleration = SensorManager.GRAVITY_EARTH;
        // Dividing by standard gravity expresses the reading in g, so a device at rest gives a
        // magnitude near 1.
        float gX = x / gravityAcceleration;
        float gY = y / gravityAcceleration;
        float gZ = z / gravityAcceleration;
        AWG_ValList_x.add(Math.abs(linear_acc[0]));
        AWG_ValList_y.add(Math.abs(linear_acc[1]));

        // Every 50 samples the mean absolute x and y linear accelerations are added and scaled by
        // 100; means of 0.05 and 0.03 give AVG_AWG_val 8.0.
        gv_counter += 1;
        if (gv_counter == 50) {
            double val_x= AWG_ValList_x.stream().mapToDouble(a -> a).average().orElse(Float.NaN);
            double val_y = AWG_ValList_y.stream().mapToDouble(a -> a).average().orElse(Float.NaN);
            AVG_AWG_val = (val_x+val_y)*100;
            gv_counter = 0;
            AWG_ValList_x.clear();
            AWG_ValList_y.clear();
        }
        // mAccel is an exponential average of the change in magnitude: starting from 0, a jump
        // from 9.8 to 11.8 gives delta 2.0 and mAccel 0.2.
        mAccelLast = mAccelCurrent;
        mAccelCurrent = (float) Math.sqrt((x * x + y * y + z * z));

        // gforce will be close to 1 when there is no movement.
        gForce = (float) Math.sqrt((gX * gX + gY * gY + gZ * gZ));
        float delta = mAccelCurrent - mAccelLast;
        mAccel = mAccel * 0.9f + delta * 0.1f;
        long curTime = System.currentTimeMillis();
        long cur_miniTime =System.currentTimeMillis();
        //handle get gforce delta and base values
        if(!isShakeThresholdAvailable()){
            counter+=1;
            // Samples 1 to 999 are collected and the 1000th only triggers the save, so the
            // baseline is the mean of 999 values.
            if(counter<1000){
                sensorValList.add(gForce);
            }else if(counter==1000){
                counter=0;
                Collections.sort(sensorValList);
                float  NewAvgGForceVal= (float) sensorValList.stream().mapToDouble(a -> a).average().orElse(Float.NaN);
                // Delta is chosen so that base plus delta equals 1.3: a base of 1.0 gives delta
                // 0.3, and a later sample at rest then yields final_gForce near 1.3.
                float NewGForceDeltaVal = 1.3f - NewAvgGForceVal;

                // Storing the map makes isShakeThresholdAvailable true from the next sample on,
                // which ends calibration.
                AppConstants.gForceBaseVal_temp= NewAvgGForceVal;
                HashMap<String,Float>UpdateShakeVal = new HashMap<>();
                UpdateShakeVal.put("base_gForce",NewAvgGForceVal);
                UpdateShakeVal.put("delta_gForce",NewGForceDeltaVal);
                insertToSP(UpdateShakeVal);
                if(AppConstants.IsShowGforceLog&&AppConstants.showTechnicalLogging){
                    Print.showToastLong(getApplicationContext(),"base gF saved! base: "+NewAvgGForceVal+", delta: "+NewGForceDeltaVal);
                }
            }
        }else {

             // Detection runs only while a trip is active; otherwise samples are ignored once
             // calibration is done.
             if(HomeActivity.isTripStartedNormal){
                 // Distance picks the phase: null or below 1000 means detect against the stored
                 // baseline while collecting samples; above 1000 means a one-time recalibration,
                 // then detection. At exactly 1000 the outer test passes but the inner one does
                 // not, so nothing runs for that sample.
                 Double distance= DatabaseHelper.getDistance();
                 if(distance!=null && distance>=1000){
                  if(distance>1000){
                     // The flag is read from stored preferences on each sample; a missing value or
                     // the literal string "null" counts as true, meaning recalibration is still
                     // pending.
                     String prefVal = SingletonTask.GetString("GforceAvailableForDistance");
                     if (prefVal == null||prefVal.equals("null")) {
                         AppConstants.GforceAvailableForDistance = true;
                     } else {
                         AppConstants.GforceAvailableForDistance = Boolean.parseBoolean(prefVal);
                     }

                     // The flag is cleared before computing, so only the first qualifying sample
                     // recalibrates. The new base is the mean of samples gathered below 1000; with
                     // none gathered the average falls back to NaN. Results go to both preferences
                     // and the database.
                     if(AppConstants.GforceAvailableForDistance){
                         SingletonTask.SaveString("GforceAvailableForDistance","false");
                         AppConstants.GforceAvailableForDistance=false;
                         Collections.sort(sensorValForDistanceList);
                         float  NewAvgGForceVal= (float) sensorValForDistanceList.stream().mapToDouble(a -> a).average().orElse(Float.NaN);
                         float NewGForceDeltaVal = 1.3f - NewAvgGForceVal;
                         AppConstants.gForceBaseVal_temp= NewAvgGForceVal;
                         HashMap<String,Float>UpdateShakeVal = new HashMap<>();
                         UpdateShakeVal.put("base_gForce",NewAvgGForceVal);
                         UpdateShakeVal.put("delta_gForce",NewGForceDeltaVal);
                         insertToSP(UpdateShakeVal);
                         if(AppConstants.IsShowGforceLog&&AppConstants.showTechnicalLogging){
                             Print.showToastLong(getApplicationContext(),"1km gF saved! base: "+NewAvgGForceVal+", delta: "+NewGForceDeltaVal);
                         }
                         DatabaseHelper.UpdateAvgGForceVal(NewAvgGForceVal);
                         DatabaseHelper.UpdateGForceDeltaVal(NewGForceDeltaVal);

                     }else{

                         //here we are getting saved value
                         HashMap<String, Float> gforce_baseVal_shakeMap =  readFromSP();
                         if (gforce_baseVal_shakeMap != null) {
                             // Missing keys read as 0.
                             float originalBaseValFromSP = gforce_baseVal_shakeMap.getOrDefault("base_gForce", 0f);
                             float originalDeltaValFromSP = gforce_baseVal_shakeMap.getOrDefault("delta_gForce", 0f);
                             // Adding the stored delta shifts the reading so the resting level
                             // sits near 1.3, and each threshold is a multiple of the base. With
                             // base 1.0, delta 0.3 and gForce 2.5, final_gForce is 2.8, an
                             // accident if the accident multiplier is 2.8 or less.
                             final_gForce = gForce+ originalDeltaValFromSP;
                             // Inside a geofence, the highest final_gForce seen is kept in
                             // AppConstants.MaxFGforceSBLifetime; null means none recorded yet.
                             if (AppConstants.ifUserInAnyGeofenceNow) {
                                 if (AppConstants.MaxFGforceSBLifetime == null) {
                                     AppConstants.MaxFGforceSBLifetime = final_gForce;
                                 } else if (final_gForce > AppConstants.MaxFGforceSBLifetime) {
                                     AppConstants.MaxFGforceSBLifetime = final_gForce;
                                 }
                             }
                             // Raw gForce relative to the base, e.g. base 1.0 and gForce 1.5 give
                             // 50.
                             percentageof_baseVal = calculatePercentageChange(originalBaseValFromSP,gForce);

                             // Tiers are tested from strongest to weakest and only the first match
                             // fires. In this branch the accident and mini-shake multipliers come
                             // from AppConstants, while the speed-breaker one comes from
                             // GetSavedData.
                             if(final_gForce >= AppConstants.AccidentThreshold*originalBaseValFromSP){
                                 // Accident and speed-breaker share lastUpdate, so either one
                                 // blocks both for 500 ms; returning skips the rest of the sample.
                                 if (curTime - lastUpdate < 500) {
                                     return;
                                 }
                                 lastUpdate = curTime;
                                 Log.i("shake:",""+gForce+", final_gForce:"+String.valueOf(final_gForce)+", percentageof_baseVal:"+String.valueOf(percentageof_baseVal));
                                 if(AppConstants.IsShowGforceLog&&AppConstants.showTechnicalLogging){
                                     Print.showToastLong(getApplicationContext(),"Accident: "+final_gForce+" base: "+originalBaseValFromSP+", delta: "+originalDeltaValFromSP);
                                 }
                                 // Accident events are broadcast only when the feature and its
                                 // free tier are both available, though the debounce time is
                                 // updated either way.
                                 if(GetSavedData.IsFeatureAvailable(getApplicationContext(),AppConstants.feature_accidental_detection)) {
                                     if (GetSavedData.IsFreeFeatureAvailable(getApplicationContext(), AppConstants.feature_accidental_detection)) {
                                         sendShakeInfo("shake", mAccel, gForce, final_gForce, percentageof_baseVal, originalBaseValFromSP, originalDeltaValFromSP, AppConstants.AccidentType);
                                     }
                                 }
                             }else if(final_gForce >= GetSavedData.GetSpeedBreakerThreshold(getApplicationContext())*originalBaseValFromSP&&AppConstants.shakeDetectionWorking){
                                 if (curTime - lastUpdate < 500) {
                                     return;
                                 }
                                 lastUpdate = curTime;
                                 if(AppConstants.IsShowGforceLog&&AppConstants.showTechnicalLogging){
                                     Print.showToastLong(getApplicationContext(),"Speed breaker: "+final_gForce+" base: "+originalBaseValFromSP+", delta: "+originalDeltaValFromSP);
                                 }
                                 sendShakeInfo("shake", mAccel, gForce,final_gForce,percentageof_baseVal,originalBaseValFromSP,originalDeltaValFromSP,AppConstants.SpeedBreakerType);
                             }else if(final_gForce >= AppConstants.MinishakeThreshold*originalBaseValFromSP&&AppConstants.shakeDetectionWorking){
                                 // Mini shakes have their own 1500 ms window through
                                 // miniLastUpdate, independent of the 500 ms one.
                                 if (cur_miniTime - miniLastUpdate < 1500) {
                                     return;
                                 }
                                 checkShake=false;
                                 checkShake = true;
                                 miniLastUpdate = cur_miniTime;
                                 if(AppConstants.IsShowGforceLog&&AppConstants.showTechnicalLogging){
                                     Print.showToastLong(getApplicationContext(),"Mini shake: "+final_gForce+" base: "+originalBaseValFromSP+", delta: "+originalDeltaValFromSP);
                                 }
                                 // sendMiniShakeInfo filters further by trip state and speed.
                                 sendMiniShakeInfo("mini-shake");
                             }
                         }


                     }
                  }


                 }else{

                     // Collected for the later recalibration; the list grows with every sample
                     // taken in this phase.
                     sensorValForDistanceList.add(gForce);

                     // here we are getting saved value
                     HashMap<String, Float> gforce_baseVal_shakeMap =  readFromSP();
                     if (gforce_baseVal_shakeMap != null) {
                         float originalBaseValFromSP = gforce_baseVal_shakeMap.getOrDefault("base_gForce", 0f);
                         float originalDeltaValFromSP = gforce_baseVal_shakeMap.getOrDefault("delta_gForce", 0f);
                         // Keeps the in-memory base matched to the stored one during this phase.
                         AppConstants.gForceBaseVal_temp=originalBaseValFromSP;
                         final_gForce = gForce+ originalDeltaValFromSP;
                         if (AppConstants.ifUserInAnyGeofenceNow) {
                             if (AppConstants.MaxFGforceSBLifetime == null) {
                                 AppConstants.MaxFGforceSBLifetime = final_gForce;
                             } else if (final_gForce > AppConstants.MaxFGforceSBLifetime) {
                                 AppConstants.MaxFGforceSBLifetime = final_gForce;
                             }
                         }
                         percentageof_baseVal = calculatePercentageChange(originalBaseValFromSP,gForce);

                         // Here all three multipliers come from GetSavedData; tier order and
                         // debounce rules match the branch above.
                         if(final_gForce >= GetSavedData.GetAccidentThreshold(getApplicationContext())*originalBaseValFromSP){
                             if (curTime - lastUpdate < 500) {
                                 return;
                             }
                             lastUpdate = curTime;
                             Log.i("shake:",""+gForce+", final_gForce:"+String.valueOf(final_gForce)+", percentageof_baseVal:"+String.valueOf(percentageof_baseVal));
                             if(AppConstants.IsShowGforceLog&&AppConstants.showTechnicalLogging){
                                 Print.showToastLong(getApplicationContext(),"Accident: "+final_gForce+" base: "+originalBaseValFromSP+", delta: "+originalDeltaValFromSP);
                             }
                             if(GetSavedData.IsFeatureAvailable(getApplicationContext(),AppConstants.feature_accidental_detection)){
                                 if(GetSavedData.IsFreeFeatureAvailable(getApplicationContext(),AppConstants.feature_accidental_detection)) {
                                     sendShakeInfo("shake", mAccel, gForce, final_gForce, percentageof_baseVal, originalBaseValFromSP, originalDeltaValFromSP, AppConstants.AccidentType);
                                 }
                             }

                         }else if(final_gForce >= GetSavedData.GetSpeedBreakerThreshold(getApplicationContext())*originalBaseValFromSP&&AppConstants.shakeDetectionWorking){
                             if (curTime - lastUpdate < 500) {
                                 return;
                             }
                             lastUpdate = curTime;
                             if(AppConstants.IsShowGforceLog&&AppConstants.showTechnicalLogging){
                                 Print.showToastLong(getApplicationContext(),"Speed breaker: "+final_gForce+" base: "+originalBaseValFromSP+", delta: "+originalDeltaValFromSP);
                             }
                             sendShakeInfo("shake", mAccel, gForce,final_gForce,percentageof_baseVal,originalBaseValFromSP,originalDeltaValFromSP,AppConstants.SpeedBreakerType);
                         }else if(final_gForce >= GetSavedData.GetMinishakeThreshold(getApplicationContext())*originalBaseValFromSP&&AppConstants.shakeDetectionWorking){
                             if (cur_miniTime - miniLastUpdate < 1500) {
                                 return;
                             }
                             checkShake=false;
                             checkShake = true;
                             miniLastUpdate = cur_miniTime;
                             if(AppConstants.IsShowGforceLog&&AppConstants.showTechnicalLogging){
                                 Print.showToastLong(getApplicationContext(),"Mini shake: "+final_gForce+" base: "+originalBaseValFromSP+", delta: "+originalDeltaValFromSP);
                             }
                             sendMiniShakeInfo("mini-shake");
                         }
                     }



                 }



            }



        }

    }

    //for service is running or not
    public boolean serviceIsRunningInForeground(Context context) {
        // getRunningServices reports only the caller's own services on newer Android, which
        // suffices here since it looks for this class. Returns true only if an instance is running
        // and marked foreground.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (getClass().getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    //orientation changed information passed to main activity from accelerometer sensor
    private void sendOrientationInfo(String or) {
        // Sent through the in-process LocalBroadcastManager under the action "orientation-event".
        Intent orientationEvent = new Intent("orientation-event");
        orientationEvent.putExtra("orientation", or);
        LocalBroadcastManager.getInstance(this).sendBroadcast(orientationEvent);
    }
    //shake happened information passed to main activity from accelerometer sensor
    private void sendShakeInfo(String sh, Float raw_sensor, Float gForce,Float final_calculated_gForce,Float final_percentage_change,Float avgGForceVal,Float gForceDeltaVal,int EventType) {
        // Every numeric value, EventType included, is sent as a string, so receivers of
        // "shake-event" parse them back.
        Intent shakeEvent = new Intent("shake-event");
        shakeEvent.putExtra("shake", sh);
        shakeEvent.putExtra("raw_sensor", ""+raw_sensor);
        shakeEvent.putExtra("gForce", ""+gForce);
        shakeEvent.putExtra("final_gForce", ""+final_calculated_gForce);
        shakeEvent.putExtra("percentage_change", ""+final_percentage_change);
        shakeEvent.putExtra("avgGForceVal", ""+avgGForceVal);
        shakeEvent.putExtra("gForceDeltaVal", ""+gForceDeltaVal);
        shakeEvent.putExtra("EventType", ""+EventType);

        LocalBroadcastManager.getInstance(this).sendBroadcast(shakeEvent);
    }
    //mini shake happened information passed to main activity from accelerometer sensor
    private void sendMiniShakeInfo(String sh) {
        // Mini shakes are dropped unless a trip is running and AppConstants.Speed is strictly
        // between 6 and 40.
        if(!HomeActivity.isTripStartedNormal||AppConstants.Speed<=6||AppConstants.Speed>=40){
            return;
        }
        Intent shakeEvent = new Intent("mini-shake-event");
        shakeEvent.putExtra("mini-shake", sh);
        LocalBroadcastManager.getInstance(this).sendBroadcast(shakeEvent);
    }
 /**
  * Calibration counts as done exactly when the "shakeMap" key exists in the
  * "shakeIntensityStorage" preferences file.
  */
 private boolean isShakeThresholdAvailable(){
        SharedPreferences sp =getSharedPreferences("shakeIntensityStorage", Context.MODE_PRIVATE);
        return sp.contains("shakeMap");
 }
 private void insertToSP(HashMap<String, Float> shakeMap) {
        try {
            // The map is stored as one JSON string; apply writes to disk in the background but
            // updates the in-memory preferences at once. Any exception is swallowed, leaving the
            // previous map in place.
            String strJson = new Gson().toJson(shakeMap);
            SharedPreferences sp = getSharedPreferences("shakeIntensityStorage", MODE_PRIVATE);
            SharedPreferences.Editor mEdit1 = sp.edit();
            mEdit1.putString("shakeMap", strJson);
            mEdit1.apply();
        } catch (Exception ignored) {
        }
    }

    private HashMap<String, Float> readFromSP() {
        SharedPreferences sp = getSharedPreferences("shakeIntensityStorage", MODE_PRIVATE);
        // With no stored map the default is an empty JSON object, giving an empty map; the
        // TypeToken makes Gson build Float values instead of its default Double.
        String strJson = sp.getString("shakeMap", new Gson().toJson(new HashMap<String, Float>()));
        Type typ = new TypeToken<HashMap<String, Float>>() {
        }.getType();
        return new Gson().fromJson(strJson, typ);
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app from recents ends activity updates, resets shared state, sets
        // runSchedulerOnce, removes the notification and stops the service.
        removeActivityUpdatesButtonHandler();
        AppConstants.ActivityLabel="NOT UPDATED";
        AppConstants.ActivityConfidence=0;
        AppConstants.appRunning=false;
        AppConstants.runSchedulerOnce=true;
        stopForeground(true);
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }
    public void requestActivityUpdatesButtonHandler() {//call this from onCreate function
        // Uses mPendingIntent, which removeActivityUpdates later takes to cancel this
        // registration. Success is only logged and failures are ignored.
        Task<Void> task = mActivityRecognitionClient.requestActivityUpdates(3000, mPendingIntent);//detection interval in milliseconds
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            /**
             * Called when activity detection was successfully added or updated.
             *
             * @param aVoid Always null.
             */
            @Override
            public void onSuccess(Void aVoid) {
                Log.e("recognition", "started");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            /**
             * Called when activity detection could not be added or updated.
             *
             * @param e The exception indicating what went wrong.
             */
            @Override
            public void onFailure(Exception e) {

            }
        });
    }
    public void removeActivityUpdatesButtonHandler() {
        // Takes the same PendingIntent as requestActivityUpdates; both onDestroy and onTaskRemoved
        // call it, so one shutdown can run it twice.
        Task<Void> task = mActivityRecognitionClient.removeActivityUpdates(mPendingIntent);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            /**
             * Called when activity detection was successfully removed.
             *
             * @param aVoid Always null.
             */
            @Override
            public void onSuccess(Void aVoid) {
                Log.e("recognition", "stopped");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            /**
             * Called when activity detection could not be removed.
             *
             * @param e The exception indicating what went wrong.
             */
            @Override
            public void onFailure(Exception e) {

            }
        });
    }
    private float calculatePercentageChange(float valBeforeShake, float valAfterShake) {
        // Relative change in percent: 1.0 to 1.5 gives 50 and 1.0 to 0.8 gives -20; a zero base
        // gives infinity or NaN, as float division does.
        float percentage = ((valAfterShake - valBeforeShake) / valBeforeShake) * 100f;
        return percentage;
    }
    public double calculatePercentage(double obtained, double total) {
        // Share of the total in percent, e.g. 30 of 120 gives 25; a zero total gives infinity or
        // NaN.
        return obtained * 100 / total;
    }

}
