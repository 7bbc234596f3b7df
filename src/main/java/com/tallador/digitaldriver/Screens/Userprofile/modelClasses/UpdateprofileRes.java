/*
 * Holds success, status, note, owner name and phone, and a nested Getprofileinfo.
 */
package com.tallador.digitaldriver.Screens.Userprofile.modelClasses;

public class UpdateprofileRes {

    public Boolean Success;
    public String Status;
    public String Note;
    public String ownerName;
    public String ownerPhone;
    public Getprofileinfo userprofile;

}
