package com.tallador.digitaldriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.Geofence.TAChildGeofenceBroadcastReceiver;
import com.tallador.digitaldriver.Screens.CameraTrip.CameraXLivePreviewActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.LoginOtp.CommonLoginCredential;
import com.tallador.digitaldriver.Screens.LoginOtp.Login.LoginActivity;
import com.tallador.digitaldriver.Screens.TrafficAlertModal.TrafficMapFragment;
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
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Traffic alerts: report, map, my requests, respond; push messages. */
@RunWith(RobolectricTestRunner.class)
public class TrafficTest {
    static final String ME = "+8801711000001", OTHER = "+8801711000002";
    static final double LAT = 23.7806, LON = 90.4070;

    @Before
    public void setUp() throws Exception {
        Host.start();
        AppConstants.AppFeatureList = null;
        AppConstants.isTTSTalking = false;
    }

    // ---- the host's part ----

    /**
     * A new user (vehicle 1 car, 0 bike) signs in with the SMS code and through the app's own login,
     * which orders the free plan, then logs in again: the stored state is what the server gives.
     */
    static void login(String phone, int vehicle) {
        Singleton.instance(RuntimeEnvironment.getApplication()).storeValueString("phone", phone);
        Singleton.instance().storeValueString("isoCode", LoginActivity.parseCountry(phone, "880"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] verification = new String[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, activity,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    public void onVerificationFailed(FirebaseException e) {
                    }

                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        verification[0] = id;
                    }
                });
        await(() -> verification[0] != null);
        FirebaseAuth.getInstance().signInWithCredential(
                PhoneAuthProvider.getCredential(verification[0], PhoneAuthProvider.getLastCodeSentForTesting()));
        for (Integer v : new Integer[]{vehicle, null}) {
            Singleton.instance().storeValueString("ExpiryDate", null);
            CommonLoginCredential.LoginUser("fcm-" + phone, activity, activity, new ProgressDialog(activity),
                    new Button(activity), null, "id-" + phone, v);
            await(() -> v != null ? "1".equals(Singleton.instance().fetchValueString("hasSubscription"))
                    : !"null".equals(String.valueOf(Singleton.instance().fetchValueString("ExpiryDate"))));
        }
    }

    /** Another phone's app reports an event through the same API. */
    static String reportFromOther(int type, double lat, double lon) throws Exception {
        Store.User other = Host.server.store().findOrCreate(OTHER);
        other.name = "Rahim";
        String token = Host.server.store().newToken(other);
        Api.getClient().UpdateTrafficEvent(OTHER, token, "k", type, null, lat, lon, other.id).execute();
        List<Store.TrafficEvent> all = Host.server.store().trafficEvents();
        return all.get(all.size() - 1).uniqueId;
    }

    /** The location service runs, and the device hands its callback a fix. */
    static void gps(double lat, double lon) throws Exception {
        LocationUpdateServiceNew service = Robolectric.buildService(LocationUpdateServiceNew.class).create().get();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(service, LocationUpdateServiceNew.class);
        info.started = true;
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        Location fix = new Location("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        Field callback = LocationUpdateServiceNew.class.getDeclaredField("locationCallback");
        callback.setAccessible(true);
        ((LocationCallback) callback.get(service)).onLocationResult(LocationResult.create(Collections.singletonList(fix)));
    }

    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The Maps SDK's part: a GoogleMap whose delegate keeps the markers drawn and the marker-click
     * listener, handed to the fragment's onMapReady.
     */
    static class MapHost implements InvocationHandler {
        final List<MarkerOptions> markers = new ArrayList<>();
        final Map<Object, MarkerOptions> drawn = new HashMap<>();
        Object clickListener;
        final GoogleMap map = new GoogleMap(proxy(IGoogleMapDelegate.class, this));

        static {
            CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (p, m, a) -> answer(p, m, a)));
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
                    Object marker = proxy(m.getReturnType(), (mp, mm, ma) ->
                            mm.getName().equals("getTitle") ? o.getTitle() : answer(mp, mm, ma));
                    drawn.put(marker, o);
                    return marker;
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
            throw new AssertionError("no marker " + title);
        }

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

        static <T> T proxy(Class<T> type, InvocationHandler h) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, h));
        }
    }

    // ---- jobs ----

    @Test
    public void homeTrafficButtonShowsOthersActiveEventsAndRespondsToFuelHelp() throws Exception {
        login(ME, 1);
        String fuel = reportFromOther(AppConstants.FuelHelpType, LAT + 0.01, LON);
        reportFromOther(AppConstants.TrafficJamType, LAT, LON + 0.01);
        Host.server.store().trafficEvent(reportFromOther(AppConstants.RoadblockType, LAT, LON)).expiryUtc =
                Store.now().minusMinutes(1).format(Store.DATE);
        gps(LAT, LON);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home.findViewById(R.id.tral_fab));
        shadowOf(Looper.getMainLooper()).idle();
        TrafficMapFragment tab = fragment(home, TrafficMapFragment.class);
        MapHost map = MapHost.ready(tab);
        await(() -> map.markers.size() == 2);
        assertEquals(Arrays.asList("Traffic jam", "Fuel help"), map.titles());

        View respond = tab.getView().findViewById(R.id.respond_btn);
        map.click("Traffic jam");
        assertEquals(View.INVISIBLE, respond.getVisibility());
        map.click("Fuel help");
        respond.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        await(() -> Host.server.received("api/Traffic/GetActiveTrafficEventsByRadiusIncludingMine").size() == 2);
        assertEquals(ME, Host.server.store().trafficEvent(fuel).responderPhone);
    }

    @Test
    public void tripFetchesNearbyEventsSpeaksOnApproachAndSuppressesADuplicateReport() throws Exception {
        login(ME, 1);
        reportFromOther(AppConstants.TrafficJamType, LAT + 0.002, LON);
        reportFromOther(AppConstants.TrafficJamType, LAT + 0.2, LON); // 22 km off
        gps(LAT, LON);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.startTrip();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(CameraXLivePreviewActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> AppConstants.ChildTAGeofenceList != null && AppConstants.ChildTAGeofenceList.size() == 1);
        assertEquals(1, AppConstants.ParentTAGeofenceList.size());

        Intent enter = new Intent().putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", new ArrayList<>(Collections.singletonList(
                        bytes(AppConstants.ChildTAGeofenceList.get(0)))));
        AppConstants.isTTSTalking = false;
        new TAChildGeofenceBroadcastReceiver().onReceive(home, enter);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Traffic Jam 222 meters ahead.", spoken());

        // from the command list's traffic tab: a jam inside the known one's range is not sent again
        home.findViewById(R.id.speechAnimationView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = fragment(home, CommandListDialogFragment.class).getChildFragmentManager().getFragments().get(0).getView();
        tab.findViewById(R.id.trafficjam_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Traffic jam", spoken());
        tab.findViewById(R.id.roadblock_layout).performClick();
        await(() -> Host.server.store().trafficEvents().size() == 3);
        Store.TrafficEvent mine = Host.server.store().trafficEvents().get(2);
        assertEquals(ME + " " + AppConstants.RoadblockType, mine.phone + " " + mine.eventId);
        assertEquals(3, Host.server.received("api/Traffic/UpdateTrafficEvent").size()); // the other's 2, then the roadblock only
        assertEquals(1, Host.server.received("api/Traffic/GetActiveTrafficEventsByRadius").size());
    }

    static byte[] bytes(Object parcelable) {
        Parcel p = Parcel.obtain();
        ((Parcelable) parcelable).writeToParcel(p, 0);
        return p.marshall();
    }

    /** The speech engine gets ready (the host's part) and says the app's text. */
    static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        AppConstants.isTTSTalking = false;
        return shadowOf(tts).getLastSpokenText();
    }
}
