/*
 * Keeps the last four clamped volumes, newest first; onDraw draws one round-capped vertical line
 * per volume, each in its own slot, with its length scaled by the volume and its color fixed by
 * the slot. slotOf maps a volume's age to a slot, so a subclass can reverse the order.
 */
package com.huaerlala.voice.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of round-ended bars that show the recent recording volumes given to
 * {@link #setVolume(int)} (the speech SDK reports 0 to 30): the newest volume enters at the left and older ones move right.
 */
public class GoogleVoiceLeftToRightView extends View {

    private static final int MAX_VOLUME = 30;
    static final int BARS = 4;
    private static final int[] COLORS = {
            Color.rgb(0x42, 0x85, 0xF4), Color.rgb(0xEA, 0x43, 0x35), Color.rgb(0xFB, 0xBC, 0x05), Color.rgb(0x34, 0xA8, 0x53)};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** volumes[0] is the newest. */
    private final int[] volumes = new int[BARS];

    public GoogleVoiceLeftToRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setVolume(int volume) {
        // Shifts the history right by one: [a, b, c, d] becomes [a, a, b, c], the oldest is
        // dropped and slot 0 is then overwritten.
        System.arraycopy(volumes, 0, volumes, 1, BARS - 1);
        volumes[0] = Math.max(0, Math.min(MAX_VOLUME, volume));
        invalidate();
    }

    /** The slot, from the left, of the i-th newest volume. */
    protected int slotOf(int i) {
        return i;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slot = getWidth() / (float) BARS;
        float barWidth = Math.min(slot / 2f, getHeight() / 2f);
        paint.setStrokeWidth(barWidth);
        float centerY = getHeight() / 2f;
        // Round caps stick out half the stroke width past each end, so the stroke width is taken
        // off: height 100 with bar width 25 gives 37.5, and volume 30 then fills 0 to 100.
        float maxHalf = (getHeight() - barWidth) / 2f;
        for (int i = 0; i < BARS; i++) {
            int slotIndex = slotOf(i);
            float x = slot * slotIndex + slot / 2f;
            // At volume 0 a bar is a dot.
            float half = maxHalf * volumes[i] / MAX_VOLUME;
            paint.setColor(COLORS[slotIndex]);
            canvas.drawLine(x, centerY - half, x, centerY + half, paint);
        }
    }
}
