/*
 * Plain holder of call type, user id and terminate text.
 */
package com.tallador.digitaldriver.Screens.Userprofile.modelClasses;

public class CallsettingsParams {

    public Integer calltype;
    public Integer userid;
    public String terminateText;

}
