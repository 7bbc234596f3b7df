/*
 * Wraps one hasDriverData. The only constructor needs it, so there is no no-argument constructor.
 */
package com.tallador.digitaldriver.Screens.AppSettings.modelClasses;

public class hasDriverRes {

    public hasDriverData Data;

    public hasDriverRes(hasDriverData data) {
        this.Data = data;
    }

    public hasDriverData getData() {
        return Data;
    }

    public void setData(hasDriverData data) {
        this.Data = data;
    }
}
