/*
 * Lets the user pick bike or car on an intro screen and opens the matching intro slider, after
 * applying the saved display language. onCreate reads the stored "language" value from Singleton,
 * sets the locale, shows the matching flag and name, and reads an optional "inside_car" extra. It
 * then wires the two vehicle cards so each click records selectedVehicleType and restyles both
 * cards. The next button routes on that field. The language dialog stores a new choice, sets the
 * locale and restarts this activity so its layout reloads in that language.
 */
package com.tallador.digitaldriver.Screens.AppIntro.IntroVehicleSelection;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.AppIntro.BikeIntroSlider.BikeIntroActivity;
import com.tallador.digitaldriver.Screens.AppIntro.CarIntroSlider.CarIntroActivity;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.changeLanguage;

public class IntroVehicleSelectionActivity extends AppCompatActivity {

    LinearLayout layout_car, layout_bike;
    RelativeLayout car_circle_border_body, bike_circle_border_body;
    ImageView car_done_image, bike_done_image;
    AppCompatButton next_btn;
    /**
     * Holds 0 for bike and 1 for car; the next button branches on it and it is forwarded as a
     * string extra.
     */
    public int selectedVehicleType = 0;
    /**
     * Stays null unless the launching intent's "inside_car" extra is "1"; it is forwarded as
     * ""+insideCar, so receivers get either "null" or "1".
     */
    private Integer insideCar = null;
    String language;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Passes the application context to Singleton before the no-argument instance() lookups
        // below.
        Singleton.instance(getApplicationContext());
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_intro_vehicle_selection );

        Singleton.instance(getApplicationContext());
        language=Singleton.instance().fetchValueString("language");
        // The stored value may be Java null or the literal text "null"; both fall back to English,
        // while any other unknown code leaves the locale untouched.
        if(language!=null&&!language.equals("null")){
            if(language.equals(getString(R.string.Change_language_bengali_short))){
                // The locale tag is the short-code string resource lower-cased, so the resource
                // text must match what setLocale expects.
                changeLanguage.setLocale(IntroVehicleSelectionActivity.this, "" + getString(R.string.Change_language_bengali_short).toLowerCase());
            }else if(language.equals(getString(R.string.Change_language_english_short))){
                changeLanguage.setLocale(IntroVehicleSelectionActivity.this, "" + getString(R.string.Change_language_english_short).toLowerCase());
            }
        }else{
            changeLanguage.setLocale(IntroVehicleSelectionActivity.this, "" + getString(R.string.Change_language_english_short).toLowerCase());
        }

        LinearLayout languageBody=findViewById(R.id.language_body);
        ImageView countryImage=findViewById(R.id.country_flag);
        TextView languageName=findViewById(R.id.language_name);

        // Repeats the language check to also set the flag and name; a stored code matching neither
        // short code leaves the layout's own flag and name in place.
        String tempLanguage=Singleton.instance().fetchValueString("language");
        if(tempLanguage!=null&&!tempLanguage.equals("null")){
            if(tempLanguage.equals(getString(R.string.Change_language_bengali_short))){
                changeLanguage.setLocale(IntroVehicleSelectionActivity.this, "" + getString(R.string.Change_language_bengali_short).toLowerCase());
                countryImage.setImageDrawable(getResources().getDrawable(R.drawable.bd));
                languageName.setText(getString(R.string.Bangla));
            }else if(tempLanguage.equals(getString(R.string.Change_language_english_short))){
                changeLanguage.setLocale(IntroVehicleSelectionActivity.this, "" + getString(R.string.Change_language_english_short).toLowerCase());
                countryImage.setImageDrawable(getResources().getDrawable(R.drawable.us));
                languageName.setText(getString(R.string.English));
            }
        }else{
            changeLanguage.setLocale(IntroVehicleSelectionActivity.this, "" + getString(R.string.Change_language_english_short).toLowerCase());
            countryImage.setImageDrawable(getResources().getDrawable(R.drawable.us));
            languageName.setText(getString(R.string.English));
        }

        String inCar = getIntent().getStringExtra("inside_car");
        // Only the exact text "1" sets insideCar; "0", an empty string or a missing extra all
        // leave it null.
        if (inCar!=null&&!inCar.equals("null") && !inCar.equals("") && inCar.equals("1")){
            insideCar = Integer.parseInt(inCar);
        }

        next_btn=findViewById(R.id.next_btn);
        // Starts disabled until a card is chosen; the performClick below selects bike and enables
        // it straight away.
        next_btn.setEnabled(false);
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 goes to the bike slider and any other value to the car slider.
                if(selectedVehicleType == 0){
                    gotoBikeIntroSlider();
                }
                else{
                    gotoCarIntroSlider();
                }

            }
        });

        selectedVehicleType = 0;

        layout_car = findViewById(R.id.layout_car);
        layout_bike = findViewById(R.id.layout_bike);
        car_circle_border_body=findViewById(R.id.car_circle_border_body);
        bike_circle_border_body=findViewById(R.id.bike_circle_border_body);
        car_done_image=findViewById(R.id.car_done_image);
        bike_done_image=findViewById(R.id.bike_done_image);

        layout_bike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights the bike card and resets the car card, so only one card ever looks
                // selected.
                next_btn.setEnabled(true);
                selectedVehicleType = 0;

                layout_bike.setBackground(v.getResources().getDrawable(R.drawable.package_selected));
                bike_circle_border_body.setBackground(v.getResources().getDrawable(R.drawable.circle_view_border_tallador));
                bike_done_image.setVisibility(View.VISIBLE);

                layout_car.setBackground(v.getResources().getDrawable(R.drawable.package_card_shape));
                car_circle_border_body.setBackground(v.getResources().getDrawable(R.drawable.circle_view_border));
                car_done_image.setVisibility(View.INVISIBLE);
            }
        });

        layout_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next_btn.setEnabled(true);
                // Car selection: sets type 1, highlights the car card and clears the bike card's
                // highlight and tick.
                selectedVehicleType = 1;
                layout_car.setBackground(v.getResources().getDrawable(R.drawable.package_selected));
                car_circle_border_body.setBackground(v.getResources().getDrawable(R.drawable.circle_view_border_tallador));
                car_done_image.setVisibility(View.VISIBLE);


                layout_bike.setBackground(v.getResources().getDrawable(R.drawable.package_card_shape));
                bike_circle_border_body.setBackground(v.getResources().getDrawable(R.drawable.circle_view_border));
                bike_done_image.setVisibility(View.INVISIBLE);
            }
        });

        // Simulates a tap on the bike card so the screen opens with bike selected and next
        // enabled; it must run after the views are found and both listeners are attached.
        layout_bike.performClick();

        languageBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showLanguageSelect(view);
            }
        });
    }

    /**
     * Builds the language picker from the select_language layout with the dialog theme; each
     * option saves its code and restarts this screen.
     */
    private void showLanguageSelect(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(),R.style.MyDialogTheme);
        View dView = LayoutInflater.from(view.getContext()).inflate(R.layout.select_language, null, false);

        LinearLayout Bangla =dView.findViewById(R.id.Bangla_body);
        LinearLayout English =dView.findViewById(R.id.English_body);

        Bangla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Saves the Bengali code before restarting, so the new instance's onCreate reads
                // it back; the fresh intent carries no "inside_car" extra, so insideCar is null
                // after the restart.
                Singleton.instance().storeValueString("language",getString(R.string.Change_language_bengali_short));
                changeLanguage.setLocale(IntroVehicleSelectionActivity.this, "" + getString(R.string.Change_language_bengali_short).toLowerCase());
                Intent i = new Intent(getApplicationContext(), IntroVehicleSelectionActivity.class);
                // finish before startActivity replaces this screen instead of stacking a second
                // copy under the new one.
                finish();
                startActivity(i);
            }
        });

        English.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same steps as the Bengali option, saving the English short code.
                Singleton.instance().storeValueString("language",getString(R.string.Change_language_english_short));
                changeLanguage.setLocale(IntroVehicleSelectionActivity.this, "" + getString(R.string.Change_language_english_short).toLowerCase());
                Intent i = new Intent(getApplicationContext(), IntroVehicleSelectionActivity.class);
                finish();
                startActivity(i);
            }
        });

        builder.setView(dView);

        AlertDialog dialog = builder.create();
        // Taps outside do not close the picker; the cancel icon dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The cancel icon is looked up in the already inflated dView, so wiring it after show
        // works.
        ImageView cancelLanguage=dView.findViewById(R.id.cancel_select_language);
        cancelLanguage.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    private void gotoCarIntroSlider(){

        Intent bm = new Intent(IntroVehicleSelectionActivity.this, CarIntroActivity.class);
        // Both extras are strings: selectedVehicle is "1" here, and inside_car is "1" or "null".
        bm.putExtra("selectedVehicle", ""+selectedVehicleType);
        bm.putExtra("inside_car", ""+insideCar);
        startActivity(bm);
        // Slides the new screen in from the right and this one out to the left.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }
    private void gotoBikeIntroSlider(){
        Intent bm = new Intent(IntroVehicleSelectionActivity.this, BikeIntroActivity.class);
        // selectedVehicle is "0" for the bike path, built from the same field as the car path.
        bm.putExtra("selectedVehicle", ""+selectedVehicleType);
        bm.putExtra("inside_car", ""+insideCar);
        startActivity(bm);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
