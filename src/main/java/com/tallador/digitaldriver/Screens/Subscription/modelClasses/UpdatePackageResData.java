/*
 * Wraps one UpdatePackageRes; unlike the other wrappers its Data field is private, so only getData
 * and setData reach it.
 */
package com.tallador.digitaldriver.Screens.Subscription.modelClasses;

public class UpdatePackageResData {

    private UpdatePackageRes Data;

    public UpdatePackageResData(UpdatePackageRes data) {
        Data = data;
    }

    public UpdatePackageRes getData() {
        return Data;
    }

    public void setData(UpdatePackageRes data) {
        Data = data;
    }
}
