/*
 * Runs the phone-number login screen. It picks a country and UI language, checks the typed number
 * with libphonenumber, and asks Firebase phone auth to send an SMS code. onCreate wires the views
 * and builds mCallbacks before any click can use them. GenerateOtpRequest hands the E.164 number
 * to PhoneAuthProvider, whose callbacks either sign in directly, show a failure, or open
 * OtpActivity with the verification id. The inside_car and selectedVehicle values travel as string
 * extras across restarts and screens, with the text "null" meaning no value. onStart re-runs the
 * server login through CommonLoginCredential when stored state says a login already happened and a
 * Firebase user exists.
 */
package com.tallador.digitaldriver.Screens.LoginOtp.Login;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.rilixtech.widget.countrycodepicker.Country;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.tallador.digitaldriver.BroadcastReceivers.Launcherbroadcastreceiver.ExitActivity;
import com.tallador.digitaldriver.InternetNetwork.ConnectionStateMonitor;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.LoginOtp.CommonLoginCredential;
import com.tallador.digitaldriver.Screens.LoginOtp.Otp.OtpActivity;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.SingletonTask;

import io.sentry.Sentry;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class LoginActivity extends AppCompatActivity {

    Button mGenerateBtn;
    private FirebaseAuth mAuth;
    /**
     * Read once in onCreate and used by onStart, so this instance does not see a user who signs in
     * later.
     */
    private FirebaseUser mCurrentUser;

    CountryCodePicker mCountryCode;
    private EditText mPhoneNumber;
    private TextView mLoginFeedbackText;
    ProgressBar progressBar;

    ProgressDialog progressDialog;
    /**
     * Calling code of the chosen country as digits, e.g. "880". It is set from the picker in
     * onCreate and replaced in SetCountry, and it must stay numeric because parseContact and
     * parseCountry pass it to Integer.parseInt.
     */
    String country_code;

    /**
     * Holds either null or 1, because only the text "1" is ever parsed into it. It is passed on as
     * the string "1" or "null".
     */
    Integer insideCar = null;
    Integer selectedVehicleType = null;

    private TextView nointernetText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Singleton.instance(getApplicationContext()); //init

        // When another activity sits below this one in the task, this instance closes at once and
        // none of the setup below runs.
        if (!isTaskRoot()) {
            finish();
        } else {
            setContentView(R.layout.activity_login);
            getSupportActionBar().setTitle(getString(R.string.dd_page_title));

            //Firebase
            mAuth = FirebaseAuth.getInstance();
            mCurrentUser = mAuth.getCurrentUser();

            // on below line we are getting our id from xml file.
            mCountryCode = findViewById(R.id.ccp);

            // Runs before the saved CountryISO is applied to the picker, so when no language is
            // stored the choice rests on the picker's initial country.
            SetAppLanguage();

            //Main UI
            setContentView(R.layout.activity_login);
            // The second inflate replaces the view tree built above, so every view, the picker
            // included, must be looked up again from here on.
            mCountryCode = findViewById(R.id.ccp);

            String countryISO = SingletonTask.GetString("CountryISO");

            // The text "null" is rejected as well as null. With no saved country, the picker
            // chooses one from the device time zone.
            if (countryISO != null && !countryISO.equals("null")) {
                mCountryCode.setDefaultCountryUsingNameCode(countryISO);
                mCountryCode.resetToDefaultCountry();
            } else {
                mCountryCode.enableSetCountryByTimeZone(true);
            }

            mPhoneNumber = findViewById(R.id.phone_number_text);
            mPhoneNumber.requestFocus();

            mGenerateBtn = findViewById(R.id.generate_otp);
            ProgressBar loginProgressBar = findViewById(R.id.login_progress_bar);
            mLoginFeedbackText = findViewById(R.id.login_form_feedback);

            loginProgressBar.setVisibility(View.INVISIBLE);
            mLoginFeedbackText.setVisibility(View.INVISIBLE);

            // on below line we are getting the country code from picker
            country_code = mCountryCode.getSelectedCountryCode();
            mCountryCode.getDefaultCountryNameCode();

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading..");
            progressDialog.dismiss();

            // Choosing a country restarts the activity through SetCountry, so the phone code,
            // language and picker default are all reloaded from stored values.
            mCountryCode.setOnCountryChangeListener(country -> SetCountry(country));
            // Onclick for generate button...
            mGenerateBtn.setOnClickListener(v -> GenerateOtpRequest());

            /* Prepare the phone verification callbacks */
            VerifyOtpRequestAndGotoOtpPage();

            nointernetText = findViewById(R.id.nointernetText);

            String selectedVehicle = getIntent().getStringExtra("selectedVehicle");
            // GotoOtpScreen builds these extras as "" + value, which gives "null" for a missing
            // value, hence the text check. Any other value must be numeric, or parseInt throws.
            if (selectedVehicle != null && !selectedVehicle.equals("null") && !selectedVehicle.equals("")) {
                selectedVehicleType = Integer.parseInt(selectedVehicle);
            }
            String insideCarExtra = getIntent().getStringExtra("inside_car");
            if (insideCarExtra != null && insideCarExtra.equals("1")) {
                insideCar = Integer.parseInt(insideCarExtra);
            }
            // Falls back to the stored value only when the intent carried no usable vehicle type.
            if (selectedVehicleType == null) {
                String selectedVehicleFromIntro = Singleton.instance().fetchValueString("selectedVehicleFromIntro");
                if (selectedVehicleFromIntro != null) {
                    selectedVehicleType = Integer.parseInt(selectedVehicleFromIntro);
                }
            }

            //check if internet on
            CheckInternet();
        }
    }

    /**
     * Tracks connectivity for the life of the screen. With no network, the warning is shown and
     * the OTP button is disabled. Once connected, the warning is hidden.
     */
    private void CheckInternet() {
        ConnectionStateMonitor network_connect = new ConnectionStateMonitor(this);
        network_connect.observe(this, isConnected -> {
            if (isConnected) {
                //check if last synchronization was not completed
                Boolean requestSqliteData = Boolean.parseBoolean(Singleton.instance().fetchValueString("requestSqliteData"));
                if (requestSqliteData != null) {
                    requestSqliteData.booleanValue();
                }
                //if network then hide the warning and enable the button
                nointernetText.setVisibility(View.GONE);
                // Stays disabled while the progress dialog is up, so a reconnect during a pending
                // request cannot allow a second request.
                mGenerateBtn.setEnabled(!progressDialog.isShowing());
            } else {
                //no network show to user
                nointernetText.setVisibility(View.VISIBLE);
                mGenerateBtn.setEnabled(false);
            }
        });
    }

    /**
     * A stored language always wins. Otherwise the picker's country decides, and the choice is
     * saved so later launches take the first branch. For example, nothing stored and picker on
     * "BD" saves and applies the Bengali short code.
     */
    private void SetAppLanguage() {
        String language = SingletonTask.GetString("language");
        if (language != null && !language.equals("null")) {
            AppLanguage.SetLanguage(LoginActivity.this, getApplicationContext(), language);
        } else { //else english
            String countryCode = mCountryCode.getSelectedCountryNameCode();
            if (countryCode.equals("BD")) {
                SingletonTask.SaveString("language", getString(R.string.Change_language_bengali_short));
                AppLanguage.SetLanguage(LoginActivity.this, getApplicationContext(), (getString(R.string.Change_language_bengali_short)).toLowerCase());
            } else {
                SingletonTask.SaveString("language", getString(R.string.Change_language_english_short));
                AppLanguage.SetLanguage(LoginActivity.this, getApplicationContext(), (getString(R.string.Change_language_english_short)).toLowerCase());
            }
        }
    }

    /**
     * Saves the new country and its language, then recreates this screen with the same intent so
     * onCreate applies both.
     */
    private void SetCountry(Country district) {
        // adding selected country code on below line.
        country_code = district.getPhoneCode();

        // Saving the ISO lets the restarted onCreate make this country the picker default instead
        // of falling back to the time zone.
        SingletonTask.SaveString("CountryISO", district.getIso());


        // Only the lowercase ISO "bd" selects Bengali; every other country gets English.
        if ((district.getIso()).equals("bd")) {
            SingletonTask.SaveString("language", getString(R.string.Change_language_bengali_short));
            AppLanguage.SetLanguage(LoginActivity.this, getApplicationContext(), (getString(R.string.Change_language_bengali_short)).toLowerCase());
        } else {//else english
            SingletonTask.SaveString("language", getString(R.string.Change_language_english_short));
            AppLanguage.SetLanguage(LoginActivity.this, getApplicationContext(), (getString(R.string.Change_language_english_short)).toLowerCase());
        }
        //reload login activity with new language
        Intent intent = getIntent();
        String inside_car = SingletonTask.GetString("inside_car");
        // Only a stored "1" changes insideCar. Otherwise the current value is forwarded, so the
        // extra becomes "1" or "null".
        if (inside_car != null && !inside_car.equals("null") && !inside_car.equals("") && inside_car.equals("1")) {
            insideCar = Integer.parseInt(inside_car);
        }
        intent.putExtra("inside_car", "" + insideCar);
        finish();
        startActivity(intent);
    }

    /**
     * Shows the progress dialog first and dismisses it on each input-error path. On success, the
     * dialog stays up until a verification callback ends it.
     */
    private void GenerateOtpRequest() {
        progressDialog.show();
        // Going to Phone Verification Screen to Authenticate Number by OTP
        String number_txt = mPhoneNumber.getText().toString();
        String countryCode = country_code;
        // Example: country code "880" and input "01712345678" give "+8801712345678". Input that is
        // invalid or not a mobile number gives null.
        String userMobileNumber = parseContact(number_txt, countryCode);
        SingletonTask.SaveString("CountryCode", countryCode);

        mLoginFeedbackText.setVisibility(View.INVISIBLE);

        if (userMobileNumber == null) {
            progressDialog.dismiss();
            mLoginFeedbackText.setText(getString(R.string.Login_send_input_valid_phone));
            mLoginFeedbackText.setVisibility(View.VISIBLE);
        } else if (number_txt.isEmpty()) {
            progressDialog.dismiss();
            mLoginFeedbackText.setText(getString(R.string.Login_send_input_valid_phone));
            mLoginFeedbackText.setVisibility(View.VISIBLE);
        } else {
            String isoCode = parseCountry(userMobileNumber, countryCode);
            SingletonTask.SaveString("isoCode", isoCode);

            // Re-enabled by onVerificationFailed or onCodeSent. onVerificationCompleted passes the
            // button on to CommonLoginCredential instead.
            mGenerateBtn.setEnabled(false);
            // The 120-second timeout bounds how long Firebase waits for automatic SMS retrieval.
            // Passing the activity ties the callbacks to its lifecycle.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(userMobileNumber,
                    120,
                    TimeUnit.SECONDS,
                    LoginActivity.this,
                    mCallbacks);
        }
    }

    /**
     * Maps a calling code to its main region, ignoring the contact argument. For example, "880"
     * gives "BD" and "1" gives "US". An unknown code gives libphonenumber's "ZZ".
     */
    public static String parseCountry(String contact, String countryCode) {
        String isoCode = null;

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        isoCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode));

        return isoCode;
    }

    /**
     * Parses the text in the context of the calling code's region, so a national number without a
     * prefix is accepted. It returns an E.164 string only for a valid number typed as mobile or
     * fixed-line-or-mobile.
     */
    public static String parseContact(String contact, String countryCode) {
        String userMobileNumber = null;

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber;
        String isoCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode));

        try {
            phoneNumber = phoneUtil.parse(contact, isoCode);
            boolean valid = phoneUtil.isValidNumber(phoneNumber);
            PhoneNumberUtil.PhoneNumberType type = phoneUtil.getNumberType(phoneNumber);
            // A valid landline still yields null, and the caller shows the same invalid-number
            // message.
            if (valid && (type == PhoneNumberUtil.PhoneNumberType.MOBILE || type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
                userMobileNumber = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
            }
        } catch (NumberParseException | NullPointerException e) {
            e.printStackTrace();
        }

        return userMobileNumber;
    }

    /**
     * Set once in onCreate by VerifyOtpRequestAndGotoOtpPage and null before that.
     * GenerateOtpRequest depends on it being ready before the button is clicked.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;

    private void VerifyOtpRequestAndGotoOtpPage() {
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // Firebase calls this when it verifies the number without the user typing a code.
                // Sign-in happens here, and the OTP screen is never opened.
                CommonLoginCredential.signInWithPhoneAuthCredential(credential, LoginActivity.this, mAuth, progressDialog, mLoginFeedbackText, getApplicationContext(), mGenerateBtn, insideCar, true, selectedVehicleType);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                progressDialog.dismiss();
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.
                Sentry.captureException(e);
                mLoginFeedbackText.setText(getString(R.string.Login_send_input_verification_failed));
                mLoginFeedbackText.setVisibility(View.VISIBLE);

                mGenerateBtn.setEnabled(true);
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                super.onCodeSent(verificationId, token);
                progressDialog.dismiss();
                mGenerateBtn.setEnabled(true);
                // The verification id is all the next screen needs to build a credential from the
                // typed code.
                GotoOtpScreen(verificationId);
            }
        };
    }

    /**
     * Packs the verification id and the two vehicle values as strings. A null value becomes
     * "null", which the receiving code must treat as absent.
     */
    private void GotoOtpScreen(String verificationId) {
        Intent otpIntent = new Intent(LoginActivity.this, OtpActivity.class);
        otpIntent.putExtra("AuthCredentials", verificationId);
        otpIntent.putExtra("inside_car", "" + insideCar);
        otpIntent.putExtra("selectedVehicle", "" + selectedVehicleType);
        startActivity(otpIntent);
        // Finishing before the slide animation keeps the login screen off the back stack.
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Objects.equals treats a missing flag as not logged in, without a null check.
        String is_login = SingletonTask.GetString("islogin");
        // Check if user is signed in (non-null) and update UI accordingly.
        if (Objects.equals(is_login, "true")) {
            if (mCurrentUser != null) {
                // Passing true forces a fresh ID token from Firebase rather than a cached one. If
                // the token or FCM request fails, nothing happens and the form stays usable.
                mCurrentUser.getIdToken(true).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        String idToken = task.getResult().getToken();
                        String phone = mCurrentUser.getPhoneNumber();
                        Singleton.instance().storeValueString("phone", phone);
                        // Login needs both tokens, so the FCM token is fetched only after the ID
                        // token succeeds. The call runs in this nested callback.
                        FirebaseMessaging.getInstance().getToken()
                                .addOnCompleteListener(new OnCompleteListener<String>() {
                                    @Override
                                    public void onComplete(Task<String> task) {
                                        if (task.isSuccessful()) {
                                            String fcmToken = task.getResult();
                                            CommonLoginCredential.LoginUser(fcmToken, LoginActivity.this, getApplicationContext(), progressDialog, mGenerateBtn, insideCar, idToken, selectedVehicleType);
                                        }
                                    }
                                });
                    }
                });
            }
        }
    }

    /**
     * Closes the app when another part of it broadcasts "Open-launcherApp-event" with message
     * "launcherApp". Other messages are ignored.
     */
    private final BroadcastReceiver openLauncherAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if (message.equals("launcherApp")) {
                ExitActivity.exit(context); //exit
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is paired with onPause, so it only reacts while this screen is in the
        // foreground. LocalBroadcastManager limits it to broadcasts from within this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(openLauncherAppReceiver,
                new IntentFilter("Open-launcherApp-event"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openLauncherAppReceiver);
    }

    /**
     * No extra teardown is needed here, because the receiver is already removed in onPause.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
