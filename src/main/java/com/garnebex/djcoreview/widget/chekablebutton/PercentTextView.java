package com.garnebex.djcoreview.widget.chekablebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.garnebex.djcoreview.widget.text.FieldTextView;

/**
 * The percent label under a chart toolbar item: a FieldTextView that carries the item's checked
 * state, shows the field's own colour only while the item is checked, and can shrink its text to
 * fit its width.
 */
public class PercentTextView extends FieldTextView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    protected boolean mChecked = false;
    protected boolean mFitToWidth = false;

    public PercentTextView(Context context) {
        this(context, null);
    }

    public PercentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    /**
     * Checked text is drawn in the field's colour; unchecked text in the optional colour.
     */
    public void setTextChecked(boolean checked) {
        setUIColorEnabled(checked);
    }

    public void setShadowEnabled(boolean enable) {
        setDrawTextShadow(enable);
    }

    public void setFitToWidth(boolean fitToWidth) {
        mFitToWidth = fitToWidth;
        invalidate();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mFitToWidth && mFont != null && !isInEditMode()) {
            // Starts from the font's size and steps down one pixel until the text fits.
            float available = getWidth() - getPaddingLeft() - getPaddingRight();
            float size = mFont.sizeInPx;
            setTextSize(size);
            while (available > 0 && size > 1 && measureTextWidth() > available) {
                size -= 1;
                setTextSize(size);
            }
        }
        super.onDraw(canvas);
    }
}
