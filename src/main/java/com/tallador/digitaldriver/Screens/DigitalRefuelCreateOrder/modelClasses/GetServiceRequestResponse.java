/*
 * Outer wrapper that holds a ServiceRequestResponse under Data; getData returns it unchanged, or
 * null if it was constructed with null.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses;

public class GetServiceRequestResponse {
    public ServiceRequestResponse Data;

    public GetServiceRequestResponse(ServiceRequestResponse data) {
        Data = data;
    }

    public ServiceRequestResponse getData() {
        return Data;
    }

    public void setData(ServiceRequestResponse data) {
        Data = data;
    }
}
