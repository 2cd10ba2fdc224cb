/*
 * Header RelativeLayout that turns horizontal drags over itself into fake scroll and fling
 * callbacks, so another view can be scrolled in step. onInterceptTouchEvent watches each gesture
 * from ACTION_DOWN and takes it over once the finger passes the touch slop horizontally while
 * staying within it vertically. onTouchEvent then stops the parent from intercepting during moves
 * and feeds the events to a GestureDetector. Its listener reports each step's horizontal delta and
 * the negated fling velocity.
 */
package com.garnebex.djcoreview.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.RelativeLayout;

public class QuoteHeaderLayout extends RelativeLayout
{

    public interface FakeScrollListener {
        void onFakeScroll(float dx);
        void onFakeFling(float velocityX);
    }

    /**
     * Platform touch slop in pixels, checked on both axes before intercepting.
     */
    private int mTouchSlop;
    /**
     * X of the last reported scroll step; each delta is measured from here.
     */
    private float mStartX;
    private float mX;
    private float mY;
    /**
     * True from the move that crossed the slop until ACTION_UP or ACTION_CANCEL; onTouchEvent also
     * checks it before blocking the parent.
     */
    private boolean mIntercepted;
    private GestureDetector mGestureDetector;
    private FakeScrollListener mOnFakeScrollListener;

    public QuoteHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs ,0);
    }

    public QuoteHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public QuoteHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr, int styleResId) {
        super(context, attrs, defStyleAttr, styleResId);
        initGestureDetector();
    }

    public void setOnFakeScrollListener(FakeScrollListener fakeScrollListener) {
        mOnFakeScrollListener = fakeScrollListener;
    }

    protected void initGestureDetector() {
        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    // Intercepts once a mostly horizontal move exceeds the touch slop
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_MOVE:

                float x = e.getX();
                float y = e.getY();
                float offsetX = mX - x;
                float offsetY = mY - y;
                // Offsets are from the down point; with a slop of 16, moving 30 px left and 5 px
                // down intercepts, while moving 30 px down does not.
                if (!mIntercepted && Math.abs(offsetX) > mTouchSlop && Math.abs(offsetY) < mTouchSlop) {
                    // Starting from the crossing point keeps the slop distance already travelled
                    // out of the first fake scroll.
                    mStartX = x;
                    mIntercepted = true;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                mX = e.getX();
                mY = e.getY();
                mIntercepted = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                mIntercepted = false;
                break;

            case MotionEvent.ACTION_UP:
                mIntercepted = false;
                break;
        }
        return mIntercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        ViewParent parent = getParent();
        int action = e.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_MOVE:
                if (mIntercepted && parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return mGestureDetector.onTouchEvent(e);
            case MotionEvent.ACTION_CANCEL:
            // Releases the parent's block when the gesture ends, so later gestures can be
            // intercepted by the parent again.
            case MotionEvent.ACTION_UP:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return mGestureDetector.onTouchEvent(e);
            default:
                return mGestureDetector.onTouchEvent(e);
        }

    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            mX = e.getX();
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            if (mOnFakeScrollListener != null) {
                // Positive when the finger moves left: moving from 200 to 180 reports 20.
                mOnFakeScrollListener.onFakeScroll(mStartX - e2.getX());
            }
            mStartX = e2.getX();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            if (mOnFakeScrollListener != null) {
                // Negated to match the scroll delta's direction, so a leftward fling gives a
                // positive value.
                mOnFakeScrollListener.onFakeFling(-velocityX);
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

    }

}
