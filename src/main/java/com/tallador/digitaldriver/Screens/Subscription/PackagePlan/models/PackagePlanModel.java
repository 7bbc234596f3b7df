/*
 * Holds one subscription package plan as public string fields plus an Integer Id, with getters,
 * setters and an all-fields constructor; PackagePlanAdapter reads Id, Name, MonthlyPrice and
 * Saving directly.
 */
package com.tallador.digitaldriver.Screens.Subscription.PackagePlan.models;

public class PackagePlanModel {

    /**
     * PackagePlanAdapter treats 0 to 3 as label choices, and a null Id throws when it is compared
     * there.
     */
    public Integer Id;

    public String Name;

    public String Price;

    /**
     * Kept as text, but the adapter parses MonthlyPrice and Saving with Double.parseDouble, so
     * they must hold plain numbers such as 10 or 12.5.
     */
    public String MonthlyPrice;

    public String Time;

    public String Saving; // like 10(%)

    public String DiscountedPrice;


    /**
     * Leaves every field null, so a model built this way needs Id, MonthlyPrice and Saving set
     * before the adapter renders it.
     */
    public PackagePlanModel() {

    }

    public PackagePlanModel(Integer id, String name, String price, String monthlyPrice, String time, String Saving, String discountedPrice) {
        Id = id;
        Name = name;
        Price = price;
        MonthlyPrice = monthlyPrice;
        Time = time;
        this.Saving = Saving;
        DiscountedPrice = discountedPrice;
    }

    public Integer getId() {
        return Id;
    }

    public void setId(Integer id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getMonthlyPrice() {
        return MonthlyPrice;
    }

    public void setMonthlyPrice(String monthlyPrice) {
        MonthlyPrice = monthlyPrice;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getSaving() {
        return Saving;
    }

    public void setSaving(String saving) {
        Saving = saving;
    }

    public String getDiscountedPrice() {
        return DiscountedPrice;
    }

    public void setDiscountedPrice(String discountedPrice) {
        DiscountedPrice = discountedPrice;
    }
}
