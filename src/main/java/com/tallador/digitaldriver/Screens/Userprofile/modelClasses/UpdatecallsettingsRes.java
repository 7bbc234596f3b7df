/*
 * Holds success, status, note and the CallsettingsParams, all nullable.
 */
package com.tallador.digitaldriver.Screens.Userprofile.modelClasses;

public class UpdatecallsettingsRes {

    public Boolean Success;
    public String Status;
    public String Note;
    public CallsettingsParams callsetting;
}
