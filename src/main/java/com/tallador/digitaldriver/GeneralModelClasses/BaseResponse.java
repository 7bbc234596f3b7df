/*
 * Carries a success flag, a note, a status text and a request id. The single constructor takes all
 * four in declaration order, and the getters and setters reach the same public fields.
 */
package com.tallador.digitaldriver.GeneralModelClasses;

public class BaseResponse {
    public Boolean Success;
    public String Note;
    public String Status;
    /**
     * As a boxed Integer this can be null, so callers need a null check before they unbox it.
     */
    public Integer RequestId;

    /**
     * There is no no-arg constructor, so each instance must be given all four values; null is
     * allowed for every one.
     */
    public BaseResponse(Boolean success, String note, String status, Integer requestId) {
        Success = success;
        Note = note;
        Status = status;
        RequestId = requestId;
    }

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

    public Integer getRequestId() {
        return RequestId;
    }

    public void setRequestId(Integer requestId) {
        RequestId = requestId;
    }
}
