package com.tallador.digitaldriver.InternetNetwork;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import androidx.lifecycle.LiveData;

/**
 * Connectivity as LiveData: true while the default network is up. The callback is registered
 * only while someone observes.
 */
public class ConnectionStateMonitor extends LiveData<Boolean> {
    private final ConnectivityManager connectivityManager;

    // Callbacks arrive on a ConnectivityManager thread, hence postValue.
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            postValue(true);
        }

        @Override
        public void onLost(Network network) {
            postValue(false);
        }
    };

    public ConnectionStateMonitor(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    protected void onActive() {
        super.onActive();
        // An offline start fires no callback, so the current state is posted first.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        postValue(activeNetwork != null && activeNetwork.isConnected());
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }
}
