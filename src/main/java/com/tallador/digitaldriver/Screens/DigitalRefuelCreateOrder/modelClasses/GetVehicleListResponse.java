/*
 * Outer wrapper that holds a VehicleListResponse under Data; getData returns it unchanged, or null
 * if it was constructed with null.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses;

public class GetVehicleListResponse {
    public VehicleListResponse Data;

    public GetVehicleListResponse(VehicleListResponse data) {
        Data = data;
    }

    public VehicleListResponse getData() {
        return Data;
    }

    public void setData(VehicleListResponse data) {
        Data = data;
    }
}
