/*
 * Vertical LinearLayout whose requestLayout, while sized and attached, cancels and re-posts a
 * ForceLayoutRunnable that re-lays out this view alone. After a detach, the next request goes up
 * the normal path once and clears the flag.
 */
package com.garnebex.djcoreview.widget.layoututil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garnebex.djcore.thread.MainThread;

public class RequestLayoutBlockLinearLayout extends LinearLayout {

    protected ForceLayoutRunnable mLayoutRunnable;
    protected boolean mDetachFromWindow;
    public RequestLayoutBlockLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Runs while width is zero and mLayoutRunnable is null, so its layout request takes the
        // super path.
        this.setOrientation(LinearLayout.VERTICAL);
        mDetachFromWindow = false;
        mLayoutRunnable = new ForceLayoutRunnable(this);
    }

    @Override
    public void requestLayout() {

        if (getWidth() > 0 && getHeight() > 0 && !mDetachFromWindow) {
            MainThread.cancel(mLayoutRunnable);
            MainThread.post(mLayoutRunnable);
        } else {
            super.requestLayout();
            if (mDetachFromWindow)
                mDetachFromWindow = false;
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mDetachFromWindow = true;
    }

}
