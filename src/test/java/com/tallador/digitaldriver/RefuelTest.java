/*
 * Exercises the digital refuel screens under Robolectric against the server that Host starts for
 * each test. It covers building an order through fuel type, place, amount and review, listing and
 * filtering a user's orders, an owner viewing a driver's orders, completing an order with meter
 * photos, and the refuel chart. Orders are seeded straight into the server's Store with order.
 * Each screen is reached through next, which waits for the intent its predecessor starts and
 * builds that activity from it. Assertions read the screens and the requests the server recorded
 * for each api/Refuel call, fetched through sent; submitFailing makes one submit fail before the
 * real one succeeds.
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

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.MeterImageActivity;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.RefuelIndexActivity;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.SelectStationActivity;
import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.UploadConfirmedActivity;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.FuelAmountActivity;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.ReviewRefuelActivity;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.SelectCityAreaActivity;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.SelectFuelTypeActivity;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.UploadMeterImageActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.LoginOtp.CommonLoginCredential;
import com.tallador.digitaldriver.Screens.MyDriver.DigitalRefuelOrderlist.OrderlistRefuelActivity;
import com.tallador.digitaldriver.Screens.MyDriver.DriverList.MydriverActivity;
import com.tallador.digitaldriver.Screens.RefuelGraph.RefuelGraphActivity;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.DateFilterTask;

import localserver.ApiServer;
import localserver.Request;
import localserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.TimeZone;

/** Digital refuel: create an order, order lists and filters, complete an order, meter proof, refuel graph. */
@RunWith(RobolectricTestRunner.class)
public class RefuelTest {
    private static final String PHONE = "+8801711000015";
    /**
     * Used only in the owner test, as the account that views this file's driver PHONE.
     */
    private static final String OWNER = "+8801811000016";
    /**
     * The order list call; its recorded requests carry the paging and filter values the list tests
     * assert.
     */
    private static final String LIST = "GetOrderListForDriverScreenDriver";
    /**
     * Read in setUp after Host.start, so seeding and assertions use the Store the running server
     * answers from.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        Host.start();
        store = Host.server.store();
    }

    /** Signs in with the code the Firebase stand-in "sent" and logs in through the server; Home opens. */
    private HomeActivity login(String phone) throws Exception {
        // Host.signIn returns the activity that the app's login call is made from.
        Activity activity = Host.signIn(phone);
        Singleton.instance(RuntimeEnvironment.getApplication()).storeValueString("CountryCode", "880");
        Singleton.instance().storeValueString("isoCode", "BD");
        Singleton.instance().storeValueString("phone", phone);
        CommonLoginCredential.LoginUser("fcm-token", activity, activity, new ProgressDialog(activity), new Button(activity), 1, null, null);
        waitFor(() -> "true".equals(Singleton.instance().fetchValueString("islogin")));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home counts as ready once it has asked the server whether a vehicle exists.
        waitFor(() -> !Host.server.received("api/V1/HasVehicleDriver").isEmpty());
        // Takes every intent started so far, so the test's later next and nextStarted calls see
        // only what its own taps start.
        while (nextStarted(home) != null) { // the screens opened on the way here
        }
        return home;
    }

    /** Waits until from starts the expected screen, and opens it. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) throws InterruptedException {
        // A one-element array lets the lambda keep the intent it read. Intents for other screens
        // or without a component are taken and dropped, so the wait ends on the first matching
        // one.
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null
                && intent[0].getComponent() != null && intent[0].getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent[0]).setup().get();
    }

    /** The own order list, from Home's digital-refuel item, its first page loaded. */
    private RefuelIndexActivity openOrders(HomeActivity home) throws Exception {
        tap(home, R.id.digital_refuel);
        RefuelIndexActivity index = next(home, RefuelIndexActivity.class);
        // The list counts as loaded once it has an adapter and the spinner is gone, so the first
        // page's rows and the total are in place.
        waitFor(() -> ((ListView) index.findViewById(R.id.orderListView)).getAdapter() != null && settled(index));
        return index;
    }

    /** An order the server holds for phone. */
    private Store.RefuelOrder order(String phone, String fuel, float amount, LocalDateTime at, String proof) {
        // Every order gets the same city and area and the station id list 11,12, which the station
        // screen later sends back. Both fuel name fields get the same text.
        Store.RefuelOrder o = new Store.RefuelOrder();
        o.fuelType = fuel;
        o.fuelTypeBengaliName = fuel;
        o.amountTaka = amount;
        o.city = "Dhaka";
        o.area = "Gulshan";
        o.areaId = 1;
        o.fuelStationIds = "11,12";
        // The time is written with Store.DATE plus a zero-milliseconds suffix.
        o.orderDateTime = at.format(Store.DATE) + ".000";
        o.fuelFillingProof = proof;
        // An order counts as completed exactly when a proof link is given. The stored order is
        // returned so tests can read fields the app changes later.
        o.isCompleted = proof != null;
        return store.addRefuelOrder(phone, o);
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Submit, answered with HTTP 500 by the server's name call: the button is free again and says it failed. */
    private static void submitFailing(Activity screen, String name) throws InterruptedException {
        // Keeps the call's current handler so finally can put it back. Later submits then succeed,
        // and tests read the successful request at index 1.
        ApiServer.Handler answer = Host.server.handler("api/Refuel/" + name);
        Host.server.on("api/Refuel/" + name, r -> {
            throw new IllegalStateException("server error"); // answered with HTTP 500
        });
        try {
            tap(screen, R.id.submit_btn);
            // Done when exactly one failing request is recorded and the button has been enabled
            // again after it.
            waitFor(() -> sent(name).size() == 1 && screen.findViewById(R.id.submit_btn).isEnabled());
        } finally {
            Host.server.on("api/Refuel/" + name, answer);
        }
        // The latest toast must show the failed text.
        assertEquals(screen.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
    }

    /** A paid user's new order from the own order list, petrol picked. */
    private SelectFuelTypeActivity newOrderForPetrol() throws Exception {
        // The true argument gives the paid plan the photo steps need; tests that pass false find
        // the photo areas locked.
        Gateway.subscribed(store, PHONE, true);
        RefuelIndexActivity index = openOrders(login(PHONE));
        tap(index, R.id.verify_fuel_request);
        SelectFuelTypeActivity fuel = next(index, SelectFuelTypeActivity.class);
        // Once the fuel list has an adapter, row 1 is clicked with a null view; the saved order's
        // FuelType later shows that row is petrol.
        waitFor(() -> ((ListView) fuel.findViewById(R.id.fuelListView)).getAdapter() != null);
        ((ListView) fuel.findViewById(R.id.fuelListView)).performItemClick(null, 1, 0);
        return fuel;
    }

    /** The place screen's first station, then an amount of 25: the review of that order. */
    private static ReviewRefuelActivity reviewFirstStationFor25(SelectCityAreaActivity place) throws InterruptedException {
        // Station row 1 is the first station, as the saved FuelStationId later shows.
        tap(place, R.id.fuel_station_part);
        pick(R.id.citylistViewBtmSheet, 1);
        tap(place, R.id.submit_btn);
        FuelAmountActivity amount = next(place, FuelAmountActivity.class);
        // The amount is entered only after CheckFuelAmountCondition has been recorded, so the
        // screen has the server's answer before it checks 25.
        waitFor(() -> !sent("CheckFuelAmountCondition").isEmpty());
        ((EditText) amount.findViewById(R.id.input_amount)).setText("25");
        tap(amount, R.id.submit_btn);
        return next(amount, ReviewRefuelActivity.class);
    }

    /** Whether the screen's spinner has stopped. */
    private static boolean settled(Activity screen) {
        // Any state other than VISIBLE counts as settled, so INVISIBLE and GONE both pass.
        return screen.findViewById(R.id.spinner).getVisibility() != View.VISIBLE;
    }

    /** Picks a row of the list in the sheet or dialog shown last. */
    private static void pick(int listId, int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(listId);
        // The row is built through the adapter instead of taken with getChildAt, so this works
        // even when the sheet's list has not been laid out; idling then runs what the click
        // posted.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera's part: a photo taken for the photo area tapped. */
    private static void photo(Activity screen, int area) {
        // Granting the camera before the taps lets take_photo start the capture intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(area).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
        Intent camera;
        // Skips any other intents started for a result until the image capture one, then returns a
        // 16 by 12 bitmap as its data extra.
        do {
            camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888)));
    }

    /** What the stand-in received on api/Refuel/name. */
    private static List<Request> sent(String name) {
        return Host.server.received("api/Refuel/" + name);
    }

    private static Object field(Object of, Class<?> type, String name) {
        try {
            // getDeclaredField finds only fields declared on that exact class, so callers pass the
            // declaring class; a missing field or denied access fails the test as an assertion
            // error.
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What the chart holds (its data or its no-data text). */
    private static Object chart(Activity graph, String name) {
        // Looks the field up on BarChart's direct superclass, so the named field must be declared
        // there.
        return field(graph.findViewById(R.id.chart), BarChart.class.getSuperclass(), name);
    }

    @Test
    public void orderIsMadeStepByStepAndItsMeterPhotosGoToCloudStorage() throws Exception {
        SelectFuelTypeActivity fuel = newOrderForPetrol();
        tap(fuel, R.id.submit_btn);

        SelectCityAreaActivity place = next(fuel, SelectCityAreaActivity.class);
        // The place screen asks for stations once when it opens.
        waitFor(() -> sent("GetFuelStationsByArea").size() == 1);
        tap(place, R.id.area_part);
        pick(R.id.citylistViewBtmSheet, 1);
        // Picking area row 1 asks again, so two requests are awaited along with the spinner.
        waitFor(() -> sent("GetFuelStationsByArea").size() == 2 && settled(place));
        ReviewRefuelActivity review = reviewFirstStationFor25(place);
        String screen = Host.screen(review);
        // The screen text is the assertion message, so a failure shows what the review displayed.
        assertTrue(screen, screen.contains("PETROL") && screen.contains("Gulshan, ") && screen.contains("Gulshan Filling Station"));
        tap(review, R.id.submit_btn);

        UploadMeterImageActivity upload = next(review, UploadMeterImageActivity.class);
        Request saved = sent("SaveDataFromJsonUiDriver").get(0);
        // Joining the six request fields gives one compare whose failure message shows all of
        // them: the service id, amount 25, petrol, first station 11, city and area id 1.
        assertEquals("196|25|Petrol|11|Dhaka|1", String.join("|", saved.get("serviceId"), saved.get("totalAmount"),
                saved.get("FuelType"), saved.get("FuelStationId"), saved.get("City"), saved.get("area")));
        Store.RefuelOrder order = store.refuelOrdersOf(PHONE).get(0);
        // Saving the order leaves it pending until the photos are submitted.
        assertFalse(order.isCompleted);
        photo(upload, R.id.meter_image_body);
        photo(upload, R.id.odometer_image_body);
        // The first submit fails, leaving the button enabled again, so the submit below is a retry
        // that must succeed.
        submitFailing(upload, "ChangeOrderStatus");
        tap(upload, R.id.submit_btn);
        UploadConfirmedActivity done = next(upload, UploadConfirmedActivity.class);

        assertTrue(Host.screen(done).contains(done.getString(R.string.Digital_refuel_meter_image_confirmed_text)));
        assertTrue(order.isCompleted);
        assertEquals(Integer.valueOf(11), order.fuelStationId);
        // Links are checked by prefix because the file names end in a generated part.
        String meter = "https://tallador-uploads.127.0.0.1:8443/images/RechargeReconImages/8801711000015/meter_image_";
        assertTrue(order.fuelFillingProof, order.fuelFillingProof.startsWith(meter));
        assertTrue(order.odometerImage, order.odometerImage.contains("/images/OdometerImages/8801711000015/odometer_image_"));
        // Each link, from images/ on, is the key of an object in the uploads bucket, which shows
        // both photos were uploaded.
        assertNotNull(Host.s3.object("tallador-uploads", order.fuelFillingProof.substring(order.fuelFillingProof.indexOf("images/"))));
        assertNotNull(Host.s3.object("tallador-uploads", order.odometerImage.substring(order.odometerImage.indexOf("images/"))));

        // the proof screen shows the uploaded photo, fetched from its link
        MeterImageActivity proof = Robolectric.buildActivity(MeterImageActivity.class,
                new Intent().putExtra("orderId", String.valueOf(order.orderId))).setup().get();
        // Up to 200 rounds advance the looper clock by 200 ms and sleep 25 ms of real time, until
        // the spinner stops being VISIBLE.
        for (int i = 0; i < 200 && proof.findViewById(R.id.fuel_spinner).getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // Picasso delivers 200 ms later
            Thread.sleep(25);
        }
        Bitmap shown = ((BitmapDrawable) ((ImageView) proof.findViewById(R.id.meter_image)).getDrawable()).getBitmap();
        byte[] uploaded = Host.s3.object("tallador-uploads", order.fuelFillingProof.substring(order.fuelFillingProof.indexOf("images/")));
        // sameAs compares the shown bitmap with the uploaded bytes decoded, pixel by pixel.
        assertTrue(shown.sameAs(BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length)));
    }

    @Test
    public void amountTheConditionRefusesIsNotTakenFurther() throws Exception {
        // An unpaid user; the amount screen is built directly with its fuel type and station
        // extras.
        Gateway.subscribed(store, PHONE, false);
        login(PHONE);
        FuelAmountActivity amount = Robolectric.buildActivity(FuelAmountActivity.class,
                new Intent().putExtra("fuelType", "Octane").putExtra("finalStationNameList", "Any Fuel Station")).setup().get();
        waitFor(() -> !sent("CheckFuelAmountCondition").isEmpty() && settled(amount));
        // Both a fractional amount and a whole one are refused: each shows the refused text in
        // text2 and starts nothing.
        for (String refused : new String[]{"12.5", "23"}) {
            ((EditText) amount.findViewById(R.id.input_amount)).setText(refused);
            tap(amount, R.id.submit_btn);
            assertEquals(View.VISIBLE, amount.findViewById(R.id.text2).getVisibility());
            assertEquals(amount.getString(R.string.fuel_amount_refused), ((TextView) amount.findViewById(R.id.text2)).getText().toString());
            assertNull(nextStarted(amount));
        }
    }

    @Test
    public void withoutThePaidPlanThePhotosAreLockedAndSubmitSkipsThem() throws Exception {
        Gateway.subscribed(store, PHONE, false);
        login(PHONE);
        // A pending order with no proof.
        Store.RefuelOrder order = order(PHONE, "Octane", 33, Store.now(), null);
        UploadMeterImageActivity upload = Robolectric.buildActivity(UploadMeterImageActivity.class, new Intent()
                .putExtra("RequestId", "" + order.orderId).putExtra("FillingStationId", "0")).setup().get();
        tap(upload, R.id.meter_image_body);
        Dialog lock = ShadowDialog.getLatestDialog();
        assertEquals(upload.getString(R.string.deactivate_text), ((TextView) lock.findViewById(R.id.deactivate_text)).getText().toString());
        // Takes every intent started for a result and checks that none is an image capture, so the
        // lock kept the camera closed.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(upload).getNextStartedActivityForResult()) != null; ) {
            assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(i.intent.getAction()));
        }
        lock.dismiss();
        // Submit still leads to the confirmation, but no status change is sent and the order stays
        // pending.
        tap(upload, R.id.submit_btn);
        next(upload, UploadConfirmedActivity.class);
        assertTrue(sent("ChangeOrderStatus").isEmpty());
        assertFalse(order.isCompleted);
    }

    @Test
    public void placeBroughtBackFromReviewKeepsItsCityAndAnyAreaWaitsForStations() throws Exception {
        SelectFuelTypeActivity fuel = newOrderForPetrol();
        ApiServer.Handler areas = Host.server.handler("api/Refuel/GetAreas");
        // Area loading fails on the screen's first load; the real handler is back before the area
        // switch is used.
        Host.server.on("api/Refuel/GetAreas", r -> {
            throw new IllegalStateException("server error"); // answered with HTTP 500
        });
        SelectCityAreaActivity place;
        try {
            tap(fuel, R.id.submit_btn);
            place = next(fuel, SelectCityAreaActivity.class);
            waitFor(() -> sent("GetAreas").size() == 1 && settled(place));
        } finally {
            Host.server.on("api/Refuel/GetAreas", areas);
        }
        // One toggle of the area switch disables submit; toggling it back asks for stations for
        // the whole city.
        tap(place, R.id.switch_area);
        assertFalse(place.findViewById(R.id.submit_btn).isEnabled());
        tap(place, R.id.switch_area);
        waitFor(() -> sent("GetFuelStationsByArea").size() == 1 && settled(place));
        tap(place, R.id.city_part);
        // City row 1 is picked, which the city extra checked at the end shows to be Chattagram.
        pick(R.id.citylistViewBtmSheet, 1);
        waitFor(() -> sent("GetFuelStationsByArea").size() == 2 && settled(place));
        ReviewRefuelActivity review = reviewFirstStationFor25(place);

        // Going back from the review to the fuel type and then forward again must bring back the
        // place screen with submit enabled and the city kept.
        tap(review, R.id.fuel_type_edit);
        SelectFuelTypeActivity again = next(review, SelectFuelTypeActivity.class);
        waitFor(() -> ((ListView) again.findViewById(R.id.fuelListView)).getAdapter() != null);
        tap(again, R.id.submit_btn);
        SelectCityAreaActivity restored = next(again, SelectCityAreaActivity.class);
        waitFor(() -> restored.findViewById(R.id.submit_btn).isEnabled() && settled(restored));
        tap(restored, R.id.submit_btn);
        assertEquals("Chattagram", next(restored, FuelAmountActivity.class).getIntent().getStringExtra("city"));
    }

    @Test
    public void ownOrdersArePagedAndFilteredByFuelAndThisMonth() throws Exception {
        Gateway.subscribed(store, PHONE, false);
        LocalDateTime old = Store.now().minusDays(40);
        LocalDateTime today = Store.now().toLocalDate().atStartOfDay();
        // Seeds 20 petrol orders of 100 forty days back, one minute apart, two diesel orders of 50
        // on that day, and three diesel orders of 10, 20 and 30 today: 25 orders and 2160 taka in
        // all.
        for (int i = 0; i < 20; i++) {
            order(PHONE, "Petrol", 100, old.minusMinutes(i), null);
        }
        order(PHONE, "Diesel", 50, old, null);
        order(PHONE, "Diesel", 50, old, null);
        for (int i = 1; i <= 3; i++) {
            order(PHONE, "Diesel", 10 * i, today.plusMinutes(i), null);
        }
        RefuelIndexActivity index = openOrders(login(PHONE));
        ListView rows = index.findViewById(R.id.orderListView);
        Request first = sent(LIST).get(0);
        // Page 1 of 20 rows for the user's own phone, with sinceBeginning false and no fromDate.
        assertEquals("1|20|" + PHONE + "|false", String.join("|", first.get("pageNumber"), first.get("rowspPage"),
                first.get("DriverPhone"), first.get("sinceBeginning")));
        assertNull(first.get("fromDate"));
        assertEquals(20, rows.getAdapter().getCount());
        // The total covers all 25 orders, 2000 plus 100 plus 60, although only 20 rows are on the
        // page.
        assertEquals("৳2160.0", ((TextView) index.findViewById(R.id.total_price)).getText().toString());

        // First visible row 12 plus 8 visible rows equals the 20 loaded, so the list counts as
        // scrolled to its end, and page 2 brings the last 5 rows.
        index.onScroll(rows, 12, 8, 20); // the list scrolled to its last row
        waitFor(() -> rows.getAdapter().getCount() == 25);
        assertEquals("2", sent(LIST).get(1).get("pageNumber"));

        Host.click(index.getWindow().getDecorView(), "Filter");
        tap(index, R.id.fuel_select);
        pick(R.id.citylistViewBtmSheet, 0); // all fuels again: a new first page, paged anew
        waitFor(() -> rows.getAdapter().getCount() == 20);
        index.onScroll(rows, 12, 8, 20);
        waitFor(() -> rows.getAdapter().getCount() == 25);
        tap(index, R.id.fuel_select);
        // Sheet row 3 picks diesel, as the later request's fuelType shows: the 2 old and 3 recent
        // diesel orders make 5 rows.
        pick(R.id.citylistViewBtmSheet, 3);
        waitFor(() -> rows.getAdapter().getCount() == 5);
        tap(index, R.id.date_range_select);
        // Date row 2 is this month. It leaves the three diesel orders from today, a first page
        // totalling 10 plus 20 plus 30, which is 60.
        pick(R.id.citylistViewBtmSheet, 2);
        waitFor(() -> rows.getAdapter().getCount() == 3);
        Request month = sent(LIST).get(sent(LIST).size() - 1);
        assertEquals("Diesel|1", month.get("fuelType") + "|" + month.get("pageNumber"));
        assertEquals(DateFilterTask.ThisMonthStart(), month.get("fromDate"));
        assertEquals("৳60.0", ((TextView) index.findViewById(R.id.total_price)).getText().toString());
    }

    @Test
    public void customRangeAndSinceTheBeginningFilterTheList() throws Exception {
        Gateway.subscribed(store, PHONE, false);
        // Three orders on the second, tenth and eleventh day of one month; a range from day 1 to
        // day 10 must take the first two, including the late one on day 10.
        order(PHONE, "Octane", 40, LocalDateTime.of(2024, 3, 2, 9, 0), null);
        order(PHONE, "Octane", 40, LocalDateTime.of(2024, 3, 10, 22, 0), null);
        order(PHONE, "Octane", 40, LocalDateTime.of(2024, 3, 11, 1, 0), null);
        RefuelIndexActivity index = openOrders(login(PHONE));
        ListView rows = index.findViewById(R.id.orderListView);
        Host.click(index.getWindow().getDecorView(), "Filter");
        tap(index, R.id.date_range_select);
        // Date row 6 opens the custom range dialog.
        pick(R.id.citylistViewBtmSheet, 6);
        Dialog range = ShadowDialog.getLatestDialog();
        int[][] days = {{R.id.start_date_body, 1}, {R.id.end_date_body, 10}};
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Dhaka")); // the picked days stay the same days
        try {
            for (int[] day : days) {
                range.findViewById(day[0]).performClick();
                DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
                picker.updateDate(2024, 2, day[1]);
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // UTC is restored afterwards so the zone change does not leak past this step.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        }
        range.findViewById(R.id.save_btn).performClick();
        waitFor(() -> rows.getAdapter().getCount() == 2);
        Request custom = sent(LIST).get(sent(LIST).size() - 1);
        // fromDate starts at midnight of the first day and toDate ends at the last millisecond of
        // the end day. That is why the 22:00 order on day 10 counts and the 01:00 order on day 11
        // does not.
        assertEquals("2024-03-01 00:00:00.000|2024-03-10 23:59:59.999", custom.get("fromDate") + "|" + custom.get("toDate"));
        tap(index, R.id.graph_image);
        next(index, RefuelGraphActivity.class);
        waitFor(() -> !sent("GetRefuelHistoryByDateGroup").isEmpty());
        // The graph opened from the list asks for history over the list's chosen range.
        assertEquals(custom.get("fromDate"), sent("GetRefuelHistoryByDateGroup").get(0).get("fromDate"));

        Host.click(index.getWindow().getDecorView(), "Filter");
        tap(index, R.id.date_range_select);
        // Date row 0, since the beginning, drops both dates and lists all three orders.
        pick(R.id.citylistViewBtmSheet, 0);
        waitFor(() -> rows.getAdapter().getCount() == 3);
        Request all = sent(LIST).get(sent(LIST).size() - 1);
        assertEquals("true|null|null", all.get("sinceBeginning") + "|" + all.get("fromDate") + "|" + all.get("toDate"));
    }

    @Test
    public void ownerSeesADriversOrdersAndTheirProof() throws Exception {
        Store.User owner = Gateway.subscribed(store, OWNER, true);
        // With userRole 1 on the owner and ownerPhone on the driver, the owner's driver list holds
        // this driver.
        owner.userRole = 1;
        Store.User driver = Gateway.subscribed(store, PHONE, true);
        driver.ownerPhone = OWNER;
        driver.name = "Rahim";
        String proof = "https://tallador-uploads.127.0.0.1:8443/images/RechargeReconImages/8801711000015/meter_image_1.jpg";
        Store.RefuelOrder done = order(PHONE, "Octane", 70, Store.now(), proof);
        // The owner's own order must not appear among the driver's orders, which hold one row.
        order(OWNER, "Octane", 99, Store.now(), null);
        HomeActivity home = login(OWNER);
        tap(home, R.id.action_share);
        MydriverActivity drivers = next(home, MydriverActivity.class);
        ListView list = drivers.findViewById(R.id.driverListView);
        waitFor(() -> list.getAdapter() != null);
        // The refuel button in the first driver row opens that driver's orders.
        list.getAdapter().getView(0, null, list).findViewById(R.id.refuel_btn).performClick();

        OrderlistRefuelActivity orders = next(drivers, OrderlistRefuelActivity.class);
        ListView rows = orders.findViewById(R.id.orderListView);
        waitFor(() -> rows.getAdapter() != null);
        // The list request names the driver's phone, not the owner's.
        assertEquals(PHONE, sent(LIST).get(0).get("DriverPhone"));
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(Host.screen(orders).contains("Rahim"));

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.next_btn).performClick();
        MeterImageActivity meter = next(orders, MeterImageActivity.class);
        waitFor(() -> !sent("GetFlexiFuelTransactionDetailForDriver").isEmpty()
                && meter.findViewById(R.id.odo_spinner).getVisibility() != View.VISIBLE);
        assertEquals(String.valueOf(done.orderId), sent("GetFlexiFuelTransactionDetailForDriver").get(0).get("serviceRequestId"));
        assertEquals(View.INVISIBLE, meter.findViewById(R.id.meter_not_found).getVisibility()); // the order has a proof link
        // No odometer link was seeded, so the not-found text shows.
        assertTrue(Host.screen(meter).contains(meter.getString(R.string.odometer_image_not_found)));
    }

    @Test
    public void pendingOrderIsCompletedAtAStationWithItsMeterPhoto() throws Exception {
        Gateway.subscribed(store, PHONE, true);
        Store.RefuelOrder pending = order(PHONE, "Octane", 45, Store.now(), null);
        // An earlier odometer link, which must survive completion unchanged.
        String odometer = pending.odometerImage = "https://tallador-uploads.127.0.0.1:8443/images/OdometerImages/8801711000015/odometer_image_1.jpg";
        RefuelIndexActivity index = openOrders(login(PHONE));
        ListView rows = index.findViewById(R.id.orderListView);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.next_btn).performClick();
        SelectStationActivity station = next(index, SelectStationActivity.class);
        waitFor(() -> !sent("GetFuelStations").isEmpty() && settled(station)
                && station.findViewById(R.id.odometer_image_show).getVisibility() == View.VISIBLE); // the earlier odometer photo fetched
        // The station request carries the order's station id list.
        assertEquals("11,12", sent("GetFuelStations").get(0).get("FuelStationId"));
        tap(station, R.id.select_station_body);
        // Station row 2; the successful status request shows it is station 12.
        pick(R.id.stationListViewBtmSheet, 2);
        photo(station, R.id.meter_image_body);
        submitFailing(station, "ChangeOrderStatus");
        tap(station, R.id.submit_btn);
        next(station, UploadConfirmedActivity.class);

        // Index 1 is the successful request; index 0 is the failed one from submitFailing.
        Request status = sent("ChangeOrderStatus").get(1);
        assertEquals(pending.orderId + "|12", status.get("orderId") + "|" + status.get("fuelStationId"));
        assertTrue(pending.isCompleted);
        // The stored proof is exactly the link the app sent with the status change.
        assertEquals(status.get("fuelFillingProof"), pending.fuelFillingProof);
        assertEquals(odometer, pending.odometerImage);
        assertNotNull(Host.s3.object("tallador-uploads", pending.fuelFillingProof.substring(pending.fuelFillingProof.indexOf("images/"))));
    }

    @Test
    public void graphChartsTheMonthChosenInTheListAsOneBarADay() throws Exception {
        Gateway.subscribed(store, PHONE, false);
        LocalDateTime today = Store.now().toLocalDate().atStartOfDay();
        // Two orders today of 30 and 20 and one a year back; with this month chosen, the chart
        // gets a single daily bar of 50.
        order(PHONE, "Octane", 30, today.plusHours(1), null);
        order(PHONE, "Octane", 20, today.plusHours(2), null);
        order(PHONE, "Octane", 25, today.minusYears(1), null);
        RefuelIndexActivity index = openOrders(login(PHONE));
        Host.click(index.getWindow().getDecorView(), "Filter");
        tap(index, R.id.date_range_select);
        pick(R.id.citylistViewBtmSheet, 2);
        // The second list request is the one filtered to this month.
        waitFor(() -> sent(LIST).size() == 2);
        tap(index, R.id.graph_image);
        RefuelGraphActivity graph = next(index, RefuelGraphActivity.class);
        waitFor(() -> !sent("GetRefuelHistoryByDateGroup").isEmpty() && settled(graph) && chart(graph, "data") != null);
        Request asked = sent("GetRefuelHistoryByDateGroup").get(0);
        // The chart request carries the month start and groupbyVal 0.
        assertEquals(DateFilterTask.ThisMonthStart() + "|0", asked.get("fromDate") + "|" + asked.get("groupbyVal"));
        BarData bars = (BarData) chart(graph, "data");
        assertEquals(1, bars.getDataSets().get(0).getEntryCount());
        assertEquals(50f, bars.getDataSets().get(0).getEntryForIndex(0).getY(), 0.001);
    }

    @Test
    public void graphWithoutAChosenRangeChartsTheRecentHistoryAndAFuelWithoutOrdersShowsNone() throws Exception {
        Gateway.subscribed(store, PHONE, false);
        order(PHONE, "Octane", 30, Store.now().minusDays(2), null);
        RefuelIndexActivity index = openOrders(login(PHONE));
        tap(index, R.id.graph_image);
        RefuelGraphActivity graph = next(index, RefuelGraphActivity.class);
        // A non-empty FuelList means the fuel choices have loaded.
        waitFor(() -> !((List<?>) field(graph, RefuelGraphActivity.class, "FuelList")).isEmpty() && settled(graph)
                && chart(graph, "data") != null);
        // Without a chosen range the recent-history call is used, and it carries no fromDate.
        assertNull(sent("GetRefuelHistoryRecent").get(0).get("fromDate"));
        assertEquals(1, ((BarData) chart(graph, "data")).getDataSets().get(0).getEntryCount());

        Host.click(graph.getWindow().getDecorView(), "Filter");
        tap(graph, R.id.fuel_select);
        // Picking diesel, which has no orders, leaves the chart without data and showing the
        // no-result text.
        pick(R.id.citylistViewBtmSheet, 3);
        waitFor(() -> !sent("GetRefuelHistoryByDateGroup").isEmpty() && settled(graph));
        assertEquals("Diesel", sent("GetRefuelHistoryByDateGroup").get(0).get("fuelType"));
        assertNull(chart(graph, "data"));
        assertEquals(graph.getString(R.string.no_result_found), chart(graph, "noDataText"));
    }
}
