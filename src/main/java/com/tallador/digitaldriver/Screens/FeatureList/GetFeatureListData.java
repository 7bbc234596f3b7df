/*
 * Outer wrapper holding a GetFeatureListRes under Data; GetFeatureList skips all handling when it
 * is null.
 */
package com.tallador.digitaldriver.Screens.FeatureList;

public class GetFeatureListData {
    public GetFeatureListRes Data;

    public GetFeatureListData(GetFeatureListRes data) {
        Data = data;
    }

    public GetFeatureListRes getData() {
        return Data;
    }

    public void setData(GetFeatureListRes data) {
        Data = data;
    }
}
