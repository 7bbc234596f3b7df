/*
 * Carries a success flag, a note, a status text and a list of AreaListResponse entries, and
 * GetAreaListResponseList wraps it under its Data field. The fields are public, so the getters and
 * setters are a second route to the same values rather than a guard around them.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses;

import java.util.List;

public class AreaListResponseList {
    public Boolean     Success;
    public String      Note;
    public String       Status;
    public List<AreaListResponse> list;

    /**
     * Stores each argument as given, with no copying or null checks, so the list field refers to
     * the caller's own list.
     */
    public AreaListResponseList(Boolean success, String note, String status, List<AreaListResponse> list) {
        Success = success;
        Note = note;
        Status = status;
        this.list = list;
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

    public List<AreaListResponse> getList() {
        return list;
    }

    public void setList(List<AreaListResponse> list) {
        this.list = list;
    }
}
