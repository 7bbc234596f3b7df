/*
 * Launch screen that reads two optional intent extras, settles the app language, then forwards the
 * user to HomeActivity or to IntroVehicleSelectionActivity depending on the stored introDone
 * value. The first creation in a process shows the layout, applies the stored or country-derived
 * locale and routes after 1000 ms. A static flag makes every later creation route at once, with no
 * layout or locale work. Both extras are passed on as strings, and onDestroy cancels a route that
 * is still pending.
 */
package com.tallador.digitaldriver.Screens.Splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.AppIntro.IntroVehicleSelection.IntroVehicleSelectionActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.changeLanguage;

public class SplashActivity extends AppCompatActivity {

    CountryCodePicker mCountryCode;
    /**
     * Static, so it outlives this activity instance and stays true for the rest of the process
     * once the first splash has scheduled its route.
     */
    private static boolean isSplashLoaded = false;
    /**
     * Stays null unless the extra is exactly "1"; when forwarded, insideCar + "" then gives the
     * string "null", which is the same value the check in onCreate treats as absent.
     */
    private Integer insideCar = null;
    public int selectedVehicleType = 0;
    /**
     * Built while the activity is constructed on the main thread, so the no-argument constructor
     * binds it to that thread's looper and the delayed route runs there.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Singleton.instance(getApplicationContext());
        Intent intent = getIntent();
        String dataString = intent.getStringExtra("inside_car");
        // Null, "null" and "" all count as missing; any value other than "1", such as "0", also
        // leaves insideCar null.
        if (dataString != null && !dataString.equals("null") && !dataString.equals("")) {
            if (dataString.equals("1")) {
                insideCar = Integer.parseInt(dataString);
            }
        }

        String temp_selectedVehicle = intent.getStringExtra("selectedVehicle");
        // Same missing-value test; any other value must be a decimal integer for parseInt, e.g.
        // "2" gives selectedVehicleType 2, while an absent extra keeps 0.
        if (temp_selectedVehicle != null && !temp_selectedVehicle.equals("null") && !temp_selectedVehicle.equals("")) {
            selectedVehicleType = Integer.parseInt(temp_selectedVehicle);
        }

        if (!isSplashLoaded) {
            setContentView(R.layout.activity_splash);
            mCountryCode = findViewById(R.id.ccp);

            String strPreviousLanguage = Singleton.instance().fetchValueString("language");
            // A stored language that matches neither short code applies no locale here.
            if (strPreviousLanguage != null && !strPreviousLanguage.equals("null")) {
                if (strPreviousLanguage.equals(getString(R.string.Change_language_bengali_short))) {
                    changeLanguage.setLocale(SplashActivity.this, getString(R.string.Change_language_bengali_short).toLowerCase());
                } else if (strPreviousLanguage.equals(getString(R.string.Change_language_english_short))) {
                    changeLanguage.setLocale(SplashActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
                }
            } else {
                // Nothing stored yet: the picker's selected country decides, "BD" giving Bengali
                // and any other code English, and the choice is saved so the next launch takes the
                // branch above.
                String strCountry = mCountryCode.getSelectedCountryNameCode();
                if (strCountry.equals("BD")) {
                    Singleton.instance().storeValueString("language", getString(R.string.Change_language_bengali_short));
                    changeLanguage.setLocale(SplashActivity.this, getString(R.string.Change_language_bengali_short).toLowerCase());
                } else {
                    Singleton.instance().storeValueString("language", getString(R.string.Change_language_english_short));
                    changeLanguage.setLocale(SplashActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
                }
            }

            // Waits 1000 ms before routing. The lambda holds this activity until it runs or the activity is destroyed.
            mHandler.postDelayed(() -> {
                // Only the exact string "true" leads to HomeActivity; null or any other stored
                // value sends the user to the intro flow.
                String introDone = Singleton.instance().fetchValueString("introDone");
                if (introDone != null) {
                    if (introDone.equals("true")) {
                        Singleton.instance().storeValueString("fromSplashScreen", "true");
                        Intent intent2 = new Intent(SplashActivity.this, HomeActivity.class);
                        // REORDER_TO_FRONT brings an existing HomeActivity instance in the task
                        // forward instead of stacking a new one.
                        intent2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent2.putExtra("inside_car", insideCar + "");
                        intent2.putExtra("selectedVehicle", selectedVehicleType + "");
                        startActivity(intent2);
                        finish();
                    } else {
                        Intent intent1 = new Intent(SplashActivity.this, IntroVehicleSelectionActivity.class);
                        intent1.putExtra("inside_car", insideCar + "");
                        intent1.putExtra("selectedVehicle", selectedVehicleType + "");
                        startActivity(intent1);
                        finish();
                    }
                } else {
                    Intent intent1 = new Intent(SplashActivity.this, IntroVehicleSelectionActivity.class);
                    intent1.putExtra("inside_car", insideCar + "");
                    intent1.putExtra("selectedVehicle", selectedVehicleType + "");
                    startActivity(intent1);
                    finish();
                }
            }, 1000);
            // Set when the route is scheduled, not when it runs, so a splash recreated during the
            // 1000 ms wait takes the else branch and routes without waiting.
            isSplashLoaded = true;
        } else {
            String introDone = Singleton.instance().fetchValueString("introDone");
            if (introDone != null) {
                if (introDone.equals("true")) {
                    Singleton.instance().storeValueString("fromSplashScreen", "true");
                    Intent intent2 = new Intent(SplashActivity.this, HomeActivity.class);
                    intent2.putExtra("inside_car", insideCar + "");
                    intent2.putExtra("selectedVehicle", selectedVehicleType + "");
                    intent2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent2);
                    finish();
                } else {
                    Intent intent1 = new Intent(SplashActivity.this, IntroVehicleSelectionActivity.class);
                    intent1.putExtra("inside_car", insideCar + "");
                    intent1.putExtra("selectedVehicle", selectedVehicleType + "");
                    startActivity(intent1);
                    finish();
                }
            } else {
                Intent intent1 = new Intent(SplashActivity.this, IntroVehicleSelectionActivity.class);
                intent1.putExtra("inside_car", insideCar + "");
                intent1.putExtra("selectedVehicle", selectedVehicleType + "");
                startActivity(intent1);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed route, so a splash destroyed within the 1000 ms never starts
        // the next screen or calls finish from a dead instance.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
