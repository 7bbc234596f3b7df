/*
 * Walks phone login through the login, SMS-code and role screens against the local server, then
 * checks what ends up in the singleton preferences and in the server's store and request log.
 * loginScreen opens login the way home does. pickBangladesh switches the country, which restarts
 * the screen. askCode and enterCode send and check the code that PhoneAuthProvider reports as last
 * sent. next waits for the screen the activity starts, letting server replies arrive while it
 * waits. Each test calls Host.start first. The cases cover a returning subscriber, a wrong code,
 * an invalid number, new car and bike users, and a rejected token being refreshed once and
 * retried.
 */
package com.tallador.digitaldriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.PhoneAuthProvider;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.LoginOtp.Login.LoginActivity;
import com.tallador.digitaldriver.Screens.LoginOtp.Otp.OtpActivity;
import com.tallador.digitaldriver.Screens.SelectUserRole.SelectUserRoleActivity;
import com.tallador.digitaldriver.Singleton.Singleton;

import com.google.gson.JsonParser;

import localserver.Request;
import localserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Phone login with SMS code, the free plan and user role for a new user, token refresh. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String BD_PHONE = "+8801712345678";

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private static String pref(String key) {
        return Singleton.instance().fetchValueString(key);
    }

    /** Idles the main looper, letting the server answer, until the activity starts another. */
    private static Intent next(Activity from, Class<?> expected) throws InterruptedException {
        // Tries up to 200 rounds, idling the main looper and sleeping 25 ms whenever nothing has
        // started, about five seconds in all. The failure message includes the current screen text
        // to help diagnose a test that stalls.
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(from).getNextStartedActivity();
            Thread.sleep(intent == null ? 25 : 0);
        }
        assertNotNull("nothing started from " + Host.screen(from), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Home's way to login (no user yet), for a car (1) or bike (0) picked in the intro. */
    private static LoginActivity loginScreen(String vehicle) {
        // The "null" string for inside_car matches what home sends when no user is logged in.
        Intent fromHome = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("inside_car", "null").putExtra("selectedVehicle", vehicle);
        return Robolectric.buildActivity(LoginActivity.class, fromHome).setup().get();
    }

    /** Picks Bangladesh in the country picker; the screen restarts with it. */
    private static LoginActivity pickBangladesh(LoginActivity login) throws InterruptedException {
        Host.click(login.getWindow().getDecorView(), "US +1");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = dialog.getListView();
        int bd = 0;
        // Walks the picker rows until one contains "(BD)", so the test does not depend on where
        // Bangladesh sits in the list.
        while (!String.valueOf(list.getItemAtPosition(bd)).contains("(BD)")) {
            bd++;
        }
        shadowOf(dialog).clickOnItem(bd);
        // Picking a country restarts login, so the new instance is built from the started intent.
        return Robolectric.buildActivity(LoginActivity.class, next(login, LoginActivity.class)).setup().get();
    }

    /** Types the number, asks for the code and opens the code screen. */
    private static OtpActivity askCode(LoginActivity login, String number) throws InterruptedException {
        ((EditText) login.findViewById(R.id.phone_number_text)).setText(number);
        login.findViewById(R.id.generate_otp).performClick();
        return Robolectric.buildActivity(OtpActivity.class, next(login, OtpActivity.class)).setup().get();
    }

    private static void enterCode(OtpActivity otp, String code) {
        ((EditText) otp.findViewById(R.id.otpText)).setText(code);
        otp.findViewById(R.id.OTPbtn).performClick();
    }

    private static SelectUserRoleActivity newCarUser() throws InterruptedException {
        OtpActivity otp = askCode(pickBangladesh(loginScreen("1")), "01712345678");
        enterCode(otp, PhoneAuthProvider.getLastCodeSentForTesting());
        return Robolectric.buildActivity(SelectUserRoleActivity.class, next(otp, SelectUserRoleActivity.class)).setup().get();
    }

    /** Chooses a row of the role list and proceeds. */
    private static void chooseRole(SelectUserRoleActivity roles, int position) {
        ListView list = roles.findViewById(R.id.role_list);
        // Clicking the row through the list fires the screen's item listener the way a tap would,
        // and only then is proceed pressed.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        roles.findViewById(R.id.role_proceed).performClick();
    }

    @Test
    public void returningSubscriberLogsInWithSmsCodeAndGoesHome() throws Exception {
        Store store = Host.server.store();
        Store.Order order = new Store.Order();
        // The order is free and subscribed directly in the store, so the user already has a
        // subscription before they log in.
        order.phone = order.customerPhone = BD_PHONE;
        order.packageType = 1;
        order.plan = 1;
        order.free = true;
        store.subscribe(store.addOrder(order));

        // "null" means no vehicle was picked in the intro.
        OtpActivity otp = askCode(pickBangladesh(loginScreen("null")), "01712345678");
        assertEquals("880", pref("CountryCode"));
        assertEquals("BD", pref("isoCode"));
        enterCode(otp, PhoneAuthProvider.getLastCodeSentForTesting());
        next(otp, HomeActivity.class);

        Store.User user = store.user(BD_PHONE);
        assertEquals(BD_PHONE, pref("phone"));
        assertEquals(user.authToken, pref("AuthToken"));
        assertEquals("fcm-device-token", user.fcmToken);
        assertEquals("true", pref("islogin"));
        assertEquals("1", pref("hasSubscription"));
        assertEquals("2", pref("packageType"));
        assertEquals(user.expiryDate, pref("ExpiryDate"));
        assertEquals("3.2", pref("AccidentThreshold"));
        assertEquals(store.features(), JsonParser.parseString(pref("featureList")));
        // Exactly one login request must reach the server.
        assertEquals(1, Host.server.received("api/Account/UserLogin").size());
    }

    @Test
    public void wrongCodeShowsErrorAndStoresNothing() throws Exception {
        OtpActivity otp = askCode(loginScreen("1"), "2015550123");
        String code = PhoneAuthProvider.getLastCodeSentForTesting();
        // Picks a code that can never equal the one sent: 111111 if 000000 was sent, 000000
        // otherwise.
        enterCode(otp, code.equals("000000") ? "111111" : "000000");
        shadowOf(Looper.getMainLooper()).idle();

        TextView feedback = otp.findViewById(R.id.otp_form_feedback);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        assertEquals(otp.getString(R.string.Otp_incorrect_code), feedback.getText().toString());
        assertNull(pref("AuthToken"));
        assertNull(pref("islogin"));
        // A rejected code must not produce any server request.
        assertEquals(0, Host.server.received().size());
    }

    @Test
    public void numberLibphonenumberRejectsAsksForAValidOne() {
        LoginActivity login = loginScreen("1");
        ((EditText) login.findViewById(R.id.phone_number_text)).setText("12345");
        login.findViewById(R.id.generate_otp).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView feedback = login.findViewById(R.id.login_form_feedback);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        assertEquals(login.getString(R.string.Login_send_input_valid_phone), feedback.getText().toString());
        assertNull(pref("isoCode"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void newCarUserGetsFreePlanThenChoosesOwnerRole() throws Exception {
        // A car is passed as "1" and the number is entered in Bangladesh, so this user takes the
        // Taka order path.
        SelectUserRoleActivity roles = newCarUser();

        List<Request> orders = Host.server.received("api/Service/ServiceRequest");
        assertEquals(1, orders.size());
        assertEquals("235", orders.get(0).get("service"));
        assertEquals("1", orders.get(0).get("DriveSafeSubscriptionType"));
        Store.User user = Host.server.store().user(BD_PHONE);
        assertEquals(1, user.hasSubscription());
        assertEquals(Integer.valueOf(2), user.packageType);
        assertEquals("1", pref("hasSubscription"));
        assertEquals("2", pref("packageType"));
        assertEquals("1", pref("packagePlan"));

        // Row 1 is stored as UserRole 1, both locally and on the server.
        chooseRole(roles, 1);
        next(roles, HomeActivity.class);
        assertEquals("1", pref("UserRole"));
        assertEquals(Integer.valueOf(1), user.userRole);
    }

    @Test
    public void newBikeUserAbroadGetsFreePlanInUsdAndGoesHome() throws Exception {
        // The country is left at the default US +1, so the free plan is ordered through the USD
        // endpoint and the user is saved as +12015550123.
        OtpActivity otp = askCode(loginScreen("0"), "2015550123");
        enterCode(otp, PhoneAuthProvider.getLastCodeSentForTesting());
        next(otp, HomeActivity.class);

        List<Request> orders = Host.server.received("api/Service/ServiceRequestUSD");
        assertEquals(1, orders.size());
        assertEquals("241", orders.get(0).get("service"));
        assertEquals("4", orders.get(0).get("DriveSafeSubscriptionType"));
        assertEquals(Integer.valueOf(4), Host.server.store().user("+12015550123").packageType);
        assertEquals("1", pref("hasSubscription"));
        assertEquals("4", pref("packageType"));
        assertEquals("1", pref("packagePlan"));
        // This bike user goes straight home with role 0, skipping the role screen.
        assertEquals("0", pref("UserRole"));
    }

    @Test
    public void callAnsweredAuthFailedRefreshesTokenOnceAndRetries() throws Exception {
        SelectUserRoleActivity roles = newCarUser();
        Store.User user = Host.server.store().user(BD_PHONE);
        String stale = pref("AuthToken");
        // Giving the user a new token on the server makes the stored token stale.
        Host.server.store().newToken(user); // signed in elsewhere: the stored token stops working
        int before = Host.server.received().size();
        chooseRole(roles, 0);
        next(roles, HomeActivity.class);

        assertEquals("0", pref("UserRole"));
        assertEquals(user.authToken, pref("AuthToken"));
        // Expected sequence: the call with the stale token, then a single UserLogin refresh, then
        // the same call retried with the new token, three requests in total.
        List<Request> received = Host.server.received().subList(before, Host.server.received().size());
        assertEquals(3, received.size());
        assertEquals(stale, received.get(0).get("AuthToken"));
        assertEquals("api/Account/UserLogin", received.get(1).path);
        assertEquals(user.authToken, received.get(2).get("AuthToken"));
    }
}
