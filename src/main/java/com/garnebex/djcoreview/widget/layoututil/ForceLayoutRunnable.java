/*
 * Re-measures a view at its current width and height with EXACTLY specs, lays it out in its
 * current bounds and invalidates it, so its children are laid out again while the view keeps its
 * size and position.
 */
package com.garnebex.djcoreview.widget.layoututil;

import android.view.View;

public class ForceLayoutRunnable implements Runnable {
    protected View mTragetView;

    public ForceLayoutRunnable(View targetView) {

        mTragetView = targetView;
    }

    @Override
    public void run() {
        try {
            mTragetView.forceLayout();
            mTragetView.measure(View.MeasureSpec.makeMeasureSpec(mTragetView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(mTragetView.getHeight(), View.MeasureSpec.EXACTLY));
            mTragetView.layout(mTragetView.getLeft(), mTragetView.getTop(), mTragetView.getRight(), mTragetView.getBottom());
            mTragetView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
