/*
 * Wraps an order-list payload under one Data field, which is both public and reachable through the
 * getter and setter.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses;

public class GetFlexiFuelOrderListResponse {
    public FlexiFuelOrderListResponse Data;

    public GetFlexiFuelOrderListResponse( FlexiFuelOrderListResponse data) {
        Data = data;
    }

    public FlexiFuelOrderListResponse getData() {
        return Data;
    }

    public void setData( FlexiFuelOrderListResponse data) {
        Data = data;
    }
}
