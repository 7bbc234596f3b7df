/*
 * Shows one driver's profile to the signed-in account and lets the user change that driver's
 * maximum speed for warnings. onCreate wires the views and reads the driver's phone, name and
 * image URL from the launching Intent. Each time the connection monitor reports internet, it
 * flushes queued offline data and loads the profile through getUserProfile. Tapping the membership
 * or package row runs getMembership, which opens either the inactive dialog (gotoDiactivate) or
 * the active dialog (gotoActive), and the submit button sends the speed through saveMaxspeed. All
 * three network methods handle AUTH_FAILED the same way: they refresh the token once and call
 * themselves again with their flag set to true, so a second failure only shows a toast.
 */
package com.tallador.digitaldriver.Screens.MyDriver.DriverProfile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.InternetNetwork.ConnectionStateMonitor;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.AppSettings.modelClasses.GetmaxspeedReq;
import com.tallador.digitaldriver.Screens.AppSettings.modelClasses.GetmaxspeedRes;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.CheckActivateReq;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.CheckActivateRes;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.GetprofileReq;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.GetprofileRes;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.Getprofileinfo;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Sqlitedb.SaveSqlitedbData;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.FeatureLockTask;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.SubscriptionTask;
import com.tallador.digitaldriver.Task.TimeTasks;
import com.tallador.digitaldriver.Task.TalladorPlaystore;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DriverProfileActivity extends AppCompatActivity {
    TextInputLayout usernameLayout, emailLayout, phoneLayout, organizationLayout, maxspeedLayout;
    TextInputEditText usernameField, emailField, phoneField, organizationField, maxspeedField;

    /**
     * Static, so every instance of this screen shares the same two bars. The general bar is also
     * handed to SubscriptionTask and FeatureLockTask, which can show or hide it from outside this
     * class.
     */
    static ProgressBar progressBar;
    static ProgressBar progressBarProfile;

    TextView memberShipTitle, memberShipText, organizationCodeText, organizationCodeNoText;
    TextView packageTitle;
    private TextView nointernetText, speed_validation_Text;
    RelativeLayout membershipBody, packageBody;

    CircleImageView profile_image;

    /**
     * Set only by the connectivity observer in onCreate. While it is false, getMembership does
     * nothing, so taps on the membership and package rows are ignored offline.
     */
    boolean isInternet = false;

    /**
     * Comes from the launching Intent and identifies the driver, as opposed to the signed-in
     * account, in every request this screen sends.
     */
    String driverPhone;
    String driverName;
    /**
     * Image URL from the Intent. It is loaded only after a successful profile response, and only
     * when it is non-null and non-empty.
     */
    String profileImage;
    /**
     * Holds the organization name from the last successful profile response that carried one.
     */
    String organizationName;

    LinearLayout organizationCodebody, organization_body;

    ImageView max_speed_lock;
    /**
     * Gate shared by the text watcher and saveMaxspeed. It is false only while a max speed request
     * is pending, so typing cannot re-enable submit during that time.
     */
    Boolean enableSubmitButton = true;

    Button submit_profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //language
        Singleton.instance(getApplicationContext());
        // The stored language is applied before setContentView, so the layout is inflated after
        // the language has been set.
        String ReceivedLang = Singleton.instance().fetchValueString("language");
        AppLanguage.SetLanguage(DriverProfileActivity.this, getApplicationContext(), ReceivedLang);

        setContentView(R.layout.activity_driver_profile);

        getSupportActionBar().setTitle(getString(R.string.driver));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //allocate variables
        usernameLayout = findViewById(R.id.usernameLayout);
        usernameField = findViewById(R.id.usernameField);
        // The identity fields are display-only. Their values come from the Intent extras and the
        // profile response, never from typing.
        usernameField.setEnabled(false);

        emailLayout = findViewById(R.id.emailLayout);
        emailField = findViewById(R.id.emailField);
        emailField.setEnabled(false);

        phoneLayout = findViewById(R.id.phoneLayout);
        phoneField = findViewById(R.id.phoneField);
        phoneField.setEnabled(false);

        membershipBody = findViewById(R.id.membershipBody);

        organizationLayout = findViewById(R.id.organizationLayout);
        organizationField = findViewById(R.id.organizationField);
        organizationField.setEnabled(false);
        organizationCodeText = findViewById(R.id.organizationCodeText);
        organizationCodeText.setEnabled(false);
        organizationCodeNoText = findViewById(R.id.organizationCodeNoText);
        organizationCodebody = findViewById(R.id.organizationCodebody);
        profile_image = findViewById(R.id.profile_image);
        memberShipTitle = findViewById(R.id.memberShipTitle);
        progressBar = findViewById(R.id.profile_progress);
        memberShipText = findViewById(R.id.memberShipText);
        packageTitle = findViewById(R.id.packageTitle);
        packageBody = findViewById(R.id.packageBody);
        progressBarProfile = findViewById(R.id.profile_progress_profile);
        nointernetText = findViewById(R.id.nointernetText);

        organization_body = findViewById(R.id.organization_body);
        // Kept hidden until a profile response arrives that carries an organization name.
        organization_body.setVisibility(View.GONE);


        maxspeedLayout = findViewById(R.id.maxspeedLayout);
        maxspeedLayout.requestFocus();
        max_speed_lock = findViewById(R.id.max_speed_lock);
        maxspeedField = findViewById(R.id.maxspeedField);
        submit_profile = findViewById(R.id.submit_profile);
        speed_validation_Text = findViewById(R.id.speed_validation_Text);

        enableSubmitButton = true;

        // The free-feature check decides whether the speed field can be edited. When it is locked,
        // the layout is disabled and the field is greyed out. A click listener is also registered
        // on the field that opens the pay or lock flow instead of editing.
        if (CheckIfFreeFeatureAvailable(AppConstants.feature_update_driver_max_speed_for_warning)) {
            max_speed_lock.setVisibility(View.INVISIBLE);
            maxspeedField.requestFocus();
        } else {
            maxspeedLayout.setEnabled(false);
            maxspeedField.setBackgroundColor(getColor(R.color.light_gray));
            maxspeedField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowLockScreenToPay();
                }
            });
        }

        submit_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // False means an auth failure on this save may still trigger one token refresh and
                // retry.
                saveMaxspeed(false);
            }
        });

        maxspeedField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit is enabled only for a number of at least 20, as matched by isNumeric. For
                // example, "15" disables submit and shows the hint, while "20.5" passes. "abc",
                // "1e3" and an empty field all fail the regex and disable submit.
                if (isNumeric(s.toString())) {
                    if (Double.parseDouble(s.toString()) >= 20) {
                        // Even a valid value does not enable submit while a save is pending,
                        // because enableSubmitButton is false until that request answers.
                        if (enableSubmitButton) {
                            submit_profile.setEnabled(true);
                        }
                        speed_validation_Text.setVisibility(View.GONE);
                    } else {
                        submit_profile.setEnabled(false);
                        speed_validation_Text.setVisibility(View.VISIBLE);
                    }
                } else {
                    submit_profile.setEnabled(false);
                    speed_validation_Text.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //progress bar initialise
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.tallador_color), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);

        progressBarProfile.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.tallador_color), PorterDuff.Mode.SRC_IN);
        progressBarProfile.setVisibility(View.GONE);

        // The membership row and the package row open the same membership check. The false flag
        // allows one token refresh.
        membershipBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMembership(false);
            }
        });

        phoneField.setEnabled(false);

        packageBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMembership(false);
            }
        });

        // A missing extra yields null. The phone is shown in its field and then reused as the
        // target driver in every API call.
        Intent intent = getIntent();
        driverPhone = intent.getStringExtra("driverPhone");
        phoneField.setText(driverPhone);

        driverName = intent.getStringExtra("driverName");
        usernameField.setText(driverName);

        profileImage = intent.getStringExtra("profileImage");

        //check internet connection
        ConnectionStateMonitor connectionStateMonitor = new ConnectionStateMonitor(DriverProfileActivity.this);
        // The observer is tied to the activity lifecycle and runs on every connectivity change.
        // The stored flags are strings, and Boolean.parseBoolean gives true only for "true" in any
        // letter case. A missing or other value gives false, so those uploads are skipped. The
        // profile reload then runs on every reconnect.
        connectionStateMonitor.observe(DriverProfileActivity.this, hasInternet -> {
            if (hasInternet) {
                nointernetText.setVisibility(View.GONE);
                isInternet = true;

                //submit sync offline quick submits if possible
                Boolean enableSqliteRequest = Boolean.parseBoolean(Singleton.instance().fetchValueString("requestSqliteData"));
                if (enableSqliteRequest != null) {
                    if (enableSqliteRequest) {
                        SaveSqlitedbData.submitOfflineTrips(getApplicationContext());
                    }
                }

                Boolean enableQuicSnapRequest = Boolean.parseBoolean(Singleton.instance().fetchValueString("requestSDEvidence"));
                if (enableQuicSnapRequest != null) {
                    if (enableQuicSnapRequest) {
                        SaveSqlitedbData.submitEvidenceData(getApplicationContext(), false);
                    }
                }

                getUserProfile(false);
            } else {
                // Going offline only shows the banner and blocks getMembership. Requests that have
                // already started are left to their own callbacks.
                nointernetText.setVisibility(View.VISIBLE);
                isInternet = false;
            }
        });
    }

    /**
     * Fetches the profile of driverPhone using the signed-in account's phone and token plus the
     * API key from resources. It fills in email, organization, package, membership state and max
     * speed. RequestFromRefreshToken is true only on the retry that follows a token refresh, which
     * stops a second refresh.
     */
    private void getUserProfile(Boolean RequestFromRefreshToken) {
        String userdigitaldriverPhone = Singleton.instance().fetchValueString("phone");
        String userdigitaldriverAuthToken = Singleton.instance().fetchValueString("AuthToken");
        String ApiKey = getApplicationContext().getString(R.string.api_key);

        progressBar.setVisibility(View.VISIBLE);
        progressBarProfile.setVisibility(View.VISIBLE);

        //call the api
        Call<GetprofileReq> call = Api.getClient().getUser(userdigitaldriverPhone, userdigitaldriverAuthToken, ApiKey, driverPhone);
        call.enqueue(new Callback<GetprofileReq>() {
            @Override
            public void onResponse(Call<GetprofileReq> call, Response<GetprofileReq> response) {
                // Only the general bar is hidden here. progressBarProfile is hidden only by the
                // Picasso callbacks below, an unsuccessful status or onFailure.
                progressBar.setVisibility(View.INVISIBLE);

                //check response
                if (!response.isSuccessful()) {
                    progressBarProfile.setVisibility(View.INVISIBLE);
                    return;
                }

                //response body
                if (response.body().getData() != null) {
                    GetprofileRes responseData = response.body().getData();

                    if (responseData.Success) {
                        Getprofileinfo userprofileinfo = responseData.userprofile;

                        if (userprofileinfo != null) {
                            if (userprofileinfo.Email != null) {
                                emailField.setText(userprofileinfo.Email);
                            }
                        }

                        // Whether an organization name is present decides the whole organization
                        // block. The text view shows the name, while the field shows the
                        // organization code.
                        if (responseData.organizationName != null) {
                            organization_body.setVisibility(View.VISIBLE);
                            organizationCodebody.setVisibility(View.VISIBLE);
                            organizationCodeText.setVisibility(View.VISIBLE);
                            organizationCodeNoText.setVisibility(View.GONE);
                            organizationName = responseData.organizationName;
                            organizationCodeText.setText(responseData.organizationName);
                            organizationField.setText(responseData.organizationCode);
                        } else {
                            organization_body.setVisibility(View.GONE);
                        }

                        // Package types 1 and 2 both show the standard label, and 3 shows premium.
                        // Any other value leaves the layout's default title. A null type hides the
                        // package row completely.
                        if (responseData.packageType != null) {
                            if (responseData.packageType.intValue() == 1 || responseData.packageType.intValue() == 2) {
                                packageTitle.setText(getString(R.string.My_profile_package_standard));
                            } else if (responseData.packageType.intValue() == 3) {
                                packageTitle.setText(getString(R.string.premium_package));
                            }
                        } else {
                            packageBody.setVisibility(View.GONE);
                        }

                        if (profileImage != null) {
                            if (!profileImage.equals("")){
                                Picasso.get()
                                        .load(profileImage)
                                        .into(profile_image, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                progressBarProfile.setVisibility(View.INVISIBLE);
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                progressBarProfile.setVisibility(View.INVISIBLE);
                                            }
                                        });
                            }
                        }

                        // An inactive membership also hides the package title, so only the yellow
                        // Inactive badge is shown.
                        if (responseData.isActivate) {
                            memberShipText.setText(getString(R.string.My_profile_Active));
                            memberShipText.setBackground(getResources().getDrawable(R.drawable.tallador_corner_round_button));
                        } else {
                            packageTitle.setVisibility(View.GONE);
                            memberShipText.setText(getString(R.string.My_profile_Inactive));
                            memberShipText.setBackground(getResources().getDrawable(R.drawable.yellow_corner_round_button));
                        }

                        // setText triggers the text watcher. A stored speed below 20 therefore
                        // disables submit and shows the validation hint right away.
                        if (responseData.MaxSpeedKMPH != null) {
                            maxspeedField.setText(String.valueOf(responseData.MaxSpeedKMPH));
                        }

                    } else if (responseData.Note.equals("AUTH_FAILED")) {
                        // Retry chain: a tap calls this method with false, the token is refreshed,
                        // and the method is called again with true. If the retry also gets
                        // AUTH_FAILED, it only shows a toast, so the refresh cannot loop.
                        if (RequestFromRefreshToken != null && RequestFromRefreshToken) {
                            Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                        } else {
                            // The general bar is shown again while the refresh runs. The retried
                            // call shows it once more and its response hides it.
                            progressBar.setVisibility(View.VISIBLE);

                            //refresh authtoken
                            RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                            // Runs once the refresh has finished, then retries. A null
                            // token means the refresh failed.
                            refreshTokenTask.executeThen(AuthToken -> {
                                if (AuthToken != null) {
                                    Singleton.instance().storeValueString("AuthToken", AuthToken);
                                    getUserProfile(true);
                                } else {
                                    Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetprofileReq> call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                progressBarProfile.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Checks whether the driver's subscription is active, but only while online. An inactive
     * result opens the payment dialog with the server's package, plan, expiry and order fields. An
     * active result formats the expiry date and the day count and then opens the active dialog.
     */
    private void getMembership(Boolean RequestFromRefreshToken) {
        if (isInternet) {
            progressBar.setVisibility(View.VISIBLE);
            String userdigitaldriverPhoneNew = Singleton.instance().fetchValueString("phone");
            String userdigitaldriverAuthTokenNew = Singleton.instance().fetchValueString("AuthToken");
            String ApiKey = getApplicationContext().getString(R.string.api_key);

            //call the api
            Call<CheckActivateReq> call = Api.getClient().checkActivate(userdigitaldriverPhoneNew, userdigitaldriverAuthTokenNew, ApiKey, driverPhone);
            call.enqueue(new Callback<CheckActivateReq>() {
                @Override
                public void onResponse(Call<CheckActivateReq> call, Response<CheckActivateReq> response) {
                    progressBar.setVisibility(View.GONE);

                    //check response
                    if (!response.isSuccessful()) {
                        return;
                    }

                    //response body
                    if (response.body().getData() != null) {
                        CheckActivateRes responseData = response.body().getData();
                        if (responseData.Success) {
                            // An inactive driver passes packageType and packagePlan, in that
                            // order, into gotoDiactivate's type and plan parameters.
                            if (!responseData.isActivate) {
                                //de-activated code
                                gotoDiactivate(DriverProfileActivity.this, DriverProfileActivity.this, driverPhone, responseData.packageType, responseData.packagePlan, responseData.ExpiryDate, responseData.DriverProfileId, responseData.IsDriveSafeOrdered, responseData.DrivesafeOrderId);
                            } else if (responseData.isActivate) {
                                //active code
                                //remaining days for activation
                                int diff = 0;
                                boolean isDriveSafePaid = false;
                                if (responseData.IsDriveSafePaid != null) {
                                    isDriveSafePaid = responseData.IsDriveSafePaid;
                                }

                                // The expiry is parsed with an English-locale pattern of
                                // year-month-day, a literal T, and then hours, minutes and
                                // seconds. It is then re-rendered for display by
                                // getCurrentDateInSpecificFormat.
                                if (responseData.ExpiryDate != null) {
                                    String startDateString = responseData.ExpiryDate;
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                                    Date startDate = null;

                                    try {
                                        startDate = df.parse(startDateString);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    Calendar activationDate = Calendar.getInstance();
                                    activationDate.setTime(startDate);

                                    String expiryDateSpecific = getCurrentDateInSpecificFormat(activationDate);

                                    // The server count is raised by one before it is shown, and
                                    // the response object itself is changed. For example, a server
                                    // value of 4 gives diff 5. A null count leaves diff at 0.
                                    if (responseData.remainingDays != null) {
                                        responseData.remainingDays += 1;
                                        diff = responseData.remainingDays;
                                    }
                                    gotoActive(expiryDateSpecific, diff, isDriveSafePaid, responseData.packagePlan, responseData.packageType, responseData.DrivesafeOrderId, responseData.ExpiryDate);
                                } else {
                                    // With no expiry date, the dialog gets an empty date and 0
                                    // days. gotoActive later shows that 0 as 1.
                                    gotoActive("", 0, isDriveSafePaid, responseData.packagePlan, responseData.packageType, responseData.DrivesafeOrderId, responseData.ExpiryDate);
                                }
                            }
                        } else if (responseData.Note.equals("AUTH_FAILED")) {
                            if (RequestFromRefreshToken != null && RequestFromRefreshToken) {
                                Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                            } else {
                                progressBar.setVisibility(View.VISIBLE);

                                //refresh authtoken
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                                refreshTokenTask.executeThen(AuthToken -> {
                                    if (AuthToken != null) {
                                        Singleton.instance().storeValueString("AuthToken", AuthToken);
                                        getMembership(true);
                                    } else {
                                        Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                    }
                                });
                            }
                        } else {
                            Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                        }
                    }
                }

                @Override
                public void onFailure(Call<CheckActivateReq> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    Log.d("********error*************::", String.valueOf(t.getMessage()));
                }
            });
        }
    }

    /**
     * Builds the payment dialog for an inactive driver. It can only be closed by its cancel icon
     * or its buttons. If isDriveSafeOrdered is null or false, the layout's title, message and
     * button text are replaced. If it is true, the expired message with the driver's phone is
     * kept. The submit button passes every argument on to SubscriptionTask together with the
     * general progress bar.
     */
    private void gotoDiactivate(Context context, Activity activity, String driverPhone, Integer driverPlayType, Integer driverPlanType, String DriverSafeExpiryDate, Integer DriverId, Boolean isDriveSafeOrdered, Integer DrivesafeOrderId) {
        //custom popup for inactive user
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.deactivate_pay, null, false);
        TextView title = dialogLayout.findViewById(R.id.title);
        TextView deactivateText = dialogLayout.findViewById(R.id.deactivate_text);
        Button submitFeedback = dialogLayout.findViewById(R.id.submit_feedback);
        // This is the default expired message. It is overwritten just below when nothing has been
        // ordered yet.
        deactivateText.setText(getString(R.string.Your_drivers) + " (" + driverPhone + ") " + getString(R.string.subs_expired_for_driver));

        if (isDriveSafeOrdered == null || !isDriveSafeOrdered) {
            title.setText(getString(R.string.digital_driver));
            deactivateText.setText(getString(R.string.order_digital_for_driver));
            submitFeedback.setText(getString(R.string.Proceed));
        }

        //alert
        dialog.setView(dialogLayout);
        AlertDialog alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // Calling needs CALL_PHONE. Without it, the permission is requested with code 1081, and
        // onRequestPermissionsResult places the call once the user grants it.
        LinearLayout callTallador = dialogLayout.findViewById(R.id.call_tallador);
        callTallador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPermissionGranted()) {
                    TalladorPlaystore.call_action(DriverProfileActivity.this, getApplicationContext());
                } else {
                    Log.v("TAG", "Permission is revoked");
                    ActivityCompat.requestPermissions(DriverProfileActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1081);
                }
            }
        });

        submitFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //dismiss dialog
                alertDialog.dismiss();
                SubscriptionTask.GetStaticConfigurationCheck(activity, context, progressBar, driverPhone, true, driverPlayType, driverPlanType, DriverSafeExpiryDate, DriverId, DrivesafeOrderId, false);
            }
        });

        ImageView modalcancel = dialogLayout.findViewById(R.id.cancel_deactivate);
        modalcancel.setOnClickListener(v -> {
            //dismiss dialog
            alertDialog.dismiss();
        });
    }

    public boolean isPermissionGranted() {
        return ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds the dialog for an active driver, showing the expiry date, a colored day count, the
     * paid or trial or unpaid state, and an upgrade, renew or pay button. remainingDays arrives
     * already raised by one from getMembership. playType receives packageType and planType
     * receives packagePlan.
     */
    private void gotoActive(String expiryDateSpecific, Integer remainingDays, Boolean isDriveSafePaid, Integer planType, Integer playType, Integer DriveSafeRequestId, String ExpiryDateOriginal) {
        //custom popup for active user
        AlertDialog.Builder dialog = new AlertDialog.Builder(DriverProfileActivity.this, R.style.MyDialogTheme);
        View dialogLayout = LayoutInflater.from(DriverProfileActivity.this).inflate(R.layout.active_user, null, false);

        TextView activeDate = dialogLayout.findViewById(R.id.active_date);
        String mobileselectedLang = Singleton.instance().fetchValueString("language");

        // A stored value of "null" is treated the same as a missing language. The Bengali code
        // puts the date before "Till". English, or no language, puts "Till" first. Any other code
        // leaves the date without parentheses.
        if (mobileselectedLang != null && !mobileselectedLang.equals("null")) {
            if (mobileselectedLang.equals(getString(R.string.Change_language_bengali_short))) {
                expiryDateSpecific = "( " + expiryDateSpecific + " " + getString(R.string.Till) + " )";
            } else if (mobileselectedLang.equals(getString(R.string.Change_language_english_short))) {
                expiryDateSpecific = "( " + getString(R.string.Till) + " " + expiryDateSpecific + " )";
            }
        } else {
            expiryDateSpecific = "( " + getString(R.string.Till) + " " + expiryDateSpecific + " )";
        }

        activeDate.setText(expiryDateSpecific);

        ImageView verifyIcon = dialogLayout.findViewById(R.id.verify_icon);
        TextView activeDaysRemaining = dialogLayout.findViewById(R.id.active_days_remaining);

        // The day count is shown as an absolute value, and zero is shown as one. For example, -3
        // shows 3, 0 shows 1 and 5 shows 5. The number is colored with a span across its full
        // length.
        String daysRemaining = remainingDays.toString();
        int shownDays = remainingDays;
        if (shownDays < 0) {
            shownDays = shownDays * -1;
        }

        if (shownDays == 0) {
            shownDays = 1;
        }

        daysRemaining = String.valueOf(shownDays);
        SpannableString daysRemaining_text = new SpannableString(daysRemaining);
        daysRemaining_text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tallador_color)), 0, daysRemaining.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder activeDays_text = new SpannableStringBuilder("");

        // This flag picks the wording, either expires in N days or expired N days ago. Bengali
        // puts the number first. English or no language puts the label first and appends a literal
        // " days". Any other language leaves the text empty.
        Boolean isActiveNow = TimeTasks.GetIsActiveNow(ExpiryDateOriginal);

        if (mobileselectedLang != null && !mobileselectedLang.equals("null")) {
            if (mobileselectedLang.equals(getString(R.string.Change_language_bengali_short))) {
                if (isActiveNow){
                    activeDays_text.append(daysRemaining_text).append(" ").append(getString(R.string.My_profile_ExpireDays));
                }else{
                    activeDays_text.append(daysRemaining_text).append(" ").append(getString(R.string.My_profile_days_ago)).append(" ").append(getString(R.string.My_profile_Expired));
                }
            } else if (mobileselectedLang.equals(getString(R.string.Change_language_english_short))) {
                if (isActiveNow){
                    activeDays_text.append(getString(R.string.My_profile_ExpireDays)).append(" ").append(daysRemaining_text).append(" days");
                }else{
                    activeDays_text.append(getString(R.string.My_profile_Expired)).append(" ").append(daysRemaining_text).append(" ").append(getString(R.string.My_profile_days_ago));
                }
            }
        } else {
            if (isActiveNow){
                activeDays_text.append(getString(R.string.My_profile_ExpireDays)).append(" ").append(daysRemaining_text).append(" days");
            }else{
                activeDays_text.append(getString(R.string.My_profile_Expired)).append(" ").append(daysRemaining_text).append(" ").append(getString(R.string.My_profile_days_ago));
            }
        }

        activeDaysRemaining.setText(activeDays_text);

        TextView membershipUpgradeModal = dialogLayout.findViewById(R.id.MembershipUpgradeModal);
        membershipUpgradeModal.setVisibility(View.GONE);

        // The raw remainingDays is tested here, not the shown value. For example, a server value
        // of 6 becomes 7 and shows the button, and any negative count also shows it.
        if (!isActiveNow || remainingDays <= 7) {
            membershipUpgradeModal.setVisibility(View.VISIBLE);
        }

        if (!isActiveNow) {
            membershipUpgradeModal.setText(getString(R.string.renew));
        }

        TextView activeText = dialogLayout.findViewById(R.id.active_text);
        // When IsDriveSafePaid is false, the button is always shown. Plan 1 is labelled trial with
        // an upgrade button. Any other plan gets yellow unpaid styling with a pay-now button, and
        // the day text is replaced by "N days".
        if (!isDriveSafePaid) {
            membershipUpgradeModal.setVisibility(View.VISIBLE);

            if (planType != null) {
                if (planType.intValue() == 1) {
                    activeText.setText(getString(R.string.trial));
                    membershipUpgradeModal.setText(getString(R.string.upgrade));
                } else {
                    activeText.setText(getString(R.string.unpaid));
                    verifyIcon.setImageResource(R.drawable.verified_yellow);
                    activeText.setTextColor(getColor(R.color.yellow));
                    membershipUpgradeModal.setText(getString(R.string.pay_now));
                    activeDaysRemaining.setText(UpdateDaysText(daysRemaining_text));
                }
            } else {
                activeText.setText(getString(R.string.unpaid));
                verifyIcon.setImageResource(R.drawable.verified_yellow);
                activeText.setTextColor(getColor(R.color.yellow));
                membershipUpgradeModal.setText(getString(R.string.pay_now));
                activeDaysRemaining.setText(UpdateDaysText(daysRemaining_text));
                activeDaysRemaining.setText(activeDays_text);
            }
        } else {
            activeText.setText(getString(R.string.My_profile_Active));
        }

        //alert
        dialog.setView(dialogLayout);
        AlertDialog alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // The button closes the dialog and starts the subscription flow. Here the driver profile
        // id comes from the stored "DriverProfileId" value, not from the server response as in the
        // inactive dialog.
        membershipUpgradeModal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                String DriverProfileIdStr = Singleton.instance().fetchValueString("DriverProfileId");
                // The stored value must be absent or a plain integer string, because
                // Integer.parseInt throws on anything else. An absent value passes null.
                Integer DriverProfileId = DriverProfileIdStr != null ? Integer.valueOf(Integer.parseInt(DriverProfileIdStr)) : null;
                SubscriptionTask.GetStaticConfigurationCheck(DriverProfileActivity.this, getApplicationContext(), progressBar, driverPhone, true, playType, planType, ExpiryDateOriginal, DriverProfileId, DriveSafeRequestId, false);
            }
        });
        ImageView modalcancel = dialogLayout.findViewById(R.id.cancel_activate);
        modalcancel.setOnClickListener(v -> {
            //dismiss dialog
            alertDialog.dismiss();
        });
    }

    /**
     * The day suffix is quoted into the pattern as literal text, and the pattern starts with a
     * space. For example, day 22 renders as " 22nd", then the full English month name and the
     * four-digit year.
     */
    private String getCurrentDateInSpecificFormat(Calendar currentCalDate) {
        String dayNumberSuffix = getDayNumberSuffix(currentCalDate.get(Calendar.DAY_OF_MONTH));
        DateFormat dateFormat = new SimpleDateFormat(" d'" + dayNumberSuffix + "' MMMM yyyy", Locale.ENGLISH);
        return dateFormat.format(currentCalDate.getTime());
    }

    /**
     * The days 11 to 13 are checked before the modulo, so they get "th" and not "st", "nd" or
     * "rd". For example, 21 gives "st", 12 gives "th", 23 gives "rd" and 30 gives "th".
     */
    private String getDayNumberSuffix(int day) {
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1081 matches the request made from the inactive dialog's call row. A value of 0 is
        // PERMISSION_GRANTED. An empty result, such as a cancelled request, places no call.
        if (requestCode == 1081) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                TalladorPlaystore.call_action(DriverProfileActivity.this, getApplicationContext());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The slide transition is applied after finishing, so back leaves with the same animation
        // as the up arrow.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen with the same slide transition as back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the typed max speed for driverPhone. The value is read through the layout's edit text
     * and trimmed, so " 45 " is sent as 45.0. RequestFromRefreshToken works the same way as in
     * getUserProfile and limits the token refresh to one.
     */
    private void saveMaxspeed(Boolean RequestFromRefreshToken) {
        progressBarProfile.setVisibility(View.VISIBLE);
        submit_profile.setEnabled(false);
        String userdigitaldriverPhone = Singleton.instance().fetchValueString("phone");
        String userdigitaldriverAuthToken = Singleton.instance().fetchValueString("AuthToken");
        String ApiKey = getString(R.string.api_key);
        String speed = maxspeedLayout.getEditText().getText().toString().trim();

        // An empty field, or the literal text "null", stops before any request. Submit is
        // re-enabled only if no other save is pending.
        if (speed.equals("null") || speed.equals("")) {
            progressBarProfile.setVisibility(View.INVISIBLE);
            if (enableSubmitButton) {
                submit_profile.setEnabled(true);
            }
            return;
        }

        double driverMaxSpeed;

        submit_profile.setEnabled(false);

        // Cleared while the request is in flight, so the watcher does not enable submit; both
        // callbacks set it back once the server has answered.
        enableSubmitButton = false;

        driverMaxSpeed = Double.parseDouble(speed);

        //call the api
        Call<GetmaxspeedReq> call = Api.getClient().Updatemaxspeed(userdigitaldriverPhone, userdigitaldriverAuthToken, ApiKey, driverMaxSpeed, false, driverPhone);
        call.enqueue(new Callback<GetmaxspeedReq>() {
            @Override
            public void onResponse(Call<GetmaxspeedReq> call, Response<GetmaxspeedReq> response) {
                // Both callbacks clear the pending gate and re-enable submit before they look at
                // the result, so an error reply unlocks the button too.
                progressBarProfile.setVisibility(View.INVISIBLE);
                enableSubmitButton = true;
                submit_profile.setEnabled(true);
                //check response
                if (!response.isSuccessful()) {
                    return;
                }

                //response body
                if (response.body().getData() != null) {
                    GetmaxspeedRes responseData = response.body().getData();

                    // Success shows a saved toast, and AUTH_FAILED triggers one refresh and retry.
                    // Any other note, or a body without data, shows the failed toast.
                    if (responseData.Success) {
                        Toast.makeText(getApplicationContext(), getString(R.string.saved_successfully_toast), Toast.LENGTH_SHORT).show();
                    } else if (responseData.Note.equals("AUTH_FAILED")) {
                        if (RequestFromRefreshToken != null && RequestFromRefreshToken) {
                            Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                        } else {
                            // The general bar marks the token refresh. The retried save shows the
                            // profile bar again.
                            progressBar.setVisibility(View.VISIBLE);

                            //refresh authtoken
                            RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                            refreshTokenTask.executeThen(AuthToken -> {
                                if (AuthToken != null) {
                                    Singleton.instance().storeValueString("AuthToken", AuthToken);
                                    saveMaxspeed(true);
                                } else {
                                    Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                }
                            });
                        }
                    } else {
                        Print.showToastShort(getApplicationContext(), getString(R.string.failed));
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GetmaxspeedReq> call, Throwable t) {
                progressBarProfile.setVisibility(View.INVISIBLE);
                enableSubmitButton = true;
                submit_profile.setEnabled(true);
                Toast.makeText(getApplicationContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                Log.d("********error*************::", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * The pattern allows an optional minus sign, one or more digits, and an optional dot followed
     * by at least one digit. "12" and "-3.5" match, while ".5", "5.", "1e3" and "" do not.
     */
    public static boolean isNumeric(String strNum) {
        return strNum.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Builds "N" plus the localized days word, and N keeps the color span from its
     * SpannableString.
     */
    private SpannableStringBuilder UpdateDaysText(SpannableString daysRemaining_text) {
        //days remaining
        SpannableStringBuilder activeDays_text = new SpannableStringBuilder("");
        activeDays_text.append(daysRemaining_text).append(" ").append(getString(R.string.days));

        return activeDays_text;
    }

    /**
     * The check is delegated to GetSavedData using the application context.
     */
    private boolean CheckIfFeatureAvailable(Integer featureId) {
        return GetSavedData.IsFeatureAvailable(getApplicationContext(), featureId);
    }

    /**
     * This free-feature variant decides in onCreate whether the max speed field can be edited.
     */
    private boolean CheckIfFreeFeatureAvailable(Integer featureId) {
        return GetSavedData.IsFreeFeatureAvailable(getApplicationContext(), featureId);
    }

    /**
     * Passes this activity as both activity and context, plus the general progress bar, to
     * FeatureLockTask, which decides what the locked field shows.
     */
    private void ShowLockScreenToPay() {
        FeatureLockTask.CheckUserRole(DriverProfileActivity.this, getApplicationContext(), DriverProfileActivity.this, progressBar);
    }
}
