/*
 * Describes one trip: counts of speeding, speed breaker, passenger, drowsiness and phone events,
 * maximum speed, score, distance and evidence details, with speed, road and route data kept as
 * strings.
 */
package com.tallador.digitaldriver.Screens.MyDriver.modelClasses;

public class driverTripItem {
    public Integer id;
    public Integer userid;
    public String tripdatetime;
    public Integer SpeedbreakerCount;
    public Integer numMaxSpeed;
    public Float maxSpeed;
    public Integer numPassenger;
    public Integer numDrowsiness;
    public Integer numPhone;
    public String Url;
    /**
     * An Integer, unlike the Boolean flags beside it, so it is compared by value rather than used
     * directly as a condition.
     */
    public Integer HasEvidence;
    public Boolean RecordVideo;
    public String triplength;
    public Boolean isRunning;
    public String speedString;
    public String roadString;
    public String routeString;
    public Float tripscore;
    public Float userAverageScore;
    public Boolean isAccident;
    public Float FaceAvailablePercentage;
    public Boolean Inside;
    public Float Distance;
    public Integer TotalList;
    public Integer FileType;
    public String DetectionTime;
}
