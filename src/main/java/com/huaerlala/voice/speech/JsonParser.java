/*
 * Concatenates the words of a speech dictation result held as JSON.
 */
package com.huaerlala.voice.speech;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the results of the speech SDK.
 */
public class JsonParser {

    private JsonParser() {
    }

    /**
     * Turns a dictation result ({"ws":[{"cw":[{"w":"..."}, ...]}, ...]}) into its text: the first
     * candidate word of each segment, in order. Text that is not such a result gives what was read
     * up to the fault, or "".
     */
    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // Only candidate 0 is kept: segments with w "he" and "llo" give "hello"; a segment
                // whose cw is empty throws and ends the loop.
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            // The exception is printed, and the text built so far is still returned.
            e.printStackTrace();
        }
        return ret.toString();
    }
}
