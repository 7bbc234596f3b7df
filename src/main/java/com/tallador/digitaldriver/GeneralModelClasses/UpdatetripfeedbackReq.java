/*
 * Holds an UpdatetripfeedbackRes in a private Data field that has only a getter, so this class
 * itself never assigns it.
 */
package com.tallador.digitaldriver.GeneralModelClasses;

public class UpdatetripfeedbackReq {


    private UpdatetripfeedbackRes Data;

    public UpdatetripfeedbackRes getData() {
        return Data;
    }
}
