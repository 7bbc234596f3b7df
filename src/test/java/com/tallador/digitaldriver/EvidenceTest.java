/*
 * Runs a driver's trip under Robolectric against the local server, with camera frames, broadcasts
 * and FCM messages fed in by the test. It checks that evidence ends up as MP4s in the S3 endpoint,
 * is recorded by the server and is pushed to the owner. logIn seeds an owned driver with a paid
 * order and logs in, startTrip goes from Home's start button to the live trip screen, and frames()
 * feeds frames through reflection. uploaded() then inspects the last evidence of trip 1. Work
 * happens on background threads and the main looper, so idle() alternates looper time with real
 * sleeps.
 */
package com.tallador.digitaldriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.Image;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Screens.CameraTrip.CameraXLivePreviewActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.LoginOtp.CommonLoginCredential;
import com.tallador.digitaldriver.Screens.TripList.RecyclerviewActivity;
import com.tallador.digitaldriver.Services.Fcm.FirebaseMessagingService;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Sqlitedb.DatabaseHelper;

import localserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Evidence: capture, video, upload to cloud storage, report to the server and the owner; offline save and later upload. */
@RunWith(RobolectricTestRunner.class)
public class EvidenceTest {
    private static final String PHONE = "+8801711000001";
    private static final String OWNER = "+8801811000002";
    private Store st;

    @Before
    public void setUp() throws Exception {
        Host.start();
        st = Host.server.store();
    }

    private static void idle(int seconds) throws InterruptedException {
        // Each second is five rounds of 200 ms of looper time plus 100 ms of real sleep. For
        // example, idle(8) advances the looper 8 s while taking about 4 s of wall time.
        for (int i = 0; i < seconds * 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
    }

    /** A driver of OWNER whose server account has this package type (3 premium, 2 standard), logged in through the app. */
    private void logIn(int orderedType) throws Exception {
        Store.User u = st.findOrCreate(PHONE);
        st.findOrCreate(OWNER);
        u.ownerPhone = OWNER;
        Store.Order o = new Store.Order();
        o.phone = o.customerPhone = PHONE;
        // The package type ordered decides what the trip records; plan 3 and markPaid make the
        // order active before the login reads it.
        o.packageType = orderedType;
        o.plan = 3;
        st.addOrder(o);
        Gateway.markPaid(st, o.id); // the payment gateway's part, test code only
        Context ctx = RuntimeEnvironment.getApplication();
        // These preferences are read during sign-in and login, so they are stored first.
        // CountryCode keeps its "+" here.
        Singleton.instance(ctx).storeValueString("phone", PHONE); // as the phone screen stores them
        Singleton.instance().storeValueString("isoCode", "BD");
        Singleton.instance().storeValueString("CountryCode", "+880");
        Activity login = Host.signIn(PHONE);
        // Idling between sign-in and LoginUser lets the sign-in's background work finish first.
        idle(1);
        CommonLoginCredential.LoginUser("fcm-token", login, login, new ProgressDialog(login), new Button(login), 1, "id-token", 1);
        idle(2);
        assertEquals("true", Singleton.instance().fetchValueString("islogin"));
    }

    /** Home's start button: the pre-trip check, then the live trip screen, which gets its server trip. */
    private CameraXLivePreviewActivity startTrip() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Media volume is set to its maximum before the start button is pressed.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.starttrip_btn).performClick();
        idle(4);
        Intent trip = shadowOf(home).getNextStartedActivity();
        // Home can start other screens before the trip screen, so started Intents are skipped
        // until the one for CameraXLivePreviewActivity.
        while (trip != null && !trip.getComponent().getClassName().equals(CameraXLivePreviewActivity.class.getName())) {
            trip = shadowOf(home).getNextStartedActivity();
        }
        assertNotNull(trip);
        // Building the trip screen from that Intent passes along whatever extras Home put on it.
        CameraXLivePreviewActivity screen = Robolectric.buildActivity(CameraXLivePreviewActivity.class, trip).setup().get();
        idle(2);
        return screen;
    }

    /** The camera's part: frames handed to the trip screen's frame handling, as CameraX would. */
    private static void frames(CameraXLivePreviewActivity screen, int count) throws Exception {
        // saveEvidenceFrame is private, so it is reached by reflection with a rotation of 0.
        Method save = CameraXLivePreviewActivity.class.getDeclaredMethod("saveEvidenceFrame", ImageProxy.class, int.class);
        save.setAccessible(true);
        for (int i = 0; i < count; i++) {
            save.invoke(screen, new Frame(), 0);
            // The 260 ms pauses space the frames in real time; six frames take about 1.6 s.
            Thread.sleep(260);
        }
    }

    /** The stored evidence of the user's only trip, after the upload's file reached the S3 stand-in. */
    private Store.Evidence uploaded(int type) {
        // The user's only trip has id 1, and the newest evidence is last in its list.
        Store.Evidence e = st.evidenceOf(1).get(st.evidenceOf(1).size() - 1);
        assertEquals(Integer.valueOf(type), e.type);
        String url = e.urls.get(0);
        // The object key is the URL after the host. For ".../evidence/8801711000001/1/7/1.mp4",
        // the +1 drops the leading slash and leaves "evidence/8801711000001/1/7/1.mp4".
        byte[] video = Host.s3.object("drivesafe-public", url.substring(url.indexOf("/evidence/") + 1));
        // Bytes 4 to 7 of an MP4 file hold the "ftyp" box type.
        assertEquals("ftyp", new String(video, 4, 4)); // an MP4
        assertEquals("https://drivesafe-public.127.0.0.1:8443/evidence/8801711000001/1/" + e.id, e.folderUrl);
        return e;
    }

    private Map<String, String> lastPushTo(String phone) {
        List<Store.Push> pushes = st.pushesTo(phone);
        // The newest push sent to this phone is the last one in the list.
        return pushes.get(pushes.size() - 1).data;
    }

    @Test
    public void fullTripVideoForPremiumWithRecording() throws Exception {
        logIn(2);
        CameraXLivePreviewActivity screen = startTrip();
        // The live screen stored the id of the server's first trip.
        assertEquals("1", Singleton.instance().fetchValueString("oldtripid"));
        frames(screen, 6);
        screen.findViewById(R.id.stop_trip_btn).performClick();
        // Stopping starts the encoding and upload in the background; the idle gives them time to
        // finish.
        idle(8);
        uploaded(4);
        assertTrue(st.trip(1).ended && st.trip(1).RecordVideo);
        // Type 4 is the full-trip video, and its evidence id is kept in preferences.
        assertEquals("1", Singleton.instance().fetchValueString("fullTripEvidenceId"));
    }

    @Test
    public void threatCommandUploadsThreatEvidenceAndPushesOwner() throws Exception {
        logIn(2);
        CameraXLivePreviewActivity screen = startTrip();
        frames(screen, 6);
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("Threat-event")); // as the voice command sends it
        idle(8);
        Store.Evidence e = uploaded(2);
        Map<String, String> push = lastPushTo(OWNER);
        assertEquals("true", push.get("isThreat"));
        // The owner's push links to the exact clip that was uploaded.
        assertEquals(e.urls.get(0), push.get("ImageLink"));
    }

    @Test
    public void confirmedAccidentBecomesVideoReportedToOwner() throws Exception {
        // Recording is turned off before logIn, so the login picks up this setting.
        st.findOrCreate(PHONE).imageVideoRecord = false; // recording off: the evidence images
        logIn(1);
        CameraXLivePreviewActivity screen = startTrip();
        frames(screen, 6);
        Intent shake = new Intent("shake-event").putExtra("EventType", "1"); // as the sensor service sends it
        LocalBroadcastManager.getInstance(screen).sendBroadcast(shake);
        idle(1);
        // AccidentAlert is the screen's static confirmation dialog; answering "Yes" confirms the
        // accident.
        Host.click(CameraXLivePreviewActivity.AccidentAlert.getWindow().getDecorView(), "Yes");
        idle(8);
        uploaded(1);
        Map<String, String> push = lastPushTo(OWNER);
        assertEquals("true", push.get("isAccident"));
        assertEquals("1", push.get("tripId"));
        assertEquals("true", Singleton.instance().fetchValueString("isAccident"));
    }

    @Test
    public void basicUserThreatSendsEvidenceImagesAndPlainPush() throws Exception {
        st.findOrCreate(PHONE).imageVideoRecord = false;
        logIn(1);
        CameraXLivePreviewActivity screen = startTrip();
        frames(screen, 6);
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("Threat-event"));
        idle(8);
        uploaded(2);
        Map<String, String> evidence = lastPushTo(OWNER);
        assertEquals("true", evidence.get("isThreat"));
        assertEquals("4", evidence.get("typeId"));
        // A basic user's threat sends two pushes: the evidence push, and a plain threat push
        // carrying isStarttrip and no ImageLink.
        assertTrue(st.pushesTo(OWNER).stream().anyMatch(p -> "true".equals(p.data.get("isThreat")) // the plain threat push
                && p.data.containsKey("isStarttrip") && !p.data.containsKey("ImageLink")));
    }

    @Test
    public void ownerRequestDuringTripIsAnsweredWithCurrentFrames() throws Exception {
        logIn(2);
        CameraXLivePreviewActivity screen = startTrip();
        frames(screen, 6);
        Store.User owner = st.findOrCreate(OWNER);
        // The owner's token lets the test call RequestForInTripEvidence as the owner's app would.
        String ownerToken = st.newToken(owner); // the owner's app, logged in
        assertTrue(Api.getClient().RequestForInTripEvidence(OWNER, ownerToken, "k", 1, PHONE).execute().body().Data.Success);
        // The request pushed to the driver is delivered straight to the messaging service.
        RemoteMessage push = new RemoteMessage.Builder("fcm").setData(lastPushTo(PHONE)).build();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Dhaka")); // the evidence time is still UTC
        try {
            Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(push); // FCM's part
            idle(8);
        } finally {
            // The default zone is set back to UTC even if handling throws.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        }
        Store.Evidence e = uploaded(3);
        // The space is replaced with 'T' so that the stored time parses as ISO. It must lie within
        // 2 minutes of the server clock, which shows it was not written in Dhaka time.
        assertTrue(e.time, Math.abs(Duration.between(LocalDateTime.parse(e.time.replace(' ', 'T')), Store.now()).toMinutes()) < 2);
        Map<String, String> ready = lastPushTo(OWNER);
        assertEquals(String.valueOf(e.id), ready.get("evidenceId"));
        assertEquals("true", ready.get("isRunning"));
    }

    @Test
    public void offlineTripIsSavedThenSentWhenTheTripListReconnects() throws Exception {
        logIn(2);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be restored after the offline part.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the trip counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        CameraXLivePreviewActivity screen = startTrip();
        frames(screen, 6);
        screen.findViewById(R.id.stop_trip_btn).performClick();
        idle(4);
        // Offline, the trip's video is saved under OfflineVideo/<trip>/1.mp4, the trip is kept in
        // SQLite and requestSqliteData is raised, and no UpdateTripWithPassengers request is sent.
        assertTrue(new File(screen.getFilesDir(), "OfflineVideo/1/1.mp4").length() > 0);
        assertEquals(1, new DatabaseHelper(screen).getAllTrips().getCount());
        assertEquals("true", Singleton.instance().fetchValueString("requestSqliteData"));
        assertEquals(0, Host.server.received("api/Driver/UpdateTripWithPassengers").size());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Setting up the trip list while online triggers sending the saved trip.
        Robolectric.buildActivity(RecyclerviewActivity.class).setup();
        idle(8);
        assertTrue(st.trip(1).ended && st.trip(1).RecordVideo);
        uploaded(4);
        // After the upload the SQLite copy is removed and the flag is cleared.
        assertEquals(0, new DatabaseHelper(screen).getAllTrips().getCount());
        assertEquals("false", Singleton.instance().fetchValueString("requestSqliteData"));
    }

    /** A camera frame of the front camera. */
    static class Frame implements ImageProxy {
        @Override
        public void close() {
        }

        @Override
        public Rect getCropRect() {
            // The crop rect covers the whole 64x48 frame, matching getWidth and getHeight.
            return new Rect(0, 0, 64, 48);
        }

        @Override
        public void setCropRect(Rect rect) {
        }

        @Override
        public int getFormat() {
            return android.graphics.ImageFormat.YUV_420_888;
        }

        @Override
        public int getHeight() {
            return 48;
        }

        @Override
        public int getWidth() {
            return 64;
        }

        @Override
        public PlaneProxy[] getPlanes() {
            // The frame has no planes, so toBitmap is its only source of pixel data.
            return new PlaneProxy[0];
        }

        @Override
        public ImageInfo getImageInfo() {
            return null;
        }

        @Override
        public Image getImage() {
            return null;
        }

        @Override
        public Bitmap toBitmap() {
            Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            // A solid opaque color gives the frame real pixels to encode into the evidence video.
            b.eraseColor(0xff336699);
            return b;
        }
    }
}
