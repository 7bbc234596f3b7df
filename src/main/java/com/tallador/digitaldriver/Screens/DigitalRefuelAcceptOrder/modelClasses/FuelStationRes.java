/*
 * Holds a status, note, success flag and a station list, which is null until filled.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses;

import java.util.List;

public class FuelStationRes {
    public String Status;

    public String Note;

    public Boolean Success;

    public List<FuelStation> list = null;
}
