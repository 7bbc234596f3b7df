package com.tallador.digitaldriver.Singleton;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store: every screen, task and service keeps its settings and login data
 * here, in the SharedPreferences file "sharedPrefs", so they persist across process restarts.
 * instance(Context) initialises it once with the application context; instance() returns it from
 * any thread afterwards.
 */
public class Singleton {
    private static volatile Singleton singleton;
    private final Context context;
    private final SharedPreferences sharedPreferences;

    private Singleton(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.sharedPreferences = this.context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
    }

    public static synchronized Singleton instance(Context context) {
        if (singleton == null) {
            singleton = new Singleton(context);
        }
        return singleton;
    }

    public static Singleton instance() {
        return singleton;
    }

    public Context getContext() {
        return context;
    }

    /** Stores value under key; null is kept as null, so a later fetch returns null. */
    public void storeValueString(String key, String value) {
        sharedPreferences.edit().putString(key, value).commit();
    }

    /** The value stored under key, or null when unset. */
    public String fetchValueString(String key) {
        return sharedPreferences.getString(key, null);
    }
}
