/*
 * Swipe listener for rows inside a scrolling container. It reuses the parent class's reveal and
 * hide behaviour for the delete view. It also asks the parent to stop intercepting once the finger
 * has moved far enough horizontally, so the container does not take over the swipe.
 */
package com.garnebex.djcoreview.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class ScrollSwipeTouchListener extends SwipeTouchListener {


    public ScrollSwipeTouchListener(Context context) {
        super(context);
    }

    @Override
    protected GestureDetector createGestureDetector(Context context) {
        return new GestureDetector(context, new ScrollGestureListener());
    }

    private final class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        // once the horizontal scroll passes the threshold, show or hide the delete view
        // depending on the scroll direction.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float deltaX = e2.getX() - e1.getX();

            // deltaX is measured from the original down event. Past 10 px, the parent container is
            // told not to intercept the rest of this gesture.
            if ( Math.abs(deltaX) > 10) {
                if ( mMainView.getParent() != null)
                    mMainView.getParent().requestDisallowInterceptTouchEvent(true);
            }

            // Below the threshold the movement is still consumed, so the row keeps the gesture
            // without moving.
            if (Math.abs(deltaX) < mScrollThreshold) {
                return true;
            } else {
                if (deltaX > 0) {
                    hideDeleteView();
                } else {
                    revealDeleteView();
                }

                return true;
            }
        }
    }



}
