/*
 * Wraps one evidenceListData as Data, so the evidence list is reached through
 * getData().evidenceList.
 */
package com.tallador.digitaldriver.Screens.MyDriver.modelClasses;

public class evidenceListDataRes {
    public evidenceListData Data;

    public evidenceListDataRes(evidenceListData data) {
        Data = data;
    }

    public evidenceListData getData() {
        return Data;
    }

    public void setData(evidenceListData data) {
        Data = data;
    }
}
