/*
 * Speaks a voice notice when internet connectivity is lost or regained. The last state is
 * remembered in the Singleton store so the same notice isn't repeated. As an Application, it
 * registers itself with the process lifecycle in onCreate; the ON_CREATE event then stores the
 * LifecycleOwner and starts observing ConnectionStateMonitor.
 */
package com.tallador.digitaldriver.Task;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.tallador.digitaldriver.InternetNetwork.ConnectionStateMonitor;
import com.tallador.digitaldriver.Singleton.Singleton;

public class InternetConnectionObserver extends Application implements LifecycleObserver {
    /**
     * Static, and set in onCreateListener; InternetConnectionCheck passes it to observe, so it
     * must be set first.
     */
    static LifecycleOwner owner;
    Context context;

    public InternetConnectionObserver(Context context) {
        this.context = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreateListener(LifecycleOwner lifecycleOwner) {
        owner = lifecycleOwner;
        InternetConnectionCheck(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public static void InternetConnectionCheck(Context context){
        ConnectionStateMonitor connectionStateMonitor = new ConnectionStateMonitor(context);
        connectionStateMonitor.observe(owner, aBoolean -> {
            // Read before this update, so it reflects the previous state.
            boolean InternetWasOff = GetSavedData.GetWasInternetOff(context);
            if (aBoolean) {
                //Internet ON
                if (InternetWasOff){
                    // The back-online notice plays only on an off-to-on change.
                    TTSVoicePlay.InternetOnPlay(context);
                }

                Singleton.instance().storeValueString("InternetWasOff","false");
            } else {
                //Internet OFF
                boolean FromSplashScreen = GetSavedData.GetFromSplashScreen(context);
                // The offline notice plays on an on-to-off change, or on any offline report while
                // the splash flag is set; the flag is then cleared.
                if (!InternetWasOff || FromSplashScreen) {
                    TTSVoicePlay.InternetOffPlay(context);
                }

                Singleton.instance().storeValueString("InternetWasOff","true");
                Singleton.instance().storeValueString("fromSplashScreen","false");
            }
        });
    }
}
