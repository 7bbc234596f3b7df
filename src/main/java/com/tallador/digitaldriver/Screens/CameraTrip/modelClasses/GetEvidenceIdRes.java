/*
 * Result of an evidence request: a success flag, note, status text, and the TripId and EvidenceId
 * it returns. Each value can be read and replaced through a getter and setter.
 */
package com.tallador.digitaldriver.Screens.CameraTrip.modelClasses;

public class GetEvidenceIdRes {

    /**
     * This is the only constructor, so an instance needs all five values at once, though any of
     * them may be null. There is no empty constructor.
     */
    public GetEvidenceIdRes(Boolean success, String note, String status, Integer tripId, Integer evidenceId) {
        Success = success;
        Note = note;
        Status = status;
        TripId = tripId;
        EvidenceId = evidenceId;
    }

    public Boolean Success;
    public String Note;
    public String Status;
    public Integer TripId;
    public Integer EvidenceId;

    public Boolean getSuccess() {
        return Success;
    }

    public void setSuccess(Boolean success) {
        Success = success;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public Integer getTripId() {
        return TripId;
    }

    public void setTripId(Integer tripId) {
        TripId = tripId;
    }

    public Integer getEvidenceId() {
        return EvidenceId;
    }

    public void setEvidenceId(Integer evidenceId) {
        EvidenceId = evidenceId;
    }
}
