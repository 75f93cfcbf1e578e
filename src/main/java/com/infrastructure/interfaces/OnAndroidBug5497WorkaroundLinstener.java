package com.infrastructure.interfaces;

/**
 * Told by AndroidBug5497Workaround when the visible height of the window changes.
 */
public interface OnAndroidBug5497WorkaroundLinstener {
    /**
     * @param h           the height now hidden at the bottom of the window (the soft keyboard),
     *                    in px; 0 when it has closed
     * @param totalHeight the full height of the window, in px
     */
    void onChangeListener(int h, int totalHeight);
}
