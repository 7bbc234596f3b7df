/*
 * Groups a trip list with the user's average score, total trip count, a map flag and the request's
 * success, note and status.
 */
package com.tallador.digitaldriver.Screens.MyDriver.modelClasses;

import java.util.List;

public class driverTriplist {
    public List<driverTripItem> triplist;
    public Float userAverageScore;
    public Integer totalTrip;
    public String Note;
    public String Status;
    public Boolean Success;
    public Boolean isMapShow;
}
