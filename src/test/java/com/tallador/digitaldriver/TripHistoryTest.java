/*
 * Drives the trip-history screens end to end against the server's store. Each test logs a driver
 * in, seeds trips through trip(), then opens screens the way taps do and checks what they show and
 * which requests the server received. setUp runs first: it starts Host, clears the insight tab
 * kept in a static and signs Firebase out, and each test then begins with login. openTripList and
 * openFirstTrip chain together: Home's history item starts the list, the list's first row starts
 * the details screen, and each started intent is fed to a new Robolectric activity. Score rings
 * are read through progress(), which reaches into a private field.
 */
package com.tallador.digitaldriver;

import static com.tallador.digitaldriver.Host.nextStarted;
import static com.tallador.digitaldriver.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.Insight.InsightActivity;
import com.tallador.digitaldriver.Screens.LoginOtp.CommonLoginCredential;
import com.tallador.digitaldriver.Screens.LoginOtp.Login.LoginActivity;
import com.tallador.digitaldriver.Screens.SpeedbreakerMap.SpeedbreakerMapActivity;
import com.tallador.digitaldriver.Screens.TripDetails.TripdetailsActivity;
import com.tallador.digitaldriver.Screens.TripList.RecyclerviewActivity;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.UIControl.CircularProgressBarForDrivingScore;

import localserver.Request;
import localserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;

/** Trip history, trip details with the route map, speed-breaker map editing and driving insight. */
@RunWith(RobolectricTestRunner.class)
public class TripHistoryTest {
    /**
     * The driver's phone, used both for the server's records and for the saved login preferences;
     * every trip seeded by trip() belongs to it.
     */
    private static final String PHONE = "+8801711000007";
    /**
     * Path of the paged trip-list request; how many times it was received tells how many pages the
     * list has asked for.
     */
    private static final String LIST = "api/Driver/GetTripListEvidenceByUseridpaginated";
    /**
     * Path of the driving-trend request that the insight screen sends for each period it shows.
     */
    private static final String TREND = "api/Insight/getDrivingTrendUsingDriverPhone";
    private Application app;
    private Store store;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // The insight screen keeps its chosen tab in a static field, which outlives a single test;
        // clearing it lets each insight screen start with no tab chosen, as the insight test's
        // first two trend requests expect.
        InsightActivity.PositionTab = null;
        app = RuntimeEnvironment.getApplication();
        store = Host.server.store();
        // Each test starts signed out, so only login, or its absence, decides whether the screens
        // see a user.
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Signs in with the code the Firebase stand-in "sent", then logs in through the server as the
     * login and OTP screens do. The user has the free plan, or a paid yearly one (the payment's
     * part, test code only).
     */
    private void login(boolean paid) throws Exception {
        // The subscription is set on the server before sign-in, so the login already carries the
        // free or paid plan that later checks on locked features depend on.
        Gateway.subscribed(store, PHONE, paid);
        Activity activity = Host.signIn(PHONE);
        // Country code, ISO code and phone are stored before the login call; the first call passes
        // the application, so the later calls can omit it.
        Singleton.instance(app).storeValueString("CountryCode", "880");
        Singleton.instance().storeValueString("isoCode", "BD");
        Singleton.instance().storeValueString("phone", PHONE);
        // The login runs asynchronously; the wait below holds until islogin is stored as the
        // string true, and only then is Home expected to be the next started activity.
        CommonLoginCredential.LoginUser("fcm-token", activity, app, new ProgressDialog(activity), new Button(activity), 1, null, null);
        waitFor(() -> "true".equals(Singleton.instance().fetchValueString("islogin")));
        nextStarted(activity, HomeActivity.class);
    }

    /** An earlier trip the server holds, on the given day, with speed breakers at the given points. */
    private Store.Trip trip(LocalDate day, double score, double... speedbreakers) {
        // Every seeded trip has the same 30-minute length, distance 20 and speed 40, so trips
        // differ only by day, score and speed breakers; the day gets a fixed time, so 2024-03-01
        // becomes 2024-03-01T10:15:00.000.
        Store.Trip t = new Store.Trip();
        t.tripdatetime = day + "T10:15:00.000";
        t.triplength = "D: 0 H: 0 M: 30 S: 0";
        t.tripscore = score;
        t.Distance = 20f;
        t.FaceAvailablePercentage = 95f;
        t.numMaxSpeed = 2;
        t.totalShakeCount = 4;
        t.HarshBrakingCount = 1;
        t.roadString = "{\"snappedPoints\":[]}";
        t.routeString = "23.78,90.40";
        t.speedString = "40";
        // The trip the store returns replaces the local one, so the caller gets the stored trip
        // with its id, which speed breakers and later requests refer to.
        t = store.addTrip(PHONE, t);
        // The varargs are read as latitude, longitude pairs: 23.78, 90.40, 23.79, 90.41 gives two
        // speed breakers; an odd count leaves a last latitude without its pair, and reading
        // speedbreakers[i + 1] throws.
        for (int i = 0; i < speedbreakers.length; i += 2) {
            store.addSpeedBreaker(t, speedbreakers[i], speedbreakers[i + 1]);
        }
        return t;
    }

    /** Home's bottom bar "history" item, as the user taps it; the list's first page loaded. */
    private RecyclerviewActivity openTripList() throws Exception {
        // Home is built fresh rather than taken from login, and its history item is clicked as a
        // user would.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.action_history).performClick();
        Intent intent = nextStarted(home, RecyclerviewActivity.class);
        RecyclerviewActivity list = Robolectric.buildActivity(RecyclerviewActivity.class, intent).setup().get();
        // Done when exactly one list request has arrived and the spinner is gone, meaning the
        // first page is on screen before any paging starts.
        waitFor(() -> Host.server.received(LIST).size() == 1 && list.findViewById(R.id.spinner).getVisibility() == View.GONE);
        return list;
    }

    /** The value a score ring shows. */
    private static float progress(View ring) {
        try {
            // The private progress field is read by reflection; if it is renamed or missing, the
            // ReflectiveOperationException is rethrown as an AssertionError so the test fails at
            // once.
            Field field = CircularProgressBarForDrivingScore.class.getDeclaredField("progress");
            field.setAccessible(true);
            return field.getFloat(ring);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first row of the list opens that trip's details. */
    private TripdetailsActivity openFirstTrip() throws Exception {
        RecyclerviewActivity list = openTripList();
        RecyclerView rows = list.findViewById(R.id.recyclerviewId);
        // The row must already be laid out: findViewHolderForAdapterPosition returns null for a
        // row that is not, and the click would then throw.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = nextStarted(list, TripdetailsActivity.class);
        // The details screen is built from the intent the list started, so it receives the extras
        // the tap put there.
        return Robolectric.buildActivity(TripdetailsActivity.class, intent).setup().get();
    }

    @Test
    public void tripHistoryPagesThroughTheServersTripsAndStops() throws Exception {
        login(false);
        // Twenty-five trips on 1 to 25 March: odd days score 71 and even days 70, giving thirteen
        // trips of 71 and twelve of 70.
        for (int i = 1; i <= 25; i++) {
            trip(LocalDate.of(2024, 3, i), 70 + i % 2);
        }
        RecyclerviewActivity list = openTripList();
        RecyclerView rows = list.findViewById(R.id.recyclerviewId);
        // The first page holds twenty rows.
        assertEquals(20, rows.getAdapter().getItemCount());
        // The average ring shows (13 × 71 + 12 × 70) / 25 = 1763 / 25 = 70.52, the mean over all
        // 25 trips rather than only the twenty rows loaded.
        assertEquals(70.52f, progress(list.findViewById(R.id.circular_averageScore)), 0.001);
        // Dates show day, short month, year, then a 12-hour time, so 2024-03-25T10:15 appears as
        // 25 Mar, 2024- 10:15 AM.
        assertTrue(Host.screen(list).contains("25 Mar, 2024- 10:15 AM"));

        // Scrolling to the last loaded row makes the list ask for the next page.
        rows.smoothScrollToPosition(19);
        waitFor(() -> rows.getAdapter().getItemCount() == 25);
        // The second request asks for page 2, and the list grows by the five remaining trips to
        // 25.
        assertEquals("2", Host.server.received(LIST).get(1).get("pageNumber"));
        rows.smoothScrollToPosition(24);
        // Scrolling to the end of all 25 rows sends no third page request: two list requests in
        // total.
        waitFor(() -> !rows.canScrollVertically(1));
        assertEquals(2, Host.server.received(LIST).size());
    }

    @Test
    public void tripInTheNoonHourIsListedAfterMidday() throws Exception {
        login(false);
        // The time is changed on the trip that trip() returned, and the list must show it as 12:15
        // PM, not AM, so the noon hour counts as afternoon.
        trip(LocalDate.of(2024, 3, 1), 70).tripdatetime = "2024-03-01T12:15:00.000";
        assertTrue(Host.screen(openTripList()).contains("01 Mar, 2024- 12:15 PM"));
    }

    @Test
    public void tripHistoryWithoutLoginGoesToLogin() throws Exception {
        // Logging in first fills the preferences; signing out afterwards leaves them in place
        // while Firebase has no user.
        login(false);
        FirebaseAuth.getInstance().signOut();
        RecyclerviewActivity list = Robolectric.buildActivity(RecyclerviewActivity.class).setup().get();
        // With no Firebase user, the list starts the login screen, finishes itself and clears the
        // stored phone.
        nextStarted(list, LoginActivity.class);
        assertTrue(list.isFinishing());
        assertNull(Singleton.instance().fetchValueString("phone"));
    }

    @Test
    public void tripDetailsShowTheTripWithItsRouteFromTheServer() throws Exception {
        login(true);
        // Two trips, on 1 and 2 March; the first row opens the 2 March one, as the date on the
        // details screen shows.
        trip(LocalDate.of(2024, 3, 1), 60);
        Store.Trip trip = trip(LocalDate.of(2024, 3, 2), 88.5, 23.78, 90.40, 23.79, 90.41);
        TripdetailsActivity details = openFirstTrip();
        String screen = Host.screen(details);
        // The length D: 0 H: 0 M: 30 S: 0 appears as 30 Min 0 Sec; the screen text is the
        // assertion message, so a failure shows what was on screen.
        assertTrue(screen, screen.contains("02 Mar, 2024- 10:15 AM") && screen.contains("30 Min 0 Sec"));
        // Two latitude, longitude pairs give a speed-breaker count of 2.
        assertEquals("2", ((TextView) details.findViewById(R.id.speedbreakerCount)).getText().toString());
        assertEquals(88.5f, progress(details.findViewById(R.id.circular_score_details)), 0.001);
        // The map request goes out after the screen opens, so its arrival is awaited before it is
        // read; it must name the opened trip's id, and a paid user sees the map body.
        waitFor(() -> !Host.server.received("api/Driver/getMapForPremiumUserUsingDriverPhone").isEmpty());
        Request map = Host.server.received("api/Driver/getMapForPremiumUserUsingDriverPhone").get(0);
        assertEquals(String.valueOf(trip.id), map.get("tripId"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.mapBody).getVisibility());
    }

    @Test
    public void tripDetailsOfAFreeUserShowNoMapAndLockTheSpeedBreakerMap() throws Exception {
        login(false);
        trip(LocalDate.of(2024, 3, 2), 88.5, 23.78, 90.40);
        TripdetailsActivity details = openFirstTrip();
        // A free user gets the details without the map body.
        assertEquals(View.GONE, details.findViewById(R.id.mapBody).getVisibility());
        details.findViewById(R.id.edit_btn).performClick();
        // Idling runs whatever the edit tap posted; afterwards no speed-breaker data has been
        // requested and no activity has been started.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Host.server.received("api/V2/GetSpeedbreakerData").isEmpty());
        assertNull(nextStarted(details));
    }

    @Test
    public void speedBreakerMarkedWrongIsRemovedFromTheTrip() throws Exception {
        login(true);
        Store.Trip trip = trip(LocalDate.of(2024, 3, 2), 80, 23.78, 90.40, 23.79, 90.41);
        // Id of the first speed breaker the store holds for the trip, which is expected to be
        // removed.
        int wrong = store.speedBreakersOf(trip.id).get(0).Id;
        TripdetailsActivity details = openFirstTrip();
        details.findViewById(R.id.edit_btn).performClick();
        Intent intent = nextStarted(details, SpeedbreakerMapActivity.class);
        // The trip id travels to the map screen as a string extra.
        assertEquals(String.valueOf(trip.id), intent.getStringExtra("tripId"));
        SpeedbreakerMapActivity map = Robolectric.buildActivity(SpeedbreakerMapActivity.class, intent).setup().get();
        ListView points = map.findViewById(R.id.listView);
        // One list row per speed breaker: two.
        assertEquals(2, points.getCount());

        // Clicking row 0 marks that speed breaker as wrong; saving sends the marked ids and closes
        // the screen.
        points.performItemClick(points.getChildAt(0), 0, 0);
        map.findViewById(R.id.save_btn).performClick();
        waitFor(map::isFinishing);
        Request sent = Host.server.received("api/V2/UpdateSpeedbreakerMap").get(0);
        // The deleted ids go out as a bracketed list, so one id 7 would be [7]; the store then
        // keeps one speed breaker and the trip's count drops to 1.
        assertEquals("[" + wrong + "]", sent.get("deletedIdList"));
        assertEquals(1, store.speedBreakersOf(trip.id).size());
        assertEquals(Integer.valueOf(1), trip.SpeedbreakerCount);
    }

    @Test
    public void drivingInsightTabsComeFromTheTripsOfEachPeriod() throws Exception {
        login(true);
        // Three trips scoring 90 today, 70 two months back and 50 a year back; the lifetime mean
        // is (90 + 70 + 50) / 3 = 70.
        LocalDate today = LocalDate.now();
        trip(today, 90);
        trip(today.minusMonths(2), 70);
        trip(today.minusYears(1), 50);
        RecyclerviewActivity list = openTripList();
        // Tapping the average ring opens the insight screen for a paid user.
        list.findViewById(R.id.circular_body).performClick();
        InsightActivity insight = Robolectric.buildActivity(InsightActivity.class, nextStarted(list, InsightActivity.class)).setup().get();
        // Until a tab is chosen the pager's two pages load the lifetime and the one-month trend.
        waitFor(() -> Host.server.received(TREND).size() == 2);
        // The lifetime request is the one without a fromDate.
        assertTrue(Host.server.received(TREND).stream().anyMatch(r -> r.get("fromDate") == null));
        View ring = insight.findViewById(R.id.circular_trip_score);
        waitFor(() -> progress(ring) == 70f || progress(ring) == 90f); // both first answers in before a tab is chosen
        // The short sleep and idle let any trend answer still on its way land before a tab is
        // chosen, so it cannot overwrite the chosen tab's value afterwards.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = insight.findViewById(R.id.tabBar);
        // Tab 2 covers today's trip and the two-month-old one but not the year-old one: (90 + 70)
        // / 2 = 80.
        tabs.getTabAt(2).select();
        waitFor(() -> progress(ring) == 80f);
        // Tab 1 is the one-month period, with only today's trip, so 90; its request's fromDate
        // begins with the date one month ago.
        tabs.getTabAt(1).select();
        waitFor(() -> progress(ring) == 90f);
        List<Request> sent = Host.server.received(TREND);
        assertTrue(sent.get(sent.size() - 1).get("fromDate").startsWith(today.minusMonths(1).toString()));
        // Tab 0 returns to the lifetime mean of 70; the average speed shows the trips' speed of 40
        // as 40.0 km/h, and the overspeed text is on screen.
        tabs.getTabAt(0).select();
        waitFor(() -> progress(ring) == 70f);
        assertEquals("40.0 km/h", ((TextView) insight.findViewById(R.id.averageSpeed_value)).getText().toString());
        assertTrue(Host.screen(insight).contains(insight.getString(R.string.insight_overspeed)));
    }

    @Test
    public void drivingInsightIsLockedForAFreeUser() throws Exception {
        login(false);
        RecyclerviewActivity list = openTripList();
        list.findViewById(R.id.circular_body).performClick();
        // A free user's tap opens nothing, and no trend request reaches the server.
        assertNull(nextStarted(list));
        assertFalse(Host.server.received().stream().anyMatch(r -> r.path.equals(TREND)));
    }
}
