/*
 * Wraps a GetOrganizationNameRes under Data; nothing here sets Data.
 */
package com.tallador.digitaldriver.Screens.Userprofile.modelClasses;

public class GetOrganizationNameReq {

    private GetOrganizationNameRes Data;

    public GetOrganizationNameRes getData() {
        return Data;
    }

}
