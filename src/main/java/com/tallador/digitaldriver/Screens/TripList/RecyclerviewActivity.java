/*
 * Lists the signed-in user's trips 20 at a time from the paginated trip-info API, and shows the
 * average driving score as a ring above the list. Each time the connection monitor reports a
 * connection, the list restarts at page 1 through loadTriplist, which builds a fresh adapter.
 * Reaching the bottom of the list calls performPagination for the next page, which appends to that
 * adapter. The two loaders share globalPageNumber, where 0 means no further page, and
 * isPageLoading, so only one extra page is in flight at a time. Either loader retries once with a
 * refreshed token when the server answers AUTH_FAILED. The screen also switches the
 * speech-recognition service on and off, walking through the permission prompts it needs, and
 * routes the bottom navigation items.
 */
package com.tallador.digitaldriver.Screens.TripList;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.BroadcastReceivers.Launcherbroadcastreceiver.ExitActivity;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.InternetNetwork.ConnectionStateMonitor;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.AppSettings.AppsettingsActivity;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.GettripinfoReq;
import com.tallador.digitaldriver.Screens.CameraTrip.modelClasses.GettripinfoRes;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.Insight.InsightActivity;
import com.tallador.digitaldriver.Screens.LoginOtp.Login.LoginActivity;
import com.tallador.digitaldriver.Screens.TripList.modelClasses.Listitem;
import com.tallador.digitaldriver.Screens.TripList.modelClasses.TripinfoList;
import com.tallador.digitaldriver.Screens.VoiceCommandList.CommandListDialogFragment;
import com.tallador.digitaldriver.Screens.TalladorServices.TalladorServicesActivity;
import com.tallador.digitaldriver.Services.SpeechRecognitionListener.SpeechRecognitionListener;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Sqlitedb.SaveSqlitedbData;
import com.tallador.digitaldriver.Task.BottomNavigationTasks;
import com.tallador.digitaldriver.Task.DialogFragmentCallSettings;
import com.tallador.digitaldriver.Task.FeatureLockTask;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.InternetConnectionObserver;
import com.tallador.digitaldriver.Task.Print;
import com.tallador.digitaldriver.Task.RefreshTokenTask;
import com.tallador.digitaldriver.Task.SingletonTask;
import com.tallador.digitaldriver.Task.TripTasks;
import com.tallador.digitaldriver.Task.VoiceCommandTask;
import com.tallador.digitaldriver.Task.changeLanguage;
import com.tallador.digitaldriver.UIControl.CircularProgressBarForDrivingScore;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Trip-history screen with bottom navigation. Paging state lives in fields shared by the scroll
 * listener, the connection observer and both network callbacks, so all of them must run on the
 * main thread, which is where Retrofit's enqueue callbacks are delivered on Android.
 */
public class RecyclerviewActivity extends AppCompatActivity {

    /**
     * Shown only when page 1 comes back with no trips.
     */
    TextView notripText;
    /**
     * Offline banner, made visible by the connection monitor while there is no connection.
     */
    private TextView nointernetText;
    /**
     * Last state reported by the connection monitor. It decides between starting voice commands
     * and showing the offline dialog, and it is handed to the call-settings dialog as it stands
     * when the dialog opens.
     */
    private boolean isInternet = false;
    BottomNavigationView bottomNavigationView;
    /**
     * Rows of page 1. The list is cleared and refilled on every first-page load, then passed to
     * the new Adapter. Later pages go to the adapter through addLists, not through this field.
     */
    List<Listitem> listitems;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * Stays null until a first page containing trips has loaded. The scroll listener refuses to
     * page while it is null, because performPagination appends to it.
     */
    Adapter adapter;
    ProgressDialog progressDialog;

    /**
     * Both are read once in onCreate. onStart checks the cached user, not a fresh lookup.
     */
    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;

    /**
     * The default ring is painted as a full light-gray 100% background, and circular_averageScore
     * draws the real average over it.
     */
    CircularProgressBarForDrivingScore circular_averageScore;
    CircularProgressBarForDrivingScore circular_averageScore_default;

    /**
     * Stays 0.0 until a first-page response carries a non-null averageScore.
     */
    double averageScore = 0.0;
    /**
     * Overwritten by every successful first-page response. Being static, it outlives this activity
     * instance.
     */
    public static boolean isMapShow;
    RelativeLayout circular_body;
    /**
     * Static so the color-filter helpers and the talking receiver can reach the view. It points at
     * the view of the most recently created instance.
     */
    public static LottieAnimationView speechAnimationView;

    Activity mActivity;
    /**
     * Only the value "Appsettings" changes behavior: Up and Back then simply finish instead of
     * restarting Home.
     */
    String fromActivity;
    TextView feedbackText;
    /**
     * Captured in onCreate. onWindowFocusChanged relies on it being set.
     */
    Menu nav_Menu;
    FloatingActionButton service_fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared store is set up with the application context before any fetchValueString call
        // below reads from it.
        Singleton.instance(getApplicationContext());

        // A missing value or the literal "null" falls back to English. A stored value matching
        // neither short code leaves the locale unchanged. This runs before setContentView, so any
        // locale it applies is already in place when the layout is inflated.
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

        setContentView(R.layout.activity_recyclerview);

        mAuth = FirebaseAuth.getInstance();
        mCurrentUser = mAuth.getCurrentUser();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading..");
        recyclerView = findViewById(R.id.recyclerviewId);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Read only when the caller supplied the extra, otherwise it stays null.
        if (getIntent().hasExtra("fromActivity")) {
            fromActivity = getIntent().getExtras().getString("fromActivity");
        }

        // canScrollVertically(1) is false once the list can't move further down. For example, page
        // 1 leaves globalPageNumber at 1, so the first bottom hit raises it to 2 and requests page
        // 2. If that page returns 13 trips, fewer than 20, globalPageNumber drops to 0 and the
        // first condition blocks any further paging.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (!recyclerView.canScrollVertically(1)) {

                    // The page number is advanced before the request is made, and isPageLoading
                    // stops repeated scroll-state events from starting a second request meanwhile.
                    if(globalPageNumber>0 && adapter != null && !isPageLoading){
                        globalPageNumber = globalPageNumber + 1;
                        performPagination(globalPageNumber, false);
                    }
                }
            }
        });

        listitems = new ArrayList<>();

        bottomNavigationView = findViewById(R.id.navigation);
        // The selection is set before the listener is attached, so marking History does not run
        // the navigation listener.
        bottomNavigationView.setSelectedItemId(R.id.action_history);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        getSupportActionBar().setTitle(getString(R.string.My_trips_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.spinner);
        // Tints the indeterminate spinner with the app color using SRC_IN, which keeps the
        // drawable's alpha shape.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.tallador_color), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);

        notripText = findViewById(R.id.noTrip);
        nointernetText = findViewById(R.id.nointernetText);

        circular_averageScore = findViewById(R.id.circular_averageScore);
        circular_averageScore_default = findViewById(R.id.circular_averageScore_default);

        circular_body = findViewById(R.id.circular_body);
        circular_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the insight screen only when the free driving-insight feature is
                // available. Otherwise the pay or lock flow runs.
                if (CheckIfFreeFeatureAvailable(AppConstants.feature_driving_insight)) {
                    Intent intent = new Intent(RecyclerviewActivity.this, InsightActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    ShowLockScreenToPay();
                }
            }
        });

        // Tied to this activity's lifecycle through the lifecycle observer.
        InternetConnectionObserver internetConnectionObserver = new InternetConnectionObserver(getApplicationContext());
        getLifecycle().addObserver(internetConnectionObserver);

        final ConnectionStateMonitor connectionStateMonitor = new ConnectionStateMonitor(this);
        // Runs each time the monitor reports a state. It updates the banner and margins first,
        // then, when connected, submits pending offline data and reloads the list.
        connectionStateMonitor.observe(this, isConnected -> {
            if (isConnected) {

                nointernetText.setVisibility(View.INVISIBLE);
                isInternet = true;

                // setMargins takes pixels. While online the list keeps no top margin.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                params.setMargins(0, 0, 0, 10);
                recyclerView.setLayoutParams(params);

            } else {

                nointernetText.setVisibility(View.VISIBLE);
                isInternet = false;

                // While offline the list is pushed down 80 pixels, the same moment the offline
                // text becomes visible.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                params.setMargins(0, 80, 0, 10);
                recyclerView.setLayoutParams(params);
            }

            if (isConnected) {

                // Boolean.parseBoolean returns true only for "true" in any letter case. A missing
                // or "null" value yields false, so nothing is submitted.
                Boolean requestSqliteData = Boolean.parseBoolean(Singleton.instance().fetchValueString("requestSqliteData"));
                if (requestSqliteData != null) {
                    if (requestSqliteData) {
                        SaveSqlitedbData.submitOfflineTrips(getApplicationContext());
                    }
                }

                Boolean requestSDEvidence = Boolean.parseBoolean(Singleton.instance().fetchValueString("requestSDEvidence"));
                if (requestSDEvidence != null) {
                    if (requestSDEvidence) {
                        boolean dont_show_evidence_alert = false;
                        // false is passed as dont_show_evidence_alert for this submission.
                        SaveSqlitedbData.submitEvidenceData(getApplicationContext(), dont_show_evidence_alert);
                    }
                }

                // Every reconnection restarts paging from page 1 with a fresh token attempt.
                // loadTriplist replaces the adapter with that page.
                listitems.clear();
                globalPageNumber = 1;
                loadTriplist(1, false);
            }
        });

        speechAnimationView = findViewById(R.id.speechAnimationView);
        speechAnimationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The same view toggles voice commands: it stops the service when it is running,
                // starts it when online, and shows the offline notice when there is no connection.
                if (!isMyServiceRunning(SpeechRecognitionListener.class)) {
                    if (isInternet) {
                        CommandListDialogFragment commandListDialogFragment = new CommandListDialogFragment();
                        commandListDialogFragment.show(getSupportFragmentManager(), "commandList");

                        startVoiceCommand();

                    } else {
                        // The dialog can't be dismissed by touching outside it. Only the close
                        // icon in the offline_voice layout dismisses it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), R.style.MyDialogTheme);
                        View view1 = LayoutInflater.from(view.getContext()).inflate(R.layout.offline_voice, null, false);
                        builder.setView(view1);
                        final AlertDialog dialog = builder.create();

                        dialog.setCanceledOnTouchOutside(false);

                        dialog.show();

                        ImageView close = view1.findViewById(R.id.cancel_offline_voice);
                        close.setOnClickListener(view12 -> dialog.dismiss());
                    }

                } else {
                    stopVoiceCommand();
                }
            }
        });

        // Sets the initial tint to match the service state: original colors while the service
        // runs, black while it does not.
        if (isMyServiceRunning(SpeechRecognitionListener.class)) {
            changeSAtoDefault();
        } else {
            changeSAtoBlack();
        }

        nav_Menu = bottomNavigationView.getMenu();

        // A missing value or "null" counts as role 0. Any other value must be numeric, or
        // Integer.parseInt throws NumberFormatException. The navigation listener applies the same
        // rule.
        String userRole = SingletonTask.GetString("UserRole");
        int role = (userRole != null && !userRole.equals("null")) ? Integer.parseInt(userRole) : 0;

        // For role 1 the share item is re-iconed, and the navigation listener sends it to the
        // driver list instead of sharing.
        if (role == 1) {
            nav_Menu.findItem(R.id.action_share).setIcon(R.drawable.driving_wheel_vector_black);
        }

        service_fab = findViewById(R.id.service_fab);
        service_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoTalladorServices();
            }
        });

        // Users for whom IsBdUser is true with package type 4 get call settings disabled and keep
        // the services button. All other users get call settings enabled and the button hidden.
        if(GetSavedData.IsBdUser(getApplicationContext()) && GetSavedData.GetPackageType(getApplicationContext()) == 4){
            nav_Menu.findItem(R.id.action_callsettings).setEnabled(false);

        } else {
            nav_Menu.findItem(R.id.action_callsettings).setIcon(R.drawable.callsettings_vector);
            nav_Menu.findItem(R.id.action_callsettings).setEnabled(true);

            service_fab.setVisibility(View.INVISIBLE);
        }
    }

    private void GotoTalladorServices(){
        startActivity(new Intent(RecyclerviewActivity.this, TalladorServicesActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Scans the running services for the first entry whose class name matches and returns its
     * started flag. It returns false when none matches. On Android 8.0 and later
     * getRunningServices reports only the caller's own services, which covers
     * SpeechRecognitionListener.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return service.started;
            }
        }
        return false;
    }


    /**
     * Gives every layer under the "base" key path a black SRC_ATOP filter, the look used while
     * voice commands are off. Each call registers a new value callback on the view.
     */
    private void changeSAtoBlack() {
        KeyPath keyPath = new KeyPath("base", "**");

        speechAnimationView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, new SimpleLottieValueCallback<ColorFilter>() {
            @Override
            public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                return new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            }
        });
    }

    /**
     * Returns a null filter for every layer ("**"), so the animation draws in its own colors, the
     * look used while voice commands run.
     */
    private void changeSAtoDefault() {
        KeyPath keyPath = new KeyPath("**");

        speechAnimationView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, new SimpleLottieValueCallback<ColorFilter>() {
            @Override
            public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                return null;
            }
        });
    }

    /**
     * Reverses startVoiceCommand: it stops the service, clears the shared flag, and unmutes the
     * stream that was muted. Nothing is unmuted while the ringer is silent.
     */
    private void stopVoiceCommand() {
        changeSAtoBlack();
        stopService(new Intent(getApplicationContext(), SpeechRecognitionListener.class));
        AppsettingsActivity.isVoiceStarted = false;
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
        } else {
            // Greater than Q means Android 11 and later, where the notification stream is used.
            // Earlier versions use the ring stream. This matches the choice made when muting.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, 0);
            }
        }
    }

    /**
     * The permission chain runs in steps: RECORD_AUDIO under request 115, then on Android 8.0 and
     * later the phone permissions under 116, or before 8.0 the notification-listener settings
     * screen under 118. onRequestPermissionsResult and onActivityResult continue from the
     * asynchronous steps.
     */
    private void startVoiceCommand() {

        VoiceCommandTask.checkMusicPlaying(this);
        changeSAtoDefault();

        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        if (!hasPermissions(getApplicationContext(), permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 115);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AnswerPhoneCallPermission();
            } else {
                if (!NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())) {
                    startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 118);
                }
            }
        }

        // The service is started and the stream muted right away, without waiting for any
        // permission request or settings screen to return.
        startService(new Intent(this, SpeechRecognitionListener.class));
        AppsettingsActivity.isVoiceStarted = true;
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0);
        } else {
            audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, 0);
        }

    }

    /**
     * When all three phone permissions are already held, the activation sound plays at once.
     * Otherwise request 116 is raised, and the sound plays from onRequestPermissionsResult if
     * every permission is granted.
     */
    private void AnswerPhoneCallPermission() {
        String[] permissions = {Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
        if (!hasPermissions(getApplicationContext(), permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 116);

        } else {
            HomeActivity.playVoiceCommandActivatedAlarmSound();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up acts like Back. Coming from app settings it just finishes, which returns there.
        // Otherwise Home is started with CLEAR_TOP and NEW_TASK before this screen finishes.
        if (item.getItemId() == android.R.id.home) {
            if (fromActivity != null && fromActivity.equals("Appsettings")) {
                finish();

            } else {
                Intent intent = new Intent(RecyclerviewActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void Callsettings() {
        // isInternet is passed as a value, so the dialog does not see later connection changes.
        DialogFragmentCallSettings callSettings = new DialogFragmentCallSettings(getApplicationContext(), this, isInternet);
        callSettings.show(getSupportFragmentManager(), "callSettings");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the notification-listener settings plays the activation sound in both
        // branches, whether or not access was granted.
        if (requestCode == 118) {
            if (NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())) {
                // full access on Notification
                HomeActivity.playVoiceCommandActivatedAlarmSound();
            } else {
                HomeActivity.playVoiceCommandActivatedAlarmSound();
            }
        }
    }

    /**
     * Returns false at the first permission not granted. It returns true when every permission is
     * granted, when the array is empty, or when either argument is null.
     */
    public static boolean hasPermissions(final Context context, final String[] permissions) {
        if (context != null && permissions != null) {
            for (final String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The page last requested. 0 means paging has stopped, either because a page came back with
     * fewer than 20 trips or none, or because no list has loaded yet (the field's default).
     */
    int globalPageNumber;
    /**
     * Set only by performPagination and its token retry. loadTriplist does not touch it.
     */
    private boolean isPageLoading = false;

    /**
     * Requests one page of 20 and rebuilds the whole list from it. An unsuccessful HTTP response,
     * null data or a network failure only hides the spinner. authRefreshed marks a call that
     * already follows a token refresh, so AUTH_FAILED triggers at most one refresh and retry.
     */
    private void loadTriplist(int PageNumber, Boolean authRefreshed) {
        progressBar.setVisibility(View.VISIBLE);
        String phoneNo = Singleton.instance().fetchValueString("phone");
        String managerAuthToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = Singleton.instance().fetchValueString("apiKey");

        Call<GettripinfoReq> call = Api.getClient().getTripinfoPaginated(phoneNo, managerAuthToken, apiKey, PageNumber, 20);
        call.enqueue(new Callback<GettripinfoReq>() {
            @Override
            public void onResponse(Call<GettripinfoReq> call, Response<GettripinfoReq> response) {
                progressBar.setVisibility(View.GONE);
                if (!response.isSuccessful()) {
                    return;
                }
                if (response.body().getData() == null)
                    return;
                GettripinfoRes callResponse = response.body().getData();

                if (callResponse.Success) {


                    TripinfoList[] tripinfoList = callResponse.triplist;
                    // The background ring is set to 100 first, and the average is then drawn as
                    // progress on the foreground ring. The double becomes a float through its
                    // string form; for example 73.5 gives 73.5f.
                    if (callResponse.averageScore != null) {
                        averageScore = callResponse.averageScore;
                        circular_averageScore_default.setProgress(100);
                        circular_averageScore_default.setTextColor(Color.WHITE);
                        circular_averageScore_default.setProgressColor(getColor(R.color.light_gray));

                        circular_averageScore.setProgress(Float.parseFloat(String.valueOf(averageScore)));
                    }
                    isMapShow = callResponse.isMapShow;
                    if (tripinfoList != null && tripinfoList.length != 0) {
                        notripText.setVisibility(View.GONE);

                        // A short page means nothing more to fetch. For example 7 trips set the
                        // page number to 0. Exactly 20 leaves it alone, so the next scroll asks
                        // for page 2, and if that page is empty the paging code sets it to 0.
                        if (tripinfoList.length < 20) {
                            globalPageNumber = 0;
                        }

                        String datetime;
                        // Clearing inside the callback drops any rows left from an earlier load
                        // before this page is added.
                        listitems.clear();
                        for (TripinfoList tripinfo : tripinfoList) {

                            datetime = TripTasks.FormatTripDateTime(tripinfo.tripdatetime);
                            String length = TripTasks.FormatTripLength(tripinfo.triplength);

                            // Null passenger count and max speed become 0 before the values are
                            // passed to the Listitem constructor.
                            if (tripinfo.numPassenger == null) {
                                tripinfo.numPassenger = 0;
                            }

                            if (tripinfo.maxSpeed == null) {
                                tripinfo.maxSpeed = 0.0;
                            }

                            Listitem listitem = new Listitem(tripinfo.numDrowsiness, tripinfo.numPhone, tripinfo.tripscore, length, datetime, tripinfo.numPassenger, tripinfo.maxSpeed
                                    , tripinfo.routeSpeedString, tripinfo.roadString, tripinfo.speedString, tripinfo.isAccident, tripinfo.id, tripinfo.EvidenceType, tripinfo.EvidenceTime, tripinfo.EvidenceId, tripinfo.TotalList, tripinfo.numMaxSpeed
                                    , tripinfo.Distance, tripinfo.FaceAvailablePercentage, tripinfo.LocationAvailablePercentage, tripinfo.totalShakeCount, tripinfo.routeString, tripinfo.RecordVideo, tripinfo.FolderUrl, tripinfo.SpeedbreakerCount);
                            listitems.add(listitem);
                        }
                        // A new adapter replaces any previous one, so pages appended before a
                        // reload are discarded with it.
                        adapter = new Adapter(listitems, getApplicationContext(), RecyclerviewActivity.this, progressBar);
                        recyclerView.setAdapter(adapter);

                    } else {
                        // With no trips, the adapter from any earlier load stays attached, and
                        // paging is stopped.
                        notripText.setVisibility(View.VISIBLE);
                        globalPageNumber = 0;
                    }

                } else {
                    // Only AUTH_FAILED is handled. Any other unsuccessful note leaves the screen
                    // as it is, with the spinner already hidden.
                    if (callResponse.Note.equals("AUTH_FAILED")) {
                        if (authRefreshed != null && authRefreshed) { // token was already refreshed once
                            Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));

                        } else {
                            // auth invalid, refresh the token and retry
                            progressBar.setVisibility(View.VISIBLE);
                            RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                            // Runs once the refresh task has finished, so the new token is
                            // stored before the same page is requested again with
                            // authRefreshed set.
                            refreshTokenTask.executeThen(refreshToken -> {
                                if (refreshToken != null) {
                                    Singleton.instance().storeValueString("AuthToken", refreshToken);
                                    loadTriplist(PageNumber, true);
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GettripinfoReq> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Same routing as Up: finish when coming from app settings, otherwise return to Home.
        if (fromActivity != null && fromActivity.equals("Appsettings")) {
            finish();

        } else {
            Intent intent = new Intent(RecyclerviewActivity.this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Unlike Back, CLEAR_TASK empties the whole task before Home starts, so no earlier screens
     * remain under it.
     */
    public void goToHome() {
        Intent intent = new Intent(RecyclerviewActivity.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forces a login when the Firebase user cached in onCreate is null or the stored islogin
        // flag is missing, "null" or "false".
        String islogin = Singleton.instance().fetchValueString("islogin");

        if (mCurrentUser == null || islogin == null || Objects.equals(islogin, "null") || Objects.equals(islogin, "false"))
            sendUserToLogin();

    }

    /**
     * Marks the user logged out, signs out of Firebase, and clears every key in the "sharedPrefs"
     * preferences file before opening the login screen.
     */
    private void sendUserToLogin() {
        Singleton.instance().storeValueString("islogin", "false");
        mAuth.signOut();

        SharedPreferences sharedPreferences1 = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = sharedPreferences1.edit();
        editor1.clear();
        editor1.apply();

        Intent intent = new Intent(RecyclerviewActivity.this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both receivers are registered here and unregistered in onPause, so they fire only while
        // the screen is in the foreground and never register twice.
        LocalBroadcastManager.getInstance(RecyclerviewActivity.this).registerReceiver(startTalkingReceiver, new IntentFilter("voice-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(openLauncherAppReceiver, new IntentFilter("Open-launcherApp-event"));

        // The service may have been started or stopped on another screen, so the icon tint is set
        // again on each resume.
        if (isMyServiceRunning(SpeechRecognitionListener.class)) {
            changeSAtoDefault();
        } else {
            changeSAtoBlack();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(RecyclerviewActivity.this).unregisterReceiver(startTalkingReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openLauncherAppReceiver);
    }

    /**
     * Starts the speech animation when the "voice-event" broadcast carries "talking" in its
     * "voice" extra.
     */
    private final BroadcastReceiver startTalkingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("voice");
            if (data.equals("talking")) {
                speechAnimationView.playAnimation();
            }
        }
    };

    /**
     * Closes the app through ExitActivity when the "message" extra is "launcherApp".
     */
    private final BroadcastReceiver openLauncherAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("message");
            if (data.equals("launcherApp")) {
                ExitActivity.exit(context);
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fetches one more page of 20 and appends it to the existing adapter. isPageLoading is true
     * from the start until a response or failure arrives, and it is raised again while a token
     * refresh runs, so the scroll listener can't start overlapping pages.
     */
    private void performPagination(int PageNumber, Boolean authRefreshed) {
        isPageLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        List<Listitem> newListitems = new ArrayList<>();
        String phoneNo = Singleton.instance().fetchValueString("phone");
        String managerAuthToken = Singleton.instance().fetchValueString("AuthToken");
        String apiKey = Singleton.instance().fetchValueString("apiKey");

        Call<GettripinfoReq> call = Api.getClient().getTripinfoPaginated(phoneNo, managerAuthToken, apiKey, PageNumber, 20);
        call.enqueue(new Callback<GettripinfoReq>() {
            @Override
            public void onResponse(Call<GettripinfoReq> call, Response<GettripinfoReq> response) {
                // Cleared before the early returns, so an HTTP error or null data still lets a
                // later scroll try again.
                isPageLoading = false;
                progressBar.setVisibility(View.GONE);
                if (!response.isSuccessful()) {
                    return;
                }
                if (response.body().getData() == null)
                    return;
                GettripinfoRes callResponse = response.body().getData();

                if (callResponse.Success) {

                    TripinfoList[] tripinfoList = callResponse.triplist;
                    if (tripinfoList != null && tripinfoList.length != 0) {
                        // Same rule as for the first page. For example page 3 with 20 trips leaves
                        // the number at 3, so the next bottom hit asks for page 4.
                        if (tripinfoList.length < 20) {
                            globalPageNumber = 0;
                        }

                        for (TripinfoList tripinfo : tripinfoList) {

                            String datetime = TripTasks.FormatTripDateTime(tripinfo.tripdatetime);
                            String length = TripTasks.FormatTripLength(tripinfo.triplength);

                            // Only the passenger count gets a default here. maxSpeed is passed
                            // through as received.
                            if (tripinfo.numPassenger == null) {
                                tripinfo.numPassenger = 0;
                            }

                            Listitem listitem = new Listitem(tripinfo.numDrowsiness, tripinfo.numPhone, tripinfo.tripscore, length, datetime,
                                    tripinfo.numPassenger, tripinfo.maxSpeed, tripinfo.routeSpeedString, tripinfo.roadString, tripinfo.speedString, tripinfo.isAccident, tripinfo.id, tripinfo.EvidenceType, tripinfo.EvidenceTime, tripinfo.EvidenceId, tripinfo.TotalList, tripinfo.numMaxSpeed
                                    , tripinfo.Distance, tripinfo.FaceAvailablePercentage, tripinfo.LocationAvailablePercentage, tripinfo.totalShakeCount, tripinfo.routeString, tripinfo.RecordVideo, tripinfo.FolderUrl, tripinfo.SpeedbreakerCount);
                            newListitems.add(listitem);
                        }
                        // Appends to the adapter created by loadTriplist, so page 1 must have
                        // loaded before any later page. The scroll listener gets there by paging
                        // only once that adapter exists.
                        adapter.addLists(newListitems);

                    } else {
                        // An empty or missing page ends paging.
                        globalPageNumber = 0;
                    }

                } else {
                    // As on the first page, the retry passes authRefreshed as true, so a second
                    // AUTH_FAILED shows an error instead of refreshing again.
                    if (callResponse.Note.equals("AUTH_FAILED")) {
                        if (authRefreshed != null && authRefreshed) { // token was already refreshed once
                            Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));

                        } else {
                            // auth invalid, refresh the token and retry
                            progressBar.setVisibility(View.VISIBLE);
                            // No further page is started while this one's token is refreshed.
                            isPageLoading = true;
                            RefreshTokenTask refreshTokenTask = new RefreshTokenTask(getApplicationContext());
                            refreshTokenTask.executeThen(refreshToken -> {
                                if (refreshToken != null) {
                                    Singleton.instance().storeValueString("AuthToken", refreshToken);
                                    performPagination(PageNumber, true);
                                } else {
                                    // The refresh failed, so paging is unlocked again and a later
                                    // scroll can retry this page number.
                                    isPageLoading = false;
                                    Print.showToastShort(getApplicationContext(), getString(R.string.something_went_wrong));
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GettripinfoReq> call, Throwable t) {
                isPageLoading = false;
                progressBar.setVisibility(View.GONE);
            }
        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 115 is the RECORD_AUDIO request. -1 is PackageManager.PERMISSION_DENIED, so any denial
        // stops the chain. When every entry is granted, the chain goes on to the phone permissions
        // or the listener settings, as startVoiceCommand does.
        if (requestCode == 115) {
            int i = 0;
            for (int len = permissions.length; i < len; i++) {
                if (grantResults[i] == -1) {
                    return;
                }
            }
            // If the request was cancelled, both arrays arrive empty, the loop never runs, and i
            // == 0 == length, so this branch runs as well.
            if (i == permissions.length) { // all granted
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AnswerPhoneCallPermission();
                } else {
                    if (!NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())) {
                        startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 118);
                    }
                }
            }
        }
        // 116 is the phone-permission request. The activation sound plays only when no entry is
        // denied, or when the arrays are empty.
        if (requestCode == 116) {
            int i = 0;
            for (int len = permissions.length; i < len; i++) {
                if (grantResults[i] == -1) {
                    return;
                }
            }
            if (i == permissions.length) { // all granted
                HomeActivity.playVoiceCommandActivatedAlarmSound();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Items whose handler returns true become the checked item, so History is marked again
        // whenever this window regains focus, for example after a dialog or another screen closes.
        if (hasFocus) {
            nav_Menu.findItem(R.id.action_history).setChecked(true);
        }
    }

    /**
     * Returning true marks the tapped item as selected, and returning false leaves the selection
     * unchanged. Home and History fall through to the final return true.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = item -> {
        switch (item.getItemId()) {
            case R.id.action_home:
                goToHome();
                break;
            case R.id.action_history:
                break;

            case R.id.action_share:
                // Same role rule as in onCreate: role 1 opens the driver list when that free
                // feature is available, and any other role shares.
                String userRole = SingletonTask.GetString("UserRole");
                int role = (userRole != null && !userRole.equals("null")) ? Integer.parseInt(userRole) : 0;

                if (role == 1) {
                    if (CheckIfFreeFeatureAvailable(AppConstants.feature_driver_list))
                        BottomNavigationTasks.GoToMydriverPage(RecyclerviewActivity.this);
                    else
                        ShowLockScreenToPay();
                } else {
                    BottomNavigationTasks.Share(RecyclerviewActivity.this);
                }
                return true;

            case R.id.digital_refuel:
                if (CheckIfFreeFeatureAvailable(AppConstants.feature_digital_refuel))
                    BottomNavigationTasks.digitalRefuel(RecyclerviewActivity.this);
                else
                    ShowLockScreenToPay();
                return true;

            // Opens the call-settings dialog whether or not onCreate disabled this item.
            case R.id.action_callsettings:
                Callsettings();
                return true;

            default:
                return false;
        }
        return true;
    };

    private boolean CheckIfFeatureAvailable(Integer FeatureId) {
        return GetSavedData.IsFeatureAvailable(getApplicationContext(), FeatureId);
    }

    /**
     * Returns whatever the saved data reports as the free-feature status for this feature id.
     */
    private boolean CheckIfFreeFeatureAvailable(Integer FeatureId) {
        return GetSavedData.IsFreeFeatureAvailable(getApplicationContext(), FeatureId);
    }

    /**
     * Passes the activity both as context owner and as activity, and passes the spinner so the
     * lock flow can show progress.
     */
    private void ShowLockScreenToPay() {
        FeatureLockTask.CheckUserRole(this, getApplicationContext(), this, progressBar);
    }


}
