/*
 * Holds one area entry as a display label and an integer value.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses;

public class AreaListResponse {
    public String label;
    public Integer value;
}
