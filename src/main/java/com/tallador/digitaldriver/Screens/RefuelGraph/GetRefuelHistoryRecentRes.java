/*
 * Holds recent refuel history as date-grouped rows, with the covered from and to dates as strings,
 * a total order count and the request's success flag, note and status.
 */
package com.tallador.digitaldriver.Screens.RefuelGraph;

import com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses.GetRefuelHistoryByDateGroup_Result;

import java.util.List;

public class GetRefuelHistoryRecentRes {
    public List<GetRefuelHistoryByDateGroup_Result> list;
    public String fromDate;
    public String toDate;
    public Boolean Success;
    public String Note;
    public String Status;
    public Integer totalOrder;
}
