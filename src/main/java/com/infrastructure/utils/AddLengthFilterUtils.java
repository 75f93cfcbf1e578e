/*
 * Input helpers for text fields: a length filter appended to a TextView's filter chain, and a scan
 * that walks a string by code point to find emoji.
 */
package com.infrastructure.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

/**
 * Length limits for input fields, and emoji detection.
 */
public class AddLengthFilterUtils {

    /**
     * Adds a length limit to the field's filters (those already set stay): at most maxLength
     * characters, each character counting one. Input cut by the limit toasts the message.
     */
    public static void lengthFilter(final Context context, TextView textView, final int maxLength, final String message) {
        InputFilter[] old = textView.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        // The existing filters keep their order and run before the new one.
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // room is maxLength minus what stays of dest once the replaced span (dend -
                // dstart) is removed; returning null accepts the input unchanged.
                int room = maxLength - (dest.length() - (dend - dstart));
                if (room >= end - start) {
                    return null;
                }
                ToastUtils.showToast(context, message);
                if (room <= 0) {
                    return "";
                }
                // Example: with maxLength 10, dest holding 8 chars, nothing replaced and 5 chars
                // typed, room is 2, so the toast shows and the first 2 typed chars are kept.
                int cut = start + room;
                // do not split a surrogate pair
                if (Character.isHighSurrogate(source.charAt(cut - 1))) {
                    // The cut would fall between the halves of a pair, so the high half is dropped
                    // too; if nothing would remain, the whole input is refused.
                    cut--;
                    if (cut == start) {
                        return "";
                    }
                }
                return source.subSequence(start, cut);
            }
        };
        textView.setFilters(filters);
    }

    /**
     * Whether the text holds an emoji.
     */
    public static boolean isContainsEmoji(String text) {
        if (text == null) {
            return false;
        }
        int i = 0;
        while (i < text.length()) {
            // codePointAt joins a surrogate pair into one value, so emoji above U+FFFF are seen
            // whole, and charCount steps over both halves.
            int codePoint = text.codePointAt(i);
            if (isEmoji(codePoint)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    /**
     * Emoji: the pictographs above U+1F000, the miscellaneous symbols and dingbats
     * (U+2600 to U+27BF), the arrows and shapes of U+2B00 to U+2BFF, and the joiners and
     * selectors that build emoji sequences (U+200D, U+20E3, U+FE0F).
     */
    static boolean isEmoji(int codePoint) {
        return codePoint >= 0x1F000
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || codePoint == 0x200D || codePoint == 0x20E3 || codePoint == 0xFE0F;
    }
}
