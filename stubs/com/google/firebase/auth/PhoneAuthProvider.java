// Stand-in for Firebase Auth (not served by the registry): phone verification. There is no SMS here:
// verifyPhoneNumber makes a 6-digit code, writes it to the log (tag "FirebaseAuth") and reports
// onCodeSent on the main thread. getLastCodeSentForTesting() lets the host read the code.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom random = new SecureRandom();
    // verification id -> { phone number, code }
    private static final Map<String, String[]> pending = new ConcurrentHashMap<>();
    private static volatile String lastCodeSent;

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{7,15}")) {
            main.post(() -> callbacks.onVerificationFailed(
                    new FirebaseAuthInvalidCredentialsException("The format of the phone number provided is incorrect.")));
            return;
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        String verificationId = UUID.randomUUID().toString();
        pending.put(verificationId, new String[]{phoneNumber, code});
        lastCodeSent = code;
        Log.i("FirebaseAuth", "verification code for " + phoneNumber + ": " + code);
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** For the host (tests, the start): the code most recently "sent" by verifyPhoneNumber. */
    public static String getLastCodeSentForTesting() {
        return lastCodeSent;
    }

    /** The phone number the code was sent to, or null if the id or the code is wrong. */
    static String phoneNumberFor(String verificationId, String smsCode) {
        String[] entry = verificationId == null ? null : pending.get(verificationId);
        if (entry == null || !entry[1].equals(smsCode)) {
            return null;
        }
        return entry[0];
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
