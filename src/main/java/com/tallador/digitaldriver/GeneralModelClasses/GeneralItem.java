/*
 * A serializable item holding a name, cash-back text, an integer icon and value, English and Bn
 * titles and descriptions, an image link, a screen name and an array of property strings.
 */
package com.tallador.digitaldriver.GeneralModelClasses;

import java.io.Serializable;

/**
 * Every field type here is serializable. No serialVersionUID is declared, so the JVM derives one
 * from the class shape, and adding or changing fields breaks the reading of previously serialized
 * instances.
 */
public class GeneralItem implements Serializable {
    public String Name;
    public String CashBackText;
    public Integer Icon;
    public Integer Value;
    public String EnTitle;
    public String BnTitle;
    public String EnDesc;
    public String BnDesc;
    public String ImageLink;
    public String ScreenName;
    public String[] Properties;



    public GeneralItem() {
    }

    /**
     * Stores the properties array reference as given, so later changes to the caller's array are
     * visible through this item.
     */
    public GeneralItem(String name, String cashBackText, Integer icon, Integer value, String enTitle, String bnTitle, String enDesc, String bnDesc, String imageLink, String screenName, String[] properties) {
        Name = name;
        CashBackText = cashBackText;
        Icon = icon;
        Value = value;
        EnTitle = enTitle;
        BnTitle = bnTitle;
        EnDesc = enDesc;
        BnDesc = bnDesc;
        ImageLink = imageLink;
        ScreenName = screenName;
        Properties = properties;
    }
}
