/*
 * Reads and resets two preference strings through PreferencesUtils. Both getters ask for "" as the
 * default. Clearing writes "" rather than removing the key, so a cleared value and a key never
 * written are both read with "" as the default.
 */
package jp.wasabeef.richeditor.utils;

import android.content.Context;

import com.huaerlala.cu.utils.PreferencesUtils;

/**
 * Reads and clears the text that the stamp editor caches for the rich editor
 * (StampCacheUtil.saveStampHtmlTextData / saveStampBlockTextData write the same keys).
 */
public class CacheUtil {
    /**
     * These keys must match the ones the stamp editor writes, or the text handover between the
     * screens fails.
     */
    private static final String HTML_TEXT = "cache_stamp_rich_edit_activity_html_text";
    private static final String BLOCK_TEXT = "cache_stamp_rich_edit_activity_block_text";

    public static String getStampHtmlTextData(Context context) {
        return PreferencesUtils.getString(context, HTML_TEXT, "");
    }

    public static String getStampBlockTextData(Context context) {
        return PreferencesUtils.getString(context, BLOCK_TEXT, "");
    }

    public static void setStampHtmlTextDataToNull(Context context) {
        PreferencesUtils.putString(context, HTML_TEXT, "");
    }

    public static void setStampBlockTextToNull(Context context) {
        PreferencesUtils.putString(context, BLOCK_TEXT, "");
    }
}
