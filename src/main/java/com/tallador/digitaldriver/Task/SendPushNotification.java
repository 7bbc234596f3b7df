/*
 * Asks the backend, through the Retrofit client, to send an evidence push notification, using the
 * phone, auth token, API key and language held in the Singleton store. Nothing is sent unless
 * HomeActivity.isInternet is true, and the call runs asynchronously. When the reply reports
 * AUTH_FAILED, RefreshTokenTask gets a new token, the token is stored, and sendPush calls itself
 * again with isAuthRefreshed set to true. An unsuccessful HTTP response, any other failure note
 * and a network failure are all dropped without retrying.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.util.Log;

import com.tallador.digitaldriver.ApiSettings.Api;
import com.tallador.digitaldriver.GeneralModelClasses.sendFcmNotificationReq;
import com.tallador.digitaldriver.GeneralModelClasses.sendFcmNotificationRes;
import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Screens.Home.HomeActivity;
import com.tallador.digitaldriver.Singleton.Singleton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendPushNotification {

    public static void sendPush(Context context, Boolean isAccident, Boolean isThreat, String ImageLink, Integer TripId, Boolean isAuthRefreshed) {
        String phone = Singleton.instance().fetchValueString("phone");
        String authToken = Singleton.instance().fetchValueString("AuthToken");
        String ApiKey = Singleton.instance().fetchValueString("apiKey");
        String language = Singleton.instance().fetchValueString("language");

        // A missing language, or the literal text "null", falls back to the English short code. A
        // value matching neither the Bengali nor the English short code becomes "EN".
        if (language == null || language.equals("null")) {
            language = context.getString(R.string.Change_language_english_short);
        } else if (language.equals(context.getString(R.string.Change_language_bengali_short))) {
            language = context.getString(R.string.Change_language_bengali_short);
        } else if (language.equals(context.getString(R.string.Change_language_english_short))) {
            language = context.getString(R.string.Change_language_english_short);
        } else {
            language = "EN";
        }

        if (HomeActivity.isInternet) {

            Api.getClient().SendFcmForEvidence(phone, authToken, ApiKey, isAccident, isThreat, ImageLink, language, TripId).enqueue(new Callback<sendFcmNotificationReq>() {
                @Override
                public void onResponse(Call<sendFcmNotificationReq> call, Response<sendFcmNotificationReq> response) {

                    if (response.isSuccessful()) {
                        if (response.body().getData() != null) {
                            sendFcmNotificationRes res = response.body().getData();

                            if (res.Success == false) {
                                if (res.Note.equals("AUTH_FAILED")) {

                                    // The retry passes true here, so a second AUTH_FAILED only
                                    // logs instead of refreshing again, which stops an endless
                                    // refresh loop.
                                    if (isAuthRefreshed != null && isAuthRefreshed) {

                                        Log.i("auth_issue", "SendFcmForEvidence");
                                    } else {

                                        RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context);

                                        // Runs once the refresh task has finished, so the retry
                                        // below runs with its result.
                                        refreshTokenTask.executeThen(newAuthToken -> {

                                            if (newAuthToken != null) {
                                                // The token must be stored before the retry, because
                                                // sendPush reads AuthToken from the Singleton again
                                                // at its start.
                                                Singleton.instance().storeValueString("AuthToken", newAuthToken);

                                                sendPush(context, isAccident, isThreat, ImageLink, TripId, true);
                                            } else {

                                                Log.i("auth_issue", "SendFcmForEvidence");
                                            }
                                        });
                                    }

                                } else {

                                    Log.i("auth_issue", "SendFcmForEvidence");
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<sendFcmNotificationReq> call, Throwable t) {

                }
            });
        }

    }
}
