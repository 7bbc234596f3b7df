/*
 * Runs as a foreground Android service that asks the fused location provider for high-accuracy
 * fixes and, on each delivered result, updates shared static state in AppConstants, refreshes its
 * ongoing notification and passes the fix to trip, auto-trip, speed breaker and live location
 * tasks. onCreate builds the request, the Firestore document reference and fresh queues, then
 * checks location settings before requesting updates. onStartCommand creates the channel and
 * promotes the service to the foreground. The notification's cancel action restarts this same
 * service with a flag, which makes onStartCommand show an overlay dialog asking whether to turn
 * location sharing off.
 */
package com.tallador.digitaldriver.Services.LocationServiceNew;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.AppSettings.AppsettingsActivity;
import com.tallador.digitaldriver.Screens.CameraTrip.CameraXLivePreviewActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Services.LocationServiceNew.modelClasses.DriverLocations;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.AutoTripTask;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.LocationRelatedTasks;
import com.tallador.digitaldriver.Task.ServiceStatus;
import com.tallador.digitaldriver.Task.SingletonTask;
import com.tallador.digitaldriver.Task.SpeedbreakerTask;
import com.tallador.digitaldriver.Task.TripTasks;

import java.util.LinkedList;

/**
 * Foreground service that receives location updates from the {@link FusedLocationProviderClient}
 * and feeds them into the trip, speed breaker and live location tracking tasks while keeping
 * an ongoing notification with the current location.
 */
public class LocationUpdateServiceNew extends Service {

    /**
     * Static so that the static getLastLocation can reach it; it is assigned only in onCreate.
     */
    static FusedLocationProviderClient fusedLocationProviderClient;

    /**
     * Built once in onCreate and reused both for the settings check and for the update request.
     */
    LocationRequest locationRequest;

    FirebaseFirestore fDb;
    /**
     * Stays null when no phone number is saved; it is still passed on to UpdateDriverLocation as
     * is.
     */
    DocumentReference locRef;

    /**
     * Replaced with a new instance on every onStartCommand, so any state it holds restarts with
     * each start intent.
     */
    private DriverLocations driverLocations;


    private static final String PACKAGE_NAME =
            "com.tallador.digitaldriver.Services.LocationUpdatesForegroundService";

    /**
     * Key of the boolean extra that marks intents coming from the notification's cancel action.
     */
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME +
            ".started_from_notification";

    NotificationManager manager;
    /**
     * The same id is used for startForeground and for the notify call in the callback, so each
     * update replaces the foreground notification instead of adding one.
     */
    int Notification_Id = 1001;

    public static String roadString = "";
    public static String speedString = "";
    public static double maxSpeed = 0;

    public LocationUpdateServiceNew() {
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Gives the Singleton the application context here; later code in this class calls the
        // no-argument instance().
        Singleton.instance(getApplicationContext());
        String value = SingletonTask.GetString("language");
        AppLanguage.SetLanguageContext(getApplicationContext(), value);

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());

        // A fix is delivered at most every 2000 ms and only after the device has moved at least 2
        // metres, so a parked vehicle produces few or no callbacks.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(2000);
        locationRequest.setSmallestDisplacement(2);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        fDb = FirebaseFirestore.getInstance();
        String mobile = SingletonTask.GetString("phone");

        if (mobile != null) {
            locRef = fDb.collection("driverLocations").document(mobile);
        }

        driverLocations = new DriverLocations();
        // Resets the shared queues, the in-vehicle flag and the insert counter for each newly
        // created service.
        AppConstants.locationQueue = new LinkedList<>();
        AppConstants.driverInVehicleQueue = new LinkedList<>();
        AppConstants.isDriverInVehicle = false;
        AppConstants.q_insert_Counter = 0;

        // Updates are requested only from here, so they start at most once per service creation.
        checkSettingsAndStartLocationUpdates();
    }


    @Override
    public int onStartCommand(Intent intent, int i, int startId) {

        // On Android O and later a foreground notification must name an existing channel, so the
        // channel is created before startForeground.
        createNotificationChannel();

        boolean startedFromNotification = intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION,
                false);

        // Called on every start, including the cancel-action path, so the service stays in the
        // foreground while the dialog is shown.
        startForeground(Notification_Id, getNotification());
        // A start from the notification keeps the current queues and state; any other start clears
        // them as onCreate does.
        if (startedFromNotification) {
            showDialog();
        } else {
            AppConstants.locationQueue = new LinkedList<>();
            AppConstants.driverInVehicleQueue = new LinkedList<>();
            AppConstants.isDriverInVehicle = false;
            AppConstants.q_insert_Counter = 0;
        }

        driverLocations = new DriverLocations();

        // If the process is killed, the system recreates the service and redelivers the last
        // intent, so a redelivered cancel-action intent shows the dialog again.
        return START_REDELIVER_INTENT;
    }


    /**
     * Called at start and on every fix, so the content text always reflects
     * AppConstants.newLocation at that moment.
     */
    private Notification getNotification() {
        Intent intent = new Intent(this, LocationUpdateServiceNew.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true);


        PendingIntent servicePendingIntent;
        // From Android S on, a mutability flag is required; below S, FLAG_UPDATE_CURRENT also
        // replaces the extras of an existing pending intent with request code 0.
        if (Build.VERSION.SDK_INT >= Build. VERSION_CODES. S) {
            servicePendingIntent = PendingIntent.getService(this, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            servicePendingIntent = PendingIntent.getService(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        PendingIntent activityPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activityPendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, AppsettingsActivity.class),
                    PendingIntent.FLAG_MUTABLE);
        } else {
            activityPendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, AppsettingsActivity.class), 0);
        }

        // setOnlyAlertOnce keeps the repeated notify calls, roughly every two seconds while
        // moving, from alerting the user again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.location_channelId))
                .addAction(R.drawable.ic_launch, getString(R.string.launch_activity),
                        activityPendingIntent)
                .addAction(R.drawable.ic_cancel, getString(R.string.remove_location_updates),
                        servicePendingIntent)
                .setContentTitle(LocationUtils.getLocationTitle(getApplicationContext()))
                .setContentText(LocationUtils.getLocationText(AppConstants.newLocation))
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setSound(null)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis());

        return builder.build();
    }


    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The manager field is assigned only here, so below Android O it stays null and the
            // location callback skips refreshing the notification.
            NotificationChannel channel = new NotificationChannel(getString(R.string.location_channelId), "Foreground notification", NotificationManager.IMPORTANCE_LOW);

            // Get the NotificationManager instance
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Create the NotificationChannel
            manager.createNotificationChannel(channel);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }


    /**
     * Updates are requested whether the settings check succeeds or fails; on failure results
     * arrive once the location settings are satisfied.
     */
    private void checkSettingsAndStartLocationUpdates() {
        LocationSettingsRequest locationSettingsRequest =
                new LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest)
                        .build();

        Task<LocationSettingsResponse> locationSettingsResponseTask =
                LocationServices.getSettingsClient(getApplicationContext())
                        .checkLocationSettings(locationSettingsRequest);

        locationSettingsResponseTask.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Location settings are satisfied, start location updates
                startLocationUpdates();
            }
        });

        locationSettingsResponseTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Location settings are not satisfied; no resolution is attempted from the service
                if (e instanceof ResolvableApiException) {
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                }
                startLocationUpdates();
            }
        });

    }


    private void startLocationUpdates() {
        // Returns without requesting anything if neither fine nor coarse permission is granted;
        // nothing else in this class retries, so updates stay off until the service is created
        // again.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // No location permission granted
            return;
        }

        // Callbacks run on the main looper, the same thread as the dialog and the static flags
        // read from HomeActivity.
        fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }


    private void stopLocationUpdates() {
        fusedLocationProviderClient.removeLocationUpdates(locationCallback);
    }


    /**
     * Runs once per delivered result and always uses the last location in it. Speed and distance
     * are computed first because most of the tasks below take them as arguments, and newLocation
     * is set before the notification is rebuilt so that it shows the new fix.
     */
    LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);

            if (locationResult == null) return;

            // Reapplies the saved language on each fix so the strings in the rebuilt notification
            // follow the current setting.
            String value = SingletonTask.GetString("language");
            AppLanguage.SetLanguageContext(getApplicationContext(), value);

            AppConstants.newLocation = locationResult.getLastLocation();
            if (manager != null) {
                manager.notify(Notification_Id, getNotification());
            }
            // The counter goes back to zero and the flag is set on every fix, telling other code
            // that updates are still arriving.
            AppConstants.LocationUpdatingCounterPerSec = 0;
            AppConstants.isLocationUpdating = true;
            AppConstants.Speed = TripTasks.CalculateVehicleSpeed(locationResult.getLastLocation());
            // The value returned by CalculationDistance2 is multiplied by 1000 before it is stored
            // and handed to the tasks.
            AppConstants.Distance = (TripTasks.CalculationDistance2(locationResult.getLastLocation())) * 1000;
            // While a normal trip runs, the distance is saved and the trip tasks get the fix;
            // otherwise the fix goes only to AutoTripTask.
            if (HomeActivity.isTripStartedNormal) {
                TripTasks.AddDistanceToSqlDB(AppConstants.Distance);
            }
            if (!HomeActivity.isTripStartedNormal) {
                AutoTripTask.AutoTripTask(getApplicationContext(), locationResult.getLastLocation(), AppConstants.Speed, AppConstants.Distance);
            }
            if (HomeActivity.isTripStartedNormal) {
                LocationRelatedTasks.UpdateBrakeAcceleration(AppConstants.Speed);
            }
            if (HomeActivity.isTripStartedNormal) {
                LocationRelatedTasks.MaxSpeedUpdate(getApplicationContext(), locationResult.getLastLocation(), AppConstants.Speed, AppConstants.Distance);
            }
            if (HomeActivity.isTripStartedNormal) {
                LocationRelatedTasks.SaveLocationSpeedString(AppConstants.Speed, AppConstants.Distance, locationResult.getLastLocation());
            }
            // The in-vehicle check stops being called once isDriverInVehicle becomes true.
            if (HomeActivity.isTripStartedNormal && !AppConstants.isDriverInVehicle) {
                TripTasks.CheckDriverInVehicle(getApplicationContext(), AppConstants.Speed, AppConstants.Distance);
            }
            // On Android Q and later the speed breaker fetch also requires background location
            // permission. The flag is cleared before the call, so the fetch happens once until
            // other code sets callShakeDataWithinRadius back to true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
                ) {
                    if (HomeActivity.isTripStartedNormal && AppConstants.callShakeDataWithinRadius && CameraXLivePreviewActivity.isInternet) {
                        AppConstants.callShakeDataWithinRadius = false;
                        SpeedbreakerTask.GetSpeedbreakerCoordinatesWithinRadius(getApplicationContext());
                    }
                }
            } else {
                if (HomeActivity.isTripStartedNormal && AppConstants.callShakeDataWithinRadius && CameraXLivePreviewActivity.isInternet) {
                    AppConstants.callShakeDataWithinRadius = false;
                    SpeedbreakerTask.GetSpeedbreakerCoordinatesWithinRadius(getApplicationContext());
                }
            }
            if (HomeActivity.isTripStartedNormal && HomeActivity.HighSpeedWarningFeature) {
                SpeedbreakerTask.IsNewMaxRadiusSpeedbreakerDataRequiredNow(getApplicationContext());
            }
            // An alert lookup happens only at or above the threshold; for example, with a
            // threshold of 20 a speed of 19 skips it and 20 triggers it.
            if (HomeActivity.isTripStartedNormal
                    && AppConstants.Speed >= AppConstants.SBThresholdForAlert
                    && AppConstants.isSBAlertEnabled
                    && HomeActivity.SpeedBreakerWarningFeature
            ) {
                SpeedbreakerTask.getSpeedbreakerDataToAlert(getApplicationContext(), locationResult.getLastLocation());
            }
            // The flag is set before the read, so the package type is loaded at most once until
            // other code resets the flag; a missing value leaves UserPackageTypeDuringTrip
            // unchanged.
            if (!AppConstants.UserPackageTypeDuringTripChecked) {
                AppConstants.UserPackageTypeDuringTripChecked = true;
                String packageType = Singleton.instance().fetchValueString("packageType");
                if (packageType != null) {
                    AppConstants.UserPackageTypeDuringTrip = Integer.parseInt(packageType);
                }
            }
            // Both feature checks must pass. A missing live_location_tracking setting is stored as
            // "true", so tracking is on by default, and parseBoolean treats any text other than
            // "true" (ignoring case) as off.
            if (GetSavedData.IsFeatureAvailable(getApplicationContext(), AppConstants.feature_location_tracking)
                    && GetSavedData.IsFreeFeatureAvailable(getApplicationContext(), AppConstants.feature_location_tracking)
            ) {
                String live_location_tracking = Singleton.instance().fetchValueString("live_location_tracking");
                if (live_location_tracking == null) {
                    live_location_tracking = "true";
                    Singleton.instance().storeValueString("live_location_tracking", live_location_tracking);
                }
                if (Boolean.parseBoolean(live_location_tracking)) {
                    LocationRelatedTasks.UpdateDriverLocation(getApplicationContext(), locationResult.getLastLocation(), driverLocations, locRef);
                }
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the notification and unregisters the callback so no fixes arrive after the
        // service ends.
        stopForeground(true);
        stopSelf();
        stopLocationUpdates();
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app away from recents stops tracking in the same way onDestroy does.
        stopForeground(true);
        stopSelf();
        stopLocationUpdates();
        super.onTaskRemoved(rootIntent);
    }


    /**
     * Shown when the notification's cancel action restarts the service. Yes turns location and
     * auto trip off, stops the service, shows a toast and notifies the vehicle owner; No only
     * closes the dialog.
     */
    private void showDialog() {
        // Without the overlay permission the dialog window cannot be added, so the user is sent to
        // grant it instead.
        if (!Settings.canDrawOverlays(getApplicationContext())) {
            Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(permissionIntent);
            return;
        }
        // The application context has no activity window, so the dialog relies on the overlay
        // window type set below.
        AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
        builder.setTitle(getString(R.string.share_location_off_modal_title));
        builder.setMessage(getString(R.string.share_location_off_modal_des));

        // add a button
        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            SingletonTask.SaveString("location", "off");
            SingletonTask.SaveString("AutoTrip", "false");
            // LocationRelatedTasks stops the service only when it is reported running;
            // stopForeground and stopSelf below then run either way.
            if (ServiceStatus.isMyServiceRunning(LocationUpdateServiceNew.class, getApplicationContext())) {
                LocationRelatedTasks.StopLocationService(getApplicationContext());
            }
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Camera_trip_overspeed_and_trip_history_toast_no), Toast.LENGTH_SHORT).show();
            LocationRelatedTasks.SendFcmNotificationToVehicleOwner(getApplicationContext(), AppConstants.Speed, false, false, false, true, false, false);
            stopForeground(true);
            stopSelf();
        });
        // add another button
        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.dismiss());

        // create and show the alert dialog
        AlertDialog dialog = builder.create();

        // Uses TYPE_APPLICATION_OVERLAY on Android O and later and TYPE_SYSTEM_ALERT before that,
        // both allowed by the overlay permission checked above.
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        // Taps outside do not close it, so the user must choose Yes or No.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }


    /**
     * Returns the cached AppConstants.newLocation right away, which is null until a fix has been
     * stored; the provider's last location, if one exists, replaces the cache only when the
     * asynchronous task finishes, so a later call sees it.
     */
    public static Location getLastLocation() {
        try {
            // Refresh the cached location asynchronously; the current cached value is returned right away
            fusedLocationProviderClient.getLastLocation()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful() && task.getResult() != null) {
                            AppConstants.newLocation = task.getResult();
                        }
                    });
        } catch (SecurityException se) {
            // Location permission missing; fall back to the cached location
        }
        return AppConstants.newLocation;
    }


}
