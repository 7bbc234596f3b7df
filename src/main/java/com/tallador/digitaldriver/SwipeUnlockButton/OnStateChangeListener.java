/*
 * Single-method callback that receives a boolean active flag through onStateChange.
 */
package com.tallador.digitaldriver.SwipeUnlockButton;

public interface OnStateChangeListener {
    public void onStateChange(boolean active);
}
