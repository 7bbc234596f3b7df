/*
 * Plain public success, note and status fields; there are no accessors and no constructor beyond
 * the default one.
 */
package com.tallador.digitaldriver.GeneralModelClasses;

public class sendFcmNotificationRes {

    public Boolean Success;
    public String Note;
    public String Status;
}
