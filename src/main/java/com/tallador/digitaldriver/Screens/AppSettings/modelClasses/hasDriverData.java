/*
 * Record of public boxed fields about the account: subscription and expiry, driver and vehicle
 * counts, threshold pairs, package details, role, order details and a feature list.
 */
package com.tallador.digitaldriver.Screens.AppSettings.modelClasses;

import com.tallador.digitaldriver.GeneralModelClasses.FeatureList;

import java.util.List;

public class hasDriverData {

    public Boolean Success;
    public String LogPhoneList;
    public String Note;
    public String ExpiryDate;
    public String Status;
    public Integer hasSubscription;
    public Boolean hasDriver;

    /**
     * Each threshold comes as a pair: the plain name and a twin with the Bike suffix. A null value
     * unboxed into a primitive throws NullPointerException.
     */
    public Double speedThresholdVal;
    public Double speedThresholdBikeVal;
    public Double distanceThresholdVal;
    public Double distanceThresholdBikeVal;
    public Double avgAwgThresholdVal;
    public Double avgAwgThresholdBikeVal;


    public Boolean IsDriveSafePaid;
    public Integer packageType;
    public Integer packagePlan;


    public Integer driverCount;
    public Integer DriverProfileId;
    public Integer vehicleCount;


    public Integer remainingDays;
    public Boolean IsActive;

    public Boolean hasVehicle;

    public Integer CallType;
    public Integer UserRole;

    public Boolean IsDriveSafeOrdered;
    public Integer DrivesafeOrderId;


    /**
     * No default list is created, so this stays null until something assigns it.
     */
    public List<FeatureList> featureLists;

}
