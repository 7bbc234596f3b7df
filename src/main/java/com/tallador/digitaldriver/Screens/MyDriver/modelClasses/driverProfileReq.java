/*
 * Wraps one driverProfileList as Data, so profiles are read through getData().list, which may be
 * null.
 */
package com.tallador.digitaldriver.Screens.MyDriver.modelClasses;

public class driverProfileReq {
    public driverProfileList Data;

    public driverProfileReq(driverProfileList data) {
        Data = data;
    }

    public driverProfileList getData() {
        return Data;
    }

    public void setData(driverProfileList data) {
        Data = data;
    }
}
