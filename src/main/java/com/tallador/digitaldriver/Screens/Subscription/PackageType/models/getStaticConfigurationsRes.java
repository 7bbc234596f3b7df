/*
 * Response holder with a list of StaticConfiguration entries plus note, status, success flag,
 * score and a cash-back JSON string kept as plain text.
 */
package com.tallador.digitaldriver.Screens.Subscription.PackageType.models;

import java.util.List;

public class getStaticConfigurationsRes {

    public String Note;
    public List<StaticConfiguration> staticConfigurations;
    public String Status;
    public Boolean Success;

    public Float score;

    public String GeneralCashBackJson;

}
