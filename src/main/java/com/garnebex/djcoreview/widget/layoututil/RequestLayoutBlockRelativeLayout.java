/*
 * RelativeLayout with the same deferred self-layout: once sized, requestLayout re-posts a
 * ForceLayoutRunnable instead of propagating. A zero-sized view requests normally and clears
 * mDetachFromWindow, which onDetachedFromWindow sets.
 */
package com.garnebex.djcoreview.widget.layoututil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garnebex.djcore.thread.MainThread;

public class RequestLayoutBlockRelativeLayout extends RelativeLayout {

    protected ForceLayoutRunnable mLayoutRunnable;
    protected boolean mDetachFromWindow;
    public RequestLayoutBlockRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mDetachFromWindow = false;
        mLayoutRunnable = new ForceLayoutRunnable(this);
    }

    public RequestLayoutBlockRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mDetachFromWindow = false;
        mLayoutRunnable = new ForceLayoutRunnable(this);
    }

    @Override
    public void requestLayout() {

        // Zero width or height, as during construction before mLayoutRunnable is set, falls
        // through to super.
        if (getWidth() > 0 && getHeight() > 0) {
            MainThread.cancel(mLayoutRunnable);
            MainThread.post(mLayoutRunnable);
        } else {
            super.requestLayout();
            if (mDetachFromWindow)
                mDetachFromWindow = false;
        }

    }

    /**
     * Always asks the parents for a real layout pass, for when this view's own size must change,
     * since the posted runnable keeps the current width and height.
     */
    public void requestLayoutSuper() {
        super.requestLayout();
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
