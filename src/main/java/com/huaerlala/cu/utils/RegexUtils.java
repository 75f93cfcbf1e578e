/*
 * Tests whole strings against two precompiled patterns; null input gives false instead of
 * throwing.
 */
package com.huaerlala.cu.utils;

import java.util.regex.Pattern;

/**
 * Format checks by regular expression.
 */
public class RegexUtils {

    /** A mainland China mobile number: 11 digits, starting with 13 to 19. */
    private static final Pattern MOBILE_EXACT = Pattern.compile("^1[3-9]\\d{9}$");

    /** A scheme such as http or https, "://", then no white space. */
    private static final Pattern URL = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://\\S+$");

    private RegexUtils() {
    }

    public static boolean isMobileExact(CharSequence input) {
        // matches() needs the whole input to fit: 13812345678 passes, 12812345678 fails on its
        // second digit, and a twelfth digit fails too.
        return input != null && MOBILE_EXACT.matcher(input).matches();
    }

    public static boolean isURL(CharSequence input) {
        return input != null && URL.matcher(input).matches();
    }
}
