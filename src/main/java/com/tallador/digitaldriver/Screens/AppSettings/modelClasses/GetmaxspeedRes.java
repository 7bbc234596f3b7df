/*
 * Plain public fields for a success flag, note, status and a nullable Double maximum speed.
 */
package com.tallador.digitaldriver.Screens.AppSettings.modelClasses;

public class GetmaxspeedRes {

 public Boolean Success;
 public String Note;
 public String Status;
 public Double MaxSpeedKMPH;
}
