/*
 * Single-method callback interface; implementers receive onActive with no arguments.
 */
package com.tallador.digitaldriver.SwipeUnlockButton;

public interface OnActiveListener {
    public void onActive();
}
