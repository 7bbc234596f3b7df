/*
 * Wraps one driverTriplist as Data; the constructor and setter both store their argument there, so
 * getData() returns whatever was last given.
 */
package com.tallador.digitaldriver.Screens.MyDriver.modelClasses;

public class driverTriplistReq {
    public driverTriplist Data;

    public driverTriplistReq(driverTriplist triplist) {
        Data = triplist;
    }

    public driverTriplist getData() {
        return Data;
    }

    public void setData(driverTriplist triplist) {
        Data = triplist;
    }
}
