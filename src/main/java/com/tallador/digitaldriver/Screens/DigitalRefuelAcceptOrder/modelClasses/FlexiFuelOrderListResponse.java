/*
 * Plain holder for a page of flexi-fuel orders, with totals and a status, note and success flag.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses;

import java.util.List;

public class FlexiFuelOrderListResponse {
    public Integer value;
    public Double totalPrice;
    public Integer totalOrder;
    public String Status;
    public String Note;
    public Boolean Success;
    public String label;
    public List<FlexiFuelOrderResponse> list = null;
}
