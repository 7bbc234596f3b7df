/*
 * Robolectric tests drive the app's traffic-alert features from sign-in to server state, with a
 * local server (Host.server) whose store and request log the assertions read. Each test signs in
 * with login(), hands the location service a fix with gps(), then builds HomeActivity or the trip
 * screen and works it through taps, dialog confirms and pushed FCM data messages. Because answers
 * arrive asynchronously, await() polls a condition while idling the main looper, and fails by
 * listing the server paths it saw. MapHost stands in for the Maps SDK with dynamic proxies,
 * recording drawn markers and the marker-click listener so tests can read titles and click them.
 * Statics the app keeps across screens are reset in setUp so one test's state does not leak into
 * the next.
 */
package com.tallador.digitaldriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.messaging.RemoteMessage;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.Geofence.TAChildGeofenceBroadcastReceiver;
import com.tallador.digitaldriver.Screens.CameraTrip.CameraXLivePreviewActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.LoginOtp.CommonLoginCredential;
import com.tallador.digitaldriver.Screens.LoginOtp.Login.LoginActivity;
import com.tallador.digitaldriver.Screens.TrafficAlertModal.MyTrafficRequestFragment;
import com.tallador.digitaldriver.Screens.TrafficAlertModal.TrafficEventsFragment;
import com.tallador.digitaldriver.Screens.TrafficAlertModal.TrafficMapFragment;
import com.tallador.digitaldriver.Services.Fcm.FirebaseMessagingService;
import com.tallador.digitaldriver.Services.LocationServiceNew.modelClasses.DriverLocations;
import com.tallador.digitaldriver.Screens.VoiceCommandList.CommandListDialogFragment;
import com.tallador.digitaldriver.Services.LocationServiceNew.LocationUpdateServiceNew;
import com.tallador.digitaldriver.Singleton.Singleton;

import localserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Traffic alerts: report, map, my requests, respond; push messages. */
@RunWith(RobolectricTestRunner.class)
public class TrafficTest {
    /**
     * Two identities: ME is the phone this app signs in as, while OTHER reports and responds
     * through the same API with its own server-issued token.
     */
    static final String ME = "+8801711000001", OTHER = "+8801711000002";
    /**
     * Base position for every fix and report; offsets are in degrees, so 0.01 of latitude is about
     * 1.1 km and 0.002 is about 222 m.
     */
    static final double LAT = 23.7806, LON = 90.4070;

    @Before
    public void setUp() throws Exception {
        // The server is started before the statics are cleared; each test then signs in against
        // this running server.
        Host.start();
        // a new process: the statics these jobs keep start over
        AppConstants.AppFeatureList = null;
        AppConstants.isTTSTalking = false;
        AppConstants.TrafficEventListByDistances = null;
        AppConstants.ChildTAGeofenceList = null;
        AppConstants.TrafficEventsIdListForNotification = null;
        AppConstants.AlreadyAlertedEventList = null;
        // A fragment held in this static would otherwise survive from an earlier test and be
        // reused by the new HomeActivity.
        HomeActivity.trafficEventsFragment = null;
        HomeActivity.isTripStartedNormal = false;
        // LocalBroadcastManager keeps its singleton in a static field; clearing it makes the next
        // getInstance build a fresh one, so receivers registered by an earlier test get nothing.
        Host.setStatic(LocalBroadcastManager.class, "mInstance", null);
    }

    // ---- the host's part ----

    /**
     * A new user (vehicle 1 car, 0 bike) signs in with the SMS code and through the app's own login,
     * which orders the free plan, then logs in again: the stored state is what the server gives.
     */
    static void login(String phone, int vehicle) {
        // The phone and its country code are stored before sign-in; the login calls below run
        // against this stored state.
        Singleton.instance(RuntimeEnvironment.getApplication()).storeValueString("phone", phone);
        Singleton.instance().storeValueString("isoCode", LoginActivity.parseCountry(phone, "880"));
        Activity activity = Host.signIn(phone);
        // Two passes: first with the vehicle type, which registers the user and orders the free
        // plan, then with null, which is the plain login that follows.
        for (Integer v : new Integer[]{vehicle, null}) {
            // Cleared on each pass so the second pass's wait sees only the value its own login
            // stores.
            Singleton.instance().storeValueString("ExpiryDate", null);
            CommonLoginCredential.LoginUser("fcm-" + phone, activity, activity, new ProgressDialog(activity),
                    new Button(activity), null, "id-" + phone, v);
            // With a vehicle, waits until the subscription flag reads "1"; with null, waits until
            // ExpiryDate is set. String.valueOf turns a missing value into "null", so both an
            // unset value and a stored "null" keep it waiting.
            await(() -> v != null ? "1".equals(Singleton.instance().fetchValueString("hasSubscription"))
                    : !"null".equals(String.valueOf(Singleton.instance().fetchValueString("ExpiryDate"))));
        }
    }

    /** Another phone's app reports an event through the same API. */
    static String reportFromOther(int type, double lat, double lon) throws Exception {
        // findOrCreate returns the same server user on repeated calls, so every report and
        // response comes from one OTHER account.
        Store.User other = Host.server.store().findOrCreate(OTHER);
        other.name = "Rahim";
        String token = Host.server.store().newToken(other);
        // The call is sent and answered here, so the event is already in the store when the next
        // line reads it.
        Api.getClient().UpdateTrafficEvent(OTHER, token, "k", type, null, lat, lon, other.id).execute();
        List<Store.TrafficEvent> all = Host.server.store().trafficEvents();
        // The newest stored event is taken as this report's, so the caller gets its uniqueId to
        // look it up or expire it.
        return all.get(all.size() - 1).uniqueId;
    }

    /** The location service runs, and the device hands its callback a fix. */
    static void gps(double lat, double lon) throws Exception {
        // The service is only created, not started; the steps below supply what a running service
        // would have.
        LocationUpdateServiceNew service = Robolectric.buildService(LocationUpdateServiceNew.class).create().get();
        // A RunningServiceInfo marked started, set on the ActivityManager shadow, makes a lookup
        // of running services find this service.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(service, LocationUpdateServiceNew.class);
        info.started = true;
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        Location fix = new Location("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // The private callback is read by reflection and given a one-fix LocationResult, as the
        // fused provider would deliver it.
        Field callback = LocationUpdateServiceNew.class.getDeclaredField("locationCallback");
        callback.setAccessible(true);
        ((LocationCallback) callback.get(service)).onLocationResult(LocationResult.create(Collections.singletonList(fix)));
    }

    /**
     * Polls for up to 10 s of wall time; server answers are handled through the main looper, which
     * only runs its queued work when idled.
     */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                List<String> paths = new ArrayList<>();
                // On timeout the error lists every path the server received, with "api/" removed,
                // to show how far the flow got.
                for (localserver.Request r : Host.server.received()) {
                    paths.add(r.path.replace("api/", ""));
                }
                throw new AssertionError("timed out; the server got " + paths);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives other threads time to finish a request between checks.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs any work posted by the same callback that made the condition true,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A real down/up pair reaches touch listeners that performClick would bypass; the 50 ms gap
     * stays well under the long-press timeout.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Breadth-first search: child fragments are appended to the list being walked, so top-level
     * fragments are checked before nested ones and the first match wins.
     */
    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        List<Fragment> all = new ArrayList<>(a.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (type.isInstance(all.get(i))) {
                return type.cast(all.get(i));
            }
            all.addAll(all.get(i).getChildFragmentManager().getFragments()); // a dialog's pages
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The Maps SDK's part: a GoogleMap whose delegate keeps the markers drawn and the marker-click
     * listener, handed to the fragment's onMapReady.
     */
    static class MapHost implements InvocationHandler {
        /**
         * Every MarkerOptions given to addMarker, in drawing order, until the map is cleared.
         */
        final List<MarkerOptions> markers = new ArrayList<>();
        /**
         * Maps each marker proxy returned to the app to its options, so click() can find a marker
         * by title.
         */
        final Map<Object, MarkerOptions> drawn = new HashMap<>();
        /**
         * The last listener the app set; click() calls it reflectively.
         */
        Object clickListener;
        /**
         * Every call the GoogleMap makes on its delegate lands in invoke below.
         */
        final GoogleMap map = new GoogleMap(proxy(IGoogleMapDelegate.class, this));

        static {
            // The SDK's static factories need a delegate before CameraUpdateFactory or
            // BitmapDescriptorFactory calls work; proxies answering with answer() are installed
            // once when the class loads.
            CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (p, m, a) -> answer(p, m, a)));
            // Each method named zza is found by reflection and given a proxy of its own first
            // parameter type, so the delegate interface need not be named here.
            for (Method m : BitmapDescriptorFactory.class.getMethods()) {
                if (m.getName().equals("zza")) {
                    try {
                        m.invoke(null, proxy(m.getParameterTypes()[0], (p, mm, a) -> answer(p, mm, a)));
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }

        /**
         * Mimics the SDK handing a ready map to the fragment; markers it adds in onMapReady are
         * recorded from the start.
         */
        static MapHost ready(OnMapReadyCallback fragment) {
            MapHost host = new MapHost();
            fragment.onMapReady(host.map);
            return host;
        }

        @Override
        public Object invoke(Object p, Method m, Object[] a) {
            switch (m.getName()) {
                case "addMarker":
                    MarkerOptions o = (MarkerOptions) a[0];
                    markers.add(o);
                    // The marker is a proxy of addMarker's return type; getTitle reads the stored
                    // options, and any other call falls back to answer().
                    Object marker = proxy(m.getReturnType(), (mp, mm, ma) ->
                            mm.getName().equals("getTitle") ? o.getTitle() : answer(mp, mm, ma));
                    drawn.put(marker, o);
                    return marker;
                // Both collections are emptied, so titles() lists only what was drawn since the
                // last clear.
                case "clear":
                    markers.clear();
                    drawn.clear();
                    return null;
                case "setOnMarkerClickListener":
                    clickListener = a[0];
                    return null;
                default:
                    return answer(p, m, a);
            }
        }

        List<String> titles() {
            List<String> t = new ArrayList<>();
            for (MarkerOptions o : markers) {
                t.add(o.getTitle());
            }
            return t;
        }

        /** A person taps the marker with this title. */
        void click(String title) throws Exception {
            // Finds the drawn marker with this title, then the listener method that returns
            // boolean and takes one argument accepting that marker, and calls it. With duplicate
            // titles, HashMap order picks which one.
            for (Map.Entry<Object, MarkerOptions> e : drawn.entrySet()) {
                if (title.equals(e.getValue().getTitle())) {
                    for (Method m : clickListener.getClass().getMethods()) {
                        if (m.getReturnType() == boolean.class && m.getParameterCount() == 1
                                && m.getParameterTypes()[0].isInstance(e.getKey())) {
                            m.setAccessible(true);
                            m.invoke(clickListener, e.getKey());
                            return;
                        }
                    }
                }
            }
            // Reached when no drawn marker has the title, or no listener method accepts it.
            throw new AssertionError("no marker " + title);
        }

        /**
         * Default answers by return type. A boolean is true only for a one-argument call whose
         * argument is the proxy itself, so equals holds just for the same proxy; the int is its
         * identity hash, consistent with that equals, which lets marker proxies serve as HashMap
         * keys in drawn.
         */
        static Object answer(Object p, Method m, Object[] a) {
            Class<?> r = m.getReturnType();
            if (r == boolean.class) {
                return a != null && a.length == 1 && a[0] == p;
            } else if (r == int.class) {
                return System.identityHashCode(p);
            } else if (r == float.class) {
                return 0f;
            } else if (r == IObjectWrapper.class) {
                return ObjectWrapper.wrap(new Object());
            }
            return null;
        }

        /**
         * A single-interface proxy created in the interface's own class loader.
         */
        static <T> T proxy(Class<T> type, InvocationHandler h) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, h));
        }
    }

    // ---- jobs ----

    @Test
    public void homeTrafficButtonShowsOthersActiveEventsAndRespondsToFuelHelp() throws Exception {
        login(ME, 1);
        // Fuel help 0.01° north, about 1.1 km away.
        String fuel = reportFromOther(AppConstants.FuelHelpType, LAT + 0.01, LON);
        reportFromOther(AppConstants.TrafficJamType, LAT, LON + 0.01);
        // The roadblock expired a minute ago, so only the jam and fuel help are active.
        Host.server.store().trafficEvent(reportFromOther(AppConstants.RoadblockType, LAT, LON)).expiryUtc =
                Store.now().minusMinutes(1).format(Store.DATE);
        // The fix comes before the screen is built, so the map has a location to search around.
        gps(LAT, LON);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home.findViewById(R.id.tral_fab));
        shadowOf(Looper.getMainLooper()).idle();
        TrafficMapFragment tab = fragment(home, TrafficMapFragment.class);
        MapHost map = MapHost.ready(tab);
        // Two markers: the expired roadblock is not drawn.
        await(() -> map.markers.size() == 2);
        assertEquals(Arrays.asList("Traffic jam", "Fuel help"), map.titles());

        View respond = tab.getView().findViewById(R.id.respond_btn);
        // Selecting the jam leaves the respond button hidden; only the fuel help gets a response.
        map.click("Traffic jam");
        assertEquals(View.INVISIBLE, respond.getVisibility());
        map.click("Fuel help");
        respond.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // A second events fetch after responding shows the map refreshed once the response was
        // saved.
        await(() -> Host.server.received("api/Traffic/GetActiveTrafficEventsByRadiusIncludingMine").size() == 2);
        assertEquals(ME, Host.server.store().trafficEvent(fuel).responderPhone);

        // Closing the traffic dialog must also remove its pages.
        TrafficEventsFragment.DismissDialog(home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof TrafficMapFragment)); // its pages went with it
    }

    @Test
    public void mapClosedBeforeItsFixOrItsFailedAnswerComesStaysQuiet() throws Exception {
        login(ME, 1);
        gps(LAT, LON);
        Location fix = AppConstants.newLocation;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String events = "api/Traffic/GetActiveTrafficEventsByRadiusIncludingMine";
        // The events request is answered by throwing, a server failure; the second lambda performs
        // the screen steps.
        Host.answeredLate(events, r -> {
            throw new IllegalStateException("server error"); // answered with HTTP 500
        }, () -> {
            for (Location first : new Location[]{null, fix}) { // no fix yet: one more try after 3 s
                // First pass: no fix when the map opens. The dialog is closed, then 3 s pass so
                // its retry would run.
                AppConstants.newLocation = first;
                tap(home.findViewById(R.id.tral_fab));
                shadowOf(Looper.getMainLooper()).idle();
                MapHost.ready(fragment(home, TrafficMapFragment.class));
                // The fix is put back before closing, so a retry running after the close would
                // find one.
                AppConstants.newLocation = fix;
                TrafficEventsFragment.DismissDialog(home);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            }
        });
        // Exactly one events request: the second pass's. The first pass's retry after the close
        // sent nothing, and the late failure raised no error.
        assertEquals(1, Host.server.received(events).size());
    }

    @Test
    public void tripFetchesNearbyEventsSpeaksOnApproachAndSuppressesADuplicateReport() throws Exception {
        login(ME, 1);
        // Jam 0.002° north, about 222 m ahead.
        reportFromOther(AppConstants.TrafficJamType, LAT + 0.002, LON);
        reportFromOther(AppConstants.TrafficJamType, LAT + 0.2, LON); // 22 km off
        gps(LAT, LON);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // startTrip launches the trip screen by intent; it is built from the intent the shadow
        // recorded.
        home.startTrip();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(CameraXLivePreviewActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // One second of idling lets delayed trip work run, including the events fetch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only the near jam becomes a child geofence; the far one is left out.
        await(() -> AppConstants.ChildTAGeofenceList != null && AppConstants.ChildTAGeofenceList.size() == 1);
        assertEquals(1, AppConstants.ParentTAGeofenceList.size());

        // An intent shaped like a geofence event: the transition extra and the geofence list
        // carried as marshalled parcel bytes.
        Intent enter = new Intent().putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", new ArrayList<>(Collections.singletonList(
                        bytes(AppConstants.ChildTAGeofenceList.get(0)))));
        // Cleared so the receiver is free to speak.
        AppConstants.isTTSTalking = false;
        new TAChildGeofenceBroadcastReceiver().onReceive(home, enter);
        shadowOf(Looper.getMainLooper()).idle();
        // 0.002° of latitude at about 111 km per degree gives 222 m.
        assertEquals("Traffic Jam 222 meters ahead.", spoken());

        // from the command list's traffic tab: a jam inside the known one's range is not sent again
        home.findViewById(R.id.speechAnimationView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = fragment(home, CommandListDialogFragment.class).getChildFragmentManager().getFragments().get(0).getView();
        // A jam report inside the known jam's range is spoken back but not sent.
        tab.findViewById(R.id.trafficjam_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Traffic jam", spoken());
        tab.findViewById(R.id.roadblock_layout).performClick();
        await(() -> Host.server.store().trafficEvents().size() == 3);
        Store.TrafficEvent mine = Host.server.store().trafficEvents().get(2);
        assertEquals(ME + " " + AppConstants.RoadblockType, mine.phone + " " + mine.eventId);
        assertEquals(3, Host.server.received("api/Traffic/UpdateTrafficEvent").size()); // the other's 2, then the roadblock only
        // One radius fetch, from the trip start.
        assertEquals(1, Host.server.received("api/Traffic/GetActiveTrafficEventsByRadius").size());
    }

    @Test
    public void myRequestsShowTheResponderLiveAndDoneEndsTheRequest() throws Exception {
        login(ME, 1);
        gps(LAT, LON);
        // ME asks for fuel help and OTHER responds before the screen opens, so the list has a
        // card.
        String fuel = reportFromMe(AppConstants.FuelHelpType);
        respondFromOther(fuel);
        // The list_open task opens the requests list directly.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("Task", "list_open")).setup().get();
        MyTrafficRequestFragment tab = fragment(home, MyTrafficRequestFragment.class);
        MapHost map = MapHost.ready(tab);
        View card = card(tab);
        assertEquals("Fuel help Rahim", text(card, R.id.event_name) + " " + text(card, R.id.user_name));

        DriverLocations at = new DriverLocations(); // the responder's phone shares where it is
        at.setCoords(new GeoPoint(LAT + 0.01, LON));
        // The responder's location document is keyed by OTHER's phone.
        FirebaseFirestore.getInstance().collection("driverLocations").document(OTHER).set(at);
        // The location button draws one marker titled with the responder's name, at the shared
        // position.
        card.findViewById(R.id.location_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Rahim"), map.titles());
        assertEquals(LAT + 0.01, map.markers.get(0).getPosition().latitude, 1e-9);

        // Done is confirmed: the event is completed, the list fetched again and shown empty.
        card.findViewById(R.id.done_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        await(() -> Host.server.received("api/Traffic/GetMyTrafficEventRequests").size() == 2);
        assertTrue(Host.server.store().trafficEvent(fuel).completed);
        await(() -> tab.getView().findViewById(R.id.no_result_found).getVisibility() == View.VISIBLE); // the answer reached the list
    }

    @Test
    public void tripScreenRestoredWithItsRequestsOpenListsThemAgain() throws Exception {
        login(ME, 1);
        gps(LAT, LON);
        respondFromOther(reportFromMe(AppConstants.FuelHelpType));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.startTrip();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tapped = shadowOf(home).getNextStartedActivity().putExtra("Task", "list_open"); // a traffic notification's tap
        ActivityController<CameraXLivePreviewActivity> trip = Robolectric.buildActivity(CameraXLivePreviewActivity.class, tapped).setup();
        // Waits for the list before recreating, so the dialog is open when the screen is restored.
        card(fragment(trip.get(), MyTrafficRequestFragment.class));

        CameraXLivePreviewActivity again = trip.recreate().get(); // the system restores the screen, its dialog with it
        View card = card(fragment(again, MyTrafficRequestFragment.class));
        assertEquals("Fuel help Rahim", text(card, R.id.event_name) + " " + text(card, R.id.user_name));
    }

    @Test
    public void aCanceledRequestCanBeSentAgain() throws Exception {
        login(ME, 1);
        gps(LAT, LON);
        String sos = reportFromMe(AppConstants.SOSType);
        respondFromOther(sos);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("Task", "list_open")).setup().get();
        MyTrafficRequestFragment tab = fragment(home, MyTrafficRequestFragment.class);
        // Cancel is confirmed; the card then shows the canceled state after a second list fetch.
        card(tab).findViewById(R.id.cancel_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        await(() -> Host.server.received("api/Traffic/GetMyTrafficEventRequests").size() == 2);
        await(() -> "Sos Canceled".equals(text(card(tab), R.id.event_name_2) + " " + text(card(tab), R.id.non_respond_condition)));

        // Request again clears the responder, and the card returns to waiting.
        card(tab).findViewById(R.id.request_again_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        await(() -> Host.server.received("api/Traffic/GetMyTrafficEventRequests").size() == 3);
        await(() -> "No response yet".equals(text(card(tab), R.id.non_respond_condition)));
        assertEquals(null, Host.server.store().trafficEvent(sos).responderPhone);
    }

    @Test
    public void pushedRequestSpeaksNotifiesCountsAndRefreshesTheMap() throws Exception {
        login(ME, 1);
        gps(LAT, LON);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home.findViewById(R.id.tral_fab));
        shadowOf(Looper.getMainLooper()).idle();
        MapHost.ready(fragment(home, TrafficMapFragment.class));
        // The first events fetch must finish before the push, so the next fetch counts as the
        // push's refresh.
        await(() -> Host.server.received("api/Traffic/GetActiveTrafficEventsByRadiusIncludingMine").size() == 1);

        // A new-alert push: it is spoken, notified, counted as unviewed and makes the open map
        // refetch.
        push("trafficalert", "1", "trafficEventId", "106", "message_title", "Help nearby", "uniqueId", "u1");
        assertEquals("Fuel help Request received", spoken());
        Notification n = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Traffic_alert_default Help nearby", n.getChannelId() + " " + n.extras.getString(Notification.EXTRA_TITLE));
        // The notification's tap opens the map.
        assertEquals("map_open", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("Task"));
        assertEquals("1", Singleton.instance().fetchValueString("TEIndNonViewedCount"));
        await(() -> Host.server.received("api/Traffic/GetActiveTrafficEventsByRadiusIncludingMine").size() == 2);

        // a later alert's tap opens that alert, not the first one
        push("trafficalert_response", "1", "trafficEventId", "107", "uniqueId", "u2");
        n = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The newest notification replaces id 0, and its tap carries the second alert's uniqueId.
        assertEquals("list_open u2", tap.getStringExtra("Task") + " " + tap.getStringExtra("TEUniqueId"));

        // FCM rotates the device's token: the server gets the new one
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onNewToken("rotated-token-5521");
        // Waits until the server stores the new token for ME.
        await(() -> "rotated-token-5521".equals(Host.server.store().user(ME).fcmToken));
    }

    @Test
    public void bikerGetsSosButNotFuelHelpAndEvidencePushesAreBroadcast() throws Exception {
        // Vehicle 0 signs in as a biker.
        login(ME, 0);
        List<Intent> sent = new ArrayList<>();
        BroadcastReceiver catcher = new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                sent.add(i);
            }
        };
        IntentFilter filter = new IntentFilter("EvidenceRequest-event");
        filter.addAction("ShowEvidence-event");
        // Catches both evidence actions sent through the local broadcast manager.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(catcher, filter);

        push("trafficalert", "1", "trafficEventId", "106", "uniqueId", "u1");
        // The new-alert push adds nothing to the unviewed count for this biker.
        assertEquals(null, Singleton.instance().fetchValueString("TEIndNonViewedCount"));
        push("trafficalert_response", "1", "trafficEventId", "107", "uniqueId", "u2");
        // The response push does add to it.
        assertEquals("1", Singleton.instance().fetchValueString("TEIndNonViewedCount"));
        // Two pushes with differently cased type keys, each expected to send its own broadcast.
        push("typeid", "4", "ownerPhone", OTHER);
        push("typeId", "4", "tripId", "7", "evidenceId", "9");
        // The first broadcast carries the owner's phone with driverSafe "0"; the second is
        // ShowEvidence with the evidence id.
        assertEquals(OTHER + " 0", sent.get(0).getStringExtra("ownerPhone") + " " + sent.get(0).getStringExtra("driverSafe"));
        assertEquals("ShowEvidence-event 9", sent.get(1).getAction() + " " + sent.get(1).getStringExtra("evidenceId"));

        // the command list's traffic tab: fuel help is locked for the biker, SOS is not
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.speechAnimationView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = fragment(home, CommandListDialogFragment.class).getChildFragmentManager().getFragments().get(0).getView();
        // The fuel-help lock shows for the biker; the SOS lock stays hidden.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.fulehelp_layout_lock).getVisibility());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.sos_layout_lock).getVisibility());
    }

    /** The FCM service is handed a data message (the host's part). */
    static void push(String... data) {
        // Arguments are key/value pairs; an odd count makes data[i + 1] throw.
        RemoteMessage.Builder message = new RemoteMessage.Builder("app");
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        // A fresh service receives each message, then the main looper runs what it posted.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(message.build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** This phone's app asked for help earlier. */
    static String reportFromMe(int type) throws Exception {
        // Sent with ME's stored auth token; the last argument is null where OTHER's report passes
        // its user id.
        Api.getClient().UpdateTrafficEvent(ME, Singleton.instance().fetchValueString("AuthToken"), "k", type, null, LAT, LON, null).execute();
        // Takes the first stored event, which holds because each test calls this before any other
        // report.
        return Host.server.store().trafficEvents().get(0).uniqueId;
    }

    static void respondFromOther(String uniqueId) throws Exception {
        Store.User other = Host.server.store().findOrCreate(OTHER);
        other.name = "Rahim";
        // OTHER gets a fresh token and saves a response to the event with this uniqueId.
        Api.getClient().SaveTrafficResponse(OTHER, Host.server.store().newToken(other), "k", uniqueId).execute();
    }

    /** The list's first card, once the list has come. */
    static View card(MyTrafficRequestFragment tab) {
        // Waits until the list has an adapter, then builds the first row.
        ListView list = tab.getView().findViewById(R.id.ListView);
        await(() -> list.getAdapter() != null);
        // Each call builds a new row view, so callers fetch it again after the list refreshes.
        return list.getAdapter().getView(0, null, list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static byte[] bytes(Object parcelable) {
        // The geofence is written to a Parcel and marshalled to bytes, the form used in the
        // geofence list extra.
        Parcel p = Parcel.obtain();
        ((Parcelable) parcelable).writeToParcel(p, 0);
        return p.marshall();
    }

    /** The speech engine gets ready (the host's part) and says the app's text. */
    static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Completes engine setup with SUCCESS, then clears the talking flag so the next speech is
        // not held back.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        AppConstants.isTTSTalking = false;
        return shadowOf(tts).getLastSpokenText();
    }
}
