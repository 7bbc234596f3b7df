/*
 * Static helpers that save and read string values by key through the Singleton store.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;

import com.tallador.digitaldriver.Singleton.Singleton;

public class SingletonTask {

    public static void SaveString(String Key, String Value) {
        Singleton.instance().storeValueString(Key, Value);
    }

    public static String GetString(String Key) {

        return Singleton.instance().fetchValueString(Key);
    }

    public static String GetStringWithContext(String Key, Context context) {
        // The instance returned for the context is discarded. The read then goes through the
        // no-argument instance().
        Singleton.instance(context);
        return Singleton.instance().fetchValueString(Key);
    }
}
