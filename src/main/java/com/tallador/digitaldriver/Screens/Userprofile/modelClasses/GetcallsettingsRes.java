/*
 * Holds success, status, note and a nested CallsettingsParams, all nullable.
 */
package com.tallador.digitaldriver.Screens.Userprofile.modelClasses;

public class GetcallsettingsRes {

    public Boolean Success;
    public String Status;
    public String Note;
    public CallsettingsParams callsetting;

}
