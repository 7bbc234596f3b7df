/*
 * Wraps a CheckActivateRes under Data; nothing here sets Data.
 */
package com.tallador.digitaldriver.Screens.Userprofile.modelClasses;

public class CheckActivateReq {

    private CheckActivateRes Data;

    public CheckActivateRes getData() {
        return Data;
    }

}
