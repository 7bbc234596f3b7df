/*
 * Wraps one SaveTrafficResponseRes under Data, which is set through the constructor or setData.
 */
package com.tallador.digitaldriver.GeneralModelClasses;

public class SaveTrafficResponseResData {
    public SaveTrafficResponseRes Data ;

    public SaveTrafficResponseResData(SaveTrafficResponseRes data) {
        Data = data;
    }

    public SaveTrafficResponseRes getData() {
        return Data;
    }

    public void setData(SaveTrafficResponseRes data) {
        Data = data;
    }
}
