/*
 * Holds the activation check result: status fields, expiry, speed and event thresholds, package
 * flags and a nested CallsettingsParams. Every field but imageVideoRecord is a boxed or reference
 * type, so any of them may be null, and none is validated.
 */
package com.tallador.digitaldriver.Screens.Userprofile.modelClasses;

public class CheckActivateRes {

    public Boolean Success;
    public String Status;
    public String Note;
    public Boolean isActivate;
    public String ExpiryDate;
    public Double MaxSpeedKMPH;
    public Integer remainingDays;
    public Boolean videoCamera;
    /**
     * Several fields share one declaration; each is a separate nullable Double.
     */
    public Double AccidentThreshold,SpeedBreakerThreshold,speedThresholdVal,distanceThresholdVal,avgAwgThresholdVal;
    public Double speedThresholdBikeVal,distanceThresholdBikeVal,avgAwgThresholdBikeVal;
    public Double TrafficJamRangeInM,TrafficSergeantRangeInM,RoadblockRangeInM;
    public Double TrafficEventParentRadius,SBThresholdMaxForAlertDialog,distanceOfSpeedbreakerForWarningInKM;
    public Double SpeedbreakerMaxDistanceInMeter,SameTrafficEventRadiusInKM,MinDistanceFromCenterRadiusInKM,MaxRadiusInKMForSpeedbreaker;
    public Double MinishakeThreshold;
    public String LogPhoneList;
    public String Phone;
    public Integer TrafficEventAPICallTimerInMin,SaveTripdataTimerInMili,SpeedBreakerParentGeoLifeTimeInH,SpeedBreakerChildGeoLifeTimeInH,TAParentGeoLifeTimeInH;
    public Integer DriverProfileId, DrivesafeOrderId;
    public Boolean IsDriveSafeOrdered,IsDriveSafePaid, isPremiumUser;
    public Integer hasSubscription, packageType, packagePlan;
    public CallsettingsParams callsetting;
    public Boolean videoCameraPermission;
    /**
     * Primitive boolean, unlike the boxed flags, so it is false when never assigned rather than
     * null.
     */
    public boolean imageVideoRecord;
    public String NumOfEvidenceImageSave;
}
