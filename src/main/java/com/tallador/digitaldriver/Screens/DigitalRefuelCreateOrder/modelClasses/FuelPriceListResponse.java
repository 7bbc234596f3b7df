/*
 * Holds a fuel price list result: a success flag, a note, a status text and a list of VmFuelPrice
 * entries. GetFuelPriceListResponse wraps it under its Data field.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses;

import java.util.List;

public class FuelPriceListResponse {
    public Boolean Success;
    public String Note;
    public String Status;
    public List<VmFuelPrice> list;

    /**
     * Keeps the list reference without copying, so later changes to the caller's list show through
     * getList.
     */
    public FuelPriceListResponse(Boolean success, String note, String status, List<VmFuelPrice> list) {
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

    public List<VmFuelPrice> getList() {
        return list;
    }

    public void setList(List<VmFuelPrice> list) {
        this.list = list;
    }
}
