/*
 * Holds one fuel price entry: value, label, description, unit name, a Float price per unit, and
 * Bn-prefixed label and description.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses;

public class VmFuelPrice {
    public String       Value;
    public String       Label;
    public String       Description;
    public String       UnitName;
    public Float              PricePerUnit;
    public String       BnDescription;
    public String       BnLabel;
}
