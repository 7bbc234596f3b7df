/*
 * A result with success, note and status plus a SpeedbreakerNegativeIdList value. The only
 * constructor takes all four in that order.
 */
package com.tallador.digitaldriver.GeneralModelClasses;

public class UpdateShakeEventsByCoordinatesRes {
    public UpdateShakeEventsByCoordinatesRes(Boolean success, String note, String status, String speedbreakerNegativeIdList) {
        Success = success;
        Note = note;
        Status = status;
        SpeedbreakerNegativeIdList = speedbreakerNegativeIdList;
    }

    public Boolean Success;
    public String Note;
    public String Status;
    /**
     * Held as one String rather than a collection, and this class does not split or parse it, so
     * any list structure stays in the raw text.
     */
    public String SpeedbreakerNegativeIdList;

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

    public String getSpeedbreakerNegativeIdList() {
        return SpeedbreakerNegativeIdList;
    }

    public void setSpeedbreakerNegativeIdList(String speedbreakerNegativeIdList) {
        SpeedbreakerNegativeIdList = speedbreakerNegativeIdList;
    }
}
