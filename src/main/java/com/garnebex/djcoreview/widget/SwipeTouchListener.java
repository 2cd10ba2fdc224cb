/*
 * Touch listener that slides a row left to reveal its delete view, or back to hide it. The row and
 * its delete view are bound on the first touch. The delete view is taken from the touched view's
 * tag. A gesture detector compares horizontal travel against a threshold read from resources.
 * Subclasses can supply a different detector.
 */
package com.garnebex.djcoreview.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garnebex.djcoreview.view.ResourceIds;

public class SwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    protected View mMainView;
    protected View mDelView;

    protected int mScrollThreshold;

    private Context mContext;

    public SwipeTouchListener(Context context) {
        mContext = context;
        // Swipe distance in pixels, read from a dimension resource, that a horizontal scroll must
        // reach before the row moves.
        mScrollThreshold = context.getResources().getDimensionPixelOffset(ResourceIds.DimenIds.dimen_size_42sp);
        // Called from the constructor; subclasses override createGestureDetector to replace the
        // swipe logic.
        gestureDetector = createGestureDetector(context);
    }

    protected GestureDetector createGestureDetector(Context context) {
        return new GestureDetector(context,new SwipeGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Binds on the first touch. Once both views are set, they stay tied to that first view
        // even if the same listener is attached to other views. The touched view's tag must hold
        // the delete view.
        if (mMainView == null || mDelView == null) {
            mMainView = v;
            mDelView = (View)v.getTag();
        }

        return gestureDetector.onTouchEvent(event);
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        // once the horizontal scroll passes the threshold, show or hide the delete view
        // depending on the scroll direction.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float deltaX = e2.getX() - e1.getX();
            // Uses total travel since the down event, not the per-step distance arguments.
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

    public void hideDeleteView() {
        // Resets the shift applied by revealDeleteView and removes the delete view from layout.
        mMainView.setTranslationX(0);
        mDelView.setVisibility(View.GONE);
    }

    public void revealDeleteView() {
        // Shifts the row left by a fixed resource width; for example, a width of 200 px gives a
        // translationX of -200.
        int width = mContext.getResources().getDimensionPixelOffset(ResourceIds.DimenIds.dimen_size_85sp);
        mMainView.setTranslationX(-1 * width);
        mDelView.setVisibility(View.VISIBLE);
    }


}
