package me.kaede.tagview;

import android.graphics.Color;

/**
 * Stand-in for android-tagview's Tag (not served): one tag's text and look. Sizes are in dp, the
 * text size in sp.
 */
public class Tag {

    public String text;
    public int tagTextColor = Color.WHITE;
    public float tagTextSize = 14f;
    public int layoutColor = Color.GRAY;
    public float radius = 0f;
    public float layoutBorderSize = 0f;
    public int layoutBorderColor = Color.TRANSPARENT;

    public Tag(String text) {
        this.text = text;
    }
}
