/*
 * Reverses the slot order of the parent's bars by overriding slotOf.
 */
package com.huaerlala.voice.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The bars of {@link GoogleVoiceLeftToRightView} the other way round: the newest volume enters at
 * the right and older ones move left.
 */
public class GoogleVoiceRightToLeftView extends GoogleVoiceLeftToRightView {

    public GoogleVoiceRightToLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int slotOf(int i) {
        // The newest volume, i = 0, lands in slot 3 at the right; colors follow the slot.
        return BARS - 1 - i;
    }
}
