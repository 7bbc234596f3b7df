/*
 * One dialog row: a display name and the feature lines shown under it.
 */
package com.tallador.digitaldriver.Screens.FeatureList;

import java.util.List;

public class FeatureListModel {
    public String Name;
    public List<String> Properties = null;
}
