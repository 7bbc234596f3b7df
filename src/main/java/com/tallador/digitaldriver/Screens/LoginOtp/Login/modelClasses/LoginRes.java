/*
 * Plain data holder for a login result, made of public fields: status flags and text, an auth
 * token, owner details, many numeric range, threshold and timer settings, a profile, call
 * settings, and lists of features and static configurations. Nothing here sets or checks any
 * value; LoginReq carries one instance as its Data.
 */
package com.tallador.digitaldriver.Screens.LoginOtp.Login.modelClasses;

import com.tallador.digitaldriver.GeneralModelClasses.FeatureList;
import com.tallador.digitaldriver.Screens.Subscription.PackageType.models.StaticConfiguration;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.CallsettingsParams;
import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.Getprofileinfo;

import java.util.List;

public class LoginRes {
    /**
     * Success and the other boxed Boolean, Double and Integer fields stay null until assigned, so
     * callers must null-check them before unboxing.
     */
    public Boolean Success;
    public String Status;
    public String Note;
    public Boolean hasDriver, hasVehicle, imageVideoRecord;
    public Double SpeedbreakerMaxDistanceInMeter, MinDistanceFromCenterRadiusInKM, SameTrafficEventRadiusInKM, RoadblockRangeInM;
    public Double TrafficEventParentRadius, TrafficSergeantRangeInM, TrafficJamRangeInM, SBThresholdMaxForAlertDialog,
            distanceOfSpeedbreakerForWarningInKM, MaxRadiusInKMForSpeedbreaker,
            speedThresholdVal, distanceThresholdVal, avgAwgThresholdVal, SpeedBreakerThreshold;
    public Double speedThresholdBikeVal, distanceThresholdBikeVal, avgAwgThresholdBikeVal, AccidentThreshold, MinishakeThreshold;
    public String AuthToken;
    public String ownerName, ownerPhone;
    public Integer SpeedBreakerParentGeoLifeTimeInH, SpeedBreakerChildGeoLifeTimeInH, TAParentGeoLifeTimeInH,
            SaveTripdataTimerInMili, TrafficEventAPICallTimerInMin, UserRole,
            DriverProfileId, packageType, DrivesafeOrderId;
    public Boolean isActivate, isPremiumUser;
    public Integer hasSubscription;

    /**
     * Held as a String rather than a number, so any numeric use needs parsing first.
     */
    public String NumOfEvidenceImageSave;

    public String ExpiryDate;
    public Getprofileinfo userprofile;
    public CallsettingsParams callsetting;

    public List<FeatureList> featureLists;
    public List<StaticConfiguration> staticConfigurations;

    /**
     * Held as raw text, not as a parsed object.
     */
    public String GeneralCashBackJson;

    /**
     * Primitive int, unlike the boxed fields, so it reads 0 when never assigned.
     */
    public int newUser;

}
