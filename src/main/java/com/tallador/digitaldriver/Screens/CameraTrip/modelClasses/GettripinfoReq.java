/*
 * Exposes a GettripinfoRes, held in a private Data field, through a getter only.
 */
package com.tallador.digitaldriver.Screens.CameraTrip.modelClasses;

public class GettripinfoReq {

    private GettripinfoRes Data;

    public GettripinfoRes getData() {
        return Data;
    }


}
