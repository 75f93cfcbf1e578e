/*
 * Encodes the UTF-8 bytes of a string with Android's Base64; NO_WRAP leaves out line breaks, so
 * long input is not split over lines.
 */
package com.huaerlala.cu.utils;

import java.nio.charset.Charset;

/**
 * Base64 of a string.
 */
public class Base64 {

    private Base64() {
    }

    /**
     * The standard Base64 of the UTF-8 bytes of str, on one line.
     */
    public static String encode(String str) {
        return android.util.Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), android.util.Base64.NO_WRAP);
    }
}
