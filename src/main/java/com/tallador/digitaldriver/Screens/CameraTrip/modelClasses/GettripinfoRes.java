/*
 * Trip-list result as plain public fields: flags, note, status, an array of TripinfoList entries
 * and an average score.
 */
package com.tallador.digitaldriver.Screens.CameraTrip.modelClasses;

import com.tallador.digitaldriver.Screens.TripList.modelClasses.TripinfoList;

public class GettripinfoRes {

    public Boolean Success;
    public String Status;
    public String Note;
    public Boolean isMapShow;
    public TripinfoList[] triplist;
    public Double averageScore;

}
