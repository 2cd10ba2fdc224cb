/*
 * RecyclerView that can block scroll and fling gestures while taps still pass through. Each touch
 * event first goes to a gesture detector whose listener clears a flag on every down and sets it
 * once onScroll or onFling fires. While setScrollable(false) is in effect, dispatchTouchEvent
 * consumes every event of a flagged gesture instead of passing it to the list.
 */
package com.garnebex.djcoreapp.mode.trade.more.flash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public class PriceRecycleView extends RecyclerView {

    private boolean mScrollable = true;
    private boolean mCurrentTouchEventIsScroll = false;
    /**
     * Field initialisers run after the super constructor, so getContext() already returns the
     * context here.
     */
    private GestureDetectorCompat mGestureDetectorCompat = new GestureDetectorCompat(getContext(), createGestureListener());

    public PriceRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriceRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    public boolean isScrollable() {
        return mScrollable;
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return event.getAction() != MotionEvent.ACTION_DOWN;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees each event before the check, so the move that first triggers onScroll
        // is itself consumed, along with every later event of that gesture up to the next down.
        mGestureDetectorCompat.onTouchEvent(event);
        // while scrolling is disabled, scroll and fling gestures are consumed here
        if (!mScrollable && mCurrentTouchEventIsScroll)
            return true;
        return super.dispatchTouchEvent(event);
    }

    private GestureDetector.SimpleOnGestureListener createGestureListener() {
        return new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Each new gesture starts unflagged, so a tap after a blocked scroll is passed
                // through again.
                mCurrentTouchEventIsScroll = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mCurrentTouchEventIsScroll = true;
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mCurrentTouchEventIsScroll = true;
                return true;
            }
        };
    }
}
