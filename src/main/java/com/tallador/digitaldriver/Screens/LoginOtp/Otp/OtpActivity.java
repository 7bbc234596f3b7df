/*
 * Screen that takes the SMS code and turns it into a Firebase phone credential, using the
 * verification id passed in the launching intent under "AuthCredentials". It hands that credential
 * to CommonLoginCredential.signInWithPhoneAuthCredential, along with the progress dialog, the
 * feedback text and the Verify button. The intent's "inside_car" and "selectedVehicle" extras are
 * parsed in onCreate. They are then carried into sign-in, into the early jump to home in onStart,
 * and back to LoginActivity on back press. A local broadcast receiver, registered only between
 * onResume and onPause, hands an exit request to ExitActivity.exit.
 */
package com.tallador.digitaldriver.Screens.LoginOtp.Otp;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.tallador.digitaldriver.BroadcastReceivers.Launcherbroadcastreceiver.ExitActivity;
import com.tallador.digitaldriver.InternetNetwork.ConnectionStateMonitor;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.LoginOtp.CommonLoginCredential;
import com.tallador.digitaldriver.Screens.LoginOtp.Login.LoginActivity;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.SingletonTask;

import java.util.Objects;

public class OtpActivity extends AppCompatActivity {
    private EditText mOtpText;
    private Button mVerifyBtn;
    private String mAuthVerificationId;
    private FirebaseAuth mAuth;
    private TextView mOtpFeedback;
    private FirebaseUser mCurrentUser;
    private TextView nointernetText;
    ProgressDialog progressDialog;
    ProgressBar progressBar;
    /**
     * Stays null unless the "inside_car" extra is exactly "1", so it is only ever 1 or null.
     */
    private Integer insideCar = null;
    /**
     * Null when the "selectedVehicle" extra is absent, empty or the literal text "null"; otherwise
     * it holds the parsed integer.
     */
    private Integer selectedVehicleType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised with the application context before the other Singleton.instance() calls in
        // this class use it.
        Singleton.instance(getApplicationContext());

        String language = SingletonTask.GetString("language");
        // The stored language is applied before setContentView inflates the layout.
        AppLanguage.SetLanguage(this, getApplicationContext(), language);

        setContentView(R.layout.activity_otp);

        getSupportActionBar().setTitle(getString(R.string.dd_page_title));

        mAuth = FirebaseAuth.getInstance();
        // Captured once here; onStart checks this snapshot and does not re-read the current user.
        mCurrentUser = mAuth.getCurrentUser();
        // Verification id from the previous screen; VerifyOtpAndGotoHomePage pairs it with the
        // typed code.
        mAuthVerificationId = getIntent().getStringExtra("AuthCredentials");

        String selectedVal = getIntent().getStringExtra("selectedVehicle");
        // Rejects a missing value, an empty one and the literal "null" that string concatenation
        // of a null produces, as in onBackPressed.
        if (selectedVal != null && !selectedVal.equals("null") && !selectedVal.equals("")) {
            selectedVehicleType = Integer.parseInt(selectedVal);
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading..");

        mOtpFeedback = findViewById(R.id.otp_form_feedback);

        progressBar = findViewById(R.id.opt_progress_bar);
        mOtpText = findViewById(R.id.otpText);
        mOtpText.requestFocus();

        mVerifyBtn = findViewById(R.id.OTPbtn);
        mOtpText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String otp = mOtpText.getText().toString().trim();
                // Reads the field, not s, and enables Verify only at exactly six trimmed
                // characters; for example "12345" keeps it disabled and "123456" enables it.
                mVerifyBtn.setEnabled(!otp.isEmpty() && otp.length() == 6);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        TextView tryAgain = findViewById(R.id.try_again);

        // The lambda reads the insideCar field when clicked, so it sees the value that is parsed
        // further down in onCreate.
        mVerifyBtn.setOnClickListener(v -> VerifyOtpAndGotoHomePage(insideCar));

        nointernetText = findViewById(R.id.nointernetText);
        CheckInternet();

        String insideCarSt = getIntent().getStringExtra("inside_car");
        if (insideCarSt != null && !insideCarSt.equals("null") && !insideCarSt.equals("")) {
            if (insideCarSt.equals("1")) {
                insideCar = Integer.parseInt(insideCarSt);
            }
        }
    }

    /**
     * Observes connectivity tied to this activity's lifecycle, showing the no-internet banner
     * while offline and hiding it once connected.
     */
    private void CheckInternet() {
        ConnectionStateMonitor connection = new ConnectionStateMonitor(this);
        connection.observe(this, isConnected -> {
            if (isConnected) {
                Boolean isDriverLoggedIn = Boolean.parseBoolean(Singleton.instance().fetchValueString("requestSqliteData"));
                if (isDriverLoggedIn != null) {
                    if (!isDriverLoggedIn) {
                    }
                }
                nointernetText.setVisibility(View.GONE);
            } else {
                nointernetText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows the dialog and hides old feedback first. An empty code dismisses the dialog and shows
     * a prompt; otherwise the button is disabled and the credential goes to CommonLoginCredential.
     */
    private void VerifyOtpAndGotoHomePage(Integer insideCar) {
        progressDialog.show();
        String code = mOtpText.getText().toString();
        mOtpFeedback.setVisibility(View.INVISIBLE);
        if (code.isEmpty()) {
            progressDialog.dismiss();
            mOtpFeedback.setVisibility(View.VISIBLE);
            mOtpFeedback.setText(getString(R.string.Otp_input_code));
        } else {
            // Disabled before the call so a second tap cannot start another sign-in while one is
            // pending.
            mVerifyBtn.setEnabled(false);
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mAuthVerificationId, code);
            CommonLoginCredential.signInWithPhoneAuthCredential(credential, this,
                    mAuth, progressDialog, mOtpFeedback, getApplicationContext(), mVerifyBtn, insideCar, false, selectedVehicleType);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skips the OTP step when the stored "islogin" value is the string "true" and a Firebase
        // user existed at onCreate; Objects.equals keeps a null stored value from throwing.
        if (Objects.equals(Singleton.instance().fetchValueString("islogin"), "true")) {
            if (mCurrentUser != null) {
                CommonLoginCredential.sendUserToHome(this, mVerifyBtn, insideCar, selectedVehicleType);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent otpIntent = new Intent(OtpActivity.this, LoginActivity.class);
        // Concatenation sends an unset insideCar as the text "null", the same literal this class's
        // own parsing treats as absent.
        otpIntent.putExtra("inside_car", "" + insideCar);
        // CLEAR_TOP removes any activities above an existing LoginActivity, and finish then drops
        // this screen.
        otpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(otpIntent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private final BroadcastReceiver openLauncherAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            // Only the "launcherApp" message triggers ExitActivity.exit; any other message is
            // ignored.
            if (message.equals("launcherApp")) {
                ExitActivity.exit(context);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the exit event is handled only while this
        // screen is in the foreground; both calls must stay matched.
        LocalBroadcastManager.getInstance(this).registerReceiver(openLauncherAppReceiver, new IntentFilter("Open-launcherApp-event"));

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openLauncherAppReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Same navigation to LoginActivity as onBackPressed, but it sends no inside_car extra.
     */
    public void goToLogin(View view) {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginIntent);
        finish();

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
