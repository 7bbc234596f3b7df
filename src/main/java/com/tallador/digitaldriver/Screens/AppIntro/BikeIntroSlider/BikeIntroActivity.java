package com.tallador.digitaldriver.Screens.AppIntro.BikeIntroSlider;

import com.tallador.digitaldriver.Screens.AppIntro.CarIntroSlider.CarIntroActivity;

/**
 * The intro slides for a bike rider. Same contract as CarIntroActivity: the "selectedVehicle" and
 * "inside_car" extras in, "introDone" and "selectedVehicleFromIntro" stored on done, then Home.
 */
public class BikeIntroActivity extends CarIntroActivity {
}
