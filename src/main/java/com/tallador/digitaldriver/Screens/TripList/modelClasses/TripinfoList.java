/*
 * Holds the same trip values as Listitem as public fields only, with no constructor or accessors.
 */
package com.tallador.digitaldriver.Screens.TripList.modelClasses;

public class TripinfoList {
    /**
     * Unlike Listitem's Integer id, this primitive int cannot be null and defaults to 0.
     */
    public int id;
    public String numDrowsiness;
    public String numPhone;
    public String tripscore;
    public String triplength;
    public String tripdatetime;
    public Integer numPassenger;
    public Double maxSpeed;
    public String routeSpeedString;
    public String roadString;
    public String speedString;
    public Boolean isAccident;
    public Integer EvidenceType;
    public String EvidenceTime;
    public Integer EvidenceId;
    public Integer TotalList;
    public Integer numMaxSpeed;
    public Float Distance;
    public Float FaceAvailablePercentage;
    public Float LocationAvailablePercentage;
    public Integer totalShakeCount;
    public String routeString;
    public Boolean RecordVideo;
    public String FolderUrl;
    public Integer SpeedbreakerCount;
}
