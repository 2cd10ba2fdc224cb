/*
 * Checkbox that hands its styling to a TextViewHelper: XML attributes go to the helper at
 * construction, the background is applied once inflation ends, and the helper's size step runs
 * ahead of each measure pass.
 */
package com.garnebex.djcoreview.widget.checkbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.garnebex.djcoreview.widget.helper.TextViewHelper;

public class RCCheckBox extends CheckBox {

    protected TextViewHelper mHelper;

    /**
     * Uses the platform checkbox style as its default, so the box looks like a stock CheckBox
     * unless attributes say otherwise.
     */
    public RCCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public RCCheckBox(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        mHelper = new TextViewHelper(this);
        mHelper.applyAttributes(attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHelper.applyBackground();
    }

    @Override
    protected void onMeasure(int width, int height) {
        // Runs before super.onMeasure on every pass, so whatever the helper changes is already in
        // place when the box measures itself.
        mHelper.applySize();
        super.onMeasure(width, height);
    }

    public void setCustomizedSizeUpdated(boolean updated) {
        mHelper.setCustomizedSizeUpdated(updated);
    }
}
