/*
 * Turns a parameter map into a hex signature. It first normalises the map into sorted key=value
 * text and then hashes that text with the chosen digest.
 */
package com.infrastructure.net;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request parameters. Both schemes digest the same text: the entries sorted by key, each
 * written key=value (values through String.valueOf, so 12 and "12" sign alike), joined with "&",
 * in UTF-8. Entries whose value is null or "" are left out, so a blank field signs the same
 * whether or not the caller put it in. getSign digests that text with MD5, getSignNet with SHA-1;
 * both give lower-case hex.
 */
public class Signature {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String getSign(Map<String, ?> params) {
        return digest("MD5", signText(params));
    }

    public static String getSignNet(Map<String, ?> params) {
        return digest("SHA-1", signText(params));
    }

    private static String signText(Map<String, ?> params) {
        TreeMap<String, String> sorted = new TreeMap<>();
        if (params != null) {
            // Null keys are skipped as well; a null map signs the empty text.
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                String value = String.valueOf(entry.getValue());
                if (value.length() > 0) {
                    // TreeMap orders keys by String.compareTo, that is by UTF-16 code units, so
                    // upper-case keys sort before lower-case ones.
                    sorted.put(entry.getKey(), value);
                }
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            // Example: {b=2, a="x", c=""} gives a=x&b=2.
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return text.toString();
    }

    private static String digest(String algorithm, String text) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes(UTF_8));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Each byte gives two digits, high nibble first. The & 0xF masks drop the sign
                // bits that >> 4 carries, so 0xA3 gives "a3".
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception becomes an unchecked one, so callers need no catch.
            throw new IllegalStateException(algorithm + " is not available", e);
        }
    }
}
