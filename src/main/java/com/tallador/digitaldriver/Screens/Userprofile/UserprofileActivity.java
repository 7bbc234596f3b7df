/*
 * Shows the signed-in user's profile and membership and lets the user edit name, email, birth
 * date, role, organization code and photo. onCreate applies the stored language, binds the views
 * and fills them from the cached key-value store in Singleton; whenever ConnectionStateMonitor
 * reports a connection, it sends queued offline data and calls the profile API, which refreshes
 * the views and rewrites the cache. Saving runs from updateUserProfileImage, through an optional
 * local save and S3 upload of the photo, to updateUserProfile, which restarts this activity with
 * "restarted" set to "true" when it succeeds. The membership, organization-search, update and
 * profile calls all handle a server Note of "AUTH_FAILED" by refreshing the token once and
 * retrying with the refreshed flag set, so a second failure only shows a toast. State shared
 * across methods includes the static isInternet and selectedRole, the captured profileImage bitmap
 * and organizationName.
 */
package com.tallador.digitaldriver.Screens.Userprofile;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.BroadcastReceivers.Launcherbroadcastreceiver.ExitActivity;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.InternetNetwork.ConnectionStateMonitor;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.AppSettings.AppsettingsActivity;
import com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.BottomSheetListView;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.Subscription.VehicleSelection.VehicleSelectionActivity;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.CheckActivateReq;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.CheckActivateRes;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.GetOrganizationNameReq;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.GetOrganizationNameRes;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.GetprofileReq;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.GetprofileRes;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.Getprofileinfo;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.UpdateprofileReq;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.UpdateprofileRes;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.UserRole;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.UserRoleAdapter;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Sqlitedb.SaveSqlitedbData;
import com.tallador.digitaldriver.Task.DownloadProfileImage;
import com.tallador.digitaldriver.Task.ExpireWindowTask;
import com.tallador.digitaldriver.Task.FeatureLockTask;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.InternetConnectionObserver;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.SingletonTask;
import com.tallador.digitaldriver.Task.SubscriptionTask;
import com.tallador.digitaldriver.Task.TimeTasks;
import com.tallador.digitaldriver.Task.TalladorPlaystore;
import com.tallador.digitaldriver.Task.changeLanguage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Security;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Most fields are view references bound in onCreate; the listeners and network callbacks below use
 * them, so onCreate must bind them before any listener can run.
 */
public class UserprofileActivity extends AppCompatActivity {

    //views
    private EditText nameText;
    private EditText phoneText;
    private EditText ownerPhoneText;
    private EditText emailText;
    private EditText organizationText;
    TextView ownerNameText;
    ProgressBar progressBar;
    ProgressBar progressBarProfile;

    Context context;

    TextInputLayout usernameLayout;
    TextInputLayout owner_phone_Layout;
    TextInputEditText usernameField;
    TextInputEditText owner_phone_Field;
    LinearLayout owner_phone_body;

    TextInputLayout emailLayout;
    TextInputEditText emailField;

    TextInputLayout phoneLayout;
    TextInputEditText phoneField;

    /**
     * One value serves as both the camera permission request code and the startActivityForResult
     * code; the two go to different callbacks, so they do not collide.
     */
    public static final int CAMERA_REQUEST_CODE = 104;
    /**
     * Set only by a successful camera capture. When it is non-null, submitting saves and uploads
     * the photo before the profile update; when null, only the text fields are sent.
     */
    Bitmap profileImage;


    /**
     * Cleared by getUserProfile when a cached profile_image_ file is found, so the remote photo is
     * loaded and saved again only when no local copy exists.
     */
    private boolean needProfileDownload = true;

    /**
     * The "activity" intent extra; the value "home" sends up and back navigation to HomeActivity,
     * and any other value or a missing extra sends it to AppsettingsActivity.
     */
    String activity;

    Button submit_btn;
    CircleImageView profile_image;

    TextView roleName;
    RelativeLayout role_part;

    List<UserRole> userRoleList;
    /**
     * -1 means the role is not known yet. It is set from the cached "UserRole", the profile
     * response or the bottom-sheet position, and is sent as Usertype on update; being static, it
     * keeps its value when this activity restarts itself in the same process.
     */
    public static int selectedRole = -1;

    TextView organizationCodeText;
    TextView organizationCodeNoText;

    LinearLayout organizationCodebody;

    LinearLayout organizationCodeMainBody;
    TextView organizationCodeMainText;

    TextInputLayout organizationtext_Layout;
    TextInputEditText organizationtext_Field;

    LinearLayout searchCodeLayout;
    /**
     * Filled only by a successful code search or by the profile response, and sent as-is on the
     * next update; it stays null if neither happened.
     */
    String organizationName;

    TextView memberShipText;
    TextView MembershipUpgrade;

    TextView packageTitle;

    RelativeLayout packageBody;
    RelativeLayout ownerBody;
    RelativeLayout membershipBody;
    RelativeLayout organizationbody;

    TextView renew_title;
    LinearLayout expired_date_body;
    TextView expired_date;


    TextInputLayout dateofbirthLayout;
    TextInputEditText dateofbirthField;
    /**
     * The month is zero-based, as Calendar and DatePickerDialog use it. These start at today's
     * date and are replaced with the stored birth date when the profile response has one.
     */
    Integer YearOfBirth, MonthOfBirth, DayOfBirth;
    DatePickerDialog.OnDateSetListener onDateSetListener;

    //intent variables
    String restarted;
    LinearLayout insurance_claim;
    /**
     * Starts empty and is replaced with the claims link from the profile response when the
     * membership is active; the insurance_claim row opens it.
     */
    String CoverageClaimUrl;

    ProgressDialog progressDialog;

    private TextView nointernetText;

    /**
     * Set by every tap, by up and back navigation and by onPause; the delayed redirect in
     * GoBackToSubscriptionIfNoSubscription runs only while this is still false.
     */
    Boolean HasUserInteracted = false;

    /**
     * Written by the connection observer in onCreate and read by getMembership,
     * updateUserProfileImage and getUserProfile. It starts false, so calls made before the first
     * observer callback take their offline branches.
     */
    public static boolean isInternet;

    LinearLayout company_code_lock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The store is created with the application context before any fetchValueString call,
        // because the language lookup just below reads from it.
        Singleton.instance(getApplicationContext());

        super.onCreate(savedInstanceState);
        String language;
        language = Singleton.instance().fetchValueString("language");
        // Missing values are stored as the text "null" wherever a value went through
        // String.valueOf, so both a real null and "null" fall back to English. The locale is set
        // before setContentView so the layout inflates with the chosen strings.
        if (language == null || (language != null && language.equals("null"))) {
            //default English
            changeLanguage.setLocale(UserprofileActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
        } else if (language != null && (language.equals(getString(R.string.Change_language_bengali_short)))) {
            changeLanguage.setLocale(UserprofileActivity.this, getString(R.string.Change_language_bengali_short).toLowerCase());
        } else if (language != null && (language.equals(getString(R.string.Change_language_english_short)))) {
            changeLanguage.setLocale(UserprofileActivity.this, getString(R.string.Change_language_english_short).toLowerCase());
        }

        setContentView(R.layout.activity_userprofile);
        getSupportActionBar().setTitle(getString(R.string.My_profile_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The application context is kept for getString and permission checks; dialogs and
        // activity starts use the activity itself.
        context = getApplicationContext();

        usernameLayout = findViewById(R.id.usernameLayout);
        usernameField = findViewById(R.id.usernameField);

        emailLayout = findViewById(R.id.emailLayout);
        emailField = findViewById(R.id.emailField);

        phoneLayout = findViewById(R.id.phoneLayout);
        phoneField = findViewById(R.id.phoneField);

        submit_btn = findViewById(R.id.submit_profile);

        ownerNameText = findViewById(R.id.OwnerName);


        owner_phone_Layout = findViewById(R.id.owner_phone_Layout);
        owner_phone_body = findViewById(R.id.owner_phone_body);
        owner_phone_Field = findViewById(R.id.owner_phone_Field);

        // Both phone fields are display-only; their text comes from the cache or the profile
        // response, never from typing.
        phoneField.setEnabled(false);
        owner_phone_Field.setEnabled(false);

        membershipBody = findViewById(R.id.membershipBody);

        ownerBody = findViewById(R.id.ownerBody);

        searchCodeLayout = findViewById(R.id.searchCodeLayout);

        organizationbody = findViewById(R.id.organizationbody);


        organizationtext_Layout = findViewById(R.id.organizationtext_Layout);
        organizationtext_Field = findViewById(R.id.organizationtext_Field);

        organizationCodeText = findViewById(R.id.organizationCodeText);
        organizationCodeNoText = findViewById(R.id.organizationCodeNoText);

        company_code_lock = findViewById(R.id.company_code_lock);

        organizationCodebody = findViewById(R.id.organizationCodebody);

        profile_image = findViewById(R.id.profile_image);

        MembershipUpgrade = findViewById(R.id.MembershipUpgrade);
        MembershipUpgrade.setVisibility(View.GONE);

        role_part = findViewById(R.id.role_part);
        roleName = findViewById(R.id.roleName);

        expired_date_body = findViewById(R.id.expired_date_body);

        dateofbirthLayout = findViewById(R.id.dateofbirthLayout);
        dateofbirthField = findViewById(R.id.dateofbirthField);

        insurance_claim = findViewById(R.id.insurance_claim);

        // The claim row stays hidden and its link empty until a profile response shows that
        // coverage applies.
        CoverageClaimUrl = "";
        insurance_claim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCoverageClaim(getApplicationContext(), UserprofileActivity.this);
            }
        });
        insurance_claim.setVisibility(View.GONE);


        progressBar = findViewById(R.id.profile_progress);
        // Both spinners are tinted with the app color through a SRC_IN color filter on their
        // indeterminate drawables.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.tallador_color), PorterDuff.Mode.SRC_IN);

        progressBar.setVisibility(View.GONE);


        progressBarProfile = findViewById(R.id.profile_progress_profile);
        progressBarProfile.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.tallador_color), PorterDuff.Mode.SRC_IN);

        progressBarProfile.setVisibility(View.GONE);


        expired_date = findViewById(R.id.expired_date);


        // Reset here so that the two-second redirect check starts from a state where the user has
        // not interacted.
        HasUserInteracted = false;

        // Passing false allows one token refresh and retry if the membership call reports
        // AUTH_FAILED.
        membershipBody.setOnClickListener((v) -> {
            HasUserInteracted = true;
            getMembership(false);
        });
        ownerBody.setOnClickListener((v) -> {
            HasUserInteracted = true;
            CallOwner();
        });

        searchCodeLayout.setOnClickListener((v) -> {
            HasUserInteracted = true;
            searchOrganizationCode(false);
        });

        Intent intent = getIntent();
        activity = intent.getStringExtra("activity");
        restarted = intent.getStringExtra("restarted");

        // After a self-restart, submit stays disabled, and a user with no subscription is sent to
        // the subscription flow unless they act within the delay.
        if (null != restarted) {
            if (restarted.equals("true")) {
                submit_btn.setEnabled(false);
                GoBackToSubscriptionIfNoSubscription();
            }
        }


        //if a payment result is passed, show it in a snack bar
        String PaymentResult = intent.getStringExtra("PaymentResult");
        // Boolean.parseBoolean accepts only "true" in any letter case, so "false", "yes" or any
        // other text shows the failure snackbar.
        if (null != PaymentResult) {
            if (Boolean.parseBoolean(PaymentResult)) {
                //payment processed successfully

                Snackbar snack = Snackbar.make(findViewById(R.id.main_relative_body), getString(R.string.payment_success), Snackbar.LENGTH_LONG);
                View view = snack.getView();
                // Setting gravity TOP on the snackbar view's FrameLayout params draws it at the
                // top of the screen instead of the bottom.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                params.gravity = Gravity.TOP;
                view.setLayoutParams(params);
                TextView tv = view.findViewById(R.id.snackbar_text);
                // A close icon is drawn at the right end of the message, and tapping the message
                // dismisses the snackbar early.
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cancel_white, 0);
                tv.setTextColor(getColor(R.color.white));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snack.dismiss();
                    }
                });
                // 5000 ms replaces the LENGTH_LONG duration passed to make.
                snack.setDuration(5000);
                view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tallador_color));
                snack.show();

            } else {
                //payment unsuccessfull

                Snackbar snack = Snackbar.make(findViewById(R.id.main_relative_body), getString(R.string.payment_failed), Snackbar.LENGTH_LONG);
                View view = snack.getView();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                params.gravity = Gravity.TOP;
                view.setLayoutParams(params);
                TextView tv = view.findViewById(R.id.snackbar_text);
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cancel_white, 0);
                tv.setTextColor(getColor(R.color.white));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snack.dismiss();
                    }
                });
                snack.setDuration(5000);
                // The failure snackbar differs from the success one only in its text and its
                // yellow background.
                view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow));
                snack.show();

            }
        }

        String isoCode = Singleton.instance().fetchValueString("isoCode");
        // The owner section is decided here only for the "BD" iso code; for other codes it keeps
        // its layout visibility until the profile response updates it.
        if (isoCode.equals("BD")) {
            if (Integer.parseInt("0") == 0) {
                String ownerName = Singleton.instance().fetchValueString("ownerName");
                if (ownerName != null && !ownerName.equals("") && !ownerName.equals("null")) {
                    ownerBody.setVisibility(View.VISIBLE);
                    ownerNameText.setText(ownerName);
                } else {
                    ownerBody.setVisibility(View.GONE);
                }

                // The phone check runs after the name check and sets the visibility again, so the
                // phone alone decides the result: a name of "A" with a phone of "null" ends GONE,
                // and a phone with no name ends VISIBLE.
                String ownerPhone = Singleton.instance().fetchValueString("ownerPhone");
                if (ownerPhone != null && !ownerPhone.equals("null") && !ownerPhone.equals("")) {
                    ownerBody.setVisibility(View.VISIBLE);
                    owner_phone_Field.setText(ownerPhone);
                } else {
                    ownerBody.setVisibility(View.GONE);
                }
            } else {
                ownerBody.setVisibility(View.GONE);
            }

        }

        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HasUserInteracted = true;
                askCameraPermissions();
            }
        });

        //update button
        submit_btn.setOnClickListener((v) -> {
            HasUserInteracted = true;
            //check field and submit
            updateUserProfileImage();
        });

        //get phone and update the textview
        String phone = Singleton.instance().fetchValueString("phone");
        // The phone is shown from the cache at once, and the profile response sets it again later.
        if (phone != null && !phone.equals("null")) {
            phoneField.setText(phone);
        }

        memberShipText = findViewById(R.id.memberShipText);

        packageTitle = findViewById(R.id.packageTitle);

        renew_title = findViewById(R.id.renew_title);

        packageBody = findViewById(R.id.packageBody);
        packageBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HasUserInteracted = true;
                getMembership(false);
            }
        });

        // The list order must match TypeId, because openDialog stores the tapped list position as
        // selectedRole: position 0 is driver (TypeId 0) and position 1 is vehicle owner (TypeId
        // 1).
        userRoleList = new ArrayList<UserRole>();

        UserRole u1 = new UserRole();
        u1.Name = getString(R.string.driver);
        u1.TypeId = 0;
        userRoleList.add(u1);

        UserRole u2 = new UserRole();
        u2.Name = getString(R.string.vehicle_owner);
        u2.TypeId = 1;
        userRoleList.add(u2);

        MembershipUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing DriverProfileId is passed as null; a stored number is parsed to an
                // Integer before the upgrade configuration call, which uses progressBarProfile as
                // its spinner.
                String driverProfileId = Singleton.instance().fetchValueString("DriverProfileId");
                Integer driverProfileIdInt = null;
                if (driverProfileId != null) {
                    driverProfileIdInt = Integer.parseInt(driverProfileId);
                }

                String fetchValueString = Singleton.instance().fetchValueString("phone");
                Integer drivesafeOredrId = GetSavedData.GetDrivesafeOrderId(getApplicationContext());
                SubscriptionTask.GetStaticConfigurationUpgrade(UserprofileActivity.this, getApplicationContext(), progressBarProfile, fetchValueString, driverProfileIdInt, drivesafeOredrId, false);

            }
        });

        String UserRole = Singleton.instance().fetchValueString("UserRole");
        // A stored 0 means driver, and any other number means vehicle owner.
        if (UserRole != null) {
            if (Integer.parseInt(UserRole) == 0) {
                roleName.setText(getString(R.string.driver));
            } else {
                roleName.setText(getString(R.string.vehicle_owner));
            }
            selectedRole = Integer.parseInt(UserRole);
        }

        Drawable drawable = getResources().getDrawable(R.drawable.select_user_role_tallador);
        role_part.setBackground(drawable);
        role_part.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog();
            }
        });

        // This reads AppsettingsActivity.isInternet, not this class's static field of the same
        // name. The cached values fill the screen at once, and the whole block sits in a try, so a
        // failing parse stops the remaining fields from filling without any message.
        if (AppsettingsActivity.isInternet == false) {
            try {
                File internalStorage = new File(getFilesDir() + File.separator + "profile");
                if (internalStorage.exists()) {
                    // The first file whose name starts with profile_image_ is shown; listFiles
                    // gives no defined order, so if several exist, any one of them may be chosen.
                    File[] files = internalStorage.listFiles();
                    Bitmap bitmap = null;
                    for (File item : files) {
                        if (item.getName().startsWith("profile_image_")) {
                            bitmap = BitmapFactory.decodeFile(item.getAbsolutePath());
                            profile_image.setImageBitmap(bitmap);
                            break;
                        }
                    }
                }

                String name = Singleton.instance().fetchValueString("Name");
                if (name != null && !name.equals("null")) {
                    usernameField.setText(name);
                }
                String email = Singleton.instance().fetchValueString("Email");
                if (email != null && !email.equals("null")) {
                    emailField.setText(email);
                }

                // A missing or "null" value parses to false, which shows the inactive state.
                boolean isActivate = Boolean.parseBoolean(Singleton.instance().fetchValueString("isActivate"));
                if (isActivate) {
                    memberShipText.setText(getString(R.string.My_profile_Active));
                    memberShipText.setBackground(getDrawable(R.drawable.tallador_corner_round_button));
                    renew_title.setVisibility(View.GONE);
                    MembershipUpgrade.setVisibility(View.GONE);

                    // The paid, plan and expiry checks run in order and each may overwrite the
                    // previous label: an unpaid trial ends showing "trial" with the button text
                    // "upgrade".
                    String IsDriveSafePaid = Singleton.instance().fetchValueString("IsDriveSafePaid");
                    if (IsDriveSafePaid != null) {
                        if (!Boolean.parseBoolean(IsDriveSafePaid)) {
                            memberShipText.setText(getString(R.string.unpaid));
                            memberShipText.setBackground(getResources().getDrawable(R.drawable.yellow_corner_round_button));
                            MembershipUpgrade.setVisibility(View.VISIBLE);
                            MembershipUpgrade.setText(context.getString(R.string.pay_now));

                        }
                    }

                    String packagePlan = Singleton.instance().fetchValueString("packagePlan");
                    if (packagePlan != null) {
                        if (Integer.parseInt(packagePlan) == 1) {
                            memberShipText.setText(getString(R.string.trial));
                            MembershipUpgrade.setVisibility(View.VISIBLE);
                            MembershipUpgrade.setText(context.getString(R.string.upgrade));
                        }
                    }

                    String expiryDate = Singleton.instance().fetchValueString("ExpiryDate");
                    if (expiryDate != null && !expiryDate.equals("null")) {
                        // The upgrade button is shown when the plan's renewal window is open, as
                        // decided by CheckRemainingDaysToShowUpgrade.
                        if (packagePlan != null && CheckRemainingDaysToShowUpgrade(expiryDate, packagePlan)) {
                            MembershipUpgrade.setVisibility(View.VISIBLE);
                        }
                    }

                    roleName.setText(getString(R.string.driver));
                    if (UserRole != null) {
                        if (Integer.parseInt(UserRole) == 1) {
                            roleName.setText(getString(R.string.vehicle_owner));
                        }
                    }
                } else if (!isActivate) {
                    memberShipText.setText(getString(R.string.My_profile_Inactive));
                    memberShipText.setBackground(getResources().getDrawable(R.drawable.yellow_corner_round_button));
                    renew_title.setVisibility(View.VISIBLE);
                    MembershipUpgrade.setVisibility(View.GONE);
                }

                String packageType = Singleton.instance().fetchValueString("packageType");
                // Types 1 and 2 are both titled standard, 3 is premium, and 4 is biker and also
                // hides the role selector. Any other number leaves the layout's title.
                if (packageType != null && !packageType.equals("null")) {
                    if (Integer.parseInt(packageType) == 1 || Integer.parseInt(packageType) == 2) {
                        packageTitle.setText(getString(R.string.My_profile_package_standard));
                    } else if (Integer.parseInt(packageType) == 3) {
                        packageTitle.setText(getString(R.string.premium_package));
                    } else if (Integer.parseInt(packageType) == 4) {
                        packageTitle.setText(getString(R.string.My_profile_package_biker));
                        role_part.setVisibility(View.GONE);
                    }
                } else {
                    //no package is available. Set this as default
                    SingletonTask.SaveString("packageType", "2");
                    packageBody.setVisibility(View.GONE);
                }

            } catch (Exception ex) {
            }
        }


        Calendar calendar = Calendar.getInstance();
        // The date picker opens on today until a stored birth date replaces these values.
        YearOfBirth = calendar.get(Calendar.YEAR);
        MonthOfBirth = calendar.get(Calendar.MONTH);
        DayOfBirth = calendar.get(Calendar.DAY_OF_MONTH);

        dateofbirthField.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // onDateSetListener is assigned after this click listener but is read only
                        // when a click happens, which cannot occur before onCreate returns, so the
                        // picker always gets the listener.
                        DatePickerDialog dialog = new DatePickerDialog(UserprofileActivity.this, android.R.style.Theme_Holo_Light_Dialog, onDateSetListener,
                                YearOfBirth, MonthOfBirth, DayOfBirth);


                        // A transparent window background leaves only the Holo dialog's own frame
                        // visible.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        dialog.updateDate(YearOfBirth,MonthOfBirth,DayOfBirth);
                        dialog.show();
                    }
                }

        );

        onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker month is zero-based, so 1 is added. The text has no zero padding (the
                // 5th of March becomes "5/3/" followed by the year), and updateUserProfile splits
                // it on "/" in day, month, year order.
                month = month + 1;
                String date = dayOfMonth + "/" + month + "/" + year;

                dateofbirthField.setText(date);
            }
        };

        organizationbody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the organization row go to the feature-lock check rather than editing
                // the code directly.
                ShowLockScreenToPay();

            }
        });

        // There are three cases. If the feature is absent, the row is INVISIBLE and keeps its
        // space. If it is present but not free, the row is drawn locked, its inputs are disabled
        // and the lock icon stays. If it is free, only the lock icon is hidden.
        if (!CheckIfFeatureAvailable(AppConstants.feature_company_code_fleet)) {
            organizationbody.setVisibility(View.INVISIBLE);
        } else {
            if (!CheckIfFreeFeatureAvailable(AppConstants.feature_company_code_fleet)) {
                //user doesnot have this feature. Inform them to get premium package

                organizationbody.setBackground(getDrawable(R.drawable.lockcolor_corner_round_button));
                organizationtext_Layout.setEnabled(false);
                organizationtext_Field.setEnabled(false);
                searchCodeLayout.setEnabled(false);

            } else {
                company_code_lock.setVisibility(View.INVISIBLE);
            }
        }


        company_code_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowLockScreenToPay();

            }

        });

        nointernetText = findViewById(R.id.nointernetText);
        // InternetConnectionObserver is tied to this activity's lifecycle; the monitor below
        // drives the isInternet flag and the reload.
        getLifecycle().addObserver(new InternetConnectionObserver(getApplicationContext()));
        new ConnectionStateMonitor(this).observe(this, (connect) -> {

            // The observer runs on every connectivity change, so each reconnect sends any queued
            // trip and evidence data whose stored flag is "true", then reloads the profile.
            if (connect) {
                nointernetText.setVisibility(View.GONE);
                isInternet = true;

                //submit all data

                Boolean requestSqliteData = Boolean.parseBoolean(Singleton.instance().fetchValueString("requestSqliteData"));
                if (null != requestSqliteData) {
                    if (requestSqliteData) {
                        //submit trip data to server
                        SaveSqlitedbData.submitOfflineTrips(getApplicationContext());
                    }
                }

                Boolean requestSDEvidence = Boolean.parseBoolean(Singleton.instance().fetchValueString("requestSDEvidence"));
                if (null != requestSDEvidence) {
                    if (requestSDEvidence) {
                        SaveSqlitedbData.submitEvidenceData(getApplicationContext(), false);

                    }
                }

                getUserProfile();

            } else {
                nointernetText.setVisibility(View.VISIBLE);
                isInternet = false;
            }

        });

    }

    /**
     * If the cached hasSubscription is "0", then after 2000 ms the user is sent to vehicle
     * selection with the cached ExpiryDate, unless any tap, back, up or pause happened first. Any
     * other value, or none, does nothing.
     */
    private void GoBackToSubscriptionIfNoSubscription() {
        String hasSubscription = Singleton.instance().fetchValueString("hasSubscription");
        if (hasSubscription != null) {
            if (Integer.parseInt(hasSubscription) == 0) {
                //user doesnot have any subscription plans. Ask user to get subscription.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!HasUserInteracted)//if user doesnot interact, go to subscription page.
                        {
                            String expiryDate = Singleton.instance().fetchValueString("ExpiryDate");
                            // NEW_TASK with CLEAR_TOP, followed by finish, leaves vehicle
                            // selection in place of this screen.
                            Intent i1 = new Intent(UserprofileActivity.this, VehicleSelectionActivity.class);
                            i1.putExtra("ExpiryDate", expiryDate);
                            i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            UserprofileActivity.this.startActivity(i1);
                            UserprofileActivity.this.finish();
                            UserprofileActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                        }
                    }
                }, 2000);
            }
        }
    }

    /**
     * Online, the server's activation state is fetched, the returned fields are cached, and either
     * the deactivated dialog or the expiry window is shown. Offline, the same two outcomes are
     * decided from the cached values. AuthTokenRefreshed true means the single allowed token retry
     * has already been used.
     */
    private void getMembership(Boolean AuthTokenRefreshed) {

        if (isInternet) {

            progressBar.setVisibility(View.VISIBLE);

            String fetchValueString = Singleton.instance().fetchValueString("phone");
            String authToken = Singleton.instance().fetchValueString("AuthToken");

            String apiKey = context.getString(R.string.api_key);

            Call<CheckActivateReq> call = Api.getClient().checkActivate(fetchValueString, authToken, apiKey, fetchValueString);


            call.enqueue(new Callback<CheckActivateReq>() {
                @Override
                public void onResponse(Call<CheckActivateReq> call, Response<CheckActivateReq> response) {

                    progressBar.setVisibility(View.GONE);
                    // A non-2xx response only hides the spinner and shows no message.
                    if (!response.isSuccessful()) {
                        return;
                    }

                    if (response.body().getData() != null) {
                        CheckActivateRes checkActivateRes = response.body().getData();
                        if (checkActivateRes.Success) {

                            // Nullable fields are cached only when present. isActivate, ExpiryDate
                            // and DrivesafeOrderId always go through String.valueOf, so a null
                            // ExpiryDate is stored as "null", the value the readers check for.
                            Singleton.instance().storeValueString("IsDriveSafeOrdered", String.valueOf(checkActivateRes.IsDriveSafeOrdered));

                            if (checkActivateRes.IsDriveSafePaid != null) {
                                Singleton.instance().storeValueString("IsDriveSafePaid", String.valueOf(checkActivateRes.IsDriveSafePaid));
                            }

                            if (checkActivateRes.packagePlan != null) {
                                Singleton.instance().storeValueString("packagePlan", String.valueOf(checkActivateRes.packagePlan));
                            }

                            if (checkActivateRes.hasSubscription != null) {
                                SingletonTask.SaveString("hasSubscription", checkActivateRes.hasSubscription + "");
                            }


                            if (checkActivateRes.packageType != null) {
                                Singleton.instance().storeValueString("packageType", String.valueOf(checkActivateRes.packageType));
                            }

                            Singleton.instance().storeValueString("DrivesafeOrderId", String.valueOf(checkActivateRes.DrivesafeOrderId));


                            if (checkActivateRes.speedThresholdVal != null) {
                                Singleton.instance().storeValueString("speedThresholdVal", checkActivateRes.speedThresholdVal + "");
                            }
                            if (checkActivateRes.distanceThresholdVal != null) {
                                Singleton.instance().storeValueString("distanceThresholdVal", checkActivateRes.distanceThresholdVal + "");
                            }
                            if (checkActivateRes.avgAwgThresholdVal != null) {
                                Singleton.instance().storeValueString("avgAwgThresholdVal", checkActivateRes.avgAwgThresholdVal + "");
                            }

                            if (checkActivateRes.speedThresholdBikeVal != null) {
                                Singleton.instance().storeValueString("speedThresholdBikeVal", checkActivateRes.speedThresholdBikeVal + "");
                            }
                            if (checkActivateRes.distanceThresholdBikeVal != null) {
                                Singleton.instance().storeValueString("distanceThresholdBikeVal", checkActivateRes.distanceThresholdBikeVal + "");
                            }
                            if (checkActivateRes.avgAwgThresholdBikeVal != null) {
                                Singleton.instance().storeValueString("avgAwgThresholdBikeVal", checkActivateRes.avgAwgThresholdBikeVal + "");
                            }


                            Singleton.instance().storeValueString("isActivate", String.valueOf(checkActivateRes.isActivate));
                            Singleton.instance().storeValueString("ExpiryDate", String.valueOf(checkActivateRes.ExpiryDate));

                            if (checkActivateRes.LogPhoneList != null) {
                                Singleton.instance().storeValueString("LogPhoneList", checkActivateRes.LogPhoneList + "");
                            }


                            // An inactive account gets the deactivated dialog and no expiry
                            // window.
                            if (!checkActivateRes.isActivate) {

                                gotoDiactivateBD();
                            } else {
                                if (checkActivateRes.isActivate) {

                                    // A missing paid flag counts as paid, and the freemium plan
                                    // always counts as unpaid, whatever the flag says.
                                    boolean IsDriveSafePaid = true;
                                    if (checkActivateRes.IsDriveSafePaid != null) {
                                        IsDriveSafePaid = checkActivateRes.IsDriveSafePaid;
                                    }
                                    if (checkActivateRes.packagePlan != null) {
                                        if (checkActivateRes.packagePlan == AppConstants.PlanFreemium) {
                                            //trial
                                            IsDriveSafePaid = false;
                                        }
                                    }
                                    // A missing package type counts as 2, the same default
                                    // getPackageType uses.
                                    int packageType = 2;
                                    if (checkActivateRes.packageType != null) {
                                        packageType = checkActivateRes.packageType;
                                    }

                                    String ExpiringDate = TimeTasks.GetExpiringDateTillText(checkActivateRes.ExpiryDate);
                                    // The server's count is raised by one before display, so 0
                                    // remaining days shows as 1, and a missing count is passed as
                                    // 0.
                                    int remainingDays = 0;
                                    if (checkActivateRes.remainingDays != null) {
                                        //remaining days should be days+1
                                        checkActivateRes.remainingDays++;
                                        remainingDays = checkActivateRes.remainingDays;
                                    }
                                    boolean isActiveNow = TimeTasks.GetIsActiveNow(checkActivateRes.ExpiryDate);
                                    int DrivesafeOredrId = GetSavedData.GetDrivesafeOrderId(getApplicationContext());


                                    // When no expiring-date text can be built, the window still
                                    // opens, with an empty date and 0 days.
                                    if (null != ExpiringDate) {
                                        ExpireWindowTask.showExpireWindow(UserprofileActivity.this, getApplicationContext(), ExpiringDate, remainingDays, IsDriveSafePaid, checkActivateRes.packagePlan, packageType, progressBarProfile, isActiveNow, DrivesafeOredrId);
                                    } else {
                                        ExpireWindowTask.showExpireWindow(UserprofileActivity.this, getApplicationContext(), "", 0, IsDriveSafePaid, checkActivateRes.packagePlan, packageType, progressBarProfile, isActiveNow, DrivesafeOredrId);
                                    }

                                }
                            }
                        } else {
                            // AUTH_FAILED triggers one token refresh. The new token is stored, and
                            // the call repeats with true, so a second failure only shows a toast.
                            if (checkActivateRes.Note.equals("AUTH_FAILED")) {
                                if (AuthTokenRefreshed != null && AuthTokenRefreshed) {
                                    //already refreshed the token. Just show message and return
                                    Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                } else {
                                    //need to refresh the token here
                                    progressBar.setVisibility(View.VISIBLE);
                                    RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                                    refreshTokenTask.executeThen(NewAuthToken -> {
                                        if (NewAuthToken != null) {
                                            //now set the new authtoken and authenticate again
                                            Singleton.instance().storeValueString("AuthToken", NewAuthToken);
                                            //now call the main get memebership api again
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

                }

                @Override
                public void onFailure(Call<CheckActivateReq> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);

                    Log.d("********error*************::", String.valueOf(t.getMessage()));
                }
            });

        } else {

            // Offline, the cached strings decide: a missing plan counts as 0, a missing paid flag
            // as paid, and the freemium plan as unpaid. The window gets an empty date and 0 days,
            // and the activation flag serves as isActiveNow.
            boolean isActivate = Boolean.parseBoolean(Singleton.instance().fetchValueString("isActivate"));
            String IsDriveSafePaid = Singleton.instance().fetchValueString("IsDriveSafePaid");
            String packagePlan = Singleton.instance().fetchValueString("packagePlan");
            int packagePlanInt = 0;
            if (packagePlan != null) {
                packagePlanInt = Integer.parseInt(packagePlan);
            }

            boolean IsDriveSafePaidBool = true;

            if (IsDriveSafePaid != null) {
                if (Boolean.parseBoolean(IsDriveSafePaid)) {
                    IsDriveSafePaidBool = true;
                } else {
                    IsDriveSafePaidBool = false;
                }
            }

            if (packagePlan != null) {
                if (Integer.parseInt(packagePlan) == AppConstants.PlanFreemium) {
                    // Free plan
                    IsDriveSafePaidBool = false;
                }
            }


            int packageType = getPackageType();
            int DrivesafeOredrId = GetSavedData.GetDrivesafeOrderId(getApplicationContext());

            if (isActivate) {


                ExpireWindowTask.showExpireWindow(UserprofileActivity.this, getApplicationContext(), "", 0, IsDriveSafePaidBool, packagePlanInt, packageType, progressBarProfile, isActivate, DrivesafeOredrId);
            } else {

                gotoDiactivateBD();
            }
        }


    }

    /**
     * The suffix is quoted into the pattern as literal text. Day 22 in March gives " 22nd March"
     * followed by the year, with the leading space kept, and English month names are used whatever
     * the app language.
     */
    private String getCurrentDateInSpecificFormat(Calendar currCal) {

        int date = currCal.get(Calendar.DATE);

        final String dateInWordsFormat = " d'" + getDayNumberSuffix(date) + "' MMMM yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateInWordsFormat, Locale.ENGLISH);

        return sdf.format(currCal.getTime());
    }

    /**
     * 11, 12 and 13 take "th" before the last-digit rule applies, so 11 gives "th" while 21 gives
     * "st", 22 "nd" and 23 "rd".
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

    /**
     * Shows a dialog for a deactivated account that cannot be dismissed by tapping outside it. The
     * call button places the call when CALL_PHONE is granted; otherwise it closes the dialog and
     * requests the permission with code 1081, and onRequestPermissionsResult places the call if it
     * is granted. The submit button runs the subscription configuration check.
     */
    public void gotoDiactivateBD() {
        AlertDialog.Builder builder = new AlertDialog.Builder(UserprofileActivity.this, R.style.MyDialogTheme);
        View deactivateBDView = LayoutInflater.from(UserprofileActivity.this).inflate(R.layout.deactivate_pay, null, false);


        builder.setView(deactivateBDView);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        LinearLayout call_tallador = deactivateBDView.findViewById(R.id.call_tallador);
        call_tallador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPermissionGranted()) {
                    TalladorPlaystore.call_action(UserprofileActivity.this, getApplicationContext());
                } else {
                    Log.v("TAG", "Permission is revoked");
                    alertDialog.dismiss();
                    ActivityCompat.requestPermissions(UserprofileActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, 1081);
                }
            }
        });


        Button submit_feedback = deactivateBDView.findViewById(R.id.submit_feedback);
        submit_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String driverProfileId = Singleton.instance().fetchValueString("DriverProfileId");
                Integer driverProfileIdInt = null;
                if (driverProfileId != null) {
                    driverProfileIdInt = Integer.parseInt(driverProfileId);
                }

                String fetchValueString = Singleton.instance().fetchValueString("phone");
                Integer drivesafeOredrId = GetSavedData.GetDrivesafeOrderId(getApplicationContext());
                // Only the phone, the parsed profile id and the DrivesafeOrderId are supplied; the
                // four other middle arguments are passed as null.
                SubscriptionTask.GetStaticConfigurationCheck(UserprofileActivity.this, getApplicationContext(), progressBar, fetchValueString, null, null, null, null, driverProfileIdInt, drivesafeOredrId, false);
            }
        });

        ImageView cancel_deactivate = deactivateBDView.findViewById(R.id.cancel_deactivate);
        cancel_deactivate.setOnClickListener((v) -> {
            alertDialog.dismiss();

        });
    }

    /**
     * The dialog cannot be cancelled by back or by an outside tap. Its confirm button is the only
     * way out, and it opens the birth-date picker by reusing the field's click listener through
     * performClick.
     */
    public void askUserToUpdateBirthdate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(UserprofileActivity.this, R.style.MyDialogTheme);
        View dialogview = LayoutInflater.from(UserprofileActivity.this).inflate(R.layout.accidental_coverage_modal_view, null, false);

        builder.setView(dialogview);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();

        TextView confirm_desc_text = dialogview.findViewById(R.id.confirm_desc_text);
        confirm_desc_text.setText(R.string.accidental_coverage_profile_modal_text);


        LinearLayout confirm_btn = dialogview.findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                dateofbirthField.performClick();
            }
        });
    }

    private void askCameraPermissions() {
        String[] values = {Manifest.permission.CAMERA};
        // The camera opens at once when permission is already granted; otherwise it opens from
        // onRequestPermissionsResult after the user grants it.
        if (!hasPermissions(getApplicationContext(), values)) {
            //permission is not there so request for permission
            ActivityCompat.requestPermissions(UserprofileActivity.this, values, CAMERA_REQUEST_CODE);
        } else {
            //permission is there so go ahead to use this
            openCamera();

        }
    }

    /**
     * Returns false at the first permission not granted. A null context, a null array or an empty
     * array all give true.
     */
    public static boolean hasPermissions(Context context, String[] PERMISSIONS) {
        if (context != null && PERMISSIONS != null) {
            for (String permission : PERMISSIONS) {
                if (ActivityCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Three request codes are handled: 104 opens the camera, 108 calls the owner and 1081
        // places the support call. Only the first result is checked, because each request asks for
        // a single permission.
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(UserprofileActivity.this,
                        "Camera Permission is Required to Use camera.",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 108) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                call_owner();
            }


        } else if (requestCode == 1081) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                TalladorPlaystore.call_action(UserprofileActivity.this, getApplicationContext());
            }
        }
    }

    private void openCamera() {
        // Without an output URI, the capture app returns only a small thumbnail bitmap in the
        // "data" extra.
        Intent I = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(I, CAMERA_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The thumbnail is kept in profileImage and shown at once; nothing is saved until the user
        // submits.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
            profileImage = (Bitmap) data.getExtras().get("data");
            profile_image.setImageBitmap(profileImage);

        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int itemId = item.getItemId();

        // Up navigation goes to home or settings depending on the "activity" extra. If the cached
        // hasSubscription is "0" and no ExpiryDate is cached, it goes to vehicle selection
        // instead.
        if (itemId == android.R.id.home) {
            //close this activity and return to previous activity

            HasUserInteracted = true;

            Intent intent;
            if (activity != null) {
                if (activity.equals("home")) {
                    intent = new Intent(this, HomeActivity.class);
                } else {
                    intent = new Intent(this, AppsettingsActivity.class);
                }
            } else {
                intent = new Intent(this, AppsettingsActivity.class);
            }

            String hasSubscription = Singleton.instance().fetchValueString("hasSubscription");

            if (hasSubscription != null) {
                if (Integer.parseInt(hasSubscription) == 0) {
                    //user doesnot have any subscription plans. Ask user to get subscription.

                    String ExpiryDate = Singleton.instance().fetchValueString("ExpiryDate");
                    if (ExpiryDate == null || ExpiryDate.equals("null")) {
                        intent = new Intent(this, VehicleSelectionActivity.class);
                    }
                }
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }




    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Marking interaction here keeps the delayed subscription redirect from firing after the
        // user has left.
        HasUserInteracted = true;


        Intent intent;
        if (activity != null) {
            if (activity.equals("home")) {
                intent = new Intent(this, HomeActivity.class);
            } else {
                intent = new Intent(this, AppsettingsActivity.class);
            }
        } else {
            intent = new Intent(this, AppsettingsActivity.class);
        }


        // The same subscription rule as up navigation: "0" with no cached expiry date sends the
        // user to vehicle selection.
        String hasSubscription = Singleton.instance().fetchValueString("hasSubscription");

        if (hasSubscription != null) {
            if (Integer.parseInt(hasSubscription) == 0) {
                //user doesnot have any subscription plans. Ask user to get subscription.

                String ExpiryDate = Singleton.instance().fetchValueString("ExpiryDate");
                if (ExpiryDate == null || ExpiryDate.equals("null")) {
                    intent = new Intent(this, VehicleSelectionActivity.class);
                }
            }
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Calls the stored owner number when CALL_PHONE is granted; otherwise it requests the
     * permission with code 108, and the call is placed from onRequestPermissionsResult.
     */
    public void CallOwner() {

        if (isPermissionGranted()) {
            call_owner();
        } else {
            Log.v("TAG", "Permission is revoked");
            ActivityCompat.requestPermissions(UserprofileActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, 108);
        }
    }

    public boolean isPermissionGranted() {

        // The check uses the application context, which gives the same result for a runtime
        // permission as the activity would.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;


    }

    public void call_owner() {
        String fetchValueString = Singleton.instance().fetchValueString("ownerPhone");
        // The owner number is read from the cache; the permission is checked again right before
        // ACTION_CALL starts, because that action needs CALL_PHONE.
        if (fetchValueString != null) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + fetchValueString));
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startActivity(callIntent);
        }
    }

    /**
     * Looks up the organization name for the typed code; the search button stays gray while the
     * request is pending. A blank or whitespace-only code shows "No code" without calling the
     * server. A found name is kept in organizationName for the next profile update, and every
     * other outcome shows "Not found".
     */
    private void searchOrganizationCode(Boolean AuthTokenRefreshed) {

        searchCodeLayout.setBackground(getDrawable(R.drawable.gray_corner_round_button));


        String fetchValueString = Singleton.instance().fetchValueString("phone");

        String authToken = Singleton.instance().fetchValueString("AuthToken");

        String apiKey = context.getString(R.string.api_key);

        String organizationCode = organizationtext_Layout.getEditText().getText().toString();

        if (null != organizationCode && !organizationCode.isEmpty() && !organizationCode.trim().isEmpty()) {


            Call<GetOrganizationNameReq> call = Api.getClient().getOrganizationName(fetchValueString, authToken, apiKey, organizationCode);


            call.enqueue(new Callback<GetOrganizationNameReq>() {
                @Override
                public void onResponse(Call<GetOrganizationNameReq> call, Response<GetOrganizationNameReq> response) {

                    // A non-2xx response restores the button and shows "Not found", the same
                    // result as a missing name.
                    if (!response.isSuccessful()) {
                        searchCodeLayout.setBackground(getDrawable(R.drawable.tallador_corner_round_button));
                        organizationCodebody.setVisibility(View.VISIBLE);
                        organizationCodeNoText.setVisibility(View.VISIBLE);
                        organizationCodeText.setVisibility(View.GONE);
                        organizationCodeNoText.setText("Not found");
                        return;
                    }

                    if (response.body().getData() != null) {
                        searchCodeLayout.setBackground(getDrawable(R.drawable.tallador_corner_round_button));
                        GetOrganizationNameRes getOrganizationNameRes = response.body().getData();
                        if (getOrganizationNameRes.Success) {
                            if (getOrganizationNameRes.organizationName != null) {
                                organizationCodebody.setVisibility(View.VISIBLE);
                                organizationCodeText.setVisibility(View.VISIBLE);
                                organizationCodeNoText.setVisibility(View.GONE);

                                // Only this success path changes organizationName, so a later
                                // failed search keeps the previous value for the update.
                                organizationName = getOrganizationNameRes.organizationName;
                                organizationCodeText.setText(getOrganizationNameRes.organizationName);

                            } else {
                                organizationCodebody.setVisibility(View.VISIBLE);
                                organizationCodeNoText.setVisibility(View.VISIBLE);
                                organizationCodeText.setVisibility(View.GONE);
                                organizationCodeNoText.setText("Not found");
                            }


                        } else {
                            // AUTH_FAILED refreshes the token once and repeats the search with
                            // true; any other failure note shows the generic failed toast.
                            if (getOrganizationNameRes.Note.equals("AUTH_FAILED")) {
                                if (AuthTokenRefreshed != null && AuthTokenRefreshed) {
                                    //already refreshed the token. Just show message and return
                                    Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                } else {
                                    //need to refresh the token here
                                    RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                                    refreshTokenTask.executeThen(NewAuthToken -> {
                                        if (NewAuthToken != null) {
                                            //now set the new authtoken and authenticate again
                                            Singleton.instance().storeValueString("AuthToken", NewAuthToken);
                                            //now search the organization code again
                                            searchOrganizationCode(true);

                                        } else {
                                            Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                        }
                                    });
                                }
                            } else {
                                Print.showToastShort(getApplicationContext(), getString(R.string.failed));

                            }
                        }

                    } else {
                        organizationCodebody.setVisibility(View.VISIBLE);
                        organizationCodeNoText.setVisibility(View.VISIBLE);
                        organizationCodeText.setVisibility(View.GONE);
                        organizationCodeNoText.setText("Not found");
                    }


                }

                @Override
                public void onFailure(Call<GetOrganizationNameReq> call, Throwable t) {
                    // A transport failure shows "Not found", but unlike the other branches it does
                    // not hide the found-name text.
                    searchCodeLayout.setBackground(getDrawable(R.drawable.tallador_corner_round_button));

                    organizationCodebody.setVisibility(View.VISIBLE);
                    organizationCodeNoText.setVisibility(View.VISIBLE);
                    organizationCodeNoText.setText("Not found");
                }
            });
        } else {
            searchCodeLayout.setBackground(getDrawable(R.drawable.tallador_corner_round_button));
            organizationCodebody.setVisibility(View.VISIBLE);
            organizationCodeNoText.setText("No code");
            organizationCodeNoText.setVisibility(View.VISIBLE);
            organizationCodeText.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the save: it shows both spinners and disables submit. With a new photo, the photo is
     * written to files/profile first, then uploaded when online, and the profile update follows
     * the upload. Offline, the activity restarts at once, so the typed name and email are not sent
     * in that case. Without a photo, it goes straight to updateUserProfile with a null link.
     */
    private void updateUserProfileImage() {

        progressBar.setVisibility(View.VISIBLE);
        progressBarProfile.setVisibility(View.VISIBLE);
        submit_btn.setEnabled(false);

        if (profileImage != null) {
            //here Save the profile image to the file
            File internalStorage = new File(getFilesDir() + File.separator + "profile");
            File[] files = internalStorage.listFiles();
            // An old image is replaced; without one the new image is saved as a first photo is.
            if (files != null && Arrays.stream(files).anyMatch(item -> item.getName().startsWith("profile_image_"))) {


                // Only the first matching file is deleted and replaced before the loop breaks. The
                // new file gets a fresh timestamped name, and the upload uses that name.
                for (File item : files) {
                    if (item.getName().startsWith("profile_image_")) {
                        boolean delete = item.delete();
                        if (delete) {
                            // save the profile image to the file name
                            String filename = SaveProfileToInternalDir(internalStorage);
                            //save the profile image to the cloud first

                            if (isInternet) {
                                //start uploading the image name
                                SaveImageToCloud(filename);

                            } else {
                                Intent i = new Intent(getApplicationContext(), UserprofileActivity.class);
                                i.putExtra("restarted", "true");
                                finish();
                                startActivity(i);

                            }

                        }
                        break;
                    }
                }
            } else {

                // mkdir creates the folder the first time, and the exists check confirms it is
                // there before the photo is written into it.
                internalStorage.mkdir();
                if (internalStorage.exists()) {

                    String filename = SaveProfileToInternalDir(internalStorage);
                    //save the profile image to the cloud after
                    if (isInternet) {
                        // upload the image, the profile is updated afterwards
                        SaveImageToCloud(filename);
                    } else {
                        Intent i = new Intent(getApplicationContext(), UserprofileActivity.class);
                        i.putExtra("restarted", "true");
                        finish();
                        startActivity(i);

                    }

                }
            }
        } else {
            //just update the user name, email
            String ProfileImageLink = null;
            // A null link is sent, so only name, email, role, organization and birth date change.
            updateUserProfile(ProfileImageLink, false);
        }

    }

    /**
     * Uploads the captured photo to S3 with credentials, bucket, folder and endpoint read from
     * string resources, in region AP_SOUTHEAST_1. The object key is
     * folder/phone-without-its-first-character/filename; for a phone of "+123" that is
     * folder/123/name. When the upload completes, the matching public URL is passed to
     * updateUserProfile.
     */
    private void SaveImageToCloud(String param) {

        String Phone = Singleton.instance().fetchValueString("phone");

        String accessKey = getString(R.string.aws_accesskey);
        String secretKey = getString(R.string.aws_secretkey);

        String AWS_DRIVESAFE_BUCKET = getString(R.string.aws_drivesafe_bucket_public);
        String AWS_PROFILE_IMAGE_FOLDER = getString(R.string.aws_profile_image_folder);
        String AWS_ENDPOINT = getString(R.string.aws_upload_endpoint);


        BasicAWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);

        AmazonS3 s3Client = new AmazonS3Client(credentials);
        // Sets the JVM-wide security property that caches successful DNS lookups for 60 seconds;
        // it affects every lookup in the process, not just this client.
        Security.setProperty("networkaddress.cache.ttl", "60");
        s3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
        s3Client.setEndpoint("https://" + AWS_ENDPOINT + "/");

        TransferUtility transferUtility = new TransferUtility(s3Client, getApplicationContext());

        // The bitmap is written again to a fixed private file, which each upload overwrites; the
        // uploaded object still takes the timestamped name passed in.
        String imageAbsolutePath = saveToInternalStorage(profileImage);
        File file = new File(imageAbsolutePath);
        // PublicRead lets the URL built on completion be loaded without credentials, which the
        // profile response later hands to Picasso.
        final TransferObserver observer = transferUtility.upload(AWS_DRIVESAFE_BUCKET, AWS_PROFILE_IMAGE_FOLDER + "/" + Phone.substring(1) + "/" + param, file, CannedAccessControlList.PublicRead);
        observer.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state.name().equals("COMPLETED")) {
                    //completed, now update the profile with the image link
                    String url_image_link = "https://" + AWS_DRIVESAFE_BUCKET + "." + AWS_ENDPOINT + "/" + AWS_PROFILE_IMAGE_FOLDER + "/" + Phone.substring(1) + "/" + param;
                    updateUserProfile(url_image_link, false);
                }
                // A failed transfer only hides the spinners and shows the failed toast; the
                // profile update is not called.
                if (state.name().equals("FAILED")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.INVISIBLE);
                    progressBarProfile.setVisibility(View.INVISIBLE);
                }
            }


            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {


            }

            @Override
            public void onError(int id, Exception ex) {

                // onError gives the same user-visible result as the FAILED state and also logs the
                // exception.
                Log.e("Error  ", "" + ex);
                Toast.makeText(getApplicationContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
                progressBarProfile.setVisibility(View.INVISIBLE);

            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and unregistered in onPause, so the exit broadcast is handled
        // only while this screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(openLauncherAppReceiver, new IntentFilter("Open-launcherApp-event"));

        String hasSubscription = Singleton.instance().fetchValueString("hasSubscription");

        if (hasSubscription != null) {
            if (Integer.parseInt(hasSubscription) == 0) {
                //user doesnot have any subscription plans. Ask user to get subscription.
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openLauncherAppReceiver);
        // Pausing counts as interaction, so the delayed redirect will not open vehicle selection
        // after the user has left this screen.
        HasUserInteracted = true;
    }

    //exits the app when the launcher app event arrives
    private final BroadcastReceiver openLauncherAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //finish the app
            String message = intent.getStringExtra("message");
            // Only a "message" extra equal to "launcherApp" exits; other broadcasts on this action
            // are ignored.
            if (message.equals("launcherApp")) {
                ExitActivity.exit(context);
            }
        }
    };

    /**
     * Writes profileImage into the given folder as profile_image_yyyyMMddHHmmss.webp, using the
     * device's local time, and returns only the file name. The profile_image_ prefix is what the
     * loading code and the replace step search for.
     */
    private String SaveProfileToInternalDir(File directory) {

        String filename = "";
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        filename = "profile_image_" + s.format(new Date()) + ".webp";
        File mypath = new File(directory, filename);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            profileImage.compress(Bitmap.CompressFormat.WEBP, 30, fos);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return mypath.getName();
    }

    /**
     * getDir creates the app-private directory if needed, and the fixed file name means each call
     * overwrites the previous photo. The absolute path is returned for the S3 upload.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("profile_image", Context.MODE_PRIVATE);
        File mypath = new File(directory, "profile.webp");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.WEBP, 30, fos);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return mypath.getAbsolutePath();
    }

    /**
     * Sends the edited fields together with the given image link. On success it caches the
     * returned name, role and owner fields, then restarts the activity with "restarted" set.
     * AuthTokenRefreshed true means the one token retry is already used.
     */
    private void updateUserProfile(String profileImageLink, Boolean AuthTokenRefreshed) {


        String Phone = Singleton.instance().fetchValueString("phone");

        String authToken = Singleton.instance().fetchValueString("AuthToken");

        String apiKey = context.getString(R.string.api_key);

        progressBar.setVisibility(View.VISIBLE);
        submit_btn.setEnabled(false);


        String Name = usernameLayout.getEditText().getText().toString();
        String Email = emailLayout.getEditText().getText().toString();
        // The current selectedRole is sent, including -1 if no role was ever loaded or picked.
        Integer Usertype = selectedRole;
        String BirthDate = dateofbirthLayout.getEditText().getText().toString();

        // Text without "/" (an empty field, for example) is sent as null. Text "5/3/" plus a year
        // splits into day 5, month 3 and that year. Calendar.set takes month 2, because Calendar
        // months are zero-based, and the result is formatted as year-03-05. The time of day
        // carried in the Calendar does not appear in the output.
        if (BirthDate != null && BirthDate.contains("/")) {
            String date[] = BirthDate.split("/");


            Calendar cal = Calendar.getInstance();
            cal.set(Integer.parseInt(date[2]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[0]));

            String dateInWordsFormat = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(dateInWordsFormat, Locale.ENGLISH);
            BirthDate = sdf.format(cal.getTime());


        } else {
            BirthDate = null;
        }

        // The second profile text argument is always an empty string, and organizationName is
        // whatever the last search or profile load left.
        Call<UpdateprofileReq> call = Api.getClient().updateProfile(Phone, authToken, apiKey, Name, "", Email, Usertype, organizationName, profileImageLink, BirthDate);


        call.enqueue(new Callback<UpdateprofileReq>() {
            @Override
            public void onResponse(Call<UpdateprofileReq> call, Response<UpdateprofileReq> response) {

                // The spinner and button are restored before the success check, so a non-2xx
                // response ends quietly with submit enabled again.
                progressBar.setVisibility(View.INVISIBLE);
                submit_btn.setEnabled(true);
                if (!response.isSuccessful()) {
                    return;
                }
                if (response.body().getData() != null) {
                    UpdateprofileRes updateprofileRes = response.body().getData();
                    if (updateprofileRes.Success) {
                        Singleton.instance().storeValueString("Name", Name);
                        Singleton.instance().storeValueString("Email", Email);
                        Toast.makeText(context, getString(R.string.My_profile_profile_update_success_toast), Toast.LENGTH_SHORT).show();
                        Getprofileinfo profile = updateprofileRes.userprofile;

                        // The server's name replaces the typed name just cached, so the stored
                        // "Name" follows the server's reply.
                        Singleton.instance().storeValueString("Name", String.valueOf(profile.Name));
                        Singleton.instance().storeValueString("Usertype", String.valueOf(profile.Usertype));
                        Singleton.instance().storeValueString("ownerName", String.valueOf(updateprofileRes.ownerName));
                        Singleton.instance().storeValueString("ownerPhone", String.valueOf(updateprofileRes.ownerPhone));


                        Intent i;

                        String fetchValueString = String.valueOf(profile.Usertype);

                        // finish comes before startActivity, so a fresh instance with "restarted"
                        // set replaces this one and reloads everything.
                        i = new Intent(getApplicationContext(), UserprofileActivity.class);
                        i.putExtra("restarted", "true");

                        finish();

                        startActivity(i);

                    } else {
                        // Only AUTH_FAILED is handled; any other failure note returns with no
                        // message.
                        if (updateprofileRes.Note.equals("AUTH_FAILED")) {
                            if (AuthTokenRefreshed != null && AuthTokenRefreshed) {
                                //already refreshed the token. Just show message and return
                                Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                            } else {
                                //need to refresh the token here
                                progressBar.setVisibility(View.VISIBLE);
                                submit_btn.setEnabled(false);
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                                refreshTokenTask.executeThen(NewAuthToken -> {
                                    if (NewAuthToken != null) {
                                        //now set the new authtoken and authenticate again
                                        Singleton.instance().storeValueString("AuthToken", NewAuthToken);
                                        //now call the update profile api again
                                        updateUserProfile(profileImageLink, true);

                                    } else {
                                        Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                    }
                                });
                            }
                        }
                    }


                }

            }

            @Override
            public void onFailure(Call<UpdateprofileReq> call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                submit_btn.setEnabled(true);
            }
        });

    }

    /**
     * The cached photo is shown first, and finding one clears needProfileDownload, so the remote
     * image is not loaded again. Online, the API is called; offline, both spinners are hidden and
     * submit is enabled unless the activity was restarted.
     */
    private void getUserProfile() {

        progressBar.setVisibility(View.VISIBLE);
        progressBarProfile.setVisibility(View.VISIBLE);
        submit_btn.setEnabled(false);

        File internalStorage = new File(getFilesDir() + File.separator + "profile");
        if (internalStorage.exists()) {
            File[] files = internalStorage.listFiles();
            Bitmap bitmap = null;

            for (File item : files) {
                if (item.getName().startsWith("profile_image_")) {
                    bitmap = BitmapFactory.decodeFile(item.getAbsolutePath());
                    profile_image.setImageBitmap(bitmap);
                    needProfileDownload = false;
                    break;
                }
            }
        }


        if (isInternet) {
            //internet is there. So request the profile
            CallUserProfileAPI(false);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            progressBarProfile.setVisibility(View.INVISIBLE);

            if (null == restarted || (restarted != null && (restarted.equals("null") || restarted.equals("false")))) {

                submit_btn.setEnabled(true);

            }
        }
    }

    /**
     * Loads the profile, fills every section, and writes the owner, package, role, activation,
     * plan, expiry and order values back to the cache for offline use.
     */
    private void CallUserProfileAPI(Boolean AuthTokenRefreshed) {

        String Phone = Singleton.instance().fetchValueString("phone");

        String authToken = Singleton.instance().fetchValueString("AuthToken");

        String apiKey = context.getString(R.string.api_key);

        Call<GetprofileReq> call = Api.getClient().getUser(Phone, authToken, apiKey, Phone);

        call.enqueue(new Callback<GetprofileReq>() {
            @Override
            public void onResponse(Call<GetprofileReq> call, Response<GetprofileReq> response) {

                progressBar.setVisibility(View.INVISIBLE);
                // Submit is re-enabled only for a normal open; after a self-restart it stays
                // disabled.
                if (null == restarted || (restarted != null && (restarted.equals("null") || restarted.equals("false")))) {
                    submit_btn.setEnabled(true);

                }
                if (!response.isSuccessful()) {
                    return;
                }

                if (response.body().getData() != null) {
                    GetprofileRes profileRes = response.body().getData();
                    if (profileRes.Success) {
                        Getprofileinfo profile = profileRes.userprofile;
                        usernameField.setText(profile.Name);
                        emailField.setText(profile.Email);

                        phoneField.setText(Phone);
                        owner_phone_Field.setText(profileRes.ownerPhone);


                        // These checks can only hide the owner section, never show it, so it stays
                        // hidden if onCreate hid it.
                        if (profileRes.ownerName != null && !profileRes.ownerName.equals("") && !profileRes.ownerName.equals("null")) {

                            ownerNameText.setText(profileRes.ownerName);
                        } else {
                            ownerBody.setVisibility(View.GONE);
                        }

                        if (profileRes.ownerPhone != null && !profileRes.ownerPhone.equals("")) {
                            owner_phone_Field.setText(profileRes.ownerPhone);
                        } else {
                            ownerBody.setVisibility(View.GONE);
                        }

                        if (profileRes.organizationName != null) {
                            organizationCodebody.setVisibility(View.VISIBLE);
                            organizationCodeText.setVisibility(View.VISIBLE);
                            organizationCodeNoText.setVisibility(View.GONE);

                            organizationName = profileRes.organizationName;
                            organizationCodeText.setText(profileRes.organizationName);

                            organizationtext_Field.setText(profileRes.organizationCode);
                        }


                        // String.valueOf stores a missing owner name or phone as "null", which the
                        // cache readers treat as absent.
                        Singleton.instance().storeValueString("ownerName", String.valueOf(profileRes.ownerName));
                        Singleton.instance().storeValueString("ownerPhone", String.valueOf(profileRes.ownerPhone));

                        Singleton.instance().storeValueString("packageType", String.valueOf(profileRes.packageType));
                        // The comparisons unbox packageType, so the response must carry it. Both 1
                        // and 2 are titled standard, and the biker type also hides the role
                        // selector.
                        if (profileRes.packageType == 1) {
                            packageTitle.setText(getString(R.string.My_profile_package_standard));
                        } else if (profileRes.packageType == 2) {
                            packageTitle.setText(getString(R.string.My_profile_package_standard));
                        } else if (profileRes.packageType == 3) {
                            packageTitle.setText(getString(R.string.premium_package));
                        } else if (profileRes.packageType == AppConstants.PackageBiker) {
                            packageTitle.setText(getString(R.string.My_profile_package_biker));
                            role_part.setVisibility(View.GONE);
                        }


                        // Defaults to driver and switches to vehicle owner only for role 1; a
                        // missing role leaves selectedRole as it was.
                        roleName.setText(getString(R.string.driver));
                        if (profileRes.UserRole != null) {
                            Singleton.instance().storeValueString("UserRole", String.valueOf(profileRes.UserRole));
                            if (profileRes.UserRole == 1) {
                                roleName.setText(getString(R.string.vehicle_owner));

                            }
                            selectedRole = profileRes.UserRole;
                        }

                        boolean dateavailable = false;
                        if (profileRes.userprofile != null && profileRes.userprofile.BirthDate != null) {
                            // A server value such as "2001-09-07T00:00:00" is shown as
                            // "07/09/2001", keeping the server's zero padding. The picker fields
                            // get year 2001, month 8 (zero-based) and day 7. dateavailable stays
                            // false when the value has no "T" or no "-".
                            if (profileRes.userprofile.BirthDate.contains("T")) {
                                String dateAndTimeDivided[] = profileRes.userprofile.BirthDate.split("T");

                                if (dateAndTimeDivided[0].contains("-")) {
                                    dateavailable = true;
                                    String dateSplitted[] = dateAndTimeDivided[0].split("-");
                                    String date = dateSplitted[2] + "/" + dateSplitted[1] + "/" + dateSplitted[0];

                                    dateofbirthField.setText(date);


                                    YearOfBirth = Integer.parseInt(dateSplitted[0]);
                                    MonthOfBirth = Integer.parseInt(dateSplitted[1]) - 1;
                                    DayOfBirth = Integer.parseInt(dateSplitted[2]);

                                }


                            }

                        }


                        // Downloads only when no local file was found. Picasso shows the photo
                        // now, and DownloadProfileImage saves it, so later opens use the local
                        // copy.
                        if (needProfileDownload == true && profileRes.userprofile.ProfileImageLink != null && !profileRes.userprofile.ProfileImageLink.equals("")) {
                            Picasso.get().load(profileRes.userprofile.ProfileImageLink).into(profile_image, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBarProfile.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    progressBarProfile.setVisibility(View.INVISIBLE);
                                }
                            });

                            // save this image to the local filesystem. Then each next time use this local file
                            DownloadProfileImage downloadProfileImage = new DownloadProfileImage(UserprofileActivity.this.getApplicationContext());
                            downloadProfileImage.execute(profileRes);

                        }


                        Singleton.instance().storeValueString("isActivate", String.valueOf(profileRes.isActivate));

                        // Hidden first; the paid, plan and expiry rules below decide whether it
                        // shows again.
                        MembershipUpgrade.setVisibility(View.GONE);

                        if (profileRes.isActivate) {
                            memberShipText.setText(getString(R.string.My_profile_Active));
                            memberShipText.setBackground(getDrawable(R.drawable.tallador_corner_round_button));
                            renew_title.setVisibility(View.GONE);

                            CoverageClaimUrl = profileRes.InsuranceClaimsLink;


                            // An explicit false marks the account unpaid and offers pay now; the
                            // flag is cached only when the server sends it.
                            if (profileRes.IsDriveSafePaid != null) {
                                if (!profileRes.IsDriveSafePaid) {
                                    memberShipText.setText(getString(R.string.unpaid));
                                    memberShipText.setBackground(getResources().getDrawable(R.drawable.yellow_corner_round_button));

                                    MembershipUpgrade.setVisibility(View.VISIBLE);
                                    MembershipUpgrade.setText(context.getString(R.string.pay_now));

                                }
                                Singleton.instance().storeValueString("IsDriveSafePaid", String.valueOf(profileRes.IsDriveSafePaid));

                            }


                            if (profileRes.packagePlan != null) {
                                Singleton.instance().storeValueString("packagePlan", String.valueOf(profileRes.packagePlan));

                                // The trial label overrides the unpaid one. Non-trial plans treat
                                // a missing paid flag as paid.
                                if (profileRes.packagePlan == AppConstants.PlanFreemium) {
                                    //trial package
                                    memberShipText.setText(getString(R.string.trial));
                                    MembershipUpgrade.setVisibility(View.VISIBLE);
                                    MembershipUpgrade.setText(context.getString(R.string.upgrade));

                                } else {
                                    //non trial plans, check for coverage
                                    boolean DrivesafePaid = true;
                                    if (profileRes.IsDriveSafePaid == null) {
                                        DrivesafePaid = true;
                                    } else {
                                        DrivesafePaid = profileRes.IsDriveSafePaid;
                                    }

                                    if (profileRes.packagePlan == AppConstants.PlanYearly) {
                                        //check for coverage

                                        boolean AccidentalCoverageTextShow = false;

                                        if (profileRes.AccidentalCoverageTextShow != null) {
                                            AccidentalCoverageTextShow = profileRes.AccidentalCoverageTextShow;
                                        }

                                        // Yearly biker members with no stored birth date get the
                                        // birth-date prompt. Coverage shows only when the server's
                                        // text flag is true and the plan is paid; then the claim
                                        // link and a name hint for the coverage appear.
                                        if (dateavailable == false && profileRes.packageType == AppConstants.PackageBiker) {
                                            //birth date is not available so ask users to enter
                                            askUserToUpdateBirthdate();
                                        }

                                        if (profileRes.packageType == AppConstants.PackageBiker && AccidentalCoverageTextShow && DrivesafePaid) {


                                            //there is coverage, so show insurance claim and also show name has provided for AC
                                            insurance_claim.setVisibility(View.VISIBLE);
                                            usernameLayout.setHint(getString(R.string.My_profile_name_hint_ac));
                                        }
                                    }


                                }

                            }

                        } else if (!profileRes.isActivate) {
                            // An inactive account shows the renew text in place of the package
                            // name, and hides the upgrade button.
                            memberShipText.setText(getString(R.string.My_profile_Inactive));
                            memberShipText.setBackground(getResources().getDrawable(R.drawable.yellow_corner_round_button));
                            packageTitle.setText(getString(R.string.renew));
                            renew_title.setVisibility(View.VISIBLE);
                            MembershipUpgrade.setVisibility(View.GONE);


                        }


                        // Cached through String.valueOf, so a null expiry is stored as "null". The
                        // date text and upgrade check need both an expiry and a plan; a missing
                        // expiry hides the date row.
                        Singleton.instance().storeValueString("ExpiryDate", String.valueOf(profileRes.ExpiryDate));
                        if (profileRes.ExpiryDate != null) {
                            if (profileRes.ExpiryDate != null && profileRes.packagePlan != null) {
                                String ExpiryDate = GetExpiryDate(profileRes.ExpiryDate);
                                expired_date.setText(ExpiryDate);
                                String packagePlan = String.valueOf(profileRes.packagePlan);
                                if (CheckRemainingDaysToShowUpgrade(profileRes.ExpiryDate, packagePlan) && profileRes.isActivate) {
                                    MembershipUpgrade.setVisibility(View.VISIBLE);
                                }

                            }
                        } else {
                            expired_date_body.setVisibility(View.INVISIBLE);
                        }

                        if (profileRes.remainingDays != null) {
                            Singleton.instance().storeValueString("remainingDays", profileRes.remainingDays + "");
                        }
                        // Cached without a null check, so a missing order id is stored as "null".
                        Singleton.instance().storeValueString("DrivesafeOrderId", profileRes.DrivesafeOrderId + "");


                    } else {
                        // AUTH_FAILED refreshes the token once and repeats the load with true; any
                        // other failure note changes nothing on screen.
                        if (profileRes.Note.equals("AUTH_FAILED")) {
                            if (AuthTokenRefreshed != null && AuthTokenRefreshed) {
                                //already refreshed the token. Just show message and return
                                Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                            } else {
                                //need to refresh the token here

                                progressBar.setVisibility(View.VISIBLE);
                                submit_btn.setEnabled(false);
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                                refreshTokenTask.executeThen(NewAuthToken -> {
                                    if (NewAuthToken != null) {
                                        //now set the new authtoken and authenticate again
                                        Singleton.instance().storeValueString("AuthToken", NewAuthToken);
                                        //now call the user profile api again
                                        CallUserProfileAPI(true);

                                    } else {
                                        Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                    }
                                });
                            }
                        }
                    }


                }

            }

            @Override
            public void onFailure(Call<GetprofileReq> call, Throwable t) {

                // A transport failure restores the spinners and, for a normal open, the submit
                // button, but changes no fields.
                progressBar.setVisibility(View.INVISIBLE);

                progressBarProfile.setVisibility(View.INVISIBLE);

                if (null == restarted || (restarted != null && (restarted.equals("null") || restarted.equals("false")))) {

                    submit_btn.setEnabled(true);

                }
            }

        });


    }

    /**
     * Turns the server's yyyy-MM-dd'T'HH:mm:ss text into a bracketed, localized label. English, or
     * a missing language, puts "Till" before the date; Bengali puts it after.
     */
    private String GetExpiryDate(String actualdate) {
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        Date parseddate = null;
        try {
            parseddate = input.parse(actualdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar currCal = Calendar.getInstance();
        currCal.setTime(parseddate);
        String dateText = getCurrentDateInSpecificFormat(currCal);
        // an unknown language keeps the raw date
        String expiry = actualdate;

        String language;
        language = Singleton.instance().fetchValueString("language");


        if (language == null || (language != null && language.equals("null"))) {
            expiry = "( " + getString(R.string.Till) + " " + dateText + " )";
        } else if (language != null && (language.equals(getString(R.string.Change_language_bengali_short)))) {
            expiry = "( " + dateText + " " + getString(R.string.Till) + " )";
        } else if (language != null && (language.equals(getString(R.string.Change_language_english_short)))) {
            expiry = "( " + getString(R.string.Till) + " " + dateText + " )";
        }


        return expiry;
    }

    /**
     * TimeUnit.convert truncates toward zero, so 7 days and 23 hours counts as 7. The result is
     * negative when date1 is earlier than date2.
     */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date1.getTime() - date2.getTime();
        return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    }

    /**
     * Decides whether to offer an upgrade from the whole days left until expiry. Plan 2 shows it
     * within 7 days and plan 3 within 60; already-expired dates (negative days) also qualify. With
     * 10 days left, plan 2 gives false and plan 3 gives true. Other plans, or a parse failure,
     * give false.
     */
    private boolean CheckRemainingDaysToShowUpgrade(String expiryDate, String packagePlan) {
        String TimeNow = TimeTasks.GetUtcTime();

        SimpleDateFormat nowformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        Date nowDate = null, expiryDate1 = null;
        boolean ShowUpgrade = false;
        try {
            // The current time comes as text in the millisecond pattern and is parsed back, so
            // both dates are compared as Date instants.
            nowDate = nowformat.parse(TimeNow);

            expiryDate1 = inputFormat.parse(expiryDate);

            long days = getDateDiff(expiryDate1, nowDate, TimeUnit.DAYS);


            if (null != packagePlan) {
                if (Integer.parseInt(packagePlan) == 2) {
                    //Check if 7 days left
                    if (days <= 7) {
                        ShowUpgrade = true;
                    } else {
                        ShowUpgrade = false;
                    }
                }
                if (Integer.parseInt(packagePlan) == 3) {
                    //Check if 60 days left
                    if (days <= 60) {
                        ShowUpgrade = true;
                    } else {
                        ShowUpgrade = false;
                    }
                }
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ShowUpgrade;
    }

    /**
     * Opens the role picker as a bottom sheet using the shared list layout. If no role is known
     * yet, it first falls back to the cached "UserRole", or to driver (0) when none is cached.
     */
    private void openDialog() {
        // Create the dialog view
        View view = getLayoutInflater().inflate(R.layout.city_list_bottom_sheet, null);
        // Initialize the dialog
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        // Set content view
        dialog.setContentView(view);
        //find list view
        BottomSheetListView lv = dialog.findViewById(R.id.citylistViewBtmSheet);
        //create custom adapter object
        UserRoleAdapter adapter = new UserRoleAdapter(getApplicationContext(), userRoleList);
        //set adapter to the list view
        lv.setAdapter(adapter);

        if (selectedRole == -1) {
            selectedRole = 0;
            String fetchValueString = Singleton.instance().fetchValueString("UserRole");
            if (fetchValueString != null) {
                selectedRole = Integer.parseInt(fetchValueString);
            }
        }

        //this is the listener for the list view
        //implement one click for the item in the list view
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view1, int position, long id) {
                // The list position becomes the role id, which holds because the list order
                // matches TypeId.
                selectedRole = position;
                adapter.notifyDataSetChanged();
                dialog.dismiss();

                if (userRoleList.get(position).TypeId == 0) {
                    roleName.setText(getString(R.string.driver));
                } else {
                    roleName.setText(getString(R.string.vehicle_owner));
                }
            }
        });
        dialog.show();
    }


    /**
     * A missing cached type counts as 2; otherwise the stored text is parsed as an integer.
     */
    private int getPackageType() {

        int packageTypeInt = 0;
        String packageType = Singleton.instance().fetchValueString("packageType");
        if (packageType != null) {
            packageTypeInt = Integer.parseInt(packageType);
        } else {
            packageTypeInt = 2;
        }

        return packageTypeInt;

    }

    public void showCoverageClaim(Context context, Activity activity) {

        // The link comes from the profile response and is empty until an active membership has
        // loaded it; ACTION_VIEW hands it to whatever app handles that URI.
        Uri uri = Uri.parse(CoverageClaimUrl);


        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);

    }

    private boolean CheckIfFeatureAvailable(Integer selectedFeatureId) {

        boolean isFeatureAvailable = false;

        // Reports whether the feature is present at all for this user; onCreate hides the
        // organization row when it is not.
        isFeatureAvailable = GetSavedData.IsFeatureAvailable(getApplicationContext(), selectedFeatureId);

        return isFeatureAvailable;
    }

    private boolean CheckIfFreeFeatureAvailable(Integer selectedFeatureId) {

        boolean isFeatureAvailable = false;

        // Reports whether the feature is available without payment; when it is not, onCreate draws
        // the organization row locked.
        isFeatureAvailable = GetSavedData.IsFreeFeatureAvailable(getApplicationContext(), selectedFeatureId);

        return isFeatureAvailable;
    }

    private void ShowLockScreenToPay() {

        // Both the organization row and its lock icon route here; the shared lock task uses
        // progressBar as its spinner.
        FeatureLockTask.CheckUserRole(UserprofileActivity.this, getApplicationContext(), UserprofileActivity.this, progressBar);
    }
}
