/*
 * Wraps one GetShakeThresholdDataRes under Data. The only constructor takes that payload, and null
 * is accepted.
 */
package com.tallador.digitaldriver.DebugApp.modelClasses;

public class GetShakeThresholdResData {
    public GetShakeThresholdDataRes Data;

    public GetShakeThresholdResData(GetShakeThresholdDataRes data) {
        Data = data;
    }

    public GetShakeThresholdDataRes getData() {
        return Data;
    }

    public void setData(GetShakeThresholdDataRes data) {
        Data = data;
    }
}
