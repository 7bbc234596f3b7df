/*
 * Outer wrapper that holds a FuelPriceListResponse under Data; getData returns it unchanged, or
 * null if it was constructed with null.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses;

public class GetFuelPriceListResponse {
    public FuelPriceListResponse Data;

    public GetFuelPriceListResponse(FuelPriceListResponse data) {
        Data = data;
    }

    public FuelPriceListResponse getData() {
        return Data;
    }

    public void setData(FuelPriceListResponse data) {
        Data = data;
    }
}
