package com.tallador.digitaldriver.Task;

import android.content.Context;

/**
 * Helpers that trim the fractional part of price strings.
 */
public class StringFormatTask {
    public StringFormatTask(){}

    //for BD users, drops the fractional part of a price
    public static String FormatStringPrice(Context context, String priceWithComm){
        String Price = priceWithComm;
        if(priceWithComm.contains(".")){
            if(GetSavedData.IsBdUser(context)){
                String[] values = priceWithComm.split("\\.");
                Price = values[0]; //keeps the integer part only
            }
        }

        return Price;
    }

    //drops the fractional part of a price
    public static String RemoveCommaFromPrice(Context context, String priceWithComm){
        String Price = priceWithComm;
        if(priceWithComm.contains(".")){
            String[] values = priceWithComm.split("\\.");
            Price = values[0]; //keeps the integer part only
        }

        return Price;
    }
}
