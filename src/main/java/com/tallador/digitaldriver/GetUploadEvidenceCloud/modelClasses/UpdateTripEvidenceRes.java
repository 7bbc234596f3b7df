/*
 * Result returned by the trip-evidence update call: a Success flag, a Note and a Status string.
 * saveUrl deletes the local video when Success is true. When Note equals "AUTH_FAILED", it
 * refreshes the token and retries once.
 */
package com.tallador.digitaldriver.GetUploadEvidenceCloud.modelClasses;

public class UpdateTripEvidenceRes {

    public UpdateTripEvidenceRes(Boolean Success, String Note, String Status) {

        this.Success = Success;
        this.Note = Note;
        this.Status = Status;
    }

    public Boolean Success;
    public String Note;
    public String Status;

    public Boolean getSuccess() {
        return Success;
    }

    public void setSuccess(Boolean Success) {
        this.Success = Success;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String Note) {
        this.Note = Note;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

}
