/*
 * Pins the behaviour of the shared utility classes: preference storage, phone and URL checks,
 * decimal arithmetic, hashing and encoding, and date parsing and stepping. setUp hands the
 * application context to Utils.init before each test, because PreferencesUtils is also read
 * through Utils.getContext(). Every expected value is fixed, so any change in rounding, format or
 * validation shows up here first.
 */
package com.huaerlala.cu.utils;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the utility library that the app's jobs rest on: saved settings, the phone check
 * of registration, order sums, password hashing and the date forms of bookings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CuUtilsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Must run before Utils.getContext() is used in the preference test.
        Utils.init(context);
    }

    @Test
    public void preferencesPersistAcrossReads() {
        // A missing key reads as "" through the two-argument getter, or as the given default
        // through the three-argument one.
        assertEquals("", PreferencesUtils.getString(context, "access_token"));
        assertEquals("none", PreferencesUtils.getString(context, "access_token", "none"));

        PreferencesUtils.putString(context, "access_token", "tok-1");
        PreferencesUtils.putBoolean(context, "cache_is_service_goods", true);

        // Read back through the utility, through the application context and from the file itself.
        assertEquals("tok-1", PreferencesUtils.getString(Utils.getContext(), "access_token"));
        assertEquals("tok-1", PreferencesUtils.getString(context, "access_token", ""));
        assertTrue(PreferencesUtils.getBoolean(context, "cache_is_service_goods", false));
        // Reading the default SharedPreferences directly gives the same value, so PreferencesUtils
        // stores in that default file.
        assertEquals("tok-1", PreferenceManager.getDefaultSharedPreferences(context).getString("access_token", null));

        // A second put replaces the value; it does not keep the first.
        PreferencesUtils.putString(context, "access_token", "tok-2");
        assertEquals("tok-2", PreferencesUtils.getString(context, "access_token"));
    }

    @Test
    public void phoneCheckOfRegistration() {
        // Exactly eleven digits are required. Numbers starting 13 and 19 pass and one starting 12
        // fails. Ten or twelve digits, a letter, a leading space, an empty string or null all give
        // false rather than an exception.
        assertTrue(RegexUtils.isMobileExact("13800138000"));
        assertTrue(RegexUtils.isMobileExact("19912345678"));
        assertFalse(RegexUtils.isMobileExact("12800138000"));
        assertFalse(RegexUtils.isMobileExact("1380013800"));
        assertFalse(RegexUtils.isMobileExact("138001380001"));
        assertFalse(RegexUtils.isMobileExact("1380013800a"));
        assertFalse(RegexUtils.isMobileExact(" 13800138000"));
        assertFalse(RegexUtils.isMobileExact(""));
        assertFalse(RegexUtils.isMobileExact(null));

        // A URL needs its scheme, and a space makes it invalid.
        assertTrue(RegexUtils.isURL("https://example.com/note?id=1"));
        assertFalse(RegexUtils.isURL("example.com"));
        assertFalse(RegexUtils.isURL("http://a b"));
    }

    @Test
    public void orderSumsAreExact() {
        // ProductBuyFm: 12.50 x 3 = 37.50, plus postage 8 gives 45.50.
        assertEquals("37.50", BigDecimalUtils.saveTwoDecimal(Double.parseDouble("12.50") * 3));
        assertEquals("45.50", BigDecimalUtils.saveTwoDecimal(Double.parseDouble("12.50") * 3 + Double.parseDouble("8")));
        // As a double, 0.1 * 3 is just above 0.3, and it still formats as "0.30".
        assertEquals("0.30", BigDecimalUtils.saveTwoDecimal(0.1 * 3));
        // Rounding 9.995 carries into the whole number, giving "10.00"; zero still gets two
        // decimals.
        assertEquals("10.00", BigDecimalUtils.saveTwoDecimal(9.995));
        assertEquals("0.00", BigDecimalUtils.saveTwoDecimal(0));

        // mul gives exactly 3.3 with zero tolerance, whereas plain 1.1 * 3 in doubles is slightly
        // above 3.3.
        assertEquals(3.3, BigDecimalUtils.mul(1.1, 3), 0);
        // 1.77 x 493 = 872.61, and the int cast cuts it to 872.
        assertEquals(872, (int) BigDecimalUtils.mul(1.77, 493));
        // 90 / 7 = 12.857142857142..., kept to ten decimals as 12.8571428571.
        assertEquals(12.8571428571, BigDecimalUtils.div(90d, 7), 0);
        // 300 x 3000 = 900000, and 900000 / 4000 = 225.
        assertEquals(225, (int) BigDecimalUtils.div(BigDecimalUtils.mul(300, 3000), 4000));
    }

    @Test
    public void passwordHashAndCrashLogEncoding() {
        // md5 returns 32 lowercase hex characters, and an empty string hashes to a fixed value
        // too.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.md5("123456"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.md5(""));
        // Text mixing non-ASCII and ASCII characters must encode to exactly this string.
        assertEquals("5Zu+6K6wIEhlbGxv", Base64.encode("图记 Hello"));
    }

    @Test
    public void bookingDates() {
        assertEquals("2024年05月01日", DateUtils.getStringDateToAnyString("2024-05-01", "yyyy-MM-dd", "yyyy年MM月dd日"));
        assertEquals("2024-05-01 09:30", DateUtils.getStringDateToAnyString("2024-05-01 09:30:15", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
        // Text that does not parse gives "" rather than an exception.
        assertEquals("", DateUtils.getStringDateToAnyString("soon", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
        // formatDateImage turns the colons in the date part into dashes and leaves the time as it
        // is.
        assertEquals("2023-12-31 18:05:09", DateUtils.formatDateImage("2023:12:31 18:05:09"));
        // dateFormat keeps only the date part of a date and time.
        assertEquals("2024-05-01", DateUtils.dateFormat("2024-05-01 23:59:59"));

        Date day = DateUtils.getDate("2024-05-01", "yyyy-MM-dd");
        assertEquals("2024-05-01", DateUtils.date2String(day));
        // getDate and getStringDateToYYMMDDLong agree to the millisecond, and a later day gives a
        // larger value.
        assertEquals(day.getTime(), DateUtils.getStringDateToYYMMDDLong("2024-05-01"));
        assertTrue(DateUtils.getStringDateToYYMMDDLong("2024-05-02") - DateUtils.getStringDateToYYMMDDLong("2024-05-01") > 0);

        // The booking lists step a day at a time across a month and a year end.
        Calendar c = new GregorianCalendar(2024, Calendar.DECEMBER, 31, 10, 0);
        // The clone keeps the starting moment to compare with after c is changed.
        Calendar before = (Calendar) c.clone();
        // getCalendarByAddDay changes the calendar it is given and returns that same object, so c
        // itself moves.
        assertSame(c, DateUtils.getCalendarByAddDay(c, 1));
        // The last day of a year at 10:00 plus one day becomes the first day of the next year,
        // still at 10:00.
        assertEquals("2025-01-01 10:00", DateUtils.getFormatDateTime(c.getTime(), "yyyy-MM-dd HH:mm"));
        // All three checks fail together because the year, the month and the day all changed.
        assertFalse(DateUtils.isSameYear(before, c));
        assertFalse(DateUtils.isSameMonth(before, c));
        assertFalse(DateUtils.isSameDay(before, c));
        // The return value is ignored; the 60 minutes are added to c in place, moving 10:00 to
        // 11:00 on the same day.
        DateUtils.getCalendarByAddMinute(c, 60);
        assertTrue(DateUtils.isSameDay(new GregorianCalendar(2025, Calendar.JANUARY, 1), c));
        assertEquals(11, c.get(Calendar.HOUR_OF_DAY));
    }
}
