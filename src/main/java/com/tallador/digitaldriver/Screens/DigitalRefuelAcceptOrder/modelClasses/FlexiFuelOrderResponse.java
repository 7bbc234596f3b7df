/*
 * Plain holder for one flexi-fuel order: its id, fuel type and Bengali name, city and area,
 * amount, time, completion flag and proof fields.
 */
package com.tallador.digitaldriver.Screens.DigitalRefuelAcceptOrder.modelClasses;

public class FlexiFuelOrderResponse {
    public Integer orderId;
    public String fuelType;
    public String city;
    public Integer areaId;
    public String area;
    public Float amountTaka;
    public String orderDateTime;
    public String fuelTypeBengaliName;
    public Boolean isCompleted;
    public String odometerImage;
    public String fuelFillingProof;
    public String fuelStationIds;

}
