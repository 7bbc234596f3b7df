/*
 * Per-trip summary of counts, score, length, time, speed strings, accident flag, availability
 * percentages and motion event counts. It is built either empty or from all seventeen values, then
 * read or changed through paired getters and setters. UpdateTripWithPassengersReq in this package
 * carries one instance as its tripinfo field.
 */
package com.tallador.digitaldriver.Screens.CameraTrip.modelClasses;

public class TripinfoData {

    /**
     * Arguments are positional and many share a type. Here highAccelerationCount comes before
     * harshBrakingCount, while the fields and assignments list HarshBrakingCount first. A caller
     * following the field order would pass the two Integers swapped, with no compile error, and
     * each count would land in the other's field.
     */
    public TripinfoData(Integer numDrowsiness, Integer numPhone, Double tripscore, String triplength,
                        String tripdatetime, Double maxSpeed, String routeSpeedString, String roadString,
                        String speedString, Boolean isAccident, Integer numMaxSpeed, Float faceAvailablePercentage,
                        Float locationAvailablePercentage, Integer totalShakeCount, Integer highAccelerationCount,
                        Integer harshBrakingCount, Integer speedbreakerCount) {
        this.numDrowsiness = numDrowsiness;
        this.numPhone = numPhone;
        this.tripscore = tripscore;
        this.triplength = triplength;
        this.tripdatetime = tripdatetime;
        this.maxSpeed = maxSpeed;
        this.routeSpeedString = routeSpeedString;
        this.roadString = roadString;
        this.speedString = speedString;
        this.isAccident = isAccident;
        this.numMaxSpeed = numMaxSpeed;
        FaceAvailablePercentage = faceAvailablePercentage;
        LocationAvailablePercentage = locationAvailablePercentage;
        this.totalShakeCount = totalShakeCount;
        HarshBrakingCount = harshBrakingCount;
        HighAccelerationCount = highAccelerationCount;
        SpeedbreakerCount = speedbreakerCount;
    }

    /**
     * Leaves all seventeen fields null. Reading one into a primitive then throws
     * NullPointerException on unboxing.
     */
    public TripinfoData() {
    }

    public Integer numDrowsiness;
    public Integer numPhone;
    public Double tripscore;
    /**
     * Length and date-time are Strings, so no unit or format is enforced here.
     */
    public String triplength;
    public String tripdatetime;
    public Double maxSpeed;
    /**
     * These three values are held as Strings, and their encoding is left to the code that builds
     * and reads them.
     */
    public String routeSpeedString;
    public String roadString;
    public String speedString;
    public Boolean isAccident;
    public Integer numMaxSpeed;

    /**
     * Float rather than the Double used for score and speed. No range is checked when they are
     * set.
     */
    public Float FaceAvailablePercentage;
    public Float LocationAvailablePercentage;

    /**
     * Stored on its own, apart from the three event counts below. Nothing here checks that it
     * equals or exceeds their sum.
     */
    public Integer totalShakeCount;
    public Integer HarshBrakingCount;
    public Integer HighAccelerationCount;
    public Integer SpeedbreakerCount;


    public Integer getNumDrowsiness() {
        return numDrowsiness;
    }

    public void setNumDrowsiness(Integer numDrowsiness) {
        this.numDrowsiness = numDrowsiness;
    }

    public Integer getNumPhone() {
        return numPhone;
    }

    public void setNumPhone(Integer numPhone) {
        this.numPhone = numPhone;
    }

    public Double getTripscore() {
        return tripscore;
    }

    public void setTripscore(Double tripscore) {
        this.tripscore = tripscore;
    }

    public String getTriplength() {
        return triplength;
    }

    public void setTriplength(String triplength) {
        this.triplength = triplength;
    }

    public String getTripdatetime() {
        return tripdatetime;
    }

    public void setTripdatetime(String tripdatetime) {
        this.tripdatetime = tripdatetime;
    }

    public Double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(Double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public String getRouteSpeedString() {
        return routeSpeedString;
    }

    public void setRouteSpeedString(String routeSpeedString) {
        this.routeSpeedString = routeSpeedString;
    }

    public String getRoadString() {
        return roadString;
    }

    public void setRoadString(String roadString) {
        this.roadString = roadString;
    }

    public String getSpeedString() {
        return speedString;
    }

    public void setSpeedString(String speedString) {
        this.speedString = speedString;
    }

    /**
     * The accessors for isAccident drop the is prefix, so code looking for getIsAccident will not
     * find it.
     */
    public Boolean getAccident() {
        return isAccident;
    }

    public void setAccident(Boolean accident) {
        isAccident = accident;
    }

    public Integer getNumMaxSpeed() {
        return numMaxSpeed;
    }

    public void setNumMaxSpeed(Integer numMaxSpeed) {
        this.numMaxSpeed = numMaxSpeed;
    }

    public Float getFaceAvailablePercentage() {
        return FaceAvailablePercentage;
    }

    public void setFaceAvailablePercentage(Float faceAvailablePercentage) {
        FaceAvailablePercentage = faceAvailablePercentage;
    }

    public Float getLocationAvailablePercentage() {
        return LocationAvailablePercentage;
    }

    public void setLocationAvailablePercentage(Float locationAvailablePercentage) {
        LocationAvailablePercentage = locationAvailablePercentage;
    }


    public Integer getTotalShakeCount() {
        return totalShakeCount;
    }

    public void setTotalShakeCount(Integer totalShakeCount) {
        this.totalShakeCount = totalShakeCount;
    }

    public Integer getHighAccelerationCount() {
        return HighAccelerationCount;
    }

    public void setHighAccelerationCount(Integer highAccelerationCount) {
        HighAccelerationCount = highAccelerationCount;
    }

    public Integer getHarshBrakingCount() {
        return HarshBrakingCount;
    }

    public void setHarshBrakingCount(Integer harshBrakingCount) {
        HarshBrakingCount = harshBrakingCount;
    }

    public Integer getSpeedbreakerCount() {
        return SpeedbreakerCount;
    }

    public void setSpeedbreakerCount(Integer speedbreakerCount) {
        SpeedbreakerCount = speedbreakerCount;
    }
}
