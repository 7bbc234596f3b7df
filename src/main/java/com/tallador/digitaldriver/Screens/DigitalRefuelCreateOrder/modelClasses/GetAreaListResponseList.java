/*
 * Outer wrapper that holds an AreaListResponseList under Data; getData returns it unchanged, or
 * null if it was constructed with null.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelCreateOrder.modelClasses;

public class GetAreaListResponseList {
    public AreaListResponseList Data;

    public GetAreaListResponseList(AreaListResponseList data) {
        Data = data;
    }

    public AreaListResponseList getData() {
        return Data;
    }

    public void setData(AreaListResponseList data) {
        Data = data;
    }
}
