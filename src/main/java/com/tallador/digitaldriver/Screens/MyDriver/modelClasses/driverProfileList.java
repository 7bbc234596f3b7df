/*
 * Holds a list of driverProfile entries with the request's success flag, note and status.
 */
package com.tallador.digitaldriver.Screens.MyDriver.modelClasses;

import java.util.List;

public class driverProfileList {
    public List<driverProfile> list;
    public Boolean Success;
    public String Note;
    public String Status;

}
