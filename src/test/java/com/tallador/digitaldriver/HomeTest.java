/*
 * Robolectric tests that drive the home screen and the app settings end to end against the local
 * API server that Host starts. Each test seeds the server's user with user(plan), then login()
 * walks the login and OTP screens to the intent Home is started with, and home() builds Home from
 * it and waits for its refresh. The tests click views, then check the started intents, the values
 * the app wrote to Singleton and the requests the server received. The helpers run the main
 * looper, either by advancing its clock (idle) or by polling in real time while answers arrive on
 * the server's threads (waitUntil, nextStarted).
 */
package com.tallador.digitaldriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.JsonObject;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.Screens.AppSettings.AppsettingsActivity;
import com.tallador.digitaldriver.Screens.CameraTrip.CameraXLivePreviewActivity;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.RefuelIndexActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.LoginOtp.CommonLoginCredential;
import com.tallador.digitaldriver.Screens.LoginOtp.Login.LoginActivity;
import com.tallador.digitaldriver.Screens.LoginOtp.Otp.OtpActivity;
import com.tallador.digitaldriver.Screens.Subscription.PackagePlan.PackagePlanActivity;
import com.tallador.digitaldriver.Screens.Subscription.VehicleSelection.VehicleSelectionActivity;
import com.tallador.digitaldriver.Screens.TripList.RecyclerviewActivity;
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
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Home screen and app settings, for a user logged in through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Full form of the number login() types as "01712345678" under the country BD; user() keys the
     * server record by it, and the log-list test names it.
     */
    static final String PHONE = "+8801712345678";
    /**
     * Set in setUp; st is the store of the server Host started for this test, so edits to it
     * change what the server answers.
     */
    Application app;
    Store st;

    @Before
    public void setUp() throws Exception {
        // Must come first: it restarts the servers with empty stores, resets the app's statics and
        // Singleton and runs the providers that everything below reads.
        Host.start();
        // The feature list is static, so clearing it makes the next login read the features from
        // this test's store, which the start-trip lock test edits before home().
        AppConstants.AppFeatureList = null; // a new process
        // No Firebase user carries over; login() signs in afresh, and the logout test checks the
        // user is null at its end.
        FirebaseAuth.getInstance().signOut();
        app = RuntimeEnvironment.getApplication();
        st = Host.server.store();
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Flags 0 means no volume UI is shown while the music stream is raised to its maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    /** The server's user: a car, on plan 1 (freemium) or 3 (yearly, paid), 20 days left; plan null = none. */
    Store.User user(Integer plan) {
        // With plan null the record is left as found or created, so the no-subscription test gets
        // a user with no plan and no expiry.
        Store.User u = st.findOrCreate(PHONE);
        if (plan != null) {
            u.packageType = 2;
            u.packagePlan = plan;
            // Twenty days from the store's clock, in the store's date format; the membership test
            // reads it back as "Ending in 20 days".
            u.expiryDate = Store.now().plusDays(20).format(Store.DATE);
            // Plan 1 gives false, plan 3 true; the two offline start-trip tests differ only in
            // this choice of plan.
            u.isDriveSafePaid = plan != 1;
        }
        return u;
    }

    /**
     * Advances the main looper's clock by ms and runs every task due within it, so delayed work
     * such as the 6 s idle lock can be reached without waiting.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Checks once, then up to 200 rounds of running due main-looper tasks and sleeping 25 ms,
     * about 5 s of real time for server answers to land before the assertion fails.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        boolean met = done.getAsBoolean();
        for (int i = 0; i < 200 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            met = done.getAsBoolean();
        }
        assertTrue(met);
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so the array keeps the one the lambda
     * took; unlike Host.nextStarted, an intent with no component is returned too.
     */
    static Intent nextStarted(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    static String name(Intent intent) {
        // Explicit intents give their class name and implicit ones their action, so one assertion
        // form covers screens and settings pages.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /**
     * Logs in as the login screen and the OTP screen do (the Firebase sign-in with the "sent" code,
     * then the app's own server login, as no messaging token is served here); the intent it starts.
     */
    Intent login() throws Exception {
        // Written before the login screen is built; the logout test checks that introDone is the
        // one value kept when the store is cleared.
        Singleton.instance(app).storeValueString("introDone", "true");
        Singleton.instance().storeValueString("CountryISO", "BD");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_number_text)).setText("01712345678");
        login.findViewById(R.id.generate_otp).performClick();
        // Runs the click's posted work so the OTP screen's intent is recorded for the next line.
        shadowOf(Looper.getMainLooper()).idle();
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(
                otp.getIntent().getStringExtra("AuthCredentials"), PhoneAuthProvider.getLastCodeSentForTesting()));
        // The phone is taken from the signed-in Firebase user, so it is stored in the full form.
        Singleton.instance().storeValueString("phone", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        // Fixed tokens replace the messaging and ID tokens; the OTP screen's button and a new
        // progress dialog are what the call works on.
        CommonLoginCredential.LoginUser("fcm-token", otp, app, new ProgressDialog(otp), otp.findViewById(R.id.OTPbtn),
                null, "id-token", null);
        // The intent the OTP screen starts once the server login answers; Home is built from it.
        return nextStarted(otp);
    }

    /** Home as login opens it, once its status refresh is back. */
    HomeActivity home() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, login()).setup().get();
        // The spinner shows while the status refresh runs, so its hiding marks the refresh as
        // back, within waitUntil's 5 s.
        waitUntil(() -> home.findViewById(R.id.spinner).getVisibility() != View.VISIBLE);
        return home;
    }

    static void offline(Application app) {
        // With no active network info the app sees no connection; tests call this after login() so
        // the login itself still reaches the server.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    // ---- membership ----

    @Test
    public void membershipShowsPlanAndExpiryAndRenewOpensThePlans() throws Exception {
        user(1);
        HomeActivity home = home();
        // Exactly one vehicle check is made over the login and Home's first refresh.
        assertEquals(1, Host.server.received("api/V1/HasVehicleDriver").size());
        // The plan comes back from the server and is stored as the string "1".
        assertEquals("1", Singleton.instance().fetchValueString("packagePlan"));
        TextView plan = home.findViewById(R.id.memberShipText);
        assertEquals(home.getString(R.string.trial_package), plan.getText().toString());
        assertEquals(home.getColor(R.color.yellow), plan.getCurrentTextColor());
        TextView expiry = home.findViewById(R.id.expired_date);
        assertEquals("Ending in 20 days", expiry.getText().toString());

        // Drops intents Home started while opening, such as the notification-access settings, so
        // the plan screen is the first one left.
        shadowOf(home).clearNextStartedActivities();
        expiry.performClick();
        // Tapping the expiry opens the membership dialog; its upgrade view leads to the plans.
        ShadowDialog.getLatestDialog().findViewById(R.id.MembershipUpgradeModal).performClick();
        assertEquals(PackagePlanActivity.class.getName(), name(nextStarted(home)));
        // Opening the plans fetches the static configuration once and stores the yearly fee as a
        // string.
        assertEquals(1, Host.server.received("api/Service/GetStaticConfigurations").size());
        assertEquals("2400", Singleton.instance().fetchValueString("DigitalDriverStandardYearlyFee"));
    }

    @Test
    public void noSubscriptionAndNoExpiryGoesToVehicleSelection() throws Exception {
        user(null);
        // create() alone is enough, as Home redirects and finishes during creation when the user
        // has no plan.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, login()).create().get();
        // With no expiry on the server the stored value is the string "null", not a missing key.
        assertEquals("null", Singleton.instance().fetchValueString("ExpiryDate"));
        assertEquals(VehicleSelectionActivity.class.getName(), name(shadowOf(home).getNextStartedActivity()));
        assertTrue(home.isFinishing());
    }

    // ---- start a trip ----

    @Test
    public void startTripOnlineIsCheckedByTheServerThenOpensTheTrip() throws Exception {
        // The speed set on the server record is stored by the app as "70.0" once the trip check
        // answers.
        user(1).maxSpeedKMPH = 70.0;
        HomeActivity home = home();
        shadowOf(home).getNextStartedActivity(); // the notification-access settings of the auto trip
        home.findViewById(R.id.starttrip_btn).performClick();
        // Lets the start-trip button's delayed work run before waiting for the trip screen.
        idle(2000);
        assertEquals(CameraXLivePreviewActivity.class.getName(), name(nextStarted(home)));
        assertEquals(1, Host.server.received("api/Driver/CheckActivateUsingDriverPhone").size());
        assertEquals("70.0", Singleton.instance().fetchValueString("MaxSpeedKMPH"));
        assertEquals("false", Singleton.instance().fetchValueString("isActivate"));
        // Online the offline-trip count is written as the string "null"; compare the offline
        // tests, where it is "1" or absent.
        assertEquals("null", Singleton.instance().fetchValueString("OfflineTrip"));
    }

    @Test
    public void launcherInsideTheCarStartsOneTripHoweverOftenHomeResumes() throws Exception {
        user(1);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                login().putExtra("inside_car", "1")).setup();
        // A pause and resume cycle repeats Home's resume path with the same "inside_car" extra.
        home.pause().resume();
        idle(2000);
        waitUntil(() -> Host.server.received("api/Driver/CheckActivateUsingDriverPhone").size() > 0);
        Thread.sleep(1000); // time for a second check to arrive
        // Two resumes still yield one activation check, so the launcher extra starts one trip.
        assertEquals(1, Host.server.received("api/Driver/CheckActivateUsingDriverPhone").size());
    }

    @Test
    public void startTripOfflineWithStoredActivationCountsAnOfflineTrip() throws Exception {
        user(3);
        // Login runs online; the connection drops only afterwards, and Home is built with a plain
        // intent.
        login();
        offline(app);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.starttrip_btn).performClick();
        idle(2000);
        assertEquals(CameraXLivePreviewActivity.class.getName(), name(nextStarted(home)));
        // Plan 3 lets the trip start offline on the stored activation, counting one offline trip
        // and one offline accident trip, with no server check.
        assertEquals("1", Singleton.instance().fetchValueString("OfflineTrip"));
        assertEquals("1", Singleton.instance().fetchValueString("OfflineTripAccident"));
        assertTrue(Host.server.received("api/Driver/CheckActivateUsingDriverPhone").isEmpty());
    }

    @Test
    public void startTripOfflineWithoutActivationShowsTheDeactivatedDialog() throws Exception {
        user(1);
        login();
        offline(app);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.starttrip_btn).performClick();
        idle(2000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.call_tallador) != null);
        // Plan 1 offline shows the dialog, starts no screen and never writes the offline-trip
        // count, so the key stays absent.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(Singleton.instance().fetchValueString("OfflineTrip"));
    }

    @Test
    public void startTripNotFreeInThePlanShowsTheLock() throws Exception {
        user(1);
        // The store's features are indexed from 0 and the constant from 1, so feature N is element
        // N-1.
        JsonObject startTrip = st.features().get(AppConstants.feature_start_trip - 1).getAsJsonObject();
        // Changed before home(), so the feature list this login reads already marks start trip as
        // not free for the car.
        startTrip.addProperty("IsCarFree", false);
        HomeActivity home = home();
        shadowOf(home).clearNextStartedActivities();
        // The button reads renew instead of its usual text, and tapping it shows the lock dialog
        // without asking the server.
        assertEquals(home.getString(R.string.renew), ((TextView) home.findViewById(R.id.starttrip_btn)).getText().toString());
        home.findViewById(R.id.starttrip_btn).performClick();
        idle(2000);
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.deactivate_text);
        assertEquals(home.getString(R.string.deactivate_text), text.getText().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(Host.server.received("api/Driver/CheckActivateUsingDriverPhone").isEmpty());
    }

    // ---- auto trip ----

    @Test
    public void autoTripSwitchAsksEachPermissionThenRunsTheLocationService() throws Exception {
        user(1);
        HomeActivity home = home();
        shadowOf(home).clearNextStartedActivities();
        View autoTrip = home.findViewById(R.id.switch_autoTrip);
        // The first tap asks for notification-policy access before anything else.
        autoTrip.performClick();
        Intent policy = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, policy.getAction());

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        // Access is granted first, then the settings result is delivered, so Home moves on to the
        // location permission request with code 1112.
        shadowOf(home).receiveResult(policy, Activity.RESULT_OK, null);
        assertEquals(1112, shadowOf(home).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // The result is fed in directly; 0 is PERMISSION_GRANTED, matching the grants made just
        // above.
        home.onRequestPermissionsResult(1112, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        Intent overlay = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        LocationManager location = app.getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // With overlays allowed and both providers on, the overlay result lets Home start the
        // location service and store AutoTrip and location.
        shadowOf(home).receiveResult(overlay, Activity.RESULT_OK, null);
        Intent service = shadowOf(app).getNextStartedService(); // the app in front may start the sensor service first
        // Skips other services started at the same time until the location service's intent,
        // leaving null if it never started.
        while (service != null && !LocationUpdateServiceNew.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        assertNotNull(service);
        assertEquals("true", Singleton.instance().fetchValueString("AutoTrip"));
        assertEquals("on", Singleton.instance().fetchValueString("location"));

        // A second tap turns auto trip off again, with no further permission steps.
        autoTrip.performClick();
        assertEquals("false", Singleton.instance().fetchValueString("AutoTrip"));
    }

    // ---- navigation ----

    @Test
    public void bottomNavigationAndMenuOpenTheirScreens() throws Exception {
        user(1);
        HomeActivity home = home();
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.action_history).performClick();
        assertEquals(RecyclerviewActivity.class.getName(), name(shadowOf(home).getNextStartedActivity()));
        home.findViewById(R.id.digital_refuel).performClick();
        assertEquals(RefuelIndexActivity.class.getName(), name(shadowOf(home).getNextStartedActivity()));
        home.findViewById(R.id.action_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        home.findViewById(R.id.action_callsettings).performClick();
        // Runs the fragment transaction so the call-settings fragment is added.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("callSettings").isAdded());

        // no call settings yet: the settings item with the badge
        Toolbar bar = home.findViewById(androidx.appcompat.R.id.action_bar);
        // The item with the badge is shown through its action view, so the click goes to that view
        // rather than to the menu item.
        bar.getMenu().findItem(R.id.appsettingsWithBadge).getActionView().performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(AppsettingsActivity.class.getName(), name(settings));
        assertEquals("Appsettings", settings.getStringExtra("fromActivity"));
    }

    @Test
    public void myDriversForAnOwnerNeedsTheFeature() throws Exception {
        // Role 1 makes the share action a my-drivers action, which plan 1 locks behind the dialog
        // instead of the chooser.
        user(1).userRole = 1;
        HomeActivity home = home();
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.action_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.deactivate_text) != null);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // ---- idle lock ----

    @Test
    public void idleHomeLocksAfterSixSecondsAndASwipeUnlocks() throws Exception {
        user(1);
        login();
        // Built without login's intent, so Home starts with no extras.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View lock = home.findViewById(R.id.lock_screen);
        idle(5000);
        assertEquals(View.GONE, lock.getVisibility());
        // Nothing shows at 5000 ms; another 1000 ms crosses the 6 s idle timeout.
        idle(1000);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertTrue(HomeActivity.isLockScreenOn);

        View slider = home.findViewById(R.id.lock_slider);
        // Gives the slider a 1000 px width, so a drag from x 40 to 999 spans nearly all of it.
        slider.layout(0, 0, 1000, 200);
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 100, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 999, 100, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 999, 100, 0));
        // Lets the delayed unlock finish before the lock is checked.
        idle(3000);
        assertEquals(View.GONE, lock.getVisibility());
        assertFalse(HomeActivity.isLockScreenOn);
    }

    @Test
    public void homeReachedFromTheTripLocksAtOnce() throws Exception {
        user(1);
        login();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("fromTripPage", "true")).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.lock_screen).getVisibility());
    }

    @Test
    public void touchProtectionTurnedOffInSettingsKeepsHomeUnlocked() throws Exception {
        user(1);
        login();
        // Written before Home is built, so it reads the setting off on creation.
        Singleton.instance().storeValueString("lockScreen", "false");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Past the 6 s that locks Home otherwise.
        idle(7000);
        assertEquals(View.GONE, home.findViewById(R.id.lock_screen).getVisibility());
    }

    // ---- app settings ----

    /** Settings as Home's menu opens them (no call settings yet: the item with the badge). */
    static AppsettingsActivity settings(HomeActivity home) {
        shadowOf(home).clearNextStartedActivities();
        Toolbar bar = home.findViewById(androidx.appcompat.R.id.action_bar);
        bar.getMenu().findItem(R.id.appsettingsWithBadge).getActionView().performClick();
        // Follows the same menu path as the navigation test, then builds settings from the intent
        // it recorded.
        return Robolectric.buildActivity(AppsettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void appSettingsStoreEachSwitchAndSendTheMaxSpeed() throws Exception {
        // Created first so the user below can be linked to this owner, who receives the location
        // push.
        Store.User owner = st.findOrCreate("+8801811111111");
        // Plan 3 so every switch below is allowed; the next test shows plan 1 locking one.
        Store.User u = user(3);
        u.ownerPhone = owner.phone;
        u.maxSpeedKMPH = 70.0;
        AppsettingsActivity settings = settings(home());
        EditText speed = settings.findViewById(R.id.maxspeed_text);
        // The field fills from the server's answer, 70.0 from the user record.
        waitUntil(() -> speed.getText().toString().equals("70.0"));
        assertTrue(AppsettingsActivity.isInternet);

        speed.setText("90");
        settings.findViewById(R.id.save_maxspeed).performClick();
        waitUntil(() -> "90.0".equals(Singleton.instance().fetchValueString("MaxSpeedKMPH")));
        // Saving updates both the server record and the stored value.
        assertEquals(90.0, u.maxSpeedKMPH, 0);

        // Each switch starts on, so one tap stores "false".
        settings.findViewById(R.id.switch_lockscreen).performClick();
        assertEquals("false", Singleton.instance().fetchValueString("lockScreen"));
        settings.findViewById(R.id.switch_sbAlert).performClick();
        assertEquals("false", Singleton.instance().fetchValueString("isSBAlertEnabled"));
        settings.findViewById(R.id.switch_sbInputAlert).performClick();
        assertEquals("false", Singleton.instance().fetchValueString("isSBInputAlertEnabled"));

        View location = settings.findViewById(R.id.switch_btn);
        location.performClick(); // on
        assertEquals("on", Singleton.instance().fetchValueString("location"));
        // Turning location off asks first; confirming also turns auto trip off and pushes a notice
        // to the owner.
        location.performClick(); // off: asks first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("off", Singleton.instance().fetchValueString("location"));
        assertEquals("false", Singleton.instance().fetchValueString("AutoTrip"));
        waitUntil(() -> st.pushesTo(owner.phone).size() == 1);
        assertEquals("true", st.pushesTo(owner.phone).get(0).data.get("isLocationOff"));
    }

    @Test
    public void settingOutsideTheFreePlanShowsTheLockAndKeepsTheValue() throws Exception {
        user(1);
        AppsettingsActivity settings = settings(home());
        settings.findViewById(R.id.switch_sbInputAlert).performClick();
        // The locked switch never writes its value, so the key stays absent.
        assertNull(Singleton.instance().fetchValueString("isSBInputAlertEnabled"));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.deactivate_text) != null);
        assertEquals(View.GONE, settings.findViewById(R.id.threshold_settings).getVisibility()); // not a log phone
    }

    @Test
    public void aPhoneInTheServersLogListGetsTheDebugTools() throws Exception {
        user(1);
        // Entries are comma-and-space separated, with PHONE second, so the match is not only on
        // the first entry.
        st.settings().addProperty("LogPhoneList", "+8801799000001, " + PHONE);
        AppsettingsActivity settings = settings(home());
        // Host resets this flag to false each start, so true here comes from this test's list.
        assertTrue(AppConstants.showTechnicalLogging);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.log_settings).getVisibility());
        waitUntil(() -> AppsettingsActivity.isInternet);
        settings.findViewById(R.id.threshold_settings).performClick();
        EditText accident = ShadowDialog.getLatestDialog().findViewById(R.id.accidentField);
        // The accident threshold comes from the server's answer, after exactly one request.
        waitUntil(() -> accident.getText().toString().equals("3.2"));
        assertEquals(1, Host.server.received("api/V2/GetShakeThresholdData").size());
    }

    // ---- logout ----

    @Test
    public void withoutACompletedLoginHomeClearsTheStoreButTheIntroAndOpensLogin() throws Exception {
        user(1);
        login();
        // Login completed, then marked as not done, so Home's creation takes the logout path.
        Singleton.instance().storeValueString("islogin", "false");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        assertEquals(LoginActivity.class.getName(), name(shadowOf(home).getNextStartedActivity()));
        assertTrue(home.isFinishing());
        // The store is cleared of everything but introDone, and Firebase is signed out too.
        assertEquals("true", Singleton.instance().fetchValueString("introDone"));
        assertNull(Singleton.instance().fetchValueString("AuthToken"));
        assertNull(Singleton.instance().fetchValueString("phone"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
