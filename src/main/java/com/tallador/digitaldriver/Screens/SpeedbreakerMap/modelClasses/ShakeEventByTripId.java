/*
 * Plain data holder for an id and a latitude/longitude pair, carried in
 * UpdateSpeedbreakerMapReq.newList.
 */
package com.tallador.digitaldriver.Screens.SpeedbreakerMap.modelClasses;

public class ShakeEventByTripId {
    public Integer Id;
    public Double Latitude;
    public Double Longitude;
}
