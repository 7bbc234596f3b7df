/*
 * Robolectric tests that drive the app's background trip code against a local API server: each
 * test logs in through the app's own login call, opens screens through ActivityControllers that
 * tearDown closes, and then acts as the platform and Play services by hand. Location fixes are
 * pushed into LocationUpdateServiceNew's private callback, activity-recognition and geofence
 * results are sent to the PendingIntents the app registered, and accelerometer samples go straight
 * to SensorService.onSensorChanged. Services are not run automatically; started() builds one from
 * the recorded start intents. The app keeps trip state in statics, so setUp resets them, and
 * waitFor polls between main-looper idles for work finished on other threads.
 */
package com.tallador.digitaldriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Application;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.speech.tts.TextToSpeech;
import android.location.Location;
import android.os.Looper;
import android.widget.Button;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.ContentProvider.DigitalProvider;
import com.tallador.digitaldriver.Screens.CameraTrip.CameraXLivePreviewActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.LoginOtp.CommonLoginCredential;
import com.tallador.digitaldriver.Services.ActivityDetectionServices.DetectedActivityIntentService;
import com.tallador.digitaldriver.Services.LocationServiceNew.LocationUpdateServiceNew;
import com.tallador.digitaldriver.Services.Sensor.SensorService;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Sqlitedb.DatabaseHelper;
import com.tallador.digitaldriver.Task.LocationRelatedTasks;
import com.tallador.digitaldriver.Task.ScheduleThreadPoolTask;
import com.tallador.digitaldriver.Task.UploadShakeEventData;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import localserver.ApiServer;
import localserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Background trip machinery: location service, auto trip, activity recognition, sensors, geofences, provider. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTripTest {
    /**
     * PHONE is the signed-in driver; OWNER appears only as the account PHONE's ownerPhone points
     * to, whose pushes the first test counts.
     */
    private static final String PHONE = "+8801711000008", OWNER = "+8801711000009";
    private Application app;
    /**
     * Every controller open() builds is kept here; tearDown pauses, stops and destroys them in
     * opening order so no screen outlives its test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The speed breakers are added right after the server starts, so each test begins with the
        // same four rows.
        Host.start();
        speedBreakers();
        app = RuntimeEnvironment.getApplication();
        // Granted on the application shadow, so permission checks for fine and background location
        // pass.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // the app's statics of an earlier trip in this process
        HomeActivity.isTripStartedNormal = false;
        // These statics outlive a single test in the same process; each one is read by the tests
        // below or acted on by the fixes they deliver.
        HomeActivity.isAutoTripStarted = HomeActivity.isAutoTripStartedBiker = HomeActivity.isVoice = false;
        AppConstants.isTTSTalking = false;
        AppConstants.oldLocation = null;
        AppConstants.ActivityLabel = "NOT UPDATED";
        AppConstants.AppFeatureList = null;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    // ---- host's part ----

    /** The crowd's speed breakers around Dhaka (and one in Rajshahi), Ids 1 to 4. */
    private static void speedBreakers() {
        // Rows use single quotes, which Gson's JsonParser accepts; only Latitude, Longitude and
        // EventType are copied into fields, and the whole object becomes the breaker's latest
        // record. The first three lie on longitude 90.4, as every fix() does, at latitudes 23.802,
        // 23.81 and 23.95; the fourth is far off.
        String[] rows = {
            "{'Latitude': '23.8020', 'Longitude': '90.4000', 'EventType': 100, 'FinalGForce': 2.1, 'MaxValue': 2.3, 'MinValue': 1.9, 'IsVerified': 1, 'LatestUpdateTimeUTC': '2026-01-10T08:00:00'}",
            "{'Latitude': '23.8100', 'Longitude': '90.4000', 'EventType': 101, 'FinalGForce': 1.8, 'MaxValue': 1.9, 'MinValue': 1.7, 'IsVerified': 0, 'LatestUpdateTimeUTC': '2026-01-11T09:30:00'}",
            "{'Latitude': '23.9500', 'Longitude': '90.4000', 'EventType': 100, 'FinalGForce': 2.0, 'MaxValue': 2.2, 'MinValue': 1.8, 'IsVerified': 1, 'LatestUpdateTimeUTC': '2026-01-12T10:15:00'}",
            "{'Latitude': '24.3700', 'Longitude': '88.6000', 'EventType': 100, 'FinalGForce': 2.2, 'MaxValue': 2.4, 'MinValue': 2.0, 'IsVerified': 1, 'LatestUpdateTimeUTC': '2026-01-13T11:45:00'}"};
        for (String row : rows) {
            JsonObject o = JsonParser.parseString(row).getAsJsonObject();
            Store.SpeedBreaker b = Host.server.store().addSpeedBreaker(null,
                    o.get("Latitude").getAsDouble(), o.get("Longitude").getAsDouble());
            b.eventType = o.get("EventType").getAsInt();
            b.latest = o;
        }
    }

    /**
     * Searches the store's current list on each call, so a test sees what the server changed after
     * an upload; returns null when no Id matches.
     */
    private static Store.SpeedBreaker speedBreaker(int id) {
        return Host.server.store().speedBreakers().stream().filter(b -> b.Id == id).findFirst().orElse(null);
    }

    /**
     * Polls up to 200 times 50 ms apart, about ten seconds, idling the main looper between checks
     * so callbacks posted there by background work run; a condition already true returns without
     * sleeping, and one never true fails the assertion.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 200 && !ok; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    private static String fetch(String key) {
        return Singleton.instance().fetchValueString(key);
    }

    /** Logs in through the app's login call, with the free plan or a paid yearly one (payment set by test code). */
    private void login(boolean paid) throws Exception {
        Gateway.subscribed(Host.server.store(), PHONE, paid);
        Singleton.instance(app).storeValueString("phone", PHONE);
        Singleton.instance().storeValueString("isoCode", "BD"); // the login screen's country
        Activity a = Host.signIn(PHONE);
        CommonLoginCredential.LoginUser("fcm-token", a, a, new ProgressDialog(a), new Button(a), null, null, null);
        // The login call returns before its result arrives, so the test waits until islogin is
        // stored as the string "true".
        waitFor(() -> "true".equals(fetch("islogin")));
    }

    /**
     * Longitude is fixed at 90.4; speed is converted from km/h to the m/s Location stores, so 90
     * km/h becomes 25 m/s. The 0.0005-degree latitude steps used below are about 55 m each.
     */
    private static Location fix(double lat, double kmh) {
        Location l = new Location("fused");
        l.setLatitude(lat);
        l.setLongitude(90.4);
        l.setSpeed((float) (kmh / 3.6));
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** A screen of the app, closed again after the test. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // it is returned.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Home's start of a trip, followed to the trip screen it opens. */
    private void startTripFromHome() throws Exception {
        HomeActivity home = open(HomeActivity.class, null);
        home.startTrip();
        ShadowLooper.idleMainLooper();
        Dialog asked = ShadowDialog.getLatestDialog(); // "keep the camera on during trips?": no
        // The camera question is answered only when it is showing, so the helper also works when
        // startTrip does not ask it.
        if (asked instanceof AlertDialog && asked.isShowing()) {
            ((AlertDialog) asked).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        // Home may start other activities first, so recorded intents are drained until one names
        // the trip screen; that intent then opens it as the system would.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            while ((next[0] = shadowOf(home).getNextStartedActivity()) != null) {
                // An intent with no component yields the string "null" through String.valueOf and
                // never matches.
                if (CameraXLivePreviewActivity.class.getName().equals(String.valueOf(next[0].getComponent() == null ? null : next[0].getComponent().getClassName()))) {
                    return true;
                }
            }
            return false;
        });
        open(CameraXLivePreviewActivity.class, next[0]);
        assertTrue(HomeActivity.isTripStartedNormal);
    }

    /** The service of this class the app started last, created and started as the system would. */
    private <T extends Service> T started(Class<T> type) {
        // Drains every recorded service start and keeps the last one for this class, so starts of
        // other services are consumed as well and later calls will not see them.
        Intent intent = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (type.getName().equals(i.getComponent().getClassName())) {
                intent = i;
            }
        }
        // One create and one onStartCommand with flags 0 and startId 1, the calls of a fresh
        // start.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /** Play services' activity recognition: a result sent to the PendingIntent SensorService registered. */
    private static void recognise(SensorService sensor, int type, int confidence) throws Exception {
        // Reads SensorService's private field by name, so the name here must match that field.
        Field f = SensorService.class.getDeclaredField("mPendingIntent");
        f.setAccessible(true);
        ((PendingIntent) f.get(sensor)).send(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", new ActivityRecognitionResult(
                        new ArrayList<>(Collections.singletonList(new DetectedActivity(type, confidence))), System.currentTimeMillis(), 1000)));
        // The flag is cleared after the PendingIntent is sent but before the intent service runs,
        // so waitFor sees only the update this result causes.
        AppConstants.isActivityUpdated = false;
        // Sending the PendingIntent only records a service start; the intent service is built from
        // that intent and started by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DetectedActivityIntentService.class, intent).create().startCommand(0, 1);
        waitFor(() -> AppConstants.isActivityUpdated);
    }

    /** The accelerometer's readings handed to SensorService: one sample of this many g straight down. */
    private static void shake(SensorService sensor, double g, int samples) {
        // Each sample is (0, 0, g times 9.80665), so its magnitude is g in gravities; 1.0 over
        // 1000 samples is the device lying still.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < samples; i++) {
            sensor.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{0, 0, (float) (g * SensorManager.GRAVITY_EARTH)}).build());
        }
    }

    /** Play services' geofence monitor: a transition of one of the app's geofences, sent to its PendingIntent. */
    private static void geofence(PendingIntent receiver, Geofence g, int transition) throws Exception {
        // The Geofence is flattened to Parcel bytes and put in a list under the geofence-list
        // extra; the cast needs a Geofence that implements Parcelable, as the ones the app built
        // do.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) g).writeToParcel(parcel, 0);
        ArrayList<byte[]> list = new ArrayList<>(Collections.singletonList(parcel.marshall()));
        parcel.recycle();
        receiver.send(RuntimeEnvironment.getApplication(), 0, new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list));
        // Idles the main looper so work the receiver posts has run before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** What the speech engine spoke last; it then finishes speaking. */
    private static String spoken() {
        ShadowLooper.idleMainLooper();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Returns null when no speech engine was ever created.
        if (tts == null) {
            return null;
        }
        if (shadowOf(tts).getLastSpokenText() == null) { // the engine is ready
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        String text = shadowOf(tts).getLastSpokenText();
        // The utterance is reported done to the app's progress listener, so a test can expect the
        // next phrase to be spoken rather than held behind this one.
        if (shadowOf(tts).getUtteranceProgressListener() != null) {
            shadowOf(tts).getUtteranceProgressListener().onDone("done");
        }
        return text;
    }

    private static void deliver(LocationUpdateServiceNew service, Location location) throws Exception {
        // Fixes bypass the fused provider and go straight to the service's private
        // locationCallback; idling afterwards lets work the callback posts run.
        Field f = LocationUpdateServiceNew.class.getDeclaredField("locationCallback");
        f.setAccessible(true);
        ((LocationCallback) f.get(service)).onLocationResult(LocationResult.create(Collections.singletonList(location)));
        ShadowLooper.idleMainLooper();
    }

    // ---- trip recording ----

    @Test
    public void tripFixesRecordDistanceRouteBrakingOverSpeedAndLiveLocation() throws Exception {
        // OWNER exists as its own account and is set as PHONE's owner, so over-speed pushes land
        // in OWNER's list in the store.
        Host.server.store().findOrCreate(OWNER);
        Host.server.store().findOrCreate(PHONE).ownerPhone = OWNER;
        login(true);
        // Statics of LocationRelatedTasks set for this test: pushes on and the over-speed count
        // from zero.
        LocationRelatedTasks.isSendPushNotification = true;
        LocationRelatedTasks.isMaxSpeedCount = 0;
        startTripFromHome();
        LocationUpdateServiceNew service = started(LocationUpdateServiceNew.class);
        // Recognition reports IN_VEHICLE at 90 before any fix arrives.
        recognise(started(SensorService.class), DetectedActivity.IN_VEHICLE, 90);
        // getDistance can be null before any distance is stored; the baseline lets the assertion
        // count only this test's fixes.
        double start = DatabaseHelper.getDistance() == null ? 0 : DatabaseHelper.getDistance();

        // the limit is the profile's 80 km/h: two spells over it, each pushed to the owner once
        double[] speeds = {30, 90, 95, 90, 95, 90, 95, 50, 30, 90, 95};
        // Eleven fixes about 55 m apart span roughly 555 m; jumps such as 30 to 90 and falls such
        // as 95 to 50 between fixes are what the acceleration and braking counters must catch.
        for (int i = 0; i < speeds.length; i++) {
            deliver(service, fix(23.80 + i * 0.0005, speeds[i]));
        }
        waitFor(() -> Host.server.store().pushesTo(OWNER).size() >= 2);

        // Over 400 m leaves room under the roughly 555 m the latitude steps cover.
        assertTrue(DatabaseHelper.getDistance() - start > 400);
        assertEquals(2, LocationUpdateServiceNew.roadString.split("\\|").length); // every 5th fix
        assertTrue(HomeActivity.HarshBrakingCounter > 0);
        assertTrue(HomeActivity.HighAccelerationCounter > 0);
        assertEquals(3, HomeActivity.overSpeedCounter); // the 2nd and 6th of the first spell, the 2nd of the next
        assertEquals("true", Host.server.store().pushesTo(OWNER).get(0).data.get("isMaxspeed"));
        // A Firestore snapshot listener reads back the driver's live-location document; the
        // throwaway activity only scopes the listener.
        GeoPoint[] coords = new GeoPoint[1];
        FirebaseFirestore.getInstance().collection("driverLocations").document(PHONE)
                .addSnapshotListener(Robolectric.buildActivity(Activity.class).setup().get(), (doc, e) -> coords[0] = doc.getGeoPoint("coords"));
        ShadowLooper.idleMainLooper();
        // 23.80 is the first fix's latitude, so the stored coords are those of the first fix.
        assertEquals(23.80, coords[0].getLatitude(), 1e-9);
    }

    // ---- auto trip start and activity recognition ----

    private LocationUpdateServiceNew autoTripReady(int activity) throws Exception {
        login(false);
        Singleton.instance().storeValueString("AutoTrip", "true"); // Home's auto-trip switch
        open(HomeActivity.class, null); // the app in front
        // Starts made while Home opened are cleared, so the tests below see only an activity
        // started by the fixes.
        shadowOf(app).clearNextStartedActivities();
        // A created but unstarted SensorService is enough: recognise reads the PendingIntent it
        // holds after onCreate.
        recognise(Robolectric.buildService(SensorService.class).create().get(), activity, 85);
        // Location updates are then started the way the app does, and the service is built from
        // that start.
        LocationRelatedTasks.StartLocationService(app);
        return started(LocationUpdateServiceNew.class);
    }

    @Test
    public void threeFastFixesInAVehicleStartATrip() throws Exception {
        // Four fixes at 30 km/h about 55 m apart while recognition says IN_VEHICLE must bring Home
        // to the front with isAutoTripStarted set.
        LocationUpdateServiceNew service = autoTripReady(DetectedActivity.IN_VEHICLE);
        for (int i = 0; i < 4; i++) {
            deliver(service, fix(23.80 + i * 0.0005, 30));
        }
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(HomeActivity.isAutoTripStarted);
    }

    @Test
    public void slowFixesStartNoTrip() throws Exception {
        // Same number of fixes, but at 5 km/h and only 0.00002 degrees (about 2 m) apart: no
        // activity may be started.
        LocationUpdateServiceNew service = autoTripReady(DetectedActivity.IN_VEHICLE);
        for (int i = 0; i < 4; i++) {
            deliver(service, fix(23.80 + i * 0.00002, 5));
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void walkingStartsNoTrip() throws Exception {
        // Walking at 85 sets the label to WALKING; the same fast fixes as the vehicle test then
        // start nothing, so the recognised activity alone decides.
        LocationUpdateServiceNew service = autoTripReady(DetectedActivity.WALKING);
        assertEquals("WALKING", AppConstants.ActivityLabel);
        for (int i = 0; i < 4; i++) {
            deliver(service, fix(23.80 + i * 0.0005, 30));
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unsureRecognitionIsUnknown() throws Exception {
        // IN_VEHICLE at 60 becomes UNKNOWN while 85 and 90 elsewhere keep their type, so the
        // confidence cut lies above 60 and at or below 85.
        recognise(Robolectric.buildService(SensorService.class).create().get(), DetectedActivity.IN_VEHICLE, 60);
        assertEquals("UNKNOWN", AppConstants.ActivityLabel);
    }

    // ---- accident, speed-breaker and shake detection ----

    @Test
    public void calibratedSensorClassifiesAccidentSpeedBreakerAndMiniShake() throws Exception {
        login(true);
        startTripFromHome();
        // One 20 km/h fix is delivered before the samples, so the trip has a position and speed
        // when readings arrive.
        deliver(started(LocationUpdateServiceNew.class), fix(23.80, 20));
        SensorService sensor = started(SensorService.class);
        shake(sensor, 1.0, 1000); // calibration at rest: base 1 g

        shake(sensor, 3.0, 1); // 3.3 with the delta: over AccidentThreshold 3.2
        ShadowLooper.idleMainLooper();
        // The accident opens the trip screen's AccidentAlert; it is dismissed before the next
        // event.
        assertTrue(CameraXLivePreviewActivity.AccidentAlert.isShowing());
        CameraXLivePreviewActivity.AccidentAlert.dismiss();

        // Real time passes between events, 600 ms here and 1600 ms later, before the next sample
        // is sent; spoken() in between ends any announcement still running.
        Thread.sleep(600);
        spoken();
        // Counters are read before and compared after, so counts left from earlier work in the
        // process do not matter.
        int bumps = AppConstants.SpeedbreakerCounter;
        shake(sensor, 1.5, 1); // 1.8: over SpeedBreakerThreshold 1.7
        ShadowLooper.idleMainLooper();
        assertEquals(bumps + 1, AppConstants.SpeedbreakerCounter);
        assertEquals("Crossed speed breaker", spoken());

        Thread.sleep(1600);
        long mini = HomeActivity.finalLowShakeCounter;
        shake(sensor, 1.15, 1); // 1.45: over MinishakeThreshold 1.4
        ShadowLooper.idleMainLooper();
        assertEquals(mini + 1, HomeActivity.finalLowShakeCounter);
    }

    // ---- speed breakers ahead ----

    @Test
    public void speedBreakersAheadAreFencedSpokenAndMarkedFixed() throws Exception {
        login(true);
        startTripFromHome();
        LocationUpdateServiceNew service = started(LocationUpdateServiceNew.class);
        // The first fix at 23.8000 lies about 222 m south of breaker 1 at 23.802.
        deliver(service, fix(23.8000, 30));
        // Fences are built after the first fix in the background; breaker 3 at 23.95 is about 16.7
        // km north (0.15 degrees), inside the range, while breaker 4 is far outside it.
        waitFor(() -> AppConstants.childGeofenceList != null && AppConstants.childGeofenceList.size() == 1);
        assertEquals(1, AppConstants.ParentGeofenceList.size());
        assertEquals(3, new DatabaseHelper(app).getAllShakeEvents().getCount()); // within 20 km

        spoken(); // what was being said has ended
        deliver(service, fix(23.8010, 30));
        // The fix at 23.8010 is 0.0010 degrees, about 111 m, short of breaker 1 at 23.8020, which
        // is the distance read out.
        assertEquals("Speed breaker, or, bumpy Road, 111 meters ahead. Drive safe.", spoken());

        Geofence child = AppConstants.childGeofenceList.get(0);
        // Entering then leaving the child fence opens SBFixedAlert; answering No ends, after the
        // upload below, with breaker 1 marked fixed on the server.
        geofence(CameraXLivePreviewActivity.childGeofencePendingIntent, child, Geofence.GEOFENCE_TRANSITION_ENTER);
        geofence(CameraXLivePreviewActivity.childGeofencePendingIntent, child, Geofence.GEOFENCE_TRANSITION_EXIT);
        Host.click(CameraXLivePreviewActivity.SBFixedAlert.getWindow().getDecorView(), "No");

        Singleton.instance().storeValueString("tripid", "1"); // the ended trip's id
        // The upload handler is wrapped so a new row is inserted while the request is in flight
        // before the original answers; finally restores the plain handler.
        ApiServer.Handler upload = Host.server.handler("api/V2/UpdateShakeEventsByCoordinate");
        Host.server.on("api/V2/UpdateShakeEventsByCoordinate", r -> { // a bump found while the upload is sent
            // This row at 23.9 is written after the upload read its rows, so it must stay pending.
            DatabaseHelper.insertShakeEvent(0, "23.9", "90.4", null, 1, null, null, null, null, null, null, null, 1f, 1f, null, 0, 1, null, null, null);
            return upload.handle(r);
        });
        try {
            new UploadShakeEventData(app).execute();
            waitFor(() -> speedBreaker(1).latest.has("MarkFixed"));
            assertTrue(speedBreaker(1).fixed);
            waitFor(() -> { // only the rows that were sent are marked sent
                Cursor pending = new DatabaseHelper(app).getAllNotUpdatedShakeEvents();
                // The check expects column 2 to hold the latitude of the row inserted mid-upload.
                return pending != null && pending.getCount() == 1 && "23.9".equals(pending.moveToFirst() ? pending.getString(2) : null);
            });
        } finally {
            Host.server.on("api/V2/UpdateShakeEventsByCoordinate", upload);
        }
    }

    @Test
    public void leavingTheParentFenceRecentres() throws Exception {
        login(true);
        startTripFromHome();
        LocationUpdateServiceNew service = started(LocationUpdateServiceNew.class);
        deliver(service, fix(23.8000, 30));
        waitFor(() -> AppConstants.ParentGeofenceList != null && AppConstants.ParentGeofenceId == 1);
        deliver(service, fix(23.8100, 30));
        geofence(CameraXLivePreviewActivity.parentGeofencePendingIntent, AppConstants.ParentGeofenceList.get(0), Geofence.GEOFENCE_TRANSITION_EXIT);
        assertEquals("2", AppConstants.ParentGeofenceList.get(0).getRequestId());
        assertEquals("2", AppConstants.childGeofenceList.get(0).getRequestId()); // the road bump at 23.81
    }

    @Test
    public void nothingPendingUploadsNothing() throws Exception {
        login(false);
        // Only the helper is constructed, so no shake rows exist to send.
        new DatabaseHelper(app);
        String[] message = new String[1];
        // The upload reports through a local broadcast on SBDataForMap; with nothing pending its
        // message is "false" and the endpoint is never called.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                message[0] = i.getStringExtra("message");
            }
        }, new IntentFilter("SBDataForMap"));
        new UploadShakeEventData(app).execute();
        waitFor(() -> message[0] != null);
        assertEquals("false", message[0]);
        assertTrue(Host.server.received("api/V2/UpdateShakeEventsByCoordinate").isEmpty());
    }

    // ---- launcher-app provider and scheduler ----

    @Test
    public void providerKeepsItsSixValuesInRowOne() {
        ContentResolver resolver = app.getContentResolver();
        // Each entry is a launcher URI, its column and a value stored as a string; all six are
        // expected back as columns of one row whichever URI is queried.
        Object[][] values = {{DigitalProvider.CONTENT_URI_IS_TRIP_RUNNING, "isTripRunning", 1}, {DigitalProvider.CONTENT_URI_APP_LANGUAGE, "AppLanguage", "BN"},
                {DigitalProvider.CONTENT_URI_IS_CHARGER_CONNECTED, "isChargerConnected", 1}, {DigitalProvider.CONTENT_URI_IS_ACTIVITY_SERVICE_RUNNING_LA, "isActivityServiceRunning_LA", 0},
                {DigitalProvider.CONTENT_URI_ACTIVITY_LABEL_LA, "activity_label_LA", "IN_VEHICLE"}, {DigitalProvider.CONTENT_URI_LAUNCHER_RUNNING, "Launcher_Running", 1}};
        for (Object[] v : values) {
            ContentValues cv = new ContentValues();
            cv.put((String) v[1], String.valueOf(v[2]));
            resolver.insert((Uri) v[0], cv);
        }
        // Inserting Launcher_Running as 1 also sets AppConstants.launcherRunningReported.
        assertEquals(1, AppConstants.launcherRunningReported);
        Cursor c = resolver.query(DigitalProvider.CONTENT_URI_ACTIVITY_LABEL_LA, null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        for (Object[] v : values) {
            assertEquals(String.valueOf(v[2]), c.getString(c.getColumnIndex((String) v[1])));
        }
        // An unknown URI path is rejected with SQLException.
        assertThrows(SQLException.class, () -> resolver.insert(Uri.parse("content://com.tallador.digitaldriver.ContentProvider/other"), new ContentValues()));
    }

    @Test
    public void schedulerStartsServicesForTheLauncherAndStopsThemWhenTheAppCloses() throws Exception {
        login(false);
        ContentValues launcher = new ContentValues();
        // Launcher_Running is stored before Home opens, so the scheduler Home starts sees the
        // launcher running.
        launcher.put("Launcher_Running", 1);
        app.getContentResolver().insert(DigitalProvider.CONTENT_URI_LAUNCHER_RUNNING, launcher);
        open(HomeActivity.class, null);
        // Earlier starts are cleared so the wait sees only starts made after Home opened.
        shadowOf(app).clearStartedServices();
        waitFor(() -> {
            // peek leaves the start recorded; started() then drains it while looking for
            // SensorService.
            Intent i = shadowOf(app).peekNextStartedService();
            return i != null && LocationUpdateServiceNew.class.getName().equals(i.getComponent().getClassName());
        });
        SensorService sensor = started(SensorService.class);

        // the system reports both running; swiping the app away ends SensorService's task
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        // Both services are listed as started on the ActivityManager shadow, so any
        // getRunningServices check finds them.
        for (Class<?> type : new Class<?>[]{LocationUpdateServiceNew.class, SensorService.class}) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, type);
            info.started = true;
            running.add(info);
        }
        shadowOf(am).setServices(running);
        sensor.onTaskRemoved(new Intent());
        // A stopped service must be recorded, stopServiceListener must be true as
        // stopSensorService sets it, and the launcher scheduler's executor must be shut down.
        waitFor(() -> shadowOf(app).getNextStoppedService() != null);
        assertTrue(AppConstants.stopServiceListener);
        assertTrue(ScheduleThreadPoolTask.launcherRunningExec.isShutdown());
    }
}
