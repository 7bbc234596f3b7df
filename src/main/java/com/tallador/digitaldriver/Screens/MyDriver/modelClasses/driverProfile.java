/*
 * Carries one driver's profile: ids linking user, provider, company and vehicle, contact and
 * document fields with their image URLs, speed and sharing settings, and drive-safe subscription
 * state.
 */
package com.tallador.digitaldriver.Screens.MyDriver.modelClasses;

public class driverProfile {
    public Integer driverUserId;
    public Integer Id;
    public Integer ProviderId;
    public Integer CompanyId;
    public String Name;
    public String Phone;
    public String License;
    public String NID;
    public String ImageUrl;
    public String LicenseUrl;
    public String NidUrl;
    public Boolean IsActive;
    public Integer vehicleId;
    public Boolean IsOwnerAsDriver;
    /**
     * Unlike the Boolean flags, this is a String, so it is compared as text rather than unboxed.
     */
    public String IsLocationSharing;
    public String ReferralCode;
    public Integer MaxSpeedLimit;
    public Boolean HasResourceSharing;
    public Float DriveSafeCustomerFee;
    public Integer DriveSafeSubscriptionPlan;
    public String DriverSafeExpiryDate;
    public Boolean OrderedDriveSafe;
    public Integer DriveSafeSubscriptionType;
    public Integer DriveSafeRequestId;
    public Boolean DriveSafePaymentPending;
    public Boolean IsDriveSafeExpired;

    public Boolean HasDriveSafe;


}
