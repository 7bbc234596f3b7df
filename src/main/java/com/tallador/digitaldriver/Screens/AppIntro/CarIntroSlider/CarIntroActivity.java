/*
 * Runs an eight-page intro carousel on the AppIntro library. It first applies the saved language,
 * then reads the vehicle type and an inside-car flag from the launching intent into static fields.
 * showIntroSlides builds one CarIntroSliderFragment per page, and each page's "id" argument tells
 * it which picture to show. The page callback records the current position, so the skip button,
 * drawn as a back icon, either steps back or closes the screen. Finishing marks the intro as done
 * and opens HomeActivity as a fresh task, passing the two values on.
 */
package com.tallador.digitaldriver.Screens.AppIntro.CarIntroSlider;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.changeLanguage;

public class CarIntroActivity extends AppIntro {
    /**
     * One-character span text whose only character is drawn as the back drawable; it is reused as
     * the skip label on every page.
     */
    SpannableStringBuilder ssb;
    /**
     * Zero-based index of the page last reported by onPageSelected. It stays 0 until a page change
     * is seen, which makes skip close the screen on the first page.
     */
    Integer SliderNumber = 0;
    /**
     * Static so CarIntroSliderFragment can read both values in its close handler. They outlive
     * this instance, so a relaunch without extras keeps the previous values.
     */
    public static Integer selectedVehicleType;
    /**
     * Only ever assigned 1 here; it is never reset to null, so it otherwise stays null or keeps an
     * earlier value.
     */
    public static Integer insideCar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // Initialises the shared store with the application context before the no-argument
        // instance() calls used below and in the fragment.
        Singleton.instance(this.getApplicationContext());
        super.onCreate(savedInstanceState);

        String language = Singleton.instance().fetchValueString("language");


        // The stored language is compared against the short-code string resources. A missing value
        // or the literal "null" falls back to English; any other unrecognised value skips
        // setLocale entirely. This runs before showIntroSlides reads the slide titles with
        // getString.
        if (language == null || language.equals("null")) {
            changeLanguage.setLocale(this, getString(R.string.Change_language_english_short).toLowerCase());

        } else {
            if (language.equals(getString(R.string.Change_language_bengali_short))) {
                changeLanguage.setLocale(this, getString(R.string.Change_language_bengali_short).toLowerCase());
            } else if (language.equals(getString(R.string.Change_language_english_short))) {
                changeLanguage.setLocale(this, getString(R.string.Change_language_english_short).toLowerCase());
            }
        }

        Intent intent_main = getIntent();
        String InsideCar = intent_main.getStringExtra("inside_car");

        // Extras arrive as strings, and "null" is checked because concatenation, as in
        // onDonePressed, turns a null Integer into the text "null". Only "1" is accepted, so "0"
        // or any other value leaves insideCar unchanged.
        if (InsideCar != null && !InsideCar.equals("null") && !InsideCar.equals("")) {
            if (InsideCar.equals("1")) {
                insideCar = Integer.parseInt(InsideCar);
            }
        }
        String selectedVehicle = intent_main.getStringExtra("selectedVehicle");

        if (selectedVehicle != null && !selectedVehicle.equals("null") && !selectedVehicle.equals("")) {
            // Any non-empty text other than "null" reaches parseInt, which throws
            // NumberFormatException for non-numeric input.
            selectedVehicleType = Integer.parseInt(selectedVehicle);
        }

        // Back icon used as the skip button text
        ssb = new SpannableStringBuilder(" ");
        // The span covers index 0 to 1, the single space, so the icon forms the whole label.
        ssb.setSpan(new ImageSpan(this.getApplicationContext(),R.drawable.back_tallador),0,1, Spannable.SPAN_INCLUSIVE_INCLUSIVE );


        showIntroSlides();
    }

    /**
     * Slides are added in order with ids "1" to "8", and the fragment maps each id to its picture.
     * Reordering these blocks or changing the id strings changes which image appears on which
     * page.
     */
    private void showIntroSlides() {
        CarIntroSliderFragment fragmentOne = new CarIntroSliderFragment();
        Bundle bundleOne = new Bundle();
        bundleOne.putString("edttext", getString(R.string.Intro_pageOne_title));
        bundleOne.putString("id", "1");
        fragmentOne.setArguments(bundleOne);
        addSlide(fragmentOne);

        CarIntroSliderFragment fragmentTwo = new CarIntroSliderFragment();
        Bundle bundleTwo = new Bundle();
        bundleTwo.putString("edttext", getString(R.string.Intro_pageTwo_title));
        bundleTwo.putString("id", "2");
        fragmentTwo.setArguments(bundleTwo);
        addSlide(fragmentTwo);

        CarIntroSliderFragment fragmentThree = new CarIntroSliderFragment();
        Bundle bundleThree = new Bundle();
        bundleThree.putString("edttext", getString(R.string.Intro_pageThree_title));
        bundleThree.putString("id", "3");
        fragmentThree.setArguments(bundleThree);
        addSlide(fragmentThree);

        CarIntroSliderFragment fragmentFour = new CarIntroSliderFragment();
        Bundle bundleFour = new Bundle();
        bundleFour.putString("edttext", getString(R.string.Intro_pageFour_title));
        bundleFour.putString("id", "4");
        fragmentFour.setArguments(bundleFour);
        addSlide(fragmentFour);

        CarIntroSliderFragment fragmentFive = new CarIntroSliderFragment();
        Bundle bundleFive = new Bundle();
        bundleFive.putString("edttext", getString(R.string.Intro_pageFive_title));
        bundleFive.putString("id", "5");
        fragmentFive.setArguments(bundleFive);
        addSlide(fragmentFive);

        CarIntroSliderFragment fragmentSix = new CarIntroSliderFragment();
        Bundle bundleSix = new Bundle();
        bundleSix.putString("edttext", getString(R.string.Intro_pageSix_title));
        bundleSix.putString("id", "6");
        fragmentSix.setArguments(bundleSix);
        addSlide(fragmentSix);

        CarIntroSliderFragment fragmentSeven = new CarIntroSliderFragment();
        Bundle bundleSeven = new Bundle();
        bundleSeven.putString("edttext", getString(R.string.Intro_pageSeven_title));
        bundleSeven.putString("id", "7");
        fragmentSeven.setArguments(bundleSeven);
        addSlide(fragmentSeven);

        CarIntroSliderFragment fragmentEight = new CarIntroSliderFragment();
        Bundle bundleEight = new Bundle();
        bundleEight.putString("edttext", getString(R.string.Intro_pageEight_title));
        bundleEight.putString("id", "8");
        fragmentEight.setArguments(bundleEight);
        addSlide(fragmentEight);


        //OPTIONS
        //Bottom indicator color
        setIndicatorColor(getResources().getColor(R.color.tallador_color), getResources().getColor(R.color.tallador_color));

        //next arrow color
        setNextArrowColor(getResources().getColor(R.color.tallador_color));

        //skip button color
        setColorSkipButton(getResources().getColor(R.color.tallador_color));

        //done text color
        setColorDoneText(getResources().getColor(R.color.tallador_color));

        // Show or hide status bar
        showStatusBar(true);
    }


    /**
     * Runs when the last page's done button is pressed. It repeats the steps of the fragment's
     * close icon, so both exits must stay in step.
     */
    @Override
    protected void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        Singleton.instance().storeValueString("introDone", "true");
        if (selectedVehicleType != null) {
            // Saved only when known, so an earlier stored vehicle is never overwritten with
            // "null".
            Singleton.instance().storeValueString("selectedVehicleFromIntro", selectedVehicleType + "");
        }
        Intent intent = new Intent(CarIntroActivity.this, HomeActivity.class);
        // A null value is sent as the string "null", which matches the checks this activity
        // applies to the same extras.
        intent.putExtra("inside_car", insideCar + "");
        intent.putExtra("selectedVehicle", selectedVehicleType + "");
        // NEW_TASK with CLEAR_TASK removes the existing task, so HomeActivity becomes its root and
        // back does not return to the intro.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

        finish();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * On the first page (SliderNumber 0), skip closes the intro without marking it done. On any
     * later page it delegates to onBackPressed, matching the back icon set as its label.
     */
    @Override
    protected void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        if (SliderNumber != 0) {
            onBackPressed();
        } else {
            finish();
        }
    }

    /**
     * The skip text is reapplied on every page change, and the position stored here is what
     * onSkipPressed checks.
     */
    @Override
    protected void onPageSelected(int position) {
        setSkipText(ssb);
        SliderNumber = position;
    }
}
