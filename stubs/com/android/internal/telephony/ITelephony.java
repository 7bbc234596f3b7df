// Stand-in for the hidden platform interface com.android.internal.telephony.ITelephony (not in the
// SDK, and android-all 15's copy lacks endCall): only what the app calls, so the call compiles.
// On a device the framework's own class is used instead.
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall();
}
