/*
 * Turns a double tap on one view into a callback. A plain gesture listener consumes the down event
 * so the detector keeps seeing the gesture. A separate double-tap listener calls the supplied
 * callback with the bound view. A touch listener on the view passes every event to a detector that
 * joins the two listeners.
 */
package com.garnebex.djcoreview.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class DoubleTapHelper {

    public interface OnDoubleClickListener {
        void onDoubleClick(View v);
    }

    public static void bindDoubleClick(Context context, final View view, final OnDoubleClickListener onDoubleClickListener) {
        GestureDetector.OnGestureListener listener = new GestureDetector.OnGestureListener()
        {
            // Returning true makes the touch listener consume ACTION_DOWN, so the view keeps
            // getting the rest of the gesture and the detector can spot a second tap.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        };

        // The anonymous listener gets its view and callback through bind, so it can be built,
        // filled and assigned in one expression.
        GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener()
        {

            private View mView;
            private OnDoubleClickListener mOnDoubleClickListener;

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Runs when the second tap's down event arrives and returns true to consume it.
                mOnDoubleClickListener.onDoubleClick(mView);
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }

            // Stores both references and returns this same instance, which becomes
            // doubleTapListener.
            public GestureDetector.OnDoubleTapListener bind(View view, OnDoubleClickListener l) {
                mOnDoubleClickListener = l;
                mView = view;
                return this;
            }

        }.bind(view, onDoubleClickListener);


        final GestureDetector detector = new GestureDetector(context, listener);
        detector.setOnDoubleTapListener(doubleTapListener);

        // This replaces any touch listener already on the view, and the view's own click handling
        // does not see the down events consumed here.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

}
