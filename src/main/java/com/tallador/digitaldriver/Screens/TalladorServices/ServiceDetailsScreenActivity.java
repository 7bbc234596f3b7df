/*
 * Shows one service picked from the list. The launching intent carries a display name and a
 * serialized GeneralItem under the keys "name" and "item", which fill the action bar, title,
 * description and image. The saved language preference decides both the locale and which
 * description variant is shown. The order button hands off to a shared static helper. The home
 * arrow, the cross menu item and back all route through goBack, so each ends with the same
 * slide-out animation.
 */
package com.tallador.digitaldriver.Screens.TalladorServices;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tallador.digitaldriver.GeneralModelClasses.GeneralItem;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.TalladorPlaystore;
import com.tallador.digitaldriver.Task.changeLanguage;

public class ServiceDetailsScreenActivity extends AppCompatActivity {
    ProgressBar spinner;
    String appLan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Singleton.instance(getApplicationContext());
        // The stored value may be null or the literal text "null", and either case falls back to
        // English. A value matching neither short code leaves the locale unchanged.
        String notificationLan = Singleton.instance().fetchValueString("language");
        if(notificationLan != null && !notificationLan.equals("null")){
            if(notificationLan.equals(getString(R.string.Change_language_bengali_short))){
                changeLanguage.setLocale(this, getString(R.string.Change_language_bengali_short).toLowerCase());
            }else if(notificationLan.equals(getString(R.string.Change_language_english_short))){
                changeLanguage.setLocale(this, getString(R.string.Change_language_english_short).toLowerCase());
            }
        }else{
            changeLanguage.setLocale(this, getString(R.string.Change_language_english_short).toLowerCase());
        }
        setContentView(R.layout.activity_service_details_screen);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // appLan is "bn" only when the stored value equals the Bengali short code; every other
        // value, null included, gives "en".
        appLan = "en";
        if(notificationLan != null && notificationLan.equals(getString(R.string.Change_language_bengali_short))){
            appLan = "bn";
        }
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        // The cast relies on the sender putting a GeneralItem under "item", as
        // TalladorServicesActivity does.
        GeneralItem item = (GeneralItem) intent.getSerializableExtra("item");
        getSupportActionBar().setTitle(name);
        ImageView image = findViewById(R.id.image);
        TextView title = findViewById(R.id.title);
        TextView description = findViewById(R.id.description_text);
        LinearLayout order_btn = findViewById(R.id.order_btn);
         spinner = findViewById(R.id.spinner);
        spinner.setVisibility(View.INVISIBLE);
        order_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TalladorPlaystore.goToPlaystoreTallador(ServiceDetailsScreenActivity.this);
            }
        });
        title.setText(name);
        // Descriptions are HTML; compact mode separates block elements with single line breaks.
        if (appLan.equals("bn")) {
            description.setText(Html.fromHtml(item.BnDesc,Html.FROM_HTML_MODE_COMPACT));
        } else {
            description.setText(Html.fromHtml(item.EnDesc,Html.FROM_HTML_MODE_COMPACT));
        }
        // The literal string "null" counts as a missing link, and the item's drawable resource
        // fills the view instead.
        if(item.ImageLink != null && !item.ImageLink.equals("null")){
            // The spinner stays visible while Picasso loads and is hidden in onSuccess or onError.
            spinner.setVisibility(View.VISIBLE);
            Picasso.get().load(item.ImageLink).into(image, new Callback() {
                @Override
                public void onSuccess() {
                    Log.e("image","updated");
                    spinner.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError(Exception e) {
                    Log.e("image","failed");
                    spinner.setVisibility(View.INVISIBLE);
                }
            });

        }else{
            image.setBackgroundResource(item.Icon);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The cross menu item has id cancel and is handled below exactly like the home arrow.
        inflater.inflate(R.menu.cross_option, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() ==  android.R.id.home){
            goBack();
            return true;
        }
        if (item.getItemId() ==  R.id.cancel){
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        goBack();
        super.onBackPressed();
    }
    /**
     * Shared exit path: finish first, then override the transition so the screen slides out to the
     * right.
     */
    private void goBack()
    {
        finish();
        ServiceDetailsScreenActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


}
