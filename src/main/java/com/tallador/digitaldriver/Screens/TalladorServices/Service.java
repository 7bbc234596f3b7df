/*
 * One entry of the service-list response; setDataToList reads its Id, names, descriptions and
 * ImageUrl to build list items.
 */
package com.tallador.digitaldriver.Screens.TalladorServices;

public class Service {
    public Integer Id;
    public String EnglishName;
    public String ServiceName;
    public String Description;
    public String EnglishDescription;
    public String ImageUrl;
    public String IconUrl;
    public Integer Price;
    public String ScreenName;
}
