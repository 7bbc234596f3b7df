/*
 * Holds one driver lookup result: a success flag, note and status text, and the driver's id, phone
 * and name. Each field is public and also has a getter and setter that read or write it directly,
 * so both routes see the same value.
 */
package com.tallador.digitaldriver.Screens.MyDriver.modelClasses;

public class GetDriverRes {
    public Boolean Success;
    public String Note;
    public String Status;
    public Integer DriverId;
    public String DriverPhone;
    public String DriverName;

    /**
     * Copies each argument into its field with no checks; all fields are boxed types, so any of
     * them may stay null.
     */
    public GetDriverRes(Boolean success, String note, String status, Integer driverId, String driverPhone, String driverName) {
        Success = success;
        Note = note;
        Status = status;
        DriverId = driverId;
        DriverPhone = driverPhone;
        DriverName = driverName;
    }

    /**
     * Returns a Boolean that may be null, so unboxing it directly in a condition throws
     * NullPointerException when no flag was set.
     */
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

    public Integer getDriverId() {
        return DriverId;
    }

    public void setDriverId(Integer driverId) {
        DriverId = driverId;
    }

    public String getDriverPhone() {
        return DriverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        DriverPhone = driverPhone;
    }

    public String getDriverName() {
        return DriverName;
    }

    public void setDriverName(String driverName) {
        DriverName = driverName;
    }
}
