/*
 * Holds evidenceItem records with the request's success flag, note and status.
 */
package com.tallador.digitaldriver.Screens.MyDriver.modelClasses;

import java.util.List;

public class evidenceListData {
    public List<evidenceItem> evidenceList;
    public String Note;
    public String Status;
    public Boolean Success;
}
