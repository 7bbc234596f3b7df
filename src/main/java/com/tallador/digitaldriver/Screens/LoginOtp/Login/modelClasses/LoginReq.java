/*
 * Wraps one LoginRes under a Data field, readable only through getData.
 */
package com.tallador.digitaldriver.Screens.LoginOtp.Login.modelClasses;

public class LoginReq {
    private LoginRes Data;

    public LoginRes getData() {
        return Data;
    }
}
