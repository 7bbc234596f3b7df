/*
 * Compares the current UTC time with expiry timestamps in the "yyyy-MM-dd'T'HH:mm:ss" form. From
 * that comparison it yields remaining days, minutes or seconds, an active flag, localized
 * days-left text, and an English date with an ordinal day. GetUtcTime is the single source of
 * "now": each expiry method formats it to text and parses it back with a formatter in the device
 * default zone, the same zone used to parse the expiry. In the counting methods, null input or a
 * ParseException leaves the default result (0 or false) after printing the stack trace.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;

import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Singleton.Singleton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeTasks {

    /**
     * Formats the current instant in UTC with millisecond precision. Locale.US keeps the digits
     * ASCII, so the expiry methods can parse the text back with their "yyyy-MM-dd HH:mm:ss.SSS"
     * formatter.
     */
    public static String GetUtcTime() {

        final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss.SSS";
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        Calendar calendar = Calendar.getInstance(timeZone);

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.US);
        sdf.setTimeZone(timeZone);

        String LastLocationUpdateInFSTime = sdf.format(calendar.getTime());
        return LastLocationUpdateInFSTime;
    }

    /**
     * Stores the current UTC time text under the "LastLocationUpdateInFSTimeUtc" key.
     * instance(context) is called ahead of the no-argument instance() that performs the store.
     */
    public static void SaveCurrentDriverLocationUpdateInFSTime(Context context) {
        Singleton.instance(context);
        String LastLocationUpdateInFSTime = GetUtcTime();
        Singleton.instance().storeValueString("LastLocationUpdateInFSTimeUtc", LastLocationUpdateInFSTime);
    }

    /**
     * Returns the absolute whole-day distance to the expiry plus one, so past and future expiries
     * count alike. Example: an expiry 2.5 days ahead converts to 2, then 3; an expiry 2.5 days ago
     * converts to -2, becomes 2, then 3. Null or unparsable input returns 0.
     */
    public static long GetRemainingDays(String expDatePram) {
        long day = 0;
        String expDate = "";

        final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss.SSS";
        final String DATE_FORMAT_FS = "yyyy-MM-dd'T'HH:mm:ss";

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.ENGLISH);
        SimpleDateFormat sdfFS = new SimpleDateFormat(DATE_FORMAT_FS, Locale.ENGLISH);

        if (expDatePram != null) {
            expDate = expDatePram;
            try {
                String currentTime = GetUtcTime();
                // Both this text and the expiry are parsed in the device default zone, and this
                // text holds UTC wall-clock time, so the difference is correct when the expiry
                // text is UTC as well.
                Date date = sdf.parse(currentTime);
                Date dateExpExpBackend = sdfFS.parse(expDate);
                day = getDateDiff(dateExpExpBackend, date, TimeUnit.DAYS);
                if (day < 0)
                    day = day * -1;
                day++;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return day;
    }

    /**
     * Returns a signed result: positive before expiry and negative after, truncated toward zero.
     * For example, 90 seconds left gives 1 and 30 seconds left gives 0. Null or unparsable input
     * returns 0.
     */
    public static long GetRemainingTimeInMin(String expDatePram) {
        long timeInMin = 0;
        String expDate = "";

        final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss.SSS";
        final String DATE_FORMAT_FS = "yyyy-MM-dd'T'HH:mm:ss";

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.ENGLISH);
        SimpleDateFormat sdfFS = new SimpleDateFormat(DATE_FORMAT_FS, Locale.ENGLISH);

        if (expDatePram != null) {
            expDate = expDatePram;
            try {
                String currentTime = GetUtcTime();
                Date date = sdf.parse(currentTime);
                Date dateExpExpBackend = sdfFS.parse(expDate);
                timeInMin = getDateDiff(dateExpExpBackend, date, TimeUnit.MINUTES);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return timeInMin;
    }

    /**
     * Works like GetRemainingTimeInMin but counts seconds and takes the expiry pattern from the
     * caller. Both formatters are built before the null check, so an invalid frmt pattern throws
     * IllegalArgumentException even when expDatePram is null.
     */
    public static long GetRemainingTimeInSecWithFormat(String expDatePram, String frmt) {
        long timeInSec = 0;
        String expDate = "";

        final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss.SSS";
        String DATE_FORMAT_FS = frmt;

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.ENGLISH);
        SimpleDateFormat sdfFS = new SimpleDateFormat(DATE_FORMAT_FS, Locale.ENGLISH);

        if (expDatePram != null) {
            expDate = expDatePram;
            try {
                String currentTime = GetUtcTime();
                Date date = sdf.parse(currentTime);
                Date dateExpExpBackend = sdfFS.parse(expDate);
                timeInSec = getDateDiff(dateExpExpBackend, date, TimeUnit.SECONDS);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return timeInSec;
    }

    /**
     * Builds display text from the same plus-one day count as GetRemainingDays and from
     * GetIsActiveNow. Null or unparsable input leaves day at 0, which is raised to 1, and isActive
     * at false, so the ended text is chosen.
     */
    public static String GetRemainingDaysWithExpiringText(Context context, String expDatePram) {
        String str = "";
        long day = 0;
        boolean isActive = false;
        String expDate = "";

        final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss.SSS";
        final String DATE_FORMAT_FS = "yyyy-MM-dd'T'HH:mm:ss";

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.ENGLISH);
        SimpleDateFormat sdfFS = new SimpleDateFormat(DATE_FORMAT_FS, Locale.ENGLISH);

        if (expDatePram != null) {
            expDate = expDatePram;
            try {
                String currentTime = GetUtcTime();
                Date date = sdf.parse(currentTime);
                Date dateExpExpBackend = sdfFS.parse(expDate);
                day = getDateDiff(dateExpExpBackend, date, TimeUnit.DAYS);
                if (day < 0)
                    day = day * -1;
                day++;
                isActive = GetIsActiveNow(expDatePram);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The day count is narrowed to int. The sign and zero checks below only matter for the 0
        // left by null or failed parsing, since a parsed value is already at least 1.
        int dayInInt = (int) day;
        if (dayInInt < 0) {
            dayInInt = dayInInt * -1;
        }
        if (dayInInt == 0) {
            dayInInt = 1;
        }
        // A missing language (null, or the stored text "null") falls back to English; a code that
        // matches neither language resource leaves str empty.
        String language = Singleton.instance().fetchValueString("language");
        if (language == null || language.equals("null")) {
            if (isActive == true) {
                str = "Ending in " + dayInInt + " days";
            } else {
                str = "Ended already";
            }
        } else if (language.equals(context.getString(R.string.Change_language_bengali_short))) {
            if (isActive == true) {
                str = dayInInt + " দিন মেয়াদ আছে";
            } else {
                str = "মেয়াদ শেষ";
            }
        } else if (language.equals(context.getString(R.string.Change_language_english_short))) {
            if (isActive == true) {
                str = "Ending in " + dayInInt + " days";
            } else {
                str = "Ended already";
            }
        }
        return str;
    }

    /**
     * True only when the expiry is strictly later than now; null or unparsable input gives false.
     */
    public static boolean GetIsActiveNow(String expDatePram) {
        boolean isActive = false;
        String expDate = "";

        final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss.SSS";
        final String DATE_FORMAT_FS = "yyyy-MM-dd'T'HH:mm:ss";

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.ENGLISH);
        SimpleDateFormat sdfFS = new SimpleDateFormat(DATE_FORMAT_FS, Locale.ENGLISH);

        if (expDatePram != null) {
            expDate = expDatePram;
            try {
                String currentTime = GetUtcTime();
                Date date = sdf.parse(currentTime);
                Date dateExpExpBackend = sdfFS.parse(expDate);
                isActive = checkIsActive(dateExpExpBackend, date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return isActive;
    }

    /**
     * Returns date1 minus date2 in timeUnit. TimeUnit.convert truncates toward zero, so -36 hours
     * in DAYS is -1 and +36 hours is 1.
     */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillisec = date1.getTime() - date2.getTime();
        return timeUnit.convert(diffInMillisec, TimeUnit.MILLISECONDS);
    }

    /**
     * Performs the same computation as getDateDiff; the result is in whatever timeUnit the caller
     * passes, not necessarily milliseconds.
     */
    public static long getTimeDiffInMil(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillisec = date1.getTime() - date2.getTime();
        return timeUnit.convert(diffInMillisec, TimeUnit.MILLISECONDS);
    }

    /**
     * Uses a strict comparison, so equal instants count as not active.
     */
    public static boolean checkIsActive(Date date1, Date date2) {
        return date1.after(date2);
    }

    /**
     * Returns null, not an empty string, for a null expiry or the literal text "null". Otherwise
     * it returns the parsed expiry, read in the device default zone and formatted by
     * getCurrentDateInSpecificFormat.
     */
    public static String GetExpiringDateTillText(String expDatePram) {
        String str = "";
        String expDate = null;
        Date mdate = null;
        if (expDatePram != null && !expDatePram.equals("null")) {
            expDate = expDatePram;

            SimpleDateFormat sdfFS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            try {
                mdate = sdfFS.parse(expDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mdate);
            str = getCurrentDateInSpecificFormat(calendar);
            return str;

        } else {
            return null;
        }
    }

    /**
     * The suffix is quoted inside the pattern so SimpleDateFormat copies it literally. The pattern
     * starts with a space, so day 22 gives " 22nd" followed by the English month name and the
     * year.
     */
    static String getCurrentDateInSpecificFormat(Calendar currentCalDate) {
        String dayNumberSuffix = getDayNumberSuffix(currentCalDate.get(Calendar.DAY_OF_MONTH));
        DateFormat dateFormat = new SimpleDateFormat(" d'" + dayNumberSuffix + "' MMMM yyyy", java.util.Locale.ENGLISH);
        return dateFormat.format(currentCalDate.getTime());
    }

    /**
     * Returns the ordinal suffix for a day of the month. 11, 12 and 13 take "th" even though they
     * end in 1 to 3; otherwise the last digit decides, so 21 gives "st", 22 "nd", 23 "rd" and 30
     * "th".
     */
    static String getDayNumberSuffix(int day) {
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }
}
