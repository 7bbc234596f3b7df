package com.tallador.digitaldriver.Screens.Home;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ncorti.slidetoact.SlideToActView;
import com.royrodriguez.transitionbutton.TransitionButton;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.BroadcastReceivers.Launcherbroadcastreceiver.AppShutdownReceiver;
import com.tallador.digitaldriver.BroadcastReceivers.Launcherbroadcastreceiver.ExitActivity;
import com.tallador.digitaldriver.BroadcastReceivers.PhoneStateReceiver;
import com.tallador.digitaldriver.BroadcastReceivers.PowerConnectionReceiver;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.ContentProvider.DigitalProvider;
import com.tallador.digitaldriver.InternetNetwork.ConnectionStateMonitor;
import com.tallador.digitaldriver.MLClasses.Facedetector.FaceDetectorProcessor;
import com.tallador.digitaldriver.MLClasses.Facedetector.FaceGraphic;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.AppSettings.AppsettingsActivity;
import com.tallador.digitaldriver.Screens.CameraTrip.CameraXLivePreviewActivity;
import com.tallador.digitaldriver.Screens.LoginOtp.Login.LoginActivity;
import com.tallador.digitaldriver.Screens.MyDriver.DriverList.MydriverActivity;
import com.tallador.digitaldriver.Screens.Subscription.VehicleSelection.VehicleSelectionActivity;
import com.tallador.digitaldriver.Screens.TrafficAlertModal.TrafficEventsFragment;
import com.tallador.digitaldriver.Screens.TripList.RecyclerviewActivity;
import com.tallador.digitaldriver.Screens.Userprofile.UserprofileActivity;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.CallsettingsParams;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.CheckActivateReq;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.CheckActivateRes;
import com.tallador.digitaldriver.Screens.VoiceCommandList.CommandListDialogFragment;
import com.tallador.digitaldriver.Screens.TalladorServices.TalladorServicesActivity;
import com.tallador.digitaldriver.Services.LocationServiceNew.LocationUpdateServiceNew;
import com.tallador.digitaldriver.Services.Sensor.SensorService;
import com.tallador.digitaldriver.Services.SpeechRecognitionListener.SpeechRecognitionListener;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Sqlitedb.DatabaseHelper;
import com.tallador.digitaldriver.Sqlitedb.SaveSqlitedbData;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.AppStatus;
import com.tallador.digitaldriver.Task.BottomNavigationTasks;
import com.tallador.digitaldriver.Task.CarOwnerTask;
import com.tallador.digitaldriver.Task.DialogFragmentCallSettings;
import com.tallador.digitaldriver.Task.ExpireWindowTask;
import com.tallador.digitaldriver.Task.FeatureLockTask;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.InternetConnectionObserver;
import com.tallador.digitaldriver.Task.LocationRelatedTasks;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.ScheduleThreadPoolTask;
import com.tallador.digitaldriver.Task.ServiceStatus;
import com.tallador.digitaldriver.Task.SingletonTask;
import com.tallador.digitaldriver.Task.SnackbarTask;
import com.tallador.digitaldriver.Task.SubscriptionTask;
import com.tallador.digitaldriver.Task.TimeTasks;
import com.tallador.digitaldriver.Task.UpdateContentProviderData;
import com.tallador.digitaldriver.Task.VoiceCommandTask;
import com.tallador.digitaldriver.Task.TalladorPlaystore;
import com.tallador.digitaldriver.Task.changeLanguage;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnTouchListener only for the draggable traffic-alert button (tralFab), whose
 * drag and tap handling lives in onTouch below.
 */
public class HomeActivity extends AppCompatActivity implements View.OnTouchListener {
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Sent to the login screen as a string extra in sendUserToLogin; while it is null the extra
     * carries the text "null".
     */
    private Integer insideCar = null;
    public final int REQUEST_OVERLAY_PERMISSION = 114;
    /**
     * Request code for the draw-over-other-apps settings screen; its result in onActivityResult
     * goes straight on to locationEnabled, whether or not the user granted the permission.
     */
    public final int REQUEST_OVERLAY_PERMISSION_2 = 1142;
    /**
     * Request code for the system location-source settings screen; onActivityResult rechecks both
     * GPS and network providers when it returns.
     */
    public final int REQUEST_GPS_PERMISSION = 99;
    /**
     * Handled as its own case in onRequestPermissionsResult: a grant starts the location service
     * and turns auto-trip on, a denial turns it off and shows a snackbar leading to app settings.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 1111;

    public static boolean playTimerOnce = true;
    /**
     * Both flags come from string extras parsed in onCreate. The login flag decides whether
     * "isLockScreenNow" is forced to "true"; the trip flag makes onResume lock the screen at once
     * instead of waiting for the inactivity timer.
     */
    private boolean isFromLoginScreen = false, isFromTripScreen=false;
    /**
     * Parsed from the "selectedVehicle" extra, or from the stored "selectedVehicleFromIntro"
     * value, and forwarded to the login screen so the chosen vehicle type survives a logout.
     */
    private Integer selectedVehicleType=null;

    /**
     * Offsets between the dragged button's position and the raw finger position, captured on
     * ACTION_DOWN in onTouch and added back on every ACTION_MOVE so the button keeps its grip
     * point.
     */
    float dX;
    float dY;
    int lastAction;
    /**
     * Application context saved in onCreate. Static helpers such as getSoundDuration,
     * playIncreaseAlarmSound and checkAppLanguage read it through getAppContext, so they need at
     * least one onCreate to have run.
     */
    private static Context context;

    /**
     * Static trip state shared with the trip, sensor and location code. startTrip resets almost
     * all of these at the start of each trip, so any new per-trip field should be reset there too.
     */
    public static boolean isTripStarted;
    public static boolean isTripStartedNormal, isInside = true, isDeleteFile = true;
    public static long LocationOnCounter = 0;
    public static int LocationOffCounter = 1;
    public static int backgroundLocationOffCounter = 0;
    public static float drivingScoreForOthers = 0;
    public static long faceCounterPerSecond = 0;
    public static boolean isFaceAvailable = false;
    public static boolean isEyeBlinked;
    public static int losShakeCounterPerSec = 0, finalLowShakeCounter = 0;
    public static boolean isLowShakeDetected = false;
    /**
     * The thresholds start at 2 here, but startTrip sets both to 4 before each trip, so 4 is the
     * value seen during trips.
     */
    public static int HarshBrakingCounter = 0, HighAccelerationCounter = 0, HighAccelerationThreshold = 2, HarshBrakingThreshold = 2, RoughDrivingCounter = 0;
    public static double vehicleMaxSpeed;
    public static boolean isDriver;
    public static Boolean isCameraOnButtonTapped = false;
    /**
     * Tri-state camera decisions: null means no decision came from that source (fleet setting,
     * fleet permission or user). startTrip's API callback and startOfflineTrip reset them and then
     * fill them from server or stored values.
     */
    public static Boolean cameraOnDuringTrip = true, cameraOnDuringTripFleet = null, cameraOnDuringTripPermissionFleet = null, cameraOnDuringTripUser = null;
    public static Integer fullTripCounter = 0, fullTripCounterOffline = 0;
    public static boolean stopTripFromLauncherApp = false;
    public static boolean isNowCameraActivity = false;
    public static boolean imageVideoRecord = false;
    public static boolean uploadOfflineTripOnce = true;
    public static boolean stopTripFromLauncherAppOnce = true;
    public static boolean isLockScreenOn = false;


    public static boolean ShakeDetectionFeature;
    public static boolean DrowsinessDetectionFeature;
    public static boolean HighSpeedWarningFeature;
    public static boolean SpeedBreakerWarningFeature;

    /**
     * Milliseconds between touch-down and touch-up below which onTouch treats the gesture as a
     * tap. A touch lifted after 80 ms opens the traffic map; one lifted after 300 ms counts only
     * as a drag.
     */
    private static final int CLICK_THRESHOLD = 125;

    /**
     * The SoundPool is built with room for a single active stream, so at most one pooled clip
     * plays at a time.
     */
    private static final int MAX_STREAMS = 1;
    /**
     * One pool shared by all static *_SP play methods. The int fields hold the sample ids returned
     * by load in onCreate, and each play call picks the id that matches the app language.
     */
    private static SoundPool soundPool;
    private static int startTrip_sp,startTrip_bn_sp, endTrip_sp,endTrip_bn_sp, tripEnded_ask_en_sp,tripEnded_ask_bn_sp, speedbreaker_ask_en_sp,speedbreaker_ask_bn_sp,speedbreaker_askNow_en_sp,speedbreaker_askNow_bn_sp,speedbreaker_fixed_en_sp,speedbreaker_fixed_bn_sp;
    /**
     * Set true by the pool's load-complete listener; every *_SP method plays nothing while it is
     * still false.
     */
    private static boolean loaded;

    /**
     * English clips, created once per onCreate and released by releasePlayers before they are
     * recreated, so the static references never point at players from an older instance.
     */
    private static MediaPlayer voiceAlert_mp, accidentVoiceAlert_mp, endtripVoiceAlert_mp, tripStartVoiceAlert_mp, tripEndVoiceAlert_mp, increaseSoundVoiceAlert_mp,
            voiceCommandActivatedAlert_mp,beep_sound,threat_sound,locationOnAlert,look_ahead,samne_takan,SpeedbreakerAskNow,SpeedbreakerAskPast,SpeedbreakerAskNow_bn,SpeedbreakerAskPast_bn;

    /**
     * Bengali counterparts of the English players, selected when checkAppLanguage returns "BN".
     */
    private static MediaPlayer voiceAlert_mp_bn,endtripVoiceAlert_mp_bn,tripStartVoiceAlert_mp_bn,tripEndVoiceAlert_mp_bn,
                increaseSoundVoiceAlert_mp_bn,voiceCommandActivatedAlert_mp_bn,locationOnAlert_bn;

    public static boolean callEvidenceRequestOnce = true;
    /**
     * Static so other code can reach the voice animation. It is tinted black while the speech
     * service is stopped, restored to its own colors while it runs, and played when
     * startTalkingReceiver gets a "talking" message.
     */
    public static LottieAnimationView speechAnimationView;
    public static MediaPlayer wakeupVoiceAlert_mp, wakeupVoiceAlert_mp_bn;
    public static long startTime;

    /**
     * Auto-start flags. The biker flag is handed to the trip screen as the "autoStartedWithSpeech"
     * extra; most cancel paths (volume dialog, renew prompt, permission dialogs) clear both and
     * reset the location queue.
     */
    public static boolean isAutoTripStarted = false, isAutoTripStartedBiker = false;
    public static boolean isInPipMode = false;
    public static boolean isThreat = false;
    /**
     * Per-trip evidence image sets; startTrip replaces each one with a fresh empty set.
     */
    public static HashSet<String> EvidenceImageArray, TempEvidenceImageArray, TempFullEvidenceImageArray, ImageArrayToDelete;

    /**
     * Updated by the connection monitor in onCreate. startTrip reads it to choose between the
     * check-activate API and the offline start, and the voice button reads it to decide between
     * starting recognition and showing the offline dialog.
     */
    public static boolean isInternet = false;
    /**
     * When true, onCreate starts a trip by itself (the voice-command path); gotoSetvolume clears
     * it once the low-volume prompt has been shown.
     */
    public static boolean isVoice = false;
    public static long overSpeedCounter = 0;
    public static boolean startCountTripTimeOnce = true;
    public static boolean pipToNormalForLocation = false;

    /**
     * Cleared each time the app settings screen is opened from here.
     */
    public static boolean isLanguageChanged = false;

    /**
     * Static so a second openTrafficAlertModal call can tell whether a map dialog is already
     * showing; onPause dismisses it.
     */
    public static TrafficEventsFragment trafficEventsFragment;

    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    public static boolean SleepAlertEnabled = true;

    private TextView nointernetText,memberShipText,expired_date;
    private RelativeLayout  feedbackbody,home_layout ;
    ProgressBar feedprogressBar;
    private String Email;
    ProgressDialog progressDialog;
    ProgressBar progressBar;
    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;
    private AppShutdownReceiver appShutdownReceiver;
    private FloatingActionButton service_fab;
    FrameLayout lock_screen;
    LinearLayout lockAnimationView,expired_body,speech_body;
    /**
     * Request code used when asking for ACCESS_BACKGROUND_LOCATION from the dialog in
     * CheckBackgroundLocation.
     */
    private int Background_location_access_request_code = 119;

    /**
     * Built once in onCreate and reused. gotoSetvolume shows it when volume is too low, and
     * increaseVolumeReceiver closes it after raising the volume.
     */
    AlertDialog VolumeAlertDialog;
    /**
     * Delay before the touch lock engages; startInactivityHandler turns it into 6 × 1000 = 6000
     * ms.
     */
    private final int USER_INACTIVITY_SECONDS = 6; // time in seconds

    PhoneStateReceiver phoneStateReceiver;
    PowerConnectionReceiver connectionReceiver;
    // database helper for handling all type of Sqlite operations
    DatabaseHelper mDatabaseHelper;

    /**
     * Created with the no-argument Handler while the activity is constructed, so the runnable is
     * posted to the main looper, where it may touch views.
     */
    android.os.Handler idleHandler = new Handler();
    /**
     * Locks the screen only if touch protection passes both the paid and the free feature check;
     * otherwise the timer fires and does nothing.
     */
    Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            if(CheckIfFeatureAvailable(AppConstants.feature_touch_protection) && CheckIfFreeFeatureAvailable(AppConstants.feature_touch_protection)) {
                enableLockScreen();
            }
        }
    };

    /**
     * Builds a throwaway MediaPlayer only to read the clip length in milliseconds, then releases
     * it at once. It relies on the static context, so it must not run before onCreate.
     */
    public static long getSoundDuration(int raw) {
        MediaPlayer mp = MediaPlayer.create(context, raw);
        long duration = mp.getDuration();
        mp.release();
        return duration;
    }

    /**
     * Skips null entries, so it can be called on the first onCreate, when no players exist yet.
     */
    private static void releasePlayers(MediaPlayer... players) {
        for (MediaPlayer mp : players) {
            if (mp != null) {
                mp.release();
            }
        }
    }

    /**
     * Marks media as playing and posts a reset after the clip's own length, so the guarded *_SP
     * alerts stay silent until it ends. A 2500 ms clip keeps isMediaPlaying true for 2500 ms.
     */
    public static void playRunnableForMedia(int soundFile) {
        AppConstants.isMediaPlaying = true;
        long duration = getSoundDuration(soundFile);
        // The no-argument Handler binds to the calling thread's looper, so callers must be on a
        // thread with a Looper, such as the main thread.
        android.os.Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppConstants.isMediaPlaying = false;
            }
        }, duration);
    }

    /**
     * Restarts the 6-second lock countdown on every touch, but only for package type 4 and only
     * while both lock flags allow it. isLockScreen holds the "isLockScreenNow" value (missing
     * means true), and isLockScreenNow_string holds the "lockScreen" value (missing or starting
     * with "true" allows locking).
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Log.d(TAG, "********** User interaction to " + this.toString());
        String isLockScreenNow_string = Singleton.instance().fetchValueString("lockScreen");
        String isLockScreen = Singleton.instance().fetchValueString("isLockScreenNow");
        boolean isLockScreenNow = true;
        if (isLockScreen != null){
            isLockScreenNow = Boolean.parseBoolean(isLockScreen);
        }
        if(GetSavedData.GetPackageType(getApplicationContext())==4 && isLockScreenNow && (isLockScreenNow_string==null || isLockScreenNow_string.startsWith("true"))) {
            // stop timer to restart it again
            stopInactivityHandler();
            startInactivityHandler(USER_INACTIVITY_SECONDS);
        }
    }

    /**
     * Removes any queued lock runnable; a no-op if none is queued.
     */
    private void stopInactivityHandler() {
        idleHandler.removeCallbacks(idleRunnable);
    }

    /**
     * seconds is given in seconds; for example 6 becomes a 6000 ms delay.
     */
    private void startInactivityHandler(int seconds) {
        idleHandler.postDelayed(idleRunnable, seconds * 1000);
    }

    /**
     * Runs before super.onCreate so the Singleton store exists before anything reads it. The
     * method then sets the locale, validates login, builds views, preloads sounds and may start a
     * trip when the voice flag is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Singleton.instance(getApplicationContext());
        super.onCreate(savedInstanceState);

        // Picks the locale before setContentView so the layout inflates in the chosen language. A
        // missing or "null" value falls back to English, while a stored value matching neither
        // short code leaves the locale as it is.
        String language = Singleton.instance().fetchValueString("language");
        if (language != null && !language.equals("null")) {
            if (language.equals(getString(R.string.Change_language_bengali_short))) {
                changeLanguage.setLocale(this, getString(R.string.Change_language_bengali_short).toLowerCase());
            } else if (language.equals(getString(R.string.Change_language_english_short))) {
                changeLanguage.setLocale(this, getString(R.string.Change_language_english_short).toLowerCase());
            }
        } else {
            changeLanguage.setLocale(this, getString(R.string.Change_language_english_short).toLowerCase());
        }
        Singleton.instance().fetchValueString("newUser");
        Singleton.instance().fetchValueString("Name");
        setContentView(R.layout.activity_home);
        // The static context must be set before any static sound helper or getAppContext call
        // below.
        context = getApplicationContext();
        bottomNavigationView = findViewById(R.id.navigation);
        bottomNavigationView.setSelectedItemId(R.id.action_home);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        LinearLayout how_to_use_body = findViewById(R.id.how_to_use_body);

        how_to_use_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToHowuse(HomeActivity.this, false);
            }
        });


        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading..");

        progressBar = findViewById(R.id.spinner);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.tallador_color), PorterDuff.Mode.SRC_IN);

        progressBar.setVisibility(View.GONE);

        mAuth = FirebaseAuth.getInstance();
        mCurrentUser = mAuth.getCurrentUser();

        getSupportActionBar().setTitle(getString(R.string.dd_page_title));
        isFromLoginScreen = false;
        isFromTripScreen = false;

        Intent mainIntent = getIntent();
        String fromLogin = mainIntent.getStringExtra("fromLogin");
        String fromTripPage = mainIntent.getStringExtra("fromTripPage");
        String openTRMap = getIntent().getStringExtra("TRMap");
        String selected_vehicle = mainIntent.getStringExtra("selectedVehicle");

        // "null" and empty strings are skipped; any other value goes to Integer.parseInt, which
        // throws NumberFormatException if the text is not a whole number.
        if (selected_vehicle != null && !selected_vehicle.equals("null")  && !selected_vehicle.equals("")) {
            selectedVehicleType = Integer.parseInt(selected_vehicle);
        }
        if (fromLogin != null && Boolean.parseBoolean(fromLogin)) {
            isFromLoginScreen = true;
        }

        if (fromTripPage != null && Boolean.parseBoolean(fromTripPage)) {
            isFromTripScreen = true;
        }

        if (openTRMap != null) {
            Boolean.parseBoolean(openTRMap);
        }

        // Except when coming from login, the lock flag is set to "true" so the inactivity lock may
        // engage; after login the stored value is left alone.
        if(!isFromLoginScreen) {
            SingletonTask.SaveString("isLockScreenNow", "true");
        }


        // With a Firebase user, a missing, "null" or "false" login flag signs out and returns, so
        // the rest of onCreate is skipped. Without a Firebase user the code falls through to the
        // second login check below.
        if (mCurrentUser != null) {

            String is_login = Singleton.instance().fetchValueString("islogin");

            if (is_login != null && !is_login.equals("null") && !is_login.equals("false")) {
                checkSubscription();
            } else {
                sendUserToLogin();
                return;
            }

        }


        // Defaults live tracking to "true" only when no value is stored yet and both feature
        // checks pass; an existing value, even "false", is kept.
        boolean locationTrackingFeature = CheckIfFeatureAvailable(AppConstants.feature_location_tracking);
        boolean locationTrackingFeatureFree = CheckIfFreeFeatureAvailable(AppConstants.feature_location_tracking);

        String has_location_tracking = Singleton.instance().fetchValueString("live_location_tracking");
        if(has_location_tracking==null ){
            if(locationTrackingFeature&&locationTrackingFeatureFree){
                Singleton.instance().storeValueString("live_location_tracking","true");
            }
        }


        //Updating content provider data to false if not tripping
        UpdateContentProviderData.UpdateTripRunning(getApplicationContext());

        TextView username = findViewById(R.id.username);
        username.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                goToUserprofile();
            }
        });


        // Second login gate, reached also when there is no Firebase user; on failure it sends the
        // user to login and stops onCreate.
        String is_login = Singleton.instance().fetchValueString("islogin");
        if (is_login != null && !is_login.equals("null") && !is_login.equals("false")) {

            // runSchedulerOnce is a process-wide guard that ScreenOnOffBroadcastReceiver sets back
            // to true on screen-off. The launcher-running task starts only while the static
            // executor reports no completed tasks.
            if(AppConstants.runSchedulerOnce){
                AppConstants.runSchedulerOnce = false;
                ScheduleThreadPoolTask scheduleThreadPoolTask =new ScheduleThreadPoolTask();
                if(ScheduleThreadPoolTask.launcherRunningExec.getCompletedTaskCount()==0)
                {
                    Log.e("scheduler thread pool", "scheduled in oncreate");
                    AppConstants.appRunning=true;
                    ScheduleThreadPoolTask.StartlauncherRunningTask(getApplicationContext());
                }
            }

        } else {
            sendUserToLogin();
            return;
        }

        // Screen on/off receiver and its filter. onResume registers it each time, and it is
        // unregistered in onDestroy when AppConstants.serviceStop is set.
        connectionReceiver = new PowerConnectionReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        nav_Menu=bottomNavigationView.getMenu();
        service_fab=findViewById(R.id.service_fab);

        service_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GotoTalladorServices();
            }
        });
        // Bike users of the BD market get the call-settings tab disabled. Every other user gets it
        // enabled with its icon and has the services button hidden, so only the first branch
        // leaves that button as the layout declares it.
        if(GetSavedData.IsBdUser(getApplicationContext())&&GetSavedData.GetPackageType(getApplicationContext())==4){
            nav_Menu.findItem(R.id.action_callsettings).setEnabled(false);
        }
        else {
            nav_Menu.findItem(R.id.action_callsettings).setIcon(R.drawable.callsettings_vector);
            nav_Menu.findItem(R.id.action_callsettings).setEnabled(true);
            service_fab.setVisibility(FloatingActionButton.INVISIBLE);
        }
        // Opens the writable database once at screen start, so later trip code uses an already
        // opened database.
        mDatabaseHelper = new DatabaseHelper(this);
        mDatabaseHelper.getWritableDatabase();

        speech_body=findViewById(R.id.speech_body);
        expired_body=findViewById(R.id.expired_body);
        inside_car_text=findViewById(R.id.inside_car_text);
        tallador_image=findViewById(R.id.tallador_image);
        nointernetText = findViewById(R.id.nointernetText);
        memberShipText = findViewById(R.id.memberShipText);
        starttrip_btn= findViewById(R.id.starttrip_btn);

        expired_date = findViewById(R.id.expired_date);

        getLifecycle().addObserver(new InternetConnectionObserver(getApplicationContext()));

        // Observed with this activity as lifecycle owner, so callbacks arrive only while the
        // screen is active. Going online refreshes driver data (unless a voice start is running)
        // and uploads pending offline trips and evidence; going offline updates the UI from stored
        // state.
        ConnectionStateMonitor connectionStateMonitor=new ConnectionStateMonitor(this);
        connectionStateMonitor.observe(this,(isConnected)->{
            if(isConnected) {
                nointernetText.setVisibility(View.GONE);
                isInternet = true;

                if(!isVoice) {
                    CarOwnerTask.GetHasDriverHome(this, nav_Menu, progressBar, starttrip_btn, speech_body,
                            expired_body, inside_car_text, tallador_image, memberShipText, expired_date, switch_autoTrip, false,
                            appsettings,appsettingsWithBadge);
                }

                // Boolean.parseBoolean returns false for a missing value, so an upload runs only
                // when the stored flag is exactly "true", ignoring case.
                Boolean requestSqliteData = Boolean.parseBoolean(Singleton.instance().fetchValueString("requestSqliteData"));
                if(requestSqliteData!=null && requestSqliteData) {
                    SaveSqlitedbData.submitOfflineTrips(getApplicationContext());
                }
                Boolean requestSDEvidence = Boolean.parseBoolean(Singleton.instance().fetchValueString("requestSDEvidence"));
                if(requestSDEvidence!=null && requestSDEvidence) {
                    SaveSqlitedbData.submitEvidenceData(getApplicationContext(),false);
                }

            }
            else {
                nointernetText.setVisibility(View.VISIBLE);
                isInternet = false;

                // An inactive subscription while offline hides the voice panel, shows the expired
                // panel and fully turns off auto-trip: stored flag, both auto flags, the location
                // queue and the switch.
                Boolean isActive = GetSavedData.GetActive(getApplicationContext());
                if(!isActive){
                    speech_body.setVisibility(View.GONE);
                    expired_body.setVisibility(View.VISIBLE);
                    Singleton.instance().storeValueString("AutoTrip", "false");
                    isAutoTripStarted=false;
                    isAutoTripStartedBiker=false;
                    AppConstants.q_insert_Counter=0;
                    AppConstants.locationQueue = new LinkedList<>();

                    switch_autoTrip.setChecked(false);

                }
                else {
                    speech_body.setVisibility(View.VISIBLE);
                    expired_body.setVisibility(View.GONE);
                }
                // A locked start-trip feature turns the button into an orange renew button;
                // otherwise it shows the normal start label in the app's green.
                if(!CheckIfFreeFeatureAvailable(AppConstants.feature_start_trip)) {
                    starttrip_btn.setText(context.getString(R.string.renew));
                    starttrip_btn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#fe9801")));
                }
                else {
                    starttrip_btn.setText(context.getString(R.string.Home_start_trip_btn));
                    starttrip_btn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#16B5A3")));
                }
            }
        });

        // Listens for broadcasts with action "state"; onDestroy unregisters it.
        phoneStateReceiver = new PhoneStateReceiver();
        IntentFilter mIntentFilter = new IntentFilter("state");
        this.registerReceiver(phoneStateReceiver, mIntentFilter);


        // Seeds the speed limit from stored data; the API callback or the offline start later
        // replaces it before each trip.
        String speed = GetSavedData.GetMaxSpeed(getApplicationContext());
        if (speed != null && !speed.equals("null")) {
            vehicleMaxSpeed = Double.parseDouble(speed);
        }


        isDriver = true;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) starttrip_btn.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        starttrip_btn.setLayoutParams(layoutParams);

        // Start flow: a locked feature opens the pay screen; otherwise the music stream is unmuted
        // (unless the ringer is silent) and its volume checked. Bikes need at least 70% and other
        // packages 90%. Below that, the increase-volume prompt plays and the volume dialog opens
        // instead of a trip.
        starttrip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(!CheckIfFreeFeatureAvailable(AppConstants.feature_start_trip)) {
                    isAutoTripStarted = false;
                    isAutoTripStartedBiker = false;
                    AppConstants.q_insert_Counter = 0;
                    AppConstants.locationQueue = new LinkedList<>();
                    ShowLockScreenToPay();
                    return;
                }

                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    if (Build.VERSION.SDK_INT >= 28) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                    } else {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                    }
                }

                // Integer percentage of the music stream. With volume 9 of 15, 900 / 15 = 60,
                // which fails both thresholds; with 14 of 15, 1400 / 15 = 93, which passes both.
                int currentVolumePer = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                int packageType = GetSavedData.GetPackageType(getApplicationContext());
                if (packageType == AppConstants.PackageBiker) {
                    if (currentVolumePer < 70) {
                        AppConstants.q_insert_Counter = 0;
                        AppConstants.locationQueue = new LinkedList<>();
                        starttrip_btn.setEnabled(true);
                        playIncreaseAlarmSound();
                        progressBar.setVisibility(View.INVISIBLE);
                        gotoSetvolume();
                    } else {
                        // The button's loading animation runs first, and startTrip follows 2000 ms
                        // later on the main looper.
                        starttrip_btn.startAnimation();

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startTrip();
                            }
                        }, 2000);
                    }
                } else {
                    if (currentVolumePer < 90) {
                        AppConstants.q_insert_Counter = 0;
                        AppConstants.locationQueue = new LinkedList<>();
                        starttrip_btn.setEnabled(true);
                        playIncreaseAlarmSound();
                        progressBar.setVisibility(View.INVISIBLE);
                        gotoSetvolume();
                    } else {

                        starttrip_btn.startAnimation();

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startTrip();
                            }
                        }, 2000);

                    }
                }


            }
        });

        speechAnimationView = findViewById(R.id.speechAnimationView);
        lockAnimationView = findViewById(R.id.lockAnimationView);

        // Resets "stopStartVoicePlay" to "false" so the activated sound plays. A stopped service
        // starts, after the command list, only when online; offline shows an explanatory dialog; a
        // running service is stopped.
        speechAnimationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SingletonTask.SaveString("stopStartVoicePlay","false");
                if (!isMyServiceRunning(SpeechRecognitionListener.class)) {
                    if (isInternet) {
                        CommandListDialogFragment commandListDialogFragment = new CommandListDialogFragment();
                        commandListDialogFragment.show(getSupportFragmentManager(), "commandList");

                        startVoiceCommand();
                    } else {
                        AlertDialog.Builder voice_builder = new AlertDialog.Builder(v.getContext(),R.style.MyDialogTheme);
                        LayoutInflater voiceLayout = LayoutInflater.from(v.getContext());
                        View view = voiceLayout.inflate(R.layout.offline_voice, null, false);
                        voice_builder.setView(view);
                        AlertDialog voice = voice_builder.create();
                        voice.setCanceledOnTouchOutside(false);
                        voice.show();

                        ImageView cancel_voice=view.findViewById(R.id.cancel_offline_voice);
                        cancel_voice.setOnClickListener(view1 -> {
                            voice.dismiss();
                        });
                    }

                } else {
                    stopVoiceCommand();
                }
            }
        });

        // The empty listener makes the lock animation view clickable, so taps on it are consumed
        // instead of reaching views behind it.
        lockAnimationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The tint shows whether the speech service is running; onResume repeats this check.
        if (isMyServiceRunning(SpeechRecognitionListener.class)) {

            changeSAtoDefault();
        } else {
            changeSAtoBlack();
        }

        // Shared by every clip in the pool; each play call passes its own volume and priority.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setAudioAttributes(audioAttributes).setMaxStreams(MAX_STREAMS);

        // soundPool and the players are static and survive a recreated activity, so the old ones
        // are released before new ones are built; otherwise every onCreate would keep another set
        // alive.
        if (soundPool != null) {
            soundPool.release();
        }
        // Any new static MediaPlayer field must be added to this list, or a recreated activity
        // leaves the previous instance unreleased.
        releasePlayers(voiceAlert_mp, accidentVoiceAlert_mp, wakeupVoiceAlert_mp, endtripVoiceAlert_mp, tripStartVoiceAlert_mp,
                tripEndVoiceAlert_mp, increaseSoundVoiceAlert_mp, voiceCommandActivatedAlert_mp, beep_sound, threat_sound,
                locationOnAlert, look_ahead, SpeedbreakerAskNow, SpeedbreakerAskPast, voiceAlert_mp_bn, wakeupVoiceAlert_mp_bn,
                endtripVoiceAlert_mp_bn, tripStartVoiceAlert_mp_bn, tripEndVoiceAlert_mp_bn, increaseSoundVoiceAlert_mp_bn,
                voiceCommandActivatedAlert_mp_bn, locationOnAlert_bn, samne_takan, SpeedbreakerAskNow_bn, SpeedbreakerAskPast_bn);
        soundPool = builder.build();

        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            loaded = true;
        });

        // Loads run in the background. The returned ids are valid at once but play nothing until
        // loading ends, which is why the play methods check loaded.
        startTrip_sp=soundPool.load(this, R.raw.trip_start,1);
        startTrip_bn_sp=soundPool.load(this, R.raw.trip_start_bn,1);
        endTrip_sp=soundPool.load(this, R.raw.trip_end,1);
        endTrip_bn_sp=soundPool.load(this, R.raw.trip_end_bn,1);
        tripEnded_ask_en_sp=soundPool.load(this, R.raw.trip_ended,1);
        tripEnded_ask_bn_sp=soundPool.load(this, R.raw.trip_ended_bn,1);
        speedbreaker_ask_en_sp=soundPool.load(this, R.raw.breaker_ask_en,1);
        speedbreaker_ask_bn_sp=soundPool.load(this, R.raw.speed_breaker_rasta_kharap,1);

        // The same raw files as the two ask clips are loaded again under separate ids, so the
        // "now" and "past" alerts have their own samples.
        speedbreaker_askNow_en_sp=soundPool.load(this, R.raw.breaker_ask_en,1);
        speedbreaker_askNow_bn_sp=soundPool.load(this, R.raw.speed_breaker_rasta_kharap,1);

        speedbreaker_fixed_en_sp=soundPool.load(this, R.raw.speed_breaker_fixed_en,1);
        speedbreaker_fixed_bn_sp=soundPool.load(this, R.raw.speed_breaker_kingba_vanga_rasta,1);

        // MediaPlayer.create prepares each player synchronously, so these calls block onCreate
        // until every file is ready.
        voiceAlert_mp = MediaPlayer.create(this, R.raw.overspeed);
        accidentVoiceAlert_mp = MediaPlayer.create(this, R.raw.accident);
        wakeupVoiceAlert_mp = MediaPlayer.create(this, R.raw.wakeup);
        endtripVoiceAlert_mp = MediaPlayer.create(this, R.raw.trip_ended);
        tripStartVoiceAlert_mp = MediaPlayer.create(this, R.raw.trip_start);
        tripEndVoiceAlert_mp = MediaPlayer.create(this, R.raw.trip_end);
        increaseSoundVoiceAlert_mp = MediaPlayer.create(this,R.raw.increase_sound);
        voiceCommandActivatedAlert_mp = MediaPlayer.create(this,R.raw.voice_command_activated);
        beep_sound=MediaPlayer.create(this,R.raw.beep_sound);
        threat_sound=MediaPlayer.create(this,R.raw.threat);
        locationOnAlert=MediaPlayer.create(this,R.raw.enable_location);
        look_ahead=MediaPlayer.create(this,R.raw.look_ahead);
        SpeedbreakerAskNow=MediaPlayer.create(this,R.raw.breaker_ask_en);
        SpeedbreakerAskPast=MediaPlayer.create(this,R.raw.breaker_ask_en);


        voiceAlert_mp_bn = MediaPlayer.create(this, R.raw.overspeed_bn);
        wakeupVoiceAlert_mp_bn = MediaPlayer.create(this, R.raw.wakeup_bn);
        endtripVoiceAlert_mp_bn = MediaPlayer.create(this, R.raw.trip_ended_bn);
        tripStartVoiceAlert_mp_bn = MediaPlayer.create(this, R.raw.trip_start_bn);
        tripEndVoiceAlert_mp_bn = MediaPlayer.create(this, R.raw.trip_end_bn);
        increaseSoundVoiceAlert_mp_bn = MediaPlayer.create(this,R.raw.increase_sound_bn);
        voiceCommandActivatedAlert_mp_bn = MediaPlayer.create(this,R.raw.voice_command_activated_bn);
        locationOnAlert_bn=MediaPlayer.create(this,R.raw.enable_location_bn);
        samne_takan=MediaPlayer.create(this,R.raw.samne_takan);
        SpeedbreakerAskNow_bn=MediaPlayer.create(this,R.raw.breaker_ask_bn);
        SpeedbreakerAskPast_bn=MediaPlayer.create(this,R.raw.breaker_ask_bn);


        // Built once and shown later by gotoSetvolume; bike users see the bike-specific volume
        // text.
        AlertDialog.Builder volumeBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        final View mView = LayoutInflater.from(this).inflate(R.layout.setsoundlevel, null, false);
        TextView vtext=mView.findViewById(R.id.volumetext);
        if(GetSavedData.GetPackageType(getApplicationContext())==4)
        {
            vtext.setText(getString(R.string.Sound_level_des_bike));
        }
        volumeBuilder.setView(mView);
         VolumeAlertDialog = volumeBuilder.create();
        VolumeAlertDialog.setCanceledOnTouchOutside(false);

        Button button=mView.findViewById(R.id.showvolume);
        ImageView cancel_volume=mView.findViewById(R.id.cancel_volume);

        // Closing the dialog also cancels any pending automatic start by clearing both auto flags
        // and the location queue.
        cancel_volume.setOnClickListener(v-> {
                isAutoTripStarted = false;
                isAutoTripStartedBiker = false;
                AppConstants.q_insert_Counter = 0;
                AppConstants.locationQueue = new LinkedList<>();

                VolumeAlertDialog.dismiss();
        });

        // Cancels the pending auto start like the cancel icon, then calls ADJUST_SAME with
        // FLAG_SHOW_UI, which opens the system volume panel without changing the level so the user
        // can raise it.
        button.setOnClickListener(v->{
                isAutoTripStarted = false;
                isAutoTripStartedBiker = false;
                AppConstants.q_insert_Counter = 0;
                AppConstants.locationQueue = new LinkedList<>();
                VolumeAlertDialog.dismiss();
                ((AudioManager) getSystemService(AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);

        });



        switch_autoTrip = findViewById(R.id.switch_autoTrip);

        switch_lockscreen = findViewById(R.id.switch_lockscreen);

        GetSavedData.GetLockscreen(getApplicationContext());

        // The switch starts checked only when auto-trip is stored as "true" and the location
        // service is actually running.
        String autotrip = GetSavedData.GetAutoTrip(getApplicationContext());

        boolean starttrip = false;
        if (autotrip != null) {
            if (autotrip.equals("true") && isMyServiceRunning(LocationUpdateServiceNew.class) ){

                starttrip = true;

            }
        }
        switch_autoTrip.setChecked(starttrip);
        // isChecked already shows the new state when the click arrives. Turning on stores
        // "isStart" so voice commands start after location comes on, then enters TurnOnInsideCar;
        // a locked feature opens the pay screen and reverts the switch. Turning off only stores
        // "false".
        switch_autoTrip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (switch_autoTrip.isChecked()) {

                    boolean isAutoTripFeatureAvailable = CheckIfFreeFeatureAvailable(AppConstants.feature_auto_trip_start);
                    if(isAutoTripFeatureAvailable) {
                        SingletonTask.SaveString("isStart", "true");
                        TurnOnInsideCar();
                    }
                    else {
                        ShowLockScreenToPay();
                        switch_autoTrip.setChecked(false);
                    }
                } else {
                    switch_autoTrip.setChecked(false);
                    Singleton.instance().storeValueString("AutoTrip", "false");
                }
            }
        });

        // Shows help about the inside-vehicle switch; package type 4 gets the bike layout, which
        // must also contain cancel_inside_car.
        inside_car_info=findViewById(R.id.inside_car_info);
        inside_car_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                AlertDialog.Builder builder   = new AlertDialog.Builder(v.getContext(), R.style.MyDialogTheme);
                LayoutInflater DetectionLayout = LayoutInflater.from(v.getContext());
                View mView  = DetectionLayout.inflate(R.layout.inside_car_info, null, false);
                if(GetSavedData.GetPackageType(getApplicationContext())==4)
                    {
                        mView=LayoutInflater.from(v.getContext()).inflate(R.layout.inside_car_info_bike,null,false);
                    }

                builder.setView(mView);
                AlertDialog adialog=builder.create();
                adialog.setCanceledOnTouchOutside(false);
                adialog.show();

                    ImageView cancel_inside_car = mView.findViewById(R.id.cancel_inside_car);

                cancel_inside_car.setOnClickListener(view -> {
                        adialog.dismiss();
                    });
            }
        });


        // Technical logging is shown only for phones in the log list
        AppConstants.showTechnicalLogging = false;
        // The stored phone number serves as the driver id for the technical-logging allow list.
        String driver_id = Singleton.instance().fetchValueString("phone");

        if(GetSavedData.IsInLogPhoneList(getApplicationContext(),driver_id)){
            AppConstants.showTechnicalLogging = true;
        }

        // Package type 4 means bike: the label and hero image change.
        int is_bike = GetSavedData.GetPackageType(getApplicationContext());
        if(is_bike==4) {
            inside_car_text.setText(context.getString(R.string.Settings_on_bike));
            tallador_image.setImageResource(R.drawable.bike_home);
        }

        // The freemium plan shows the trial label in yellow whatever the package type. Otherwise
        // types 2, 3 and 4 map to the standard, premium and biker labels, and any other type keeps
        // the layout's text.
        int packagePlan = GetSavedData.GetPackagPlan(getApplicationContext());
        if(packagePlan==AppConstants.PlanFreemium) {
            memberShipText.setText(getString(R.string.trial_package));
            memberShipText.setTextColor(getColor(R.color.yellow));
        }
        else {
            if (is_bike == 2) {
                memberShipText.setText(getString(R.string.standard_package));
            }

            if (is_bike == 3) {
                memberShipText.setText(getString(R.string.premium_package));
            }
            if (is_bike == 4) {
                memberShipText.setText(getString(R.string.biker_package));
            }
            memberShipText.setTextColor(getColor(R.color.tallador_color));
        }

        // No stored expiry date leaves the layout's placeholder text.
        String expiryDate= GetSavedData.GetExpiryDate(getApplicationContext());

        if(expiryDate!=null){
           String expiringText= TimeTasks.GetRemainingDaysWithExpiringText(getApplicationContext(),expiryDate);
           expired_date.setText(expiringText);
        }

        memberShipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToUserprofile();
            }
        });

        // Recomputes remaining days and active state at click time, treats freemium users as
        // unpaid, and opens the expiry window. Without a date text it passes an empty string and 0
        // days.
        expired_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                String expiry_date = GetSavedData.GetExpiryDate(getApplicationContext());
                long days = TimeTasks.GetRemainingDays(expiry_date);
                boolean isActiveNow = TimeTasks.GetIsActiveNow(expiry_date);

                boolean IsActivePayUser=GetSavedData.GetIsPaid(getApplicationContext());
                int packageType=GetSavedData.GetPackageType(getApplicationContext());

                if(packagePlan==AppConstants.PlanFreemium){
                    IsActivePayUser=false;
                }
                String date= TimeTasks.GetExpiringDateTillText(expiry_date);
                Integer orderId=GetSavedData.GetDrivesafeOrderId(getApplicationContext());

                if(date!=null) {
                   ExpireWindowTask.showExpireWindow(HomeActivity.this,getApplicationContext(),date,(int) days,IsActivePayUser,packagePlan,packageType, progressBar,isActiveNow,orderId);
                }

                else {
                    ExpireWindowTask.showExpireWindow(HomeActivity.this,getApplicationContext(),"",0,IsActivePayUser,packagePlan,packageType, progressBar,isActiveNow,orderId);
                }
            }
        });

        // May finish this activity and open a payment-result screen when the launch link carries
        // payment=1.
        getDynamicLinkFromFirebase();

        // trip started by voice command
        if (isVoice) {
            // Voice start: it uses the same volume thresholds as the button but without the
            // animation or the 2-second delay. When auto-trip has already started, the volume
            // check is skipped and the trip starts at once.
            if (CheckIfFreeFeatureAvailable(AppConstants.feature_start_trip)) {
                isAutoTripStartedBiker = true;
                if (!isAutoTripStarted) {
                    AudioManager voiceAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                    if (voiceAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                        if (Build.VERSION.SDK_INT >= 28) {
                            voiceAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                        } else {
                            voiceAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                        }
                    }

                    int voiceVolumePer = (voiceAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / voiceAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                    if (GetSavedData.GetPackageType(getApplicationContext()) == 4) {
                        if (voiceVolumePer < 70) {
                            AppConstants.q_insert_Counter = 0;
                            AppConstants.locationQueue = new LinkedList<>();
                            starttrip_btn.setEnabled(true);
                            playIncreaseAlarmSound();
                            progressBar.setVisibility(View.INVISIBLE);
                            gotoSetvolume();
                        } else {
                            startTrip();
                        }
                    } else {
                        if (voiceVolumePer < 90) {
                            AppConstants.q_insert_Counter = 0;
                            AppConstants.locationQueue = new LinkedList<>();
                            starttrip_btn.setEnabled(true);
                            playIncreaseAlarmSound();
                            progressBar.setVisibility(View.INVISIBLE);
                            gotoSetvolume();
                        } else {
                            startTrip();
                        }
                    }
                } else {
                    startTrip();
                }
            } else {
                isAutoTripStartedBiker = false;
                ShowLockScreenToPay();
            }
        } else {
            isAutoTripStartedBiker = false;
        }

        // An "EXIT" extra set to true closes the screen as soon as it opens.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("EXIT", false))
                finish();
        }

        // Drag and tap handling goes through onTouch. The badge is created after the first layout
        // pass, and the listener removes itself so only one badge is attached.
        tralFab = findViewById(R.id.tral_fab);
        tralFab.setOnTouchListener(this);
        tralFab.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        badgeDrawable = BadgeDrawable.create(HomeActivity.this);
                        // Offsets are in pixels from the button's corner; the badge starts hidden
                        // until TEAlertReceiver reports new events.
                        badgeDrawable.setHorizontalOffset(30);
                        badgeDrawable.setVerticalOffset(20);
                        badgeDrawable.setVisible(false);
                        BadgeUtils.attachBadgeDrawable(badgeDrawable, tralFab,null);
                        tralFab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
        // Opens the traffic map directly when the launching intent carries a "Task" extra.
        checkIntent(getIntent());
    }

    private void GotoTalladorServices() {
        Intent intent=new Intent(this,TalladorServicesActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Resets the how-to-use suppression flag first, so only goToVehiclePage can set it again
     * during this start.
     */
    private void checkSubscription() {

        boolean hasSubscription = GetSavedData.HasSubscription(getApplicationContext());
        AppConstants.isShowHowToUse = false;
        if(!hasSubscription){
            goToVehiclePage();
        }
    }

    private void goToVehiclePage() {
        String packageName = GetSavedData.GetExpiryDate(getApplicationContext());
        // The user goes to vehicle selection only when no expiry date is stored (the login stores a
        // missing one as "null"). isShowHowToUse is then set, which keeps GotoHowtoUse from showing
        // the how-to-use dialog afterwards.
        if(packageName==null || packageName.equals("null")) {
            AppConstants.isShowHowToUse = true;
            Intent intent = new Intent(this,VehicleSelectionActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

    }

    /**
     * Returns true when fine location is NOT granted, so callers read true as "must request".
     */
    private boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        return !(permissionState == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Android 10 asks for fine and background location together; later versions ask for fine only,
     * since background access is requested separately by CheckBackgroundLocation. Both paths use
     * request code 1112, whose result continues the location chain.
     */
    private void requestPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        String []permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q){
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            };
        }
        else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION};
        }

        // When the system wants a rationale, an indefinite snackbar explains first and its OK
        // button sends the request.
        if (shouldProvideRationale) {
            String []finalPermissions = permissions;
            snackBar =
                    Snackbar.make(findViewById(R.id.home_activity),
                            getString(R.string.permission_rationale),
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ActivityCompat.requestPermissions(HomeActivity.this,
                                            finalPermissions,
                                            1112);
                                }
                            });

            snackBar.show();
        } else {
            ActivityCompat.requestPermissions(HomeActivity.this,
                    permissions,
                    1112);
        }
    }

    /**
     * First step of the location chain. A missing permission triggers a request and stops here,
     * because the 1112 result resumes the chain. A missing overlay permission opens its settings
     * and waits for REQUEST_OVERLAY_PERMISSION_2. Only when both are present does locationEnabled
     * run directly.
     */
    private void TurnOnLocation(){
        boolean canAccessLocation = true;
        if(checkPermissions()) {
            canAccessLocation = false;
            requestPermissions();
        }

        if(canAccessLocation) {

            boolean canDrawOverlay = true;
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                canDrawOverlay = false;
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())),
                            REQUEST_OVERLAY_PERMISSION_2);
            }
            if(!canDrawOverlay){
                // wait for overlay permission response
            }
            else{
                locationEnabled();
            }
        }
    }

    /**
     * Requires both GPS and network providers; a provider that throws on the query counts as off.
     * On success it starts the location service if needed, turns auto-trip on when allowed, stores
     * location "on" and may start voice commands. Otherwise it opens location settings.
     */
    private void locationEnabled(){
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try{
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception ex){ex.printStackTrace();}

        try{
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception ex){ex.printStackTrace();}
        if (gps_enabled && network_enabled){

            // The background-location prompt appears only when this call actually starts the
            // service.
            if(!isMyServiceRunning(LocationUpdateServiceNew.class)) {
                LocationRelatedTasks.StartLocationService(getApplicationContext());
                CheckBackgroundLocation();
            }

            boolean isAutoTripFeatureAvailable = CheckIfFeatureAvailable(AppConstants.feature_auto_trip_start);
            boolean isAutoTripFeatureFreeAvailable = CheckIfFreeFeatureAvailable(AppConstants.feature_auto_trip_start);
            if(isAutoTripFeatureAvailable && isAutoTripFeatureFreeAvailable) {
                switch_autoTrip.setChecked(true);
                Singleton.instance().storeValueString("AutoTrip", "true");
            }

            Singleton.instance().storeValueString("location", "on");
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.Camera_trip_overspeed_and_trip_history_toast_yes),
                    Toast.LENGTH_SHORT).show();

            // Starts speech recognition only if the auto-trip switch stored "isStart" as "true";
            // that flag is consumed there.
            CheckAndStartVoiceCommand(this); // Start speech recognition
        }
        else{
            // The result returns as REQUEST_GPS_PERMISSION, which rechecks the providers and gives
            // up, rather than reopening settings, if they are still off.
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_GPS_PERMISSION);
        }
    }

    public static Context getAppContext(){
        return context;
    }

    /**
     * Applies a black filter to every layer under "base", marking voice commands as off.
     */
    private void changeSAtoBlack(){
        speechAnimationView.addValueCallback(
                new KeyPath("base","**"),
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                    }
                });
    }

    private void changeSAtoDefault(){
        speechAnimationView.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        // no filter restores the original colors
                        return null;
                    }
                });
    }

    /**
     * Undoes startVoiceCommand: it stops recognition, clears the shared started flag and unmutes
     * the stream that was muted (notification above API 29, ring otherwise) unless the ringer is
     * silent.
     */
    private void stopVoiceCommand(){
        changeSAtoBlack();
        stopService(new Intent(getApplicationContext(), SpeechRecognitionListener.class));
        AppsettingsActivity.isVoiceStarted = false;

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) { // not in silent mode
            if (Build.VERSION.SDK_INT > 29) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, 0);
            }
        }
    }

    /**
     * The speech service starts even while RECORD_AUDIO is still being requested. The request with
     * code 115 leads on to phone-call permissions on Android O and up, or to notification-listener
     * settings (code 118) on older versions.
     */
    private void startVoiceCommand(){

        VoiceCommandTask.checkMusicPlaying(this);
        changeSAtoDefault();

        String[] phone_permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        if (!hasPermissions(getApplicationContext(), phone_permissions)) {
            ActivityCompat.requestPermissions(this, phone_permissions, 115);
        }
        else { // permission granted
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                AnswerPhoneCallPermission();
            }
            else{
                boolean notificationListenerEnabled = NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName());
                if (!notificationListenerEnabled) {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    startActivityForResult(intent, 118);
                }
            }

        }

        startService(new Intent(this, SpeechRecognitionListener.class));
        AppsettingsActivity.isVoiceStarted = true;

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Mutes the notification stream above API 29 and the ring stream otherwise;
        // stopVoiceCommand unmutes the same stream.
        if (Build.VERSION.SDK_INT > 29) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0);
        } else {
            audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, 0);
        }
    }

    /**
     * Requests answer, call and phone-state permissions with code 116. Once granted, it plays the
     * activated sound unless "stopStartVoicePlay" is "true", in which case the how-to-use dialog
     * shows instead; a missing value plays the sound.
     */
    private void AnswerPhoneCallPermission() {
        String[] phone_permissions = new String[]{Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE};

        if (!hasPermissions(getApplicationContext(), phone_permissions)) {
            ActivityCompat.requestPermissions(this, phone_permissions, 116);
        }
        else { // permission granted
            String stopStartVoicePlay = Singleton.instance().fetchValueString("stopStartVoicePlay");
            boolean isContinuePlaying = true;
            if(stopStartVoicePlay!=null) {
                if (stopStartVoicePlay.equals("true")) {
                    isContinuePlaying = false;
                }
                else {
                    isContinuePlaying = true;
                }
            }

            if(isContinuePlaying) {
                playVoiceCommandActivatedAlarmSound();
            }
            else {
                GotoHowtoUse();
            }
        }
    }

    /**
     * Skipped when goToVehiclePage has sent the user to vehicle selection in this session.
     */
    private void GotoHowtoUse() {
        if(!AppConstants.isShowHowToUse){
            goToHowuse(HomeActivity.this,true);
        }
    }

    /**
     * Each language-specific play method acts only when checkAppLanguage returns exactly "EN" or
     * "BN", and skips a null player.
     */
    public static void playMaxSpeedAlertSound() {
        if(checkAppLanguage().equals("EN")) {
            if (voiceAlert_mp != null) {
                voiceAlert_mp.start();
            }
        }
        else if(checkAppLanguage().equals("BN")) {
            if (voiceAlert_mp_bn != null) {
                voiceAlert_mp_bn.start();
            }
        }
    }

    /**
     * There is one accident recording, so both language branches start the same player.
     */
    public static void playAccidentAlarmSound() {
        if(checkAppLanguage().equals("EN")) {
            if (accidentVoiceAlert_mp != null) {
                accidentVoiceAlert_mp.start();
            }
        }
        else if(checkAppLanguage().equals("BN")) {
            if (accidentVoiceAlert_mp != null) {
                accidentVoiceAlert_mp.start();
            }
        }
    }
    private ImageView inside_car_info;
    private TextView inside_car_text;
    ImageView tallador_image;
    /**
     * Needs Do Not Disturb policy access first; without it the settings screen opens with code
     * 1051, and onActivityResult repeats the rest of this check. With access, a running location
     * service and both providers on, the switch turns on; otherwise the location chain starts.
     */
    private void TurnOnInsideCar() {
        LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try{
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception ex){ex.printStackTrace();}

        try{
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception ex){ex.printStackTrace();}


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (!notificationManager.isNotificationPolicyAccessGranted()) {
            startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS),1051,null);
        }else {

            boolean isLocationStart = isMyServiceRunning(LocationUpdateServiceNew.class);
            if (isLocationStart && gps_enabled && network_enabled) {
                switch_autoTrip.setChecked(true);
                Singleton.instance().storeValueString("AutoTrip", "true");
            } else {
                switch_autoTrip.setChecked(false);
                TurnOnLocation();
            }

        }
    }

    public static void playWakeupAlarmSound() {
        if(checkAppLanguage().equals("EN")) {
            if (wakeupVoiceAlert_mp != null) {
                wakeupVoiceAlert_mp.start();
            }
        }
        else if(checkAppLanguage().equals("BN")) {
            if (wakeupVoiceAlert_mp_bn != null) {
                wakeupVoiceAlert_mp_bn.start();
            }
        }
    }

    public static void playEndtripAlarmSound() {
        if(checkAppLanguage().equals("EN")) {
            if (endtripVoiceAlert_mp != null) {
                endtripVoiceAlert_mp.start();
            }
        }
        else if(checkAppLanguage().equals("BN")) {
            if (endtripVoiceAlert_mp_bn != null) {
                endtripVoiceAlert_mp_bn.start();
            }
        }
    }

    /**
     * The Bengali start is wrapped so a failing player is reported to Sentry instead of crashing
     * the caller.
     */
    public static void playTripStartAlarmSound() {
        if(checkAppLanguage().equals("EN")) {
            if (tripStartVoiceAlert_mp != null) {
                tripStartVoiceAlert_mp.start();
            }
        }
        else if(checkAppLanguage().equals("BN")) {
            try {
                if (tripStartVoiceAlert_mp_bn != null) {
                    tripStartVoiceAlert_mp_bn.start();
                }
            }
            catch (Exception e){
                e.printStackTrace();
                Sentry.captureException(e);
            }
        }
    }

    /**
     * Plays the pooled start clip at full volume on both channels, priority 1, no loop (0) and
     * normal rate 1.0. Nothing plays until a load has completed.
     */
    public static void playTripStartSound_sp() {
        if(checkAppLanguage().equals("EN")) {
            try {
                if (loaded) {
                    soundPool.play(startTrip_sp, (float) 1.0, (float) 1.0, 1, 0, (float) 1.0);
                }
            }
            catch (Exception e){
                e.printStackTrace();
                Sentry.captureException(e);
            }
        }
        else if(checkAppLanguage().equals("BN")) {
            try {
                if (loaded) {
                    soundPool.play(startTrip_bn_sp, (float) 1.0, (float) 1.0, 1, 0, (float) 1.0);
                }
            }
            catch (Exception e){
                e.printStackTrace();
                Sentry.captureException(e);
            }
        }
    }

    /**
     * Same play arguments as the start clip, using the trip-end sample ids.
     */
    public static void  playTripEndtSound_sp()
    {
        if(checkAppLanguage().equals("EN")) {
            try {
                if (loaded) {
                    soundPool.play(endTrip_sp, (float) 1.0, (float) 1.0, 1, 0, (float) 1.0);
                }
            }
            catch (Exception e){
                e.printStackTrace();
                Sentry.captureException(e);
            }
        }
        else if(checkAppLanguage().equals("BN")) {
            try {
                if (loaded) {
                    soundPool.play(endTrip_bn_sp, (float) 1.0, (float) 1.0, 1, 0, (float) 1.0);
                }
            }
            catch (Exception e){
                e.printStackTrace();
                Sentry.captureException(e);
            }
        }
    }

    public static void playTripEndAlarmSound() {
        if(checkAppLanguage().equals("EN")) {
            if (tripEndVoiceAlert_mp != null) {
                tripEndVoiceAlert_mp.start();
            }
        }
        else if(checkAppLanguage().equals("BN")) {
            if (tripEndVoiceAlert_mp_bn != null) {
                tripEndVoiceAlert_mp_bn.start();
            }
        }
    }

    /**
     * Unlike the other players, this one is created on demand if it is null, using the static
     * context, so it works even if onCreate has not built it.
     */
    public static void playIncreaseAlarmSound() {
        if(checkAppLanguage().equals("EN")) {
            if(increaseSoundVoiceAlert_mp==null){
                increaseSoundVoiceAlert_mp = MediaPlayer.create(getAppContext(),R.raw.increase_sound);
            }
            increaseSoundVoiceAlert_mp.start();
        }
        else if(checkAppLanguage().equals("BN")) {
            if(increaseSoundVoiceAlert_mp_bn==null){
                increaseSoundVoiceAlert_mp_bn = MediaPlayer.create(getAppContext(),R.raw.increase_sound_bn);
            }
            increaseSoundVoiceAlert_mp_bn.start();
        }
    }

    public static void playVoiceCommandActivatedAlarmSound() {
        if(checkAppLanguage().equals("EN")) {
            if (voiceCommandActivatedAlert_mp != null) {
                voiceCommandActivatedAlert_mp.start();
            }
        }
        else if(checkAppLanguage().equals("BN")) {
            if (voiceCommandActivatedAlert_mp_bn != null) {
                voiceCommandActivatedAlert_mp_bn.start();
            }
        }
    }

    public static void playBeepSound() {
        if (beep_sound != null) {
            beep_sound.start();
        }
    }

    public static void playThreatSound() {
        if (threat_sound != null) {
            threat_sound.start();
        }
    }

    public static void playEnableLocation(){
        if(checkAppLanguage().equals("EN")) {
            if (locationOnAlert != null) {
                locationOnAlert.start();
            }
        }
        else if(checkAppLanguage().equals("BN")) {
            if (locationOnAlert_bn != null) {
                locationOnAlert_bn.start();
            }
        }
    }


    public static void playLookAhead(){
        if(checkAppLanguage().equals("EN")) {
            if (look_ahead != null) {
                look_ahead.start();
            }
        }
        else if(checkAppLanguage().equals("BN")) {
            if (samne_takan != null) {
                samne_takan.start();
            }
        }
    }

    /**
     * The isPlaying check keeps repeated triggers from restarting a clip that is already playing.
     */
    public static void SpeedbreakerAskNowAlert(){
        if(checkAppLanguage().equals("EN")) {
            if (SpeedbreakerAskNow != null) {
                if(!SpeedbreakerAskNow.isPlaying())
                    SpeedbreakerAskNow.start();
            }
        }
        else if(checkAppLanguage().equals("BN")) {
            if (SpeedbreakerAskNow_bn != null) {
                if(!SpeedbreakerAskNow_bn.isPlaying())
                    SpeedbreakerAskNow_bn.start();
            }
        }
    }

    public static void SpeedbreakerAskPastAlert(){
        if(checkAppLanguage().equals("EN")) {
            if (SpeedbreakerAskPast != null) {
                if(!SpeedbreakerAskPast.isPlaying())
                    SpeedbreakerAskPast.start();
            }
        }
        else if(checkAppLanguage().equals("BN")) {
            if (SpeedbreakerAskPast_bn != null) {
                if(!SpeedbreakerAskPast_bn.isPlaying())
                    SpeedbreakerAskPast_bn.start();
            }
        }
    }

    /**
     * Plays only when no guarded clip or text-to-speech is active and speed-breaker alerts are
     * enabled. isMediaPlaying is set before playing, and playRunnableForMedia clears it after the
     * raw file's length, blocking the other *_SP alerts until then.
     */
    public static void SpeedbreakerAskNowAlert_SP(){

        if(!AppConstants.isMediaPlaying && !AppConstants.isTTSTalking && AppConstants.isSBAlertEnabled) {
            if (checkAppLanguage().equals("EN")) {
                try {
                    if (loaded) {
                        AppConstants.isMediaPlaying = true;
                        soundPool.play(speedbreaker_askNow_en_sp, (float) 1.0, (float) 1.0, 1, 0, (float) 1.0);
                        playRunnableForMedia(R.raw.breaker_ask_en);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Sentry.captureException(e);
                }
            } else if (checkAppLanguage().equals("BN")) {
                try {
                    if (loaded) {
                        AppConstants.isMediaPlaying = true;
                        soundPool.play(speedbreaker_askNow_bn_sp, (float) 1.0, (float) 1.0, 1, 0, (float) 1.0);
                        playRunnableForMedia(R.raw.speed_breaker_rasta_kharap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Sentry.captureException(e);
                }
            }
        }
    }

    /**
     * Same guard as the "now" alert except that it ignores isSBAlertEnabled.
     */
    public static void SpeedbreakerAskPastAlert_SP(){
        if(!AppConstants.isMediaPlaying && !AppConstants.isTTSTalking) {
            if (checkAppLanguage().equals("EN")) {
                try {
                    if (loaded) {
                        AppConstants.isMediaPlaying = true;
                        soundPool.play(speedbreaker_ask_en_sp, (float) 1.0, (float) 1.0, 1, 0, (float) 1.0);
                        playRunnableForMedia(R.raw.breaker_ask_en);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Sentry.captureException(e);
                }
            } else if (checkAppLanguage().equals("BN")) {
                try {
                    if (loaded) {
                        AppConstants.isMediaPlaying = true;
                        soundPool.play(speedbreaker_ask_bn_sp, (float) 1.0, (float) 1.0, 1, 0, (float) 1.0);
                        playRunnableForMedia(R.raw.speed_breaker_rasta_kharap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Sentry.captureException(e);
                }
            }
        }
    }

    /**
     * Asks whether the trip has ended, using the same media and text-to-speech guard and timed
     * reset.
     */
    public static void TripEnded_ask_SP(){
        if(!AppConstants.isMediaPlaying && !AppConstants.isTTSTalking) {
            if (checkAppLanguage().equals("EN")) {
                try {
                    if (loaded) {
                        AppConstants.isMediaPlaying = true;
                        soundPool.play(tripEnded_ask_en_sp, (float) 1.0, (float) 1.0, 1, 0, (float) 1.0);
                        playRunnableForMedia(R.raw.trip_ended);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Sentry.captureException(e);
                }
            } else if (checkAppLanguage().equals("BN")) {
                try {
                    if (loaded) {
                        AppConstants.isMediaPlaying = true;
                        soundPool.play(tripEnded_ask_bn_sp, (float) 1.0, (float) 1.0, 1, 0, (float) 1.0);
                        playRunnableForMedia(R.raw.trip_ended_bn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Sentry.captureException(e);
                }
            }
        }
    }

    /**
     * Announces a fixed speed breaker with the same guard and timed reset.
     */
    public static void Speedbreaker_fixed_SP(){
        if(!AppConstants.isMediaPlaying && !AppConstants.isTTSTalking) {
            if (checkAppLanguage().equals("EN")) {
                try {
                    if (loaded) {
                        AppConstants.isMediaPlaying = true;
                        soundPool.play(speedbreaker_fixed_en_sp, (float) 1.0, (float) 1.0, 1, 0, (float) 1.0);
                        playRunnableForMedia(R.raw.speed_breaker_fixed_en);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Sentry.captureException(e);
                }
            } else if (checkAppLanguage().equals("BN")) {
                try {
                    if (loaded) {
                        AppConstants.isMediaPlaying = true;
                        soundPool.play(speedbreaker_fixed_bn_sp, (float) 1.0, (float) 1.0, 1, 0, (float) 1.0);
                        playRunnableForMedia(R.raw.speed_breaker_kingba_vanga_rasta);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Sentry.captureException(e);
                }
            }
        }
    }

    /**
     * Missing or "null" stored language gives "EN". A stored "BN" or "EN" is used as is, and any
     * other stored value falls back to the English short-code string resource.
     */
    private static String checkAppLanguage() {
        String lan = "EN";
        String appLanguage = "EN";
        // The resource read is wrapped so a null static context keeps the "EN" default instead of
        // throwing.
        try {
            appLanguage = getAppContext().getResources().getString(R.string.Change_language_english_short);
        }
        catch (Exception e){
        }
        String language = Singleton.instance().fetchValueString("language");
        if(language!=null && !language.equals("null")) {
            if (language.equals("BN")) {
                lan = "BN";
            } else if (language.equals("EN")) {
                lan = "EN";
            }
            else {
                lan = appLanguage;
            }
        }

        return lan;
    }

    /**
     * Sets the lock flag, finishes, and opens the companion launcher app when that package is
     * installed and has a launch intent.
     */
    @Override
    public void onBackPressed() {
        SingletonTask.SaveString("isLockScreenNow", "true");
        finish();
        String launcherPackageName = getString(R.string.digital_driver_launcher_package_name);
        if (AppStatus.isPackageInstalledByName(getAppContext(), launcherPackageName)) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(launcherPackageName);
            if (launchIntent != null) {
                startActivity(launchIntent);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stores the API key from resources on every start so other code can read it from the
        // store.
        Singleton.instance().storeValueString("apiKey", getString(R.string.api_key));
        String is_login = Singleton.instance().fetchValueString("islogin");
        // With a valid login, auto-trip users go through StartLocationOnStart. Others get a
        // one-shot location start when "locationOnStart" is "on", which is then set to "off".
        if (mCurrentUser != null && is_login != null && !Objects.equals(is_login, "null") && !Objects.equals(is_login, "false")) {
            boolean isAutoTripFeatureAvailable = CheckIfFeatureAvailable(AppConstants.feature_auto_trip_start);
            if (isAutoTripFeatureAvailable && CheckIfFreeFeatureAvailable(AppConstants.feature_auto_trip_start)) {
                StartLocationOnStart();
            } else {
                String locationOnStart = Singleton.instance().fetchValueString("locationOnStart");
                if (locationOnStart != null && locationOnStart.equals("on")) {
                    TurnOnLocation();
                    Singleton.instance().storeValueString("locationOnStart", "off");
                }
            }
        } else {
            sendUserToLogin();
        }
    }

    /**
     * An explicit "false" means the user turned auto-trip off, so nothing runs; a missing or other
     * value continues.
     */
    private void StartLocationOnStart() {
        String autoTrip = SingletonTask.GetString("AutoTrip");
        if (autoTrip != null && !autoTrip.equals("null") && autoTrip.equals("false")) {
            return;
        }

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try{
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception ex){ex.printStackTrace();}

        try{
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception ex){ex.printStackTrace();}

        boolean isLocationStart = isMyServiceRunning(LocationUpdateServiceNew.class);
        if (isLocationStart && gps_enabled && network_enabled) {
            switch_autoTrip.setChecked(true);
            SingletonTask.SaveString("AutoTrip", "true");
        } else {
            // Coming from login leaves the lock flag "false" while the permission and settings
            // screens of TurnOnInsideCar may appear.
            if (isFromLoginScreen) {
                SingletonTask.SaveString("isLockScreenNow", "false");
            } else {
                SingletonTask.SaveString("isLockScreenNow", "true");
            }
            switch_autoTrip.setChecked(false);
            TurnOnInsideCar();
        }
    }

    /**
     * Pauses media (briefly cycling the speech service if it runs), registers the screen receiver
     * and a fresh shutdown receiver (unregistered in onStop), refreshes logging flags, registers
     * the local receivers that onPause removes, and handles a launcher start and the lock screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkMusicPlaying();
        registerReceiver(connectionReceiver, intentFilter);

        if (isMyServiceRunning(SpeechRecognitionListener.class)) {
            changeSAtoDefault();
        } else {
            changeSAtoBlack();
        }

        IntentFilter shutdownFilter = new IntentFilter("com.tallador.digitaldriver.SHUTDOWN");
        appShutdownReceiver = new AppShutdownReceiver();
        registerReceiver(appShutdownReceiver, shutdownFilter);

        AppConstants.showTechnicalLogging = false;
        String driver_id = Singleton.instance().fetchValueString("phone");
        if(GetSavedData.IsInLogPhoneList(getApplicationContext(),driver_id)){
            AppConstants.showTechnicalLogging = true;
        }

        // A missing or "null" value turns the g-force log off; any other value is parsed as a
        // boolean.
        String IsShowGforceLog = Singleton.instance().fetchValueString("gforceLog");
        if(IsShowGforceLog!=null && !IsShowGforceLog.equals("null")) {
            if(Boolean.parseBoolean(IsShowGforceLog))
                AppConstants.IsShowGforceLog=true;
            else
                AppConstants.IsShowGforceLog=false;
        }
        else {
            AppConstants.IsShowGforceLog = false;
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(startTalkingReceiver, new IntentFilter("voice-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(increaseVolumeReceiver, new IntentFilter("increaseVolume-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(openLauncherAppReceiver, new IntentFilter("Open-launcherApp-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(ScreenOnOffBroadcastReceiver, new IntentFilter("screen-on-off-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(TEAlertReceiver, new IntentFilter("IncreaseNCountMap-event"));

        // Resyncs the switch in case the service stopped while the screen was away.
        String autotrip = Singleton.instance().fetchValueString("AutoTrip");
        boolean starttrip = false;
        if (autotrip != null && autotrip.equals("true") && isMyServiceRunning(LocationUpdateServiceNew.class)) {
            starttrip = true;
        }
        switch_autoTrip.setChecked(starttrip);

        TextView username = findViewById(R.id.username);

        // started from the launcher app while inside the car
        String inside_car = getIntent().getStringExtra("inside_car");
        // The extra is removed so a later onResume with the same intent does not start another
        // trip.
        getIntent().removeExtra("inside_car");
        if (inside_car != null && !inside_car.equals("null") && !inside_car.equals("") && inside_car.equals("1")) {
            if(!isMyServiceRunning(LocationUpdateServiceNew.class)) {
                LocationRelatedTasks.StartLocationService(getApplicationContext());
                CheckBackgroundLocation();
            }
            Singleton.instance().storeValueString("fromLauncherAppInsideCar", "1");
            Singleton.instance().storeValueString("AutoTrip", "true");
            switch_autoTrip.setChecked(true);
            isAutoTripStarted = true;
            isAutoTripStartedBiker = true;

            // After 2000 ms, and only if the start-trip feature is available, the trip starts.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CheckIfFreeFeatureAvailable(AppConstants.feature_start_trip) && CheckIfFreeFeatureAvailable(AppConstants.feature_start_trip)) {
                        startTrip();
                    }
                }
            }, 2000);
        }

        // With touch protection available and locking allowed, a return from the trip screen locks
        // at once; otherwise the 6-second countdown starts. If locking is not allowed, or the
        // feature is unavailable, a lock that is showing is removed.
        if (CheckIfFeatureAvailable(AppConstants.feature_touch_protection) && CheckIfFreeFeatureAvailable(AppConstants.feature_touch_protection)) {
            String isLockScreenNow = Singleton.instance().fetchValueString("isLockScreenNow");
            boolean isLockScreen = true;
            if (isLockScreenNow != null) {
                isLockScreen = Boolean.parseBoolean(isLockScreenNow);
            }
            String forceLockUser = Singleton.instance().fetchValueString("lockScreen");
            if (isLockScreen && (forceLockUser == null || forceLockUser.startsWith("true"))) {
                if (isFromTripScreen) {
                    enableLockScreen();
                } else {
                    startInactivityHandler(USER_INACTIVITY_SECONDS);
                }
            } else if (isLockScreenOn) {
                disableLockScreen();
            }
        } else if (isLockScreenOn) {
            disableLockScreen();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(startTalkingReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(increaseVolumeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openLauncherAppReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ScreenOnOffBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(TEAlertReceiver);

        // The countdown is stopped only while the "lockScreen" value allows locking; other cases
        // never started one from onResume.
        String forceLockUser = Singleton.instance().fetchValueString("lockScreen");
        if (forceLockUser == null || forceLockUser.startsWith("true")) {
            stopInactivityHandler();
        }
        // Dismisses the traffic map so it is not left attached when the screen comes back.
        if (trafficEventsFragment != null) {
            trafficEventsFragment.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is caught and logged.
        try {
            if (appShutdownReceiver != null) {
                unregisterReceiver(appShutdownReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // keep listening for these events while the activity is in the background
        LocalBroadcastManager.getInstance(this).registerReceiver(ScreenOnOffBroadcastReceiver, new IntentFilter("screen-on-off-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(TEAlertReceiver, new IntentFilter("IncreaseNCountMap-event"));

        // Refreshes driver and subscription data when online, unless a voice-started trip is
        // running.
        if (!isVoice && isInternet) {
            CarOwnerTask.GetHasDriverHome(this, nav_Menu, progressBar, starttrip_btn, speech_body,
                    expired_body, inside_car_text, tallador_image, memberShipText, expired_date, switch_autoTrip, false,
                    appsettings, appsettingsWithBadge);
        }
    }

    /**
     * When AppConstants.serviceStop is true (the default), the sensor service and the screen and
     * alert receivers are torn down. The online trip start sets it to false before this activity
     * finishes, so leaving for a trip keeps them alive. The flag is then set back to true for the
     * next destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
        }
        if (AppConstants.serviceStop) {
            if (ServiceStatus.isMyServiceRunning(SensorService.class, getApplicationContext())) {
                ServiceStatus.stopSensorService(getApplicationContext());
            }
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ScreenOnOffBroadcastReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(TEAlertReceiver);
            try {
                if (connectionReceiver != null) {
                    unregisterReceiver(connectionReceiver);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            Log.e("on destroy called", "on destroy called");
            AppConstants.job_schedule_started = false;
        }
        AppConstants.serviceStop = true;

        // Mirrors onUserInteraction: only package type 4 with locking allowed could have a
        // countdown pending.
        String forceLockUser = Singleton.instance().fetchValueString("lockScreen");
        if (GetSavedData.GetPackageType(getApplicationContext()) == 4 && (forceLockUser == null || forceLockUser.startsWith("true"))) {
            stopInactivityHandler();
        }
    }

    /**
     * Two settings items exist. The badged one, with a click listener on its action view, is shown
     * when the call type is missing, "null" or "0", together with a 10-second top snackbar asking
     * for call settings; otherwise the plain item shows.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main2, menu);
        appsettings = menu.findItem(R.id.appsettings);
        appsettingsWithBadge = menu.findItem(R.id.appsettingsWithBadge);

        appsettings.setOnMenuItemClickListener(menuItem -> {
            gotoAppsettings();
            return true;
        });
        appsettingsWithBadge.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoAppsettings();
            }
        });
        appsettingsWithBadge.setVisible(false);

        String callType = Singleton.instance().fetchValueString("calltype");
        if (callType == null || callType.equals("null") || callType.equals("0")) {
            appsettingsWithBadge.setVisible(true);
            appsettings.setVisible(false);
            SnackbarTask.ShowTopSnackbar(context, this, R.color.yellow,
                    10000, getString(R.string.update_call_settings), R.id.home_activity_layout,
                    -2, true, getSupportFragmentManager());
        }
        return true;
    }

    private void gotoAppsettings() {
        // The settings screen can set this flag when the user picks another language.
        isLanguageChanged = false;
        Intent intent = new Intent(this, AppsettingsActivity.class);
        intent.putExtra("fromActivity", "Appsettings");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void Callsettings() {
        DialogFragmentCallSettings callSettings = new DialogFragmentCallSettings(getApplicationContext(), this, isInternet);
        callSettings.show(getSupportFragmentManager(), "callSettings");
    }

    /**
     * Finishes this screen, so returning from the profile creates a new home activity.
     */
    private void goToUserprofile() {
        Intent intent = new Intent(this, UserprofileActivity.class);
        intent.putExtra("activity", "home");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Logout path: it stops the location, speech and sensor services, keeps the vehicle choice,
     * clears the location queue, marks logged out, signs out of Firebase, clears the "sharedPrefs"
     * file, deletes the messaging token and opens login in a cleared task.
     */
    private void sendUserToLogin() {
        if (isMyServiceRunning(LocationUpdateServiceNew.class)) {
            LocationRelatedTasks.StopLocationService(getApplicationContext());
        }
        if (isMyServiceRunning(SpeechRecognitionListener.class)) {
            stopService(new Intent(getApplicationContext(), SpeechRecognitionListener.class));
        }
        if (ServiceStatus.isMyServiceRunning(SensorService.class, getApplicationContext())) {
            ServiceStatus.stopAppRunningService(getApplicationContext());
        }

        // Falls back to the value stored during the intro; a non-numeric stored value makes
        // parseInt throw.
        if (selectedVehicleType == null) {
            String selectedVehicleFromIntro = Singleton.instance().fetchValueString("selectedVehicleFromIntro");
            if (selectedVehicleFromIntro != null) {
                selectedVehicleType = Integer.parseInt(selectedVehicleFromIntro);
            }
        }
        if (AppConstants.locationQueue != null) {
            AppConstants.locationQueue.clear();
        }

        Singleton.instance().storeValueString("islogin", "false");
        mAuth.signOut();
        SharedPreferences.Editor editor = getSharedPreferences("sharedPrefs", MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
        FirebaseMessaging.getInstance().deleteToken();
        Singleton.instance().storeValueString("introDone", "true");

        Intent intent = new Intent(this, LoginActivity.class);
        // Both values travel as strings, so a null becomes the text "null", which the receiving
        // screens treat as absent.
        intent.putExtra("inside_car", "" + insideCar);
        intent.putExtra("selectedVehicle", "" + selectedVehicleType);
        if (selectedVehicleType != null) {
            Singleton.instance().storeValueString("selectedVehicleFromIntro", "" + selectedVehicleType);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Each trip gets new timers and empty collections, and every counter and flag goes back to its
     * start value. The rest of the start runs online through CallCheckActiveApi or offline through
     * startOfflineTrip, chosen by isInternet.
     */
    public void startTrip() {

        FaceDetectorProcessor.totalPassenger = 0;
        autoSaveTimer = new Timer();
        autoCheckDistanceTimer = new Timer();
        TripEndedAskTimer = new Timer();
        TripEndedAskStartAgainTimer = new Timer();
        SBDetectionWarningPauseTimer = new Timer();
        SBWarningPauseTimer = new Timer();
        TrafficAlertDataAPICallTimer = new Timer();

        isInPipMode=false;

        // reinitializing  variables for every single trip
        EvidenceImageArray = new HashSet<>();
        EvidenceImageArray.clear();

        TempEvidenceImageArray = new HashSet<>();
        TempEvidenceImageArray.clear();

        TempFullEvidenceImageArray = new HashSet<>();
        TempFullEvidenceImageArray.clear();

        ImageArrayToDelete = new HashSet<>();
        ImageArrayToDelete.clear();


        isThreat = false;
        isInside = true;
        isDeleteFile = true;
        isTripStarted = false;
        isTripStartedNormal=false;

        LocationOffCounter = 1;
        backgroundLocationOffCounter = 0;
        LocationOnCounter = 0;
        drivingScoreForOthers = 0;
        faceCounterPerSecond = 0;

        pipToNormalForLocation = false;

        overSpeedCounter = 0;
        isFaceAvailable = false;

        startCountTripTimeOnce=true;

        losShakeCounterPerSec=0;
        isLowShakeDetected = false;
        finalLowShakeCounter = 0;
        HarshBrakingCounter = 0;
        HighAccelerationCounter = 0;
        RoughDrivingCounter = 0;
        // Per-trip detection thresholds; these overwrite the field defaults of 2.
        HighAccelerationThreshold = 4;
        HarshBrakingThreshold = 4;

        isCameraOnButtonTapped = false;
        fullTripCounter = 0;
        fullTripCounterOffline = 0;
        imageVideoRecord = false;

        // Clears the location service's static display strings and top speed so the new trip shows
        // no leftover values.
        LocationUpdateServiceNew.maxSpeed = 0.0;
        LocationUpdateServiceNew.roadString = "";
        LocationUpdateServiceNew.speedString = "";
        FaceDetectorProcessor.totalPassenger = 0;
        FaceGraphic.alarm_count =0;
        startTime=0;
        Singleton.instance().storeValueString("isAccident","false");
        Singleton.instance().storeValueString("fullTripEvidenceId","null");
        Singleton.instance().storeValueString("EvidenceIdThreat","null");
        stopTripFromLauncherApp = false;
        isNowCameraActivity = false;
        uploadOfflineTripOnce = true;
        stopTripFromLauncherAppOnce = true;

        AppConstants.shakeEventArray = new JSONArray();
        AppConstants.EvidenceImageArrayForBasicUser = new HashSet<>();
        AppConstants.saveEvidenceImageForBasicUser = true;
        AppConstants.isAccidentDetectedInFullTrip = false;
        AppConstants.stopTripForAccidentDetectedOnce = true;

        AppConstants.offlineAccidentCounter = 0;
        AppConstants.offlineThreatCounter = 0;

        AppConstants.stopTripCallOnce = true;

        // distance related
        AppConstants.checkDistanceCounter = 0;
        AppConstants.sleepingInitializeCounter = 0;
        AppConstants.isDriverInVehicle = false;
        AppConstants.SpeedbreakerCounter = 0;
        AppConstants.callShakeDataWithinRadius = true;
        AppConstants.callTrafficEventsWithinRadius = true;
        AppConstants.ParentGeofenceId = 0;
        AppConstants.isChildGeofenceRegistered = false;
        AppConstants.isParentGeofenceRegistered = false;
        AppConstants.isTAParentGeofenceRegistered = false;
        AppConstants.isTAChildGeofenceRegistered = false;
        AppConstants.isParentRemoveGeofenceRegistered = false;
        AppConstants.isTAParentRemoveGeofenceRegistered = false;
        AppConstants.isSBFixedAlertReceiver = false;

        AppConstants.isLocationOffRRegistered = false;
        AppConstants.isBLocationOffRRegistered = false;
        AppConstants.LocationOffCounter = 0;
        AppConstants.BackgroundLocationOffCounter = 0;


        AppConstants.OldSBRange = 0;
        AppConstants.SBIdList = new ArrayList<>();
        AppConstants.ifUserInAnyGeofenceNow = false;
        AppConstants.isSpeedbreakerAlertTimingStarted = false;
        AppConstants.isTTSTalking = false;
        AppConstants.isTrafficAlertReceiverRegistered = false;
        AppConstants.isShakeEventDetectedRightNow = false;
        AppConstants.isSBDetectedRightNowCounter = 0;
        AppConstants.SBNegativeIdList = new ArrayList<>();
        AppConstants.speedbreakerListByDistances = new ArrayList<>();
        AppConstants.TrafficEventListByDistances= new ArrayList<>();
        AppConstants.TrafficEventListRangeInM = new ArrayList<>();
        AppConstants.SpeedbreakerIdList = new ArrayList<>();
        AppConstants.TAIdList = new ArrayList<>();
        AppConstants.pipToStop = false;
        AppConstants.DelayTimeStartedForTripEndAlert = true;
        AppConstants.isNotFromOnBackpressedOnHome = true;
        AppConstants.isAccidentDetected = false;
        AppConstants.SBDetectionWarningPause = false;
        AppConstants.SBwarningPauseCounter = 0;
        AppConstants.OldClosestSbId = -1;
        AppConstants.DriveCarefullyOnceStartedCounter = 0;
        AppConstants.isAccidentBroadcasted = false;
        AppConstants.DistanceForIsInVehicleCheck = 0.0;
        AppConstants.MuteUnmteWarning = false;
        AppConstants.isAutoTripStopped = false;
        AppConstants.PendingEventToConfirm = null;
        AppConstants.SBAlertFixedId = null;
        AppConstants.userCalledTrafficAlert=false;
        AppConstants.IsTripStopping = false;
        AppConstants.AlreadyAlertedEventList = new ArrayList<>();
        AppConstants.TrafficEventsIdListViewedInMap = new ArrayList<>();
        AppConstants.TrafficEventsIdListForNotification = new ArrayList<>();
        AppConstants.IsTrafficEventTimerStarted = false;
        AppConstants.TrafficEventIdAfterTimerStarted = 0;


        // Offline evidence rows are deleted only after every offline file is reported uploaded,
        // from the static flag or the stored "true"; both markers are then reset.
        String allOfflineFileUploadDone = Singleton.instance().fetchValueString("allOfflineFileUploadDone");
        if (AppConstants.allOfflineFileUploadDone || (allOfflineFileUploadDone!=null && allOfflineFileUploadDone.equals("true"))) {
            mDatabaseHelper.deleteAllOfflineEvidence();
            AppConstants.allOfflineFileUploadDone = false;
            Singleton.instance().storeValueString("allOfflineFileUploadDone","false");
        }
        SingletonTask.SaveString("EvidenceNow","null");
        FaceGraphic.num_of_eye_close = 0;
        AppConstants.sendNotificationForOneSleepLifetime = true;

        // Keeps the previous value when nothing, or "null", is stored.
        String GforceAvailable = SingletonTask.GetString("GforceAvailableForDistance");
        if(GforceAvailable!=null && !GforceAvailable.equals("null")) {
            AppConstants.GforceAvailableForDistance = Boolean.parseBoolean(GforceAvailable);
        }
        String IsShowGforceLog = Singleton.instance().fetchValueString("gforceLog");
        if(IsShowGforceLog!=null && !IsShowGforceLog.equals("null")) {
            if(Boolean.parseBoolean(IsShowGforceLog))
                AppConstants.IsShowGforceLog=true;
            else
                AppConstants.IsShowGforceLog=false;
        }
        else {
            AppConstants.IsShowGforceLog = false;
        }

        // Any stored text is parsed as a double; a non-numeric value throws NumberFormatException.
        String sbRange = Singleton.instance().fetchValueString("speed_breaker_range");
        if(sbRange!=null) {
            AppConstants.SBThresholdForAlert = Double.parseDouble(sbRange);
        }

        // Keeps the current setting when no value is stored.
        String isSBAlertEnabled = Singleton.instance().fetchValueString("isSBAlertEnabled");
        if(isSBAlertEnabled!=null) {
            AppConstants.isSBAlertEnabled = Boolean.parseBoolean(isSBAlertEnabled);
        }

        String isSBInputAlertEnabled = Singleton.instance().fetchValueString("isSBInputAlertEnabled");
        if(isSBInputAlertEnabled!=null) {
            if(Boolean.parseBoolean(isSBInputAlertEnabled)){
                AppConstants.MinSpeedBeforeSBAlert = 6.0;
            }
            else {
                AppConstants.MinSpeedBeforeSBAlert = -1.0; // if disabled then allow all speed to get sb map warning
            }
        }
        else {
            // if not set yet, set the default minimum speed
            AppConstants.MinSpeedBeforeSBAlert = 6.0;
        }

        AppConstants.showTechnicalLogging = false;
        String driver_id = Singleton.instance().fetchValueString("phone");

        if(GetSavedData.IsInLogPhoneList(getApplicationContext(),driver_id)){
            AppConstants.showTechnicalLogging = true;
        }


        // Online starts reset the offline trip counters ("null", "1", "1") before asking the
        // server, so startOfflineTrip counts from a clean state if the call then fails.
        if(isInternet) {
            Singleton.instance().storeValueString("OfflineTrip", "null");
            Singleton.instance().storeValueString("OfflineTripAccident", "1");
            Singleton.instance().storeValueString("OfflineTripThreat", "1");

            progressBar.setVisibility(View.VISIBLE);
            // false marks the first attempt; an AUTH_FAILED reply refreshes the token once and
            // retries with true, which stops a second refresh.
            Boolean AuthRefresh=false;
            CallCheckActiveApi(AuthRefresh);
        }
        else {
            startOfflineTrip();
        }

    }
    private void CallCheckActiveApi(Boolean AuthRefresh) {
        String phone = Singleton.instance().fetchValueString("phone");
        String authToken = Singleton.instance().fetchValueString("AuthToken");
        String cloudKey = getString(R.string.api_key);

        // Every outcome but an explicit failure reply still starts a trip. An HTTP error, a null
        // data body or a network failure falls back to startOfflineTrip; a reply with Success
        // false shows an error or refreshes the token.
        Api.getClientTimeOut().checkActivate(phone, authToken, cloudKey, phone).enqueue(new Callback<CheckActivateReq>() {
            @Override
            public void onResponse(Call<CheckActivateReq> call, Response<CheckActivateReq> response) {
                // Runs on the main thread (Retrofit delivers callbacks there on Android), so views
                // may be changed directly.
                progressBar.setVisibility(View.GONE);
                starttrip_btn.setEnabled(true);

                if (!response.isSuccessful()) {
                    Log.d("success false: ", String.valueOf(response.code()));
                    startOfflineTrip();

                } else if (response.body().getData() != null) {
                    CheckActivateRes data = response.body().getData();
                    if (data.Success) {
                        // Persists the server's subscription and tuning values so the offline
                        // start and other screens can read them later; most fields are written
                        // only when present.
                        Singleton.instance().storeValueString("isPremiumUser", "" + data.isPremiumUser);

                        // Video recording is forced off unless both feature checks pass, before
                        // the value is stored or used.
                        boolean feature_record_video= CheckIfFeatureAvailable(AppConstants.feature_record_video);
                        boolean feature_record_video_free= CheckIfFreeFeatureAvailable(AppConstants.feature_record_video);
                        if(!feature_record_video || !feature_record_video_free)
                            data.imageVideoRecord=false;
                        Singleton.instance().storeValueString("imageVideoRecord", "" + data.imageVideoRecord);
                        imageVideoRecord = data.imageVideoRecord;
                        boolean isPremiumUser = false;
                        if (data.isPremiumUser != null && data.isPremiumUser == true)
                            isPremiumUser = true;


                        // Defaults to 20 saved evidence images when the server sends none.
                        String NumOfEvidenceImageSave = data.NumOfEvidenceImageSave;
                        if(NumOfEvidenceImageSave==null)
                            NumOfEvidenceImageSave = "20";
                        Singleton.instance().storeValueString("NumOfEvidenceImageSave", NumOfEvidenceImageSave);

                        Singleton.instance().storeValueString("IsDriveSafeOrdered", String.valueOf(data.IsDriveSafeOrdered));

                        if (data.IsDriveSafePaid != null) {
                            Singleton.instance().storeValueString("IsDriveSafePaid", String.valueOf(data.IsDriveSafePaid));
                        }

                        if (data.packagePlan != null)
                            Singleton.instance().storeValueString("packagePlan", String.valueOf(data.packagePlan));

                        if (data.hasSubscription != null)
                            SingletonTask.SaveString("hasSubscription", ""+data.hasSubscription);

                        if (data.packageType != null)
                            Singleton.instance().storeValueString("packageType", String.valueOf(data.packageType));

                        Singleton.instance().storeValueString("isActivate", String.valueOf(data.isActivate));

                        if (data.remainingDays != null) {
                            Singleton.instance().storeValueString("remainingDays", String.valueOf(data.remainingDays));
                        }


                        if (data.DriverProfileId != null) {
                            Singleton.instance().storeValueString("DriverProfileId", "" + data.DriverProfileId);
                        }

                        Singleton.instance().storeValueString("DrivesafeOrderId", ""+data.DrivesafeOrderId);

                        if(data.LogPhoneList!=null){
                            Singleton.instance().storeValueString("LogPhoneList",""+data.LogPhoneList);
                        }


                        if(data.speedThresholdVal!=null){
                            Singleton.instance().storeValueString("speedThresholdVal",""+data.speedThresholdVal);
                        }
                        if(data.distanceThresholdVal!=null){
                            Singleton.instance().storeValueString("distanceThresholdVal",""+data.distanceThresholdVal);
                        }
                        if(data.avgAwgThresholdVal!=null){
                            Singleton.instance().storeValueString("avgAwgThresholdVal",""+data.avgAwgThresholdVal);
                        }

                        // for biker
                        if(data.speedThresholdBikeVal!=null){
                            Singleton.instance().storeValueString("speedThresholdBikeVal",""+data.speedThresholdBikeVal);
                        }
                        if(data.distanceThresholdBikeVal!=null){
                            Singleton.instance().storeValueString("distanceThresholdBikeVal",""+data.distanceThresholdBikeVal);
                        }
                        if(data.avgAwgThresholdBikeVal!=null){
                            Singleton.instance().storeValueString("avgAwgThresholdBikeVal",""+data.avgAwgThresholdBikeVal);
                        }

                        if(data.TrafficEventParentRadius!=null){
                            SingletonTask.SaveString("TrafficEventParentRadius",""+data.TrafficEventParentRadius);
                        }

                        if(data.SameTrafficEventRadiusInKM!=null){
                            SingletonTask.SaveString("SameTrafficEventRadiusInKM",""+data.SameTrafficEventRadiusInKM);
                        }

                        if(data.SpeedBreakerParentGeoLifeTimeInH!=null){
                            SingletonTask.SaveString("SpeedBreakerParentGeoLifeTimeInH",""+data.SpeedBreakerParentGeoLifeTimeInH);
                        }

                        if(data.SpeedBreakerChildGeoLifeTimeInH!=null){
                            SingletonTask.SaveString("SpeedBreakerChildGeoLifeTimeInH",""+data.SpeedBreakerChildGeoLifeTimeInH);
                        }

                        if(data.TAParentGeoLifeTimeInH!=null){
                            SingletonTask.SaveString("TAParentGeoLifeTimeInH",""+data.TAParentGeoLifeTimeInH);
                        }

                        if(data.TrafficEventAPICallTimerInMin!=null){
                            SingletonTask.SaveString("TrafficEventAPICallTimerInMin",""+data.TrafficEventAPICallTimerInMin);
                        }


                        if(data.TrafficJamRangeInM!=null){
                            SingletonTask.SaveString("TrafficJamRangeInM",""+data.TrafficJamRangeInM);
                        }

                        if(data.RoadblockRangeInM!=null){
                            SingletonTask.SaveString("RoadblockRangeInM",""+data.RoadblockRangeInM);
                        }

                        if(data.TrafficSergeantRangeInM!=null){
                            SingletonTask.SaveString("TrafficSergeantRangeInM",""+data.TrafficSergeantRangeInM);
                        }

                        if(data.SaveTripdataTimerInMili!=null){
                            SingletonTask.SaveString("SaveTripdataTimerInMili",""+data.SaveTripdataTimerInMili);
                        }

                        // A locked start-trip feature turns auto-trip off, plays the shake
                        // animation on the button, clears the auto state and opens the package
                        // upgrade flow instead of starting.
                        boolean isStartTripFeatureAvailable = CheckIfFreeFeatureAvailable(AppConstants.feature_start_trip);
                        if(!isStartTripFeatureAvailable){

                            Singleton.instance().storeValueString("AutoTrip", "false");
                            switch_autoTrip.setChecked(false);
                            starttrip_btn.setEnabled(true);
                            starttrip_btn.stopAnimation(TransitionButton.StopAnimationStyle.SHAKE, new TransitionButton.OnAnimationStopEndListener() {
                                @Override
                                public void onAnimationStopEnd() {

                                }
                            });
                            isAutoTripStarted = false;
                            isAutoTripStartedBiker = false;
                            AppConstants.q_insert_Counter = 0;
                            AppConstants.locationQueue = new LinkedList<>();

                            GoPackageTypePage();
                        }
                        else if(CheckIfFreeFeatureAvailable(AppConstants.feature_start_trip)){

                            // Keeps onDestroy from tearing down services when this activity
                            // finishes on the way to the trip screen.
                            AppConstants.serviceStop = false;


                            CallsettingsParams callsetting=data.callsetting;
                            if(data.callsetting==null) {
                                Singleton.instance().storeValueString("calltype", null);
                            }
                            else {
                                // Call type 4 also turns on listening to the caller's name.
                                if (data.callsetting.calltype != null && data.callsetting.calltype ==4) { // for listening caller name
                                    Singleton.instance().storeValueString("ListenCallerName", "true");
                                }
                                Singleton.instance().storeValueString("calltype", String.valueOf(callsetting.calltype));
                            }
                            // max speed kmph
                            if (data.MaxSpeedKMPH == null)
                            {
                                // Defaults to 80 km/h when the server sends no limit.
                                Singleton.instance().storeValueString("MaxSpeedKMPH", "80");
                                vehicleMaxSpeed = 80;
                            }
                            else
                            {
                                Singleton.instance().storeValueString("MaxSpeedKMPH", String.valueOf(data.MaxSpeedKMPH));
                                vehicleMaxSpeed = data.MaxSpeedKMPH;
                            }

                            // A missing package type is treated as 2, which makes the camera logic
                            // below take the non-biker path.
                            if(data.packageType==null)
                                data.packageType=2;

                            SingletonTask.SaveString("AccidentThreshold", ""+data.AccidentThreshold);
                            SingletonTask.SaveString("MinishakeThreshold", ""+data.MinishakeThreshold);
                            SingletonTask.SaveString("SpeedbreakerMaxDistanceInMeter", ""+data.SpeedbreakerMaxDistanceInMeter);
                            SingletonTask.SaveString("MaxRadiusInKMForSpeedbreaker", ""+data.MaxRadiusInKMForSpeedbreaker);
                            SingletonTask.SaveString("MinDistanceFromCenterRadiusInKM", ""+data.MinDistanceFromCenterRadiusInKM);
                            SingletonTask.SaveString("distanceOfSpeedbreakerForWarningInKM", ""+data.distanceOfSpeedbreakerForWarningInKM);
                            SingletonTask.SaveString("SBThresholdMaxForAlertDialog", ""+data.SBThresholdMaxForAlertDialog);

                            // A stored threshold wins over the server's and is written back
                            // unchanged. With "3.5" stored and 4.0 from the server, 3.5 is kept;
                            // the server value is used only when nothing, or "null", is stored.
                            double v = AppConstants.SpeedBreakerThreshold;
                            String SpeedBreakerThresholdFromSP = SingletonTask.GetString("SpeedBreakerThreshold");
                            if(SpeedBreakerThresholdFromSP!=null && !SpeedBreakerThresholdFromSP.equals("null")) {
                                v = Double.parseDouble(SpeedBreakerThresholdFromSP);
                            }
                            else {
                                v = data.SpeedBreakerThreshold;
                            }

                            SingletonTask.SaveString("SpeedBreakerThreshold", ""+v);

                            UpdateDBAdapterIsTripRunning();

                            // Camera decision: bikers never use the camera. A fleet videoCamera
                            // true turns it on, and a fleet permission marks it as fleet-enabled.
                            // The user's "isCameraEnabled" true keeps it on unless the fleet said
                            // off, and false turns it off and clears fleet-enabled. For example,
                            // fleet true, permission true and user "false" end with the camera off
                            // and video off.
                            cameraOnDuringTrip = true;
                            cameraOnDuringTripFleet = null;
                            cameraOnDuringTripPermissionFleet = null;
                            cameraOnDuringTripUser = null;


                            AppConstants.UserPackageTypeDuringTrip = data.packageType;
                            boolean isCameraOnFleetEnabled = false;
                            if(data.packageType==AppConstants.PackageBiker) {
                                cameraOnDuringTrip = false;
                            }
                            else {

                                if(data.videoCamera!=null) {
                                    Singleton.instance().storeValueString("videoCamera", ""+data.videoCamera);
                                    if (data.videoCamera) {          // True , then camera is on!
                                        cameraOnDuringTrip = true;
                                        cameraOnDuringTripFleet = true;
                                        if(data.videoCameraPermission!=null) {
                                            Singleton.instance().storeValueString("videoCameraPermission", "" + data.videoCameraPermission);
                                            if (data.videoCameraPermission) {
                                                cameraOnDuringTripPermissionFleet = true;
                                                isCameraOnFleetEnabled = true;
                                            } else {
                                                cameraOnDuringTripPermissionFleet = false;
                                                isCameraOnFleetEnabled = false;
                                            }
                                        }
                                    } else {                        // False , then camera is off!
                                        cameraOnDuringTripFleet = false;
                                        cameraOnDuringTrip = false;
                                        isCameraOnFleetEnabled = false;
                                    }
                                }

                                String askCameraPermissionCheck = Singleton.instance().fetchValueString("isCameraEnabled");
                                if(askCameraPermissionCheck!=null){
                                    if(Boolean.parseBoolean(askCameraPermissionCheck)) {
                                        if(cameraOnDuringTripFleet == null) {
                                            cameraOnDuringTrip = true;
                                            cameraOnDuringTripUser = true;
                                        }
                                        else if(cameraOnDuringTripFleet) {
                                            cameraOnDuringTrip = true;
                                            cameraOnDuringTripUser = true;
                                        }
                                    }
                                    else {
                                        cameraOnDuringTrip = false;
                                        cameraOnDuringTripUser = false;
                                        isCameraOnFleetEnabled = false;
                                    }
                                }

                            }
                            // Fleet-enabled cameras stay on. Premium users with video get a
                            // one-time video question; others get a one-time camera question. A
                            // stored answer is reused silently.
                            if(isCameraOnFleetEnabled){

                                    cameraOnDuringTrip = true;
                                    cameraOnDuringTripUser = true;

                                    if(isPremiumUser && imageVideoRecord){
                                        String askVideoPermissionCheck = Singleton.instance().fetchValueString("AskVideoPermissionCheck");
                                        if(askVideoPermissionCheck==null || askVideoPermissionCheck.equals("null")) {
                                            // show user option to select, if user will allow to record video in full trip
                                            AppConstants.q_insert_Counter = 0;
                                            AppConstants.locationQueue = new LinkedList<>();
                                            AskUserPermissionForRecordVideo(true);
                                        }
                                        else {
                                            imageVideoRecord = Boolean.parseBoolean(askVideoPermissionCheck);
                                            goToTrip();
                                        }
                                    }
                                    else {
                                        String askCameraPermissionCheck = Singleton.instance().fetchValueString("AskCameraPermissionCheck");
                                        if(askCameraPermissionCheck==null || askCameraPermissionCheck.equals("null")) {
                                            // ask the user whether the camera may stay on during the trip
                                            isAutoTripStarted=false;
                                            AskUserPermissionForCameraOn(true);
                                            AppConstants.q_insert_Counter = 0;
                                            AppConstants.locationQueue = new LinkedList<>();
                                        }
                                        else {
                                            if(Boolean.parseBoolean(askCameraPermissionCheck)) {
                                                Singleton.instance().storeValueString("isCameraEnabled", "true");
                                                cameraOnDuringTrip = true;
                                                cameraOnDuringTripUser = true;
                                            }
                                            else{
                                                Singleton.instance().storeValueString("isCameraEnabled", "false");
                                                cameraOnDuringTrip = false;
                                                cameraOnDuringTripUser = false;
                                                imageVideoRecord = false;
                                            }
                                            goToTrip();
                                        }
                                    }

                            }
                            else{
                                // Video recording needs the camera, so a camera that is off also
                                // turns video off.
                                if(cameraOnDuringTrip==false){
                                    imageVideoRecord = false;
                                }
                                goToTrip();
                            }


                        }


                    } else {

                        // Only an AUTH_FAILED note on the first attempt triggers a token refresh
                        // and a retry with the new token; a refresh failure or a second
                        // AUTH_FAILED shows a generic error.
                        if (data.Note.equals("AUTH_FAILED")) {
                            if (AuthRefresh!=null && AuthRefresh) {
                                Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                            } else {

                                progressBar.setVisibility(View.VISIBLE);
                                RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                                refreshTokenTask.executeThen(newAuthToken -> {
                                    if (newAuthToken != null) {
                                        Singleton.instance().storeValueString("AuthToken", newAuthToken);
                                        CallCheckActiveApi(true);
                                    } else {
                                        Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                    }
                                });

                            }
                        } else {
                            Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                        }
                    }

                } else {
                    startOfflineTrip();
                }
            }

            // Network or parse failures are treated as being offline.
            @Override
            public void onFailure(Call<CheckActivateReq> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                starttrip_btn.setEnabled(true);
                Log.d("********error*************::", String.valueOf(t.getMessage()));
                startOfflineTrip();
            }
        });
    }

    /**
     * Offline start: it needs the stored "isActivate" to be true, otherwise the deactivation
     * dialog shows and the auto state is cleared. It records the ringer mode, bumps three offline
     * counters and then applies the same camera logic from stored server values.
     */
    private void startOfflineTrip() {
        boolean is_Activate = Boolean.parseBoolean(Singleton.instance().fetchValueString("isActivate"));
        if (is_Activate) {

            AudioManager myAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

            // The ringer mode is stored as "previousState", presumably so trip-end code can
            // restore it.
            int silentVar = myAudioManager.getRingerMode();
            switch(silentVar) {
                case AudioManager.RINGER_MODE_SILENT:
                    Singleton.instance().storeValueString("previousState", "silent");
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    Singleton.instance().storeValueString("previousState", "vibrate");
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    Singleton.instance().storeValueString("previousState", "normal");
                    break;
                default:
                    break;
            }

            // Each counter goes up by one, or starts at "1" when missing or "null"; a stored "2"
            // becomes "3". A non-numeric stored value makes parseInt throw.
            String isOfflineTrip = Singleton.instance().fetchValueString("OfflineTrip");
            if(isOfflineTrip!=null && !isOfflineTrip.equals("null")){
                int tripCount = Integer.parseInt(isOfflineTrip);
                tripCount++;
                Singleton.instance().storeValueString("OfflineTrip",""+tripCount);
            }
            else {
                Singleton.instance().storeValueString("OfflineTrip","1");
            }

            String isOfflineTripThreat = Singleton.instance().fetchValueString("OfflineTripThreat");
            if(isOfflineTripThreat!=null && !isOfflineTripThreat.equals("null")){
                int tripCount = Integer.parseInt(isOfflineTripThreat);
                tripCount++;
                Singleton.instance().storeValueString("OfflineTripThreat",""+tripCount);
            }
            else {
                Singleton.instance().storeValueString("OfflineTripThreat","1");
            }

            String isOfflineTripAccident = Singleton.instance().fetchValueString("OfflineTripAccident");
            if(isOfflineTripAccident!=null && !isOfflineTripAccident.equals("null")){
                int tripCount = Integer.parseInt(isOfflineTripAccident);
                tripCount++;
                Singleton.instance().storeValueString("OfflineTripAccident",""+tripCount);
            }
            else {
                Singleton.instance().storeValueString("OfflineTripAccident","1");
            }

            String imageVideoRecordString = Singleton.instance().fetchValueString("imageVideoRecord");
            if(imageVideoRecordString!=null && !imageVideoRecordString.equals("null")){
                imageVideoRecord = Boolean.parseBoolean(imageVideoRecordString);
            }

            String isPremiumUserString = Singleton.instance().fetchValueString("isPremiumUser");
            boolean isPremiumUser = false;
            if(isPremiumUserString!=null && !isPremiumUserString.equals("null")){
                isPremiumUser = Boolean.parseBoolean(isPremiumUserString);
            }

            // Defaults to 80 km/h unless a value is stored.
            String MaxSpeedKMPH = Singleton.instance().fetchValueString("MaxSpeedKMPH");
            vehicleMaxSpeed = 80;
            if (MaxSpeedKMPH != null && !MaxSpeedKMPH.equals("null"))
            {
                vehicleMaxSpeed = Double.parseDouble(MaxSpeedKMPH);
            }

            cameraOnDuringTrip = true;
            cameraOnDuringTripFleet = null;
            cameraOnDuringTripPermissionFleet = null;
            cameraOnDuringTripUser = null;

            boolean isCameraOnFleetEnabled = false;
            // Uses the stored package type; 4 is the biker package, which never uses the camera.
            AppConstants.UserPackageTypeDuringTrip = GetSavedData.GetPackageType(getApplicationContext());
            if(AppConstants.UserPackageTypeDuringTrip==4) {
                cameraOnDuringTrip = false;
            }
            else {
                String videoCamera = Singleton.instance().fetchValueString("videoCamera");
                String videoCameraPermission = Singleton.instance().fetchValueString("videoCameraPermission");
                if(videoCamera!=null && !videoCamera.equals("null")){

                    if(Boolean.parseBoolean(videoCamera)) {          // True , then camera is on!
                        cameraOnDuringTrip = true;
                        cameraOnDuringTripFleet = true;
                        if (videoCameraPermission != null && !videoCameraPermission.equals("null")) {
                            if (Boolean.parseBoolean(videoCameraPermission)) {
                                cameraOnDuringTripPermissionFleet = true;
                                isCameraOnFleetEnabled = true;
                            } else {
                                cameraOnDuringTripPermissionFleet = false;
                                isCameraOnFleetEnabled = false;
                            }
                        }
                    } else {                        // False , then camera is off!
                        cameraOnDuringTripFleet = false;
                        cameraOnDuringTrip = false;
                        isCameraOnFleetEnabled = false;
                    }
                }
                String askCameraPermissionCheck = Singleton.instance().fetchValueString("isCameraEnabled");
                if(askCameraPermissionCheck!=null){
                    if(Boolean.parseBoolean(askCameraPermissionCheck)) {
                        if(cameraOnDuringTripFleet == null) {
                            cameraOnDuringTrip = true;
                            cameraOnDuringTripUser = true;
                        }
                        else if(cameraOnDuringTripFleet) {
                            cameraOnDuringTrip = true;
                            cameraOnDuringTripUser = true;
                        }
                    }
                    else {
                        cameraOnDuringTrip = false;
                        cameraOnDuringTripUser = false;
                        isCameraOnFleetEnabled = false;
                    }
                }
            }

            // Same outcome rules as the online path, but ending in goToOfflineTrip.
            if(isCameraOnFleetEnabled) {

                cameraOnDuringTrip = true;
                cameraOnDuringTripUser = true;

                if(isPremiumUser && imageVideoRecord){
                    String askVideoPermissionCheck = Singleton.instance().fetchValueString("AskVideoPermissionCheck");
                    if(askVideoPermissionCheck==null || askVideoPermissionCheck.equals("null")) {
                        // show user option to select, if user will allow to record video in full trip
                        AppConstants.q_insert_Counter = 0;
                        AppConstants.locationQueue = new LinkedList<>();
                        AskUserPermissionForRecordVideo(false);
                    }
                    else {
                        imageVideoRecord = Boolean.parseBoolean(askVideoPermissionCheck);
                        goToOfflineTrip();
                    }
                }
                else {
                    String askCameraPermissionCheck = Singleton.instance().fetchValueString("AskCameraPermissionCheck");
                    if(askCameraPermissionCheck==null || askCameraPermissionCheck.equals("null")) {
                        // ask the user whether the camera may stay on during the trip
                        AskUserPermissionForCameraOn(false);
                    }
                    else {
                        if(Boolean.parseBoolean(askCameraPermissionCheck)) {
                            Singleton.instance().storeValueString("isCameraEnabled", "true");
                            cameraOnDuringTrip = true;
                            cameraOnDuringTripUser = true;
                        }
                        else{
                            Singleton.instance().storeValueString("isCameraEnabled", "false");
                            cameraOnDuringTrip = false;
                            cameraOnDuringTripUser = false;
                            imageVideoRecord = false;
                        }
                        goToOfflineTrip();
                    }
                }
            }
            else{
                if(cameraOnDuringTrip==false){
                    imageVideoRecord = false;
                }
                goToOfflineTrip();
            }
        }
        else {
            starttrip_btn.setEnabled(true);
            isAutoTripStarted=false;
            isAutoTripStartedBiker=false;
            AppConstants.q_insert_Counter=0;
            AppConstants.locationQueue = new LinkedList<>();
            gotoDiactivateBD(this,getApplicationContext(),progressBar);
        }
    }


    /**
     * Records in the content provider that a trip is running; onCreate's UpdateContentProviderData
     * call resets it when no trip is active.
     */
    private void UpdateDBAdapterIsTripRunning() {
        // mark the trip as running in the content provider
        ContentValues cv = new ContentValues();
        cv.put("isTripRunning", 1);

        getContentResolver().insert(DigitalProvider.CONTENT_URI_IS_TRIP_RUNNING, cv);
    }

    /**
     * Pauses media, records the ringer mode, plays the start clip, then opens the camera trip
     * screen in a new, cleared task and finishes, so back navigation does not return here.
     */
    private void goToTrip() {
        checkMusicPlaying();

        AudioManager myAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int silentVar = myAudioManager.getRingerMode();
        switch (silentVar) {
            case AudioManager.RINGER_MODE_SILENT:
                Singleton.instance().storeValueString("previousState", "silent");
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Singleton.instance().storeValueString("previousState", "vibrate");
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                Singleton.instance().storeValueString("previousState", "normal");
                break;
            default:
                break;
        }

        playTripStartSound_sp();
        Intent intent;

        intent = new Intent(HomeActivity.this, CameraXLivePreviewActivity.class);
        intent.putExtra("autoStartedWithSpeech", "" + isAutoTripStartedBiker);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * If speech recognition runs, it is stopped, a media pause key is sent after 1000 ms and the
     * service is restarted after 2000 ms on timer threads; otherwise the pause key is sent at
     * once.
     */
    private void checkMusicPlaying() {
        AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int pause = 0;
        if (isMyServiceRunning(SpeechRecognitionListener.class)) {
            stopService(new Intent(context, SpeechRecognitionListener.class));
            pause = 1;
            changeSAtoDefault();
        }

        if (pause == 1) {
            // pause player after 1000ms
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
                    manager.dispatchMediaKeyEvent(event);

                }
            };
            timer.schedule(task, 1000);
            // restart speech recognition after 2000ms
            Timer timer2 = new Timer();
            TimerTask task2 = new TimerTask() {
                @Override
                public void run() {
                    startService(new Intent(HomeActivity.this, SpeechRecognitionListener.class));
                }
            };
            timer2.schedule(task2, 2000);
        } else {
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
            manager.dispatchMediaKeyEvent(event);
        }
    }

    /**
     * Unlike goToTrip, this marks the trip running itself and opens the trip screen without
     * clearing the task.
     */
    private void goToOfflineTrip() {
        VoiceCommandTask.checkMusicPlaying(this);
        playTripStartSound_sp();
        UpdateDBAdapterIsTripRunning();
        Intent intent = new Intent(HomeActivity.this, CameraXLivePreviewActivity.class);
        intent.putExtra("autoStartedWithSpeech", "" + isAutoTripStartedBiker);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Not cancellable, so the user must answer. Either answer is stored under both keys, so later
     * trips skip the dialog, and the trip then starts online or offline as requested.
     */
    private void AskUserPermissionForCameraOn(Boolean isOnline) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.Home_allow_camera_on));
        builder.setCancelable(false);
        builder.setNegativeButton(
                getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Refusing the camera also turns off video recording for this trip.
                        Singleton.instance().storeValueString("isCameraEnabled", "false");
                        Singleton.instance().storeValueString("AskCameraPermissionCheck", "false");
                        cameraOnDuringTrip = false;
                        cameraOnDuringTripUser = false;
                        imageVideoRecord = false;
                        dialog.cancel();
                        if(isOnline) {
                            goToTrip();
                        }
                        else {
                            goToOfflineTrip();
                        }
                    }
                });
        builder.setPositiveButton(
                getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Singleton.instance().storeValueString("isCameraEnabled", "true");
                        Singleton.instance().storeValueString("AskCameraPermissionCheck", "true");
                        cameraOnDuringTrip = true;
                        cameraOnDuringTripUser = true;
                        dialog.cancel();

                        if(isOnline) {
                            goToTrip();
                        }
                        else {
                            goToOfflineTrip();
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * One-time question about full-trip video; the answer is stored under
     * "AskVideoPermissionCheck" and reused by both start paths.
     */
    private void AskUserPermissionForRecordVideo(boolean isOnline) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.Home_allow_video_clip));
        builder.setCancelable(false);
        builder.setNegativeButton(
                getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        isAutoTripStarted = false;
                        AppConstants.q_insert_Counter = 0;
                        AppConstants.locationQueue = new LinkedList<>();

                        Singleton.instance().storeValueString("AskVideoPermissionCheck", "false");
                        imageVideoRecord = false;
                        dialog.cancel();

                        if(isOnline) {
                            goToTrip();
                        }
                        else {
                            goToOfflineTrip();
                        }
                    }
                });
        builder.setPositiveButton(
                getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        isAutoTripStarted = false;
                        AppConstants.q_insert_Counter = 0;
                        AppConstants.locationQueue = new LinkedList<>();
                        Singleton.instance().storeValueString("AskVideoPermissionCheck", "true");
                        imageVideoRecord = true;
                        dialog.cancel();

                        if(isOnline) {
                            goToTrip();
                        }
                        else {
                            goToOfflineTrip();
                        }

                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Static so other screens can change the auto-trip switch; onCreate fills it from the layout.
     */
    public static SwitchCompat switch_autoTrip, switch_lockscreen;
    TransitionButton starttrip_btn;
    /**
     * New Timer objects are created for each trip in startTrip.
     */
    public static Timer autoCheckDistanceTimer, autoSaveTimer , TripEndedAskTimer, TripEndedAskStartAgainTimer, SBDetectionWarningPauseTimer, SBWarningPauseTimer, TrafficAlertDataAPICallTimer;

    /**
     * Shows the volume dialog if it is not showing. After a voice-started trip it mutes the system
     * stream (API 28 and up) or the music stream unless the ringer is silent, and clears isVoice.
     */
    private void gotoSetvolume() {
        if (!VolumeAlertDialog.isShowing()){
            VolumeAlertDialog.setCanceledOnTouchOutside(false);
            VolumeAlertDialog.show();
        }

        if(isVoice || AppsettingsActivity.isVoiceStarted){

            AudioManager myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            if ( myAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT ) {
                // silent mode
            }
            else {
                if (Build.VERSION.SDK_INT >= 28) {
                    myAudioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_MUTE, 0);
                } else {
                    myAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
                }
            }
            isVoice = false;
        }

    }

    private BadgeDrawable badgeDrawable;
    private View tralFab;
    MenuItem appsettings,appsettingsWithBadge;

    /**
     * Non-cancellable how-to-use dialog with a bike variant. The bike voice icon opens the command
     * list. For new users, closing it opens the command list 1000 ms later, and in both cases
     * "stopStartVoicePlay" is reset to "false".
     */
    public void goToHowuse(Context context,Boolean IsNewUser) {
        int is_bike=GetSavedData.GetPackageType(context);

        AlertDialog.Builder howtobuilder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        View mView = LayoutInflater.from(context).inflate(R.layout.activity_howtouse, null, false);
        if(is_bike==4)
        {
            mView=LayoutInflater.from(context).inflate(R.layout.activity_howtouse_bike, null, false);
        }

        howtobuilder.setView(mView);
        AlertDialog alertDialog=howtobuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();

        if(is_bike==4)
        {
            ImageView imageView=mView.findViewById(R.id.voice_image);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommandListDialogFragment commandListDialogFragment = new CommandListDialogFragment();
                    commandListDialogFragment.show(getSupportFragmentManager(), "commandList");
                    Singleton.instance().storeValueString("stopStartVoicePlay","false");
                    alertDialog.dismiss();
                }
            });
        }

        ImageView cancel_howtouse=mView.findViewById(R.id.cancel_howtouse);
        cancel_howtouse.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if(IsNewUser) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommandListDialogFragment commandListDialogFragment = new CommandListDialogFragment();
                            commandListDialogFragment.show(getSupportFragmentManager(), "commandList");
                        }
                    }, 1000);
                    Singleton.instance().storeValueString("stopStartVoicePlay","false");
                }
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Consumes the one-shot "isStart" flag set by the auto-trip switch, so voice commands start at
     * most once per switch-on.
     */
    private void CheckAndStartVoiceCommand(Context context) {
        String isStart = Singleton.instance().fetchValueString("isStart");
        if(isStart!=null && isStart.equals("true")) {
            Singleton.instance().storeValueString("isStart","false");
            // start speech recognition
            if (!isMyServiceRunning(SpeechRecognitionListener.class)) {
                startVoiceCommand();
            }
        }
    }

    public void gotoDiactivate() {

        AlertDialog.Builder diactivate_builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        final View mView = LayoutInflater.from(this).inflate(R.layout.deactivate_user,null,false);
        diactivate_builder.setView(mView);
        AlertDialog alertDialog=diactivate_builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        ImageView cancel_deactivate=mView.findViewById(R.id.cancel_deactivate);
        cancel_deactivate.setOnClickListener(v-> {

                alertDialog.dismiss();
        });
    }

    /**
     * Shows the payment-needed dialog. Its buttons start a call or open the subscription check
     * with the stored profile id and order id; a non-numeric stored profile id makes parseInt
     * throw.
     */
    public void gotoDiactivateBD(Activity activity,Context context,ProgressBar progressBar) {

        AlertDialog.Builder diactivate_builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        final View mView = LayoutInflater.from(this).inflate(R.layout.deactivate_pay,null,false);
        diactivate_builder.setView(mView);
        AlertDialog alertDialog=diactivate_builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        LinearLayout callTallador = mView.findViewById(R.id.call_tallador);
        callTallador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                CallTallador(v);
            }
        });

        Button submit_feedback = mView.findViewById(R.id.submit_feedback);
        submit_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                String driverProfileId = Singleton.instance().fetchValueString("DriverProfileId");
                Integer driverProfileIdVal = null;
                if (driverProfileId != null) {
                    driverProfileIdVal = Integer.parseInt(driverProfileId);
                }
                String userNumber = Singleton.instance().fetchValueString("phone");

                Integer orderId=GetSavedData.GetDrivesafeOrderId(getApplicationContext());
                boolean isPaidUser=false;
                SubscriptionTask.GetStaticConfigurationCheck(activity,context,progressBar,userNumber,null,null,null,null,driverProfileIdVal,orderId,isPaidUser);

            }
        });

        ImageView cancel_deactivate=mView.findViewById(R.id.cancel_deactivate);
        cancel_deactivate.setOnClickListener(v-> {

                alertDialog.dismiss();

        });
    }

    public void goToPlaystoreDigitalDriver(View view) {
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.tallador.digitaldriver"));
        startActivity(rateIntent);
    }
    public void goToPlaystoreTallador(View view) {
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.sa.tallador"));
        startActivity(rateIntent);
    }

    /**
     * Calls directly when CALL_PHONE is granted; otherwise it requests the permission with code
     * 108, whose grant result places the call.
     */
    public void CallTallador(View view) {
        if (isPermissionGranted()) {
            TalladorPlaystore.CallTallador(view,HomeActivity.this,getApplicationContext());
        } else {
            Log.v("TAG", "Permission is revoked");
            ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 108);
        }
    }


    public boolean isPermissionGranted() {
        if (checkSelfPermission(android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Log.v("TAG", "Permission is granted");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matches by class name and returns the started flag of the first match, so a service that is
     * only bound counts as not running. On Android 8 and later the system returns only this app's
     * own services here.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services =
        manager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())){
                return runningServiceInfo.started;
            }
        }
        return false;
    }


    /**
     * Home is a no-op. History, refuel and the driver list are gated by feature checks and open
     * the pay screen when locked. Call settings opens its dialog. Share opens the driver list only
     * for role 1; other roles share the app. Unknown ids return false, so the item is not
     * selected.
     */
    BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = item -> {

        switch (item.getItemId()) {
            case R.id.action_home:
                return true;

               case R.id.action_history:
                   if(CheckIfFreeFeatureAvailable(AppConstants.feature_trip_list)) {
                       Intent intentRecycler = new Intent(getApplicationContext(), RecyclerviewActivity.class);
                       startActivity(intentRecycler);
                       overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                   }
                   else {
                       ShowLockScreenToPay();
                   }
                    return true;

            case R.id.action_callsettings:
                Callsettings();
                return true;

            case R.id.digital_refuel:
                   if(CheckIfFreeFeatureAvailable(AppConstants.feature_digital_refuel)) {
                       BottomNavigationTasks.digitalRefuel(this);
                   }
                   else {
                       ShowLockScreenToPay();
                   }
                return true;

            // A missing or "null" role counts as 0, which leads to sharing; a non-numeric role
            // makes parseInt throw.
            case R.id.action_share:
                String role=SingletonTask.GetString("UserRole");
                int Userrole=0;
                if(role!=null&&!role.equals("null")) {
                    Userrole = Integer.parseInt(role);
                }
                if(Userrole==1) {
                    if(CheckIfFreeFeatureAvailable(AppConstants.feature_driver_list)) {
                        BottomNavigationTasks.GoToMydriverPage(this);
                    }
                    else {
                        ShowLockScreenToPay();
                    }
                }
                else {
                    BottomNavigationTasks.Share(this);
                }
               return true;
        }
        return false;
    };

    /**
     * Registered in onResume and removed in onPause, so the animation reacts only while the screen
     * is visible.
     */
    private BroadcastReceiver startTalkingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("voice");
            if(message.equals("talking")){
                speechAnimationView.playAnimation();
            }
        }
    };

    /**
     * A "volume up" message asks for index 100 on the music stream, shows a toast and closes the
     * volume dialog if it is showing.
     */
    private BroadcastReceiver increaseVolumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            if(message.equals("volume up")){
                AudioManager myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                myAudioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        100, 0);
                Toast.makeText(getApplicationContext(),
                        getString(R.string.Home_volume_increased_toast),
                        Toast.LENGTH_SHORT).show();
                if (VolumeAlertDialog.isShowing()){
                    VolumeAlertDialog.dismiss();
                }
            }
        }
    };

    /**
     * Closes the app through ExitActivity when asked to open the launcher app.
     */
    private BroadcastReceiver openLauncherAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            if(message.equals("launcherApp")){
                ExitActivity.exit(context);
            }
        }
    };

    /**
     * 1 means screen on. Any other value, including a missing extra (default 0), marks the app as
     * not running and re-arms the scheduler guard, so the next onCreate starts the launcher task
     * again.
     */
    private BroadcastReceiver ScreenOnOffBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("screen-on-off-event")) {
                Bundle bundle = intent.getExtras();
                int screenOnOff = bundle.getInt("screen", 0);
                if(screenOnOff==1){
                    AppConstants.appRunning = true;
                }
                else {
                    AppConstants.appRunning=false;
                    AppConstants.runSchedulerOnce = true;
                }
            }
        }
    };

    /**
     * Shows the badge with the stored unviewed-event count when the alert flag is "true". No badge
     * appears before tralFab has been laid out.
     */
    private BroadcastReceiver TEAlertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("IncreaseNCountMap-event")) {
                Bundle bundle = intent.getExtras();
                String alert = bundle.getString("alert", null);
                if(alert!=null) {
                    if (alert.equals("true")) {
                        if(badgeDrawable!=null) {
                            int TEIndNonViewedCount = GetSavedData.GetTEIndNonViewedCount(getApplicationContext());
                            badgeDrawable.setVisible(true);
                            badgeDrawable.setNumber(TEIndNonViewedCount);
                        }
                    }
                }
            }
        }
    };

    BottomNavigationView bottomNavigationView;
    Menu nav_Menu;
    Snackbar snackBar;
    IntentFilter intentFilter;

    /**
     * Resumes the chains started by system screens: 1051 (notification policy), 10511 and 10521
     * (policy, then locationEnabled), 118 (notification listener), overlay permission and GPS
     * settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Same decision as TurnOnInsideCar once policy access is granted. Without access,
        // auto-trip is switched off and stored as "false".
        if (requestCode == 1051) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.isNotificationPolicyAccessGranted()) {
                LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = false;
                boolean network_enabled = false;
                try{
                    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                }catch(Exception ex){ex.printStackTrace();}

                try{
                    network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                }catch(Exception ex){ex.printStackTrace();}

                boolean isLocationStart = isMyServiceRunning(LocationUpdateServiceNew.class);
                if(isLocationStart && gps_enabled && network_enabled){
                    switch_autoTrip.setChecked(true);
                    Singleton.instance().storeValueString("AutoTrip", "true");
                }
                else {
                    switch_autoTrip.setChecked(false);
                    TurnOnLocation();
                }
            } else {
                switch_autoTrip.setChecked(false);
                Singleton.instance().storeValueString("AutoTrip", "false");
            }
        }
        else if(requestCode == 10511) {
            NotificationManager notificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.isNotificationPolicyAccessGranted()) {
                locationEnabled();
            }
        }
        else if(requestCode == 10521) {
            NotificationManager notificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.isNotificationPolicyAccessGranted()) {
                locationEnabled();
            }
        }
        else if(requestCode == 118) {
            // A missing value plays the activated sound; only "true" shows the how-to-use dialog
            // instead.
            String stopStartVoicePlay = Singleton.instance().fetchValueString("stopStartVoicePlay");
            boolean isContinuePlaying = true;
            if(stopStartVoicePlay!=null) {
                if (stopStartVoicePlay.equals("true")) {
                    isContinuePlaying = false;
                }
                else {
                    isContinuePlaying = true;
                }
            }

            if(isContinuePlaying) {
                playVoiceCommandActivatedAlarmSound();
            }
            else {
                GotoHowtoUse();

            }
        }
        else if (requestCode == REQUEST_OVERLAY_PERMISSION_2) {

            // Runs whether or not the overlay permission was granted.
            locationEnabled();
        }
        else if(requestCode == REQUEST_GPS_PERMISSION) {

            // Mirrors locationEnabled's success path, but if the providers are still off it stores
            // location "off" and disables auto-trip instead of reopening settings.
            LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;
            try{
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }catch(Exception ex){ex.printStackTrace();}

            try{
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }catch(Exception ex){ex.printStackTrace();}

            if (gps_enabled && network_enabled){

                if(!isMyServiceRunning(LocationUpdateServiceNew.class)) {
                    LocationRelatedTasks.StartLocationService(getApplicationContext());
                    CheckBackgroundLocation();
                }

                boolean isAutoTripFeatureAvailable = CheckIfFeatureAvailable(AppConstants.feature_auto_trip_start);
                boolean isAutoTripFeatureFreeAvailable = CheckIfFreeFeatureAvailable(AppConstants.feature_auto_trip_start);
                if(isAutoTripFeatureAvailable && isAutoTripFeatureFreeAvailable) {
                    switch_autoTrip.setChecked(true);
                    Singleton.instance().storeValueString("AutoTrip", "true");
                }

                Singleton.instance().storeValueString("location", "on");
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.Camera_trip_overspeed_and_trip_history_toast_yes),
                        Toast.LENGTH_SHORT).show();

                CheckAndStartVoiceCommand(this); // Start speech recognition
            }
            else{
                Singleton.instance().storeValueString("location", "off");
                switch_autoTrip.setChecked(false);
                Singleton.instance().storeValueString("AutoTrip", "false");
            }

        }
    }

    /**
     * A null context or permission array counts as granted, as does an empty array; the first
     * missing permission returns false.
     */
    public static boolean hasPermissions(Context context, String[] permissions){
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, so multi-permission requests such as 116 or Android
        // 10's 1112 count as granted when the first permission is granted.
        boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        switch (requestCode) {
            case 108:
                if (isGranted) {
                    TalladorPlaystore.call_action(this, getApplicationContext());
                }
                break;

            // A RECORD_AUDIO grant continues to phone-call permissions on O and up, or to
            // notification-listener settings on older versions. A denial resets the lock flag to
            // "true".
            case 115:
                if (isGranted) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        AnswerPhoneCallPermission();
                    } else {
                        boolean notificationListenerEnabled = NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName());
                        if (!notificationListenerEnabled) {
                            startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 118);
                        }
                    }
                } else {
                    SingletonTask.SaveString("isLockScreenNow", "true");
                }
                break;

            case 116:
                if (isGranted) {
                    String stopStartVoicePlay = Singleton.instance().fetchValueString("stopStartVoicePlay");
                    boolean isContinuePlaying = stopStartVoicePlay == null || !stopStartVoicePlay.equals("true");
                    if (isContinuePlaying) {
                        playVoiceCommandActivatedAlarmSound();
                    } else {
                        GotoHowtoUse();
                    }
                }
                break;

            // An empty result means the dialog was interrupted, so nothing changes.
            case REQUEST_PERMISSIONS_REQUEST_CODE:
                if (grantResults.length <= 0) {
                    Log.i(TAG, "User interaction was cancelled.");
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!isMyServiceRunning(LocationUpdateServiceNew.class)) {
                        LocationRelatedTasks.StartLocationService(getApplicationContext());
                        CheckBackgroundLocation();
                    }
                    switch_autoTrip.setChecked(true);
                    Singleton.instance().storeValueString("AutoTrip", "true");
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.Camera_trip_overspeed_and_trip_history_toast_yes),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Singleton.instance().storeValueString("location", "off");
                    switch_autoTrip.setChecked(false);
                    Singleton.instance().storeValueString("AutoTrip", "false");
                    Snackbar.make(findViewById(R.id.home_activity),
                            getString(R.string.permission_denied_explanation),
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.settings, view -> {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }).show();
                }
                break;

            // Fine-location grant: the rationale snackbar is closed, then the chain continues to
            // the overlay check or straight to locationEnabled. A denial turns auto-trip and
            // location off and resets the lock flag.
            case 1112:
                if (isGranted) {
                    if (snackBar != null && snackBar.isShown()) {
                        snackBar.dismiss();
                    }
                    if (!Settings.canDrawOverlays(getApplicationContext())) {
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName())), REQUEST_OVERLAY_PERMISSION_2);
                    } else {
                        locationEnabled();
                    }
                } else {
                    Singleton.instance().storeValueString("location", "off");
                    switch_autoTrip.setChecked(false);
                    Singleton.instance().storeValueString("AutoTrip", "false");
                    SingletonTask.SaveString("isLockScreenNow", "true");
                }
                break;

            default:
                break;
        }
    }

    /**
     * On gaining focus, it re-selects the home tab, restarts the lock countdown when touch
     * protection is available (paid check only) and locking is allowed, and refreshes the
     * call-settings badge and snackbar.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(hasFocus) {
            nav_Menu.findItem(R.id.action_home).setChecked(true);

            if (CheckIfFeatureAvailable(AppConstants.feature_touch_protection)) {
                String isLockScreenNow = Singleton.instance().fetchValueString("isLockScreenNow");
                boolean isLockScreen = true;
                if (isLockScreenNow != null) {
                    isLockScreen = Boolean.parseBoolean(isLockScreenNow);
                }
                String forceLockUser = Singleton.instance().fetchValueString("lockScreen");
                if (isLockScreen && (forceLockUser == null || forceLockUser.startsWith("true"))) {
                    startInactivityHandler(USER_INACTIVITY_SECONDS);
                }
            } else {
                if (HomeActivity.isLockScreenOn) {
                    disableLockScreen();
                }
            }

            String callType = Singleton.instance().fetchValueString("calltype");

            if (callType == null || callType.equals("null") || callType.equals("0")) {
                appsettingsWithBadge.setVisible(true);
                appsettings.setVisible(false);
                SnackbarTask.ShowTopSnackbar(HomeActivity.context, this, R.color.yellow,
                        10000, getString(R.string.update_call_settings), R.id.home_activity_layout,
                        -2, true, getSupportFragmentManager());
            } else {

                appsettingsWithBadge.setVisible(false);
                appsettings.setVisible(true);
            }


        }
    }

    /**
     * On Android 10 and later, a missing background permission shows an explanation in the app
     * language; its OK button requests the permission with code 119.
     */
    private void CheckBackgroundLocation() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                String[] permissions = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};

                android.app.AlertDialog.Builder alertbuilder = new android.app.AlertDialog.Builder(this);

                String language = AppLanguage.GetLanguage(getApplicationContext());
                String bgLocationAlertText = "";
                if(language.equals("BN")) {
                    bgLocationAlertText =  "<b>\u09b8\u09cd\u09aa\u09bf\u09a1 \u09ac\u09cd\u09b0\u09c7\u0995\u09be\u09b0 \u0993\u09df\u09be\u09b0\u09cd\u09a8\u09bf\u0982</b> \u098f\u09b0 \u099c\u09a8\u09cd\u09af \u09ac\u09cd\u09af\u09be\u0995\u0997\u09cd\u09b0\u09be\u0989\u09a8\u09cd\u09a1 \u09b2\u09cb\u0995\u09c7\u09b6\u09a8 \u098f\u0995\u09b8\u09c7\u09b8 \u09aa\u09cd\u09b0\u09df\u09cb\u099c\u09a8\u0964<br><br>\u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09c7 \u09aa\u09b0\u09ac\u09b0\u09cd\u09a4\u09c0 \u0985\u09aa\u09b6\u09a8 \u098f <b>\"Allow all the time\"</b> \u09b8\u09bf\u09b2\u09c7\u0995\u09cd\u099f \u0995\u09b0\u09c1\u09a8\u0964";
                }
                else{
                    bgLocationAlertText = "Background location access is necessary for <b>speed breaker detection</b>.<br><br>Please select <b>\"Allow all the time\"</b> in the next option.";
                }
                alertbuilder.setMessage(Html.fromHtml(bgLocationAlertText,0));
                alertbuilder.setPositiveButton(getString(R.string.okay), (dialog, which) -> {
                    // The dialog is dismissed after the request has been queued.
                    ActivityCompat.requestPermissions(this, permissions, Background_location_access_request_code);
                    dialog.dismiss();
                });
                android.app.AlertDialog background_location_alert = alertbuilder.create();
                // TYPE_APPLICATION_OVERLAY windows need the draw-over-other-apps permission.
                // Without it, showing such a dialog fails with a window token error, so the type is
                // set only when the permission is granted.
                if (Settings.canDrawOverlays(this)) {
                    background_location_alert.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
                background_location_alert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        background_location_alert.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(getColor(R.color.tallador_color));
                        background_location_alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getColor(R.color.white));
                    }
                });
                background_location_alert.setCanceledOnTouchOutside(false);
                // Skips the dialog while the activity is finishing, which would otherwise leave no
                // window to attach to.
                if(!this.isFinishing() && !background_location_alert.isShowing()) {
                    background_location_alert.show();
                }
            }
        }
    }

    //Get firebase Dyanamic link
    private void getDynamicLinkFromFirebase() {
        // A link with payment=1 sends the user to the driver list if "paymentForDriver" is true
        // (that flag is cleared), otherwise to the profile with PaymentResult "true". A
        // non-numeric payment value makes parseInt throw.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                        Log.i("Payment Activity", "We have dynamic link");
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                        boolean isPayment = false;
                        if (deepLink != null) {
                            Log.i("Home Activity", "here dynamic link " + "\n" + deepLink.toString());
                            String paramValue = deepLink.getQueryParameter("payment");
                            if (paramValue != null) {
                                if (Integer.parseInt(paramValue) == 1)
                                    isPayment = true;
                            }
                        }

                        if (isPayment) {
                            String paymentForDriver = Singleton.instance().fetchValueString("paymentForDriver");
                            boolean paymentForPage = false;
                            if (paymentForDriver != null && Boolean.parseBoolean(paymentForDriver)) {
                                paymentForPage = true;
                            }

                            Intent intent2 = null;
                            if (paymentForPage) {
                                Singleton.instance().storeValueString("paymentForDriver", null);
                                intent2 = new Intent(HomeActivity.this, MydriverActivity.class);
                            } else {
                                intent2 = new Intent(HomeActivity.this, UserprofileActivity.class);
                                intent2.putExtra("activity", "home");
                                intent2.putExtra("PaymentResult", "true");
                            }
                            startActivity(intent2);
                            finish();
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Print.showToastShort(getApplicationContext(), "failed");
                    }
                }).addOnCompleteListener(new OnCompleteListener<PendingDynamicLinkData>() {
            // Clears the intent data after every lookup, success or failure, so the same link is
            // not handled again.
            @Override
            public void onComplete(Task<PendingDynamicLinkData> task) {
                getIntent().setData(null);
            }
        });
    }

    private void GotoUserProfilePage(Boolean paymentResult) {


        Intent intent2 = new Intent(this,UserprofileActivity.class);
        intent2.putExtra("activity", "home");
        intent2.putExtra("PaymentResult", paymentResult+"");
        startActivity(intent2);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * Walks the whole view tree depth-first so every child is disabled, not just the container;
     * null views are ignored.
     */
    public static void enableDisableView(View view, boolean enabled) {
        if(view!=null) {
            view.setEnabled(enabled);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int idx = 0; idx < group.getChildCount(); idx++) {
                    enableDisableView(group.getChildAt(idx), enabled);
                }
            }
        }
    }

    /**
     * setIntent makes later getIntent calls, such as onResume's launcher check, see the new
     * intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        checkIntent(getIntent());
    }

    /**
     * Disables the whole home tree and shows the lock overlay. The slider is reset each time so it
     * starts at the left, and completing the slide unlocks.
     */
    public void enableLockScreen(){
        home_layout = findViewById(R.id.home_activity);
        enableDisableView(home_layout,false);
        lock_screen = findViewById(R.id.lock_screen);
        lock_screen.setVisibility(android.view.View.VISIBLE);
        isLockScreenOn = true;
        SlideToActView lock_slider = findViewById(R.id.lock_slider);
        lock_slider.resetSlider();
        lock_slider.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(SlideToActView slideToActView) {
                disableLockScreen();
            }
        });
    }

    /**
     * Does nothing until enableLockScreen has run once, because lock_screen and home_layout are
     * looked up only there.
     */
    public void disableLockScreen(){
        if(lock_screen!=null) {
            enableDisableView(home_layout,true);
            lock_screen.setVisibility(android.view.View.GONE);
            isLockScreenOn = false;
        }
    }

    //Drag n drop button

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The gesture duration runs from the first down to this event. Example: button at x=200
        // and finger at raw x=250 give dX=-50; moving the finger to 400 places the button at 350.
        // A lift before 125 ms opens the map, or the pay screen if the map is locked.
        long currentTimeC = event.getEventTime() - event.getDownTime();
        int action = event.getActionMasked();
        switch (action){

            case MotionEvent.ACTION_DOWN:
                dX = v.getX() - event.getRawX();
                dY = v.getY() - event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                v.setY(event.getRawY() + dY);
                v.setX(event.getRawX() + dX);
                break;

            case MotionEvent.ACTION_UP:
               if (currentTimeC < CLICK_THRESHOLD) { //if user clicks then open the traffic alert map

                   if (CheckIfFreeFeatureAvailable(AppConstants.feature_traffic_alert_map)) {
                       openTrafficAlertModal("map_open");
                   }
                   else {
                       ShowLockScreenToPay();
                   }
                }
                break;
            default:
                // Returning false for other actions, such as cancel, lets the system handle them;
                // the handled actions return true to consume the gesture.
                return false;
        }
        return true;
    }

    /**
     * A new map dialog opens only when none exists or the old one is not resumed. The pending
     * event id is consumed, the unviewed count reset to "0" and the badge hidden and cleared.
     */
    private void openTrafficAlertModal(String source) {
        String TEUniqueId = Singleton.instance().fetchValueString("TEUniqueId");

        if (trafficEventsFragment==null || !trafficEventsFragment.isResumed()) {
            trafficEventsFragment = new TrafficEventsFragment(TEUniqueId, R.id.home_activity_layout,
                    getApplicationContext(), source);
            trafficEventsFragment.show(getSupportFragmentManager(), "trafficEvents_dialog_fragment");
            Singleton.instance().storeValueString("TEUniqueId", null);
            Singleton.instance().storeValueString("TEIndNonViewedCount", "0");
            if(badgeDrawable!=null) {
                badgeDrawable.setVisible(false);
                badgeDrawable.clearNumber();
            }
        }
    }

    /**
     * The "Task" extra becomes the source passed to the map dialog; nothing opens while the map
     * feature is locked.
     */
    public void checkIntent(Intent intent) {
        if(intent.hasExtra("Task")){
            if(CheckIfFreeFeatureAvailable(AppConstants.feature_traffic_alert_map)) {
                String task = intent.getStringExtra("Task");
                openTrafficAlertModal(task);
            }
        }
    }

    /**
     * Paid feature check; the free check below is separate, and most gates require both.
     */
    private boolean CheckIfFeatureAvailable(Integer feature) {
        return GetSavedData.IsFeatureAvailable(getApplicationContext(),feature);
    }

    private boolean CheckIfFreeFeatureAvailable(Integer feature) {
        return GetSavedData.IsFreeFeatureAvailable(getApplicationContext(),feature);
    }

    /**
     * Opens the role-dependent pay or upgrade flow through FeatureLockTask.
     */
    private void ShowLockScreenToPay() {
        FeatureLockTask.CheckUserRole(this,getApplicationContext(),this,progressBar);
    }

    /**
     * Opens the package upgrade flow with the stored profile id; a non-numeric id makes parseInt
     * throw.
     */
    private void GoPackageTypePage() {

        String  driverProfileId = Singleton.instance().fetchValueString("DriverProfileId");
        Integer driverProfileIdVal = null;
        if(driverProfileId!=null){
            driverProfileIdVal = Integer.parseInt(driverProfileId);
        }
        String userNumber = Singleton.instance().fetchValueString("phone");

        Integer orderId=GetSavedData.GetDrivesafeOrderId(getApplicationContext());
        boolean isPaidUser=false;
        SubscriptionTask.GetStaticConfigurationUpgrade(this,getApplicationContext(),progressBar,userNumber,driverProfileIdVal,orderId,isPaidUser);
    }
}
