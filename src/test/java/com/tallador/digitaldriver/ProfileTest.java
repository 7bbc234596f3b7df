package com.tallador.digitaldriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.tallador.digitaldriver.Screens.FeatureList.FeatureListModal;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.LoginOtp.CommonLoginCredential;
import com.tallador.digitaldriver.Screens.LoginOtp.Login.LoginActivity;
import com.tallador.digitaldriver.Screens.Userprofile.UserprofileActivity;
import com.tallador.digitaldriver.Singleton.Singleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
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

    /**
     * Runs the main looper until the condition holds, then a little longer: the server records a
     * request before it answers, and answers reach the main thread from OkHttp's threads.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Logs in as the OTP screen does for a BD number: the Firebase sign-in with the code "sent",
     * then the app's own login call, which stores what the server answers; vehicle 1 (car) makes
     * a new user's free plan.
     */
    static void login(String phone, Integer vehicle) throws Exception {
        Singleton.instance(RuntimeEnvironment.getApplication());
        Singleton.instance().storeValueString("CountryCode", "880");
        Singleton.instance().storeValueString("isoCode", "BD");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String[] id = new String[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 120, TimeUnit.SECONDS, login,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    public void onVerificationFailed(FirebaseException e) {
                    }

                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        id[0] = verificationId;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        FirebaseAuth.getInstance().signInWithCredential(
                PhoneAuthProvider.getCredential(id[0], PhoneAuthProvider.getLastCodeSentForTesting()));
        Singleton.instance().storeValueString("phone", phone);
        String idToken = FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).getResult().getToken();
        int orders = Host.server.received("api/Service/ServiceRequest").size();
        CommonLoginCredential.LoginUser("fcm-" + phone, login, login, new ProgressDialog(login), new Button(login), null, idToken, vehicle);
        until(() -> "true".equals(Singleton.instance().fetchValueString("islogin")));
        if (vehicle != null) {
            until(() -> Host.server.received("api/Service/ServiceRequest").size() > orders);
        }
    }

    /** Opens the profile from Home's user name, as a person would, once the profile has loaded. */
    static UserprofileActivity openProfile() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.username).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(UserprofileActivity.class.getName(), intent.getComponent().getClassName());
        int loads = Host.server.received("api/Driver/GetuserUsingDriverPhone").size();
        UserprofileActivity profile = Robolectric.buildActivity(UserprofileActivity.class, intent).setup().get();
        until(() -> Host.server.received("api/Driver/GetuserUsingDriverPhone").size() > loads);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return profile;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileLoadsEditsAndSavesThenReadsBack() throws Exception {
        login(PHONE, 1);
        UserprofileActivity profile = openProfile();
        assertEquals(PHONE, text(profile, R.id.phoneField));
        ((EditText) profile.findViewById(R.id.usernameField)).setText("Rahim Uddin");
        ((EditText) profile.findViewById(R.id.emailField)).setText("rahim@mail.local");
        profile.findViewById(R.id.dateofbirthField).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5/3/1990", text(profile, R.id.dateofbirthField));
        profile.findViewById(R.id.role_part).performClick();
        ListView roles = ShadowDialog.getLatestDialog().findViewById(R.id.citylistViewBtmSheet);
        roles.performItemClick(roles.getChildAt(1), 1, 0);
        profile.findViewById(R.id.submit_profile).performClick();
        until(profile::isFinishing);

        Request sent = Host.server.received("api/Driver/Updateuserprofile").get(0);
        assertEquals("1990-03-05", sent.get("BirthDate"));
        assertEquals("1", sent.get("Usertype"));
        assertEquals("Rahim Uddin", Host.server.store().user(PHONE).name);
        assertEquals("Rahim Uddin", Singleton.instance().fetchValueString("Name"));
        Intent restart = shadowOf(profile).getNextStartedActivity();
        assertEquals("true", restart.getStringExtra("restarted"));

        UserprofileActivity again = Robolectric.buildActivity(UserprofileActivity.class, restart).setup().get();
        until(() -> Host.server.received("api/Driver/GetuserUsingDriverPhone").size() == 2);
        assertEquals("Rahim Uddin", text(again, R.id.usernameField));
        assertEquals("rahim@mail.local", text(again, R.id.emailField));
        assertEquals("05/03/1990", text(again, R.id.dateofbirthField));
        assertEquals(again.getString(R.string.vehicle_owner), text(again, R.id.roleName));
        assertEquals("1", Singleton.instance().fetchValueString("UserRole"));
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        login(PHONE, 1);
        UserprofileActivity profile = openProfile();
        ((EditText) profile.findViewById(R.id.usernameField)).setText("  ");
        profile.findViewById(R.id.submit_profile).performClick();
        until(() -> !Host.server.received("api/Driver/Updateuserprofile").isEmpty());
        assertEquals(null, Host.server.store().user(PHONE).name);
        assertEquals(null, shadowOf(profile).getNextStartedActivity());
        assertTrue(profile.findViewById(R.id.submit_profile).isEnabled());
    }

    /** The payment gateway's part, from test code only: a paid yearly plan of the package type. */
    static void paidPlan(String phone, int type) {
        Store st = Host.server.store();
        st.findOrCreate(phone);
        Store.Order o = new Store.Order();
        o.phone = phone;
        o.customerPhone = phone;
        o.service = 235;
        o.packageType = type;
        o.plan = 3;
        o.price = 2400.0;
        o.currency = "BDT";
        st.markPaid(st.addOrder(o).id);
    }

    /** The texts of the visible text views under root, in layout order. */
    static List<String> shown(View root) {
        List<String> texts = new ArrayList<>();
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
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void activeMembershipShowsTheWindowAndTheFeatureList() throws Exception {
        paidPlan(PHONE, 1);
        login(PHONE, null);
        UserprofileActivity profile = openProfile();
        assertEquals(profile.getString(R.string.My_profile_Active), text(profile, R.id.memberShipText));
        profile.findViewById(R.id.membershipBody).performClick();
        until(() -> !Host.server.received("api/Driver/CheckActivateUsingDriverPhone").isEmpty());
        assertEquals("true", Singleton.instance().fetchValueString("isActivate"));
        assertTrue(shown(dialog()).contains(profile.getString(R.string.My_profile_Active)));

        dialog().findViewById(R.id.feature_list_btn).performClick();
        until(() -> !Host.server.received("api/V1/GetFeatureList").isEmpty());
        List<String> free = shown(dialog());
        assertTrue(free.contains("Touch protection"));
        assertFalse(free.contains("Trip map"));
        ListView packages = dialog().findViewById(R.id.packageListView);
        packages.performItemClick(packages.getChildAt(1), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> paid = shown(dialog());
        assertTrue(paid.contains(profile.getString(R.string.all_free_features)));
        assertTrue(paid.contains("Trip map"));
        assertFalse(paid.contains("Touch protection"));
    }

    @Test
    public void featureListFollowsTheBikePackage() throws Exception {
        login(PHONE, 0);
        UserprofileActivity profile = openProfile();
        FeatureListModal.ShowFeatureList(profile.getApplicationContext(), profile);
        until(() -> !Host.server.received("api/V1/GetFeatureList").isEmpty());
        List<String> free = shown(dialog());
        assertTrue(free.contains("Voice control"));
        assertFalse(free.contains("Trip details"));
    }

    @Test
    public void expiredMembershipCallsOrLeadsToThePurchase() throws Exception {
        login(PHONE, 1);
        UserprofileActivity profile = openProfile();
        assertEquals(profile.getString(R.string.My_profile_Inactive), text(profile, R.id.memberShipText));
        profile.findViewById(R.id.membershipBody).performClick();
        until(() -> !Host.server.received("api/Driver/CheckActivateUsingDriverPhone").isEmpty());
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        dialog().findViewById(R.id.call_tallador).performClick();
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:09600000000", call.getDataString());

        dialog().findViewById(R.id.submit_feedback).performClick();
        until(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertTrue(shadowOf(profile).getNextStartedActivity().getComponent().getClassName().contains(".Screens.Subscription."));
    }
}
