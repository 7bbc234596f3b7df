package com.tallador.digitaldriver.Task;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Preset date-filter bounds as UTC "yyyy-MM-dd HH:mm:ss.SSS" strings. Each start is 00:00:00.000
 * UTC of its first day; CurrentDateEnd is today at 23:59:59.999 UTC, so the whole current day is
 * included.
 */
public class DateFilterTask {

    /** The first day of the current week (the locale's first day of week). */
    public static String ThisWeekStart() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return StartOfDay(calendar);
    }

    /** Day 1 of the current month. */
    public static String ThisMonthStart() {
        return MonthsBackStart(0);
    }

    /** The current month plus the two before it: from month 5 the start is day 1 of month 3. */
    public static String LastThreeMonthsStart() {
        return MonthsBackStart(2);
    }

    /** The current month plus the five before it. */
    public static String LastSixMonthsStart() {
        return MonthsBackStart(5);
    }

    /** The current month plus the eleven before it. */
    public static String LastOneYearStart() {
        return MonthsBackStart(11);
    }

    public static String CurrentDateEnd() {
        Calendar calendarToDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendarToDate.set(Calendar.HOUR_OF_DAY, 23);
        calendarToDate.set(Calendar.MINUTE, 59);
        calendarToDate.set(Calendar.SECOND, 59);
        calendarToDate.set(Calendar.MILLISECOND, 999);
        return FormatUtc(calendarToDate);
    }

    private static String MonthsBackStart(int months) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.add(Calendar.MONTH, -months);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return StartOfDay(calendar);
    }

    private static String StartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return FormatUtc(calendar);
    }

    /** The formatter is in UTC too, so the text shows the UTC calendar's own fields. */
    private static String FormatUtc(Calendar calendar) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", new Locale("en"));
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(calendar.getTime());
    }
}
