/*
 * One record holding two integer ids, a longitude and latitude, minimum, maximum and final g-force
 * as Floats, an integer event type, feedback and verified markers as Integers rather than
 * Booleans, and a Double distance.
 */
package com.tallador.digitaldriver.GeneralModelClasses;

public class SpeedbreakerByDistance {

    public Integer Id;
    public Integer DB_Id;
    public Double Longitude;
    public Double Latitude;

    public Float MinValue;
    public Float MaxValue;
    public Float FinalGforce;
    public Integer EventType;
    public Integer IsFeedback;
    public Integer IsVerified;

    public Double Distance;
}
