/*
 * Runs a location service that asks for a high-accuracy fused location fix about every two
 * seconds. While HomeActivity reports a trip, it turns each fix's reported speed into
 * harsh-acceleration, harsh-braking and overspeed counts, plus a sampled route and speed trail.
 * Each fix is also broadcast locally as a "lat,lng" string and shown in a refreshed notification.
 * When mobile data or Wi-Fi is connected, the fix is written to a Firestore document keyed by the
 * stored phone number. Clients bind through LocalBinder and call requestLocationUpdates, which
 * also starts the service so it outlives the binding; a cancel action on the notification opens an
 * overlay dialog that can turn sharing off and tell the vehicle owner through the API.
 */
package com.tallador.digitaldriver.Services.LocationServiceOld;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.GeneralModelClasses.sendFcmNotificationReq;
import com.tallador.digitaldriver.MLClasses.Facedetector.FaceGraphic;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.AppSettings.AppsettingsActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Services.LocationServiceNew.modelClasses.DriverLocations;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.changeLanguageContext;

import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The service enters the foreground only from onUnbind, and leaves it in onBind, onRebind and the
 * turn-off dialog.
 */
public class LocationUpdatesService extends Service {

    /**
     * Prefix shared by the broadcast action and extra keys below; receivers must use these
     * constants rather than the literal string.
     */
    private static final String PACKAGE_NAME =
            "com.tallador.digitaldriver.Services.LocationUpdatesForegroundService";
    private static final String TAG = LocationUpdatesService.class.getSimpleName();

    /**
     * Latest fix, static so other classes and saveInitialPosition can read it without binding;
     * seeded by getLastLocation and replaced on every update.
     */
    public static Location mLocation;
    /**
     * A value of 0.0 in either coordinate means there is no previous point yet, so onNewLocation
     * skips speed and distance work until one fix has been stored here or saveInitialPosition has
     * run.
     */
    private static double prevLat = 0.0;
    private static double prevLong = 0.0;

    public static final String ACTION_BROADCAST = PACKAGE_NAME + ".broadcast";

    /**
     * The extra value is a "latitude,longitude" string, not a Location object.
     */
    public static final String EXTRA_LOCATION = PACKAGE_NAME + ".location";
    /**
     * Set to true only on the intent behind the notification's cancel action; onStartCommand uses
     * it to tell that tap apart from an ordinary start.
     */
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME +
            ".started_from_notification";

    private final IBinder mBinder = new LocalBinder();

    private LocationRequest mLocationRequest;
    private Long currentTime;
    private Long previousTime;
    private DriverLocations driverLocations;
    private double currentSpeed;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private NotificationManager mNotificationManager;
    /**
     * True between a configuration change and the next bind, so an unbind caused by the client
     * being recreated does not promote the service to the foreground.
     */
    private boolean mChangingConfiguration = false;

    /**
     * Requested period in milliseconds; with the 2 m smallest displacement, fixes may arrive less
     * often when the device barely moves.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 2000;
    /**
     * Equal to the interval, so fixes are not accepted faster than every two seconds.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 1;
    /**
     * The same id is used by startForeground and by notify in onNewLocation, so each fix replaces
     * the text of the one service notification.
     */
    private static final int NOTIFICATION_ID = 12345678;

    /**
     * Highest sampled speed in km/h; this class only ever raises it, in onNewLocation.
     */
    public static double maxSpeed;
    /**
     * Route trail built from "lat,lng|" entries, with a parallel speed trail of "speed," entries;
     * saveInitialPosition clears and seeds both.
     */
    public static String roadString = "";
    public static String speedString = "";
    public static double newLat, newLong;
    /**
     * Cycles 2, 4, …, 18, then 0, so route sampling happens on every tenth fix that passes the
     * trip gate in onNewLocation.
     */
    public static int countLocation;

    public double newDist = 0;

    /**
     * checkSpeed is the km/h value used for the overspeed test; newSpeedofVehicle holds the last
     * speed from calculateVehicleSpeed and is also the speed sent with owner notifications.
     */
    public static double checkSpeedForAutoStart, checkSpeed, newSpeedofVehicle;
    public boolean startCalSpeed = false;
    public static int AutoTripStartCount;
    /**
     * Grows by 2 for each overspeed fix; reaching 4 triggers the alert and reaching 8 wraps it
     * back to 0.
     */
    public int isMaxSpeedCount = 0;
    private static final String CHANNEL_ID = "channel_01";

    FirebaseFirestore fDb;
    DocumentReference locRef;
    private double curTime = 0;
    /**
     * Limits owner pushes to one per overspeed spell: cleared when a push is sent, set again once
     * a checked fix is at or under the limit.
     */
    Boolean isSendPushNotification = true;

    /**
     * A value of -1.0 means no trip speed has been recorded yet, so the first measured fix is not
     * compared.
     */
    private double previousSpeed = -1.0;

    public LocationUpdatesService() {}

    @Override
    public void onCreate() {
        // Initialises the shared Singleton with a context; the later Singleton.instance() calls
        // take none, so this has to run first.
        Singleton.instance(getApplicationContext());
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Only the newest fix of each delivered batch is processed.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                try {
                    onNewLocation(locationResult.getLastLocation());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        createLocationRequest();
        // Seeds mLocation with the cached fix so the notification text and saveInitialPosition
        // have a position before the first update.
        getLastLocation();

        String language = Singleton.instance().fetchValueString("language");
        // A stored Bengali code switches the base context to Bengali, and an absent or "null"
        // value falls back to English; any other value leaves the locale as it is.
        if (language != null && language.equals("null") == false) {
            if (language.equals(getString(R.string.Change_language_bengali_short))) {
                changeLanguageContext.setLocaleContext(LocationUpdatesService.this.getBaseContext(), getString(R.string.Change_language_bengali_short).toLowerCase());
            } else if (language.equals(getString(R.string.Change_language_english_short))) {
                changeLanguageContext.setLocaleContext(LocationUpdatesService.this.getBaseContext(), getString(R.string.Change_language_english_short).toLowerCase());
            }
        } else {
            changeLanguageContext.setLocaleContext(LocationUpdatesService.this.getBaseContext(), getString(R.string.Change_language_english_short).toLowerCase());
        }

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        fDb = FirebaseFirestore.getInstance();
        String phone = Singleton.instance().fetchValueString("phone");
        // Without a stored phone number, locRef stays null here and saveDriverLocation tries again
        // on each write.
        if (phone != null)
            locRef = fDb.collection("driverLocations").document(phone);
        driverLocations = new DriverLocations();

        // Channels exist only from API 26 onward; on older versions the notification carries no
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);

            mNotificationManager.createNotificationChannel(mChannel);
        }

        // Resets the shared location queue and its insert counter for a fresh run.
        AppConstants.locationQueue = new LinkedList<>();
        AppConstants.q_insert_Counter = 0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Service started");

        // The notification's cancel action arrives with this extra set and opens the dialog; any
        // other start resets the shared queue instead.
        boolean startedFromNotification = intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION, false);

        if(startedFromNotification) {
            showDialog();
        } else {
            AppConstants.locationQueue = new LinkedList<>();
            AppConstants.q_insert_Counter = 0;
        }
        // Asks the system to recreate the service with the last delivered intent if it is killed
        // after this start.
        return START_REDELIVER_INTENT;
    }

    /**
     * Shows a system overlay dialog that asks whether to stop sharing location; an overlay window
     * is needed because a service has no activity to host a dialog.
     */
    private void showDialog() {
        // Without the overlay permission the dialog window cannot be added, so the user is sent to
        // grant it instead.
        if (!Settings.canDrawOverlays(this)) {
            Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(permissionIntent);
            return;
        }
        // The application context is enough only because the window type set below is an overlay
        // type.
        AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
        builder.setTitle(getString(R.string.share_location_off_modal_title));
        builder.setMessage(getString(R.string.share_location_off_modal_des));
        // Confirming saves location and auto-trip as off, stops updates, tells the owner with only
        // isLocationOff set, and then ends the service.
        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            Singleton.instance().storeValueString("location", "off");
            Singleton.instance().storeValueString("AutoTrip", "false");
            removeLocationUpdates();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Camera_trip_overspeed_and_trip_history_toast_no), Toast.LENGTH_SHORT).show();
            SendFcmNotificationToVehicleOwner(false,false,false,true,false, false);
            stopForeground(true);
            stopSelf();
        });

        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Posts an owner notification through the API. The flags pick the event, and the passenger
     * count and current speed go with it. isCallBack marks a retry after a token refresh.
     */
    private void SendFcmNotificationToVehicleOwner(Boolean starttrip, Boolean drowsiness, Boolean isMaxspeed, Boolean isLocationOff, Boolean isThreat, Boolean isCallBack) {
        String phone = Singleton.instance().fetchValueString("phone");
        String driverToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = Singleton.instance().fetchValueString("apiKey");
        Integer Passenger = Math.toIntExact(FaceGraphic.totalPassenger);
        // Rounds to two decimals; Locale.ENGLISH keeps a dot separator so parseDouble succeeds
        // under any device locale, e.g. 42.3456 becomes "42.35" and then 42.35.
        Double Speed = Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", newSpeedofVehicle));
        String language = Singleton.instance().fetchValueString("language");
        // Stays "EN" when the stored language is set but matches neither short code; an absent or
        // "null" value gives the English short string.
        String NotificationLanguage = "EN";
        if (language != null && language.equals("null") == false) {
            if (language.equals(getString(R.string.Change_language_bengali_short))) {
                NotificationLanguage = getString(R.string.Change_language_bengali_short);
            } else if (language.equals(getString(R.string.Change_language_english_short))) {
                NotificationLanguage = getString(R.string.Change_language_english_short);
            }
        } else {
            NotificationLanguage = getString(R.string.Change_language_english_short);
        }

        Api.getClient().SendFcmNotificationToVehicleOwner(phone, driverToken, apiKey, Passenger, starttrip, drowsiness, isMaxspeed, Speed, isLocationOff, NotificationLanguage, isThreat,null).enqueue(new Callback<sendFcmNotificationReq>() {
            @Override
            public void onResponse(Call<sendFcmNotificationReq> call, Response<sendFcmNotificationReq> response) {
                // HTTP errors are only logged; nothing is retried.
                if (!response.isSuccessful()) {
                    Log.e("not succcessful", "" + response.code());
                    return;
                }
                // Only a body whose data reports Success false is examined, and only its
                // AUTH_FAILED note leads to a token refresh.
                if(response.body().getData()!=null && !response.body().getData().Success){
                    if(response.body().getData().Note.equals("AUTH_FAILED")){
                        if (isCallBack != null && isCallBack) {
                            // Token was already refreshed once; don't retry again
                            Log.i("auth_issue", "SendFcmNotificationToVehicleOwner");
                        }else {
                            RefreshTokenTask getnewtoken = new RefreshTokenTask(getApplicationContext());
                            // The retry is sent once the refresh task has finished.
                            getnewtoken.executeThen(newToken -> {
                                if(newToken!=null) {
                                    // The token is stored first because the retried call reads
                                    // AuthToken from Singleton again; passing true as isCallBack
                                    // means a second AUTH_FAILED is only logged.
                                    Singleton.instance().storeValueString("AuthToken", newToken);
                                    SendFcmNotificationToVehicleOwner(starttrip, drowsiness, isMaxspeed, isLocationOff, isThreat,true);
                                }else{
                                    Log.i("auth_issue", "SendFcmNotificationToVehicleOwner");
                                }
                            });
                        }
                    }else {
                        Log.i("auth_issue", "SendFcmNotificationToVehicleOwner");
                    }
                }
            }

            @Override
            public void onFailure(Call<sendFcmNotificationReq> call, Throwable t) {
                Log.e("error", String.valueOf(t.getMessage()));
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Marks that the coming unbind comes from recreation, not from the client leaving.
        mChangingConfiguration = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "in onBind()");
        stopForeground(true);
        mChangingConfiguration = false;
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        // Same handling as onBind for clients coming back; this path is reached because onUnbind
        // returns true.
        Log.i(TAG, "in onRebind()");
        stopForeground(true);
        mChangingConfiguration = false;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "Last client unbound from service");
        if (!mChangingConfiguration && Utils.requestingLocationUpdates(this)) {
            Log.i(TAG, "Starting foreground service");
            startForeground(NOTIFICATION_ID, getNotification());
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Location updates are not removed here; removeLocationUpdates does that before stopSelf.
        super.onDestroy();
    }

    /**
     * Reapplies the stored language, makes sure the channel exists, records that updates are
     * requested, starts the service, and then registers the callback.
     */
    public void requestLocationUpdates() {
        String language = Singleton.instance().fetchValueString("language");
        if (language != null && language.equals("null") == false) {
            if (language.equals(getString(R.string.Change_language_bengali_short))) {
                changeLanguageContext.setLocaleContext(LocationUpdatesService.this.getBaseContext(), getString(R.string.Change_language_bengali_short).toLowerCase());
            } else if (language.equals(getString(R.string.Change_language_english_short))) {
                changeLanguageContext.setLocaleContext(LocationUpdatesService.this.getBaseContext(), getString(R.string.Change_language_english_short).toLowerCase());
            }
        } else {
            changeLanguageContext.setLocaleContext(LocationUpdatesService.this.getBaseContext(), getString(R.string.Change_language_english_short).toLowerCase());
        }

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);

            mNotificationManager.createNotificationChannel(mChannel);
        }

        Log.i(TAG, "Requesting location updates");
        Utils.setRequestingLocationUpdates(this, true);
        // Starting the service puts it in the started state, so it keeps running after the last
        // client unbinds instead of ending with the binding.
        startService(new Intent(getApplicationContext(), LocationUpdatesService.class));
        try {
            // Callbacks are delivered on the calling thread's looper.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback, Looper.myLooper());
        } catch (SecurityException unlikely) {
            // Permission was refused, so the stored flag is rolled back and onUnbind will not
            // promote a service that gets no fixes.
            Utils.setRequestingLocationUpdates(this, false);
            Log.e(TAG, "Lost location permission. Could not request updates. " + unlikely);
        }
    }

    /**
     * Unregisters the callback, records that updates are off and stops the service; while a client
     * is still bound, it stays alive until that client unbinds.
     */
    public void removeLocationUpdates() {
        Log.i(TAG, "Removing location updates");
        try {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            Utils.setRequestingLocationUpdates(this, false);
            stopSelf();
        } catch (SecurityException unlikely) {
            // Removal failed, so the flag stays true to match the request that is still active.
            Utils.setRequestingLocationUpdates(this, true);
            Log.e(TAG, "Lost location permission. Could not remove updates. " + unlikely);
        }
    }

    /**
     * Builds the service notification. Its text is the last fix, one action opens
     * AppsettingsActivity, and the other restarts this service with the notification flag so
     * onStartCommand shows the turn-off dialog.
     */
    private Notification getNotification() {
        Intent intent = new Intent(this, LocationUpdatesService.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String text = Utils.getLocationText(mLocation);
        intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION,true);

        PendingIntent servicePendingIntent;
        // From API 31 a PendingIntent must state its mutability; the service intent's extras are
        // fixed, so it is immutable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            servicePendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }else{
            servicePendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        final Intent intent1 = new Intent(this, AppsettingsActivity.class);
        PendingIntent activityPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activityPendingIntent = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_MUTABLE);
        }else{
            activityPendingIntent = PendingIntent.getActivity(this, 0, intent1, 0);
        }


        // setOnlyAlertOnce keeps the notify call made on every fix from sounding or vibrating
        // again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .addAction(R.drawable.ic_launch, getString(R.string.launch_activity),
                        activityPendingIntent)
                .addAction(R.drawable.ic_cancel, getString(R.string.remove_location_updates),
                        servicePendingIntent)
                .setContentText(text)
                .setOnlyAlertOnce(true)
                .setContentTitle(Utils.getLocationTitle(this))
                .setOngoing(true)
                .setSound(null)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(text)
                .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }

        return builder.build();
    }

    private void getLastLocation() {
        try {
            // The listener runs asynchronously, so mLocation may still be null when onCreate
            // returns; a failed or empty result leaves it unchanged.
            mFusedLocationClient.getLastLocation()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLocation = task.getResult();
                        } else {
                            Log.w(TAG, "Failed to get location.");
                        }
                    });
        } catch (SecurityException unlikely) {
            Log.e(TAG, "Lost location permission." + unlikely);
        }
    }

    /**
     * Handles one fix in order: trip metrics, the previous-point update, the local broadcast, the
     * notification refresh and the Firestore write.
     */
    private void onNewLocation(Location location) throws JSONException {
        mLocation = location;

        if (mLocation != null) {
            newLat = mLocation.getLatitude();
            newLong = mLocation.getLongitude();
            // This fix and the previous one must both be non-zero, so the first fix of a run only
            // seeds prevLat and prevLong.
            if(HomeActivity.isTripStarted && (newLat != 0.0) && (newLong != 0.0) && (prevLat != 0.0) && (prevLong != 0.0)) {

                // The speed comes from the fix's own reported speed; prevLat and prevLong are
                // passed but play no part in it.
                currentSpeed = calculateVehicleSpeed(mLocation, prevLat, prevLong);
                currentTime = System.currentTimeMillis() / 1000;

                // Skips the first measured fix and any fix with unchanged speed, which also keeps
                // acceleration from being zero in the divisions below.
                if (previousSpeed != -1.0 && previousSpeed != currentSpeed) {
                    double acceleration = checkAcceleration(previousSpeed, currentSpeed);
                    long deltaTime = currentTime - previousTime;

                    if (acceleration > 0) {
                        // acceleration is a change in km/h over deltaTime seconds; e.g. 20 to 35
                        // km/h two seconds apart gives 15 and a score of 2 * 10 / 15 ≈ 1.33,
                        // counted when at or below HighAccelerationThreshold.
                        if ((deltaTime * 10 / acceleration) <= HomeActivity.HighAccelerationThreshold) {
                            HomeActivity.HighAccelerationCounter++;
                        }
                    } else {
                        // Braking uses the magnitude: 35 to 20 km/h in two seconds gives -15,
                        // negated to 15, and the same 1.33 score is checked against
                        // HarshBrakingThreshold.
                        if ((deltaTime * 10 / (acceleration * (-1))) <= HomeActivity.HarshBrakingThreshold) {
                            HomeActivity.HarshBrakingCounter++;
                        }
                    }
                }
                // Stored only on measured fixes, so deltaTime spans from the previous measured
                // fix, not the previous raw one.
                previousSpeed = currentSpeed;
                previousTime = currentTime;
            }

            if(HomeActivity.isTripStarted && (newLat != 0.0) && (newLong != 0.0) && (prevLat != 0.0) && (prevLong != 0.0)) {
                // Read again from the same fix, so it equals currentSpeed.
                checkSpeed = calculateVehicleSpeed(mLocation, prevLat, prevLong);
                // Haversine distance in km times 1000 gives metres from the previous point.
                double refreshedDistance = CalculationByDistance(mLocation.getLatitude(), mLocation.getLongitude(), prevLat, prevLong) * 1000;
                // Overspeed is judged only on normal trips with a positive limit and an IN_VEHICLE
                // activity, and only when speed and distance both exceed 6 (km/h and metres), so
                // slow creep and small position jitter are ignored.
                if (HomeActivity.vehicleMaxSpeed > 0 && checkSpeed > 6 && refreshedDistance > 6 && HomeActivity.isTripStartedNormal && AppConstants.ActivityLabel.equals("IN_VEHICLE")) {
                    if (checkSpeed > HomeActivity.vehicleMaxSpeed) {
                        isMaxSpeedCount = isMaxSpeedCount + 2;
                        // Overspeed fixes since the last reset run 2, 4 (alert), 6, 8 (reset to
                        // 0), 2, 4 (alert), so alerts fire on the 2nd, 6th, 10th such fix and so
                        // on.
                        if (isMaxSpeedCount == 4) {
                            HomeActivity.playMaxSpeedAlertSound();
                            HomeActivity.overSpeedCounter++;
                            if(isSendPushNotification){
                                isSendPushNotification = false;
                                // Only the first alert of a spell reaches the owner; later alerts
                                // in the same spell only play the sound.
                                SendFcmNotificationToVehicleOwner(false,false,true,false, false, false);
                            }
                        } else if (isMaxSpeedCount == 8) {
                            isMaxSpeedCount = 0;
                        }
                    } else {
                        // A checked fix at or under the limit ends the spell; fixes that fail the
                        // gate above leave the counter untouched.
                        isSendPushNotification = true;
                        isMaxSpeedCount = 0;
                    }
                }
                // Counts every fix that passes the trip gate, moving or not, so the zero case
                // comes round on every tenth one.
                countLocation = countLocation + 2;
                if (countLocation == 20) {
                    countLocation = 0;
                }
                // On that tenth fix the speed is read again; if it exceeds 6 km/h over more than 6
                // m, the point and speed are appended and the maximum may rise.
                if (countLocation == 0) {

                    newSpeedofVehicle = calculateVehicleSpeed(mLocation, prevLat, prevLong);

                    if(newSpeedofVehicle > 6 &&  refreshedDistance>6 ){
                        roadString = roadString + String.valueOf(newLat) + "," + String.valueOf(newLong) + "|";
                        speedString = speedString + String.valueOf(newSpeedofVehicle) + ",";
                        if (newSpeedofVehicle > maxSpeed) {
                            maxSpeed = newSpeedofVehicle;
                        }
                    }
                }
            }

            // Updated for every non-null fix, on a trip or not, so the next fix always measures
            // from this one.
            prevLat = newLat;
            prevLong = newLong;
        }

        // Broadcast and notification run for every fix, with the position as a "lat,lng" string
        // for local receivers.
        Intent intent = new Intent(ACTION_BROADCAST);
        intent.putExtra(EXTRA_LOCATION, mLocation.getLatitude() + "," + mLocation.getLongitude());
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        mNotificationManager.notify(NOTIFICATION_ID, getNotification());

        // The coordinates are set before the connectivity check, so a fix taken offline is not
        // written; the next connected fix replaces the document.
        GeoPoint Coordinates = new GeoPoint(mLocation.getLatitude(),mLocation.getLongitude());
        driverLocations.setCoords(Coordinates);
        if(mLocation != null){
            ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only mobile and Wi-Fi networks count; other connected transports do not trigger a
            // write.
            NetworkInfo mobileInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)){
                saveDriverLocation();
            }
        }

    }
    private void startTrip() {
        HomeActivity.isVoice = true;
        Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }


    /**
     * Restarts both trails at the current fix and makes it the previous point, so the next trip
     * fix measures from here; nothing changes if no fix is known yet.
     */
    public static void saveInitialPosition() {
        if (mLocation != null) {
            newLat = mLocation.getLatitude();
            newLong = mLocation.getLongitude();
            prevLat = newLat;
            prevLong = newLong;

            roadString = "";
            speedString = "";

            roadString = roadString + String.valueOf(newLat) + "," + String.valueOf(newLong) + "|";
            // The first speed entry is whatever newSpeedofVehicle last held.
            speedString = speedString + String.valueOf(newSpeedofVehicle) + ",";
        }
    }

    /**
     * Haversine great-circle distance in km on a 6371 km sphere, symmetric in its two points; e.g.
     * points 0.001° of latitude apart give about 0.111 km.
     */
    public static double CalculationByDistance(double prevLat, double prevLong, double lat, double lng) {
        double Radius = 6371;// radius of earth in Km

        double dLat = Math.toRadians(lat - prevLat);
        double dLng = Math.toRadians(lng - prevLong);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double haversine = sindLat * sindLat
                + Math.cos(Math.toRadians(prevLat)) * Math.cos(Math.toRadians(lat)) * sindLng * sindLng;
        double centralAngle = 2 * Math.asin(Math.sqrt(haversine));
        double Distance = Radius * centralAngle;
        return Distance;
    }

    private double calculationBydistance(double lat1, double lng1, double lat2, double lng2) {

        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = Math.toRadians(lat2 - lat1);
        double b = Math.toRadians(lng2 - lng1);
        double s = 2 * Math.asin(Math.sqrt(Math.sin(a / 2) * Math.sin(a / 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(b / 2) * Math.sin(b / 2)));
        s = s * 6371000.785;
        return s;
    }

    /**
     * Returns the fix's speed converted from m/s to km/h (10 m/s gives 36), or 0 when the fix has
     * no speed; it also stores the result in the static newSpeedofVehicle that other code reads.
     */
    private double calculateVehicleSpeed(Location location, double newLat, double newLng) {
        long curTime = System.currentTimeMillis();
        newLat = location.getLatitude();
        newLng = location.getLongitude();
        if (location.hasSpeed()) {
            // m/s to km/h
            newSpeedofVehicle = (location.getSpeed()) * 3.6;
        } else {
            newSpeedofVehicle = 0;
            this.curTime = curTime;
        }
        return newSpeedofVehicle;
    }

    /**
     * Writes the whole DriverLocations object over the document named by the phone number,
     * creating locRef here if the number was unknown at creation; failures are only logged.
     */
    private void saveDriverLocation() {
        if (locRef == null) {
            String phone = Singleton.instance().fetchValueString("phone");
            if (phone != null)
                locRef = fDb.collection("driverLocations").document(phone);
        }
        if((locRef!=null) && (driverLocations!=null) && (mLocation!=null)) {
            locRef
            .set(driverLocations)
            .addOnSuccessListener(documentReference -> {
            })
            .addOnFailureListener(e -> {
                Log.d("not saved: ", String.valueOf(e.getMessage()));
            });
        }
    }

    private void createLocationRequest() {
        // High accuracy every 2 s, with at least 2 m of movement between delivered fixes.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(2);
    }

    /**
     * Reports whether an instance of this class runs as a foreground service, found by class name
     * in the running-services list.
     */
    public boolean serviceIsRunningInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                Integer.MAX_VALUE)) {
            if (getClass().getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the started flag of the first running service whose class name matches, or false if
     * none does.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return service.started;
            }
        }
        return false;
    }

    /**
     * Hands bound clients the service instance so they can call requestLocationUpdates and
     * removeLocationUpdates directly.
     */
    public class LocalBinder extends Binder {
        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }
    /**
     * Signed difference in km/h: positive when speeding up, negative when slowing down.
     */
    private double checkAcceleration(double prevSpeed, double curSpeed) {
        return curSpeed - prevSpeed;
    }
}
