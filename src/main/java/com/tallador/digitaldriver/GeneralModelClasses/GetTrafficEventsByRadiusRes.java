/*
 * A result with success, note and status, plus a count and a list of TrafficEvent. Nothing here
 * keeps count equal to the list's size.
 */
package com.tallador.digitaldriver.GeneralModelClasses;

import java.util.List;

public class GetTrafficEventsByRadiusRes {
    public Boolean Success;
    public String Note;
    public String Status;
    public Integer count;
    public List<TrafficEvent> trafficEvents;
}
