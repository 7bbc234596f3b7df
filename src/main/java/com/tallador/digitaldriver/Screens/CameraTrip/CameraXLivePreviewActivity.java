/*
 * Runs a driving trip on screen: on creation it starts the trip unless one is already running,
 * registers one receiver for all trip-time local broadcasts, starts a one-second main-thread
 * ticker and binds the front camera to face detection. Trip state sits in static fields here, in
 * HomeActivity and AppConstants statics, and in Singleton keys such as "oldtripid", so a recreated
 * screen carries on with the same trip. Each analysed frame goes to the face processor and, at
 * most four times a second, is saved as a JPEG into evidence lists that the evidence uploads read.
 * Broadcast events record accidents, threats, bumps and traffic reports, answer spoken prompts and
 * register geofences. endTrip runs once per trip: it builds the trip request, sends it or stores
 * it in SQLite, and then opens the summary over a fresh Home.
 */
package com.tallador.digitaldriver.Screens.CameraTrip;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.InternetNetwork.ConnectionStateMonitor;
import com.tallador.digitaldriver.MLClasses.Facedetector.FaceDetectorProcessor;
import com.tallador.digitaldriver.MLClasses.Facedetector.FaceGraphic;
import com.tallador.digitaldriver.MLClasses.GraphicOverlay;
import com.tallador.digitaldriver.MLClasses.VisionImageProcessor;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.Evidence;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.TripinfoData;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.UpdateTripWithPassengersReq;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.UpdatetripinfoReq;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.UpdatetripinfoRes;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.TrafficAlertModal.TrafficEventsFragment;
import com.tallador.digitaldriver.Screens.TripInfo.TripinfoActivity;
import com.tallador.digitaldriver.Services.LocationServiceNew.LocationUpdateServiceNew;
import com.tallador.digitaldriver.Services.Sensor.SensorService;
import com.tallador.digitaldriver.Services.SpeechRecognitionListener.SpeechRecognitionListener;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Sqlitedb.DatabaseHelper;
import com.tallador.digitaldriver.Task.AccidentTask;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.CalculateDrivingScore;
import com.tallador.digitaldriver.Task.EvidenceTasks;
import com.tallador.digitaldriver.Task.GeofenceTasks;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.LocationRelatedTasks;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.SaveAccidentEvidenceOffline;
import com.tallador.digitaldriver.Task.SaveAndSendAccidentThreatEvidenceBasic;
import com.tallador.digitaldriver.Task.SaveAndSendFullTripEvidence;
import com.tallador.digitaldriver.Task.SaveAndSendThreatEvidence;
import com.tallador.digitaldriver.Task.SaveThreatEvidenceOffline;
import com.tallador.digitaldriver.Task.ServiceStatus;
import com.tallador.digitaldriver.Task.SpeedbreakerTask;
import com.tallador.digitaldriver.Task.TTSVoicePlay;
import com.tallador.digitaldriver.Task.TimeTasks;
import com.tallador.digitaldriver.Task.TrafficAlertTask;
import com.tallador.digitaldriver.Task.TripTasks;
import com.tallador.digitaldriver.UIControl.Alert;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The live trip screen, opened by HomeActivity for every trip (extra autoStartedWithSpeech). It
 * marks the trip running and starts the trip services, runs the front camera frames through face
 * detection, acts on the trip-time local broadcasts, and on the end of the trip sends it to the
 * server (or stores it offline) and opens the trip summary.
 */
public class CameraXLivePreviewActivity extends AppCompatActivity {

    private static final String TAG = "CameraXLivePreview";
    /**
     * Request code for the camera permission; onRequestPermissionsResult matches it and calls
     * startCamera again.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 104;
    /** Seconds without a location fix after which location counts as not updating. */
    private static final int LOCATION_STALE_SECONDS = 10;
    /** Evidence frames are kept at 4 a second, the frame rate the evidence videos are encoded at. */
    private static final long EVIDENCE_FRAME_INTERVAL_MS = 250;

    /** ADD: GeofenceTasks built geofence lists without location permission; register them once it is granted. */
    public enum PendingGeofenceTask { ADD, NONE }

    /**
     * Read and reset in onResume, and only once fine location is granted; ADD then rebroadcasts
     * the parent and child geofence lists.
     */
    public static PendingGeofenceTask mPendingGeofenceTask = PendingGeofenceTask.NONE;
    /**
     * The same pending flag for the TA parent and child lists, handled separately in onResume.
     */
    public static PendingGeofenceTask TAPendingGeofenceTask = PendingGeofenceTask.NONE;
    public static PendingIntent childGeofencePendingIntent, parentGeofencePendingIntent,
            TAchildGeofencePendingIntent, TAparentGeofencePendingIntent;
    /**
     * answer() checks whether AccidentAlert is showing to decide that a spoken yes or no belongs
     * to the accident prompt.
     */
    public static Alert AccidentAlert, SBAlert, SBFixedAlert;
    public static TrafficEventsFragment trafficEventsFragment;
    /**
     * isInternet follows the connection monitor set up in onCreate; startTrip sets
     * isCameraxTripStarted and endTrip clears it, and isTripEnded moves the opposite way.
     */
    public static boolean isInternet, isCameraxTripStarted, isTripEnded;

    /**
     * Every action here goes into one IntentFilter. onEvent sends any action without its own case
     * to the default branch, so a new action added here without a case only plays the
     * enable-location prompt.
     */
    private static final String[] EVENTS = {"stopTrip-event", "pip-event", "Threat-event", "accidentEvent-event",
            "mute-unmute-event", "trafficAlert-event", "speedbreaker-event", "roadbump-event", "shake-event",
            "mini-shake-event", "sbFixedAlert-shake", "EvidenceRequest-event", "child-geofence-event",
            "parent-geofence-event", "ta-child-geofence-event", "ta-parent-geofence-event",
            "parent-remove-geofence-event", "location_off_detection-event", "background_location_off_detection-event"};

    // State of the running trip; static so it outlives a recreated screen.
    private static String tripDateTime, uniqueId, evidenceTime;
    /**
     * Distance total at trip start; the summary shows (metresDriven() - startDistance) / 1000 as
     * kilometres.
     */
    private static double startDistance;
    /**
     * Ticks counted by onSecond; it sets the pace of the periodic full-trip save and the
     * traffic-event refresh.
     */
    private static long seconds;
    /**
     * 0 until saveEvidence records an accident or threat; only the latest event's type and time
     * are sent with the trip.
     */
    private static int evidenceType;
    /**
     * Makes sure the trip-start request goes out only once per trip, even when connectivity drops
     * and returns many times.
     */
    private static boolean serverTripRequested;

    /**
     * LocalBroadcastManager delivers on the main thread, so onEvent runs on the same thread as the
     * ticker and the camera analyzer.
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onEvent(intent);
        }
    };
    /**
     * Runs on the main looper, so onSecond, and the token-refresh result posted back in sendTrip,
     * run on the UI thread.
     */
    private final Handler ticker = new Handler(Looper.getMainLooper());
    private final Runnable everySecond = new Runnable() {
        @Override
        public void run() {
            onSecond();
            // Re-posting after onSecond spaces the ticks about one second plus run time apart;
            // endTrip and onDestroy stop it with removeCallbacks.
            ticker.postDelayed(this, 1000);
        }
    };
    /**
     * Single-element arrays let AccidentTask and SpeedbreakerTask store the timer they create, so
     * answer() can cancel it later.
     */
    private final CountDownTimer[] accidentTimer = new CountDownTimer[1];
    private final CountDownTimer[] sbFixedTimer = new CountDownTimer[1];
    private DatabaseHelper db;
    private GraphicOverlay graphicOverlay;
    private VisionImageProcessor imageProcessor;
    /**
     * Starts at 0, so the first analysed frame is always saved.
     */
    private long lastEvidenceFrameMs;

    /** The drowsiness alarm (InferenceInfoGraphic alternates it with HomeActivity's wake-up voice). */
    public static void playAlarmSound() {
        HomeActivity.playBeepSound();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set up with the application context before any code here calls Singleton.instance()
        // without arguments.
        Singleton.instance(getApplicationContext());
        super.onCreate(savedInstanceState);
        // Applied before setContentView, so the inflated layout is built after the language is
        // set.
        AppLanguage.SetLanguage(this, this, AppLanguage.GetLanguage(this));
        setContentView(R.layout.activity_camerax_live_preview);
        graphicOverlay = findViewById(R.id.graphic_overlay);
        findViewById(R.id.stop_trip_btn).setOnClickListener(v -> endTrip());
        db = new DatabaseHelper(this);
        if (!HomeActivity.isTripStartedNormal) { // HomeActivity.startTrip cleared it; a running trip is not restarted
            startTrip();
        }

        // A single filter holds every action in EVENTS, and one receiver handles them all through
        // onEvent.
        IntentFilter filter = new IntentFilter();
        for (String event : EVENTS) {
            filter.addAction(event);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, filter);
        // The trip gets its server id (oldtripid, used by the in-trip evidence) once online.
        new ConnectionStateMonitor(this).observe(this, connected -> {
            HomeActivity.isInternet = isInternet = connected;
            // Sends the start request only when online, not yet sent and the trip not ended; with
            // tripEnd false a success stores the returned id under "oldtripid".
            if (connected && !serverTripRequested && !isTripEnded) {
                serverTripRequested = true;
                sendTrip(tripRequest(false), false);
            }
        });
        // post, not postDelayed, so the first tick runs at once and seconds becomes 1 right away.
        ticker.post(everySecond);
        // May do nothing (camera off for trips) or just ask for permission;
        // onRequestPermissionsResult calls it again on a grant.
        startCamera();
        // Handles a traffic notification that launched the screen; later ones arrive through
        // onNewIntent.
        openTrafficEvents(getIntent());
    }

    private void startTrip() {
        // Resets all static trip state, so a new trip never inherits counts, evidence or the
        // server id from the last one.
        isCameraxTripStarted = true;
        isTripEnded = false;
        HomeActivity.isTripStartedNormal = true;
        HomeActivity.isNowCameraActivity = true;
        // tripRequest reads this to measure trip seconds; nanoTime is used because it does not
        // jump when the wall clock changes.
        HomeActivity.startTime = System.nanoTime();
        // Each warning is on only when feature() finds it both available and free for this user.
        HomeActivity.HighSpeedWarningFeature = feature(AppConstants.feature_high_speed_warning);
        HomeActivity.SpeedBreakerWarningFeature = feature(AppConstants.feature_speed_breaker_warning);
        HomeActivity.DrowsinessDetectionFeature = feature(AppConstants.feature_drowsiness_detection);
        HomeActivity.ShakeDetectionFeature = feature(AppConstants.feature_shake_detection);
        // Clearing the server id makes tripId() null until the start request succeeds; until then
        // saveEvidence falls back to the offline tasks.
        Singleton.instance().storeValueString("oldtripid", null);
        tripDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
        // Sent as UniqueId with both the start and end requests and stored with an offline trip.
        uniqueId = UUID.randomUUID().toString();
        startDistance = metresDriven();
        seconds = 0;
        evidenceType = 0;
        evidenceTime = null;
        serverTripRequested = false;

        // Each service starts only when it is not already running, so a restarted trip does not
        // start it twice.
        if (!ServiceStatus.isMyServiceRunning(LocationUpdateServiceNew.class, this)) {
            LocationRelatedTasks.StartLocationService(this);
        }
        if (!ServiceStatus.isMyServiceRunning(SensorService.class, this)) {
            ServiceStatus.startSensorService(this);
        }
        // The speech listener starts only when the launch extra is exactly the string "true".
        if ("true".equals(getIntent().getStringExtra("autoStartedWithSpeech"))
                && !ServiceStatus.isMyServiceRunning(SpeechRecognitionListener.class, this)) {
            startService(new Intent(this, SpeechRecognitionListener.class));
        }
    }

    private void onSecond() {
        seconds++;
        // Counts the seconds in which a face was seen during the trip.
        if (HomeActivity.isFaceAvailable) {
            HomeActivity.faceCounterPerSecond++;
        }
        AppConstants.sleepingInitializeCounter++;
        // The counter goes up once a tick; when it passes LOCATION_STALE_SECONDS (11 with the
        // value 10) the flag is cleared, and this method never sets it back.
        if (++AppConstants.LocationUpdatingCounterPerSec > LOCATION_STALE_SECONDS) {
            AppConstants.isLocationUpdating = false;
        }
        TripTasks.IsVehicleRunningCheck();
        // Every 60th tick (60, 120, ...) saves the full-trip evidence gathered so far; endTrip
        // makes the final call with its first two flags true.
        if (seconds % 60 == 0) {
            SaveAndSendFullTripEvidence.GoToFullTripSaving(this, false, false, 0, false, fullTripOnline());
        }
        // The interval comes in minutes from saved settings; with 5 the refresh falls due every
        // 300 ticks.
        if (seconds % (GetSavedData.GetTrafficEventAPICallTimerInMin(this) * 60L) == 0) {
            AppConstants.callTrafficEventsWithinRadius = true;
        }
        // A due refresh waits while offline, without a location or with the feature off; the flag
        // is cleared before the call, so each due refresh runs once.
        if (AppConstants.callTrafficEventsWithinRadius && isInternet && AppConstants.newLocation != null
                && feature(AppConstants.feature_traffic_alert_warning)) {
            AppConstants.callTrafficEventsWithinRadius = false;
            TrafficAlertTask.GetTrafficEventsCoordinatesWithinRadius(this);
        }
    }

    private void onEvent(Intent intent) {
        // The payload of most events; several cases use it and others ignore it.
        String message = intent.getStringExtra("message");
        switch (intent.getAction()) {
            case "stopTrip-event":
                // "ok stop" ends the trip; any other message answers the pending prompt, with
                // "yes" as yes and everything else as no.
                if ("ok stop".equals(message)) {
                    endTrip();
                } else {
                    answer("yes".equals(message));
                }
                break;
            case "pip-event":
                // Any message other than "minimise" brings this screen back; REORDER_TO_FRONT
                // reuses the existing instance instead of stacking a new one.
                if ("minimise".equals(message)) {
                    enterPictureInPictureMode();
                } else {
                    startActivity(new Intent(this, CameraXLivePreviewActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
                break;
            case "Threat-event":
                HomeActivity.playThreatSound();
                saveEvidence(2);
                // "isPremiumUser" is parsed with Boolean.parseBoolean, so a missing value counts
                // as false.
                SaveAndSendThreatEvidence.sendThreatPush(true, Boolean.parseBoolean(fetch("isPremiumUser")), this,
                        GetSavedData.GetPackageType(this));
                break;
            case "accidentEvent-event":
                saveEvidence(AppConstants.AccidentType);
                break;
            case "mute-unmute-event":
                // Any message other than "mute" turns the speed breaker alerts back on.
                AppConstants.isSBAlertEnabled = !"mute".equals(message);
                TTSVoicePlay.Mute(this, message);
                break;
            case "trafficAlert-event":
                reportTraffic(message);
                break;
            case "speedbreaker-event":
                recordBump(AppConstants.SpeedBreakerType, null);
                break;
            case "roadbump-event":
                recordBump(AppConstants.RoadbumpType, null);
                break;
            case "shake-event":
                onShake(intent);
                break;
            case "mini-shake-event":
                HomeActivity.finalLowShakeCounter++;
                break;
            case "sbFixedAlert-shake":
                // The message carries the speed breaker row id as a number; answer() later uses it
                // to mark that row fixed.
                AppConstants.SBAlertFixedId = Integer.valueOf(message);
                SpeedbreakerTask.SpeedBrakerFixedAskAlertShow(this, AppConstants.SBAlertFixedId, sbFixedTimer);
                break;
            case "EvidenceRequest-event":
                // The flag is cleared before the request, so later owner requests are ignored for
                // as long as it stays false.
                if (HomeActivity.callEvidenceRequestOnce) {
                    HomeActivity.callEvidenceRequestOnce = false;
                    EvidenceTasks.getEvidenceId(this, tripId(), intent.getStringExtra("ownerPhone"),
                            intent.getStringExtra("driverSafe"), isInternet, false);
                }
                break;
            case "child-geofence-event":
                // Each of the four geofence kinds is registered with its own pending intent;
                // addGeofences skips a null or empty list.
                addGeofences(AppConstants.childGeofenceList, GeofenceTasks.getChildGeofencePendingIntent(this));
                break;
            case "parent-geofence-event":
                addGeofences(AppConstants.ParentGeofenceList, GeofenceTasks.getParentGeofencePendingIntent(this));
                break;
            case "ta-child-geofence-event":
                addGeofences(AppConstants.ChildTAGeofenceList, GeofenceTasks.getTAChildGeofencePendingIntent(this));
                break;
            case "ta-parent-geofence-event":
                addGeofences(AppConstants.ParentTAGeofenceList, GeofenceTasks.getTAParentGeofencePendingIntent(this));
                break;
            case "parent-remove-geofence-event":
                LocationServices.getGeofencingClient(this).removeGeofences(GeofenceTasks.getParentGeofencePendingIntent(this));
                break;
            default: // location_off_detection-event, background_location_off_detection-event
                HomeActivity.playEnableLocation();
        }
    }

    /** A spoken "yes" or "no" answers the accident prompt or, for the biker package, the "speed breaker still there?" prompt. */
    private void answer(boolean yes) {
        // The accident prompt comes first: it counts as pending while its dialog shows or after
        // PendingEventToConfirm was set to "accident".
        if ((AccidentAlert != null && AccidentAlert.isShowing()) || "accident".equals(AppConstants.PendingEventToConfirm)) {
            if (AccidentAlert != null) {
                AccidentAlert.dismiss();
            }
            // Cancelling the countdown keeps it from acting on its own after the driver has
            // answered.
            cancel(accidentTimer);
            AppConstants.PendingEventToConfirm = null;
            if (yes) {
                // A "yes" confirms the accident and saves its evidence; a "no" only closes the
                // prompt.
                AppConstants.isAccidentBroadcasted = true;
                saveEvidence(AppConstants.AccidentType);
            }
        } else if ("sbFixed".equals(AppConstants.PendingEventToConfirm)) {
            cancel(sbFixedTimer);
            AppConstants.PendingEventToConfirm = null;
            if (!yes) { // no longer there: marked fixed, to upload
                ContentValues fixed = new ContentValues();
                fixed.put("MarkFixed", 1);
                fixed.put("IsDataUpdated", 1);
                // IsDataUpdated and the UTC time mark the row as changed so its fixed state can be
                // uploaded.
                fixed.put("LatestUpdateTimeUTC", TimeTasks.GetUtcTime());
                DatabaseHelper.modifyValueInShakeEventTable(fixed, AppConstants.SBAlertFixedId);
            }
        }
    }

    private static void cancel(CountDownTimer[] timer) {
        // Null-safe for a prompt that never started a timer; the cancelled timer stays in the
        // array.
        if (timer[0] != null) {
            timer[0].cancel();
        }
    }

    /**
     * Records an accident (type 1) or threat (type 2) and saves its evidence from the latest camera
     * frames. With full-trip recording the trip video carries it (the upload reads these flags).
     */
    private void saveEvidence(int type) {
        // Overwrites any earlier event, so a threat after an accident leaves the trip request
        // reporting only the threat.
        evidenceType = type;
        evidenceTime = TimeTasks.GetUtcTime();
        if (type == AppConstants.AccidentType) {
            Singleton.instance().storeValueString("isAccident", "true");
            // The flag for "in the full trip" is set alongside the plain flag, so the full-trip
            // upload also sees the event.
            AppConstants.isAccidentDetected = AppConstants.isAccidentDetectedInFullTrip = true;
            AppConstants.accidentDetectedDatetime = evidenceTime;
        } else {
            HomeActivity.isThreat = AppConstants.isThreatDetected = AppConstants.isThreatDetectedInFullTrip = true;
            AppConstants.threatDetectedDatetime = evidenceTime;
        }
        if (HomeActivity.imageVideoRecord) {
            return;
        }
        // Even when online, evidence goes offline while the trip has no server id, for example
        // before the start request succeeds.
        Integer tripId = tripId();
        if (isInternet && tripId != null) {
            SaveAndSendAccidentThreatEvidenceBasic.getEvidenceIdBasic(this, tripId, true, type, false);
        } else if (type == AppConstants.AccidentType) {
            new SaveAccidentEvidenceOffline(this).execute();
        } else {
            new SaveThreatEvidenceOffline(this).execute();
        }
    }

    private void onShake(Intent intent) {
        Map<String, Object> event = new HashMap<>();
        // Copies every extra as a string; an extra that is not a String is stored as null.
        for (String key : intent.getExtras().keySet()) {
            event.put(key, intent.getStringExtra(key));
        }
        // Time and, when known, location are added, and the event joins shakeEventArray, whose
        // length is reported as totalShakeCount.
        event.put("DatetimeUtc", TimeTasks.GetUtcTime());
        if (AppConstants.newLocation != null) {
            event.put("Latitude", AppConstants.newLocation.getLatitude());
            event.put("Longitude", AppConstants.newLocation.getLongitude());
        }
        AppConstants.shakeEventArray.put(new JSONObject(event));

        // EventType must be a numeric string; an accident opens the confirmation prompt and
        // anything else counts as a speed breaker and is recorded.
        int type = Integer.parseInt(intent.getStringExtra("EventType"));
        if (type == AppConstants.AccidentType) {
            AccidentTask.AccidentAlertShow(this, accidentTimer, this);
        } else {
            AppConstants.SpeedbreakerCounter++;
            recordBump(type, intent);
        }
    }

    /**
     * Records a speed breaker or road bump at the current location: one the sensor felt (shake
     * given, "crossed" is spoken) or one the driver reported (shake null, thanked).
     */
    private void recordBump(int type, Intent shake) {
        Location at = AppConstants.newLocation;
        // Without a location nothing is recorded, and a voice report then gets no thank-you
        // either.
        if (at == null) {
            return;
        }
        boolean byVoice = shake == null;
        // Voice reports pass zero for every sensor reading and 1 for the by-voice flags; sensed
        // bumps pass their readings and a null second flag.
        TripTasks.CheckDistanceAndUpdateForSpeedBreaker(this, at.getLatitude(), at.getLongitude(), TimeTasks.GetUtcTime(),
                type, TripTasks.GetFormattedTripElapsedTime(), reading(shake, "raw_sensor"), reading(shake, "gForce"),
                reading(shake, "final_gForce"), reading(shake, "percentage_change"), reading(shake, "avgGForceVal"),
                reading(shake, "gForceDeltaVal"), byVoice ? 1 : 0, byVoice ? Integer.valueOf(1) : null, !byVoice);
        if (byVoice) {
            TTSVoicePlay.playThankYouVoice(this);
        }
    }

    private static Float reading(Intent shake, String key) {
        // For a sensed bump each key must be present as a number string, since Float.valueOf
        // parses it directly.
        return shake == null ? 0f : Float.valueOf(shake.getStringExtra(key));
    }

    /** "Kharaprasta" (bad road) is recorded as a road bump; the others are reported as traffic events. */
    private void reportTraffic(String message) {
        // Any unrecognised message is filed under TrafficSergeantType.
        int eventId = switch (message) {
            case "Kharaprasta" -> AppConstants.RoadbumpType;
            case "TrafficJam" -> AppConstants.TrafficJamType;
            case "Roadblock" -> AppConstants.RoadblockType;
            case "FuelHelp" -> AppConstants.FuelHelpType;
            case "SOS" -> AppConstants.SOSType;
            default -> AppConstants.TrafficSergeantType;
        };
        Location at = AppConstants.newLocation;
        // The road bump case goes through recordBump, which does its own location check; the other
        // cases are dropped without a location.
        if (eventId == AppConstants.RoadbumpType) {
            recordBump(eventId, null);
        } else if (at != null) {
            String name = TrafficAlertTask.GetEventName(this, eventId);
            // A missing driver profile id is sent as null instead of being parsed.
            String driverId = fetch("DriverProfileId");
            TrafficAlertTask.SaveTrafficAlert(this, eventId, at.getLatitude(), at.getLongitude(),
                    driverId == null ? null : Integer.valueOf(driverId), name, name);
        }
    }

    @SuppressLint("MissingPermission") // GeofenceTasks broadcasts only with fine location granted
    private void addGeofences(ArrayList<Geofence> geofences, PendingIntent receiver) {
        // A null or empty list is skipped, so the call never gets an empty geofencing request.
        if (geofences != null && !geofences.isEmpty()) {
            LocationServices.getGeofencingClient(this).addGeofences(GeofenceTasks.getGeofencingRequest(geofences), receiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without fine location the pending flags stay ADD, and the work is tried again on the
        // next resume.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (mPendingGeofenceTask == PendingGeofenceTask.ADD) {
            // Each flag is cleared before its broadcasts, so each pending set is sent only once.
            mPendingGeofenceTask = PendingGeofenceTask.NONE;
            GeofenceTasks.broadcastParentActivity(this);
            GeofenceTasks.broadcastChildActivity(this);
        }
        if (TAPendingGeofenceTask == PendingGeofenceTask.ADD) {
            TAPendingGeofenceTask = PendingGeofenceTask.NONE;
            GeofenceTasks.broadcastTAParentActivity(this);
            GeofenceTasks.broadcastTAChildActivity(this);
        }
    }

    // ---- camera ----

    private void startCamera() {
        // With camera off for trips there is no face detection and no evidence frames for the
        // whole trip.
        if (!HomeActivity.cameraOnDuringTrip) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            return;
        }
        // Landmarks, contours and classification are all turned on; classification is what gives
        // ML Kit's eye-open probabilities.
        imageProcessor = new FaceDetectorProcessor(this, new FaceDetectorOptions.Builder()
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                .build());
        try {
            ListenableFuture<ProcessCameraProvider> provider = ProcessCameraProvider.getInstance(this);
            // The provider is ready only asynchronously, so binding waits in a listener on the
            // main executor.
            provider.addListener(() -> {
                try {
                    ImageAnalysis analysis = new ImageAnalysis.Builder().build();
                    // The analyzer runs on the main executor, so analyze shares the UI thread with
                    // the ticker and the broadcast receiver.
                    analysis.setAnalyzer(ContextCompat.getMainExecutor(this), this::analyze);
                    // Bound to this activity's lifecycle, so CameraX stops and restarts frames as
                    // the screen stops and resumes.
                    provider.get().bindToLifecycle(this, CameraSelector.DEFAULT_FRONT_CAMERA, analysis);
                } catch (ExecutionException | InterruptedException | RuntimeException e) {
                    Log.e(TAG, "No camera for the trip", e);
                }
            }, ContextCompat.getMainExecutor(this));
        } catch (RuntimeException e) { // CameraX not configured on this device
            Log.e(TAG, "No camera for the trip", e);
        }
    }

    private void analyze(ImageProxy image) {
        int rotation = image.getImageInfo().getRotationDegrees();
        // At 90 or 270 degrees the sides are swapped; a 640x480 buffer at 270 is given to the
        // overlay as 480x640.
        boolean upright = rotation % 180 == 0;
        graphicOverlay.setImageSourceInfo(upright ? image.getWidth() : image.getHeight(),
                upright ? image.getHeight() : image.getWidth(), true);
        // The frame is saved before the proxy goes to the processor, which gets it last.
        saveEvidenceFrame(image, rotation);
        imageProcessor.processImageProxy(image, graphicOverlay);
    }

    /**
     * Keeps the latest frames as JPEGs in files/images/tmp for the evidence flows: the last
     * NumOfEvidenceImageSave for owner requests and threats, the last 40 for the basic-user
     * accident/threat video, and all of them for full-trip recording.
     */
    private void saveEvidenceFrame(ImageProxy image, int rotation) {
        long now = System.currentTimeMillis();
        // At 30 frames a second roughly one frame in seven or eight is kept.
        if (now - lastEvidenceFrameMs < EVIDENCE_FRAME_INTERVAL_MS) {
            return;
        }
        lastEvidenceFrameMs = now;
        File dir = new File(getFilesDir(), "images" + File.separator + "tmp");
        dir.mkdirs();
        // Files are named by the millisecond time, so names of equal length sort in time order,
        // which keepNewest relies on.
        File file = new File(dir, now + ".jpg");
        Bitmap frame = image.toBitmap();
        Matrix upright = new Matrix();
        // Rotating by the sensor rotation stores every JPEG upright.
        upright.postRotate(rotation);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), upright, true)
                    .compress(Bitmap.CompressFormat.JPEG, 60, out);
        } catch (IOException e) {
            Log.e(TAG, "Evidence frame not saved", e);
            return;
        }
        String path = file.getAbsolutePath();
        String kept = fetch("NumOfEvidenceImageSave");
        // Without a saved NumOfEvidenceImageSave the owner and threat list keeps 20 frames.
        keepNewest(HomeActivity.EvidenceImageArray, path, kept == null ? 20 : Integer.parseInt(kept));
        if (AppConstants.saveEvidenceImageForBasicUser) {
            keepNewest(AppConstants.EvidenceImageArrayForBasicUser, path, AppConstants.EvidenceImageForBasicUserMaxSize);
        }
        // The full-trip list has no cap; it gains one path per saved frame until the full-trip
        // upload uses it.
        if (HomeActivity.imageVideoRecord) {
            HomeActivity.TempFullEvidenceImageArray.add(path);
        }
    }

    /** Adds the frame and drops the oldest over max (names are times); its file goes once no list holds it. */
    private static void keepNewest(Set<String> frames, String path, int max) {
        frames.add(path);
        // At or under max nothing is dropped; each add removes at most one frame.
        if (frames.size() <= max) {
            return;
        }
        // String order equals time order here because every path shares the folder and names of
        // the same length, for example ".../1000.jpg" before ".../1250.jpg".
        String oldest = Collections.min(frames);
        frames.remove(oldest);
        // The file stays on disk while any of the four lists still holds the path,
        // TempEvidenceImageArray included.
        for (Set<String> other : Arrays.asList(HomeActivity.EvidenceImageArray, HomeActivity.TempEvidenceImageArray,
                HomeActivity.TempFullEvidenceImageArray, AppConstants.EvidenceImageArrayForBasicUser)) {
            if (other.contains(oldest)) {
                return;
            }
        }
        new File(oldest).delete();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial leaves the trip without camera; the permission is not asked for again in this
        // screen.
        if (requestCode == CAMERA_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        }
    }

    // ---- end of the trip ----

    private void endTrip() {
        // The flag must be true to end the trip and is cleared here, so a button tap and a voice
        // stop together end the trip once.
        if (!AppConstants.stopTripCallOnce) {
            return;
        }
        AppConstants.stopTripCallOnce = false;
        isTripEnded = true;
        isCameraxTripStarted = false;
        HomeActivity.isTripStartedNormal = false;
        // Ticking stops first, so no periodic full-trip save can run after the final one.
        ticker.removeCallbacks(everySecond);
        HomeActivity.playTripEndtSound_sp();
        SaveAndSendFullTripEvidence.GoToFullTripSaving(this, true, true, 0, false, fullTripOnline());
        UpdateTripWithPassengersReq trip = tripRequest(true);
        // When online, a failed send falls back to saveOffline inside sendTrip.
        if (isInternet) {
            sendTrip(trip, false);
        } else {
            saveOffline(trip);
        }
    }

    /** The trip as the location service, sensors and face detection have counted it so far. */
    private UpdateTripWithPassengersReq tripRequest(boolean tripEnd) {
        // Whole seconds by integer division; 125.9 seconds of trip counts as 125.
        long tripSeconds = (System.nanoTime() - HomeActivity.startTime) / 1_000_000_000L;
        // The driving score from CalculateDrivingScore is scaled by 10 before it is sent.
        TripinfoData info = new TripinfoData(FaceGraphic.alarm_count, 0,
                CalculateDrivingScore.calculateDriverScore(tripSeconds, GetSavedData.GetPackageType(this)) * 10,
                TripTasks.GetFormattedTripElapsedTime(), tripDateTime, LocationUpdateServiceNew.maxSpeed, null,
                LocationUpdateServiceNew.roadString, LocationUpdateServiceNew.speedString,
                Boolean.parseBoolean(fetch("isAccident")), (int) HomeActivity.overSpeedCounter,
                CalculateDrivingScore.getFaceAvailablePercentage(tripSeconds),
                CalculateDrivingScore.getLocationAvailablePercentage(tripSeconds), AppConstants.shakeEventArray.length(),
                HomeActivity.HighAccelerationCounter, HomeActivity.HarshBrakingCounter, AppConstants.SpeedbreakerCounter);
        Location at = AppConstants.newLocation;
        // Before any accident or threat the evidence carries type 0 and a null time; with no
        // location the coordinates are null.
        return new UpdateTripWithPassengersReq(fetch("phone"), fetch("AuthToken"), fetch("apiKey"), info,
                (int) FaceDetectorProcessor.totalPassenger, tripId(), tripEnd,
                new Evidence(null, tripId(), evidenceType, evidenceTime), AppLanguage.GetLanguage(this), null,
                HomeActivity.imageVideoRecord, AppConstants.shakeEventArray.toString(), uniqueId,
                at == null ? null : at.getLatitude(), at == null ? null : at.getLongitude(), null);
    }

    /** Starts the trip on the server (oldtripid) or ends it there (tripid); an end that fails is stored offline. */
    private void sendTrip(UpdateTripWithPassengersReq trip, boolean tokenRefreshed) {
        Api.getClient().UpdateTripWithPassengers(trip).enqueue(new Callback<UpdatetripinfoReq>() {
            @Override
            public void onResponse(Call<UpdatetripinfoReq> call, Response<UpdatetripinfoReq> response) {
                // A non-2xx response is treated like a failed reply: data is null.
                UpdatetripinfoRes data = response.isSuccessful() ? response.body().getData() : null;
                // On AUTH_FAILED the token is refreshed once; the retry passes tokenRefreshed
                // true, so a second AUTH_FAILED is not retried again.
                if (data != null && !data.Success && "AUTH_FAILED".equals(data.Note) && !tokenRefreshed) {
                    // refreshToken blocks on the task, so it runs on its own thread and the result
                    // is posted back to the main thread.
                    new Thread(() -> {
                        String newToken = refreshToken();
                        ticker.post(() -> {
                            if (newToken != null) {
                                trip.AuthToken = newToken;
                                sendTrip(trip, true);
                            } else if (trip.isTripend) {
                                saveOffline(trip);
                            }
                        });
                    }).start();
                    return;
                }
                if (data != null && data.Success) {
                    // A start success stores the id as "oldtripid", which in-trip evidence uses;
                    // an end success stores "tripid" and opens the summary.
                    Singleton.instance().storeValueString(trip.isTripend ? "tripid" : "oldtripid", String.valueOf(data.trip.id));
                    if (trip.isTripend) {
                        openTripInfo(trip, data.isMapShow);
                    }
                } else if (trip.isTripend) {
                    saveOffline(trip);
                }
            }

            @Override
            public void onFailure(Call<UpdatetripinfoReq> call, Throwable t) {
                // Network failures behave the same way: only an ending trip is stored offline.
                if (trip.isTripend) {
                    saveOffline(trip);
                }
            }
        });
    }

    private String refreshToken() {
        try {
            // get() blocks until the task finishes, so this must not run on the main thread.
            String token = new RefreshTokenTask(this).execute().get();
            if (token != null) {
                // The new token is saved for later requests as well as returned to the retry.
                Singleton.instance().storeValueString("AuthToken", token);
            }
            // An interrupted or failed refresh returns null, which sendTrip treats as a failed
            // refresh.
            return token;
        } catch (ExecutionException | InterruptedException e) {
            Log.e(TAG, "Token refresh failed", e);
            return null;
        }
    }

    /** Into Trip_info, which UploadOfflineTrips sends once "requestSqliteData" is seen online. */
    private void saveOffline(UpdateTripWithPassengersReq trip) {
        TripinfoData t = trip.tripinfo;
        db.insertTrip(t.numDrowsiness, t.numPhone, t.tripscore, t.triplength, t.tripdatetime, trip.numPassenger,
                t.maxSpeed, t.routeSpeedString, t.roadString, t.speedString, String.valueOf(t.isAccident),
                trip.evidence.EvidenceTime, trip.evidence.EvidenceType, trip.evidence.EvidenceTime,
                t.FaceAvailablePercentage, t.LocationAvailablePercentage, t.totalShakeCount, t.HarshBrakingCount,
                t.HighAccelerationCount, HomeActivity.fullTripCounterOffline, trip.RecordVideo ? 1 : 0,
                trip.shake_event, trip.UniqueId);
        // The flag asks for the stored trips to be uploaded later; the summary then opens without
        // a map.
        Singleton.instance().storeValueString("requestSqliteData", "true");
        openTripInfo(trip, false);
    }

    /** The trip summary on top of Home, which is told it comes from the trip page. */
    private void openTripInfo(UpdateTripWithPassengersReq trip, Boolean isMapShow) {
        TripinfoData t = trip.tripinfo;
        // Flat key and value pairs: even indexes are extra names and odd indexes are their values,
        // so the array must keep an even length.
        String[] extras = {
                "trip_date", t.tripdatetime, "trip_length", t.triplength,
                "onDrowsiness", String.valueOf(t.numDrowsiness), "trip_score", String.valueOf(t.tripscore),
                "maxSpeed", String.format(Locale.ENGLISH, "%.2f", t.maxSpeed),
                "totalPassenger", String.valueOf(trip.numPassenger),
                "EvidenceType", String.valueOf(trip.evidence.EvidenceType), "numMaxSpeed", String.valueOf(t.numMaxSpeed),
                "Distance", String.format(Locale.ENGLISH, "%.2f", (metresDriven() - startDistance) / 1000),
                "FaceAvailablePercentage", String.valueOf(t.FaceAvailablePercentage),
                "LocationAvailablePercentage", String.valueOf(t.LocationAvailablePercentage),
                "totalShakeCount", String.valueOf(t.totalShakeCount), "RecordVideo", String.valueOf(trip.RecordVideo),
                "isMapShow", String.valueOf(isMapShow), "SpeedbreakerCounter", String.valueOf(t.SpeedbreakerCount),
                "routeString", t.roadString, "speedString", t.speedString,
                "stopTripFromLauncherApp", String.valueOf(HomeActivity.stopTripFromLauncherApp)};
        Intent summary = new Intent(this, TripinfoActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            summary.putExtra(extras[i], extras[i + 1]);
        }
        // CLEAR_TASK with NEW_TASK removes this screen's task, and startActivities puts the
        // summary on top of a fresh Home.
        Intent home = new Intent(this, HomeActivity.class).putExtra("fromTripPage", "true")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivities(new Intent[]{home, summary});
        finish();
    }

    // ---- screen ----

    /** A traffic notification tapped during the trip (extras TEUniqueId and Task) opens the traffic events. */
    private void openTrafficEvents(Intent intent) {
        // Opens only for an intent carrying "Task", and only when the traffic alert map is free
        // for this user.
        if (intent.hasExtra("Task") && GetSavedData.IsFreeFeatureAvailable(this, AppConstants.feature_traffic_alert_map)) {
            trafficEventsFragment = new TrafficEventsFragment(intent.getStringExtra("TEUniqueId"),
                    R.id.camera_activity_layout, getApplicationContext(), intent.getStringExtra("Task"));
            trafficEventsFragment.show(getSupportFragmentManager(), "trafficEvents_dialog_fragment");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent returning the latest notification intent.
        setIntent(intent);
        openTrafficEvents(intent);
    }

    /** Back keeps the trip running in picture-in-picture; the trip ends only by stop. */
    @Override
    public void onBackPressed() {
        enterPictureInPictureMode();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // Shared through HomeActivity for code outside this screen.
        HomeActivity.isInPipMode = isInPictureInPictureMode;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The trip is not ended here: static state and running services stay, so a recreated
        // screen picks up the same trip.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        ticker.removeCallbacks(everySecond);
        if (imageProcessor != null) {
            // imageProcessor is null when the camera never started, so it is stopped only if it
            // exists.
            imageProcessor.stop();
        }
    }

    // ---- helpers ----

    private boolean feature(Integer featureId) {
        // True only when the feature is both available and free for this user.
        return GetSavedData.IsFeatureAvailable(this, featureId) && GetSavedData.IsFreeFeatureAvailable(this, featureId);
    }

    private static String fetch(String key) {
        return Singleton.instance().fetchValueString(key);
    }

    /** The server id of the running trip, or null while it has none. */
    private static Integer tripId() {
        // The string "null" also counts as no id; any other value must be numeric.
        String id = fetch("oldtripid");
        return id == null || id.equals("null") ? null : Integer.valueOf(id);
    }

    /**
     * Full-trip video goes online for a trip the server knows or one started online; only a trip
     * started offline (counted in "OfflineTrip") without a server id is stored offline.
     */
    private static boolean fullTripOnline() {
        // For example, with no trip id and OfflineTrip set to "2" the result is false; with
        // OfflineTrip missing or "null" it is true.
        String offlineTrip = fetch("OfflineTrip");
        return tripId() != null || offlineTrip == null || offlineTrip.equals("null");
    }

    /** The location service's running distance total (GForceOnDistance), in metres. */
    private static double metresDriven() {
        Double metres = DatabaseHelper.getDistance();
        // A missing total is read as 0 metres.
        return metres == null ? 0 : metres;
    }
}
