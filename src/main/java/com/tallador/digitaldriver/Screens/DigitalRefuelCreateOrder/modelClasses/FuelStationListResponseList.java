/*
 * Carries a success flag, a note, a status text and a list of FuelStationListResponse entries, and
 * GetFuelStationListResponseList wraps it under its Data field. The fields are public, so the
 * getters and setters are a second route to the same values rather than a guard around them.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses;

import java.util.List;

public class FuelStationListResponseList {
    public Boolean     Success;
    public String      Note;
    public String      Status;
    public List<FuelStationListResponse> list;

    /**
     * Stores each argument as given, with no copying or null checks, so the list field is the
     * caller's own list.
     */
    public FuelStationListResponseList(Boolean success, String note, String status, List<FuelStationListResponse> list) {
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

    public List<FuelStationListResponse> getList() {
        return list;
    }

    public void setList(List<FuelStationListResponse> list) {
        this.list = list;
    }
}
