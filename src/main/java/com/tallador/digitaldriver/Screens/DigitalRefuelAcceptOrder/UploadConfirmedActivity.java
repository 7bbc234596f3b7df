/*
 * Shows a confirmation screen after an upload. It applies the language stored under "language",
 * inflates the layout, and shows an optional message passed by the launching intent. The home
 * button, the action-bar up item and the back press all call goToHome, which starts HomeActivity
 * in a fresh task and finishes this activity.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.changeLanguage;

public class UploadConfirmedActivity extends AppCompatActivity {
    Button home_btn;
    TextView confirm_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the Singleton with the application context before the no-argument instance()
        // lookup below reads the stored language.
        Singleton.instance(getApplicationContext());
        String language = Singleton.instance().fetchValueString("language");
        // The locale is set before setContentView so the layout can inflate with that language's
        // strings. A missing value or the literal "null" falls back to English, and any other
        // unmatched value leaves the locale untouched.
        if(language == null || language.equals("null")){
            changeLanguage.setLocale(this, getString(R.string.Change_language_english_short).toLowerCase());
        }else if(language.equals(getString(R.string.Change_language_bengali_short))){
            changeLanguage.setLocale(this,getString(R.string.Change_language_bengali_short).toLowerCase());
        }else if(language.equals(getString(R.string.Change_language_english_short))){
            changeLanguage.setLocale(this,getString(R.string.Change_language_english_short).toLowerCase());
        }

        setContentView(R.layout.activity_upload_confirmed);
        // The bar is hidden, so the title and up arrow set below only show if it is made visible
        // again.
        getSupportActionBar().hide();
        getSupportActionBar().setTitle(getString(R.string.dd_page_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        home_btn = findViewById(R.id.home_btn);
        home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToHome();
            }
        });

        confirm_text = findViewById(R.id.confirm_text);
        String confirmMsg = getIntent().getStringExtra("confirmText");
        // Both null and the literal string "null" keep the layout's default text.
        if(confirmMsg != null && !confirmMsg.equals("null")){
            confirm_text.setText( confirmMsg );
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goToHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // goToHome has already finished the activity by the time super.onBackPressed runs.
        goToHome();
        super.onBackPressed();
    }

    public void goToHome(){
        Intent upload_confirmed_intent = new Intent(UploadConfirmedActivity.this, HomeActivity.class);
        // CLEAR_TASK with NEW_TASK empties the current task, so Back from home cannot return to
        // this screen.
        upload_confirmed_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(upload_confirmed_intent);
        UploadConfirmedActivity.this.finish();
        UploadConfirmedActivity.this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }
}
