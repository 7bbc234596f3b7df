/*
 * Maps the stored country code isoCode to that country's currency code or symbol through
 * java.util.Currency, falling back to USD and $.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.util.Log;

import com.tallador.digitaldriver.Singleton.Singleton;

import java.util.Currency;
import java.util.Locale;

public class CurrencyTask {


    public static String GetCurrencyCode(Context context) {

        try {
            // Called with the context before the argument-free instance() is read.
            Singleton.instance(context);
            String isoCode = Singleton.instance().fetchValueString("isoCode");
            // The literal text "null" is treated the same as a missing code.
            if (isoCode != null && !isoCode.equals("null")) {
                // The Locale carries only a country, so for example "JP" gives JPY. An unsupported
                // code throws, and a region without a currency makes getInstance return null; both
                // end in the catch and the USD fallback.
                Currency currency = Currency.getInstance(new Locale("", isoCode));
                return currency.getCurrencyCode();
            }
        } catch (Exception e) {
            Log.i("Currency_TEST exception", String.valueOf(e.getMessage()));
        }
        return "USD";
    }

    public static String GetCurrencySymbol(Context context) {

        try {
            Singleton.instance(context);
            String isoCode = Singleton.instance().fetchValueString("isoCode");
            if (isoCode != null && !isoCode.equals("null")) {
                Currency currency = Currency.getInstance(new Locale("", isoCode));
                // getSymbol formats for the device's default locale, so one currency can print as
                // a sign in one locale and as its code in another.
                return currency.getSymbol();
            }
        } catch (Exception e) {
            Log.i("Currency_TEST exception", String.valueOf(e.getMessage()));
        }
        return "$";
    }

}
