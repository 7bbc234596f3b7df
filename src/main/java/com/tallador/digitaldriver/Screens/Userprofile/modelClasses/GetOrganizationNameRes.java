/*
 * Holds success flag, status, note and organization code and name, all nullable.
 */
package com.tallador.digitaldriver.Screens.Userprofile.modelClasses;

public class GetOrganizationNameRes {

    public Boolean Success;
    public String Status;
    public String Note;
    public String organizationCode;
    public String organizationName;
}
