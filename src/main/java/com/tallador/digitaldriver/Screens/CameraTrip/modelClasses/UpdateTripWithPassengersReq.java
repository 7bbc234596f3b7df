/*
 * Request that bundles the caller's phone, AuthToken and apiKey with one trip's data. That data
 * covers the TripinfoData, passenger count, trip id, end flag, Evidence, language, SpeedTracking,
 * video flag, shake_event string, UniqueId, and a latest position with Radius. It is built either
 * empty and filled by setters, or all at once by the sixteen-argument constructor. Every field is
 * boxed, so any field left unset is null.
 */
package com.tallador.digitaldriver.Screens.CameraTrip.modelClasses;

import com.tallador.digitaldriver.GeneralModelClasses.SpeedTracking;

public class UpdateTripWithPassengersReq {

    public String Phone;
    public String AuthToken;
    public String apiKey;
    public TripinfoData tripinfo;
    public Integer numPassenger;
    public Integer tripId;
    /**
     * Accessed as getTripend and setTripend, without the is prefix.
     */
    public Boolean isTripend;
    public Evidence evidence;
    public String language;
    public SpeedTracking speedTracking;

    public Boolean RecordVideo;
    /**
     * A String rather than a list of events; it holds whatever the caller put in it.
     */
    public String shake_event;

    public String UniqueId;

    /**
     * LatestLat and LatestLan travel together with Radius. All three are nullable Doubles, and
     * nothing here checks their range.
     */
    public Double LatestLat;
    public Double LatestLan;
    public Double Radius;

    /**
     * Parameters are positional and several share a type: three Strings up front, then latestLat,
     * latestLan and radius as Doubles, so an argument in the wrong slot still compiles. tripinfo,
     * evidence and speedTracking are stored by reference, not copied.
     */
    public UpdateTripWithPassengersReq(String phone, String authToken, String apiKey, TripinfoData tripinfo,
                                       Integer numPassenger, Integer tripId, Boolean isTripend, Evidence evidence,
                                       String language, SpeedTracking speedTracking, Boolean recordVideo,
                                       String shake_event, String uniqueId, Double latestLat, Double latestLan, Double radius) {
        Phone = phone;
        AuthToken = authToken;
        this.apiKey = apiKey;
        this.tripinfo = tripinfo;
        this.numPassenger = numPassenger;
        this.tripId = tripId;
        this.isTripend = isTripend;
        this.evidence = evidence;
        this.language = language;
        this.speedTracking = speedTracking;
        RecordVideo = recordVideo;
        this.shake_event = shake_event;
        UniqueId = uniqueId;
        LatestLat = latestLat;
        LatestLan = latestLan;
        Radius = radius;
    }

    /**
     * Leaves every field null for filling through the setters.
     */
    public UpdateTripWithPassengersReq() {
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getAuthToken() {
        return AuthToken;
    }

    public void setAuthToken(String authToken) {
        AuthToken = authToken;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public TripinfoData getTripinfo() {
        return tripinfo;
    }

    public void setTripinfo(TripinfoData tripinfo) {
        this.tripinfo = tripinfo;
    }

    public Integer getNumPassenger() {
        return numPassenger;
    }

    public void setNumPassenger(Integer numPassenger) {
        this.numPassenger = numPassenger;
    }

    public Integer getTripId() {
        return tripId;
    }

    public void setTripId(Integer tripId) {
        this.tripId = tripId;
    }

    public Boolean getTripend() {
        return isTripend;
    }

    public void setTripend(Boolean tripend) {
        isTripend = tripend;
    }

    public Evidence getEvidence() {
        return evidence;
    }

    public void setEvidence(Evidence evidence) {
        this.evidence = evidence;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public SpeedTracking getSpeedTracking() {
        return speedTracking;
    }

    public void setSpeedTracking(SpeedTracking speedTracking) {
        this.speedTracking = speedTracking;
    }

    public Boolean getRecordVideo() {
        return RecordVideo;
    }

    public void setRecordVideo(Boolean recordVideo) {
        RecordVideo = recordVideo;
    }

    public String getShake_event() {
        return shake_event;
    }

    public void setShake_event(String shake_event) {
        this.shake_event = shake_event;
    }

    public String getUniqueId() {
        return UniqueId;
    }

    public void setUniqueId(String uniqueId) {
        UniqueId = uniqueId;
    }

    public Double getLatestLat() {
        return LatestLat;
    }

    public void setLatestLat(Double latestLat) {
        LatestLat = latestLat;
    }

    public Double getLatestLan() {
        return LatestLan;
    }

    public void setLatestLan(Double latestLan) {
        LatestLan = latestLan;
    }

    public Double getRadius() {
        return Radius;
    }

    public void setRadius(Double radius) {
        Radius = radius;
    }
}
