package com.tallador.digitaldriver.Screens.CameraTrip.modelClasses;

public class UpdatetripinfoReq {

    /**
     * No constructor or setter assigns Data, so getData returns null unless the field is filled by
     * reflection.
     */
    private UpdatetripinfoRes Data;

    public UpdatetripinfoRes getData() {
        return Data;
    }


}
