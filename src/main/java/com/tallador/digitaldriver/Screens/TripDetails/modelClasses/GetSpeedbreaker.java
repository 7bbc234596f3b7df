/*
 * Carries SpeedbreakerData as a string with Success, Note and Status.
 */
package com.tallador.digitaldriver.Screens.TripDetails.modelClasses;

public class GetSpeedbreaker {
    public String SpeedbreakerData;
    public Boolean Success;
    public String Note;
    public String Status;
}
