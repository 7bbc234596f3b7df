/*
 * Wraps a GetcallsettingsRes under Data, readable only through getData.
 */
package com.tallador.digitaldriver.Screens.Userprofile.modelClasses;

public class GetcallsettingsReq {

    private GetcallsettingsRes Data;

    public GetcallsettingsRes getData() {
        return Data;
    }
}
