/*
 * Drives the profile, membership, feature-list, services, how-to-use, feedback-thanks and debug
 * screens under Robolectric against the server that Host starts before each test. Each test checks
 * both what the screens show and the requests the server recorded. Tests log in through login,
 * which stores the country values in Singleton, signs in through Host and calls
 * CommonLoginCredential.LoginUser. They then wait with until, which pumps the main looper because
 * server answers arrive on other threads. Request counts are taken before an action so a wait can
 * tell a new request from an earlier one. The Singleton's stored strings are shared by the app
 * code and the assertions.
 */
package com.tallador.digitaldriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.tallador.digitaldriver.DebugApp.DebugApp;
import com.tallador.digitaldriver.Screens.AppSettings.AppsettingsActivity;
import com.tallador.digitaldriver.Screens.ConfirmUpdate.ConfirmfbupdateActivity;
import com.tallador.digitaldriver.Screens.FeatureList.FeatureListModal;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.HowToUse.HowtouseActivity;
import com.tallador.digitaldriver.Screens.LoginOtp.CommonLoginCredential;
import com.tallador.digitaldriver.Screens.LoginOtp.Login.LoginActivity;
import com.tallador.digitaldriver.Screens.TalladorServices.ServiceDetailsScreenActivity;
import com.tallador.digitaldriver.Screens.TalladorServices.ServiceTroubleshootActivity;
import com.tallador.digitaldriver.Screens.TalladorServices.TalladorServicesActivity;
import com.tallador.digitaldriver.Screens.Userprofile.UserprofileActivity;
import com.tallador.digitaldriver.Singleton.Singleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.Request;
import localserver.Store;

/** User profile, feature list, services catalogue, how to use, feedback thanks, debug tools. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    static final String PHONE = "+8801711000001";

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** Runs the main looper until done holds, then a little longer (answers come from OkHttp threads). */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times at 10 ms, about three seconds, idling the main looper each round
        // so that posted callbacks run; the condition is checked before the first sleep, so one
        // that already holds ends the loop at once.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the condition never held within the polling budget, the test fails here with a plain
        // assertion error.
        assertTrue(done.getAsBoolean());
        // Another 20 rounds, about 200 ms, let callbacks posted after the awaited one finish, such
        // as view updates that follow a stored value, before the caller asserts.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Logs in as the OTP screen does: Firebase sign-in, then the app's login call; vehicle 0/1 orders a free plan. */
    static void login(String phone, Integer vehicle) throws Exception {
        // Binds the Singleton to the application before anything is written; the later calls use
        // the no-argument form.
        Singleton.instance(RuntimeEnvironment.getApplication());
        Singleton.instance().storeValueString("CountryCode", "880");
        Singleton.instance().storeValueString("isoCode", "BD");
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        Host.signIn(phone);
        Singleton.instance().storeValueString("phone", phone);
        // The ID token is read from the task's result right away and passed to LoginUser along
        // with the vehicle.
        String idToken = FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).getResult().getToken();
        // Counting the recorded service requests before logging in lets the later wait see only an
        // order that this login causes, even if an earlier login in the same test placed one.
        int orders = Host.server.received("api/Service/ServiceRequest").size();
        CommonLoginCredential.LoginUser("fcm-" + phone, login, login, new ProgressDialog(login), new Button(login), null, idToken, vehicle);
        // Login counts as done once the app stores islogin as the string true.
        until(() -> "true".equals(Singleton.instance().fetchValueString("islogin")));
        // With no vehicle no order is awaited, which the paid-plan tests need because paidPlan has
        // already set up their order.
        if (vehicle != null) {
            until(() -> Host.server.received("api/Service/ServiceRequest").size() > orders);
        }
    }

    /** Opens the profile from Home's user name, as a person would, once the profile has loaded. */
    static UserprofileActivity openProfile() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Tapping the user name must start the profile screen; that intent is then replayed into a
        // real activity instead of being launched.
        home.findViewById(R.id.username).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(UserprofileActivity.class.getName(), intent.getComponent().getClassName());
        // The load count is taken before the activity is built, so the wait below detects this
        // screen's own profile fetch.
        int loads = Host.server.received("api/Driver/GetuserUsingDriverPhone").size();
        UserprofileActivity profile = Robolectric.buildActivity(UserprofileActivity.class, intent).setup().get();
        until(() -> Host.server.received("api/Driver/GetuserUsingDriverPhone").size() > loads);
        // Clears the intents started by Home and by the profile's setup, so a test's later
        // getNextStartedActivity sees only what its own taps start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return profile;
    }

    static String text(Activity a, int id) {
        // Works for edit fields too, since EditText extends TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileLoadsEditsAndSavesThenReadsBack() throws Exception {
        // Vehicle 1 makes login also wait for the order the login places.
        login(PHONE, 1);
        UserprofileActivity profile = openProfile();
        ((EditText) profile.findViewById(R.id.usernameField)).setText("Rahim Uddin");
        ((EditText) profile.findViewById(R.id.emailField)).setText("rahim@mail.local");
        // The date of birth field opens a DatePickerDialog, which is then taken as the latest
        // dialog shown.
        profile.findViewById(R.id.dateofbirthField).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 2 means the third month. The field shows
        // day/month/year unpadded, the request sends year-month-day, and the reloaded screen shows
        // day/month/year padded to two digits.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date-set callback posted to the main looper, so the field has its new text
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5/3/1990", text(profile, R.id.dateofbirthField));
        profile.findViewById(R.id.role_part).performClick();
        // Row 1 of the role sheet is chosen; the request's Usertype 1 and the vehicle_owner text
        // after the reload show which role that row sets.
        ListView roles = ShadowDialog.getLatestDialog().findViewById(R.id.citylistViewBtmSheet);
        roles.performItemClick(roles.getChildAt(1), 1, 0);
        profile.findViewById(R.id.submit_profile).performClick();
        // The profile finishes itself only after the update call has been answered.
        until(profile::isFinishing);

        // The first recorded update request is the only one this test sends.
        Request sent = Host.server.received("api/Driver/Updateuserprofile").get(0);
        assertEquals("1990-03-05", sent.get("BirthDate"));
        assertEquals("1", sent.get("Usertype"));
        assertEquals("Rahim Uddin", Singleton.instance().fetchValueString("Name"));
        // Finishing also starts a fresh profile carrying the restarted extra. It is replayed below
        // to check that a reload shows the saved values.
        Intent restart = shadowOf(profile).getNextStartedActivity();
        assertEquals("true", restart.getStringExtra("restarted"));

        UserprofileActivity again = Robolectric.buildActivity(UserprofileActivity.class, restart).setup().get();
        // Two profile loads in all: the one in openProfile and this reload.
        until(() -> Host.server.received("api/Driver/GetuserUsingDriverPhone").size() == 2);
        assertEquals("Rahim Uddin", text(again, R.id.usernameField));
        assertEquals("05/03/1990", text(again, R.id.dateofbirthField));
        assertEquals(again.getString(R.string.vehicle_owner), text(again, R.id.roleName));
    }

    @Test
    public void cameraPhotoIsSavedUploadedAndLinkedWithTheProfile() throws Exception {
        login(PHONE, 1);
        UserprofileActivity profile = openProfile();
        assertTrue(new File(profile.getFilesDir(), "profile").mkdir()); // left empty by a download that failed
        // The camera permission is granted before the tap, so the tap starts the capture intent
        // directly instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        profile.findViewById(R.id.profile_image).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Returns a 16 by 12 bitmap in the data extra, which is the thumbnail form of an
        // image-capture result.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888)));
        ((EditText) profile.findViewById(R.id.usernameField)).setText("Rahim Uddin");
        profile.findViewById(R.id.submit_profile).performClick();
        until(profile::isFinishing);

        // The link must point into this phone's profile folder, and the stored user must hold the
        // same link.
        String link = Host.server.received("api/Driver/Updateuserprofile").get(0).get("ProfileImageLink");
        assertTrue(link.startsWith("https://drivesafe-public.127.0.0.1:8443/profile/8801711000001/profile_image_"));
        assertEquals(link, Host.server.store().user(PHONE).profileImageLink);
        // The local copy is named after the last path segment of the link and sits in the profile
        // folder made above, so an existing empty folder must not stop the save.
        File saved = new File(profile.getFilesDir(), "profile/" + link.substring(link.lastIndexOf('/') + 1));
        assertTrue(saved.length() > 0);
        // The key is the link from profile/ on, so the bytes kept on the device must equal the
        // bytes uploaded.
        assertTrue(Arrays.equals(Files.readAllBytes(saved.toPath()), Host.s3.object("drivesafe-public", link.substring(link.indexOf("profile/")))));
    }

    @Test
    public void staleTokenIsRefreshedAndTheProfileLoads() throws Exception {
        login(PHONE, 1);
        // Renaming the stored user and issuing a new token leaves the app holding a token that no
        // longer matches the server's current one.
        Store.User user = Host.server.store().user(PHONE);
        user.name = "Karim";
        Host.server.store().newToken(user);
        UserprofileActivity profile = openProfile();
        until(() -> "Karim".equals(text(profile, R.id.usernameField))); // Home or the profile refreshed the token
        // After the profile shows the new name, the app must hold the server's current token.
        assertEquals(user.authToken, Singleton.instance().fetchValueString("AuthToken"));
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        login(PHONE, 1);
        UserprofileActivity profile = openProfile();
        ((EditText) profile.findViewById(R.id.usernameField)).setText("  ");
        // The name is spaces only.
        profile.findViewById(R.id.submit_profile).performClick();
        // Waits until the update request is recorded. The asserts then show that no name was
        // stored, no screen was started and submit stays enabled for another try.
        until(() -> !Host.server.received("api/Driver/Updateuserprofile").isEmpty());
        assertEquals(null, Host.server.store().user(PHONE).name);
        assertEquals(null, shadowOf(profile).getNextStartedActivity());
        assertTrue(profile.findViewById(R.id.submit_profile).isEnabled());
    }

    /** The payment gateway's part, from test code only: a paid yearly standard plan. */
    static void paidPlan(String phone) {
        Store.Order o = new Store.Order();
        // findOrCreate makes sure the user exists before login; the order then uses that user's
        // stored phone for both of its phone fields.
        o.phone = o.customerPhone = Host.server.store().findOrCreate(phone).phone;
        o.service = 235;
        o.packageType = 1;
        o.plan = 3;
        o.price = 2400.0;
        // addOrder returns the stored order, whose id markPaid then settles.
        Gateway.markPaid(Host.server.store(), Host.server.store().addOrder(o).id);
    }

    /** The texts of the visible text views under root, in layout order. */
    static List<String> shown(View root) {
        List<String> texts = new ArrayList<>();
        // Walks the tree depth-first, so texts come in child order. An invisible or gone view
        // hides its whole subtree, even children that are visible themselves. Empty texts are
        // skipped, and buttons and edit fields count because they are TextViews.
        if (root.getVisibility() == View.VISIBLE) {
            if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
                texts.add(((TextView) root).getText().toString());
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    texts.addAll(shown(((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    static View dialog() {
        // The decor view of the newest dialog, so views inside dialogs and bottom sheets can be
        // found and listed.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void activeMembershipShowsTheWindowAndTheFeatureList() throws Exception {
        // The plan is paid before login, and login gets no vehicle, so no free order is placed on
        // top of it.
        paidPlan(PHONE);
        login(PHONE, null);
        UserprofileActivity profile = openProfile();
        assertEquals(profile.getString(R.string.My_profile_Active), text(profile, R.id.memberShipText));
        profile.findViewById(R.id.membershipBody).performClick();
        // Tapping the membership area checks activation with the server and stores isActivate
        // before the dialog shows the status.
        until(() -> !Host.server.received("api/Driver/CheckActivateUsingDriverPhone").isEmpty());
        assertEquals("true", Singleton.instance().fetchValueString("isActivate"));
        assertTrue(shown(dialog()).contains(profile.getString(R.string.My_profile_Active)));

        // The feature list button inside the membership dialog opens the feature list, which
        // becomes the newest dialog.
        dialog().findViewById(R.id.feature_list_btn).performClick();
        until(() -> !Host.server.received("api/V1/GetFeatureList").isEmpty());
        // The first package lists free features only, so a paid one such as Trip map is absent.
        List<String> free = shown(dialog());
        assertTrue(free.contains("Touch protection"));
        assertFalse(free.contains("Trip map"));
        ListView packages = dialog().findViewById(R.id.packageListView);
        // Package row 1 switches to the paid list, which shows the all_free_features line followed
        // by the paid features.
        packages.performItemClick(packages.getChildAt(1), 1, 0);
        // Lets the list redraw before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> paid = shown(dialog());
        assertTrue(paid.contains(profile.getString(R.string.all_free_features)));
        assertTrue(paid.contains("Trip map"));
    }

    @Test
    public void bikePackageHidesTheCompanyCodeAndListsBikeFeatures() throws Exception {
        // Vehicle 0 gives a bike package, and the company code area is then invisible.
        login(PHONE, 0);
        UserprofileActivity profile = openProfile();
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.organizationbody).getVisibility());
        // The feature list is opened straight from FeatureListModal here, not through the
        // membership dialog.
        FeatureListModal.ShowFeatureList(profile.getApplicationContext(), profile);
        until(() -> !Host.server.received("api/V1/GetFeatureList").isEmpty());
        List<String> free = shown(dialog());
        assertTrue(free.contains("Voice control"));
        assertFalse(free.contains("Trip details"));
    }

    @Test
    public void expiredMembershipCallsOrLeadsToThePurchase() throws Exception {
        // The free plan from vehicle 1 leaves the membership inactive.
        login(PHONE, 1);
        UserprofileActivity profile = openProfile();
        assertEquals(profile.getString(R.string.My_profile_Inactive), text(profile, R.id.memberShipText));
        profile.findViewById(R.id.membershipBody).performClick();
        until(() -> !Host.server.received("api/Driver/CheckActivateUsingDriverPhone").isEmpty());
        // The call permission is granted before the tap, so the dialog places the call with
        // ACTION_CALL instead of asking for permission.
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        dialog().findViewById(R.id.call_tallador).performClick();
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:09600000000", call.getDataString());

        dialog().findViewById(R.id.submit_feedback).performClick();
        // peekNextStartedActivity leaves the intent in place, so the wait does not consume it; the
        // check then takes it and requires a class in the Subscription screens package.
        until(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertTrue(shadowOf(profile).getNextStartedActivity().getComponent().getClassName().contains(".Screens.Subscription."));
    }

    @Test
    public void companyCodeIsLockedOnTheFreePlan() throws Exception {
        login(PHONE, 1);
        UserprofileActivity profile = openProfile();
        // On the free plan the company code field is disabled, and tapping the lock shows the
        // deactivate text.
        assertFalse(profile.findViewById(R.id.organizationtext_Field).isEnabled());
        profile.findViewById(R.id.company_code_lock).performClick();
        assertTrue(shown(dialog()).contains(profile.getString(R.string.deactivate_text)));
    }

    @Test
    public void companyCodeFindsTheOrganisation() throws Exception {
        paidPlan(PHONE);
        login(PHONE, null);
        UserprofileActivity profile = openProfile();
        // With a paid plan the lock is hidden and the field can be used.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.company_code_lock).getVisibility());
        ((EditText) profile.findViewById(R.id.organizationtext_Field)).setText("DHKFLEET");
        profile.findViewById(R.id.searchCodeLayout).performClick();
        // A found code shows the organisation in organizationCodeText.
        until(() -> !Host.server.received("api/Driver/GetOrganizationName").isEmpty());
        assertEquals("Dhaka Fleet Ltd", text(profile, R.id.organizationCodeText));

        ((EditText) profile.findViewById(R.id.organizationtext_Field)).setText("NOSUCH");
        // An unknown code shows its message in a different view, organizationCodeNoText, read
        // after the second recorded lookup.
        profile.findViewById(R.id.searchCodeLayout).performClick();
        until(() -> Host.server.received("api/Driver/GetOrganizationName").size() == 2);
        assertEquals("Not found", text(profile, R.id.organizationCodeNoText));
    }

    @Test
    public void servicesListOpensDetailsAndTroubleshoot() throws Exception {
        login(PHONE, 0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Clears the intents Home started while being set up, so the next one read is the services
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        home.findViewById(R.id.service_fab).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        TalladorServicesActivity services = Robolectric.buildActivity(TalladorServicesActivity.class, intent).setup().get();
        until(() -> !Host.server.received("api/Service/GetTalladorServices").isEmpty());
        ListView list = services.findViewById(R.id.listView);
        // The row texts are compared as one ordered list, so an added, missing or reordered row
        // fails the test.
        assertEquals(Arrays.asList(services.getString(R.string.engine_oil), "5% " + services.getString(R.string.cashback_offer),
                services.getString(R.string.bike_repair), services.getString(R.string.bike_servicing),
                services.getString(R.string.Subscription)), shown(list));

        // Row 2 opens the details screen; rows 1 and 3 open the troubleshoot screen, whose content
        // depends on the row.
        list.performItemClick(list.getChildAt(2), 2, 0);
        ServiceDetailsScreenActivity details = Robolectric.buildActivity(ServiceDetailsScreenActivity.class,
                shadowOf(services).getNextStartedActivity()).setup().get();
        assertEquals(services.getString(R.string.bike_servicing), text(details, R.id.title));
        assertEquals("A mechanic services your bike at your address.", text(details, R.id.description_text));
        details.findViewById(R.id.order_btn).performClick();
        // The order button opens a link that ends with the id parameter shown.
        assertTrue(shadowOf(details).getNextStartedActivity().getDataString().endsWith("id=com.sa.tallador"));

        list.performItemClick(list.getChildAt(1), 1, 0);
        ServiceTroubleshootActivity repair = Robolectric.buildActivity(ServiceTroubleshootActivity.class,
                shadowOf(services).getNextStartedActivity()).setup().get();
        assertEquals(services.getString(R.string.bike_repair_intro_title), text(repair, R.id.intro_title));
        repair.findViewById(R.id.details_body).performClick();
        assertTrue(shown(dialog()).contains("Step-by-step checks when the bike will not start."));
        repair.findViewById(R.id.order_btn).performClick();
        // Ordering from the troubleshoot screen starts a view intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(repair).getNextStartedActivity().getAction());

        list.performItemClick(list.getChildAt(3), 3, 0);
        ServiceTroubleshootActivity subscription = Robolectric.buildActivity(ServiceTroubleshootActivity.class,
                shadowOf(services).getNextStartedActivity()).setup().get();
        subscription.findViewById(R.id.details_body).performClick();
        assertTrue(shown(dialog()).contains("Subscribers get 10% off every Tallador service."));
    }

    @Test
    public void howToUseShowsTheCarGuideAndTheBikeGuideOpensTheCommands() throws Exception {
        login(PHONE, 1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.how_to_use_body).performClick();
        // Home shows the guide as a dialog, and its cancel button must close it.
        Dialog car = ShadowDialog.getLatestDialog();
        car.findViewById(R.id.cancel_howtouse).performClick();
        assertFalse(car.isShowing());

        // With packageType 4 stored, Home's guide offers the voice image, which opens the command
        // list.
        Singleton.instance().storeValueString("packageType", "4");
        home.findViewById(R.id.how_to_use_body).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.voice_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The command list is added as a fragment tagged commandList, and opening it stores
        // stopStartVoicePlay as false.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("commandList") != null);
        assertEquals("false", Singleton.instance().fetchValueString("stopStartVoicePlay"));

        // The guide screen built directly shows the phone position view.
        HowtouseActivity guide = Robolectric.buildActivity(HowtouseActivity.class).setup().get();
        assertTrue(guide.findViewById(R.id.phone_position).isShown());
    }

    @Test
    public void feedbackThanksLeadsBackHome() throws Exception {
        login(PHONE, 1);
        ConfirmfbupdateActivity thanks = Robolectric.buildActivity(ConfirmfbupdateActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Host.click finds the view by its shown text, Home.
        Host.click(thanks.getWindow().getDecorView(), "Home");
        Intent home = shadowOf(thanks).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The Home intent must clear the task, so going back does not return to the thanks screen.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void feedbackThanksWithoutLoginGoesToLogin() {
        ConfirmfbupdateActivity thanks = Robolectric.buildActivity(ConfirmfbupdateActivity.class).setup().get();
        // Without a login the thanks screen starts Login by itself during setup.
        assertEquals(LoginActivity.class.getName(), shadowOf(thanks).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void debugToolsSendTheThresholdsAndStoreTheLogSwitches() throws Exception {
        login(PHONE, 1);
        // The debug dialogs take a view from the settings screen to show themselves from.
        View settings = Robolectric.buildActivity(AppsettingsActivity.class).setup().get().getWindow().getDecorView();
        DebugApp.setThreshold(settings);
        // setThreshold fetches the thresholds from the server and shows them in a dialog; the
        // minishake field holds the server's current value.
        until(() -> !Host.server.received("api/V2/GetShakeThresholdData").isEmpty());
        EditText minishake = dialog().findViewById(R.id.minishakeField);
        assertEquals("1.4", minishake.getText().toString());
        minishake.setText("2");
        dialog().findViewById(R.id.submit_threshold).performClick();
        until(() -> !Host.server.received("api/V2/UpdateShakeThresholdData").isEmpty());
        // The entered 2 reaches the server as a number, and it is stored locally as the double's
        // text, 2.0.
        assertEquals(2.0, Host.server.store().settings().get("MinishakeThreshold").getAsDouble(), 0);
        assertEquals("2.0", Singleton.instance().fetchValueString("MinishakeThreshold"));

        DebugApp.ShowLogModal(settings);
        // Each switch writes gforceLog at once: the gforce switch sets it to true and the none
        // switch sets it back to false.
        dialog().findViewById(R.id.switch_gforce_log).performClick();
        assertEquals("true", Singleton.instance().fetchValueString("gforceLog"));
        dialog().findViewById(R.id.switch_none_log).performClick();
        assertEquals("false", Singleton.instance().fetchValueString("gforceLog"));
    }
}
