/*
 * FrameLayout whose requestLayout, once it has a non-zero size, re-lays out only itself through a
 * posted ForceLayoutRunnable instead of asking its parents. A zero-sized view takes the normal
 * path. mDetachFromWindow is set on detach and cleared on the next normal request.
 */
package com.garnebex.djcoreview.widget.layoututil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garnebex.djcore.thread.MainThread;

public class RequestLayoutBlockFrameLayout extends FrameLayout {

    protected ForceLayoutRunnable mLayoutRunnable;
    protected boolean mDetachFromWindow;

    public RequestLayoutBlockFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mDetachFromWindow = false;
        mLayoutRunnable = new ForceLayoutRunnable(this);
    }

    public RequestLayoutBlockFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mDetachFromWindow = false;
        mLayoutRunnable = new ForceLayoutRunnable(this);
    }

    @Override
    public void requestLayout() {

        // Any request made while width or height is zero, as during construction before
        // mLayoutRunnable exists, goes to super.
        if (getWidth() > 0 && getHeight() > 0) {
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
