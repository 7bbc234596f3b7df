/*
 * Drives the first-run flow on Robolectric: the splash screen opens vehicle selection, where
 * picking Bangla changes the stored language and the default locale and restarts the screen, and
 * picking a car then leads through the car intro to home. Each test first calls Host.start. The
 * next helper chains screens by reading the intent the previous activity launched and building the
 * expected activity from it. The other two tests check that a bike pick opens the bike intro and
 * that a stored introDone flag sends the splash straight home.
 */
package com.tallador.digitaldriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;


import com.tallador.digitaldriver.Screens.AppIntro.BikeIntroSlider.BikeIntroActivity;
import com.tallador.digitaldriver.Screens.AppIntro.CarIntroSlider.CarIntroActivity;
import com.tallador.digitaldriver.Screens.AppIntro.IntroVehicleSelection.IntroVehicleSelectionActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.Splash.SplashActivity;
import com.tallador.digitaldriver.Singleton.Singleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

/** Launch and first-run intro. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * Moves the main looper's clock on by one second so that delayed starts fire, then takes the
     * intent the activity launched. The assertion fails the test if a different screen was opened.
     * The returned activity is built from that same intent, so it sees the same extras.
     */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void firstRunPicksLanguageAndCarThenIntroLeadsHome() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        IntroVehicleSelectionActivity selection = next(splash, IntroVehicleSelectionActivity.class);
        // With nothing stored yet, a first run reports the English code.
        assertEquals("EN", Singleton.instance().fetchValueString("language"));

        selection.findViewById(R.id.language_body).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Bangla_body).performClick();
        assertEquals("BN", Singleton.instance().fetchValueString("language"));
        assertEquals("bn", Locale.getDefault().getLanguage());
        // Changing the language restarts the selection screen, so the test carries on with the new
        // instance rather than the old one.
        selection = next(selection, IntroVehicleSelectionActivity.class);

        selection.findViewById(R.id.layout_car).performClick();
        selection.findViewById(R.id.next_btn).performClick();
        CarIntroActivity intro = next(selection, CarIntroActivity.class);
        // Seven NEXT clicks step the car slider to its last page, where DONE is shown. Idling
        // after each click lets each page change finish before the next click.
        for (int i = 0; i < 7; i++) {
            Host.click(intro.getWindow().getDecorView(), "NEXT");
            shadowOf(Looper.getMainLooper()).idle();
        }
        Host.click(intro.getWindow().getDecorView(), "DONE");
        assertEquals("true", Singleton.instance().fetchValueString("introDone"));
        // Picking the car is recorded as 1.
        assertEquals("1", Singleton.instance().fetchValueString("selectedVehicleFromIntro"));
        assertEquals(HomeActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bikeOpensTheBikeIntro() {
        IntroVehicleSelectionActivity selection = Robolectric.buildActivity(IntroVehicleSelectionActivity.class).setup().get();
        selection.findViewById(R.id.layout_bike).performClick();
        selection.findViewById(R.id.next_btn).performClick();
        assertEquals(BikeIntroActivity.class.getName(), shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doneIntroGoesStraightHome() {
        // The flag is stored before the splash is built, so the splash finds it when it starts.
        Singleton.instance(RuntimeEnvironment.getApplication()).storeValueString("introDone", "true");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
