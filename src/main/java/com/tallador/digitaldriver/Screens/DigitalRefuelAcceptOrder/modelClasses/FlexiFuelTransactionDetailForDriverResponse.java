/*
 * Plain holder for a driver's transaction detail: two image fields, status, note, success and
 * owner-verification flags.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses;

public class FlexiFuelTransactionDetailForDriverResponse {
    public String fuelFillingProof;
    public String odometerImage;
    public String Status;
    public String Note;
    public Boolean Success;
    public Boolean isVerifiedByCarOwner;

}
