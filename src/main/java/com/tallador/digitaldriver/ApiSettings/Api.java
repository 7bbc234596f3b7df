package com.tallador.digitaldriver.ApiSettings;

import android.os.Handler;
import android.os.Looper;

import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Singleton.Singleton;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients for the app's server. The server root is the string resource api_base_url
 * (ending in "/"), read through the application context the Singleton holds. Responses are read
 * with Gson, so JSON keys are the model classes' field names; callbacks arrive on the main thread.
 * One client is kept per base URL and timeout.
 */
public class Api {

    private static final Map<String, JsonPlaceHolderApi> clients = new HashMap<>();

    /** The client for every call: normal timeouts. */
    public static JsonPlaceHolderApi getClient() {
        return client(30, 60);
    }

    /**
     * The client for the pre-trip CheckActivate call: short timeouts, since a timeout there starts
     * an offline trip instead.
     */
    public static JsonPlaceHolderApi getClientTimeOut() {
        return client(4, 5);
    }

    private static synchronized JsonPlaceHolderApi client(int connectSeconds, int readSeconds) {
        String baseUrl = baseUrl();
        String key = baseUrl + " " + connectSeconds + " " + readSeconds;
        JsonPlaceHolderApi api = clients.get(key);
        if (api == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(connectSeconds, TimeUnit.SECONDS)
                    .readTimeout(readSeconds, TimeUnit.SECONDS)
                    .writeTimeout(readSeconds, TimeUnit.SECONDS)
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Retrofit picks the main thread itself only on a Dalvik VM
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
            api = retrofit.create(JsonPlaceHolderApi.class);
            clients.put(key, api);
        }
        return api;
    }

    private static String baseUrl() {
        return Singleton.instance().getContext().getString(R.string.api_base_url);
    }
}
