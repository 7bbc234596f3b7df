/*
 * Wraps a GetprofileRes under Data, set by the constructor or setData and read through getData.
 */
package com.tallador.digitaldriver.Screens.Userprofile.modelClasses;

public class GetprofileReq {

    private GetprofileRes Data;

    public GetprofileReq(GetprofileRes data) {
        Data = data;
    }

    public GetprofileRes getData() {
        return Data;
    }

    public void setData(GetprofileRes data) {
        Data = data;
    }
}
