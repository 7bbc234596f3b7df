/*
 * Holds the record for one uploaded evidence file: trip and evidence ids, a detection time string,
 * a numeric file type, an inside flag and the file's URL. The fields are public and also have
 * getters and setters. saveUrl in uploadEvidenceImagesBasic fills every field through the setters
 * and then nests the object in an UpdateTripEvidenceReq.
 */
package com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses;

public class TripfileData {

    public TripfileData() {
    }

    public TripfileData(Integer TripId, String DetectionTime, Integer FileType, Boolean Inside, String Url, Integer EvidenceId) {

        this.TripId = TripId;
        this.DetectionTime = DetectionTime;
        this.FileType = FileType;
        this.Inside = Inside;
        this.Url = Url;
        this.EvidenceId = EvidenceId;
    }

    public Integer TripId;
    public String DetectionTime;
    /**
     * Receives the evidence type. sendPushToOnwer maps 1 to accident and 2 to threat.
     */
    public Integer FileType;
    /**
     * saveUrl always sets this to true.
     */
    public Boolean Inside;
    /**
     * Full public URL of the uploaded video, including the file name.
     */
    public String Url;
    public Integer EvidenceId;

    public Integer getTripId() {
        return TripId;
    }

    public void setTripId(Integer TripId) {
        this.TripId = TripId;
    }

    public String getDetectionTime() {
        return DetectionTime;
    }

    public void setDetectionTime(String DetectionTime) {
        this.DetectionTime = DetectionTime;
    }

    public Integer getFileType() {
        return FileType;
    }

    public void setFileType(Integer FileType) {
        this.FileType = FileType;
    }

    public Boolean getInside() {
        return Inside;
    }

    public void setInside(Boolean Inside) {
        this.Inside = Inside;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String Url) {
        this.Url = Url;
    }

    public Integer getEvidenceId() {
        return EvidenceId;
    }

    public void setEvidenceId(Integer EvidenceId) {
        this.EvidenceId = EvidenceId;
    }

}
