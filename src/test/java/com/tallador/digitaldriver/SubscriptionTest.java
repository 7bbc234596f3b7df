/*
 * Drives the app's subscription screens end to end under Robolectric against the local server,
 * whose Store the tests seed and read directly. Each test seeds the store, signs in through Host
 * and login, then walks the screens with start and open: these take the intent the previous screen
 * started, move that screen to the background and keep its controller in screens. Assertions check
 * the requests the server received, the store's users and orders, and the preferences read through
 * Singleton. Payment flows stop at PaymentCompleteActivity, keep the browser URL in gatewayPage,
 * and returnFromGateway fetches that page and hands its return link back to the app, so payment
 * must run before returnFromGateway.
 */
package com.tallador.digitaldriver;

import static com.tallador.digitaldriver.Host.nextStarted;
import static com.tallador.digitaldriver.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;

import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.LoginOtp.CommonLoginCredential;
import com.tallador.digitaldriver.Screens.SelectUserRole.SelectUserRoleActivity;
import com.tallador.digitaldriver.Screens.Subscription.PackageOrder.PackageOrderActivity;
import com.tallador.digitaldriver.Screens.Subscription.PackagePlan.PackagePlanActivity;
import com.tallador.digitaldriver.Screens.Subscription.PackageType.PackageTypeActivity;
import com.tallador.digitaldriver.Screens.Subscription.PaymentComplete.PaymentCompleteActivity;
import com.tallador.digitaldriver.Screens.Subscription.VehicleSelection.VehicleSelectionActivity;
import com.tallador.digitaldriver.Screens.Userprofile.UserprofileActivity;
import com.tallador.digitaldriver.Singleton.Singleton;

import localserver.Request;
import localserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


/** Subscription: a vehicle, package and plan, the order, the payment page (unpaid), upgrade, package change. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /**
     * Paired in every test with "880"/"BD"; US is paired with "1"/"US", and those sign-ins reach
     * the USD endpoints and prices.
     */
    private static final String BD = "+8801712000013";
    private static final String US = "+12015550113";
    private Application app;
    /**
     * Null until payment runs; set from the browser intent's data and read by returnFromGateway
     * and the URL assertions.
     */
    private String gatewayPage;
    /**
     * Every controller start has opened, in order; start searches it for the controller of the
     * screen being left so it can pause and stop that screen.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Store store;

    @Before
    public void setUp() throws Exception {
        // Must run first: Host.server is read two lines below and by every helper.
        Host.start();
        app = RuntimeEnvironment.getApplication();
        store = Host.server.store();
    }

    /**
     * Reads what the app saved through Singleton, so tests check the app's own stored state rather
     * than the request it sent.
     */
    private static String pref(String key) {
        return Singleton.instance().fetchValueString(key);
    }

    /** The screen the app starts next, created and shown; the one that started it goes to the background. */
    private <T extends Activity> ActivityController<T> start(Activity from, Class<T> screen) throws InterruptedException {
        // The intent that from started for this screen class, as found by Host.nextStarted.
        Intent intent = nextStarted(from, screen);
        for (ActivityController<?> shown : screens) {
            // Only a screen still running is paused and stopped, as Android does when a new screen
            // covers it; a screen that called finish is left untouched.
            if (shown.get() == from && !from.isFinishing()) {
                shown.pause().stop();
            }
        }
        // setup takes the new screen through create, start and resume, so its views and first
        // requests exist when the caller reads them.
        ActivityController<T> opened = Robolectric.buildActivity(screen, intent).setup();
        screens.add(opened);
        return opened;
    }

    private <T extends Activity> T open(Activity from, Class<T> screen) throws InterruptedException {
        return start(from, screen).get();
    }

    /** Taps a row of a list, as the user does. */
    private static void tap(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // Builds the row's view from the adapter and clicks it, passing position as both the
        // position and the id; tap(plans, id, 1) selects the second row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String text(Activity screen, int id) {
        // Fails with ClassCastException if the view with this id is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A user the server gives the free plan of a package type (1 standard, 4 biker). */
    private Store.User freePlan(String phone, int type) {
        Store.Order o = new Store.Order();
        o.phone = o.customerPhone = phone;
        // Type 4 gets service 241, any other type 235; freePlan(US, 1) thus orders service 235,
        // package type 1, plan 1.
        o.service = type == 4 ? 241 : 235;
        o.packageType = type;
        o.plan = 1;
        o.free = true;
        // The order is added first and then subscribed, so the user's subscription comes from a
        // stored order.
        store.subscribe(store.addOrder(o));
        // Returned so a caller can still change fields, such as userRole, before the user signs
        // in.
        return store.user(phone);
    }

    /**
     * Signs in with the code the Firebase stand-in "sent" and logs in through the server; Home opens.
     * The user has made call settings before, so Home shows no call-settings snackbar: that one
     * never times out, and a screen's snackbar waits behind it, held only weakly by the material
     * library until it shows, so it can be collected and never show.
     */
    private HomeActivity login(String phone, String countryCode, String isoCode) throws Exception {
        // Set on the server's user before sign-in, so the login answer already carries it.
        store.findOrCreate(phone).calltype = 1;
        Activity activity = Host.signIn(phone);
        // The first call passes the application; the calls after it use the no-argument form. The
        // country and ISO codes decide which prices and endpoints the flows use.
        Singleton.instance(app).storeValueString("CountryCode", countryCode);
        Singleton.instance().storeValueString("isoCode", isoCode);
        Singleton.instance().storeValueString("phone", phone);
        // Logs in directly with a fixed FCM token and fresh dialog and button; the Home screen it
        // starts is picked up by open.
        CommonLoginCredential.LoginUser("fcm-token", activity, app, new ProgressDialog(activity), new Button(activity), 1, null, null);
        return open(activity, HomeActivity.class);
    }

    /** A new user without a subscription: Home sends them to choose a vehicle, and a car gets the free plan. */
    private SelectUserRoleActivity newCarUser() throws Exception {
        VehicleSelectionActivity vehicles = open(login(BD, "880", "BD"), VehicleSelectionActivity.class);
        vehicles.findViewById(R.id.layout_car).performClick();
        // Clicks the view whose text is the order-now label, searched from the screen's root view.
        Host.click(vehicles.getWindow().getDecorView(), vehicles.getString(R.string.order_now));
        return open(vehicles, SelectUserRoleActivity.class);
    }

    @Test
    public void newUserWithoutSubscriptionChoosesCarAndGetsTheFreePlan() throws Exception {
        newCarUser();
        // The first order request; get(0) throws if the screen sent none.
        Request order = Host.server.received("api/Service/ServiceRequest").get(0);
        assertEquals("235", order.get("service"));
        assertEquals("1", order.get("DriveSafeSubscriptionType"));
        assertEquals("1", order.get("DriveSafeSubscriptionPlan"));
        assertEquals(1, store.user(BD).hasSubscription());
        assertEquals("1", pref("hasSubscription"));
        // Checks the stored preference, not the value sent in the request.
        assertEquals("2", pref("packageType"));
        assertEquals("1", pref("packagePlan"));
    }

    @Test
    public void orderSentWithAStaleTokenIsPlacedOnceTheTokenIsRefreshed() throws Exception {
        VehicleSelectionActivity vehicles = open(login(BD, "880", "BD"), VehicleSelectionActivity.class);
        store.newToken(store.user(BD)); // signed in elsewhere: the stored token stops working
        vehicles.findViewById(R.id.layout_car).performClick();
        Host.click(vehicles.getWindow().getDecorView(), vehicles.getString(R.string.order_now));
        open(vehicles, SelectUserRoleActivity.class);
        List<Request> orders = Host.server.received("api/Service/ServiceRequest");
        // Only the last order request is checked: earlier ones may carry the stale token, and the
        // last must carry the user's current one.
        assertEquals(store.user(BD).authToken, orders.get(orders.size() - 1).get("authtoken"));
        assertEquals(1, store.user(BD).hasSubscription());
    }

    /**
     * A car owner whose free plan the server gives without an order: the driver list, which the
     * plan lacks, is locked, and Bangladesh's lock offers to pay.
     */
    private PackageTypeActivity lockedDriverList() throws Exception {
        Store.User owner = store.findOrCreate(BD);
        owner.packageType = 2;
        owner.packagePlan = 1;
        // Thirty days ahead, in the store's date format, so the plan is active without any order
        // behind it.
        owner.expiryDate = Store.now().plusDays(30).format(Store.DATE);
        owner.userRole = 1;
        HomeActivity home = login(BD, "880", "BD");
        home.findViewById(R.id.action_share).performClick();
        Dialog lock = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.deactivate_text), ((TextView) lock.findViewById(R.id.deactivate_text)).getText().toString());
        // The lock's pay button leads to the package types.
        lock.findViewById(R.id.submit_feedback).performClick();
        PackageTypeActivity types = open(home, PackageTypeActivity.class);
        // The list is filled only after the server answers, so the test waits until an adapter is
        // set.
        waitFor(() -> ((ListView) types.findViewById(R.id.packageListView)).getAdapter() != null);
        return types;
    }

    @Test
    public void lockedFeatureAbroadOnlyTellsTheUser() throws Exception {
        // The role is set on the returned user before login so the lock applies.
        freePlan(US, 1).userRole = 1;
        HomeActivity home = login(US, "1", "US");
        home.findViewById(R.id.action_share).performClick();
        // Runs pending main-looper work so the lock dialog is shown before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_deactivate));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.submit_feedback));
        // Abroad the lock only informs, so the static configurations are never requested.
        assertTrue(Host.server.received("api/Service/GetStaticConfigurations").isEmpty());
    }

    @Test
    public void lockedFeatureLeadsToANewPremiumYearlyOrderWithFullSolution() throws Exception {
        PackageTypeActivity types = lockedDriverList();
        assertEquals("Bdt 2400", text(types, R.id.packagePrice));
        tap(types, R.id.packageListView, 1);
        types.findViewById(R.id.next_btn).performClick();
        PackagePlanActivity plans = open(types, PackagePlanActivity.class);
        assertEquals(plans.getString(R.string.premium_package), text(plans, R.id.package_type_title));
        tap(plans, R.id.packageListView, 1);
        assertEquals("Bdt 3600", text(plans, R.id.packagePrice));
        plans.findViewById(R.id.next_btn).performClick();
        PackageOrderActivity order = open(plans, PackageOrderActivity.class);
        // Selects the first row of the order options; the total and monthly instalment asserted
        // next are what the screen shows after that tap.
        tap(order, R.id.simpleList, 0);
        assertEquals("Bdt 8600", text(order, R.id.packagePrice));
        assertEquals("Bdt 285/" + order.getString(R.string.month_emi), text(order, R.id.emi_text));
        order.findViewById(R.id.next_btn).performClick();
        // Also asserts that the payment page opened the browser.
        payment(order);

        Request sent = Host.server.received("api/Service/ServiceRequest").get(0);
        assertEquals("2", sent.get("DriveSafeSubscriptionType"));
        assertEquals("3", sent.get("DriveSafeSubscriptionPlan"));
        assertEquals("true", sent.get("HasDigitalDriverFullSolution"));
        assertEquals(8600.0, sent.getDouble("preSetteledCustomerPrice"), 0);
        assertEquals(2, lastOrder(BD).packageType); // premium (stored as 3), yearly, until paid
        assertEquals(3, lastOrder(BD).plan);
        assertEquals(Integer.valueOf(2), store.user(BD).packageType);
        assertFalse(store.user(BD).isDriveSafePaid);
    }

    /** The payment page the order leads to: it opens the gateway's page for the order in the browser. */
    private ActivityController<PaymentCompleteActivity> payment(Activity from) throws Exception {
        ActivityController<PaymentCompleteActivity> page = start(from, PaymentCompleteActivity.class);
        // If the page started nothing, browser is null and the next line fails with
        // NullPointerException.
        Intent browser = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        gatewayPage = browser.getDataString();
        return page;
    }

    /** The order the user made last. */
    private Store.Order lastOrder(String phone) {
        List<Store.Order> orders = store.ordersFor(phone);
        return orders.get(orders.size() - 1);
    }

    /**
     * The browser loads the gateway's page, whose answer links back to the app; Play services
     * hands that dynamic link to the payment page as the user returns to it.
     */
    private UserprofileActivity returnFromGateway(ActivityController<PaymentCompleteActivity> page) throws Exception {
        String answer;
        // A real HTTP fetch of the page; with gatewayPage still null, the URL constructor throws
        // MalformedURLException.
        try (InputStream in = new URL(gatewayPage).openStream()) {
            answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The answer must be a JSON object with a string ReturnLink.
        String link = JsonParser.parseString(answer).getAsJsonObject().get("ReturnLink").getAsString();
        // Written into the page's own intent under the extra the dynamic links library reads, as
        // Play services would deliver it.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(null, link, 0, 0L, null, null),
                page.get().getIntent(), "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        // Leaving for the browser and coming back, so the page handles the link as it resumes.
        page.pause().stop().restart().resume();
        return open(page.get(), UserprofileActivity.class);
    }

    /** Lets the screen's time pass (a snackbar shown before slides out) until it shows the message. */
    private static void shows(Activity screen, int message) {
        // Advances the main looper 100 ms at a time, at most 150 steps (15 seconds of app time),
        // stopping as soon as the message is on screen.
        for (int i = 0; i < 150 && !Host.screen(screen).contains(screen.getString(message)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The assertion message is the screen's text, so a failure shows what was on screen.
        assertTrue(Host.screen(screen), Host.screen(screen).contains(screen.getString(message)));
    }

    /** Home's membership dialog on the free plan: upgrade leads to the plans of the user's package. */
    private PackagePlanActivity upgradeFromHome(String phone, String countryCode, String isoCode) throws Exception {
        // Type 1, so the upgrade starts from that package's plans.
        freePlan(phone, 1);
        HomeActivity home = login(phone, countryCode, isoCode);
        home.findViewById(R.id.expired_date).performClick();
        // The upgrade button of the membership dialog that tapping the expiry date opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.MembershipUpgradeModal).performClick();
        return open(home, PackagePlanActivity.class);
    }

    /** The upgrade to the standard monthly plan, app only, up to the payment page. */
    private ActivityController<PaymentCompleteActivity> upgradeToMonthly(String phone, String countryCode, String isoCode) throws Exception {
        PackagePlanActivity plans = upgradeFromHome(phone, countryCode, isoCode);
        // First row of the plans; the upgrade test expects plan 2 in the request.
        tap(plans, R.id.packageListView, 0);
        plans.findViewById(R.id.next_btn).performClick();
        PackageOrderActivity order = open(plans, PackageOrderActivity.class);
        ListView rows = order.findViewById(R.id.simpleList);
        // The last option row; the upgrade test expects the request to say no full solution.
        tap(order, R.id.simpleList, rows.getCount() - 1);
        order.findViewById(R.id.next_btn).performClick();
        return payment(order);
    }

    @Test
    public void upgradeFromHomeUpdatesTheSubscriptionIntoThePaymentPage() throws Exception {
        upgradeToMonthly(BD, "880", "BD");
        Request sent = Host.server.received("api/Service/UpdateSubscriptionById2").get(0);
        assertEquals(String.valueOf(store.user(BD).id), sent.get("DriverId"));
        assertEquals("1", sent.get("DriveSafeSubscriptionType"));
        assertEquals("2", sent.get("DriveSafeSubscriptionPlan"));
        assertEquals("false", sent.get("HasDigitalDriverFullSolution"));
        assertEquals(250.0, sent.getDouble("preSetteledCustomerPrice"), 0);
        Store.Order order = lastOrder(BD);
        // The gateway URL is built from the order's payment token and id.
        assertEquals("http://127.0.0.1:8085/home/PayByToken?Token=" + order.paymentToken + "&RequestId=" + order.id, gatewayPage);
        // Still plan 1: the upgrade changes nothing until it is paid.
        assertEquals(Integer.valueOf(1), store.user(BD).packagePlan);
    }

    @Test
    public void upgradeAbroadIsPricedAndPaidInUsd() throws Exception {
        upgradeToMonthly(US, "1", "US");
        Request sent = Host.server.received("api/Service/UpdateSubscriptionById2USD").get(0);
        assertEquals(2.5, sent.getDouble("preSetteledCustomerPriceUSD"), 0);
        // A USD request leaves the local price at zero.
        assertEquals(0.0, sent.getDouble("preSetteledCustomerPrice"), 0);
        assertTrue(gatewayPage.startsWith("http://127.0.0.1:8085/home/PayByTokenUSD?Token=" + lastOrder(US).paymentToken));
    }

    @Test
    public void upgradeAbroadStaysInUsdWhenTheCatalogueListsTheLocalFeesLast() throws Exception {
        JsonArray catalogue = store.staticConfigurations();
        // Removes element i and appends it, from the end down: [a,b,c] becomes [a,b,c], then
        // [a,c,b], then [c,b,a].
        for (int i = catalogue.size() - 1; i >= 0; i--) {
            catalogue.add(catalogue.remove(i)); // reversed: each USD fee before its local one
        }
        upgradeToMonthly(US, "1", "US");
        Request sent = Host.server.received("api/Service/UpdateSubscriptionById2USD").get(0);
        assertEquals(2.5, sent.getDouble("preSetteledCustomerPriceUSD"), 0);
    }

    @Test
    public void gatewayAnswersUnpaidAndThePaymentShowsAsFailed() throws Exception {
        UserprofileActivity profile = returnFromGateway(upgradeToMonthly(BD, "880", "BD"));
        // Nothing marked the order paid, so the return link reports false.
        assertEquals("false", profile.getIntent().getStringExtra("PaymentResult"));
        shows(profile, R.string.payment_failed);
        assertFalse(lastOrder(BD).paid);
        assertFalse(store.user(BD).isDriveSafePaid);
        assertEquals(Integer.valueOf(1), store.user(BD).packagePlan);
    }

    @Test
    public void paymentMadeByTestCodeShowsThePaidResult() throws Exception {
        ActivityController<PaymentCompleteActivity> page = upgradeToMonthly(BD, "880", "BD");
        // Marks the order paid before the gateway page is fetched, so its answer reports paid.
        Gateway.markPaid(store, lastOrder(BD).id);
        UserprofileActivity profile = returnFromGateway(page);
        assertEquals("true", profile.getIntent().getStringExtra("PaymentResult"));
        shows(profile, R.string.payment_success);
        assertTrue(store.user(BD).isActivate());
        // Plan 2 only now, after payment.
        assertEquals(Integer.valueOf(2), store.user(BD).packagePlan);
    }

    @Test
    public void packageChangedOnThePlanPageShowsTheOtherPackagesPlans() throws Exception {
        PackagePlanActivity plans = upgradeFromHome(BD, "880", "BD");
        // Tapping the package title opens the package-change dialog.
        plans.findViewById(R.id.package_type_title).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        ListView types = change.findViewById(R.id.packageListView);
        waitFor(() -> types.getAdapter() != null);
        // Second row of the dialog's list, clicked with position and id both 1.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        assertEquals("Bdt 3600", ((TextView) change.findViewById(R.id.packagePrice)).getText().toString());
        change.findViewById(R.id.select_btn).performClick();
        // The dialog's select button makes the plan page start a new plan page for the chosen
        // package.
        PackagePlanActivity premium = open(plans, PackagePlanActivity.class);
        assertEquals(premium.getString(R.string.premium_package), text(premium, R.id.package_type_title));
        tap(premium, R.id.packageListView, 1);
        assertEquals("Bdt 3600", text(premium, R.id.packagePrice));
    }

    @Test
    public void lockedFeatureOfTheBikerPlanLeadsToTheBikerPlansFromTheCatalogue() throws Exception {
        freePlan(BD, 4);
        HomeActivity home = login(BD, "880", "BD");
        home.findViewById(R.id.digital_refuel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_feedback).performClick();
        PackagePlanActivity plans = open(home, PackagePlanActivity.class);
        waitFor(() -> ((ListView) plans.findViewById(R.id.packageListView)).getAdapter() != null);
        ListView rows = plans.findViewById(R.id.packageListView);
        // Builds the third row's view to read its coverage text before it is tapped.
        View yearly = rows.getAdapter().getView(2, null, rows);
        assertEquals("BONUS: Accidental coverage up to 50,000 taka", ((TextView) yearly.findViewById(R.id.accidentalCoverage)).getText().toString());
        tap(plans, R.id.packageListView, 2);
        assertEquals("Bdt 1000", text(plans, R.id.DiscountedPackagePrice));
        plans.findViewById(R.id.next_btn).performClick();
        // The biker plans go straight to payment, with no order page between.
        payment(plans);
        // The test expects a subscription update request, checked here for type, plan and price.
        Request sent = Host.server.received("api/Service/UpdateSubscriptionById2").get(0);
        assertEquals("4", sent.get("DriveSafeSubscriptionType"));
        assertEquals("3", sent.get("DriveSafeSubscriptionPlan"));
        assertEquals(1000.0, sent.getDouble("preSetteledCustomerPrice"), 0);
    }
}
