/*
 * Wraps an UpdateprofileRes under Data; nothing here sets Data.
 */
package com.tallador.digitaldriver.Screens.Userprofile.modelClasses;

public class UpdateprofileReq {

    private UpdateprofileRes Data;

    public UpdateprofileRes getData() {
        return Data;
    }

}
