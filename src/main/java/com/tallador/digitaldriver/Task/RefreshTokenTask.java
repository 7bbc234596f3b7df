package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.LoginOtp.Login.modelClasses.LoginReq;
import com.tallador.digitaldriver.Screens.LoginOtp.Login.modelClasses.LoginRes;
import com.tallador.digitaldriver.Singleton.Singleton;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import retrofit2.Response;

/**
 * Gets a new AuthToken after a call answered AUTH_FAILED: logs in again the way
 * CommonLoginCredential does (the signed-in user's id token, the messaging token and loginAccount), but
 * synchronously in doInBackground, as the settings and trip screens still wait on execute().get()
 * for it; executeThen hands the result to the main thread instead. The new token is stored under
 * "AuthToken" and returned; any failure returns null.
 */
public class RefreshTokenTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private Consumer<String> then;

    public RefreshTokenTask(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user == null) {
                return null;
            }
            String firebaseIdToken = Tasks.await(user.getIdToken(true), 20, TimeUnit.SECONDS).getToken();

            Singleton.instance(context);
            String phone = Singleton.instance().fetchValueString("phone");
            if (phone == null || phone.equals("null")) {
                phone = user.getPhoneNumber();
            }
            String firebaseToken = Tasks.await(FirebaseMessaging.getInstance().getToken(), 20, TimeUnit.SECONDS);
            String apiKey = context.getString(R.string.api_key);

            Response<LoginReq> response = Api.getClient().loginAccount(phone, firebaseToken, apiKey, firebaseIdToken).execute();
            if (!response.isSuccessful() || response.body() == null || response.body().getData() == null) {
                return null;
            }
            LoginRes loginRes = response.body().getData();
            if (loginRes.Success == null || !loginRes.Success || loginRes.AuthToken == null) {
                return null;
            }
            Singleton.instance().storeValueString("AuthToken", loginRes.AuthToken);
            Singleton.instance().storeValueString("FirebaseIdToken", firebaseIdToken);
            return loginRes.AuthToken;
        } catch (Exception e) {
            Log.e("RefreshTokenTask", "token refresh failed: " + e);
            return null;
        }
    }

    /** Starts the refresh and hands its token, or null, to then on the main thread. */
    public void executeThen(Consumer<String> then) {
        this.then = then;
        execute();
    }

    @Override
    protected void onPostExecute(String token) {
        if (then != null) {
            then.accept(token);
        }
    }
}
