/*
 * Stores a clamped volume and redraws a sine wave of three periods across the width, with its
 * amplitude proportional to that volume.
 */
package com.huaerlala.voice.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wave line across the view whose height follows the recording volume given to
 * {@link #setVolume(int)} (the speech SDK reports 0 to 30).
 */
public class VoiceLineView extends View {

    private static final int MAX_VOLUME = 30;
    /** Full waves drawn across the width. */
    private static final int WAVES = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int volume;

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(0x42, 0x85, 0xF4));
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(MAX_VOLUME, volume));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float centerY = getHeight() / 2f;
        // A silent recording still shows a slight wave.
        float amplitude = (getHeight() / 2f - paint.getStrokeWidth()) * Math.max(volume, 1) / MAX_VOLUME;
        // The one Path is reused and emptied on each draw.
        path.reset();
        path.moveTo(0, centerY);
        for (int x = 1; x <= width; x++) {
            // One point per pixel, and the angle reaches 6π at x = width; a zero width skips the
            // loop and leaves the path with only its start point.
            double angle = 2 * Math.PI * WAVES * x / width;
            path.lineTo(x, centerY - (float) (amplitude * Math.sin(angle)));
        }
        canvas.drawPath(path, paint);
    }
}
