/*
 * Wraps a getStaticConfigurationsRes in one public Data field. The constructor sets it, and the
 * getter and setter also read and replace it.
 */
package com.tallador.digitaldriver.Screens.Subscription.PackageType.models;

public class getStaticConfigurationsData {

    public getStaticConfigurationsRes getData() {
        return Data;
    }

    public void setData(getStaticConfigurationsRes data) {
        Data = data;
    }

    public getStaticConfigurationsRes Data;


    public getStaticConfigurationsData(getStaticConfigurationsRes data) {
        Data = data;
    }
    
}
