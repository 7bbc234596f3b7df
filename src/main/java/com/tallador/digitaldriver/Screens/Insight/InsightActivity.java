/*
 * Hosts the driving-insight screen. It applies the saved locale, inflates the layout and uses the
 * "driverPhone" intent extra to decide whose data is shown. It also connects a TabLayout to a
 * CustomViewPager through PageAdapter. Views, counters and the selected tab are kept in public
 * static fields so other classes can read or update them. Those fields are filled only in onCreate
 * and point at the most recently created instance's views, so static callers such as
 * changeAverageSpeed must run after onCreate.
 */
package com.tallador.digitaldriver.Screens.Insight;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.changeLanguage;
import com.tallador.digitaldriver.UIControl.CircularProgressBarForDetails;

public class InsightActivity extends AppCompatActivity {
    // progress
    public static ProgressBar spinner;
    /**
     * Stays null until the user selects a tab; the initial tab never sets it.
     */
    public static Integer PositionTab;
    // Profiles UI
    public static CircularProgressBarForDetails circular_trip_score_default; // circular_trip_score
    public static CircularProgressBarForDetails circular_trip_score; // circular_trip_score
    public static TextView averageScore_value;
    public static TextView averageSpeed_value;
    /**
     * Read by DrivingTrendAdapter when building the rough-driving text; 0 until assigned.
     */
    public static int HarshBrakingCountInFiftyKM;
    public static int HighAccelerationCountInFiftyKM;

    /**
     * True when showing the signed-in user's own driving, false when a driver's phone was passed
     * in the intent.
     */
    public static boolean IsDriver;
    public static String DriverPhone;

    // main body
    LinearLayout main_body;
    LinearLayout no_result_driving_insight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // language Change
        Singleton.instance(getApplicationContext());
        String lang = Singleton.instance().fetchValueString("language");
        if(lang == null || lang.equals("null")){
            // en
            changeLanguage.setLocale(this, getString(R.string.Change_language_english_short).toLowerCase());
        }else {
            if(lang.equals(getString(R.string.Change_language_bengali_short))){
                // bn
                changeLanguage.setLocale(this, getString(R.string.Change_language_bengali_short).toLowerCase());
            }else if(lang.equals(getString(R.string.Change_language_english_short))){
                // en
                changeLanguage.setLocale(this, getString(R.string.Change_language_english_short).toLowerCase());
            }
        }

        setContentView(R.layout.activity_insight);


        // Header
        // Toolbar name
        getSupportActionBar().setTitle(getResources().getString(R.string.insight_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TabLayout tabBar = findViewById(R.id.tabBar);
        TabItem lifeTimeTab = findViewById(R.id.lifeTimeTab);
        TabItem oneMonthTab = findViewById(R.id.oneMonthTab);
        TabItem threeMonthTab = findViewById(R.id.ThreeMonthTab);
        final CustomViewPager viewPager = findViewById(R.id.viewPager);

        // profile ui section
        averageSpeed_value = findViewById(R.id.averageSpeed_value);
        averageScore_value = findViewById(R.id.averageScore_value);
        circular_trip_score = findViewById(R.id.circular_trip_score);
        circular_trip_score_default = findViewById(R.id.circular_trip_score_default);

        // body
        main_body = findViewById(R.id.main_body);

        // no result found
        no_result_driving_insight = findViewById(R.id.no_result_driving_insight);




        // progress
        spinner = findViewById(R.id.spinner);


        // your Driving or Driver insight
        String driverIntentPhone = getIntent().getStringExtra("driverPhone");
        // Reset on every creation so a previous instance's value does not carry over. The extra's
        // presence alone decides the mode.
        IsDriver = true;
        if(driverIntentPhone != null){
            IsDriver = false;
            DriverPhone = driverIntentPhone;
        }else {
            // Falls back to the stored "phone" value, which may itself be null if nothing was
            // saved.
            DriverPhone = Singleton.instance().fetchValueString("phone");
        }

        // The page count is taken from the tab count declared in the layout, so tabs and pages
        // stay equal in number.
        final PageAdapter adapter = new PageAdapter(getSupportFragmentManager(), tabBar.getTabCount(), this);

        tabBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // PositionTab is updated before notifyDataSetChanged, so anything reading it
                // during the refresh sees the newly selected tab.
                PositionTab = tab.getPosition();
                viewPager.setCurrentItem(tab.getPosition());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.setAdapter(adapter);
    }


    /**
     * The label is written as "km/h" for averageSpeed and "km/day" for score. Float concatenation
     * gives, for example, 42.5 → "42.5 km/h", and a null Float gives "null km/h". The default ring
     * is filled to 100 in light gray as a backdrop, and the second ring shows tripCount on top of
     * it.
     */
    public static void changeAverageSpeed(Context context, Float averageSpeed, Float score, Float tripCount) {
        // average speed and score
        averageSpeed_value.setText(averageSpeed + " km/h");
        averageScore_value.setText(score + " km/day");

        // circular progress
        circular_trip_score_default.setProgress(100);
        circular_trip_score_default.setTextColor(Color.WHITE);
        circular_trip_score_default.setProgressColor(context.getColor(R.color.light_gray));
        circular_trip_score.setProgress(tripCount);
    }

    /**
     * Swaps the content area for the empty-state view. Only the layout visibility changes; no data
     * is cleared.
     */
    public void NoResultFound(){
        main_body.setVisibility(View.GONE);
        no_result_driving_insight.setVisibility(View.VISIBLE);
    }

    // Event
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();

            // Called right after finish so the closing uses the slide-left/right animation instead
            // of the default transition.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The same slide animation is applied when leaving with the back key.
        finish();

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }


}
