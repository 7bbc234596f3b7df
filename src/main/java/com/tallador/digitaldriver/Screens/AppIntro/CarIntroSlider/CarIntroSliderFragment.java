/*
 * Builds one intro page: a title and picture chosen from the "edttext" and "id" arguments, a row
 * showing the current language, and a close icon. The close icon ends the intro the same way
 * CarIntroActivity.onDonePressed does, reading that activity's static vehicle and inside-car
 * fields. Tapping the language row opens a dialog whose choices store the new language, apply it
 * and restart CarIntroActivity, so every page is rebuilt in that language.
 */
package com.tallador.digitaldriver.Screens.AppIntro.CarIntroSlider;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.changeLanguage;

public class CarIntroSliderFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View introSlider = inflater.inflate(R.layout.fragment_intro_slider, container, false);

        LinearLayout language_body = introSlider.findViewById(R.id.language_body);
        ImageView countryFlag = introSlider.findViewById(R.id.country_flag);
        TextView languageName = introSlider.findViewById(R.id.language_name);

        // Uses the same fallback as CarIntroActivity: a missing or "null" value shows English with
        // the US flag. An unrecognised stored value skips setLocale and leaves the layout's
        // default flag and name.
        String language = Singleton.instance().fetchValueString("language");

        if (language == null || language.equals("null")){
            changeLanguage.setLocale(getActivity(), getString(R.string.Change_language_english_short).toLowerCase());
            countryFlag.setImageDrawable(getResources().getDrawable(R.drawable.us));
            languageName.setText(getString(R.string.English));
        }else{
            if (language.equals(getString(R.string.Change_language_bengali_short))){
                changeLanguage.setLocale(getActivity(), getString(R.string.Change_language_bengali_short).toLowerCase());
                countryFlag.setImageDrawable(getResources().getDrawable(R.drawable.bd));
                languageName.setText(getString(R.string.Bangla));
            }else if (language.equals(getString(R.string.Change_language_english_short))){
                changeLanguage.setLocale(getActivity(), getString(R.string.Change_language_english_short).toLowerCase());
                countryFlag.setImageDrawable(getResources().getDrawable(R.drawable.us));
                languageName.setText(getString(R.string.English));
            }
        }


        ImageView cancel = introSlider.findViewById(R.id.cancel_intro_slide);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the intro done before leaving, so closing with this icon counts the same
                // as finishing the last page.
                Singleton.instance().storeValueString("introDone", "true");
                if (CarIntroActivity.selectedVehicleType != null) {
                    Singleton.instance().storeValueString("selectedVehicleFromIntro", CarIntroActivity.selectedVehicleType + "");
                }
                Intent intent = new Intent(getContext(), HomeActivity.class);
                // A null static field is sent as the text "null", which CarIntroActivity treats as
                // absent.
                intent.putExtra("inside_car", CarIntroActivity.insideCar + "");
                intent.putExtra("selectedVehicle", CarIntroActivity.selectedVehicleType + "");
                // Clearing the task removes CarIntroActivity from the back stack; the hosting
                // activity is also finished explicitly below.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                getActivity().finish();
            }
        });



        ImageView sliderImg = introSlider.findViewById(R.id.intro_slider_image);
        TextView comingText = introSlider.findViewById(R.id.intro_slider_coming);

        // The id is set by CarIntroActivity.showIntroSlides. Each branch below is a separate if,
        // and at most one matches; any id other than "1" to "8" keeps the layout's own image.
        String id = getArguments().getString("id");

        if (id != null) {
            if (id.equals("1")) {
                sliderImg.setImageDrawable(getResources().getDrawable(R.drawable.slider1));
            }

            if (id.equals("2")){
                sliderImg.setImageDrawable(getResources().getDrawable(R.drawable.slider2));
                // Converts 70 dp to pixels, rounded to nearest: at density 2.0, 70 * 2.0 + 0.5 =
                // 140.5, which is cast to 140 px. That padding is applied to all four sides,
                // shrinking this picture within its frame.
                int pixels = (int) (70 * getResources().getDisplayMetrics().density + 0.5f);
                sliderImg.setPadding(pixels, pixels, pixels, pixels);
            }

            if (id.equals("3")){
                sliderImg.setImageDrawable(getResources().getDrawable(R.drawable.alertvoice));
                // Same conversion with 90 dp; at density 3.0 this gives 270.5, cast to 270 px per
                // side.
                int pixels = (int) (90 * getResources().getDisplayMetrics().density + 0.5f);
                sliderImg.setPadding(pixels, pixels, pixels, pixels);
            }
            if (id.equals("4")){
                sliderImg.setImageDrawable(getResources().getDrawable(R.drawable.slider3));
            }
            if (id.equals("5")){
                sliderImg.setImageDrawable(getResources().getDrawable(R.drawable.slider4));
            }
            if (id.equals("6")){
                sliderImg.setImageDrawable(getResources().getDrawable(R.drawable.slider5));
            }
            if (id.equals("7")){
                sliderImg.setImageDrawable(getResources().getDrawable(R.drawable.slider6));
            }
            if (id.equals("8")){
                sliderImg.setImageDrawable(getResources().getDrawable(R.drawable.slider7));
                // Uses 50 dp; at density 1.5 this is 75.5, cast to 75 px.
                int pixels = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
                sliderImg.setPadding(pixels, pixels, pixels, pixels);
            }

            // Hidden whenever an id is present, even one with no matching branch; only a page
            // without an id keeps this text visible.
            comingText.setVisibility(View.GONE);

        }

        TextView slider_title = introSlider.findViewById(R.id.intro_slider_title);
        // The title is the string CarIntroActivity resolved, so it is in the language that was
        // active when the slides were built.
        slider_title.setText(getArguments().getString("edttext"));

        language_body.setOnClickListener(l -> {
            showLanguageSelect(l);
        });


        return introSlider;
    }

    /**
     * Opens a dialog with two language choices. Each choice stores itself, applies the locale and
     * replaces the running CarIntroActivity with a new one.
     */
    private void showLanguageSelect(View l) {
        AlertDialog.Builder builder = new AlertDialog.Builder(l.getContext(), R.style.MyDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(l.getContext());
        // Inflated without a parent because the builder attaches it as the dialog content.
        @SuppressLint("InflateParams")
        View dialogView = inflater.inflate(R.layout.select_language, null, false);

        LinearLayout bangla = dialogView.findViewById(R.id.Bangla_body);
        LinearLayout english = dialogView.findViewById(R.id.English_body);

        bangla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Singleton.instance().storeValueString("language", getString(R.string.Change_language_bengali_short));
                changeLanguage.setLocale(getActivity(), getString(R.string.Change_language_bengali_short).toLowerCase());
                // The new intent carries no extras, so the relaunched activity parses nothing and
                // keeps its earlier static vehicle and inside-car values. Its SliderNumber starts
                // again at 0, and the intro begins again at page one.
                Intent i = new Intent(getContext(), CarIntroActivity.class );
                getActivity().finish();
                startActivity(i);
            }
        });

        english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Singleton.instance().storeValueString("language", getString(R.string.Change_language_english_short));
                changeLanguage.setLocale(getActivity(), getString(R.string.Change_language_english_short).toLowerCase());
                Intent i = new Intent(getContext(), CarIntroActivity.class );
                getActivity().finish();
                startActivity(i);
            }
        });

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        // Touches outside do not close the dialog; the cancel image wired after show() dismisses
        // it without changing the language.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        ImageView cancel = dialogView.findViewById(R.id.cancel_select_language);
        cancel.setOnClickListener(cl -> dialog.dismiss());
    }
}
