/*
 * Holds a sendFcmNotificationRes in a private Data field that has only a getter; nothing in this
 * class assigns it.
 */
package com.tallador.digitaldriver.GeneralModelClasses;

public class sendFcmNotificationReq {


    private sendFcmNotificationRes Data;

    public sendFcmNotificationRes getData() {
        return Data;
    }
}
