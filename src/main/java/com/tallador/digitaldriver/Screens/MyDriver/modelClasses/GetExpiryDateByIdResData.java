/*
 * Wraps one GetExpiryDateByIdRes as Data; read the date as getData().ExpiryDate only after
 * checking that getData() is not null.
 */
package com.tallador.digitaldriver.Screens.MyDriver.modelClasses;

public class GetExpiryDateByIdResData {
    private GetExpiryDateByIdRes Data;

    public GetExpiryDateByIdResData(GetExpiryDateByIdRes data) {
        Data = data;
    }

    public GetExpiryDateByIdRes getData() {
        return Data;
    }

    public void setData(GetExpiryDateByIdRes data) {
        Data = data;
    }
}
