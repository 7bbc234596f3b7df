/*
 * Shows the summary of a finished trip and moves the user on from it. onCreate resets static
 * trip-state flags, formats the trip values passed as Intent extras, and hides each panel whose
 * value is missing or under its threshold. Button handlers call three Retrofit endpoints (premium
 * route map, speed-breaker data, trip feedback), and each one retries once after a token refresh
 * on AUTH_FAILED. A voice toggle starts or stops the speech service, chaining permission requests
 * through codes 115, 116 and 118. HasUserInteracted, set by the handlers and by onPause, decides
 * whether a 10-second timer returns the user to HomeActivity.
 */
package com.tallador.digitaldriver.Screens.TripInfo;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.BroadcastReceivers.Launcherbroadcastreceiver.ExitActivity;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.GeneralModelClasses.UpdatetripfeedbackReq;
import com.tallador.digitaldriver.GeneralModelClasses.UpdatetripfeedbackRes;
import com.tallador.digitaldriver.InternetNetwork.ConnectionStateMonitor;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.AppSettings.AppsettingsActivity;
import com.tallador.digitaldriver.Screens.ConfirmUpdate.ConfirmfbupdateActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.Insight.InsightActivity;
import com.tallador.digitaldriver.Screens.SpeedbreakerMap.SpeedbreakerMapActivity;
import com.tallador.digitaldriver.Screens.TripDetails.modelClasses.GetSpeedbreaker;
import com.tallador.digitaldriver.Screens.TripDetails.modelClasses.GetSpeedbreakerData;
import com.tallador.digitaldriver.Screens.TripDetails.modelClasses.getMapForPremiumUserReq;
import com.tallador.digitaldriver.Screens.TripDetails.modelClasses.getMapForPremiumUserRes;
import com.tallador.digitaldriver.Screens.VoiceCommandList.CommandListDialogFragment;
import com.tallador.digitaldriver.Services.SpeechRecognitionListener.SpeechRecognitionListener;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Sqlitedb.SaveSqlitedbData;
import com.tallador.digitaldriver.Task.EvidenceTasks;
import com.tallador.digitaldriver.Task.FeatureLockTask;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.InternetConnectionObserver;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.SingletonTask;
import com.tallador.digitaldriver.Task.TripDetailsTasks;
import com.tallador.digitaldriver.Task.UpdateContentProviderData;
import com.tallador.digitaldriver.Task.UploadShakeEventData;
import com.tallador.digitaldriver.Task.VoiceCommandTask;
import com.tallador.digitaldriver.Task.changeLanguage;
import com.tallador.digitaldriver.UIControl.CircularProgressBarForDetails;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnMapReadyCallback so that both the map fragment found at startup and the one looked
 * up again in ViewMap report to the same onMapReady, which draws whatever route data the fields
 * hold at that moment.
 */
public class TripinfoActivity extends AppCompatActivity implements OnMapReadyCallback {
    TextView feedbackText;
    LinearLayout FaceAvailablePercentage_body,totalShakeCount_body,speedbreaker_body,map_button_layout;
    TextView totalShakeCount,FaceAvailablePercentage_title,FaceAvailablePercentage,distance_title,distance,LocationAvailablePercentage_title,LocationAvailablePercentage;
    CircularProgressBarForDetails trip_score_details,trip_score_details_default ;
    String tripdate,triplength,drowsiness,tipscore;
    String maxspeed,EvidenceId;
    private TextView textTripScore;
    private TextView textonPhone;
    ProgressBar progressBar,progressBar2;
    LinearLayout LocationAvailablePercentage_body;
    BottomNavigationView bottomNavigationView;
    RelativeLayout edit_body_main,feedbackbody;
    private LinearLayout ll_ti_accEvidence;
    private TextView tv_ti_accEvidence;
    /**
     * Static so that changeSAtoBlack, changeSAtoDefault and startTalkingReceiver can reach it
     * through the class name. It is reassigned on every onCreate, so it always points at the most
     * recently created screen's view.
     */
    public static LottieAnimationView speechAnimationView;
    ProgressDialog progressDialog;
    private FirebaseUser mCurrentUser;
    private FirebaseAuth mAuth;
    TextView speedbreakerCount,overSpeed;
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    private RelativeLayout mapBody;
    /**
     * isInternet starts false and is changed only by the ConnectionStateMonitor observer. Until
     * the first callback arrives, the voice toggle shows the offline dialog and the feedback
     * submit button does nothing.
     */
    private boolean mLocationPermissionGranted,isInternet=false;
    private List<LatLng> roadLatlan;
    /**
     * routeString and speedString come from the Intent. roadString is set only by a successful
     * premium-map response, which also overwrites routeString. onMapReady draws when routeString
     * is present or roadString is non-null.
     */
    private String mapLatlong,roadString,routeString,speedString;
    private TextView nointernetText ;
    AlertDialog alertDialog;
    ProgressBar evidence_loading;
    RelativeLayout edit_btn_body;
    ProgressBar edit_progress;
    private LinearLayout edit_body;
    RelativeLayout circular_body;
    ImageView edit_btn;
    private int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;
    AlertDialog  evidenceAlertDialog;
    JSONObject finalLatlong;
    /**
     * The trip id is read from the Singleton store, not from the Intent. All three API calls run
     * Integer.parseInt on it, so the stored value must be a plain integer string or the call
     * throws before any request is sent.
     */
    String tripid;
    /**
     * A boxed flag that the 10-second timer reads when it fires. Every click handler, the back and
     * up paths, giveFeedback and onPause set it to true, and nothing sets it back to false after
     * onCreate.
     */
    Boolean HasUserInteracted = false;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialises the Singleton with the application context. Every later Singleton.instance()
        // call without arguments in this class relies on this call having run first.
        Singleton.instance(getApplicationContext());
        String language = Singleton.instance().fetchValueString("language");
        // Picks the locale from the stored short language code. A missing value or the text "null"
        // falls back to English, and any other stored code leaves the locale untouched. All of
        // this runs before setContentView, so the layout is inflated after the locale call.
        if(language != null && !language.equals("null") ){
            if(language.equals(getString(R.string.Change_language_bengali_short))){
                changeLanguage.setLocale(TripinfoActivity.this,getString(R.string.Change_language_bengali_short).toLowerCase()); // For bengali
            }
            else  if(language.equals(getString(R.string.Change_language_english_short))) {
                changeLanguage.setLocale(TripinfoActivity.this, getString(R.string.Change_language_english_short).toLowerCase()); // For English
            }
        }
        else{
            changeLanguage.setLocale(TripinfoActivity.this,getString(R.string.Change_language_english_short).toLowerCase()); // For English
        }

        setContentView(R.layout.activity_tripinfo);

        mAuth = FirebaseAuth.getInstance();
        mCurrentUser = mAuth.getCurrentUser();
        // Clears the static trip-time flags on HomeActivity now that the trip is over, with
        // SleepAlertEnabled put back to true. It also resets the location queue to an empty list
        // and its insert counter to zero.
        HomeActivity.isNowCameraActivity = false;
        HomeActivity.isTripStartedNormal=false;
        HomeActivity.HighSpeedWarningFeature =  false;
        HomeActivity.SpeedBreakerWarningFeature = false;
        HomeActivity.DrowsinessDetectionFeature = false;
        HomeActivity.SleepAlertEnabled = true;
        HomeActivity.ShakeDetectionFeature = false;
        AppConstants.q_insert_Counter = 0;
        AppConstants.locationQueue = new LinkedList<>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading..");

        HomeActivity.isAutoTripStarted = false;
        // Sets the accident-stop guard flag back to true as part of the same reset.
        AppConstants.stopTripForAccidentDetectedOnce = true;

        HasUserInteracted = false;

        //Update trip running state in the content provider
        UpdateContentProviderData.UpdateTripRunning(getApplicationContext());

        feedbackText = findViewById(R.id.trip_feedback);
        TextView tripDate = findViewById(R.id.trip_date);
        TextView tripLength = findViewById(R.id.trip_length);
        TextView onDrowsiness = findViewById(R.id.onDrowsiness);
        TextView totalPassenger = findViewById(R.id.totalPassenger);
        trip_score_details =  findViewById(R.id.circular_score_details);
        trip_score_details_default =  findViewById(R.id.circular_score_details_default);
        distance=findViewById(R.id.distance);
        distance_title=findViewById(R.id.distance_title);
        speedbreaker_body=findViewById(R.id.speedbreaker_body);
        speedbreakerCount=findViewById(R.id.speedbreakerCount);
        overSpeed=findViewById(R.id.overSpeed);



        CheckBox checkbox_lowlight = findViewById(R.id.checkbox_lowlight);
        CheckBox checkbox_gNLvoice = findViewById(R.id.checkbox_glass);
        TextView maxSpeed = findViewById(R.id.maxSpeed);
        TextView title_maxSpeed=findViewById(R.id.maxSpeed_title);

        ll_ti_accEvidence = findViewById(R.id.ll_ti_accEvidence);
        tv_ti_accEvidence = findViewById(R.id.tv_ti_accEvidence);

        edit_body_main=findViewById(R.id.edit_body_main);
        edit_progress=findViewById(R.id.edit_progress);
        edit_btn=findViewById(R.id.edit_btn);
        edit_btn_body=findViewById(R.id.edit_btn_body);

        Intent intent = getIntent();
        String tripDateStr = intent.getStringExtra("trip_date");
        String tripLengthStr = intent.getStringExtra("trip_length");
        String onDrowsinessStr = intent.getStringExtra("onDrowsiness");
        String tripScoreStr = intent.getStringExtra("trip_score");
        String totalPTrip = intent.getStringExtra("totalPTrip");
        String maxSpeedStr =intent.getStringExtra("maxSpeed");
        String totalPassengerStr = intent.getStringExtra("totalPassenger");
        String EvidenceType=intent.getStringExtra("EvidenceType");
        String numMaxSpeed=intent.getStringExtra("numMaxSpeed");
        // getExtras() must be non-null here, so this screen has to be started with extras. " Km"
        // is appended before the null check below, so a missing Distance extra produces the text
        // "null Km", but the distance views are then hidden.
        String distanceStr = getIntent().getExtras().getString("Distance");
        distanceStr=distanceStr +" Km";
        String FaceAvailablePercentage = getIntent().getExtras().getString("FaceAvailablePercentage");
        String LocationAvailablePercentage = getIntent().getExtras().getString("LocationAvailablePercentage");
        String totalShakeCount = getIntent().getExtras().getString("totalShakeCount");
        String recordVideo = intent.getStringExtra("RecordVideo");
        // Boolean.parseBoolean yields true only for the text "true" in any letter case. A missing
        // or "null" isMapShow extra therefore counts as false and hides the map button below.
        Boolean isMapShow = Boolean.parseBoolean(getIntent().getExtras().getString("isMapShow"));
        String SpeedbreakerCounter=getIntent().getExtras().getString("SpeedbreakerCounter");


        // Distances under one are shown as "< 1 Km". For example, "0.4" becomes "< 1 Km", while
        // "3.456" stays "3.456 Km". A non-numeric Distance extra makes parseDouble throw
        // NumberFormatException.
        if (getIntent().getExtras().getString("Distance") != null && !getIntent().getExtras().getString("Distance").equals("null")) {
            if (Double.parseDouble(getIntent().getExtras().getString("Distance")) < 1) {
                distanceStr="< 1 Km";
            }
            distance.setVisibility(View.VISIBLE);
            distance_title.setVisibility(View.VISIBLE);

        } else {
            distance.setVisibility(View.GONE);
            distance_title.setVisibility(View.GONE);
        }
        distance.setText(distanceStr);
        EvidenceId = getIntent().getExtras().getString("EvidenceId");

        routeString = intent.getStringExtra("routeString");
        speedString = intent.getStringExtra("speedString");
        // routeString and speedString are kept in fields because onMapReady reads them later,
        // after the map loads.
        tripid=Singleton.instance().fetchValueString("tripid");

        // Remove 0.0 and replace with 0.00
        if (maxSpeedStr.equals("0.0")) {
            maxSpeedStr = "0.00";
        }


        // The evidence panel is shown when EvidenceType contains "1" or "2" and a stored
        // EvidenceNow value exists. Premium users also need RecordVideo to be "true". For example,
        // a premium user with RecordVideo "false" has the panel hidden, while a non-premium user
        // sees it whenever the first two conditions hold. In all other cases the panel keeps its
        // layout default visibility.
        if (EvidenceType != null && (EvidenceType.contains("2") || EvidenceType.contains("1"))) {
            String EvidenceNow = SingletonTask.GetString("EvidenceNow");
            if (EvidenceNow != null && !EvidenceNow.equals("null")) {
                ll_ti_accEvidence.setVisibility(View.VISIBLE);

                //premium users see the evidence only when video was recorded
                String isPremiumUser = Singleton.instance().fetchValueString("isPremiumUser");
                if (isPremiumUser != null && !isPremiumUser.equals("null") && Boolean.parseBoolean(isPremiumUser) ) {
                    if (recordVideo != null && !recordVideo.equals("null")) {
                        if (Boolean.parseBoolean(recordVideo)) {
                            //show accident evidence
                            ll_ti_accEvidence.setVisibility(View.VISIBLE);
                        } else {
                            ll_ti_accEvidence.setVisibility(View.GONE);
                        }
                    } else {
                        ll_ti_accEvidence.setVisibility(View.GONE);
                    }
                }
            }
        }

        // numMaxSpeed is shown as-is in the overSpeed field, and "0" is shown when the extra is
        // missing or is the text "null".
        if (numMaxSpeed != null && !numMaxSpeed.equals("null"))
        {
            overSpeed.setText(numMaxSpeed);

        }
        else
        {
            overSpeed.setText("0");
        }



        // EvidenceNow is read again at click time instead of reusing the value from startup.
        // progressBar2 is assigned further down in onCreate, which finishes before any click can
        // be delivered. The spinner is hidden again by downloadEvidenceReceiver when the download
        // result is broadcast.
        ll_ti_accEvidence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HasUserInteracted = true;

                String EvidenceNow = SingletonTask.GetString("EvidenceNow");

                // view evidence
                progressBar2.setVisibility(View.VISIBLE);
                EvidenceTasks.showEvidence(TripinfoActivity.this, getApplicationContext(), evidenceAlertDialog, progressBar2, EvidenceNow);
            }
        });


        // The first ten characters must be in yyyy-MM-dd form; they are reformatted as "dd MMM,
        // yyyy". A parse failure leaves the date part empty, so the label starts with ", ".
        if (tripDateStr != null) {
            String tripDateString = tripDateStr.substring(0, 10);
            SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            SimpleDateFormat newsdf = new SimpleDateFormat("dd MMM, yyyy",Locale.ENGLISH);
            String newTripDateString;
            try {
                java.util.Date parsedDate = spf.parse(tripDateString);
                newTripDateString = newsdf.format(parsedDate);
            } catch (ParseException e) {
                e.printStackTrace();
                newTripDateString = "";
            }

            // The time is taken from index 11 up to three characters before the end. That text
            // must still begin with a full hh:mm:ss, otherwise the time becomes an empty string.
            // Because parsing is lenient, "14:05:30" formats as "02:05 PM".
            String time = tripDateStr.substring(11, tripDateStr.length()-3);


            SimpleDateFormat spf2 = new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH);
            SimpleDateFormat newsdf2 = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);

            String newTime;
            try {
                java.util.Date parsedTime = spf2.parse(time);
                newTime = newsdf2.format(parsedTime);
            } catch (ParseException e) {
                e.printStackTrace();
                newTime = "";
            }
            tripDate.setText(newTripDateString+", "+newTime);


        }

        // The length string needs at least two space-separated tokens, because index 1 is read. In
        // the "Day" form the numbers sit at tokens 0, 2, 4 and 6. They are printed as day, hour,
        // minute and second, whatever the local variable names suggest. Zero days and zero hours
        // give "12 Min 40 Sec"; zero days and 2 hours give "2 Hour 5 Min"; one day or more gives
        // "1 Day 3 Hour 20 Min". Any other layout is displayed unchanged.
        if (tripLengthStr != null) {

            String[] tripLengthArray = tripLengthStr.split(" ");
            if (tripLengthArray[1].equals("Day")){
                int d = Integer.parseInt(tripLengthArray[0]);
                int m = Integer.parseInt(tripLengthArray[2]);
                int h = Integer.parseInt(tripLengthArray[4]);
                int s = Integer.parseInt(tripLengthArray[6]);


                if (d == 0 && (m == 0)){

                    tripLengthStr = h+ " Min " + s + " Sec";
                }
                else if (d == 0 && m > 0){
                    tripLengthStr = m + " Hour " + h +" Min";
                }
                else if (d > 0){
                    tripLengthStr = d + " Day " + m + " Hour " + h +" Min";
                }
            }
            else if (tripLengthArray[0].equals("D:")){

                int d = Integer.parseInt(tripLengthArray[1]);
                int m = Integer.parseInt(tripLengthArray[3]);
                int h = Integer.parseInt(tripLengthArray[5]);
                int s = Integer.parseInt(tripLengthArray[7]);

                if (d == 0 && (m == 0)){

                    tripLengthStr = h+ " Min " + s + " Sec";
                }
                else if (d == 0 && m > 0){
                    tripLengthStr = m + " Hour " + h +" Min";
                }
                else if (d > 0){
                    tripLengthStr = d + " Day " + m + " Hour " + h +" Min";
                }

            }


        }
        tripLength.setText(tripLengthStr);
        onDrowsiness.setText( onDrowsinessStr);
        // A missing passenger count is shown as "0". A missing drowsiness count, by contrast, is
        // passed to setText as null.
        totalPassenger.setText(totalPassengerStr != null ? totalPassengerStr : "0");

        // The default ring is drawn full, at 100, in light gray with white text, while
        // trip_score_details shows the actual score. Float.parseFloat throws if the trip_score
        // extra is missing or not numeric.
        trip_score_details_default.setProgress(100);
        trip_score_details_default.setTextColor(Color.WHITE);
        trip_score_details_default.setProgressColor(getColor(R.color.light_gray));

        trip_score_details.setProgress(Float.parseFloat(tripScoreStr));
        maxSpeed.setText(maxSpeedStr + " Km/H");

        getSupportActionBar().setTitle(getString(R.string.Trip_information_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FaceAvailablePercentage_body = findViewById(R.id.FaceAvailablePercentage_body);
        this.FaceAvailablePercentage = findViewById(R.id.FaceAvailablePercentage);
        // Face availability is shown only when it is below 90, formatted to two decimals; for
        // example, "87.456" becomes "87.46 %". A value of 90 or more, a missing value, an empty
        // value or the text "null" hides the whole panel.
        if (FaceAvailablePercentage != null && !FaceAvailablePercentage.equals("null") && !FaceAvailablePercentage.isEmpty()) {

            float FaceAvailablePercent = Float.parseFloat(FaceAvailablePercentage);

            if (FaceAvailablePercent < 90) {
                FaceAvailablePercentage = String.format(Locale.ENGLISH,"%.2f", FaceAvailablePercent) + " %";
                this.FaceAvailablePercentage.setText(FaceAvailablePercentage);
            } else {
                FaceAvailablePercentage_body.setVisibility(View.GONE);
            }
        } else {
            FaceAvailablePercentage_body.setVisibility(View.GONE);
        }

        String packageTypeStr = Singleton.instance().fetchValueString("packageType");
        // An unset package type counts as 2. For the biker package the face panel is hidden even
        // if the percentage branch above showed it.
        int packageType = packageTypeStr != null ? Integer.parseInt(packageTypeStr) : 2;

        if (packageType == AppConstants.PackageBiker) {
            FaceAvailablePercentage_body.setVisibility(View.GONE);
        }

        totalShakeCount_body = findViewById(R.id.totalShakeCount_body);
        this.totalShakeCount = findViewById(R.id.totalShakeCount);
        // The shake count is shown only above 3: "4" displays 4, while "3", an empty value or a
        // missing value hides the panel. A non-integer value makes parseInt throw.
        if (totalShakeCount != null && !totalShakeCount.equals("null") && !totalShakeCount.isEmpty()) {
            Integer totalShakeCountInt = Integer.parseInt(totalShakeCount);

            if (totalShakeCountInt > 3) {
                this.totalShakeCount.setText(String.valueOf(totalShakeCountInt));
            } else {
                totalShakeCount_body.setVisibility(View.GONE);
            }
        } else {
            totalShakeCount_body.setVisibility(View.GONE);
        }


        nointernetText = findViewById(R.id.nointernetText);

        String stopTripFromLauncherApp = getIntent().getExtras().getString("stopTripFromLauncherApp");

        boolean stopTripFromLauncher = false;
        // stopTripFromLauncher is true only when the extra is exactly "true". It picks the
        // 1-second return to the launcher below and suppresses the evidence upload in the
        // connectivity observer.
        if (stopTripFromLauncherApp != null && !stopTripFromLauncherApp.equals("null") && stopTripFromLauncherApp.equals("true")) {
            stopTripFromLauncher = true;
        }
        getLifecycle().addObserver(new InternetConnectionObserver(getApplicationContext()));


        // The lambda below needs an effectively final local variable, so the flag is copied once
        // here after its last assignment.
        boolean finalStopTripFromLauncher = stopTripFromLauncher;
        // On every connect callback the observer hides the offline banner, sets isInternet,
        // uploads queued offline trips when the stored requestSqliteData flag is "true", and
        // uploads shake-event data. Stored evidence is also uploaded when requestSDEvidence is
        // "true", unless the trip was stopped from the launcher. Disconnecting only shows the
        // banner and clears isInternet.
        new ConnectionStateMonitor(this).observe(this, isConnected -> {
            if (isConnected) {
                nointernetText.setVisibility(View.GONE);
                isInternet = true;
                Boolean requestSqliteData = Boolean.parseBoolean(Singleton.instance().fetchValueString("requestSqliteData"));
                if (requestSqliteData != null && requestSqliteData) {
                    SaveSqlitedbData.submitOfflineTrips(getApplicationContext());
                }
                Boolean requestSDEvidence = Boolean.parseBoolean(Singleton.instance().fetchValueString("requestSDEvidence"));
                if (requestSDEvidence != null && requestSDEvidence) {
                    if (!finalStopTripFromLauncher) {  // if trip not stopped from launcher app then upload evidence
                        SaveSqlitedbData.submitEvidenceData(this.getApplicationContext(), false);
                    }
                }

                //Upload phone shake events data
                new UploadShakeEventData(getApplicationContext()).execute();

            } else {
                nointernetText.setVisibility(View.VISIBLE);
                isInternet =false;
            }
        });


        map_button_layout = findViewById(R.id.map_button_layout);
        // Without a route, or when isMapShow is false, the map button is hidden together with the
        // maximum-speed title and value.
        if (routeString == null || routeString.equals("null") || !isMapShow) {
            map_button_layout.setVisibility(View.GONE);
            title_maxSpeed.setVisibility(View.GONE);
            maxSpeed.setVisibility(View.GONE);

        }
        progressBar2 = findViewById(R.id.spinner);
        // progressBar2 is the screen-level spinner shared by the evidence viewer, the premium map
        // request, onMapReady and the feature lock screen.
        progressBar2.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.tallador_color), PorterDuff.Mode.SRC_IN);

        map_button_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar2.setVisibility(View.VISIBLE);

                HasUserInteracted = true;
                // Starts the first attempt with REFRESHED false, which allows one token refresh
                // and one retry inside getMapForPremiumUser.
                getMapForPremiumUser(view,tripid,false);
            }
        });

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The fragment is looked up in the activity's fragment manager. When the layout holds one,
        // onMapReady runs for it as well, not only for the dialog map opened by ViewMap.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

         finalLatlong  = new JSONObject();

        speechAnimationView =findViewById(R.id.speechAnimationView);
        speechAnimationView  .setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                HasUserInteracted = true;

                // The speech icon toggles the speech service. When the service is not started and
                // the device is online, the command list is shown and the service is started. When
                // offline, a non-cancellable dialog explains that voice commands need a
                // connection, and its own close button dismisses it. When the service is already
                // started, it is stopped.
                if (!isMyServiceRunning(SpeechRecognitionListener.class)) {
                    if (isInternet) {
                        CommandListDialogFragment commandList = new CommandListDialogFragment();
                        commandList.show(getSupportFragmentManager(), "commandList");
                        startVoiceCommand();
                    } else {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(v.getContext(), R.style.MyDialogTheme);
                        View view = LayoutInflater.from(v.getContext()).inflate(R.layout.offline_voice, null, false);
                        builder1.setView(view);

                        AlertDialog d = builder1.create();
                        d.setCanceledOnTouchOutside( false );
                        d.show();
                        ImageView cancel_button = view.findViewById(R.id.cancel_offline_voice);
                        cancel_button.setOnClickListener(v1 -> {
                            d.dismiss();
                        });
                    }
                } else {
                    stopVoiceCommand();
                }

            }
        });

        // The speed-breaker panel and its edit button are shown only for a count of 1 or more,
        // with the edit spinner hidden. For "0", a missing value or the text "null", both are set
        // INVISIBLE, which keeps their space in the layout. A non-integer count makes parseInt
        // throw.
        if ((SpeedbreakerCounter != null) && (!SpeedbreakerCounter.equals("null")))
        {
            if (Integer.parseInt(SpeedbreakerCounter) < 1)
            {

                speedbreaker_body.setVisibility(View.INVISIBLE);
                edit_body_main.setVisibility(View.INVISIBLE);
            }
            else
            {

                speedbreaker_body.setVisibility(View.VISIBLE);
                speedbreakerCount.setText(SpeedbreakerCounter);
                edit_body_main.setVisibility(View.VISIBLE);
                edit_progress.setVisibility(View.INVISIBLE);
                edit_btn_body.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            speedbreaker_body.setVisibility(View.INVISIBLE);
            edit_body_main.setVisibility(View.INVISIBLE);
        }


        // Paints the speech icon to match the service state: its own colours while the service is
        // started, black otherwise. onResume repeats this check.
        if(isMyServiceRunning(SpeechRecognitionListener.class)) {
            changeSAtoDefault();
        } else {
            changeSAtoBlack();
        }
        circular_body = findViewById(R.id.circular_body);
        circular_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                HasUserInteracted = true;
                // Opens InsightActivity only when driving insight is available as a free feature
                // for this user; otherwise FeatureLockTask decides what to show.
                Boolean userFeatureAvailable = CheckIfFreeFeatureAvailable(AppConstants.feature_driving_insight);
                if(userFeatureAvailable){
                    Intent i = new Intent(TripinfoActivity.this, InsightActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);

                } else {
                    // Feature is locked, show the featureLocked screen
                    ShowLockScreenToPay();
                }
            }
        });



        HomeActivity.isAutoTripStarted = false;
        HomeActivity.isNowCameraActivity = false;


        edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HasUserInteracted = true;
                // The speed-breaker map is gated the same way as insight. When the feature is
                // available, the trip's stored id and the counter from the Intent are sent to
                // GetSpeedBreakerData.
                Boolean userFeatureAvailable = CheckIfFreeFeatureAvailable(AppConstants.feature_speed_breaker_map);
                if(userFeatureAvailable){
                    GetSpeedBreakerData(view,tripid,SpeedbreakerCounter,false);
                } else {
                    // Feature is locked, show the featureLocked screen
                    ShowLockScreenToPay();
                }

            }
        });
        // When the trip was stopped from the launcher, the launcher's launch intent is started
        // after 1000 ms on a main-thread Handler, and no interaction check is made. Otherwise a
        // Timer fires once after 10000 ms on its own background thread and returns to HomeActivity
        // only if HasUserInteracted is still false. Because onPause sets the flag, leaving the
        // screen or covering it with another activity stops that return.
        if (stopTripFromLauncher) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Return to the launcher app
                    Intent LaunchIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.tallador.digitaldriverlauncher");
                    LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getApplicationContext().startActivity(LaunchIntent);
                }
            }, 1000);
        } else {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!HasUserInteracted) {
                        Intent i = new Intent(TripinfoActivity.this, HomeActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);

                    }
                }
            }, 10000);
        }
    }

    /**
     * Sends phone, auth token, the API key from resources, the numeric trip id and the phone
     * again. The map opens only when the reply succeeds and allows the map; if the map is not
     * allowed, the button is hidden. REFRESHED limits the AUTH_FAILED path to one token refresh
     * followed by one retry, so a second AUTH_FAILED, or a refresh that yields null, only logs.
     */
    private void getMapForPremiumUser(View view ,String tripid, Boolean REFRESHED) {

        String Phone = Singleton.instance().fetchValueString("phone");
        String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey =  getString(R.string.api_key);
        Integer TripId = Integer.parseInt(tripid);

        Api.getClient().GetMapForPremiumUser(Phone, AuthToken, apiKey, TripId, Phone ).enqueue(new Callback<getMapForPremiumUserReq>() {
            @Override
            public void onResponse(Call<getMapForPremiumUserReq> call, Response<getMapForPremiumUserReq> response) {
                // An HTTP error status or a body without data hides the spinner and stops.
                if (!response.isSuccessful()) {

                    progressBar2.setVisibility(View.INVISIBLE);
                    return;
                }
                if (response.body().getData() != null) {
                    getMapForPremiumUserRes UpdateProfRes = response.body().getData();
                    if (UpdateProfRes.Success) {

                        if (UpdateProfRes.isMapShow) {

                            // The road and route strings are replaced only together, and only when
                            // the reply carries a road string. Otherwise the route from the Intent
                            // is kept for drawing.
                            if (UpdateProfRes.roadString != null) {

                                roadString = UpdateProfRes.roadString;
                                routeString = UpdateProfRes.routeString;
                            }

                            ViewMap(view);

                        } else {

                            map_button_layout.setVisibility(View.GONE);

                        }
                    } else {

                        if (UpdateProfRes.Note.equals("AUTH_FAILED")) {

                            if (REFRESHED != null && REFRESHED) {
                                Log.i("auth_issue", "GetMapForPremiumUser");
                                return;
                            } else {
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                                // The new token is stored in the Singleton before the retry,
                                // because the retry reads AuthToken from there rather than
                                // receiving it as an argument.
                                refreshTokenTask.executeThen(NewAuthToken -> {
                                    if (NewAuthToken != null) {
                                        Singleton.instance().storeValueString("AuthToken", NewAuthToken);
                                        getMapForPremiumUser(view,tripid, true);
                                    } else {
                                        Log.i("auth_issue", "GetMapForPremiumUser");

                                    }
                                });
                            }
                        } else {
                            Log.i("auth_issue", "GetMapForPremiumUser");
                            return;
                        }
                    }
                } else {

                    progressBar2.setVisibility(View.INVISIBLE);
                }
            }



            @Override
            public void onFailure(Call<getMapForPremiumUserReq> call, Throwable t) {

                progressBar2.setVisibility(View.INVISIBLE);

            }
        });


    }

    /**
     * Builds the map dialog and looks the map fragment up again in the activity's fragment
     * manager, because the cancel listener may have removed the earlier one. The progressBar field
     * is repointed at this dialog's spinner, which onMapLoaded hides. The dialog is shown only
     * while the activity is not finishing.
     */
    private void ViewMap(View view) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            View v = LayoutInflater.from(this).inflate(R.layout.trip_map_view, null, false);
            ImageView close = v.findViewById(R.id.cancel_map_view);

            mapBody = v.findViewById(R.id.mapBody);

            mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);

            builder.setView(v);
            alertDialog = builder.create();
            if (!isFinishing()) {
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
            if (mapFragment != null) {
                mapFragment.getMapAsync(this);
            }

            progressBar = v.findViewById(R.id.spinner);
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.tallador_color), PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.VISIBLE);

            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // cancel() is used instead of dismiss() so that the cancel listener below
                    // runs.
                    alertDialog.cancel();
                }
            });
            // The map fragment is removed when the dialog is cancelled, by this button or by
            // back, which detaches it from the activity's fragment manager.
            alertDialog.setOnCancelListener(dialog -> {
                if (mapFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(mapFragment).commit();
                }
            });


        }

    /**
     * Returns the directory's files sorted by name with plain string comparison, so "img10" sorts
     * before "img2". Returns null when the directory does not exist. listFiles can also return
     * null, and that null is passed through. Arrays with zero or one entry are returned as they
     * are.
     */
    public File[] traverse(File dir)  {
        if(dir.exists()) {
            File[] files = dir.listFiles();
            if (files!=null && files.length>1) {
                Arrays.sort(files, new Comparator<File>(){
                    public int compare(File f1, File f2)
                    {
                        return f1.getName().compareTo(f2.getName());
                    } });
            }
            return files;
        }
        return null;
    }

    //this function changes speech Animation to Black color
    private void changeSAtoBlack() {

        // Matches every layer under "base" and tints it with a solid black SRC_ATOP colour filter,
        // which marks the voice service as stopped.
        TripinfoActivity.speechAnimationView.addValueCallback(
                new KeyPath("base", "**"),
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                    }
                }
        );

    }

    private void changeSAtoDefault() {

        // Matches every layer ("**") and returns null for the colour filter, so the animation is
        // drawn without the black tint and shows its own colours.
        TripinfoActivity.speechAnimationView.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {


                        return null;
                    }
                }
        );

    }


    /**
     * Reverses startVoiceCommand: the icon goes black, the service is stopped and the shared
     * isVoiceStarted flag is cleared. The stream muted at start is unmuted only when the ringer is
     * not in silent mode; on API levels above Q it is the notification stream, otherwise the ring
     * stream.
     */
    private void stopVoiceCommand() {
        changeSAtoBlack();
        Intent serviceIntent = new Intent(getApplicationContext(),SpeechRecognitionListener.class);
        stopService(serviceIntent);

        AppsettingsActivity.isVoiceStarted = false;

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if(ringerMode != AudioManager.RINGER_MODE_SILENT) {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, 0);
            }
        }
    }

    /**
     * Permission chain: without RECORD_AUDIO, code 115 is requested and onRequestPermissionsResult
     * continues the chain. With it, Android O and later go on to the phone-call permissions, while
     * older versions open the notification-listener settings (code 118) if this package is not
     * enabled. The service is started right after the request, without waiting for the result.
     * Muting is unconditional, unlike the ringer-mode check made when unmuting.
     */
    private void startVoiceCommand() {


        VoiceCommandTask.checkMusicPlaying(TripinfoActivity.this);
        changeSAtoDefault();

        String[] permissions = {Manifest.permission.RECORD_AUDIO};

        if(!hasPermissions(getApplicationContext(), permissions)){
            ActivityCompat.requestPermissions(TripinfoActivity.this, permissions, 115);
        }
        else {
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
                AnswerPhoneCallPermission();
            } else {
                Set<String> notificationPermission = NotificationManagerCompat.getEnabledListenerPackages(this);
                if (!notificationPermission.contains(getPackageName())) {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    startActivityForResult(intent, 118);
                }
            }
        }

        Intent serviceIntent = new Intent(TripinfoActivity.this,SpeechRecognitionListener.class);
        startService(serviceIntent);

        AppsettingsActivity.isVoiceStarted = true;


        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0);
        } else {
            audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, 0);
        }
    }



    /**
     * Requests the three phone permissions together under code 116. Only when all of them are
     * already granted is the activation sound played immediately; otherwise it is played from
     * onRequestPermissionsResult.
     */
    private void AnswerPhoneCallPermission() {
        String[] permissions = {Manifest.permission.ANSWER_PHONE_CALLS,Manifest.permission.CALL_PHONE,Manifest.permission.READ_PHONE_STATE};
        if(!hasPermissions(getApplicationContext(), permissions)){
            ActivityCompat.requestPermissions(TripinfoActivity.this, permissions, 116 );
        }
        else {
            HomeActivity.playVoiceCommandActivatedAlarmSound();
        }
    }


    /**
     * Returns false at the first permission that is not granted. A null context, a null array or
     * an empty array returns true, because the loop never runs.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {

        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Adds images for every file except the last one, because the loop stops at length minus one.
     * Zero-byte files are deleted instead of shown. If the EXIF read throws, the ImageView gets a
     * null bitmap. An empty array only shows the "evidence not saved" toast.
     */
    private void addFlipperImages(ViewFlipper flipper,File[] imageFiles){
        if(imageFiles.length > 0) {
            for (int i = 0; i < imageFiles.length-1; i++) {
                if(imageFiles[i].length()>0) {
                    ImageView image = new ImageView(this);

                    Bitmap bitmap = BitmapFactory.decodeFile(imageFiles[i].getAbsolutePath());

                    Bitmap scaledBitmap = null;
                    try {
                        ExifInterface ei = null;

                        ei = new ExifInterface(imageFiles[i].getAbsolutePath());
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_UNDEFINED);

                        // rotateBitmap may recycle the decoded bitmap and return a new one, so
                        // only its return value is used after this call.
                        scaledBitmap = rotateBitmap(bitmap, orientation);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    image.setImageBitmap(scaledBitmap);

                    flipper.addView(image);
                }else{
                    if(imageFiles[i].delete()){
                        Log.e("deleted"," empty file");
                    }
                }
            }
        }else{
            Print.showToastShort(TripinfoActivity.this,getString(R.string.Trip_accident_evidence_not_saved));
        }

    }

    //Broadcast Receivers

    private final BroadcastReceiver downloadEvidenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // "false" hides the shared spinner and shows the "evidence not found" toast, "true"
            // only hides the spinner, and any other message is ignored.
            String message = intent.getStringExtra("message");
            if (message.equals("false")) {


                if (progressBar2 != null) {
                    progressBar2.setVisibility(View.INVISIBLE);
                }


                Print.showToastShort(TripinfoActivity.this, getString(R.string.Trip_accident_evidence_not_found_toast));


            } else if (message.equals("true")) {
                if (progressBar2 != null) {
                    progressBar2.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    private final BroadcastReceiver SBDataForMapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // "true" reveals the speed-breaker edit section with its button, "false" hides the
            // whole section; both hide the edit spinner.
            String message = intent.getStringExtra("message");
            if (message.equals("true")) {
                edit_progress.setVisibility(View.INVISIBLE);
                edit_body_main.setVisibility(View.VISIBLE);
                edit_btn_body.setVisibility(View.VISIBLE);
            } else if (message.equals("false")) {
                edit_progress.setVisibility(View.INVISIBLE);
                edit_body_main.setVisibility(View.INVISIBLE);
            }
        }
    };

    private final BroadcastReceiver startTalkingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Plays the speech animation when the service reports "talking"; nothing in this class
            // stops it.
            String message = intent.getStringExtra("voice");
            if (message.equals("talking")) {
                TripinfoActivity.speechAnimationView.playAnimation();
            }
        }
    };

    private final BroadcastReceiver openLauncherAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "launcherApp" message calls ExitActivity.exit on the receiving context; other
            // messages are ignored.
            String message = intent.getStringExtra("message");
            if (message.equals("launcherApp")) {
                ExitActivity.exit(context);
            }
        }
    };



    //LifeCycle Functions
    @Override
    public void onResume() {
        super.onResume();

        // The four receivers listen on local broadcasts only while the screen is resumed, so
        // broadcasts sent while it is paused are lost. The icon colour is refreshed because the
        // speech service may have started or stopped while the screen was away.
        LocalBroadcastManager.getInstance(this).registerReceiver(startTalkingReceiver, new IntentFilter("voice-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadEvidenceReceiver, new IntentFilter("downloadEvidence-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(openLauncherAppReceiver, new IntentFilter("Open-launcherApp-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(SBDataForMapReceiver, new IntentFilter("SBDataForMap"));

        if(isMyServiceRunning(SpeechRecognitionListener.class)) {
            changeSAtoDefault();
        } else {
            changeSAtoBlack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any pause counts as interaction, so the pending 10-second timer will not pull the user
        // back to HomeActivity after they leave.
        HasUserInteracted = true ;

        // Unregisters exactly the four receivers registered in onResume, keeping the pair
        // balanced.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(startTalkingReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadEvidenceReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openLauncherAppReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(SBDataForMapReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        HasUserInteracted = true;
        // Back returns to HomeActivity in a cleared task instead of popping to whatever screen
        // launched this one.
        Intent i = new Intent(TripinfoActivity.this, HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Looks through running services for a matching class name and returns the started flag of
        // the first match, so a service that is only bound counts as not running. Returns false
        // when nothing matches.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return service.started;
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar Up arrow does the same as Back. Other menu items go to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {

            HasUserInteracted = true;
            Intent i = new Intent(TripinfoActivity.this, HomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Takes a View so it can serve as a click handler; it marks interaction before opening the
     * feedback dialog.
     */
    public void giveFeedback(View view){
        HasUserInteracted = true;
        updateFeedback(view);
    }

    /**
     * The submit button is enabled as soon as any of the four checkboxes is checked or the text
     * box is not blank. It is disabled only when all four are clear and the trimmed text is empty.
     * Each listener therefore checks the other three boxes and the text. The progressBar field is
     * repointed at this dialog's spinner.
     */
    public void updateFeedback(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), R.style.MyDialogTheme);
        View v = LayoutInflater.from(view.getContext()).inflate(R.layout.givefeedback, null,false);

        CheckBox checkbox_lowlight = v.findViewById(R.id.checkbox_lowlight);
        CheckBox checkbox_glassNLR = v.findViewById(R.id.checkbox_glass);
        CheckBox checkbox_failAlarm = v.findViewById(R.id.checkbox_failalarm);
        EditText addFeedback = v.findViewById(R.id.add_feedback);
        Button submitFeedback = v.findViewById(R.id.submit_feedback);
        CheckBox checkbox_everythingalright=v.findViewById(R.id.checkbox_everythingallright);
        progressBar = v.findViewById(R.id.submit_progress);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.tallador_color), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);
        feedbackbody = v.findViewById(R.id.feedback_body);
        feedbackbody.setVisibility(View.VISIBLE);


        checkbox_everythingalright.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                submitFeedback.setEnabled(true);

            } else {
                String feedback = addFeedback.getText().toString().trim();
                if (!checkbox_glassNLR.isChecked() && !checkbox_failAlarm.isChecked() && feedback.isEmpty() && !checkbox_lowlight.isChecked()) {
                    submitFeedback.setEnabled(false);
                }
            }
        });
        checkbox_lowlight.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                submitFeedback.setEnabled(true);

            } else {
                String feedback = addFeedback.getText().toString().trim();
                if (!checkbox_glassNLR.isChecked() && !checkbox_failAlarm.isChecked() && feedback.isEmpty() && !checkbox_everythingalright.isChecked()) {
                    submitFeedback.setEnabled(false);
                }
            }
        });
        checkbox_glassNLR.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                submitFeedback.setEnabled(true);

            } else {
                String feedback = addFeedback.getText().toString().trim();
                if (!checkbox_lowlight.isChecked() && !checkbox_failAlarm.isChecked() && feedback.isEmpty() && !checkbox_everythingalright.isChecked()) {
                    submitFeedback.setEnabled(false);
                }
            }
        });
        checkbox_failAlarm.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                submitFeedback.setEnabled(true);

            } else {
                String feedback = addFeedback.getText().toString().trim();
                if (!checkbox_glassNLR.isChecked() && !checkbox_lowlight.isChecked() && feedback.isEmpty() && !checkbox_everythingalright.isChecked()) {
                    submitFeedback.setEnabled(false);
                }
            }
        });

        addFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!addFeedback.getText().toString().trim().isEmpty()){
                    submitFeedback.setEnabled(true);
                }else if(!checkbox_glassNLR.isChecked() && !checkbox_lowlight.isChecked() && !checkbox_failAlarm.isChecked() && !checkbox_everythingalright.isChecked()){
                    submitFeedback.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });



        builder.setView(v);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside( false );
        alertDialog.show();

        ImageView close = v.findViewById(R.id.cancel_feedack);
        close.setOnClickListener(v1 -> {
            alertDialog.dismiss();
        });

        submitFeedback.setOnClickListener(view1 -> {
            // Submitting does nothing while offline. The regex needs at least one letter, digit or
            // underscore, so a note of only "!!!" enables the button but is rejected here with a
            // toast, and the button is re-enabled.
            if(isInternet) {
                progressBar.setVisibility(View.VISIBLE);
                submitFeedback.setEnabled(false);
                Boolean lowlight = checkbox_lowlight.isChecked();
                Boolean glassnlr = checkbox_glassNLR.isChecked();
                Boolean failalarm = checkbox_failAlarm.isChecked();
                String addfeedback = addFeedback.getText().toString();
                Boolean everythingalright=checkbox_everythingalright.isChecked();


                if (!(lowlight || glassnlr || failalarm  || addfeedback.matches(".*\\w.*") || everythingalright)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.Feedback_enter_feedback_toast), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    submitFeedback.setEnabled(true);
                    return;
                }

                String Phone = Singleton.instance().fetchValueString("phone");
                String AuthToken = Singleton.instance().fetchValueString("AuthToken");
                // Unlike the map and speed-breaker calls, which use the API key from resources,
                // the feedback call reads it from the Singleton store.
                String apiKey = Singleton.instance().fetchValueString("apiKey");
                Boolean isApp = false;
                Boolean isTrip = true;

                CallUpdateTripfeedbackAPI(false, alertDialog, submitFeedback, Phone, AuthToken, apiKey, tripid, lowlight, glassnlr, addfeedback, isApp, isTrip, failalarm, everythingalright);
            }

        });



    }

    /**
     * Every response first dismisses the dialog, hides the spinner and re-enables the button,
     * whatever the outcome. Success opens ConfirmfbupdateActivity and finishes this screen.
     * AUTH_FAILED with REFRESHED false refreshes the token once and retries, passing the new token
     * directly. Other failures only log.
     */
    private void CallUpdateTripfeedbackAPI(Boolean REFRESHED, AlertDialog alertDialog, Button submitFeedback, String Phone, String AuthToken, String apiKey, String tripId, Boolean lowlight, Boolean glassnlr, String addfeedback, Boolean isApp, Boolean isTrip, Boolean failalarm, Boolean everythingalright) {
        Api.getClient()
                .updateTripfeedback(Phone, AuthToken, apiKey, Integer.parseInt(tripId), lowlight, glassnlr, addfeedback, isApp, isTrip, failalarm, everythingalright ).enqueue(new Callback<UpdatetripfeedbackReq>() {
            @Override
            public void onResponse(Call<UpdatetripfeedbackReq> call, Response<UpdatetripfeedbackReq> response) {

                alertDialog.dismiss();
                progressBar.setVisibility(View.GONE);
                submitFeedback.setEnabled(true);

                if (!response.isSuccessful()) {

                    return;
                }
                if (response.body().getData() != null) {
                    UpdatetripfeedbackRes addtripfeedbackRes = response.body().getData();
                    if (addtripfeedbackRes.Success) {

                        Intent i = new Intent(TripinfoActivity.this, ConfirmfbupdateActivity.class);
                        startActivity(i);
                        finish();
                        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);

                    } else {
                        // The retry passes REFRESHED true, so a second AUTH_FAILED logs instead of
                        // refreshing again.
                        if (addtripfeedbackRes.Note.equals("AUTH_FAILED")) {
                            if (REFRESHED != null && REFRESHED) {
                                Log.i("auth_issue", "updateTripfeedback");
                                return;
                            } else {

                                progressBar.setVisibility(View.VISIBLE);
                                submitFeedback.setEnabled(false);

                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                                refreshTokenTask.executeThen(NewAuthToken -> {
                                    if (NewAuthToken != null) {
                                        Singleton.instance().storeValueString("AuthToken", NewAuthToken);
                                        CallUpdateTripfeedbackAPI(true, alertDialog, submitFeedback, Phone, NewAuthToken, apiKey, tripId, lowlight, glassnlr, addfeedback, isApp, isTrip, failalarm, everythingalright);
                                    } else {
                                        Log.i("auth_issue", "updateTripfeedback");
                                    }
                                });
                            }
                        } else {
                            Log.i("auth_issue", "updateTripfeedback");
                        }

                    }


                }
            }

            @Override
            public void onFailure(Call<UpdatetripfeedbackReq> call, Throwable t) {

                alertDialog.dismiss();
                progressBar.setVisibility(View.GONE);
                submitFeedback.setEnabled(true);

            }
        });

    }



    /**
     * Hides the screen spinner as soon as the map is ready. Zoom controls, hiding the dialog
     * spinner and drawing wait for the map-loaded callback. For example, a routeString of "null"
     * with roadString still null draws nothing.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        GoogleMap googleMap = map;
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                progressBar.setVisibility(View.GONE);
                if ((routeString != null && !routeString.equals("null")) || roadString != null) {
                    try {
                        TripDetailsTasks.drawPolyline(getApplicationContext(), googleMap, roadLatlan, roadString, speedString, routeString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        progressBar2.setVisibility(View.INVISIBLE);
    }

    /**
     * Maps an EXIF orientation to a matrix. ROTATE_270 uses -90, which is the same turn.
     * FLIP_VERTICAL rotates 180 and then mirrors x: (x, y) becomes (-x, -y) and then (x, -y), a
     * vertical flip. Normal, undefined and unknown values return the source untouched. Otherwise
     * the source is recycled and must not be used again. Running out of memory returns null and
     * leaves the source alive.
     */
    public static Bitmap rotateBitmap(Bitmap source, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
            default:
                return source;
        }

        try {
            Bitmap bmRotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            source.recycle();
            return bmRotated;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }


    //onRequestPermissionResult
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For code 115 (audio), any denied result stops the chain silently. An empty result array,
        // which Android delivers when the request is interrupted, passes the loop, and the chain
        // continues exactly as in startVoiceCommand.
        if (requestCode == 115) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    return;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AnswerPhoneCallPermission();
            } else {
                Set<String> notificationPermission = NotificationManagerCompat.getEnabledListenerPackages(this);
                if (!notificationPermission.contains(getPackageName())) {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    startActivityForResult(intent, 118);
                }
            }
        }

        // For code 116 (phone permissions), the activation sound plays only if every requested
        // permission was granted.
        if (requestCode == 116) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    return;
                }
            }

            HomeActivity.playVoiceCommandActivatedAlarmSound();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the notification-listener settings plays the activation sound whether or
        // not the listener was enabled.
        if (requestCode == 118) {
            Set<String> notificationPermission = NotificationManagerCompat.getEnabledListenerPackages(this);
            if (!notificationPermission.contains(getPackageName())) {

                HomeActivity.playVoiceCommandActivatedAlarmSound();


            } else {

                HomeActivity.playVoiceCommandActivatedAlarmSound();

            }
        }
    }

    /**
     * Follows the same pattern as getMapForPremiumUser. A successful reply with data opens the
     * speed-breaker map, and a successful reply without data shows the "failed" toast. AUTH_FAILED
     * refreshes the token once and retries with REFRESHED true. Other unsuccessful replies are
     * ignored. The edit spinner is hidden on HTTP errors, on an empty body and on network failure.
     */
    private void GetSpeedBreakerData(View view ,String tripid, String SpeedbreakerCounter, Boolean REFRESHED) {
        String Phone = Singleton.instance().fetchValueString("phone");
        String AuthToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey =  getString(R.string.api_key);
        Integer TripId = Integer.parseInt(tripid);

        Api.getClient().GetSpeedbreakerData(Phone, AuthToken, apiKey, TripId ).enqueue(new Callback<GetSpeedbreakerData>() {
            @Override
            public void onResponse(Call<GetSpeedbreakerData> call, Response<GetSpeedbreakerData> response) {
                if (!response.isSuccessful()) {

                    edit_progress.setVisibility(View.INVISIBLE);
                    return;
                }
                if (response.body().getData() != null) {
                    GetSpeedbreaker UpdateProfRes = response.body().getData();
                    if (UpdateProfRes.Success) {

                        if (UpdateProfRes.SpeedbreakerData != null) {
                            String SpeedbreakerData = UpdateProfRes.SpeedbreakerData;
                            viewSpeedbreakerMap(SpeedbreakerData,tripid,SpeedbreakerCounter);
                        } else {
                            Print.showToastShort(getApplicationContext(), getString(R.string.failed));
                        }

                    } else {
                        if (UpdateProfRes.Note.equals("AUTH_FAILED")) {
                            if (REFRESHED != null && REFRESHED) {
                                Log.i("auth_issue" ,"GetSpeedbreakerData");
                                return;
                            } else {
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext() );
                                refreshTokenTask.executeThen(NewAuthToken -> {
                                    if (NewAuthToken != null) {
                                        Singleton.instance().storeValueString("AuthToken", NewAuthToken);
                                        GetSpeedBreakerData(view,tripid,SpeedbreakerCounter,true);
                                    } else {
                                        Log.i("auth_issue","GetSpeedbreakerData");
                                        return;
                                    }
                                });
                            }
                        }
                    }
                } else {

                    edit_progress.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Call<GetSpeedbreakerData> call, Throwable t) {
                edit_progress.setVisibility(View.INVISIBLE);

            }
        });

    }



    /**
     * Opens the speed-breaker map with the raw data, trip id and counter, and passes "info" as
     * fromActivity. NEW_TASK is added because the intent is built on the application context.
     */
    private void viewSpeedbreakerMap(String SpeedbreakerData,String tripid,String SpeedbreakerCounter) {

        Intent i1=new Intent(getApplicationContext(), SpeedbreakerMapActivity.class);
        i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i1.putExtra("SpeedbreakerData",SpeedbreakerData);
        i1.putExtra("tripId",tripid);
        i1.putExtra("fromActivity","info");
        i1.putExtra("SpeedbreakerCounter",SpeedbreakerCounter);
        startActivity(i1);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);

    }

    private boolean CheckIfFeatureAvailable(Integer feature){
        // Check whether the given feature is available
        return GetSavedData.IsFeatureAvailable(getApplicationContext(), feature);
    }

    /**
     * Delegates to GetSavedData with the application context; both gates in onCreate use this
     * free-feature check.
     */
    private boolean CheckIfFreeFeatureAvailable(Integer feature){
        // Check whether the given feature is available for free
        return GetSavedData.IsFreeFeatureAvailable(getApplicationContext(), feature);
    }



    private void ShowLockScreenToPay() {

        // FeatureLockTask receives this activity twice along with the shared spinner, and decides
        // from the user's role what to show.
        FeatureLockTask.CheckUserRole(TripinfoActivity.this,getApplicationContext(),this,progressBar2);
    }

}
