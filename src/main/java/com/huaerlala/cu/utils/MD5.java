/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes the 16 digest bytes as 32 lower-case hex
 * digits; a null string throws from getBytes.
 */
package com.huaerlala.cu.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string.
 */
public class MD5 {

    private MD5() {
    }

    /**
     * The MD5 of the UTF-8 bytes of str as 32 lower-case hex digits.
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask drops the sign bits of the shift: byte 0xAB is -85, -85 >> 4 is -6, and
                // -6 & 0xf is 10, giving 'a', then 0xAB & 0xf is 11, giving 'b'.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
