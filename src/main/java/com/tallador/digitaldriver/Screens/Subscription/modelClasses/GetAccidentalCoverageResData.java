/*
 * Wraps a single GetAccidentalCoverageRes in a public Data field; the constructor and setData
 * store whatever they are given, null included.
 */
package com.tallador.digitaldriver.Screens.Subscription.modelClasses;

public class GetAccidentalCoverageResData {

    public GetAccidentalCoverageRes Data;

    public GetAccidentalCoverageResData(GetAccidentalCoverageRes data) {
        Data = data;
    }

    public GetAccidentalCoverageRes getData() {
        return Data;
    }

    public void setData(GetAccidentalCoverageRes data) {
        Data = data;
    }
}
