/*
 * Inner service-list result; callers read Success, services, and Note for AUTH_FAILED.
 */
package com.tallador.digitaldriver.Screens.TalladorServices;

import java.util.List;

public class GetTalladorServicesRes {
    public Boolean Success;
    public List<Service> services;
    public String Note;
    public String Status;
}
