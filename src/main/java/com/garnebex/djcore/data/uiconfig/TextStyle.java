/*
 * Wraps a private Paint set to a typeface and text size, caching font metrics derived from it and
 * measuring strings. The four-argument constructor configures and measures in one step. After
 * typeface or size is changed directly, updateMetrics must be called again, because the Paint and
 * the cached values are refreshed only there.
 */
package com.garnebex.djcore.data.uiconfig;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;

public class TextStyle {
    private Paint mPaint;

    public Typeface typeface;
    public float sizeInPx;
    public float size;
    public int unit = TypedValue.COMPLEX_UNIT_PX;
    public float fontHeight;
    public float padding;
    public Paint.FontMetrics fontMetrics;

    public int index;

    public TextStyle() {
        mPaint = new Paint();
    }

    public TextStyle(int index, String name, int textStyle, float textUnitScale) {
        mPaint = new Paint();
        this.index = index;
        typeface = Typeface.create(name, textStyle);
        size = textUnitScale;

        updateMetrics();
    }

    public void updateMetrics() {
        // size is used as pixels unchanged and unit is not read; fontHeight spans the font's top
        // to bottom, and padding is the gap between descent and bottom.
        sizeInPx = size;
        mPaint.setTypeface(typeface);
        mPaint.setTextSize(sizeInPx);
        fontMetrics = mPaint.getFontMetrics();
        fontHeight = Math.abs(fontMetrics.bottom - fontMetrics.top);
        padding = Math.abs(fontMetrics.bottom - fontMetrics.descent);
    }

    public void measureBounds(String text, RectF rectF) {
        if (text != null) {
            final Paint.FontMetrics fontMetrics_ = mPaint.getFontMetrics();
            final Rect boundsRect = new Rect();
            mPaint.getTextBounds(text, 0, text.length(), boundsRect);
            float width = mPaint.measureText(text);
            // The horizontal extent starts at the glyph bounds' left edge and spans the advance
            // width; the vertical extent uses font top and bottom relative to the baseline, so top
            // is negative. Null text leaves rectF untouched.
            rectF.set(boundsRect.left, fontMetrics_.top,
                    boundsRect.left + width, fontMetrics_.bottom);
        }
    }

    public RectF getBounds(String text) {
        RectF rc = new RectF();
        measureBounds(text, rc);
        return rc;
    }

    public float measureWidth(String text) {
        return mPaint.measureText(text);
    }
}
