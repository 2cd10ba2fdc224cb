/*
 * A ViewPager that takes paging drags away from its children and refuses them while the trade
 * keyboard is open. The gesture listener reports every detected scroll as handled, so
 * onInterceptTouchEvent takes over the touch stream once a drag passes the touch slop. After that,
 * onTouchEvent either drops the events while TradeKeyboardController reports the keyboard open, or
 * passes them to ViewPager's own paging.
 */
package com.garnebex.djcoreapp.mode.trade.more.flash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;
import androidx.viewpager.widget.ViewPager;

import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;

public class FlashPlaceBottomPanel extends ViewPager {

    private GestureDetectorCompat mGestureDetectorCompat;

    public FlashPlaceBottomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mGestureDetectorCompat = new GestureDetectorCompat(context, createGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.mGestureDetectorCompat.onTouchEvent(ev)) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (TradeKeyboardController.isKeyboardOpen()) {
            // Returning false here means a gesture that arrives while the keyboard is open cannot
            // page the panel.
            return false;
        }
        return super.onTouchEvent(event);
    }

    private GestureDetector.SimpleOnGestureListener createGestureListener() {
        return new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return true;
            }
        };
    }
}
