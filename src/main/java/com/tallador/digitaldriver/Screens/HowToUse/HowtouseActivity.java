/*
 * Shows the how-to-use screen. It first applies the language saved in the Singleton preferences
 * store, then inflates the layout, so the layout's strings resolve in that locale. Picasso then
 * loads a remote picture into the phone-position image view.
 */
package com.tallador.digitaldriver.Screens.HowToUse;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.changeLanguage;

public class HowtouseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // language Change
        Singleton.instance(getApplicationContext());
        String lang = Singleton.instance().fetchValueString("language");
        // A missing value, or the literal text "null" from the store, falls back to English. A
        // stored code that matches neither short code leaves the locale as it was.
        if (lang == null || lang.equals("null")) {
            changeLanguage.setLocale(this, getString(R.string.Change_language_english_short).toLowerCase());
        } else {
            if (lang.equals(getString(R.string.Change_language_bengali_short))) {
                changeLanguage.setLocale(this, getString(R.string.Change_language_bengali_short).toLowerCase());
            } else if (lang.equals(getString(R.string.Change_language_english_short))) {
                changeLanguage.setLocale(this, getString(R.string.Change_language_english_short).toLowerCase());
            }
        }

        // This must follow setLocale; inflating earlier would use the previous locale's strings.
        setContentView(R.layout.activity_howtouse);



        // phone Position Image
        ImageView phone_position = findViewById(R.id.phone_position);
        // Picasso downloads in the background and fills the view later. No placeholder or error
        // image is set, so the view stays as the layout defines it until the picture arrives.
        Picasso.get().load("https://images-na.ssl-images-amazon.com/images/I/41TljteT8PL._AC_SY400_.jpg").into(phone_position);

    }
}
