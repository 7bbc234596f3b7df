/*
 * A fields-only payload: status fields plus a count and a list of traffic events.
 */
package com.tallador.digitaldriver.Screens.TrafficAlertModal;

import java.util.List;

public class GetTrafficEventsByRadiusMineRes {
    public Boolean Success;
    public String Note;
    public String Status;
    public Integer count;

    public List<RequestedTrafficEvents> trafficEvents;
}
