/*
 * Holds one shake event in the form placed in the upload request's list: the same trip, position,
 * time, g-force and fix fields as ShakeEventData, with IsFeedback where that class has IsVerified.
 * No code here converts between the two classes, so copying one into the other has to map
 * IsVerified and IsFeedback by hand. Fields are public boxed values that may be null, readable
 * directly or through getters and setters.
 */
package com.tallador.digitaldriver.Screens.TripInfo.modelClasses;

public class ShakeEventUploadData {
    public Integer Id;
    public Integer TripId;
    public String Latitude;
    public String Longitude;
    /**
     * Times are plain strings; no format or time zone is checked here.
     */
    public String DatetimeUtc;
    public Integer EventType;
    public String ElapsedTimeForOneTrip;
    /**
     * The sensor figures are stored exactly as passed and none is derived here; for example
     * PercentageChange is not recomputed when GForce changes through setGForce.
     */
    public Float RawSensor;
    public Float GForce;
    public Float FinalGForce;
    public Float PercentageChange;
    public Float AvgGForceVal;
    public Float GForceDeltaVal;
    public Float MaxValue;
    public Float MinValue;
    public String LatestUpdateTimeUTC;
    public Boolean IsFixed;
    public Boolean MarkFixed;
    /**
     * IsFeedback and IsVoice are Integers, so their meaning rests on the codes callers choose;
     * nothing here limits their range.
     */
    public Integer IsFeedback;
    public Integer IsVoice;

    /**
     * Every field starts null, so a request built from such objects holds null for anything not
     * set.
     */
    public ShakeEventUploadData() {
    }

    /**
     * Ends with isVoice before isFeedback, opposite to the field order; both are Integer, so a
     * swapped call compiles and exchanges the two values.
     */
    public ShakeEventUploadData(Integer id, Integer tripId, String latitude, String longitude, String datetimeUtc, Integer eventType, String elapsedTimeForOneTrip, Float rawSensor, Float GForce, Float finalGForce, Float percentageChange, Float avgGForceVal, Float GForceDeltaVal, Float maxValue, Float minValue, String latestUpdateTimeUTC, Boolean isFixed, Boolean markFixed, Integer isVoice, Integer isFeedback) {
        Id = id;
        TripId = tripId;
        Latitude = latitude;
        Longitude = longitude;
        DatetimeUtc = datetimeUtc;
        EventType = eventType;
        ElapsedTimeForOneTrip = elapsedTimeForOneTrip;
        RawSensor = rawSensor;
        this.GForce = GForce;
        FinalGForce = finalGForce;
        PercentageChange = percentageChange;
        AvgGForceVal = avgGForceVal;
        this.GForceDeltaVal = GForceDeltaVal;
        MaxValue = maxValue;
        MinValue = minValue;
        LatestUpdateTimeUTC = latestUpdateTimeUTC;
        IsFixed = isFixed;
        MarkFixed = markFixed;
        IsVoice = isVoice;
        IsFeedback = isFeedback;
    }

    public Integer getId() {
        return Id;
    }

    public void setId(Integer id) {
        Id = id;
    }

    public Integer getTripId() {
        return TripId;
    }

    public void setTripId(Integer tripId) {
        TripId = tripId;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getDatetimeUtc() {
        return DatetimeUtc;
    }

    public void setDatetimeUtc(String datetimeUtc) {
        DatetimeUtc = datetimeUtc;
    }

    public Integer getEventType() {
        return EventType;
    }

    public void setEventType(Integer eventType) {
        EventType = eventType;
    }

    public String getElapsedTimeForOneTrip() {
        return ElapsedTimeForOneTrip;
    }

    public void setElapsedTimeForOneTrip(String elapsedTimeForOneTrip) {
        ElapsedTimeForOneTrip = elapsedTimeForOneTrip;
    }

    public Float getRawSensor() {
        return RawSensor;
    }

    public void setRawSensor(Float rawSensor) {
        RawSensor = rawSensor;
    }

    public Float getGForce() {
        return GForce;
    }

    public void setGForce(Float GForce) {
        this.GForce = GForce;
    }

    public Float getFinalGForce() {
        return FinalGForce;
    }

    public void setFinalGForce(Float finalGForce) {
        FinalGForce = finalGForce;
    }

    public Float getPercentageChange() {
        return PercentageChange;
    }

    public void setPercentageChange(Float percentageChange) {
        PercentageChange = percentageChange;
    }

    public Float getAvgGForceVal() {
        return AvgGForceVal;
    }

    public void setAvgGForceVal(Float avgGForceVal) {
        AvgGForceVal = avgGForceVal;
    }

    public Float getGForceDeltaVal() {
        return GForceDeltaVal;
    }

    public void setGForceDeltaVal(Float GForceDeltaVal) {
        this.GForceDeltaVal = GForceDeltaVal;
    }

    public Float getMaxValue() {
        return MaxValue;
    }

    public void setMaxValue(Float maxValue) {
        MaxValue = maxValue;
    }

    public Float getMinValue() {
        return MinValue;
    }

    public void setMinValue(Float minValue) {
        MinValue = minValue;
    }

    public String getLatestUpdateTimeUTC() {
        return LatestUpdateTimeUTC;
    }

    public void setLatestUpdateTimeUTC(String latestUpdateTimeUTC) {
        LatestUpdateTimeUTC = latestUpdateTimeUTC;
    }

    /**
     * Named getFixed, not getIsFixed, yet it returns IsFixed; unboxing a null result into boolean
     * throws NullPointerException.
     */
    public Boolean getFixed() {
        return IsFixed;
    }

    public void setFixed(Boolean fixed) {
        IsFixed = fixed;
    }

    /**
     * MarkFixed is kept apart from IsFixed; setting one never changes the other.
     */
    public Boolean getMarkFixed() {
        return MarkFixed;
    }

    public void setMarkFixed(Boolean markFixed) {
        MarkFixed = markFixed;
    }

    public Integer getIsVoice() {
        return IsVoice;
    }

    public void setIsVoice(Integer isVoice) {
        IsVoice = isVoice;
    }

    /**
     * Returns null until IsFeedback is set through the constructor, the setter or the public
     * field.
     */
    public Integer getIsFeedback() {
        return IsFeedback;
    }

    public void setIsFeedback(Integer isFeedback) {
        IsFeedback = isFeedback;
    }
}
