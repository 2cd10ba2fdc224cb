/*
 * Keeps the pull-to-refresh gesture from taking over a touch until the finger has moved at least
 * 200 px vertically from where it went down. Below that distance the touch stays with the child
 * views, so sideways swipes pass through.
 */
package com.garnebex.djcoreview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 繼承swipeRefreshLayout，攔截觸碰事件，避免將畫面往左或往右滑動的行為也視為下拉刷新
 */

public class QuoteSwipeRefreshLayout extends SwipeRefreshLayout {

    // region constant

    /**
     * 認定為上下移動的y軸偏差值
     */
    private static final float INTERCEPT_TOUCH_THRESHOLD = 200;

    // endregion

    // region field

    private float mOriY;

    // endregion

    public QuoteSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Records the starting Y that later move and cancel events are measured against.
                mOriY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                // 最初ACTION_DOWN與當前Y軸位置相比，小於THRESHOLD時不攔截事件；否則交由父類處理
                float distance = Math.abs(mOriY - event.getY());
                // Example: down at y 500 and a move to y 620 gives a distance of 120, below 200,
                // so the event is not intercepted.
                if (distance < INTERCEPT_TOUCH_THRESHOLD) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
