/*
 * Request body for the trip-evidence update call. It carries the caller's phone, auth token and
 * API key, one TripfileData, the evidence folder URL, and accident and threat flags with their
 * time strings. saveUrl builds it with the no-arg constructor and setters. It sets only the
 * identity fields, the trip file and the folder URL, so the four accident and threat fields stay
 * null on that path. When a call returns AUTH_FAILED, saveUrl rebuilds the request from scratch,
 * which picks up the refreshed token stored in Singleton.
 */
package com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses;

public class UpdateTripEvidenceReq {

    public UpdateTripEvidenceReq() {
    }

    public UpdateTripEvidenceReq(String Phone, String AuthToken, String apiKey, TripfileData tripFile, String FolderUrl
    , Boolean isAccidentDetected, String accidentDetectedDatetime, Boolean isThreatDetected, String threatDetectedDatetime) {

        this.Phone = Phone;
        this.AuthToken = AuthToken;
        this.apiKey = apiKey;
        this.tripFile = tripFile;
        this.FolderUrl = FolderUrl;
        this.isAccidentDetected = isAccidentDetected;
        this.accidentDetectedDatetime = accidentDetectedDatetime;
        this.isThreatDetected = isThreatDetected;
        this.threatDetectedDatetime = threatDetectedDatetime;
    }

    /**
     * Sent as stored. saveUrl separately strips this value's first character when it builds
     * storage paths.
     */
    public String Phone;
    public String AuthToken;
    public String apiKey;
    public TripfileData tripFile;
    /**
     * Same URL as the trip file's Url but without the trailing file name.
     */
    public String FolderUrl;
    public Boolean isAccidentDetected;
    public String accidentDetectedDatetime;
    public Boolean isThreatDetected;
    public String threatDetectedDatetime;

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public String getAuthToken() {
        return AuthToken;
    }

    public void setAuthToken(String AuthToken) {
        this.AuthToken = AuthToken;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public TripfileData getTripFile() {
        return tripFile;
    }

    public void setTripFile(TripfileData tripFile) {
        this.tripFile = tripFile;
    }

    public String getFolderUrl() {
        return FolderUrl;
    }

    public void setFolderUrl(String FolderUrl) {
        this.FolderUrl = FolderUrl;
    }

    /**
     * The getter and setter drop the "is" prefix that the field itself keeps.
     */
    public Boolean getAccidentDetected() {
        return isAccidentDetected;
    }

    public void setAccidentDetected(Boolean accidentDetected) {
        isAccidentDetected = accidentDetected;
    }

    public String getAccidentDetectedDatetime() {
        return accidentDetectedDatetime;
    }

    public void setAccidentDetectedDatetime(String accidentDetectedDatetime) {
        this.accidentDetectedDatetime = accidentDetectedDatetime;
    }

    public Boolean getThreatDetected() {
        return isThreatDetected;
    }

    public void setThreatDetected(Boolean threatDetected) {
        isThreatDetected = threatDetected;
    }

    public String getThreatDetectedDatetime() {
        return threatDetectedDatetime;
    }

    public void setThreatDetectedDatetime(String threatDetectedDatetime) {
        this.threatDetectedDatetime = threatDetectedDatetime;
    }
}
