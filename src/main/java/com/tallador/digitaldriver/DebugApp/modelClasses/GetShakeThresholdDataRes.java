/*
 * Holds a result made of a success flag, a note, a status text and five Double values: accident,
 * speed breaker, minishake and speed-breake-sure thresholds, plus a maximum distance in meters. An
 * instance is built either empty, leaving every field null, or with all eight values at once. Each
 * getter and setter pair reads and writes one public field directly, so code may use either route.
 * The constructor's parameter order does not match the order in which the fields are declared.
 */
package com.tallador.digitaldriver.DebugApp.modelClasses;

public class GetShakeThresholdDataRes {

    /**
     * Leaves all eight fields null until the setters or direct field writes fill them.
     */
    public GetShakeThresholdDataRes() {
    }

    /**
     * Values bind by position, with the sure threshold seventh and the max distance eighth.
     * Swapping two Double arguments still compiles but stores each value under the other field.
     */
    public GetShakeThresholdDataRes(Boolean success, String note, String status, Double accidentThreshold, Double speedBreakerThreshold, Double minishakeThreshold, Double speedBreakeSureThreshold, Double speedbreakerMaxDistanceInMeter) {
        Success = success;
        Note = note;
        Status = status;
        AccidentThreshold = accidentThreshold;
        SpeedBreakerThreshold = speedBreakerThreshold;
        MinishakeThreshold = minishakeThreshold;
        SpeedBreakeSureThreshold = speedBreakeSureThreshold;
        SpeedbreakerMaxDistanceInMeter = speedbreakerMaxDistanceInMeter;
    }

    /**
     * The fields are boxed types, so any of them can be null, and unboxing a null into a double or
     * boolean throws NullPointerException.
     */
    public Boolean Success;
    public String Note;
    public String Status;
    public Double AccidentThreshold;
    public Double SpeedBreakerThreshold;
    public Double MinishakeThreshold;
    /**
     * Declared ahead of SpeedBreakeSureThreshold, which is the reverse of the constructor's
     * parameter order.
     */
    public Double SpeedbreakerMaxDistanceInMeter;
    public Double SpeedBreakeSureThreshold;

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


    public Double getAccidentThreshold() {
        return AccidentThreshold;
    }

    public void setAccidentThreshold(Double accidentThreshold) {
        AccidentThreshold = accidentThreshold;
    }

    public Double getSpeedBreakerThreshold() {
        return SpeedBreakerThreshold;
    }

    public void setSpeedBreakerThreshold(Double speedBreakerThreshold) {
        SpeedBreakerThreshold = speedBreakerThreshold;
    }

    public Double getMinishakeThreshold() {
        return MinishakeThreshold;
    }

    public void setMinishakeThreshold(Double minishakeThreshold) {
        MinishakeThreshold = minishakeThreshold;
    }

    public Double getSpeedbreakerMaxDistanceInMeter() {
        return SpeedbreakerMaxDistanceInMeter;
    }

    public void setSpeedbreakerMaxDistanceInMeter(Double speedbreakerMaxDistanceInMeter) {
        SpeedbreakerMaxDistanceInMeter = speedbreakerMaxDistanceInMeter;
    }

    /**
     * The accessor names keep the field's "SpeedBreakeSure" spelling, so searches for
     * "SpeedBreaker" miss them.
     */
    public Double getSpeedBreakeSureThreshold() {
        return SpeedBreakeSureThreshold;
    }

    public void setSpeedBreakeSureThreshold(Double speedBreakeSureThreshold) {
        SpeedBreakeSureThreshold = speedBreakeSureThreshold;
    }
}
