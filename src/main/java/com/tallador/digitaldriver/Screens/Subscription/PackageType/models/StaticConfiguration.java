/*
 * Plain data holder for one configuration entry: id, type, name, value and an active flag.
 */
package com.tallador.digitaldriver.Screens.Subscription.PackageType.models;

public class StaticConfiguration {
    public Integer Id;
    public String ConfigurationType;
    public String ConfigurationName;
    public String ConfigurationValue;
    public Boolean IsActive;
}
