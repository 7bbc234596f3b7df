/*
 * Wraps a driver's transaction detail under one Data field. The field is public, so the getter and
 * setter are just one of two ways to reach it.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses;

public class GetFlexiFuelTransactionDetailForDriverResponse {
    public FlexiFuelTransactionDetailForDriverResponse Data;

    public GetFlexiFuelTransactionDetailForDriverResponse(FlexiFuelTransactionDetailForDriverResponse data) {
        Data = data;
    }

    public FlexiFuelTransactionDetailForDriverResponse getData() {
        return Data;
    }

    public void setData(FlexiFuelTransactionDetailForDriverResponse data) {
        Data = data;
    }
}
