package com.tallador.digitaldriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.os.Looper;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.mlkit.common.internal.MlKitInitProvider;
import com.squareup.picasso.PicassoProvider;
import com.tallador.digitaldriver.Constants.AppConstants;
import com.tallador.digitaldriver.ContentProvider.DigitalProvider;
import com.tallador.digitaldriver.Screens.Splash.SplashActivity;
import com.tallador.digitaldriver.Singleton.Singleton;
import com.tallador.digitaldriver.Task.ScheduleThreadPoolTask;

import localserver.ApiServer;
import localserver.S3Server;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part, for the start and the tests: what Android would do before the app's code runs
 * (run the manifest's providers), plus reading a screen as a person sees it.
 */
public final class Host {
    private static boolean mlKitStarted;
    /** The app's API server stand-in, at the app's api_base_url; empty at each start. */
    public static ApiServer server;
    /** The cloud storage (S3) stand-in, at the app's aws_upload_endpoint; empty at each start. */
    public static S3Server s3;

    private Host() {
    }

    /** A new application each run: the providers run, and the app's store starts from it. */
    public static void start() throws Exception {
        server = ApiServer.start(8085);
        server.reset();
        s3 = S3Server.start(8443);
        s3.reset();
        // a new process: the app's statics start over, and the earlier one's scheduler thread ends with it
        if (ScheduleThreadPoolTask.launcherRunningExec != null) {
            ScheduleThreadPoolTask.launcherRunningExec.shutdownNow();
            ScheduleThreadPoolTask.launcherRunningExec.awaitTermination(5, TimeUnit.SECONDS);
        }
        AppConstants.runSchedulerOnce = true;
        AppConstants.appRunning = false;
        AppConstants.showTechnicalLogging = false;
        setStatic(Singleton.class, "singleton", null);
        Singleton.instance(RuntimeEnvironment.getApplication()); // screens left by an earlier test read the new one
        setStatic(SplashActivity.class, "isSplashLoaded", false);
        setStatic(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        setStatic(LocalBroadcastManager.class, "mInstance", null); // no receivers of earlier screens
        FirebaseAuth.getInstance().signOut();
        Object process = ProcessLifecycleOwner.get(); // no activity of the app has started yet
        setField(process, "mStartedCounter", 0);
        setField(process, "mResumedCounter", 0);
        setField(process, "mPauseSent", true);
        setField(process, "mStopSent", true);
        setField(process, "mRegistry", new LifecycleRegistry(ProcessLifecycleOwner.get()));
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.tallador.digitaldriver.firebaseinitprovider");
        if (!mlKitStarted) { // ML Kit keeps its context for the process
            Robolectric.setupContentProvider(MlKitInitProvider.class, "com.tallador.digitaldriver.mlkitinitprovider");
            mlKitStarted = true;
        }
        Robolectric.setupContentProvider(PicassoProvider.class, "com.tallador.digitaldriver.com.squareup.picasso");
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.tallador.digitaldriver.lifecycle-process");
        Robolectric.setupContentProvider(DigitalProvider.class, "com.tallador.digitaldriver.ContentProvider");
        fcmRegistered();
    }

    /**
     * Play services' part: the device is registered with FCM, so FirebaseMessaging.getToken()
     * answers from its token store (there is no Play services here to fetch one).
     */
    static void fcmRegistered() throws Exception {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        long version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        String token = "{\"token\":\"fcm-device-token\",\"appVersion\":\"" + version
                + "\",\"timestamp\":" + System.currentTimeMillis() + "}";
        context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + context.getString(R.string.gcm_defaultSenderId) + "|*", token).commit();
    }

    private static void setField(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The activity's class and the texts of its visible text views, in layout order. */
    public static String screen(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return activity.getClass().getSimpleName() + " " + texts;
    }

    /**
     * The user's part of phone sign-in: the code the Firebase stand-in "sent" is entered. Returns
     * the activity it was verified from, for the login call that follows.
     */
    public static Activity signIn(String phone) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] verificationId = new String[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, activity,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    public void onVerificationFailed(FirebaseException e) {
                    }

                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        verificationId[0] = id;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        FirebaseAuth.getInstance().signInWithCredential(
                PhoneAuthProvider.getCredential(verificationId[0], PhoneAuthProvider.getLastCodeSentForTesting()));
        return activity;
    }

    /** Steps of a test that may throw. */
    interface Steps {
        void run() throws Exception;
    }

    /**
     * Runs steps while the server holds back its answer to path; then lets late answer it and
     * runs the main looper once the app has had that answer.
     */
    static void answeredLate(String path, ApiServer.Handler late, Steps steps) throws Exception {
        ApiServer.Handler answer = server.handler(path);
        CountDownLatch left = new CountDownLatch(1), answered = new CountDownLatch(1);
        server.on(path, r -> {
            left.await();
            answered.countDown();
            return late.handle(r);
        });
        try {
            steps.run();
            left.countDown();
            assertTrue(answered.await(5, TimeUnit.SECONDS));
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            left.countDown(); // frees the server's thread if a step failed
            server.on(path, answer);
        }
    }

    /** Runs the main looper until done holds, while the stand-ins answer (20 s at most). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The next screen the app starts, passing over intents with no component (settings, a call); null if none. */
    static Intent nextStarted(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Waits until the app starts the expected screen. */
    static Intent nextStarted(Activity from, Class<? extends Activity> expected) throws InterruptedException {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = nextStarted(from)) != null);
        assertEquals(expected.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    /** Clicks the visible view whose text is the given one, as a person would. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view with text " + text);
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
