/*
 * Drives the car-owner screens end to end under Robolectric against the local API server in Host
 * and its Store. Each test seeds the Store with users, trips or evidence, then logs the owner in
 * through CommonLoginCredential. It clicks through the screens, opening each started Intent with
 * open() and polling with waitFor until background responses reach the UI. Assertions check both
 * what is on screen and what the server received or stored. The helpers depend on each other:
 * login must run first, openTrips goes through openDrivers, and map() stands in for the Play
 * services map by recording every call made on it.
 */
package com.tallador.digitaldriver;

import static com.tallador.digitaldriver.Host.nextStarted;
import static com.tallador.digitaldriver.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.Insight.InsightActivity;
import com.tallador.digitaldriver.Screens.LoginOtp.CommonLoginCredential;
import com.tallador.digitaldriver.Screens.MyDriver.AddDriver.AddDriverActivity;
import com.tallador.digitaldriver.Screens.MyDriver.DriverList.MydriverActivity;
import com.tallador.digitaldriver.Screens.MyDriver.DriverProfile.DriverProfileActivity;
import com.tallador.digitaldriver.Screens.MyDriver.EvidenceList.EvidenceListActivity;
import com.tallador.digitaldriver.Screens.MyDriver.LiveLocation.LiveLocationActivity;
import com.tallador.digitaldriver.Screens.MyDriver.TripDetails.DriverTripDetailsActivity;
import com.tallador.digitaldriver.Screens.MyDriver.TripList.MydriverTriplistActivity;
import com.tallador.digitaldriver.Screens.Subscription.PackageType.PackageTypeActivity;
import com.tallador.digitaldriver.Services.Fcm.FirebaseMessagingService;
import com.tallador.digitaldriver.Services.LocationServiceNew.modelClasses.DriverLocations;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.LocationRelatedTasks;

import localserver.ApiServer;
import localserver.Request;
import localserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

/** Car owner: drivers list, add, delete, driver profile, a driver's trips and trip details, evidence, live location. */
@RunWith(RobolectricTestRunner.class)
public class DriverTest {
    /**
     * The owner's number: login() gives this account UserRole 1, and driver() writes it into each
     * driver's ownerPhone.
     */
    private static final String OWNER = "+8801911000014";
    /**
     * The default driver's number; the add-driver test types it in local form, without the +880
     * prefix.
     */
    private static final String DRIVER = "+8801712000001";
    private Application app;
    private Store store;

    @Before
    public void setUp() throws Exception {
        // Host.start() runs before the Store is read, so each test works on the store the server
        // is currently using.
        Host.start();
        app = RuntimeEnvironment.getApplication();
        store = Host.server.store();
    }

    /** Waits for the app to start the screen, and opens it. */
    private static <T extends Activity> T open(Activity from, Class<T> expected) throws InterruptedException {
        // nextStarted blocks until `from` has started an Intent for `expected`; that Intent is
        // passed to buildActivity so its extras reach the new screen, and setup() runs it through
        // create, start and resume.
        return Robolectric.buildActivity(expected, nextStarted(from, expected)).setup().get();
    }

    /** A driver of the owner, on the free plan. */
    private Store.User driver(String phone, String name) {
        // The driver comes from Gateway.subscribed on the free plan, and name and ownerPhone are
        // set on the returned Store.User, which the tests then read back from the store.
        Store.User d = Gateway.subscribed(store, phone, false);
        d.name = name;
        d.ownerPhone = OWNER;
        return d;
    }

    /** The car owner (UserRole 1) signs in with the SMS code and logs in through the server. */
    private void login(boolean paid) throws Exception {
        // Role 1 marks the account as an owner; the assertion after login checks that the app
        // stored that role.
        Gateway.subscribed(store, OWNER, paid).userRole = 1;
        Activity activity = Host.signIn(OWNER);
        // The login call reads these preferences, so they must be stored before LoginUser runs.
        Singleton.instance(app).storeValueString("CountryCode", "880"); // as the login screen stores them
        Singleton.instance().storeValueString("isoCode", "BD");
        Singleton.instance().storeValueString("phone", OWNER);
        // LoginUser answers asynchronously, which is why the next line polls for the islogin flag
        // instead of checking it at once.
        CommonLoginCredential.LoginUser("fcm-token", activity, app, new ProgressDialog(activity), new Button(activity), 1, null, null);
        waitFor(() -> "true".equals(Singleton.instance().fetchValueString("islogin")));
        assertEquals("1", Singleton.instance().fetchValueString("UserRole"));
        // Waiting for HomeActivity to start confirms that the login path ran to its end.
        open(activity, HomeActivity.class);
    }

    /** Home's bottom bar item for an owner: the driver list, loaded. */
    private MydriverActivity openDrivers() throws Exception {
        // A fresh Home screen is built here rather than reusing the one that login started.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // For an owner, the action_share item in the bottom bar leads to the driver list.
        home.findViewById(R.id.action_share).performClick();
        MydriverActivity list = open(home, MydriverActivity.class);
        // The spinner turning INVISIBLE marks that the GetDrivers response has been handled, so
        // the rows are filled.
        waitFor(() -> list.findViewById(R.id.spinner).getVisibility() == View.INVISIBLE);
        return list;
    }

    /** A view in the list's row at position. */
    private static View row(ListView list, int position, int id) {
        // With a null convertView the adapter inflates and binds a fresh row. Its click listeners
        // therefore work even though the row is never attached to the list.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    /**
     * Builds a finished 30-minute trip at 10:15 on the given day with a one-point route and an
     * empty snapped road. Callers use the returned trip, for example its id.
     */
    private Store.Trip trip(String phone, LocalDate day, double score) {
        Store.Trip t = new Store.Trip();
        t.tripdatetime = day + "T10:15:00.000";
        t.triplength = "D: 0 H: 0 M: 30 S: 0";
        t.tripscore = score;
        t.routeString = "23.78,90.40";
        t.roadString = "{\"snappedPoints\":[]}";
        t.ended = true;
        return store.addTrip(phone, t);
    }

    /** The owner's way to one driver's trips: the list's "view trips" on the first driver. */
    private MydriverTriplistActivity openTrips() throws Exception {
        MydriverActivity drivers = openDrivers();
        // Row 0 is the first driver; its view_trip_btn opens that driver's trips.
        row(drivers.findViewById(R.id.driverListView), 0, R.id.view_trip_btn).performClick();
        MydriverTriplistActivity trips = open(drivers, MydriverTriplistActivity.class);
        // Same readiness signal as the driver list: the hidden spinner means the first page of
        // trips has arrived.
        waitFor(() -> trips.findViewById(R.id.spinner).getVisibility() == View.INVISIBLE);
        return trips;
    }

    @Test
    public void driverListCallsOnceAndDeletes() throws Exception {
        login(true);
        driver(DRIVER, "Karim");
        driver("+8801712000002", "Rahim");
        // The two seeded drivers must appear as exactly two rows.
        MydriverActivity list = openDrivers();
        ListView rows = list.findViewById(R.id.driverListView);
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(Host.screen(list), Host.screen(list).contains("Karim"));

        // CALL_PHONE is granted before the click, so the app can start an ACTION_CALL Intent
        // directly.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        row(rows, 0, R.id.call_driver_body).performClick();
        List<Intent> calls = new ArrayList<>();
        // Drains every Intent the list started and keeps only the calls. The assertion below can
        // then prove that one click started exactly one call, to the first driver's number.
        for (Intent i; (i = shadowOf(list).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CALL.equals(i.getAction())) {
                calls.add(i);
            }
        }
        assertEquals(1, calls.size());
        assertEquals("tel:" + DRIVER, calls.get(0).getData().toString());

        // Row 1 is the second seeded driver; deleting it goes through a confirmation dialog.
        row(rows, 1, R.id.delete_driver).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // After a deletion the list restarts itself: a new MydriverActivity is started and the old
        // one finishes.
        MydriverActivity after = open(list, MydriverActivity.class);
        assertTrue(list.isFinishing());
        waitFor(() -> ((ListView) after.findViewById(R.id.driverListView)).getAdapter() != null);
        assertEquals(1, ((ListView) after.findViewById(R.id.driverListView)).getAdapter().getCount());
        // Deletion detaches the driver from the owner by clearing ownerPhone; the user record
        // itself remains in the store.
        assertNull(store.user("+8801712000002").ownerPhone);
    }

    @Test
    public void freeOwnerIsLockedOutOfTheDriverList() throws Exception {
        login(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.action_share).performClick();
        // An owner on the free plan starts no screen from this item, and no GetDrivers request is
        // ever sent.
        assertNull(nextStarted(home));
        assertTrue(Host.server.received("api/V1/GetDrivers").isEmpty());
    }

    @Test
    public void addDriverFindsTheUserThenAddsHim() throws Exception {
        login(true);
        // The user exists with a name but is not yet anyone's driver, so only the search can find
        // him.
        store.findOrCreate(DRIVER).name = "Karim";
        MydriverActivity list = openDrivers();
        list.findViewById(R.id.add_driver_body).performClick();
        AddDriverActivity add = open(list, AddDriverActivity.class);
        ((EditText) add.findViewById(R.id.phoneField)).setText("01712000001");
        add.findViewById(R.id.searchCodeLayout).performClick();
        // A successful search fills the name field from the server's answer and enables submit.
        waitFor(() -> ((EditText) add.findViewById(R.id.usernameField)).getText().toString().equals("Karim"));
        assertTrue(add.findViewById(R.id.submit_profile).isEnabled());
        assertEquals("+880", Host.server.received("api/V1/GetDriver").get(0).get("CountryCode"));

        add.findViewById(R.id.submit_profile).performClick();
        MydriverActivity after = open(add, MydriverActivity.class);
        Request sent = Host.server.received("api/V1/CreateDriver").get(0);
        // CreateDriver sends the server-side id of the found user, not his phone number, as
        // DriverId.
        assertEquals(String.valueOf(store.user(DRIVER).id), sent.get("DriverId"));
        assertEquals(OWNER, store.user(DRIVER).ownerPhone);
        waitFor(() -> ((ListView) after.findViewById(R.id.driverListView)).getAdapter() != null);
        assertTrue(Host.screen(after).contains(DRIVER));
    }

    @Test
    public void addDriverSearchWithAStaleTokenKeepsTheScreenLiveWhileTheTokenIsRefreshed() throws Exception {
        login(true);
        store.findOrCreate(DRIVER).name = "Karim";
        // Issuing a new token makes the one the app stored invalid, so the search first fails and
        // forces a token refresh.
        store.newToken(store.user(OWNER)); // signed in elsewhere: the stored token stops working
        AddDriverActivity add = Robolectric.buildActivity(AddDriverActivity.class).setup().get();
        // The real login handler is kept so that the replacement can delegate to it and the
        // finally block can restore it.
        ApiServer.Handler login = Host.server.handler("api/Account/UserLogin");
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // The replacement holds every refresh for up to 20 seconds until released, then answers
        // with the real handler.
        Host.server.on("api/Account/UserLogin", r -> {
            release.await(20, TimeUnit.SECONDS);
            answered.set(true);
            return login.handle(r);
        });
        try {
            // Logins are counted beforehand, so the wait below detects the new request that the
            // search triggered.
            int logins = Host.server.received("api/Account/UserLogin").size();
            ((EditText) add.findViewById(R.id.phoneField)).setText("01712000001");
            add.findViewById(R.id.searchCodeLayout).performClick();
            waitFor(() -> Host.server.received("api/Account/UserLogin").size() > logins);
            // The refresh request has arrived but has not been answered, and performClick has
            // already returned, so the refresh does not block the main thread.
            assertFalse(answered.get()); // the main thread went on while the refresh was held
        } finally {
            // Releasing the latch and restoring the handler happen even on failure, so the held
            // request does not outlive this test's try block.
            release.countDown();
            Host.server.on("api/Account/UserLogin", login);
        }
        // Once the refresh is answered, the search is repeated and completes with the driver's
        // name.
        waitFor(() -> ((EditText) add.findViewById(R.id.usernameField)).getText().toString().equals("Karim"));
    }

    @Test
    public void addDriverNeedsANameAndANumberValidForTheCountry() throws Exception {
        login(true);
        // The screen is built directly here; validation needs no list or server round trip.
        AddDriverActivity add = Robolectric.buildActivity(AddDriverActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.usernameField)).setText("Karim");
        ((EditText) add.findViewById(R.id.phoneField)).setText("0171200");
        assertFalse(add.findViewById(R.id.submit_profile).isEnabled());
        ((EditText) add.findViewById(R.id.phoneField)).setText("01712000001");
        assertTrue(add.findViewById(R.id.submit_profile).isEnabled());
        ((EditText) add.findViewById(R.id.usernameField)).setText("");
        ((EditText) add.findViewById(R.id.phoneField)).setText("01833221144");
        assertFalse(add.findViewById(R.id.submit_profile).isEnabled()); // the emptied name is not kept
        ((EditText) add.findViewById(R.id.usernameField)).setText("Karim");
        ((EditText) add.findViewById(R.id.phoneField)).setText("");
        ((EditText) add.findViewById(R.id.usernameField)).setText("Karim Uddin");
        assertFalse(add.findViewById(R.id.submit_profile).isEnabled()); // nor the emptied number
    }

    @Test
    public void driverProfileSetsMaxSpeedAndLeadsToTheDriversPurchase() throws Exception {
        login(true);
        // The email serves as a marker: once it is on the profile screen, the
        // GetuserUsingDriverPhone response has been shown.
        driver(DRIVER, "Karim").email = "karim@example.com";
        MydriverActivity list = openDrivers();
        row(list.findViewById(R.id.driverListView), 0, R.id.profile_image).performClick();
        DriverProfileActivity profile = open(list, DriverProfileActivity.class);
        waitFor(() -> Host.screen(profile).contains("karim@example.com"));
        assertEquals(DRIVER, Host.server.received("api/Driver/GetuserUsingDriverPhone").get(0).get("DriverPhone"));

        EditText speed = profile.findViewById(R.id.maxspeedField);
        // A maximum speed of 19 is rejected: submit turns off and the validation text appears; 60
        // is accepted below.
        speed.setText("19");
        assertFalse(profile.findViewById(R.id.submit_profile).isEnabled());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.speed_validation_Text).getVisibility());
        speed.setText("60");
        profile.findViewById(R.id.submit_profile).performClick();
        // The stored maxSpeedKMPH is a Double, hence the comparison with Double.valueOf(60).
        waitFor(() -> Double.valueOf(60).equals(store.user(DRIVER).maxSpeedKMPH));
        // The owner is editing a driver's limit, so the request marks IsDriverSelf as false.
        assertEquals("false", Host.server.received("api/Driver/UpdatemaxspeedUsingDriverPhone").get(0).get("IsDriverSelf"));
        waitFor(() -> profile.findViewById(R.id.submit_profile).isEnabled()); // and it can be saved again

        profile.findViewById(R.id.membershipBody).performClick(); // the free plan is not an active membership
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.submit_feedback) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_feedback).performClick();
        // The purchase screen is opened for the driver, not for the owner: forDriver is "true" and
        // the driver's number is passed.
        Intent purchase = nextStarted(profile, PackageTypeActivity.class);
        assertEquals("true", purchase.getStringExtra("forDriver"));
        assertEquals(DRIVER, purchase.getStringExtra("DriverPhoneNum"));
    }

    @Test
    public void expiredDriversTripsLeadToTheDriversPurchase() throws Exception {
        login(true);
        // An expiry date long past makes the driver's plan expired.
        driver(DRIVER, "Karim").expiryDate = "2000-01-01T00:00:00";
        MydriverActivity list = openDrivers();
        row(list.findViewById(R.id.driverListView), 0, R.id.view_trip_btn).performClick();
        // The expired dialog shows right after the click; no page of trips is requested for an
        // expired driver.
        Dialog expired = ShadowDialog.getLatestDialog();
        assertTrue(expired.isShowing());
        expired.findViewById(R.id.submit_feedback).performClick();
        Intent purchase = nextStarted(list, PackageTypeActivity.class);
        assertEquals(DRIVER, purchase.getStringExtra("DriverPhoneNum"));
        assertTrue(Host.server.received("api/V1/GetDriveSafeTripListPaginatedUsingDriverPhone").isEmpty());
    }

    @Test
    public void driverTripsPageAndOpenDetailsWithTheRouteMap() throws Exception {
        login(true);
        driver(DRIVER, "Karim");
        // Twenty-five ended trips, one per day, with scores alternating between 71 for odd days
        // and 70 for even days.
        for (int i = 1; i <= 25; i++) {
            trip(DRIVER, LocalDate.of(2024, 3, i), 70 + i % 2);
        }
        MydriverTriplistActivity trips = openTrips();
        ListView rows = trips.findViewById(R.id.driverListView);
        // Scrolling to row 19 asks for the next page. Once all 25 rows are in, scrolling to the
        // last row must not ask again, so exactly two page requests are recorded, the second with
        // PageNumber "2".
        rows.setSelection(19);
        waitFor(() -> rows.getAdapter().getCount() == 25);
        rows.setSelection(24);
        // Idling the main looper flushes any pending scroll handling, so an extra page request
        // would already have been sent.
        shadowOf(Looper.getMainLooper()).idle();
        List<Request> pages = Host.server.received("api/V1/GetDriveSafeTripListPaginatedUsingDriverPhone");
        assertEquals(2, pages.size());
        assertEquals("2", pages.get(1).get("PageNumber"));

        // circular_body opens Insight for this driver, passing the driver's phone.
        trips.findViewById(R.id.circular_body).performClick();
        assertEquals(DRIVER, nextStarted(trips, InsightActivity.class).getStringExtra("driverPhone"));

        // Row 0 holds the last-seeded trip; its details must show that day with the 10:15 time
        // that trip() set.
        row(rows, 0, R.id.driver_trip_list_card_body).performClick();
        DriverTripDetailsActivity details = open(trips, DriverTripDetailsActivity.class);
        assertTrue(Host.screen(details), Host.screen(details).contains("25 Mar, 2024- 10:15 AM"));
        details.findViewById(R.id.map_button_layout).performClick();
        // The map shows only after getMapForPremiumUserUsingDriverPhone has been requested and a
        // dialog containing mapBody exists.
        waitFor(() -> !Host.server.received("api/Driver/getMapForPremiumUserUsingDriverPhone").isEmpty()
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.mapBody) != null);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.mapBody).isShown());

        // Closed with back, the map opens again.
        Dialog map = ShadowDialog.getLatestDialog();
        // Closing the dialog with back must leave the button working: a second click has to
        // produce a new dialog that is showing.
        map.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        details.findViewById(R.id.map_button_layout).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != map && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ownerRequestsEvidenceAndWatchesTheDriversVideo() throws Exception {
        login(true);
        Store.User driver = driver(DRIVER, "Karim");
        // The trip is made still running and recording after addTrip, by changing the returned
        // trip.
        Store.Trip running = trip(DRIVER, LocalDate.now(), 80);
        running.ended = false;
        running.RecordVideo = true;
        for (int i = 0; i < 25; i++) {
            // Twenty-five type-1 evidence items, each with a folder URL made from the trip id and
            // the evidence id and a single clip inside that folder.
            Store.Evidence e = store.addEvidence(running.id, 1, "2024-03-02 10:15:00.000");
            e.folderUrl = "https://drivesafe-public.127.0.0.1:8443/evidence/8801712000001/" + running.id + "/" + e.id;
            e.urls.add(e.folderUrl + "/1.mp4");
        }
        MydriverTriplistActivity trips = openTrips();
        row(trips.findViewById(R.id.driverListView), 0, R.id.driver_trip_list_card_body).performClick();
        DriverTripDetailsActivity details = open(trips, DriverTripDetailsActivity.class);
        details.findViewById(R.id.ll_td_accEvidence).performClick();
        EvidenceListActivity evidence = open(details, EvidenceListActivity.class);
        ListView rows = evidence.findViewById(R.id.evidenceListView);
        waitFor(() -> rows.getAdapter() != null);
        // Evidence pages the same way as trips: scrolling near the end loads the rest, and
        // scrolling to the last row sends no third request.
        rows.setSelection(19);
        waitFor(() -> rows.getAdapter().getCount() == 25);
        rows.setSelection(24);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Host.server.received("api/V1/GetDriveSafeEvidenceList").size());

        // Asking for live evidence pushes a request to the driver's phone, with typeid "4".
        evidence.findViewById(R.id.view_live_evidence).performClick();
        waitFor(() -> !store.pushesTo(DRIVER).isEmpty());
        assertEquals("4", store.pushesTo(DRIVER).get(0).data.get("typeid"));

        // The driver's phone answers: its clip uploaded to cloud storage, and the owner told.
        Store.Evidence clip = store.addEvidence(running.id, 3, null);
        // The key follows the same evidence/<phone>/<trip>/<evidence>/1.mp4 layout as the seeded
        // clips. The PUT goes to the bucket-in-path URL, while the app later plays it from the
        // bucket-as-host URL.
        String key = "evidence/8801712000001/" + running.id + "/" + clip.id + "/1.mp4";
        HttpsURLConnection put = (HttpsURLConnection) new URL("https://127.0.0.1:8443/drivesafe-public/" + key).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write("clip".getBytes());
        }
        assertEquals(200, put.getResponseCode());
        // The driver's own token is needed to call SendFcmForRequestEvidence in the driver's name.
        String token = store.newToken(driver);
        Api.getClient().SendFcmForRequestEvidence(DRIVER, token, "k", running.id, clip.id, OWNER, "EN", 1).execute();
        List<Store.Push> pushes = store.pushesTo(OWNER);
        // The owner's most recent push becomes a RemoteMessage and is handed straight to the app's
        // messaging service.
        RemoteMessage push = new RemoteMessage.Builder("fcm").setData(pushes.get(pushes.size() - 1).data).build();
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(push); // FCM's part
        // Handling the push starts a new EvidenceListActivity, which finishes the old one, and the
        // video dialog plays the uploaded clip's URL.
        EvidenceListActivity shown = open(evidence, EvidenceListActivity.class);
        VideoView video = ShadowDialog.getLatestDialog().findViewById(R.id.videoView);
        assertEquals("https://drivesafe-public.127.0.0.1:8443/" + key, shadowOf(video).getVideoPath());
        assertEquals("clip", new String(Host.s3.object("drivesafe-public", key)));
        assertTrue(shown != evidence && evidence.isFinishing());
    }

    @Test
    public void liveLocationFollowsTheDriversTrip() throws Exception {
        login(true);
        driver(DRIVER, "Karim");
        trip(DRIVER, LocalDate.now(), 80);
        MydriverTriplistActivity trips = openTrips();
        trips.findViewById(R.id.view_live_location).performClick();
        LiveLocationActivity live = open(trips, LiveLocationActivity.class);
        List<Object[]> calls = new ArrayList<>();
        // The proxied map records every call, so markers the screen adds later can be read back
        // from `calls`.
        live.onMapReady(map(calls)); // Play services' part: the map is ready

        Location at = new Location("gps"); // the driver's trip reports a fix
        at.setLatitude(23.78);
        at.setLongitude(90.41);
        // The fix is written to the driver's Firestore location document; the live screen shows it
        // after the main looper idles.
        LocationRelatedTasks.UpdateDriverLocation(app, at, new DriverLocations(),
                FirebaseFirestore.getInstance().collection("driverLocations").document(DRIVER));
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the argument of the last recorded call whose argument was a MarkerOptions, that
        // is, the most recent marker the screen placed.
        MarkerOptions marker = (MarkerOptions) calls.stream().filter(c -> c[1] instanceof MarkerOptions)
                .reduce((a, b) -> b).get()[1];
        assertEquals(90.41, marker.getPosition().longitude, 1e-9);
        assertEquals("Karim", marker.getTitle());
    }

    /** A map as Play services hands it to onMapReady, recording each call on it as (name, argument). */
    private static GoogleMap map(List<Object[]> calls) {
        ClassLoader loader = DriverTest.class.getClassLoader();
        // One handler serves all three proxies. Each call is recorded with its first argument, or
        // null when it has none.
        java.lang.reflect.InvocationHandler handler = (proxy, method, args) -> {
            calls.add(new Object[] {method.getName(), args == null ? null : args[0]});
            // Methods that return an IObjectWrapper get a wrapper, so callers receive a non-null
            // value; every other method returns null.
            return method.getReturnType().getName().endsWith("IObjectWrapper") ? ObjectWrapper.wrap(calls) : null;
        };
        // The static factories the screen uses for marker icons and camera moves get proxied
        // delegates too, so their calls are recorded without Play services.
        BitmapDescriptorFactory.zza((zzi) Proxy.newProxyInstance(loader, new Class<?>[] {zzi.class}, handler));
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(loader,
                new Class<?>[] {ICameraUpdateFactoryDelegate.class}, handler));
        return new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(loader, new Class<?>[] {IGoogleMapDelegate.class}, handler));
    }
}
