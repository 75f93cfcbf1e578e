/*
 * A null-safe emptiness test; a string of spaces counts as not empty.
 */
package com.huaerlala.cu.utils;

/**
 * String checks.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
