/*
 * Plain public-field holder for one driving-trend entry; every field is boxed, so unset values
 * stay null.
 */
package com.tallador.digitaldriver.Screens.Insight.modelClasses;

public class DrivingTrend {

    public Double low;
    public Double high;
    public String name;
    public Integer score;

    public Integer countInFiftyKM;

}
