/*
 * Pairs a user id with a g-force delta value and an average g-force value.
 */
package com.tallador.digitaldriver.GeneralModelClasses;

public class GForceOnDistance {
    public Integer UserId;
    public Float   GForceDeltaVal;
    public Float   AvgGForceVal;
}
