/*
 * Plain data holder for a subscription package: id, name, price text and a list of properties.
 */
package com.tallador.digitaldriver.Screens.Subscription.PackageType.models;

public class PackageTypeModel {
    public Integer Id;
    public String Name;
    public String Price;
    public String[] Properties;
}
