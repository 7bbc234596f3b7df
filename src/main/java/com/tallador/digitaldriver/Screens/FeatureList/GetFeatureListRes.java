/*
 * Feature-list result: a success flag, a note (checked for AUTH_FAILED), a status text and the
 * list of features.
 */
package com.tallador.digitaldriver.Screens.FeatureList;

import com.tallador.digitaldriver.GeneralModelClasses.FeatureList;

import java.util.List;

public class GetFeatureListRes {
    public Boolean Success;
    public String Note;
    public String Status;
    public List<FeatureList> featureLists;
}
