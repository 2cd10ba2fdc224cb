/*
 * Scroller that stretches every duration passed to startScroll by a factor, 3.0 unless changed.
 */
package com.garnebex.djcoreview.search.symbol;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaledScroller extends Scroller {

    private double mScrollFactor = 3.0;

    public ScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollFactor(double scrollFactory) {
        mScrollFactor = scrollFactory;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The product is truncated to int; e.g. a 250 ms scroll with factor 1.5 runs 375 ms, and
        // with the default factor 750 ms.
        super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
    }
}
