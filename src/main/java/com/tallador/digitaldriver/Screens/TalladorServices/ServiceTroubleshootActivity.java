/*
 * Presents an intro screen for a service item received through the intent keys "name" and "item".
 * onCreate picks a language, then adapts the screen to the item. The Value field toggles a
 * coming-soon order label or the benefits text, cash-back text becomes an offer line, and the logo
 * comes from the image link or a sized drawable. Tapping the details area opens a dialog that
 * ShowDetails builds from the item's property list or its description. Every exit goes through
 * goBack for a consistent slide animation.
 */
package com.tallador.digitaldriver.Screens.TalladorServices;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tallador.digitaldriver.GeneralModelClasses.GeneralItem;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.TalladorPlaystore;
import com.tallador.digitaldriver.Task.changeLanguage;

public class ServiceTroubleshootActivity extends AppCompatActivity {
    TextView intro_title,offer_text,benefits,order_at_tallador_text;
    ImageView intro_logo,details,google_image;
    LinearLayout order_btn,details_body;
    ProgressBar spinner;
    String appLan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Singleton.instance(getApplicationContext());
        // Null or "null" means English; a stored code matching neither short string leaves the
        // locale unchanged.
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
        // appLan is fixed here for the life of this instance; ShowDetails reads it later to choose
        // the description language.
        appLan = "en";
        if(notificationLan != null && notificationLan.equals(getString(R.string.Change_language_bengali_short))){
            appLan = "bn";
        }
        setContentView(R.layout.activity_service_troubleshoot);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        GeneralItem item = (GeneralItem) intent.getSerializableExtra("item");
        getSupportActionBar().setTitle(name);
        intro_title = findViewById(R.id.intro_title);
        intro_logo = findViewById(R.id.intro_logo);
        order_btn = findViewById(R.id.order_btn);
        benefits = findViewById(R.id.benefits);
        spinner = findViewById(R.id.spinner);
        offer_text = findViewById(R.id.offer_text);
        details = findViewById(R.id.details);
        details_body = findViewById(R.id.details_body);
        order_at_tallador_text = findViewById(R.id.order_at_tallador_text);
        google_image = findViewById(R.id.google_image);
        spinner.setVisibility(View.INVISIBLE);
        LinearLayout intro_title_body = findViewById(R.id.intro_title_body);
        // Any value other than "en" shows the Bengali title.
        if(appLan.equals("en")){
            intro_title.setText(item.EnTitle);
        }else{
            intro_title.setText(item.BnTitle);
        }
        Display display = getWindowManager().getDefaultDisplay();
        // Value 0 swaps the order label for the coming-soon text in black and hides google_image.
        // The order button listener is still attached below.
        if(item.Value == 0){
            order_at_tallador_text.setText(getString(R.string.Intro_coming));
            order_at_tallador_text.setTextColor(Color.BLACK);
            google_image.setVisibility(View.INVISIBLE);
         }
        // The offer line appears only for text that is non-empty and not "null": text T becomes
        // the get_offer_enjoy string, a space, then T. Items built in setDataToList carry "" and
        // skip this.
        if(item.CashBackText != null && !item.CashBackText.equals("null") && !item.CashBackText.equals("")) {
            String offer_txt = getString(R.string.get_offer_enjoy)+" "+item.CashBackText;
            offer_text.setText(offer_txt);
        }
        // Value 3 shows the benefits label, but the check near the end of onCreate can still hide
        // it.
        if(item.Value == 3){
            benefits.setVisibility(View.VISIBLE);
            benefits.setText(getString(R.string.Subscription_benefits));
        }
        if(item.ImageLink != null && !item.ImageLink.equals("null")){
            // The spinner covers the Picasso load, and both callbacks hide it again.
            spinner.setVisibility(View.VISIBLE);
            Picasso.get().load(item.ImageLink).into(intro_logo, new Callback() {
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
            intro_logo.setBackgroundResource(item.Icon);
            if(item.Value != 3){
                // Without a link, logos for items whose Value is not 3 are forced square at 35% of
                // display width. For example, a 1080 px wide display gives 1080*35/100 = 378 px;
                // integer division truncates.
                int deize = (display.getWidth()*35)/100;
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(deize,deize);
                intro_logo.setLayoutParams(parms);
             }
        }
        order_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TalladorPlaystore.goToPlaystoreTallador(ServiceTroubleshootActivity.this);
            }
        });
        // Runs after the Value 3 branch, so an item with neither properties nor English
        // description hides both the details icon and the benefits label. The tap listener below
        // is attached either way.
        if(item.Properties == null && item.EnDesc == null){
            details.setVisibility(View.INVISIBLE);
            benefits.setVisibility(View.INVISIBLE);
        }
        details_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowDetails(view,name,item);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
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
     * Shared by the home arrow, the cross item and back: finish, then slide out to the right.
     */
    private void goBack()
    {
        finish();
        ServiceTroubleshootActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    /**
     * Builds a modal whose body holds one card per property string. Properties take priority; the
     * description is used only when properties are null, in Bengali or English per appLan. With
     * neither, the body stays empty.
     */
    private void ShowDetails(View v, String title, GeneralItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(),R.style.MyDialogTheme);
        View layout = LayoutInflater.from(v.getContext()).inflate(R.layout.simple_modal, null, false);
        final TextView title_ = layout.findViewById(R.id.title);
        final LinearLayout body = layout.findViewById(R.id.body);
        // Cards are inflated from the application context, while the dialog layout uses the tapped
        // view's context.
        LayoutInflater cardinflater = LayoutInflater.from(getApplicationContext());
        if( item.Properties != null){
            for(String field:item.Properties){
                View cardview = cardinflater.inflate(R.layout.package_property_card, null);
                TextView textView = cardview.findViewById(R.id.property_text);
                textView.setText(field);
                body.addView(cardview);
            }
        }else if(item.EnDesc != null){
            View cardview = cardinflater.inflate(R.layout.package_property_card, null);
            TextView textView = cardview.findViewById(R.id.property_text);
            if(appLan.equals("bn")) {
                textView.setText(item.BnDesc);
            }else{
                textView.setText(item.EnDesc);
            }
            body.addView(cardview);
        }
        title_.setText(title);
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        // Touches outside the dialog don't close it; the cancel image wired below is the in-layout
        // way to close it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // cancel lives in the same inflated layout, so wiring it after show() still reaches the
        // visible dialog.
        ImageView cancel = layout.findViewById(R.id.cancel);
        cancel.setOnClickListener((newView) -> {
            alertDialog.dismiss();
        });
    }

}
