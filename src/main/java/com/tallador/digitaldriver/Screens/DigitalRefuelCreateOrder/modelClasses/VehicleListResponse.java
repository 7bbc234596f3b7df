/*
 * Holds a vehicle list result: the usual success flag, note and status, three boolean flags
 * (hasVehicle, hasDriver, isDriverAssignedToVehicle) and a list of VehicleInfoAlongWithDriver
 * entries. GetVehicleListResponse wraps it under its Data field. Each flag is a boxed Boolean, so
 * it can be null as well as true or false.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses;

import java.util.List;

public class VehicleListResponse {
    public Boolean Success;
    public String Note;
    public String Status;
    public Boolean hasVehicle;
    public Boolean hasDriver;
    /**
     * The getter and setter for this field drop the "is" prefix: they are
     * getDriverAssignedToVehicle and setDriverAssignedToVehicle.
     */
    public Boolean isDriverAssignedToVehicle;
    public List<VehicleInfoAlongWithDriver> list;

    /**
     * Assigns all seven values in parameter order with no checks; the list is kept by reference,
     * not copied.
     */
    public VehicleListResponse(Boolean success, String note, String status, Boolean hasVehicle, Boolean hasDriver, Boolean isDriverAssignedToVehicle, List<VehicleInfoAlongWithDriver> list) {
        Success = success;
        Note = note;
        Status = status;
        this.hasVehicle = hasVehicle;
        this.hasDriver = hasDriver;
        this.isDriverAssignedToVehicle = isDriverAssignedToVehicle;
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

    public Boolean getHasVehicle() {
        return hasVehicle;
    }

    public void setHasVehicle(Boolean hasVehicle) {
        this.hasVehicle = hasVehicle;
    }

    public Boolean getHasDriver() {
        return hasDriver;
    }

    public void setHasDriver(Boolean hasDriver) {
        this.hasDriver = hasDriver;
    }

    public Boolean getDriverAssignedToVehicle() {
        return isDriverAssignedToVehicle;
    }

    public void setDriverAssignedToVehicle(Boolean driverAssignedToVehicle) {
        isDriverAssignedToVehicle = driverAssignedToVehicle;
    }

    public List<VehicleInfoAlongWithDriver> getList() {
        return list;
    }

    public void setList(List<VehicleInfoAlongWithDriver> list) {
        this.list = list;
    }
}
