/*
 * Pairs a nullable role type id with its display name.
 */
package com.tallador.digitaldriver.Screens.Userprofile.modelClasses;

public class UserRole {

    public Integer TypeId;
    public String Name;
}
