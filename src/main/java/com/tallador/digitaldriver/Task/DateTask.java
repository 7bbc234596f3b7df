/*
 * Converts date strings between fixed English-locale patterns. One method turns a 'T'-separated
 * timestamp into a space-separated one with milliseconds. Another turns that form into a long
 * month name with an ordinal day, using getDayOfMonthSuffix for the day.
 */
package com.tallador.digitaldriver.Task;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTask {

    /**
     * Parsing reads only up to the seconds field, so the output always ends in .000. An
     * unparseable input prints the stack trace and returns the empty string.
     */
    public static String formatDateWithT(String dateStr){
        String date = "";
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

        try
        {
            date = output.format(input.parse(dateStr));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return date;
    }
    /**
     * Expects the output format of formatDateWithT and returns the empty string when the input
     * cannot be parsed.
     */
    public static String DateMonthYear(String schedule){
        String formatted_date="";
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        SimpleDateFormat output = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);

        try
        {
            formatted_date = output.format(input.parse(schedule));
            formatted_date=formatted_date.replaceAll(",","");
            // With commas removed, the text is month, day and year separated by spaces, so index 1
            // is the two-digit day. Integer.parseInt drops a leading zero, so a day of 05 becomes
            // 5th.
            String day_val=formatted_date.split(" ")[1];

            String day= getDayOfMonthSuffix(Integer.valueOf(Integer.parseInt(day_val)));
            String[] dsd = formatted_date.split(" ", 3);
            // split with a limit of 3 gives month, day and year, and the comma is put back after
            // the suffixed day.
            formatted_date = dsd[0]+" "+day+", "+dsd[2];
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return formatted_date;
    }

    public static String getDayOfMonthSuffix(final int n) {
        // 11 to 13 take th even though they end in 1 to 3. Otherwise the last digit picks the
        // suffix, e.g. 22 gives 22nd and 23 gives 23rd.
        if (n >= 11 && n <= 13) {
            return n+"th";
        }
        switch (n % 10) {
            case 1:  return n+"st";
            case 2:  return n+"nd";
            case 3:  return n+"rd";
            default: return n+"th";
        }
    }



}
