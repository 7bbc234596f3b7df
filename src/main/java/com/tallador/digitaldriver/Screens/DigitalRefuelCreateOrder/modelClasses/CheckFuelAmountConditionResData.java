/*
 * Wraps a CheckFuelAmountConditionRes under a single Data field; the constructor stores whatever
 * it is given, including null.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses;

public class CheckFuelAmountConditionResData {
    public CheckFuelAmountConditionRes Data;


    public CheckFuelAmountConditionResData(CheckFuelAmountConditionRes data) {
        Data = data;
    }

    public CheckFuelAmountConditionRes getData() {
        return Data;
    }

    public void setData(CheckFuelAmountConditionRes data) {
        Data = data;
    }
}
