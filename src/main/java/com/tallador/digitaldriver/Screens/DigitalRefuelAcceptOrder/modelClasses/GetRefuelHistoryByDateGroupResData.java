/*
 * Wraps the refuel-history payload under one public Data field. The getter and setter read and
 * replace the same reference.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses;

public class GetRefuelHistoryByDateGroupResData {
    public GetRefuelHistoryByDateGroupRes Data;

    public GetRefuelHistoryByDateGroupResData(GetRefuelHistoryByDateGroupRes data) {
        Data = data;
    }

    public GetRefuelHistoryByDateGroupRes getData() {
        return Data;
    }

    public void setData(GetRefuelHistoryByDateGroupRes data) {
        Data = data;
    }
}
