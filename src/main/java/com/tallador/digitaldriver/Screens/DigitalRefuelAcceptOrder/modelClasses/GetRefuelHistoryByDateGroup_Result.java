/*
 * One history entry: an amount paired with its date-time string.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses;

public class GetRefuelHistoryByDateGroup_Result {
    public Double amountTaka;
    public String orderDateTime;
}
