/*
 * Holds user profile details; all fields are nullable boxed or reference types except id, which
 * defaults to 0.
 */
package com.tallador.digitaldriver.Screens.Userprofile.modelClasses;

public class Getprofileinfo {

    public String Name;
    public String Phone;
    public String Email;
    public Integer Usertype;
    public Float score;
    public String ProfileImageLink;
    public Float MaxSpeedKMPH;
    public int id;
    public Boolean isActivate;
    public String NidNum;
    public String BirthDate;

}
