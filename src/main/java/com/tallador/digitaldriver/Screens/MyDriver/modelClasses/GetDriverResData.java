/*
 * Wraps one GetDriverRes as Data; callers reach the driver fields through getData(), which returns
 * null if none was given.
 */
package com.tallador.digitaldriver.Screens.MyDriver.modelClasses;

public class GetDriverResData {
    private GetDriverRes Data;

    public GetDriverResData(GetDriverRes data) {
        Data = data;
    }

    public GetDriverRes getData() {
        return Data;
    }

    public void setData(GetDriverRes data) {
        Data = data;
    }
}
