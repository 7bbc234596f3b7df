/*
 * Wraps a station-list payload under one public Data field, also reachable through the getter and
 * setter.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses;

public class GetFuelStationRes {
    public FuelStationRes Data;

    public GetFuelStationRes(FuelStationRes data) {
        Data = data;
    }

    public FuelStationRes getData() {
        return Data;
    }

    public void setData(FuelStationRes data) {
        Data = data;
    }
}
