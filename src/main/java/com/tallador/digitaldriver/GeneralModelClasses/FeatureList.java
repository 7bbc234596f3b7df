/*
 * Describes one feature by an id and three name variants, with separate free and paid flags for
 * cars and bikes.
 */
package com.tallador.digitaldriver.GeneralModelClasses;

public class FeatureList {
    public Integer Id;
    public String  Name;
    public String  EnName;
    public String  BnName;
    public Boolean IsCarFree;
    public Boolean IsCarPaid;
    public Boolean IsBikeFree;
    public Boolean IsBikePaid;
}
