/*
 * Carries one trip's values for the trip list. The constructor fills every field in one positional
 * call. Adapter reads the fields through the getters when binding a row, and through the public
 * fields directly when building the details intent, so both paths see the same values. Object
 * fields can be null, and the adapter substitutes defaults for some of them. Each getter and
 * setter only reads or writes its matching field, with no checks.
 */
package com.tallador.digitaldriver.Screens.TripList.modelClasses;

public class Listitem {
    public String numDrowsiness;
    public String numPhone;
    /**
     * Kept as text, but when non-null it must hold a float value, since the adapter parses it to
     * set the score ring's progress.
     */
    public String tripscore;
    public String triplength;
    public String tripdatetime;
    /**
     * Boxed types throughout let a missing value stay null instead of becoming 0 or false; callers
     * decide what to show for null.
     */
    public Integer numPassenger;
    public Double maxSpeed;
    public String routeSpeedString;
    public String roadString;
    public String speedString;
    /**
     * Exposed as getAccident and setAccident rather than an isAccident() accessor.
     */
    public Boolean isAccident;
    public Integer id;
    /**
     * When this is null the adapter shows a fixed fallback text instead.
     */
    public Integer EvidenceType;
    public String EvidenceTime;
    /**
     * When null, the adapter clears its view on the row.
     */
    public Integer EvidenceId;
    public Integer TotalList;
    public Integer numMaxSpeed;
    public Float Distance;
    public Float FaceAvailablePercentage;
    public Float LocationAvailablePercentage;
    public Integer totalShakeCount;
    public String routeString;
    public Boolean RecordVideo;
    public String FolderUrl;
    public Integer SpeedbreakerCount;

    /**
     * All 25 values are positional and many share a type, such as runs of Strings, Integers and
     * Floats, so swapping two same-typed arguments still compiles but fills the wrong fields; note
     * that id comes after isAccident here.
     */
    public Listitem(String numDrowsiness, String numPhone, String tripscore, String triplength, String tripdatetime, Integer numPassenger, Double maxSpeed, String routeSpeedString, String roadString, String speedString, Boolean isAccident, Integer id, Integer EvidenceType, String EvidenceTime, Integer EvidenceId, Integer TotalList, Integer numMaxSpeed, Float Distance, Float FaceAvailablePercentage, Float LocationAvailablePercentage, Integer totalShakeCount, String routeString, Boolean RecordVideo, String FolderUrl, Integer SpeedbreakerCount) {
        this.numDrowsiness = numDrowsiness;
        this.numPhone = numPhone;
        this.tripscore = tripscore;
        this.triplength = triplength;
        this.tripdatetime = tripdatetime;
        this.numPassenger = numPassenger;
        this.maxSpeed = maxSpeed;
        this.routeSpeedString = routeSpeedString;
        this.roadString = roadString;
        this.speedString = speedString;
        this.isAccident = isAccident;
        this.id = id;
        this.EvidenceType = EvidenceType;
        this.EvidenceTime = EvidenceTime;
        this.EvidenceId = EvidenceId;
        this.TotalList = TotalList;
        this.numMaxSpeed = numMaxSpeed;
        this.Distance = Distance;
        this.FaceAvailablePercentage = FaceAvailablePercentage;
        this.LocationAvailablePercentage = LocationAvailablePercentage;
        this.totalShakeCount = totalShakeCount;
        this.routeString = routeString;
        this.RecordVideo = RecordVideo;
        this.FolderUrl = FolderUrl;
        this.SpeedbreakerCount = SpeedbreakerCount;
    }

    public String getNumDrowsiness() {
        return numDrowsiness;
    }

    public void setNumDrowsiness(String numDrowsiness) {
        this.numDrowsiness = numDrowsiness;
    }

    public String getNumPhone() {
        return numPhone;
    }

    public void setNumPhone(String numPhone) {
        this.numPhone = numPhone;
    }

    /**
     * Returns the raw string; converting it to a number is left to the caller.
     */
    public String getTripscore() {
        return tripscore;
    }

    public void setTripscore(String tripscore) {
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

    public Integer getNumPassenger() {
        return numPassenger;
    }

    public void setNumPassenger(Integer numPassenger) {
        this.numPassenger = numPassenger;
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
     * Returns the field as stored, so a Boolean null reaches the caller unchanged.
     */
    public Boolean getAccident() {
        return isAccident;
    }

    public void setAccident(Boolean accident) {
        isAccident = accident;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getEvidenceType() {
        return EvidenceType;
    }

    public void setEvidenceType(Integer evidenceType) {
        EvidenceType = evidenceType;
    }

    public String getEvidenceTime() {
        return EvidenceTime;
    }

    public void setEvidenceTime(String evidenceTime) {
        EvidenceTime = evidenceTime;
    }

    public Integer getTotalList() {
        return TotalList;
    }

    public void setTotalList(Integer totalList) {
        TotalList = totalList;
    }

    public Integer getEvidenceId() {
        return EvidenceId;
    }

    public void setEvidenceId(Integer evidenceId) {
        EvidenceId = evidenceId;
    }

    public Integer getNumMaxSpeed() {
        return numMaxSpeed;
    }

    public void setNumMaxSpeed(Integer numMaxSpeed) {
        this.numMaxSpeed = numMaxSpeed;
    }

    /**
     * Float values such as distance and the percentages are passed through unrounded; display
     * formatting is left to the caller.
     */
    public Float getDistance() {
        return Distance;
    }

    public void setDistance(Float distance) {
        Distance = distance;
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

    public String getRouteString() {
        return routeString;
    }

    public void setRouteString(String routeString) {
        this.routeString = routeString;
    }

    /**
     * Returned as stored; the adapter shows it through String.valueOf.
     */
    public Boolean getRecordVideo() {
        return RecordVideo;
    }

    public void setRecordVideo(Boolean recordVideo) {
        RecordVideo = recordVideo;
    }

    public String getFolderUrl() {
        return FolderUrl;
    }

    public void setFolderUrl(String folderUrl) {
        FolderUrl = folderUrl;
    }

    public Integer getSpeedbreakerCount() {
        return SpeedbreakerCount;
    }

    public void setSpeedbreakerCount(Integer speedbreakerCount) {
        SpeedbreakerCount = speedbreakerCount;
    }
}
