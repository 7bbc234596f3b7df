/*
 * Holds the outcome of saving a traffic response: the usual success flag, note and status, plus
 * two separate Boolean flags for "already confirmed" and "respond success". The only way to build
 * one is the five-argument constructor, and the getters and setters read and write the same public
 * fields.
 */
package com.tallador.digitaldriver.GeneralModelClasses;

public class SaveTrafficResponseRes {
    /**
     * The parameters are positional, with the two extra Booleans last; passing them in swapped
     * order compiles but stores each in the other's field.
     */
    public SaveTrafficResponseRes(Boolean success, String note, String status, Boolean alreadyConfirmed, Boolean respondSuccess) {
        Success = success;
        Note = note;
        Status = status;
        AlreadyConfirmed = alreadyConfirmed;
        RespondSuccess = respondSuccess;
    }
    public Boolean Success;
    public String Note;
    public String Status;
    /**
     * These flags are independent of Success, so a response can report Success true while either
     * of them is false or null.
     */
    public Boolean AlreadyConfirmed;
    public Boolean RespondSuccess;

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

    public Boolean getAlreadyConfirmed() {
        return AlreadyConfirmed;
    }

    public void setAlreadyConfirmed(Boolean alreadyConfirmed) {
        AlreadyConfirmed = alreadyConfirmed;
    }

    public Boolean getRespondSuccess() {
        return RespondSuccess;
    }

    public void setRespondSuccess(Boolean respondSuccess) {
        RespondSuccess = respondSuccess;
    }
}
