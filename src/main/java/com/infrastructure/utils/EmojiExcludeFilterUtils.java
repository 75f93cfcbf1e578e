/*
 * Strips emoji out of text typed or pasted into a field. Each code point of the incoming range is
 * tested with AddLengthFilterUtils.isEmoji. A replacement is built only once the first emoji is
 * found, so input without one passes untouched and the toast shows only when something was
 * dropped.
 */
package com.infrastructure.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * An input filter that drops emoji from what is typed or pasted and toasts the message given.
 */
public class EmojiExcludeFilterUtils implements InputFilter {
    private final Context context;
    private final String message;

    public EmojiExcludeFilterUtils(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        int i = start;
        while (i < end) {
            // Steps by code point rather than by char, so a surrogate pair is tested and skipped
            // as one unit of two chars.
            int codePoint = Character.codePointAt(source, i);
            int length = Character.charCount(codePoint);
            if (AddLengthFilterUtils.isEmoji(codePoint)) {
                if (kept == null) {
                    // At the first emoji the text before it is copied once; later non-emoji code
                    // points are appended. For example, if only index 2 of "abXc" is an emoji,
                    // kept becomes "ab" and then "abc".
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                kept.append(source, i, i + length);
            }
            i += length;
        }
        if (kept == null) {
            // nothing dropped: keep the source as it is
            return null;
        }
        ToastUtils.showToast(context, message);
        return kept.toString();
    }
}
