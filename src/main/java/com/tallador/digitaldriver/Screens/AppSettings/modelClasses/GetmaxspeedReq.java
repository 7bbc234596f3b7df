/*
 * Holds a GetmaxspeedRes in a private Data field that is exposed only through a getter.
 */
package com.tallador.digitaldriver.Screens.AppSettings.modelClasses;

public class GetmaxspeedReq {

    private GetmaxspeedRes Data;

    public GetmaxspeedRes getData() {
        return Data;
    }


}
