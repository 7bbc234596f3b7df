package com.tallador.digitaldriver.Task;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

public class ForegroundBackgroundCheck {

    /**
     * State of the whole app, not of one activity: RESUMED while any of its activities is in
     * front.
     */
    public static Lifecycle.State isActivityVisible() {
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState();
    }
}
