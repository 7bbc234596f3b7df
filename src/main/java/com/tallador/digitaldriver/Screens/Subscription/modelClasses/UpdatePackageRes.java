/*
 * Five public fields, no constructor or accessors; each stays null until assigned.
 */
package com.tallador.digitaldriver.Screens.Subscription.modelClasses;

public class UpdatePackageRes {

    public Boolean Success;
    public String  Note;
    public String  Status;
    public String LoginToken;
    public Integer OrderId;
}
