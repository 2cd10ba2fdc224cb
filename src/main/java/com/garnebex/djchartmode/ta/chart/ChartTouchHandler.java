/*
 * Dispatches touch events for a chart with a main area and a fixed number of sub-chart areas. Each
 * event first updates focus and press state and reports press, crosshair and animation-duration
 * changes to the ChartActionListener. The event is then offered to each sub handler in order, and
 * to the main handler only if none consumed it. Taps on the lookup button rect are handled here.
 * The constructor registers for configuration changes, and release unregisters.
 */
package com.garnebex.djchartmode.ta.chart;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.garnebex.djcore.base.callbacks.ConfigurationCallbacks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartTouchHandler implements View.OnTouchListener, ConfigurationCallbacks.ConfigurationListener {
    private static final Logger logger = LoggerFactory.getLogger(ChartTouchHandler.class);
    protected static final int FOCUS_NONE = 0;
    protected static final int FOCUS_MAIN_SUB = 1;
    protected static final int FOCUS_TIME_RANGE = 2;
    protected static final int FOCUS_CLOSE_BUTTON = 3;

    protected int mFocus = FOCUS_NONE;
    protected boolean mScrollable = true;
    protected Rect mMainRect;
    /**
     * Both sub arrays stay null when the handler array is empty, and every loop is bounded by
     * mMaxSupportSubChartCount, so they are never read then.
     */
    protected Rect[] mArraySubRect = null;

    protected com.garnebex.djchartmode.ta.main.ChartTouchHandler mMainOnTouch;
    protected com.garnebex.djchartmode.ta.main.ChartTouchHandler[] mArraySubOnTouch = null;
    protected ChartActionListener mOnTouchListener;
    /**
     * True from a down outside the lookup button until an up, a cancel or a long vertical drag.
     */
    protected boolean mbIsPressing = false;

    protected int mDownY = 0;
    protected long mLastUpTime = 0;
    protected int SHOW_LOOKUP_PERIOD_MILLIS = 2000;
    /**
     * Example: a down at y=300 and a move to y=401 differ by 101 > 100, so the press ends; a move
     * to y=400 does not end it.
     */
    protected int mThresholdDistance_Y = 100;
    protected Rect mLookupButtonRect;

    private int mMaxSupportSubChartCount = 0;

    /**
     * The handlers are copied into a new array, so later changes to the caller's array slots are
     * not seen; a null array throws NullPointerException on length.
     */
    public ChartTouchHandler(ChartActionListener listener, com.garnebex.djchartmode.ta.main.ChartTouchHandler mainOnTouch,
                             com.garnebex.djchartmode.ta.main.ChartTouchHandler[] arraySubOnTouch) {
        mOnTouchListener = listener;
        mMainOnTouch = mainOnTouch;
        mMaxSupportSubChartCount = arraySubOnTouch.length;
        if (mMaxSupportSubChartCount > 0) {
            mArraySubOnTouch = new com.garnebex.djchartmode.ta.main.ChartTouchHandler[mMaxSupportSubChartCount];
            mArraySubRect = new Rect[mMaxSupportSubChartCount];
        }

        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubOnTouch[i] = arraySubOnTouch[i];
        }
        ConfigurationCallbacks.register(this);
    }

    /**
     * arrayRect must hold at least as many elements as there are sub handlers, or the copy throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setRects(Rect mainRect, Rect[] arrayRect) {
        mMainRect = mainRect;
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubRect[i] = arrayRect[i];
        }
    }

    public void setLookupRect(Rect buttonRect) {
        mLookupButtonRect =  buttonRect;
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
        mMainOnTouch.setScrollable(scrollable);
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubOnTouch[i].setScrollable(scrollable);
        }
    }

    private void resetLookup() {
        mLookupButtonRect =  null;
        mOnTouchListener.resetCursor(0, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mLookupButtonRect != null) {
            resetLookup();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking drops the pointer index, so pointer-down and pointer-up match no case and are
        // only forwarded.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mOnTouchListener.setPressing(true);
                int x = (int) event.getX();
                mDownY = (int) event.getY();
                // A down on the lookup button claims the gesture and returns at once, leaving
                // mbIsPressing unchanged and forwarding nothing.
                if (mLookupButtonRect != null && mLookupButtonRect.contains(x, mDownY)) {
                    mFocus = FOCUS_CLOSE_BUTTON;
                    return true;
                } else {
                    mFocus = FOCUS_MAIN_SUB;
                }
                // Example: an up at event time 10000 and a down at 11500 differ by 1500 < 2000, so
                // the crosshair shows.
                mbIsPressing = true;

                // Detect double tap & Show Lookup cursor
                if (event.getDownTime() - mLastUpTime < SHOW_LOOKUP_PERIOD_MILLIS) {
                    // show Lookup
                    mOnTouchListener.showCrosshair();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Multi-pointer moves such as pinches never end the press, and neither do drags
                // while the listener is animating.
                if (event.getPointerCount() < 2) {
                    boolean isAnimating = mOnTouchListener.isAnimating();
                    int currentY = (int) event.getY();

                    // A vertical drag beyond the threshold ends the press
                    if (!isAnimating && mThresholdDistance_Y < Math.abs(mDownY - currentY)) {
                        mOnTouchListener.setPressing(false);
                        mbIsPressing = false;

                        mOnTouchListener.setAnimationDuration(SHOW_LOOKUP_PERIOD_MILLIS);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                mOnTouchListener.setPressing(false);
                mbIsPressing = false;
                break;

            case MotionEvent.ACTION_UP:
                // Dismisses the lookup only if the up lands inside the rect; mLastUpTime is
                // untouched, so such taps never count toward a double tap.
                if (mFocus == FOCUS_CLOSE_BUTTON) {
                    mOnTouchListener.setPressing(false);
                    int _x = (int) event.getX();
                    int _y = (int) event.getY();
                    if (mLookupButtonRect != null && mLookupButtonRect.contains(_x, _y)) {
                        resetLookup();
                        return true;
                    }
                    break;
                }

                mLastUpTime = event.getEventTime();
                mOnTouchListener.setPressing(false);
                mbIsPressing = false;

                if (mOnTouchListener.isAnimating()) {
                    mOnTouchListener.showCrosshair();
                    mOnTouchListener.setAnimationDuration(SHOW_LOOKUP_PERIOD_MILLIS);
                }

                break;
        }

        // Because every other down sets FOCUS_MAIN_SUB, the rest of that gesture keeps being
        // forwarded even after a drag or cancel clears the press.
        if (mFocus != FOCUS_MAIN_SUB && !mbIsPressing) {
            return false;
        }

        // Sub handlers get priority in array order, and the first to consume the event stops the
        // search.
        boolean bRet = false;
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (mArraySubOnTouch[i].onTouch(event)) {
                bRet = true;
                break;
            }
        }
        if (!bRet) bRet = mMainOnTouch.onTouch(event);
        return bRet;
    }

    /**
     * onTouch and setScrollable must not be called afterwards, since they would dereference the
     * nulled references.
     */
    public void release() {
        mOnTouchListener = null;
        mMainOnTouch = null;
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubOnTouch[i] = null;
        }
        ConfigurationCallbacks.unregister(this);
    }
}
