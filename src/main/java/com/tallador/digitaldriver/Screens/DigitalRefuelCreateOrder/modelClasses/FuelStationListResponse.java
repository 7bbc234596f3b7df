/*
 * Holds one fuel station entry as a display label and an integer value.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses;

public class FuelStationListResponse {
    public String label;
    public Integer value;
}
