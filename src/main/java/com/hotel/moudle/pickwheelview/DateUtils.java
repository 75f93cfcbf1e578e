/*
 * Static helpers that shift, format and compare dates for the picker wheels.
 */
package com.hotel.moudle.pickwheelview;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers of the picker wheels.
 */
public class DateUtils {

    /**
     * Adds minutes to the calendar and returns it.
     */
    public static Calendar getCalendarByAddMinute(Calendar calendar, int minute) {
        // Changes the Calendar passed in; for example 23:50 plus 15 minutes gives 00:05 on the
        // next day, and a negative count moves back.
        calendar.add(Calendar.MINUTE, minute);
        return calendar;
    }

    public static String getFormatDateTime(Date date, String format) {
        // A new formatter is made on each call, so none is shared between threads.
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    public static boolean isSameDay(Calendar one, Calendar two) {
        // Fields are read in each Calendar's own time zone.
        return one.get(Calendar.YEAR) == two.get(Calendar.YEAR)
                && one.get(Calendar.DAY_OF_YEAR) == two.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Same day and same hour of the day.
     */
    public static boolean isSameDayHour(Calendar one, Calendar two) {
        return isSameDay(one, two) && one.get(Calendar.HOUR_OF_DAY) == two.get(Calendar.HOUR_OF_DAY);
    }
}
