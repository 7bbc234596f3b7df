/*
 * Result of an expiry lookup: success flag, note, status and the expiry date as unparsed text.
 */
package com.tallador.digitaldriver.Screens.MyDriver.modelClasses;

public class GetExpiryDateByIdRes {
    public Boolean Success;
    public String Note;
    public String Status;
    public String ExpiryDate;
}
