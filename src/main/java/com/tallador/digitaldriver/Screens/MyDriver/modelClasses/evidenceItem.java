/*
 * Describes one evidence record of a trip: its time, type, folder URL, whether video was recorded,
 * the video count and a list total.
 */
package com.tallador.digitaldriver.Screens.MyDriver.modelClasses;

public class evidenceItem {
    public Integer id;
    public Integer TripId;
    public String EvidenceTime;
    public Integer EvidenceType;
    public String FolderUrl;
    public Boolean IsVideoRecord;
    public Integer VideoCount;
    public Integer TotalList;
}
