/*
 * Runs a live trip end to end against the local test server, then feeds the trip's frame processor
 * faked face detections to exercise the drowsiness alarm. login creates the user and an owner in
 * the server's store and signs in through CommonLoginCredential. startTrip opens the camera trip
 * screen. drive pushes GPS fixes straight into the location service's callback. summaryStarted
 * finds the intent that opens the trip summary. setUp clears the static flags, counters and lists
 * that the trip, home, location and face-graphic code share, because they live outside any single
 * activity. The drowsiness tests run in clock steps: frames moves the main looper on by 250 ms per
 * frame, so frame counts translate directly into seconds of closed or open eyes.
 */
package com.tallador.digitaldriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.MLClasses.FrameMetadata;
import com.tallador.digitaldriver.MLClasses.GraphicOverlay;
import com.tallador.digitaldriver.MLClasses.VisionImageProcessor;
import com.tallador.digitaldriver.MLClasses.Facedetector.FaceGraphic;
import com.tallador.digitaldriver.Screens.CameraTrip.CameraXLivePreviewActivity;
import com.tallador.digitaldriver.Screens.ConfirmUpdate.ConfirmfbupdateActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.LoginOtp.CommonLoginCredential;
import com.tallador.digitaldriver.Screens.TripInfo.TripinfoActivity;
import com.tallador.digitaldriver.Services.LocationServiceNew.LocationUpdateServiceNew;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Sqlitedb.DatabaseHelper;

import localserver.Store;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The live trip screen: a trip from start to summary, drowsiness on its camera frames. */
@RunWith(RobolectricTestRunner.class)
public class LiveTripTest {
    private static final String PHONE = "+8801711000001";
    private static final String OWNER = "+8801711000002";
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // Binds the singleton store to the test application, so the later no-argument instance()
        // calls all reach the same preferences.
        Singleton.instance(app);
        // Home's part before it opens the trip screen (HomeActivity.onStart, startTrip)
        Singleton.instance().storeValueString("apiKey", app.getString(R.string.api_key));
        // Statics keep their values between tests, so each one is reset here to the value the trip
        // code expects at the start of a trip.
        AppConstants.stopTripCallOnce = true;
        AppConstants.isDriverInVehicle = false;
        AppConstants.sleepingInitializeCounter = 0;
        AppConstants.sendNotificationForOneSleepLifetime = true;
        AppConstants.shakeEventArray = new JSONArray();
        AppConstants.speedbreakerListByDistances = new ArrayList<>();
        AppConstants.SBIdList = new ArrayList<>();
        AppConstants.SpeedbreakerIdList = new ArrayList<>();
        HomeActivity.isTripStartedNormal = false;
        HomeActivity.imageVideoRecord = false;
        LocationUpdateServiceNew.roadString = "";
        LocationUpdateServiceNew.speedString = "";
        FaceGraphic.alarm_count = 0;
        FaceGraphic.eye_close_count = 0;
        FaceGraphic.eye_close_count_for_one_sleep_lifetime = 0;
    }

    /** Logs in through the server; a paid user's subscription is bought by test code. */
    private void login(boolean paid) {
        Store st = Host.server.store();
        Store.User u = st.findOrCreate(PHONE);
        st.findOrCreate(OWNER).name = "Owner";
        u.ownerPhone = OWNER;
        if (paid) {
            Store.Order o = new Store.Order();
            o.customerPhone = PHONE;
            o.packageType = 1;
            o.plan = 3;
            Gateway.markPaid(st, st.addOrder(o).id);
        }
        Singleton.instance().storeValueString("phone", PHONE);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        CommonLoginCredential.LoginUser("fcm-token", a, a, new ProgressDialog(a), new Button(a), 0, "id-token", null);
        await(() -> "true".equals(fetch("islogin")));
    }

    private static String fetch(String key) {
        return Singleton.instance().fetchValueString(key);
    }

    /**
     * Polls for up to 500 rounds, idling the main looper and sleeping 10 ms in each one. This
     * gives background network replies roughly five seconds to land. The final assertion fails the
     * test if the condition is still false by then.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads a declared field by reflection, including a private one. It looks only on the object's
     * own class, not on its superclasses.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private CameraXLivePreviewActivity startTrip() {
        // The extra mimics what home sends when it starts a trip by hand, not by speech.
        Intent home = new Intent(app, CameraXLivePreviewActivity.class).putExtra("autoStartedWithSpeech", "false");
        return Robolectric.buildActivity(CameraXLivePreviewActivity.class, home).setup().get();
    }

    /** The host's GPS: fixes 22 m apart at 36 km/h, handed to the location service's callback. */
    private void drive(int fixes) throws Exception {
        LocationUpdateServiceNew service = Robolectric.buildService(LocationUpdateServiceNew.class).create().get();
        // Taking the private callback from a freshly created service means fixes reach it without
        // any real location provider.
        LocationCallback callback = (LocationCallback) field(service, "locationCallback");
        for (int i = 0; i < fixes; i++) {
            Location l = new Location("gps");
            l.setLatitude(23.7800 + i * 0.0002);
            l.setLongitude(90.4000);
            l.setSpeed(10);
            l.setTime(System.currentTimeMillis());
            callback.onLocationResult(LocationResult.create(Collections.singletonList(l)));
        }
    }

    private Intent summaryStarted(Activity from) {
        // getNextStartedActivity removes each intent from the queue, so this drains every activity
        // started before the summary and skips them. If the queue empties first, the test fails.
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(TripinfoActivity.class.getName())) {
                return next;
            }
        }
        throw new AssertionError("trip summary not opened");
    }

    @Test
    public void tripRunsEndsOnTheServerAndShowsItsSummary() throws Exception {
        login(true);
        CameraXLivePreviewActivity trip = startTrip();
        assertTrue(CameraXLivePreviewActivity.isCameraxTripStarted);
        assertTrue(HomeActivity.isTripStartedNormal);
        // Waits for the server to give the trip an id. A stored "null" string counts as not yet
        // assigned.
        await(() -> fetch("oldtripid") != null && !fetch("oldtripid").equals("null"));

        drive(10);
        Host.click(trip.getWindow().getDecorView(), "Stop trip");
        // tripid is only written once the server has accepted the end of the trip, so this waits
        // for the stop call to finish.
        await(() -> fetch("tripid") != null);

        assertTrue(CameraXLivePreviewActivity.isTripEnded);
        Store.Trip saved = Host.server.store().tripsOf(PHONE).get(0);
        assertEquals(1, Host.server.store().tripsOf(PHONE).size());
        assertEquals(String.valueOf(saved.id), fetch("tripid"));
        assertTrue(saved.ended);
        // The distance must reflect the roughly 200 m driven, and the route must start from the
        // first fix's latitude.
        assertTrue(saved.Distance > 0.02);
        assertTrue(saved.routeString.startsWith("23.7"));
        assertTrue(saved.tripscore > 0);

        Intent summary = summaryStarted(trip);
        TripinfoActivity info = Robolectric.buildActivity(TripinfoActivity.class, summary).setup().get();
        String screen = Host.screen(info);
        // A constant 10 m/s is shown on the summary as 36.00 Km/H. The screen text is used as the
        // failure message.
        assertTrue(screen, screen.contains("36.00 Km/H"));
    }

    @Test
    public void offlineTripGoesIntoTripInfoAndStillShowsItsSummary() throws Exception {
        login(false);
        // Clearing the active network makes the trip screen see no internet, so the trip is kept
        // locally and not sent to the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CameraXLivePreviewActivity trip = startTrip();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CameraXLivePreviewActivity.isInternet);

        drive(10);
        Host.click(trip.getWindow().getDecorView(), "Stop trip");
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor row = new DatabaseHelper(app).getAllTrips()) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            // Column 9 of the stored trip holds the route, which starts at the first fix's
            // latitude.
            assertTrue(row.getString(9).startsWith("23.7"));
        }
        // The flag tells the app to upload the local rows later; until then, no trip update should
        // reach the server.
        assertEquals("true", fetch("requestSqliteData"));
        assertTrue(Host.server.received("api/Driver/UpdateTripWithPassengers").isEmpty());
        TripinfoActivity info = Robolectric.buildActivity(TripinfoActivity.class, summaryStarted(trip)).setup().get();
        // The short offline drive is summarised as under one kilometre.
        assertTrue(Host.screen(info), Host.screen(info).contains("< 1 Km"));
    }

    @Test
    public void summaryUploadsSpeedBreakersShowsTheRouteAndSendsFeedback() throws Exception {
        login(true);
        CameraXLivePreviewActivity trip = startTrip();
        await(() -> fetch("oldtripid") != null && !fetch("oldtripid").equals("null"));
        drive(10);
        // A local broadcast stands in for a detected speed breaker, so the trip records one event.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("speedbreaker-event").putExtra("message", "speedbreaker"));
        Host.click(trip.getWindow().getDecorView(), "Stop trip");
        await(() -> fetch("tripid") != null);

        TripinfoActivity info = Robolectric.buildActivity(TripinfoActivity.class, summaryStarted(trip)).setup().get();
        await(() -> Host.server.store().speedBreakers().size() == 1);
        // A fresh store numbers the first trip 1, so the uploaded speed breaker must point to that
        // trip.
        assertEquals(Integer.valueOf(1), Host.server.store().speedBreakers().get(0).tripId);

        info.findViewById(R.id.map_button_layout).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.mapBody));
        Dialog map = ShadowDialog.getLatestDialog();
        // Closing the map with back and clicking again must open a new dialog. The second await
        // compares against the old instance to prove the map can be opened again.
        map.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        info.findViewById(R.id.map_button_layout).performClick();
        await(() -> ShadowDialog.getLatestDialog() != map && ShadowDialog.getLatestDialog().isShowing());

        Host.click(info.getWindow().getDecorView(), "Give feedback");
        Dialog form = ShadowDialog.getLatestDialog();
        ((CheckBox) form.findViewById(R.id.checkbox_everythingallright)).setChecked(true);
        form.findViewById(R.id.submit_feedback).performClick();
        await(() -> Host.server.store().tripsOf(PHONE).get(0).feedback != null);
        // peek leaves the intent in the queue, so the condition can be checked over and over while
        // the feedback reply arrives.
        await(() -> {
            Intent next = shadowOf(info).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(ConfirmfbupdateActivity.class.getName());
        });
        assertEquals("true", Host.server.store().tripsOf(PHONE).get(0).feedback.get("everything_alright"));
    }

    // ---- drowsiness: the host plays the camera, handing frames to the trip's frame processor ----

    private CameraXLivePreviewActivity drowsinessTrip() throws Exception {
        login(true);
        // Camera permission must be granted before the trip starts, or the frame processor is not
        // set up.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Home's sound players, on the host's media player
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Host.setStatic(HomeActivity.class, "beep_sound", MediaPlayer.create(app, R.raw.beep_sound));
        HomeActivity.wakeupVoiceAlert_mp = MediaPlayer.create(app, R.raw.wakeup);
        HomeActivity.wakeupVoiceAlert_mp_bn = MediaPlayer.create(app, R.raw.wakeup_bn);
        CameraXLivePreviewActivity trip = startTrip();
        // Eight seconds of clock time takes the trip past its start-up delay, so detection is
        // running before the first frame arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8)); // past the start-up seconds
        return trip;
    }

    private static MediaPlayer beep() throws Exception {
        Field f = HomeActivity.class.getDeclaredField("beep_sound");
        f.setAccessible(true);
        return (MediaPlayer) f.get(null);
    }

    /** Frames 4 a second, each showing one face with both eyes at this open probability. */
    private void frames(CameraXLivePreviewActivity trip, int count, float eyesOpen) throws Exception {
        VisionImageProcessor processor = (VisionImageProcessor) field(trip, "imageProcessor");
        GraphicOverlay overlay = trip.findViewById(R.id.graphic_overlay);
        Canvas screen = new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count; i++) {
            ByteBuffer frame = ByteBuffer.allocate(16 * 16 * 3 / 2);
            FaceDetection.supplyFaces(frame, List.of(new Face(new Rect(2, 2, 14, 14), 0, 0, 0, eyesOpen, eyesOpen)));
            processor.processByteBuffer(frame, new FrameMetadata(16, 16, 0), overlay);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            overlay.draw(screen);
        }
    }

    @Test
    public void closedEyesSoundTheAlarmAndPushTheOwnerOnce() throws Exception {
        CameraXLivePreviewActivity trip = drowsinessTrip();
        assertTrue(AppConstants.drowsinessDetectionWorking);
        // Eight frames are two seconds of closed eyes. That is enough to start the beep but not
        // enough to notify the owner.
        frames(trip, 8, 0.1f);
        assertTrue(beep().isPlaying());
        assertTrue(Host.server.store().pushesTo(OWNER).isEmpty());

        // Forty more frames add ten seconds. The short sleep and idle after the first push let any
        // second push arrive before the count is checked, so the test shows only one push is sent.
        frames(trip, 40, 0.1f);
        await(() -> !Host.server.store().pushesTo(OWNER).isEmpty());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Host.server.store().pushesTo(OWNER).size());
        assertEquals("true", Host.server.store().pushesTo(OWNER).get(0).data.get("isDrowsiness"));
    }

    @Test
    public void openEyesNeitherSoundTheAlarmNorPush() throws Exception {
        CameraXLivePreviewActivity trip = drowsinessTrip();
        // Forty-eight frames match the closed-eyes test's total of twelve seconds, so the only
        // difference is the eye probability.
        frames(trip, 48, 0.9f);
        Thread.sleep(200);
        assertFalse(beep().isPlaying());
        assertTrue(Host.server.store().pushesTo(OWNER).isEmpty());
    }
}
