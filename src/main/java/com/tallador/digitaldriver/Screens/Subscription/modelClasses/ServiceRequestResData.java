/*
 * Wraps one ServiceRequestRes in a public Data field; the constructor and setData store the
 * reference unchanged, null included.
 */
package com.tallador.digitaldriver.Screens.Subscription.modelClasses;

public class ServiceRequestResData {

    public ServiceRequestRes Data;

    public ServiceRequestResData(ServiceRequestRes data) {
        Data = data;
    }

    public ServiceRequestRes getData() {
        return Data;
    }

    public void setData(ServiceRequestRes data) {
        Data = data;
    }
}
