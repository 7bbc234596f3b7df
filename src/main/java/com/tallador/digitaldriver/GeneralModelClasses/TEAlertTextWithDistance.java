package com.tallador.digitaldriver.GeneralModelClasses;

// Traffic event alert text with its distance
public class TEAlertTextWithDistance {
    /**
     * Distance is an Integer, so it holds whole units only and may be null.
     */
    public Integer Distance;
    public String Text;
}
