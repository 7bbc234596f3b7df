/*
 * Wraps a single DrivingTrendRes in a field named Data, set through the constructor or setData and
 * read back by getData.
 */
package com.tallador.digitaldriver.Screens.Insight.modelClasses;

public class DrivingTrendResData {

    public DrivingTrendRes Data;

    public DrivingTrendResData(DrivingTrendRes res) {
        Data = res;
    }

    public DrivingTrendRes getData() {
        return Data;
    }

    public void setData(DrivingTrendRes res) {
        Data = res;
    }
}
