/*
 * Static clipboard access through the context that Utils.getContext returns; the ClipboardManager
 * is fetched again on each call.
 */
package com.huaerlala.cu.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads and writes the system clipboard, with the context kept by {@link Utils}.
 */
public class ClipboardUtils {

    private ClipboardUtils() {
    }

    /**
     * Puts text on the clipboard as plain text.
     */
    public static void copyText(CharSequence text) {
        // The label "text" only describes the clip; getText never reads it back.
        getClipboard().setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * The clipboard's first item as text; null when the clipboard is empty.
     */
    public static CharSequence getText() {
        ClipData clip = getClipboard().getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            // coerceToText also turns a uri or intent item into text, so clips that are not plain
            // text still give a value.
            return clip.getItemAt(0).coerceToText(Utils.getContext());
        }
        return null;
    }

    private static ClipboardManager getClipboard() {
        return (ClipboardManager) Utils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
