/*
 * Shows the payment result screen and drives a round trip through an external payment page. When
 * the activity starts with LoginToken and RequestId extras, onCreate opens the gateway URL in
 * another app. The fromOnCreate flag makes the first onResume skip link handling, so only a later
 * resume, after the user comes back, reads the Firebase dynamic link. A "payment" query value of 1
 * counts as success, and the forDriver extra, kept in a field, decides whether the user lands on
 * the driver list or the profile page. Back and up both go to Home in a cleared task.
 */
package com.tallador.digitaldriver.Screens.Subscription.PaymentComplete;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.MyDriver.DriverList.MydriverActivity;
import com.tallador.digitaldriver.Screens.Userprofile.UserprofileActivity;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.changeLanguage;

public class PaymentCompleteActivity extends AppCompatActivity {

    Button home_btn;
    ImageView imageView2;
    TextView confirm_text;
    String LoginToken;
    String RequestId;
    String forDriver;

    /**
     * True only between onCreate and the first onResume after it, so onResume can tell a fresh
     * start from a return to this screen.
     */
    boolean fromOnCreate =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Singleton.instance(getApplicationContext());
        String language = Singleton.instance().fetchValueString("language");
        // Missing value or the text "null" falls back to English, and the Bengali or English short
        // code selects that language. Any other stored value leaves the locale unchanged. This
        // runs before setContentView, so the layout is inflated after the locale is set.
        if(language==null||language.equals("null")){
            changeLanguage.setLocale(PaymentCompleteActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
        }else{
            if(language.equals(getString(R.string.Change_language_bengali_short))){
                changeLanguage.setLocale(PaymentCompleteActivity.this, getString(R.string.Change_language_bengali_short).toLowerCase());
            }else if(language.equals(getString(R.string.Change_language_english_short))){
                changeLanguage.setLocale(PaymentCompleteActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
            }
        }

        setContentView(R.layout.activity_payment_complete);
        getSupportActionBar().hide();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        home_btn = findViewById(R.id.home_btn);
        home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToHome();
            }
        });

        //UI Components
        imageView2 = findViewById(R.id.imageView2);
        confirm_text = findViewById(R.id.confirm_text);

        //GetIntent
        Intent intent = getIntent();
        // Optional message override; without it the layout's own text stays.
        String confirmText = intent.getStringExtra("confirmText");
        if (confirmText != null) {
            confirm_text.setText(confirmText);
        }
        LoginToken = intent.getStringExtra("LoginToken");
        RequestId = intent.getStringExtra("RequestId");
        forDriver = intent.getStringExtra("forDriver");
        // Set before the payment launch so the onResume right after this onCreate does not look
        // for a dynamic link yet.
        fromOnCreate = true;

        // Both extras are needed to build the gateway URL. RequestId must be a decimal integer
        // string, or Integer.parseInt throws. Without them the screen only shows its text.
        if(LoginToken!=null&&RequestId!=null) {
            GotoPaymentPage(LoginToken, Integer.parseInt(RequestId),forDriver);
        }

    }


    /**
     * Asks Firebase for the dynamic link carried by this activity's intent and turns it into a
     * payment outcome. A null result or a link without a "payment" parameter counts as failure but
     * still navigates away. Only a failed lookup stays on this screen with the failure text and
     * warning icon.
     */
    private void getDynamicLinkFromFirebase() {
        FirebaseDynamicLinks.getInstance()
        .getDynamicLink(getIntent())
        .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
            @Override
            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                Uri deepLink = null;
                Log.i("Payment Activity","We have dynamic link");
                if (pendingDynamicLinkData != null) {
                    deepLink = pendingDynamicLinkData.getLink();
                }
                Boolean paymentResult = false;
                if (deepLink != null) {
                    Log.i("Payment Activity", "here dynamic link \n" + deepLink.toString());

                    String paramPayment = deepLink.getQueryParameter("payment");
                    // Example: a link ending in ?payment=1 gives true, while payment=0 or no
                    // parameter gives false. A non-numeric value makes parseInt throw.
                    if (paramPayment != null && Integer.parseInt(paramPayment) == 1) {
                        paymentResult = true;
                    }
                }

                GotoUserProfilePage(paymentResult);
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                confirm_text.setText(getString(R.string.payment_failed));
                imageView2.setBackgroundResource(R.drawable.warning_yellow);
            }
        })
        .addOnCompleteListener(new OnCompleteListener<PendingDynamicLinkData>() {
            // Clears the intent's data once the lookup finishes, so a later resume does not read
            // the same link again.
            @Override
            public void onComplete(Task<PendingDynamicLinkData> task) {
                //Make intent null again
                getIntent().setData(null);
            }
        });
    }

    /**
     * Builds the gateway URL and hands it to whatever app handles ACTION_VIEW. For token T and
     * RequestId 42, a user that IsBdUser accepts gets payment_gateway_url +
     * "home/PayByToken?Token=T&RequestId=42". Other users get the PayByTokenUSD path with the same
     * parameters.
     */
    private void GotoPaymentPage(String loginToken, Integer requestId, String forDriver) {
        String PaymentRequestUrl="";
        // parseBoolean is true only for "true" in any letter case, so any other string leaves the
        // stored flag untouched.
        if(forDriver!=null&&Boolean.parseBoolean(forDriver)) {
            Singleton.instance().storeValueString("paymentForDriver", forDriver);
        }

        if(GetSavedData.IsBdUser(getApplicationContext())) {
            PaymentRequestUrl = getString(R.string.payment_gateway_url) + "home/PayByToken?Token=" + loginToken + "&RequestId=" + requestId;
        }else{
            PaymentRequestUrl = getString(R.string.payment_gateway_url) + "home/PayByTokenUSD?Token=" + loginToken + "&RequestId=" + requestId;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(PaymentRequestUrl));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) { // R.id.home
            goToHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Goes to Home, which finishes this activity, before the default back handling runs.
        goToHome();
        super.onBackPressed();
    }

    public void goToHome() {
        Intent intent = new Intent(PaymentCompleteActivity.this,HomeActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so Home starts as its only
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only resumes after the first one check the dynamic link. The flag is then cleared, so
        // every later resume checks.
        if(!fromOnCreate) {
            getDynamicLinkFromFirebase();
        }
        fromOnCreate = false;
    }

    /**
     * Driver payments go to the driver list and clear the paymentForDriver value stored by
     * GotoPaymentPage. Other payments go to the profile page with the outcome as the string "true"
     * or "false".
     */
    private void GotoUserProfilePage(Boolean paymentResult) {
        Intent intent;
        if(forDriver!=null&&Boolean.parseBoolean(forDriver)) {

            Singleton.instance().storeValueString("paymentForDriver",null);
            intent = new Intent(PaymentCompleteActivity.this, MydriverActivity.class);
            intent.putExtra("FromActivity", "home");
        }else {
             intent = new Intent(PaymentCompleteActivity.this, UserprofileActivity.class);
            intent.putExtra("activity", "home");
            intent.putExtra("PaymentResult", paymentResult + "");
        }
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
