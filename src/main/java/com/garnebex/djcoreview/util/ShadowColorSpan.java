package com.garnebex.djcoreview.util;

import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * Foreground color span that also draws a text shadow in the same color as the text.
 */
public class ShadowColorSpan extends ForegroundColorSpan {
    private float radius;
    private float dx;
    private float dy;

    public ShadowColorSpan(int color, float radius, float dx, float dy) {
        super(color);
        this.radius = radius;
        this.dx = dx;
        this.dy = dy;
    }

    /**
     * Update the state of the painter to display the span
     * @param tp the state of the painter
     */
    @Override
    public void updateDrawState(TextPaint tp) {
        super.updateDrawState(tp);
        // Runs after super so tp.getColor() already holds the span color, making the shadow match
        // it.
        tp.setShadowLayer(radius, dx, dy, tp.getColor());
    }
}
