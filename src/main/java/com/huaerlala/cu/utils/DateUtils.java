/*
 * Thin wrappers over SimpleDateFormat and Calendar. Every method builds a new formatter in the
 * default locale, so no formatter is shared between threads. Parse failures become fallback values
 * (null, "", 0 or the input itself) instead of exceptions. Strings are read by getDate and written
 * by getFormatDateTime, and the methods that rewrite a date string chain the two.
 */
package com.huaerlala.cu.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing, formatting and calendar comparisons.
 */
public class DateUtils {

    private static final String YYYY_MM_DD = "yyyy-MM-dd";
    /** The form of an EXIF DateTime tag. */
    private static final String EXIF_DATE_TIME = "yyyy:MM:dd HH:mm:ss";
    private static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    /**
     * The date as "yyyy-MM-dd".
     */
    public static String date2String(Date date) {
        // Formats in the device's default time zone, as every formatter here does.
        return date2String(date, new SimpleDateFormat(YYYY_MM_DD, Locale.getDefault()));
    }

    public static String date2String(Date date, SimpleDateFormat format) {
        return format.format(date);
    }

    /**
     * The day of a time string that starts with "yyyy-MM-dd" (such as "yyyy-MM-dd HH:mm:ss"), as
     * "yyyy-MM-dd". Text that is not such a time is returned as is, and null gives "".
     */
    public static String dateFormat(String dateTime) {
        if (dateTime == null) {
            return "";
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD, Locale.getDefault());
            // parse reads only as much text as the pattern needs and ignores the rest, so
            // "2020-03-05 10:20:30" gives "2020-03-05".
            return format.format(format.parse(dateTime));
        } catch (ParseException e) {
            return dateTime;
        }
    }

    public static String dateFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Turns the EXIF date of a photo ("yyyy:MM:dd HH:mm:ss") into "yyyy-MM-dd HH:mm:ss". Text in
     * another form is returned as is.
     */
    public static String formatDateImage(String exifDate) {
        String result = getStringDateToAnyString(exifDate, EXIF_DATE_TIME, YYYY_MM_DD_HH_MM_SS);
        // getStringDateToAnyString gives "" on failure, so an empty result means the tag did not
        // parse and the original text is kept; "2020:03:05 10:20:30" gives "2020-03-05 10:20:30".
        return StringUtils.isEmpty(result) ? exifDate : result;
    }

    /**
     * Parses date with pattern; null when it does not parse.
     */
    public static Date getDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getFormatDateTime(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Rewrites date from fromPattern to toPattern; "" when it does not parse.
     */
    public static String getStringDateToAnyString(String date, String fromPattern, String toPattern) {
        // A null date skips parsing instead of failing inside SimpleDateFormat.
        Date parsed = date == null ? null : getDate(date, fromPattern);
        return parsed == null ? "" : getFormatDateTime(parsed, toPattern);
    }

    /**
     * Milliseconds of a "yyyy-MM-dd" date; 0 when it does not parse.
     */
    public static long getStringDateToYYMMDDLong(String date) {
        return getStringDateToYYMMDDLong(date, YYYY_MM_DD);
    }

    /**
     * Milliseconds of date read with pattern; 0 when it does not parse.
     */
    public static long getStringDateToYYMMDDLong(String date, String pattern) {
        try {
            Date parsed = date == null ? null : getDate(date, pattern);
            // 0 stands for no date, which is also the value of the epoch instant itself.
            return parsed == null ? 0L : parsed.getTime();
        } catch (IllegalArgumentException e) {
            // pattern is not a valid date pattern
            return 0L;
        }
    }

    /**
     * Adds days to calendar and returns it.
     */
    public static Calendar getCalendarByAddDay(Calendar calendar, int days) {
        // Changes the given calendar in place; Calendar.add carries over into months and years, so
        // Jan 31 plus 1 day gives Feb 1.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar;
    }

    /**
     * Adds minutes to calendar and returns it.
     */
    public static Calendar getCalendarByAddMinute(Calendar calendar, int minutes) {
        calendar.add(Calendar.MINUTE, minutes);
        return calendar;
    }

    public static boolean isSameYear(Calendar c1, Calendar c2) {
        // The era check keeps 5 BC apart from AD 5, which share the same YEAR value.
        return c1.get(Calendar.ERA) == c2.get(Calendar.ERA) && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    public static boolean isSameMonth(Calendar c1, Calendar c2) {
        return isSameYear(c1, c2) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
    }

    public static boolean isSameDay(Calendar c1, Calendar c2) {
        // Year plus day of year picks out one day; Mar 1 is day 61 in a leap year and day 60
        // otherwise, so both parts must match.
        return isSameYear(c1, c2) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
