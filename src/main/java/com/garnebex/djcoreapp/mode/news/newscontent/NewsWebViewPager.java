/*
 * ViewPager for news pages that runs every touch through a gesture detector and lets a child web
 * view decide when the pager should take over a horizontal drag. Page changes animate over a fixed
 * 300 ms. A child sets a one-shot flag through setsInterceptTouchEventReturn; the next
 * onInterceptTouchEvent returns true once and clears the flag, and otherwise the pager does not
 * intercept. A fling to the right is reported to the SwipeListener.
 */
package com.garnebex.djcoreapp.mode.news.newscontent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.core.view.GestureDetectorCompat;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class NewsWebViewPager extends ViewPager {
    private SwipeListener mGestureListener;
    private GestureDetectorCompat mGestureDetectorCompat;
    protected boolean isInterceptTouchEventReturnTrue = false;
    protected boolean mIsMoveEventConsumed = false;


    public NewsWebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mGestureDetectorCompat = new GestureDetectorCompat(this.getContext(), this.createGestureListener());

        replaceScroller();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The detector sees each event before normal dispatch, so flings are detected even when a
        // child consumes the touch.
        mGestureDetectorCompat.onTouchEvent(ev);

        try {
            return super.dispatchTouchEvent(ev);
        }catch(IllegalArgumentException iae){
            iae.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if(isInterceptTouchEventReturnTrue == true) {
            isInterceptTouchEventReturnTrue = false;
            return true;
        }
        return false;
    }

    /**
     * 以固定時間的Scroller取代ViewPager的mScroller
     */
    private void replaceScroller() {
        try {
            Field mScroller = null;
            // Replaces ViewPager's private mScroller field by reflection; if the field can't be
            // found or set, the exception is printed and the default scroller stays in place.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            FixedDurationScroller scroller = new FixedDurationScroller(getContext());
            scroller.setDuration(300);

            mScroller.set(this, scroller);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void setsInterceptTouchEventReturn(boolean value) {
        isInterceptTouchEventReturnTrue = value;
    }

    public void setMoveEventConsumed(boolean value) {
        mIsMoveEventConsumed = value;
    }

    /**
     * 設定NewsWebViewPager(自訂)事件的監聽器
     */
    public void setGestureListener(SwipeListener listener) {
        this.mGestureListener = listener;
    }

    /**
     * 回傳NewsWebViewPager(自訂)事件的監聽器物件
     */
    private GestureDetector.OnGestureListener createGestureListener() {
        return new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if(e1 == null || e2 == null || mGestureListener == null)
                    return false;

                float gestureXSize = e2.getX() - e1.getX();
                float gestureYSize = e2.getY() - e1.getY();

                if(isHorizontalFling(gestureXSize, gestureYSize)) {
                    mGestureListener.onSwipe();
                    return true;
                }
                return false;
            }

            private boolean isHorizontalFling(float x, float y) {
                // A fling counts only when the finger moved right and farther in x than in y; for
                // example, dx 120 and dy -40 is a swipe, but dx -120 is not.
                if(x > 0 && x > Math.abs(y))
                    return true;
                return false;
            }
        };
    }

    public static class FixedDurationScroller extends Scroller
    {
        private static final int DEFAULT_DURATION = 500;

        int mDuration = DEFAULT_DURATION;

        FixedDurationScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        public void setDuration(int ms) {
            mDuration = ms;
        }

        /**
         * The duration passed by the caller is ignored, so every scroll lasts mDuration, which
         * NewsWebViewPager sets to 300 ms.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int ms) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

    public interface SwipeListener {
        public void onSwipe();
    }
}
