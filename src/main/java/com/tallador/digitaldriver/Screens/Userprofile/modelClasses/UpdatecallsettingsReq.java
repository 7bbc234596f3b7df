/*
 * Wraps an UpdatecallsettingsRes under Data; nothing here sets Data.
 */
package com.tallador.digitaldriver.Screens.Userprofile.modelClasses;

public class UpdatecallsettingsReq {

    private UpdatecallsettingsRes Data;

    public UpdatecallsettingsRes getData() {
        return Data;
    }

}
