/*
 * Holds one vehicle's id, name and value alongside driver fields; driverId is a Float, not an
 * Integer.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses;

public class VehicleInfoAlongWithDriver {
    public Integer Id;
    public String Name;

    public Float driverId;
    public String driverName;
    public String phone;
    public String imgUrl;
    public Integer value;
}
