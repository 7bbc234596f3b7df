/*
 * Outer wrapper that holds a FuelStationListResponseList under Data; getData returns it unchanged,
 * or null if it was constructed with null.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses;

public class GetFuelStationListResponseList {
    public FuelStationListResponseList Data;

    public GetFuelStationListResponseList(FuelStationListResponseList data) {
        Data = data;
    }

    public FuelStationListResponseList getData() {
        return Data;
    }

    public void setData(FuelStationListResponseList data) {
        Data = data;
    }
}
