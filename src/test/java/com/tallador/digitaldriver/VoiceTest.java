/*
 * Drives voice commands, spoken prompts and incoming-call handling through the real login, Home
 * and trip screens, with Robolectric shadows standing in for the recognizer, speech engine,
 * connectivity and telecom service. Each test builds Home through home(), which seeds an order and
 * call type on the server, logs in with the SMS code and keeps Home's controller; trip() then
 * starts the trip screen from Home. Recognized speech is injected with say() into the latest
 * SpeechRecognizer, and spoken() completes the speech engine's initialisation before the last
 * spoken text is read. Statics the app shares across screens, and the call counters in PhoneCalls,
 * are reset in setUp so each test starts from the same flags.
 */
package com.tallador.digitaldriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.PhoneAuthProvider;
import com.tallador.digitaldriver.BroadcastReceivers.PhoneStateReceiver;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.Screens.CameraTrip.CameraXLivePreviewActivity;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Screens.LoginOtp.Login.LoginActivity;
import com.tallador.digitaldriver.Screens.LoginOtp.Otp.OtpActivity;
import com.tallador.digitaldriver.Screens.VoiceCommandList.CommandListDialogFragment;
import com.tallador.digitaldriver.Services.SpeechRecognitionListener.SpeechRecognitionListener;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.DialogFragmentCallSettings;

import localserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Voice commands, spoken alerts, calls during a trip, call settings, internet on/off voice. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    /**
     * The driver's number; login types it without the country code.
     */
    private static final String PHONE = "+12015550123";
    /**
     * The number the ringing broadcasts carry, which the caller announcement repeats.
     */
    private static final String CALLER = "+12025550199";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's telecom service: answers and ends the ringing call, counted here. */
    @Implements(TelecomManager.class)
    public static class PhoneCalls extends ShadowTelecomManager {
        /**
         * Static, so a test reads the counts through the class rather than through the shadow
         * instance Robolectric creates; setUp zeroes both.
         */
        static int accepted, ended;

        @Implementation
        protected void acceptRingingCall() {
            // Counts the answer instead of answering a real call; the voice-call test expects one
            // per accepted ringing call.
            accepted++;
        }

        @Implementation
        @Override
        public boolean endCall() {
            // Counts the rejection and reports success, as if the call ended.
            ended++;
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.start();
        // a new process: the statics these jobs read start over
        AppConstants.isTTSTalking = AppConstants.isMediaPlaying = false;
        AppConstants.isSBAlertEnabled = AppConstants.stopTripCallOnce = true;
        HomeActivity.isTripStartedNormal = PhoneStateReceiver.isRinging = false;
        CameraXLivePreviewActivity.isCameraxTripStarted = CameraXLivePreviewActivity.isTripEnded = false;
        // The counters are static and would otherwise carry over from earlier tests.
        PhoneCalls.accepted = PhoneCalls.ended = 0;
    }

    /**
     * Reads a preference from the app's singleton store, where flags such as calltype are kept as
     * strings like "3".
     */
    private static String pref(String key) {
        return Singleton.instance().fetchValueString(key);
    }

    /**
     * Runs every task on the main looper that is due now, without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, letting the server answer, until the condition holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so one that already holds returns at once;
        // otherwise up to 200 rounds of idling and 25 ms sleeps, about five seconds, pass before
        // the last result fails the assertion.
        boolean met = false;
        for (int i = 0; i < 200 && !(met = done.getAsBoolean()); i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue(met);
    }

    /**
     * Kept so a test can re-create Home through the same controller, as the system does.
     */
    private ActivityController<HomeActivity> homeController;

    /** The server's car user on the free plan or paid, logged in with the SMS code; Home opens. */
    private HomeActivity home(boolean paid, Integer calltype) throws Exception {
        // Uses package type 1, the standard car package.
        return home(paid, calltype, 1);
    }

    /** The same for a package type of the order: 1 standard (car), 4 biker. */
    private HomeActivity home(boolean paid, Integer calltype, int packageType) throws Exception {
        Store store = Host.server.store();
        // The order for PHONE gets plan 3 and free false when paid, plan 1 and free true
        // otherwise.
        Store.Order order = new Store.Order();
        order.phone = order.customerPhone = PHONE;
        order.packageType = packageType;
        order.plan = paid ? 3 : 1;
        order.free = !paid;
        store.addOrder(order);
        // A paid order goes through the payment step; a free one is subscribed directly.
        if (paid) {
            Gateway.markPaid(store, order.id);
        } else {
            store.subscribe(order);
        }
        // The call type is set on the server's user so login brings it along; a call type of 4,
        // for example, leaves ListenCallerName stored as true.
        store.user(PHONE).calltype = calltype;
        // The login screen is opened as Home opens it, with both extras set to the string null.
        Intent fromHome = new Intent(app, LoginActivity.class).putExtra("inside_car", "null").putExtra("selectedVehicle", "null");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, fromHome).setup().get();
        ((EditText) login.findViewById(R.id.phone_number_text)).setText("2015550123");
        // The number is typed without the country code; generating the code starts the OTP screen.
        login.findViewById(R.id.generate_otp).performClick();
        idle();
        // The OTP screen is built from the intent the login screen started.
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) otp.findViewById(R.id.otpText)).setText(PhoneAuthProvider.getLastCodeSentForTesting());
        // The last code the phone-auth provider sent is typed back and submitted.
        otp.findViewById(R.id.OTPbtn).performClick();
        Intent[] next = new Intent[1];
        // Verification completes asynchronously; the one-element array carries the started intent
        // out of the lambda, which cannot assign a local variable.
        await(() -> (next[0] = shadowOf(otp).getNextStartedActivity()) != null);
        // Permissions are granted before Home is built, so its setup already finds microphone and
        // call access.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        // Home is built from the intent the OTP screen started, and its controller is kept for
        // re-creation.
        homeController = Robolectric.buildActivity(HomeActivity.class, next[0]).setup();
        idle();
        return homeController.get();
    }

    /** Home's start button, the volume up; the trip screen it opens. */
    private CameraXLivePreviewActivity trip(HomeActivity home) throws InterruptedException {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The music stream is set to its maximum before the trip starts.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        home.findViewById(R.id.starttrip_btn).performClick();
        // Advancing the clock two seconds lets delayed work posted by the start tap run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent[] next = new Intent[1];
        await(() -> { // the trip screen, after the settings screens Home opens on the way
            // Each call pops one started activity, so the settings screens Home opens on the way
            // are skipped until the trip screen's intent turns up.
            next[0] = shadowOf(home).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null
                    && next[0].getComponent().getClassName().equals(CameraXLivePreviewActivity.class.getName());
        });
        // The trip screen is built from that intent, and its posted setup work is run.
        CameraXLivePreviewActivity trip = Robolectric.buildActivity(CameraXLivePreviewActivity.class, next[0]).setup().get();
        idle();
        return trip;
    }

    /** Home's tap on the voice animation; returns the service it started. */
    private Intent tapVoice(HomeActivity home) {
        // Drains services started earlier so the one returned below belongs to the tap; a tap that
        // starts nothing returns null, as the offline test expects.
        while (shadowOf(app).getNextStartedService() != null) {
            // earlier starts
        }
        home.findViewById(R.id.speechAnimationView).performClick();
        idle();
        return shadowOf(app).getNextStartedService();
    }

    private static void listening() {
        // Starts the recognition service with no intent and start id 1; say() then answers through
        // the latest SpeechRecognizer.
        Robolectric.buildService(SpeechRecognitionListener.class).create().startCommand(0, 1);
    }

    /** The recognizer's part: it heard the phrase. */
    private static void say(String phrase) {
        Bundle results = new Bundle();
        ArrayList<String> heard = new ArrayList<>();
        heard.add(phrase);
        // The heard phrase is put under the standard results key as a list of one candidate.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, heard);
        // Results go to the most recently created recognizer, then the main looper runs what the
        // app posted in reply.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        idle();
    }

    /** The speech engine's part: it is ready; returns what the app had it speak. */
    private static ShadowTextToSpeech spoken() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Reporting a successful initialisation and idling lets the app finish what it queued; the
        // shadow is returned so the caller can read the last spoken text and language.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        return tts;
    }

    private void network(boolean up) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        Network network = cm.getActiveNetwork();
        // Going up sets a connected Wi-Fi network info; going down sets none.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Each registered callback hears the change with the current active network; the callbacks
        // are copied first so one that registers or unregisters during the loop does not disturb
        // the iteration.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            if (up) {
                callback.onAvailable(network);
            } else {
                callback.onLost(network);
            }
        }
        idle();
    }

    private void ring(String state) {
        // A phone-state broadcast with the given state and the caller's number, shaped as the
        // system sends it.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, CALLER));
        idle();
    }

    @Test
    public void voiceToggleStartsListenerAndTripActsOnSpokenMute() throws Exception {
        // Paid user, call type 3; the voice tap must start the recognition listener and show the
        // command list dialog.
        HomeActivity home = home(true, 3);
        Intent service = tapVoice(home);
        assertEquals(SpeechRecognitionListener.class.getName(), service.getComponent().getClassName());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("commandList") instanceof CommandListDialogFragment);

        trip(home);
        // The listener is started from the intent the tap produced, now with a trip running, so
        // Mute applies: the speed-breaker alert turns off and Muted is spoken.
        Robolectric.buildService(SpeechRecognitionListener.class, service).create().startCommand(0, 1);
        say("Mute");
        assertFalse(AppConstants.isSBAlertEnabled);
        assertEquals("Muted", spoken().getLastSpokenText());
    }

    /** Home's voice tap, then the command list's General tab. */
    private View generalCommands(HomeActivity home) {
        tapVoice(home);
        CommandListDialogFragment list = (CommandListDialogFragment) home.getSupportFragmentManager().findFragmentByTag("commandList");
        TabLayout tabs = list.getView().findViewById(R.id.tab_layout);
        // Tab index 1 is the General tab; half a second on the clock lets the switch settle.
        tabs.getTabAt(1).view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return list.getView();
    }

    @Test
    public void commandListWarningButtonsSendMuteAndUnmute() throws Exception {
        HomeActivity home = home(true, 3);
        trip(home);
        View root = generalCommands(home);
        // The warning off and warning on rows act like the spoken Mute and Unmute: the alert flag
        // flips and the matching word is spoken.
        root.findViewById(R.id.warningoff_layout).performClick();
        idle();
        assertFalse(AppConstants.isSBAlertEnabled);
        assertEquals("Muted", spoken().getLastSpokenText());
        root.findViewById(R.id.warningon_layout).performClick();
        idle();
        assertTrue(AppConstants.isSBAlertEnabled);
        assertEquals("Unmuted", spoken().getLastSpokenText());
    }

    @Test
    public void commandListLocksCallAndThreatCommandsForFreeCarUser() throws Exception {
        View root = generalCommands(home(false, 3));
        // A free car user sees locks over the call-receive and threat commands, while warning off
        // stays unlocked.
        assertEquals(View.VISIBLE, root.findViewById(R.id.okreceive_layout_lock).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.pleaseno_layout_lock).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.warningoff_layout_lock).getVisibility());
        // Tapping a lock opens a dialog holding cancel_deactivate.
        root.findViewById(R.id.okreceive_layout_lock).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_deactivate));
    }

    @Test
    public void commandListLocksFuelHelpButNotSosForFreeBiker() throws Exception {
        // Package type 4 is the biker package; its default tab shows fuel help locked and SOS
        // unlocked for a free user.
        HomeActivity home = home(false, 3, 4);
        tapVoice(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = home.getSupportFragmentManager().findFragmentByTag("commandList").getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.fulehelp_layout_lock).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.sos_layout_lock).getVisibility());
    }

    @Test
    public void offlineVoiceToggleShowsNoticeAndStartsNothing() throws Exception {
        // The network goes down before Home opens; the voice tap then starts no service and shows
        // the offline-voice notice.
        network(false);
        HomeActivity home = home(true, 3);
        assertNull(tapVoice(home));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_offline_voice));
    }

    @Test
    public void tripPhraseWithoutTripAsksToStartOne() throws Exception {
        home(true, 3);
        listening();
        say("speed breaker");
        assertEquals(app.getString(R.string.start_trip_to_use_voice_command), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void threatPhraseLockedForFreeCarUser() throws Exception {
        home(false, 3);
        listening();
        say("please no");
        assertNotEquals(app.getString(R.string.start_trip_to_use_voice_command), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void volumeUpRaisesHomeVolume() throws Exception {
        // Volume up works without a trip: the music stream ends at its maximum and the
        // increased-volume toast shows.
        home(true, 3);
        listening();
        say("volume up");
        AudioManager audio = app.getSystemService(AudioManager.class);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(app.getString(R.string.Home_volume_increased_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bengaliUserHearsBengaliWhenInternetGoes() throws Exception {
        // Bengali is chosen in the preferences and a bn-BD voice is made available before Home
        // opens; losing the internet then speaks the Bengali notice in that locale.
        Singleton.instance(app).storeValueString("language", "BN");
        ShadowTextToSpeech.addLanguageAvailability(new Locale("bn", "BD"));
        home(true, 3);
        network(false);
        ShadowTextToSpeech tts = spoken();
        assertEquals(new Locale("bn", "BD"), tts.getCurrentLanguage());
        assertEquals("ইন্টারনেট নেই, ভয়েস কমান্ড কাজ করবে না", tts.getLastSpokenText());
    }

    @Test
    public void bengaliWithoutBengaliVoiceSpeaksEnglish() throws Exception {
        Singleton.instance(app).storeValueString("language", "BN");
        home(true, 3);
        network(false);
        ShadowTextToSpeech tts = spoken();
        assertEquals(Locale.ENGLISH, tts.getCurrentLanguage());
        assertEquals("Internet is not available, voice command will not work", tts.getLastSpokenText());
    }

    @Test
    public void internetLostAndBackIsSpoken() throws Exception {
        HomeActivity home = home(true, 3);
        // No speech engine exists until the first prompt.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        network(false);
        assertEquals("Internet is not available, voice command will not work", spoken().getLastSpokenText());
        // The lost state is stored as InternetWasOff true, and Home shows its no-internet text;
        // regaining the network speaks the back-online line and stores false.
        assertEquals("true", pref("InternetWasOff"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.nointernetText).getVisibility());
        network(true);
        assertEquals("Internet connection is back", spoken().getLastSpokenText());
        assertEquals("false", pref("InternetWasOff"));
    }

    @Test
    public void busySpeakerDropsThePrompt() throws Exception {
        home(true, 3);
        // With the busy flag set, the prompt is dropped so early that no speech engine is even
        // created.
        AppConstants.isTTSTalking = true;
        network(false);
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    @Config(shadows = PhoneCalls.class)
    public void ringingCallerNamedThenAnsweredAndRejectedByVoice() throws Exception {
        // Call type 4 turns on caller-name announcement, stored as ListenCallerName true.
        HomeActivity home = home(true, 4);
        assertEquals("true", pref("ListenCallerName"));
        trip(home);
        listening();
        // A ringing broadcast makes the app announce the caller's number; ok receive then answers
        // the call once.
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals("Incoming call from " + CALLER, spoken().getLastSpokenText());
        say("ok receive");
        assertEquals(1, PhoneCalls.accepted);

        // After the call goes idle, a second ok receive answers nothing; a new ringing call is
        // then rejected with ok reject, which ends it once and toasts call terminated.
        ring(TelephonyManager.EXTRA_STATE_IDLE);
        say("ok receive");
        assertEquals(1, PhoneCalls.accepted);
        ring(TelephonyManager.EXTRA_STATE_RINGING);
        say("ok reject");
        assertEquals(1, PhoneCalls.ended);
        assertEquals("call terminated", ShadowToast.getTextOfLatestToast());
    }

    /** Home's call-settings item; the dialog once the server has filled it. */
    private DialogFragmentCallSettings callSettings(HomeActivity home) throws InterruptedException {
        // Load requests are counted before the click, so the wait ends only on this dialog's own
        // request even when earlier dialogs sent some.
        int asked = Host.server.received("api/Driver/Getcallsettings").size();
        home.findViewById(R.id.action_callsettings).performClick();
        await(() -> Host.server.received("api/Driver/Getcallsettings").size() > asked);
        DialogFragmentCallSettings dialog = (DialogFragmentCallSettings) home.getSupportFragmentManager().findFragmentByTag("callSettings");
        // Save becomes enabled once the server's settings are filled in, so waiting for it means
        // the dialog shows the loaded values.
        await(() -> dialog.getView().findViewById(R.id.save_callsettings).isEnabled());
        return dialog;
    }

    @Test
    public void callSettingsChangeIsSavedAndReadBack() throws Exception {
        HomeActivity home = home(true, 1);
        DialogFragmentCallSettings dialog = callSettings(home);
        View view = dialog.getView();
        // Call type 1 shows as ignore call.
        assertTrue(((RadioButton) view.findViewById(R.id.radio_ignorecall)).isChecked());
        // Choosing receive-and-reply and saving stores call type 3 on the server and in the
        // preferences, with caller-name listening off.
        view.findViewById(R.id.radio_recivereply).performClick();
        view.findViewById(R.id.save_callsettings).performClick();
        await(() -> !dialog.isAdded());
        assertEquals(Integer.valueOf(3), Host.server.store().user(PHONE).calltype);
        assertEquals("3", pref("calltype"));
        assertEquals("false", pref("ListenCallerName"));

        // Closed while its load is still on its way, which then fails: "no settings" is not the
        // reply's shape.
        Host.answeredLate("api/Driver/Getcallsettings", r -> "no settings", () -> {
            home.findViewById(R.id.action_callsettings).performClick();
            idle();
            home.getSupportFragmentManager().findFragmentByTag("callSettings").getView().findViewById(R.id.cancel_callsetings).performClick();
            idle();
        });

        // Reopened after the late, failed load, the dialog still shows the saved choice, so the
        // failure overwrote nothing.
        view = callSettings(home).getView();
        assertTrue(((RadioButton) view.findViewById(R.id.radio_recivereply)).isChecked());
        assertFalse(((RadioButton) view.findViewById(R.id.radio_ignorecall)).isChecked());
    }

    @Test
    public void listenCallerNameAsksPermissionsThenSaves() throws Exception {
        HomeActivity home = home(true, 3);
        // Call log, contacts and notification-policy access are granted first, so turning caller
        // names on can go straight to saving.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        DialogFragmentCallSettings dialog = callSettings(home);
        dialog.getView().findViewById(R.id.listen_caller_name).performClick();
        dialog.getView().findViewById(R.id.save_callsettings).performClick();
        await(() -> !dialog.isAdded());
        // Turning caller names on saves call type 4 and ListenCallerName true, starting from call
        // type 3.
        assertEquals(Integer.valueOf(4), Host.server.store().user(PHONE).calltype);
        assertEquals("4", pref("calltype"));
        assertEquals("true", pref("ListenCallerName"));
    }

    @Test
    public void listenCallerNameLockedForFreeCarUser() throws Exception {
        // A free car user finds the caller-name switch disabled under a visible lock.
        View view = callSettings(home(false, 3)).getView();
        assertFalse(view.findViewById(R.id.listen_caller_name).isEnabled());
        assertEquals(View.VISIBLE, view.findViewById(R.id.listen_caller_name_lock).getVisibility());

        HomeActivity again = homeController.recreate().get(); // the system re-creates Home with the dialog open
        idle();
        // The dialog fragment comes back with the re-created Home and still keeps the switch
        // disabled.
        view = again.getSupportFragmentManager().findFragmentByTag("callSettings").getView();
        assertFalse(view.findViewById(R.id.listen_caller_name).isEnabled());
    }
}
