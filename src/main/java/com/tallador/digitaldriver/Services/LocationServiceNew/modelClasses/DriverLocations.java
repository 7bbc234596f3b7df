package com.tallador.digitaldriver.Services.LocationServiceNew.modelClasses;

import com.google.firebase.firestore.GeoPoint;

/**
 * The Firestore document driverLocations/<phone>: the driver's last position in field "coords".
 */
public class DriverLocations {
    private GeoPoint coords;

    public DriverLocations() {
    }

    public GeoPoint getCoords() {
        return coords;
    }

    public void setCoords(GeoPoint coords) {
        this.coords = coords;
    }
}
