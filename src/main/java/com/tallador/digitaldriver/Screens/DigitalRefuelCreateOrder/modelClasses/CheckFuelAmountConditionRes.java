/*
 * Holds the result of a fuel-amount condition check: the usual success flag, note and status text,
 * plus two separate boolean flags, hasCondition and hasConditionFleet.
 * CheckFuelAmountConditionResData wraps it under its Data field.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses;

public class CheckFuelAmountConditionRes {
    public Boolean Success;
    public String Note;
    public String Status;
    /**
     * Boxed Boolean, so it can be null as well as true or false, and unboxing a null in a
     * condition throws.
     */
    public Boolean hasCondition;
    public Boolean hasConditionFleet;

    /**
     * Assigns all five values directly in parameter order, with no validation.
     */
    public CheckFuelAmountConditionRes(Boolean success, String note, String status, Boolean hasCondition, Boolean hasConditionFleet) {
        Success = success;
        Note = note;
        Status = status;
        this.hasCondition = hasCondition;
        this.hasConditionFleet = hasConditionFleet;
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

    public Boolean getHasCondition() {
        return hasCondition;
    }

    public void setHasCondition(Boolean hasCondition) {
        this.hasCondition = hasCondition;
    }

    public Boolean getHasConditionFleet() {
        return hasConditionFleet;
    }

    public void setHasConditionFleet(Boolean hasConditionFleet) {
        this.hasConditionFleet = hasConditionFleet;
    }
}
