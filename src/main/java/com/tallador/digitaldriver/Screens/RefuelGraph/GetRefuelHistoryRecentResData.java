/*
 * Wraps one GetRefuelHistoryRecentRes as Data; the constructor and setter store it unchecked, so
 * getData() may return null.
 */
package com.tallador.digitaldriver.Screens.RefuelGraph;

public class GetRefuelHistoryRecentResData {
    public GetRefuelHistoryRecentRes Data;

    public GetRefuelHistoryRecentResData(GetRefuelHistoryRecentRes data) {
        Data = data;
    }

    public GetRefuelHistoryRecentRes getData() {
        return Data;
    }

    public void setData(GetRefuelHistoryRecentRes data) {
        Data = data;
    }
}
