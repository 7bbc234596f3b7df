/*
 * Plain data holder for an ordered package, with a name, a price string and an array of property
 * strings.
 */
package com.tallador.digitaldriver.Screens.Subscription.PackageOrder.models;

public class PackageOrderModel {

    public String Name;

    public String Price;

    public String[] Properties;

}
