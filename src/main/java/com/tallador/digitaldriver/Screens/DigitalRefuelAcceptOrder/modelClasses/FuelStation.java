/*
 * Plain holder for one fuel station: identity, contact, location, area and thana ids, code,
 * commission percent and priority flag.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses;

public class FuelStation {
    public Integer Id;
    public String Name;
    public Integer Phone;
    public String City;
    public Integer AreaId;
    public String Area;
    public String Email;
    public String Lattitude;
    public String Longitude;
    public String FillingStationCode;
    public Integer ThanaId;
    public Integer TalladorCommissionPercent;
    public Boolean HasPriorityOption;

}
