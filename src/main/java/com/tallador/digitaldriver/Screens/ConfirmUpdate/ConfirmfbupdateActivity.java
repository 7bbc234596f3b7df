/*
 * Shows a confirmation screen titled with the feedback string and lets the user toggle a
 * background speech-recognition service from a Lottie animation button, then leave for the home or
 * login screen. onCreate applies the stored language, starts watching connectivity (which also
 * drives the upload of queued offline data), and tints the animation to match whether the service
 * is already running. Starting voice commands runs a permission chain through request codes 115
 * and 116 and, before Android O, through the notification-listener settings screen (118); each
 * successful path ends by playing the activation sound from HomeActivity. onStart sends the user
 * to login when no signed-in session is found, and onResume/onPause pair the registration of a
 * local broadcast receiver that animates while the service reports speech.
 */
package com.tallador.digitaldriver.Screens.ConfirmUpdate;

import android.Manifest;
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.tallador.digitaldriver.InternetNetwork.ConnectionStateMonitor;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.AppSettings.AppsettingsActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.LoginOtp.Login.LoginActivity;
import com.tallador.digitaldriver.Screens.VoiceCommandList.CommandListDialogFragment;
import com.tallador.digitaldriver.Services.SpeechRecognitionListener.SpeechRecognitionListener;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Sqlitedb.SaveSqlitedbData;
import com.tallador.digitaldriver.Task.InternetConnectionObserver;
import com.tallador.digitaldriver.Task.VoiceCommandTask;
import com.tallador.digitaldriver.Task.changeLanguage;

import java.util.Objects;
import java.util.Set;

public class ConfirmfbupdateActivity extends AppCompatActivity{

    /**
     * Created in onCreate, which runs before onStart, so sendUserToLogin can always sign out
     * through it.
     */
    private FirebaseAuth mAuth;
    /**
     * Captured once in onCreate and only re-checked in onStart; a sign-out elsewhere after
     * creation is not seen until the activity is recreated.
     */
    private FirebaseUser mCurrentUser;
    /**
     * Static and written by the connectivity observer, so it keeps the last known state across
     * instances and decides whether a tap starts voice commands or shows the offline dialog.
     */
    public static boolean isInternet;
    private TextView confirm_feedback;
    TextView feedbackText;
    ProgressDialog progressDialog;
    /**
     * Static so the receiver and tint helpers reach the current screen's view; it is reassigned on
     * each onCreate.
     */
    public static LottieAnimationView speechAnimationView;
    private TextView nointernetText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Singleton.instance(this.getApplicationContext());
        // The stored value is compared against the short language codes from resources; an absent
        // value or the literal text "null" falls back to English, while any other unknown value
        // leaves the locale unchanged.
        String language = Singleton.instance().fetchValueString("language");
        if(language!=null && !language.equals("null")){
            if(language.equals(this.getString(R.string.Change_language_bengali_short))){
                changeLanguage.setLocale(ConfirmfbupdateActivity.this, this.getString(R.string.Change_language_bengali_short).toLowerCase());
            }else if(language.equals(this.getString(R.string.Change_language_english_short))) {
                changeLanguage.setLocale(ConfirmfbupdateActivity.this, this.getString(R.string.Change_language_english_short).toLowerCase());
            }
        }else {
            changeLanguage.setLocale(ConfirmfbupdateActivity.this, this.getString(R.string.Change_language_english_short).toLowerCase());
        }
        // The locale is set before inflating so the layout and title strings load in the chosen
        // language.
        setContentView(R.layout.activity_confirmfbupdate);
        mAuth = FirebaseAuth.getInstance();
        mCurrentUser = mAuth.getCurrentUser();

        getSupportActionBar().setTitle(getString(R.string.Feedback_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nointernetText=findViewById(R.id.nointernetText);

        getLifecycle().addObserver(new InternetConnectionObserver(this.getApplicationContext()));
        ConnectionStateMonitor connection = new ConnectionStateMonitor(this);
        // On each connectivity change the "no internet" banner and isInternet are updated; on
        // reconnect, queued work is flushed only when its preference flag holds text that parses
        // as true (case-insensitive "true"), so an absent flag skips the upload.
        connection.observe(this, isConnected -> {
                if (isConnected) {
                    nointernetText.setVisibility(View.GONE);
                    isInternet = true;
                    Boolean requestSQSError = Boolean.parseBoolean(Singleton.instance().fetchValueString("requestSqliteData"));
                    if(requestSQSError!=null && requestSQSError){
                        SaveSqlitedbData.submitOfflineTrips(this.getApplicationContext());
                    }
                    Boolean requestSQSDbExp = Boolean.parseBoolean(Singleton.instance().fetchValueString("requestSDEvidence"));
                    if(requestSQSDbExp!=null && requestSQSDbExp){
                        SaveSqlitedbData.submitEvidenceData(this.getApplicationContext(),false);
                    }
                } else {
                    nointernetText.setVisibility(View.VISIBLE);
                    isInternet = false;
                }
        });

        speechAnimationView = findViewById(R.id.speechAnimationView);
        speechAnimationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap acts as a toggle keyed on whether the speech service is actually
                // running, not on a stored flag.
                boolean isSpeaking = isMyServiceRunning(SpeechRecognitionListener.class);
                if(!isSpeaking){
                    if(isInternet) {
                        CommandListDialogFragment commandListDialog = new CommandListDialogFragment();
                        commandListDialog.show(getSupportFragmentManager(), "commandList");
                        // The command list dialog is shown first and the service is started right
                        // after, without waiting for any permission answer.
                        startVoiceCommand();
                    }else{
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext(),R.style.MyDialogTheme);
                        LayoutInflater inflater = LayoutInflater.from(v.getContext());
                        // Offline case: voice commands are not started, and a
                        // non-cancellable-by-outside-touch dialog explains it until its cancel
                        // icon is tapped.
                        View dialogView = inflater.inflate(R.layout.offline_voice, null,false);
                        alertDialog.setView(dialogView);
                        AlertDialog alertDialog1 = alertDialog.create();
                        alertDialog1.setCanceledOnTouchOutside(false);
                        alertDialog1.show();
                        //binding view with UI
                        ImageView cancel = dialogView.findViewById(R.id.cancel_offline_voice);
                        cancel.setOnClickListener(v2 -> alertDialog1.dismiss() );
                    }
                }else{
                    stopVoiceCommand();
                }
            }
        });

        // Initial tint mirrors service state: default colours while listening, black when idle.
        boolean isSpeaking = isMyServiceRunning(SpeechRecognitionListener.class);
        if (isSpeaking) {
            changeSAtoDefault();
        }else {
            changeSAtoBlack();
        }
    }

    /**
     * Scans running services for the first entry whose class name matches and returns its started
     * flag, so a service that is only bound reports false; no match also returns false.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return service.started;
            }
        }
        return false;
    }

    /**
     * Applies a black SRC_ATOP filter to every layer under "base", drawing the idle look; the
     * callback stays attached until another callback replaces it.
     */
    private void changeSAtoBlack() {
        speechAnimationView.addValueCallback(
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

    /**
     * Registers a callback on all layers that returns null, which removes the colour filter and
     * restores the animation's own colours.
     */
    private void changeSAtoDefault() {
        speechAnimationView.addValueCallback(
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
     * Restores the idle tint, stops the service and clears the shared voice flag in
     * AppsettingsActivity.
     */
    private void stopVoiceCommand(){
        changeSAtoBlack();
        Intent stopSpeech = new Intent(getApplicationContext(),SpeechRecognitionListener.class);
        stopService(stopSpeech);
        AppsettingsActivity.isVoiceStarted = false;
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Above API 29 the notification stream is adjusted, otherwise the ring stream; the
        // positive value here mirrors the negative one used in startVoiceCommand, and flags 0
        // shows no volume UI.
        if (Build.VERSION.SDK_INT > 29) {
            audio.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, (int) (100), 0);
        } else {
            audio.adjustStreamVolume(AudioManager.STREAM_RING, (int) (100), 0);
        }
    }

    private void startVoiceCommand(){
        // Checks music playback before recognition begins; the tint switches to default colours to
        // show listening.
        VoiceCommandTask.checkMusicPlaying(ConfirmfbupdateActivity.this);
        changeSAtoDefault();
        String[] appPermissions = new String[]{
                Manifest.permission.RECORD_AUDIO
        };
        // Without RECORD_AUDIO the request goes out under code 115 and onRequestPermissionsResult
        // continues the chain; otherwise the next step runs at once.
        if (!hasPermissions(this.getApplicationContext(), appPermissions)) {
            ActivityCompat.requestPermissions(this, appPermissions,115);
        }else{
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                AnswerPhoneCallPermission();
            }else {
                // Before Android O, the notification-listener access is checked instead of phone
                // permissions, and the settings screen is opened under code 118 if this package is
                // not enabled.
                Set<String> checkStatus = NotificationManagerCompat.getEnabledListenerPackages(this);
                if (!checkStatus.contains(getPackageName())) {
                    Intent i = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    startActivityForResult(i, 118);
                }
            }
        }
        // The service start and volume change happen on every call, whether or not the permission
        // steps above are still pending.
        Intent startSpeech = new Intent(this,SpeechRecognitionListener.class);
        startService(startSpeech);
        AppsettingsActivity.isVoiceStarted = true;
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volume = 100;
        if (Build.VERSION.SDK_INT > 29) {
            audio.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, (int) (-volume), 0);
        } else {
            audio.adjustStreamVolume(AudioManager.STREAM_RING, (int) (-volume), 0);
        }
    }

    /**
     * Requests the three phone permissions under code 116 if any is missing; when all are granted
     * it plays the activation sound directly.
     */
    private void AnswerPhoneCallPermission() {
        String[] appPermissions = new String[]{

                Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE
        };
        if (!hasPermissions(this.getApplicationContext(), appPermissions)) {
            ActivityCompat.requestPermissions(this, appPermissions,116);
        }else{
            HomeActivity.playVoiceCommandActivatedAlarmSound();
        }
    }

    /**
     * Returns false at the first permission not granted; a null context or null array skips the
     * check and returns true, as does an empty array.
     */
    public static boolean hasPermissions(Context context, String[] appPermissions) {
        if (context != null && appPermissions != null) {
            for(String docParser : appPermissions) {
                if (ActivityCompat.checkSelfPermission(context, docParser) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forces login when there is no Firebase user or the stored flag is absent, the text
        // "null", or "false"; any other value counts as logged in.
        String isLoggedIn = Singleton.instance().fetchValueString("islogin");
        if(mCurrentUser==null || isLoggedIn==null || Objects.equals(isLoggedIn, "null") || Objects.equals(isLoggedIn, "false")){
            sendUserToLogin();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause so speech events only animate the view while the
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(startTalkingReceiver,
                new IntentFilter("voice-event"));
        // Re-syncs the tint on return, since the service may have started or stopped while the
        // screen was hidden.
        boolean isSpeaking = isMyServiceRunning(SpeechRecognitionListener.class);
        if (isSpeaking) {
            changeSAtoDefault();
        }else {
            changeSAtoBlack();
        }
    }

    private final BroadcastReceiver startTalkingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "talking" value starts the animation; other values are ignored and nothing
            // stops it here.
            String startTalking = intent.getStringExtra("voice");
            if(startTalking.equals("talking")){
                speechAnimationView.playAnimation();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(startTalkingReceiver);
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
    public void onBackPressed() {
        // Back navigation always goes to HomeActivity with a cleared task instead of returning to
        // the previous screen.
        Intent loginIntent = new Intent(ConfirmfbupdateActivity.this, HomeActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void sendUserToLogin(){
        // Marks the session logged out, signs out of Firebase and wipes the "sharedPrefs" file
        // before opening login, so stale state is not reused.
        Singleton.instance().storeValueString("islogin","false");
        mAuth.signOut();
        SharedPreferences preferences = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();

        Intent loginIntent = new Intent(ConfirmfbupdateActivity.this, LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginIntent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Same home navigation as back and the action bar up button.
     */
    public void goToHome(View view){
        Intent homeIntent = new Intent(ConfirmfbupdateActivity.this, HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled; other items return false so they fall through to default
        // handling.
        if(item.getItemId()==android.R.id.home)
        {
            Intent homeIntent = new Intent(ConfirmfbupdateActivity.this, HomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(homeIntent);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For code 115, any result equal to -1 (PERMISSION_DENIED) aborts the chain; once all are
        // granted, the chain continues exactly as in startVoiceCommand's granted branch.
        if(requestCode==115) {
            int length = permissions.length;

            int i;
            for(i = 0; i < length; ++i) {
                if (grantResults[i] == -1) {
                    return;
                }
            }
            // The loop only ends without returning when i equals length, so this check holds
            // whenever every result was granted, including an empty result array.
            if (i == length) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AnswerPhoneCallPermission();
                }
                else
                {
                    Set<String> checkStatus = NotificationManagerCompat.getEnabledListenerPackages(this);
                    if (!checkStatus.contains(getPackageName())) {
                        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                        startActivityForResult(intent, 118);
                    }
                }
            }
        }
        // For code 116, all three phone permissions granted leads to the activation sound; any
        // denial ends quietly.
        if(requestCode==116) {
            int length = permissions.length;

            int i;
            for (i = 0; i < length; ++i) {
                if (grantResults[i] == -1) {
                    return;
                }
            }
            if (i == length) {
                HomeActivity.playVoiceCommandActivatedAlarmSound();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the listener settings screen the activation sound plays in both branches,
        // whether or not access was enabled.
        if (requestCode == 118) {
            Set<String> checkStatus = NotificationManagerCompat.getEnabledListenerPackages(this);
            if (checkStatus.contains(getPackageName())) {
                HomeActivity.playVoiceCommandActivatedAlarmSound();
            }
            else
            {
                HomeActivity.playVoiceCommandActivatedAlarmSound();
            }
        }
    }

}
