/*
 * Runs as an Android service that keeps a speech recognizer listening and turns each recognized
 * phrase into an action in the driving app. onStartCommand builds the recognizer and its listener,
 * and every result or error starts listening again, so recognition loops until the service is
 * destroyed. onResults lowercases the top match, shows it in a toast, then picks a branch by its
 * first letter and by the exact phrase, with several spellings for the same command. Most actions
 * are local broadcasts with a "message" extra; starting a trip launches the home screen, and
 * answering or rejecting a call acts on the phone directly. Static flags on HomeActivity,
 * CameraXLivePreviewActivity, AppConstants and PhoneStateReceiver decide which actions run, and
 * this service sets some of those flags itself.
 */
package com.tallador.digitaldriver.Services.SpeechRecognitionListener;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.internal.telephony.ITelephony;
import com.tallador.digitaldriver.BroadcastReceivers.PhoneStateReceiver;
import com.tallador.digitaldriver.CallManager.CallManager;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.CameraTrip.CameraXLivePreviewActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.AppLanguage;
import com.tallador.digitaldriver.Task.GetSavedData;
import com.tallador.digitaldriver.Task.Print;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class SpeechRecognitionListener extends Service {
    /**
     * Static so that a later start can destroy the recognizer made by an earlier one and onDestroy
     * can release it; the listener's restart calls also go through this field.
     */
    protected static SpeechRecognizer speechRecognizer;
    protected Intent mSpeechRecognizerIntent;
    public static Boolean isVoice = false;
    /**
     * Snapshot of the TTS and media flags taken when speech begins, so onResults ignores a phrase
     * that started while the app itself was talking or playing; it is set back to false after
     * every result.
     */
    boolean isTTSorVoicePlaying = false;
    Context context;

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start destroys any previous recognizer, then creates a new one in the static field.
        // onDestroy releases whichever recognizer the field holds at that time.
        if (speechRecognizer != null)
            speechRecognizer.destroy();
        // The same static recognizer is used by every callback below; the intent built next is
        // reused for each restart of listening.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        final Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Uses the web-search language model and the device's default locale; the phrase cases
        // below match only the text the recognizer returns for that locale.
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onBeginningOfSpeech() {
                // Taken at the start of the utterance rather than at the result, so speech that
                // begins during TTS or media is dropped even if playback stops before recognition
                // finishes.
                isTTSorVoicePlaying =   AppConstants.isTTSTalking || AppConstants.isMediaPlaying;
                // Tells in-app receivers that the user has started speaking; it is sent even when
                // the phrase will later be ignored.
                Intent intent = new Intent("voice-event");
                // You can also include some extra data.
                intent.putExtra("voice", "talking");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }

            @Override
            public void onBufferReceived(byte[] buffer) {

            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int error) {

                // Every error code restarts listening at once with the same intent, which keeps
                // the listening loop running.
                speechRecognizer.startListening(speechRecognizerIntent);
            }

            @Override
            public void onEvent(int eventType, Bundle params) {

            }

            @Override
            public void onPartialResults(Bundle partialResults) {

            }

            @Override
            public void onReadyForSpeech(Bundle params) {

            }

            @Override
            public void onResults(Bundle results) {
                // When the snapshot shows the app was talking, the whole dispatch is skipped, but
                // the flag reset and the restart below still run.
                if(!isTTSorVoicePlaying) {

                    ArrayList<String> matches = results
                            .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                    // Only the first candidate is used, in lowercase, so "OK Start" becomes "ok
                    // start" and matches the case below; the other candidates are never checked.
                    String text = matches.get(0).toLowerCase();
                    // Every recognized phrase is shown in a toast before dispatch, whether or not
                    // it matches a command.
                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                    // The first letter only chooses which switch runs; each switch then needs an
                    // exact match of the whole phrase, so "bus stop" stops the trip but "bus stop
                    // now" does nothing.
                    if (text.startsWith("b")) {
                        switch (text) {
                            case "bus stop":
                                stopTrip("ok stop");
                                break;
                        }
                    }

                    else if (text.startsWith("d")) {
                        switch (text) {
                            case "disturb":
                                stopTrip("ok stop");
                                break;
                        }
                    }

                    else if (text.startsWith("f")) {
                        switch (text) {
                            // "fruit bump" records a road bump, the same action as "road bump" in
                            // the r branch.
                            case "fruit bump":
                                saveRoadbump("Road bump");
                                break;
                        }
                    }

                    else if (text.startsWith("g")) {
                        switch (text) {
                            // Each of these phrases records a road bump.
                            case "gotham":
                            case "gautam":
                            case "go to":
                            case "got to":
                            case "guddu":

                                saveRoadbump("Road bump");

                                break;
                            default:
                                // Any other g-phrase of one or two words also counts as a road
                                // bump, but only when the app language is BN; for example "go
                                // home" splits on whitespace into 2 words and saves a bump under
                                // BN, while a three-word g-phrase, or any language other than BN,
                                // does nothing.
                                String[] wordString = text.split("\\s+");
                                if((wordString.length ==1 || wordString.length == 2)
                                        && AppLanguage.GetLanguage(getApplicationContext()).equals("BN"))
                                    saveRoadbump("Road bump");
                                break;
                        }
                    }

                    else if (text.startsWith("h")) { //h

                        switch (text) {
                            case "hi":
                            case "han":
                            case "hain":
                            case "ho":
                                // A short yes answer counts only while a normal trip runs and
                                // something is waiting: the trip has ended, speed-breaker alert
                                // timing has started, an accident alert is showing, or an event is
                                // pending; it is sent as a stopTrip-event whose message "yes"
                                // tells it apart from "ok stop".
                                if(HomeActivity.isTripStartedNormal && (CameraXLivePreviewActivity.isTripEnded ||
                                        AppConstants.isSpeedbreakerAlertTimingStarted ||
                                        (CameraXLivePreviewActivity.AccidentAlert != null && CameraXLivePreviewActivity.AccidentAlert.isShowing())
                                                || AppConstants.PendingEventToConfirm != null))
                                    stopTrip("yes");

                                break;

                        }
                    }

                    else if (text.startsWith("k")) {
                        switch (text) {
                            // Both spellings raise the Kharaprasta traffic alert, as the reversed
                            // "rasta" phrases do in the r branch.
                            case "kharap rasta":
                            case "kharab rasta":
                                trafficAlert("Kharaprasta");
                                break;
                        }
                    }

                    else if (text.startsWith("m")) {
                        switch (text) {
                            case "mute":
                                muteSBWarningPrompt("mute");
                                break;
                            case "minimise":
                            case "maximize":
                                // The phrase itself, "minimise" or "maximize", becomes the message
                                // of the pip broadcast.
                                enterOrLeavePip(text);
                                break;
                        }
                    }

                    else if (text.startsWith("n")) {
                        switch (text) {
                            case "no":
                            case "na":
                            case "now":
                                // Same guard as the yes answers, but the stopTrip-event carries
                                // "no".
                                if(HomeActivity.isTripStartedNormal && (CameraXLivePreviewActivity.isTripEnded ||
                                        AppConstants.isSpeedbreakerAlertTimingStarted ||
                                        (CameraXLivePreviewActivity.AccidentAlert != null && CameraXLivePreviewActivity.AccidentAlert.isShowing())
                                                || AppConstants.PendingEventToConfirm != null))
                                stopTrip("no");
                                break;
                            // "nude" sends the same mute request as "mute".
                            case "nude":
                                muteSBWarningPrompt("mute");
                                break;
                        }
                    }

                    else if (text.startsWith("o")) {

                        switch (text) {
                            case "okay star":
                            case "ok star":
                            case "ok start":
                            case "okay sister":
                            case "ok sister":
                            case "okay start":
                                // Start phrases are ignored while a normal trip is already
                                // running, so repeating "ok start" does not relaunch the home
                                // screen.
                                if(!HomeActivity.isTripStartedNormal)
                                    startTrip("ok start");
                                break;
                            case "ok stop":
                            case "okay stop":
                                stopTrip("ok stop");
                                break;
                            case "okay reject":
                            case "ok reject":
                                // Ends the call only under the ringing, camera-trip and feature
                                // checks inside TerminateCall.
                                TerminateCall();
                                break;
                            case "okay received":
                            case "ok received":
                            case "okay receive":
                            case "ok receive":
                                // Answering needs a ringing phone, a started camera trip and the
                                // call-receive-by-voice free feature, the same checks that guard
                                // rejection in TerminateCall.
                                if (PhoneStateReceiver.isRinging
                                        && CameraXLivePreviewActivity.isCameraxTripStarted &&
                                        CheckIfFreeFeatureAvailable(AppConstants.feature_call_receive_by_voice)) {
                                    new CallManager(getApplicationContext()).acceptCall();
                                }
                                break;
                        }
                    }

                    //p
                    else if (text.startsWith("p")) {

                        switch (text) {
                            case "please no":
                                // "please no" is passed on as the message of the threat broadcast.
                                saveThreatImages(text);
                                break;

                            case "police":
                                // "police" raises the same TrafficSergeant alert as the "traffic"
                                // phrases.
                                trafficAlert("TrafficSergeant");
                                break;

                            case "project":
                                // "project" ends a ringing call, like "ok reject".
                                TerminateCall();
                                break;

                            case "pitstop":
                                // "pitstop" stops the trip like "ok stop", and "poster" below
                                // starts it like "ok start".
                                stopTrip("ok stop");
                                break;

                            case "poster":
                                if(!HomeActivity.isTripStartedNormal)
                                    startTrip("ok start");
                                break;

                        }
                    }

                    else if (text.startsWith("r")) {
                        switch (text) {
                            case "rasta kharab":
                            case "rasta kharap":
                                trafficAlert("Kharaprasta");
                                break;
                            // Each of these words ends a ringing call under the checks in
                            // TerminateCall.
                            case "reset":
                            case "result":
                            case "reject":
                            case "project":
                            TerminateCall();
                            break;

                            case "receipt":
                            case "receive":
                            // Same answer checks as "ok receive" in the o branch.
                            if (PhoneStateReceiver.isRinging
                                    && CameraXLivePreviewActivity.isCameraxTripStarted &&
                                    CheckIfFreeFeatureAvailable(AppConstants.feature_call_receive_by_voice)) {
                                new CallManager(getApplicationContext()).acceptCall();
                            }
                            break;

                            case "road block":
                            case "root block":
                            case "roadblock":
                            // All three spellings raise the Roadblock alert.
                            trafficAlert("Roadblock");
                            break;

                            case "road bump":
                            case "root pump":
                            // Records a road bump, the same as "fruit bump" and the g-phrases.
                            saveRoadbump("Road bump");
                            break;

                            default:
                                // Any other phrase that begins with "rasta", such as "rasta jam",
                                // also raises Kharaprasta; the exact matches above are tried
                                // first.
                                if (text.startsWith("rasta")) {
                                    trafficAlert("Kharaprasta");
                                }
                                break;
                        }
                    }

                    //s
                    else if (text.startsWith("s")) {

                        switch (text) {
                            // "start" begins a trip only when none is running; "stop" and "stock"
                            // both stop it.
                            case "start":
                                if(!HomeActivity.isTripStartedNormal)
                                    startTrip("ok start");
                                break;
                            case "stop":
                                stopTrip("ok stop");
                                break;
                            case "stock":
                                stopTrip("ok stop");
                                break;

                            case "speed breaker":
                                // The phrase "speed breaker" is passed as the message.
                                saveSpeedbreaker(text);
                                break;
                        }
                    }

                    //t
                    else if (text.startsWith("t")) {

                        switch (text) {
                            case "traffic police":
                            // Each of these spellings raises the TrafficSergeant alert.
                            case "traffic surgeon":
                            case "traffic sergeant":
                            case "traffic sergeon":
                            case "traffic search on":
                                trafficAlert("TrafficSergeant");
                                break;

                            case "traffic jam":
                                trafficAlert("TrafficJam");
                                break;

                            default:
                                // Any other phrase that begins with "traffic", such as "traffic
                                // light", raises TrafficSergeant, not TrafficJam.
                                if (text.startsWith("traffic")) {
                                    trafficAlert("TrafficSergeant");
                                }
                                break;
                        }
                    }

                    //u
                    else if (text.startsWith("u")) {
                        switch (text) {
                            case "unmute":
                                // "unmute" sends the same mute-unmute-event with message "unmute".
                                muteSBWarningPrompt("unmute");
                                break;
                                case "up start":
                                if(!HomeActivity.isTripStartedNormal)
                                    startTrip("ok start");
                                break;
                        }

                    }

                    //v
                    else if (text.startsWith("v")) {
                        switch (text) {
                            case "volume up":
                                // Volume requests are broadcast without any trip or feature check.
                                incraseVolume(text);
                                break;
                        }
                    }

                    else if (text.startsWith("y")) {

                        switch (text) {
                            case "yes":
                                // Same guard and same "yes" message as the h answers.
                                if(HomeActivity.isTripStartedNormal && (CameraXLivePreviewActivity.isTripEnded ||
                                        AppConstants.isSpeedbreakerAlertTimingStarted ||
                                        (CameraXLivePreviewActivity.AccidentAlert != null && CameraXLivePreviewActivity.AccidentAlert.isShowing())
                                                || AppConstants.PendingEventToConfirm != null))
                                    stopTrip("yes");
                                break;
                        }

                    }


                }
                // Cleared after every result so the next phrase is judged on a fresh snapshot from
                // onBeginningOfSpeech.
                isTTSorVoicePlaying = false;
                // Restarting here keeps recognition running after each handled or ignored result.
                speechRecognizer.startListening(speechRecognizerIntent);
            }

            @Override
            public void onRmsChanged(float rmsdB) {

            }
        });

        // First listen of this recognizer; after this the loop is driven by onResults and onError.
        speechRecognizer.startListening(speechRecognizerIntent);
        // 2 is START_NOT_STICKY: if the system kills the service, it is not recreated until
        // something starts it again.
        return 2;
    }

    /**
     * Ends the ringing call only when the phone is ringing, a camera trip has started and the
     * call-receive-by-voice free feature is available; otherwise it does nothing and shows no
     * toast.
     */
    private void TerminateCall(){
        // enable call termination
        if(PhoneStateReceiver.isRinging && CameraXLivePreviewActivity.isCameraxTripStarted &&
                CheckIfFreeFeatureAvailable(AppConstants.feature_call_receive_by_voice)){
            try {
                // Below Android 10 a hidden telephony interface is used; from Android 10 on,
                // TelecomManager is used.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // version < android 10

                    TelephonyManager phoneManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    @SuppressLint("PrivateApi")
                    Class<?> classTelephony = Class.forName(phoneManager.getClass().getName());
                    @SuppressLint("DiscouragedPrivateApi")
                    Method methodGetITelephony = classTelephony.getDeclaredMethod("getITelephony");
                    methodGetITelephony.setAccessible(true);
                    ITelephony telephonyService = (ITelephony) methodGetITelephony.invoke(phoneManager);

                    if(telephonyService != null) {
                        telephonyService.endCall();
                        Toast.makeText(getApplicationContext(), "call terminated", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "telephonyService null", Toast.LENGTH_SHORT).show();
                    }
                }
                else{

                    // version >= android 10
                    TelecomManager telecomManager  = (TelecomManager)getApplicationContext().getSystemService(TELECOM_SERVICE);
                    if (telecomManager != null) {

                        // Without ANSWER_PHONE_CALLS the method returns here without any toast, so
                        // the user sees nothing.
                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // endCall returns true when a call was ended; false leads to the error
                        // toast.
                        if(telecomManager.endCall()){
                            Toast.makeText(getApplicationContext(), "call terminated", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "error terminating", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
            catch (Exception ex) {
                // Any exception in either path is printed and reported with the same toast as a
                // failed endCall.
                ex.printStackTrace();
                Toast.makeText(getApplicationContext(), "error terminating", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Needs both the feature and the free-feature check for the speed-breaker warning; if either
     * fails, nothing happens, and the start-trip toast is shown only when both pass but no trip is
     * running.
     */
    private void muteSBWarningPrompt(String mute){
        if(CheckIfFeatureAvailable(AppConstants.feature_speed_breaker_warning) &&
                CheckIfFreeFeatureAvailable(AppConstants.feature_speed_breaker_warning)){
            if(HomeActivity.isTripStartedNormal){
                Intent intent = new Intent("mute-unmute-event");
                // You can also include some extra data.
                intent.putExtra("message", mute);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }else{
                ShowStartTripToast();
            }
        }
    }
    /**
     * Same double feature check as the mute prompt, here for threat detection, before the
     * Threat-event is sent during a trip.
     */
    private void saveThreatImages(String threat){
        if(CheckIfFeatureAvailable(AppConstants.feature_threat_detection) &&
                CheckIfFreeFeatureAvailable(AppConstants.feature_threat_detection)){
            if(HomeActivity.isTripStartedNormal){
                Intent intent = new Intent("Threat-event");
                // You can also include some extra data.
                intent.putExtra("message", threat);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }else{
                ShowStartTripToast();
            }
        }
    }

    /**
     * Sends the phrase as the message without checking a trip or a feature.
     */
    private void incraseVolume(String volume){
        Intent intent = new Intent("increaseVolume-event");
        intent.putExtra("message", volume);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Works only during a normal trip; otherwise the user is asked to start one.
     */
    private void  enterOrLeavePip(String pip){
        if(HomeActivity.isTripStartedNormal){
            Intent intent = new Intent("pip-event");
            intent.putExtra("message", pip);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        else {
            ShowStartTripToast();
        }

    }

    /**
     * Forwards speed-breaker reports only during a normal trip, with the phrase as the message.
     */
    private void saveSpeedbreaker(String sb)
    {
        if(HomeActivity.isTripStartedNormal){
            Intent intent = new Intent("speedbreaker-event");
            intent.putExtra("message", sb);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        else {
            ShowStartTripToast();
        }

    }
    /**
     * Every road-bump phrase arrives here with the message "Road bump"; outside a trip it only
     * shows the toast.
     */
    private void saveRoadbump(String bump)
    {
        if(HomeActivity.isTripStartedNormal){
            Intent intent = new Intent("roadbump-event");
            intent.putExtra("message", bump);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        else {
            ShowStartTripToast();
        }

    }




    /**
     * Sets HomeActivity's static auto-start and voice flags before launching it; NEW_TASK is
     * needed to start an activity from a service, and CLEAR_TASK replaces any existing task so the
     * home screen starts fresh.
     */
    private void startTrip(String start){

            HomeActivity.isAutoTripStartedBiker = true;
            HomeActivity.isVoice=true;
            Intent homeactIntent = new Intent(getApplicationContext(), HomeActivity.class);
            homeactIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(homeactIntent);


    }

    /**
     * Clears HomeActivity.isVoice before broadcasting, for every message sent here, including
     * "yes" and "no".
     */
    private void stopTrip(String stop){
        if(HomeActivity.isTripStartedNormal){
            HomeActivity.isVoice=false;
            Intent intent = new Intent("stopTrip-event");
            intent.putExtra("message", stop);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        else {
            ShowStartTripToast();
        }
    }



    /**
     * Marks the alert as raised by the user before broadcasting the alert type; outside a trip
     * only the toast is shown.
     */
    private void trafficAlert(String alert){
        if(HomeActivity.isTripStartedNormal){
            AppConstants.userCalledTrafficAlert = true;
            Intent intent = new Intent("trafficAlert-event");
            intent.putExtra("message", alert);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        else {
            ShowStartTripToast();
        }
    }



    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Called with the application context when the service is created, before any
        // onStartCommand.
        Singleton.instance(getApplicationContext());

    }


    @Override
    public void onDestroy() {
        // Releases whichever recognizer the static field holds at this point.
        if(speechRecognizer != null)
            speechRecognizer.destroy();
        super.onDestroy();
    }


    private boolean CheckIfFeatureAvailable(Integer feature)
    {
        // Checks the saved feature data for this feature id through GetSavedData.
        return GetSavedData.IsFeatureAvailable(getApplicationContext(), feature);

    }
    private boolean CheckIfFreeFeatureAvailable(Integer feature)
    {
        // Checks the saved free-feature data for this id; the speed-breaker, threat and
        // call-by-voice commands use it.
        return GetSavedData.IsFreeFeatureAvailable(getApplicationContext().getApplicationContext(), feature);

    }


    /**
     * Shared reply for commands that need a running trip.
     */
    private void ShowStartTripToast(){
        Print.showToastShort(getApplicationContext(), getString(R.string.start_trip_to_use_voice_command));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }


}
