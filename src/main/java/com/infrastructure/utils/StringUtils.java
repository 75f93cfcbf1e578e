/*
 * Validates user-entered strings. Each public check rejects null first and then requires the whole
 * string to match one precompiled pattern, so a match on part of the string never passes. Only
 * isUrl trims surrounding whitespace before matching.
 */
package com.infrastructure.utils;

import java.util.regex.Pattern;

/**
 * String checks.
 */
public class StringUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /**
     * A mainland China mobile number: 11 digits starting with 13 to 19.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * A fixed line: 7 or 8 digits, optionally after an area code of 3 or 4 digits starting with 0
     * (with or without "-"), optionally followed by an extension.
     */
    private static final Pattern FIXED = Pattern.compile("^(0\\d{2,3}-?)?[2-9]\\d{6,7}(-\\d{1,6})?$");
    /**
     * A 400 or 800 service number: 10 digits, with or without "-" as 400-xxx-xxxx.
     */
    private static final Pattern FOUR_OR_EIGHT_HUNDRED = Pattern.compile("^[48]00-?\\d{3}-?\\d{4}$");
    /**
     * Letters, digits and the ASCII punctuation only, 6 to 16 of them.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,16}$");
    /**
     * A web address with or without scheme: host name (or IP), optional port, optional path.
     */
    private static final Pattern URL = Pattern.compile("^(?i)(https?://)?(([A-Za-z0-9-]+\\.)+[A-Za-z0-9-]+|localhost)(:\\d{1,5})?([/?#]\\S*)?$");

    /**
     * True for null and "".
     */
    public static boolean isEmpty(String s) {
        // Only null and length zero count; a string of spaces is not empty.
        return s == null || s.length() == 0;
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static boolean isMobilePhone(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    public static boolean isFixedPhone(String s) {
        // "010-12345678-123" passes as area code, 8-digit number and extension. "0101234567"
        // fails, since no split leaves a local part of 7 or 8 digits starting with 2 to 9.
        return s != null && FIXED.matcher(s).matches();
    }

    public static boolean isFourZeroZeroOrEightZeroZeroPhone(String s) {
        return s != null && FOUR_OR_EIGHT_HUNDRED.matcher(s).matches();
    }

    public static boolean isPassWord(String s) {
        // The range runs from '!' to '~', so a space or any non-ASCII letter makes the whole
        // password fail.
        return s != null && PASSWORD.matcher(s).matches();
    }

    public static boolean isUrl(String s) {
        return s != null && URL.matcher(s.trim()).matches();
    }
}
