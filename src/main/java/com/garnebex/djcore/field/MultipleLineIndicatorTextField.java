/*
 * Multi-line text field that also carries an indicator Bitmap and a show flag, both exposed
 * through plain getters and setters.
 */
package com.garnebex.djcore.field;

import android.graphics.Bitmap;

public class MultipleLineIndicatorTextField extends MultipleLineTextField
{
    public static Integer    gFieldType      = gFieldTypeIndexer.incrementAndGet();
    @Override
    public Integer getType() { return gFieldType; }

    private boolean mShowIndicator;

    /**
     * Stored as the reference passed to setIndicatorBitmap; it is null until set.
     */
    private Bitmap mIndicatorBitmap;

    //=========================================================================
    //      建構式
    //=========================================================================
    public MultipleLineIndicatorTextField() {}

    //=========================================================================
    @Override
    public Field newInstance() {
        return new MultipleLineIndicatorTextField();
    }

    @Override
    public Field duplicate() {
        // Resolves to the inherited TextField.copyFrom, which copies color and value only, so the
        // new instance keeps mShowIndicator false and no bitmap.
        MultipleLineIndicatorTextField newfield = new MultipleLineIndicatorTextField();
        newfield.copyFrom(this);
        return (Field) newfield;
    }

    //=========================================================================
    public boolean isShowIndicator() {
        return mShowIndicator;
    }

    public void setShowIndicator(boolean show_indicator) {
        mShowIndicator = show_indicator;
    }

    public Bitmap getIndicatorBitmap() {
        return mIndicatorBitmap;
    }

    public void setIndicatorBitmap(Bitmap bitmap) {
        mIndicatorBitmap = bitmap;
    }
}
