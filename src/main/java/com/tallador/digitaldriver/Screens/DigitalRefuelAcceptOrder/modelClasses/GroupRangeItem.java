/*
 * Pairs a display name with an integer value; both are set only in the constructor.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses;

public class GroupRangeItem {
    public String Name;
    public Integer Value;

    public GroupRangeItem(String Name, Integer value) {
        this.Name = Name;
        this.Value = value;


    }
}
