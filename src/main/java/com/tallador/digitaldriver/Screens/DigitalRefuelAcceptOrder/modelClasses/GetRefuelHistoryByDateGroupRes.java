/*
 * Holds status, note, success and a list of dated amounts, which is null until filled.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses;

import java.util.List;

public class GetRefuelHistoryByDateGroupRes {

    public String Note;
    public String Status;
    public Boolean Success;

    public List<GetRefuelHistoryByDateGroup_Result> list = null;

}
