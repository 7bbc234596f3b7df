/*
 * Holds a service request result: success flag, note, status and the request id.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses;

public class ServiceRequestResponse {
    public Boolean Success;
    public String Note;
    public String Status;
    public Integer RequestId;
}
