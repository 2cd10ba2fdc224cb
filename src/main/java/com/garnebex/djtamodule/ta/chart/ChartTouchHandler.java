/*
 * Routes touch events on a chart view between a lookup close button and a main chart with
 * sub-chart handlers. A down inside mLookupButtonRect focuses the close button, and a matching up
 * inside it clears that rectangle and resets the cursor. Any other press is offered to each
 * sub-chart handler in order and then to the main handler. Press state and the last release time
 * drive calls to the TouchController that hide the lookup or request a delayed one. The
 * constructor registers with ConfigurationCallbacks and release() unregisters, so the two must be
 * paired.
 */
package com.garnebex.djtamodule.ta.chart;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.garnebex.djcore.base.callbacks.ConfigurationCallbacks;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djtamodule.ta.mainchart.TouchHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartTouchHandler implements View.OnTouchListener, ConfigurationCallbacks.ConfigurationListener {
    private final static Logger logger = LoggerFactory.getLogger(ChartTouchHandler.class);
    protected TouchHandler[] mArraySubOnTouch = null;
    protected TouchHandler mMainOnTouch;
    protected TouchController mOnTouchListener;
    protected Rect[] mArraySubRect = null;
    protected Rect mMainRect;
    protected Rect mLookupButtonRect;
    /**
     * Holds one of the FOCUS_ constants and is set only on ACTION_DOWN; it decides whether up and
     * cancel take the close-button path or the chart-release path.
     */
    protected int mFocus = FOCUS_NONE;
    protected boolean mScrollable = true;
    protected boolean mbIsPressing = false;
    protected int mDownY = 0;
    /**
     * Either 86,400,000 ms (one day) or 30,000 ms, depending on the build flag. It serves both as
     * the delay passed to postLookupDelay and as the window in which a new press hides the lookup.
     */
    protected int SHOW_LOOKUP_PERIOD_MILLIS;
    /**
     * A non-holding move ends the press only when the vertical distance is strictly greater: from
     * y=300, a move to y=401 exceeds it, but y=400 does not.
     */
    protected int mThresholdDistance_Y = 100;

    private int mMaxSupportSubChartCount = 0;

    /**
     * Event time of the last chart release, compared with the next down's getDownTime in the same
     * MotionEvent clock.
     */
    protected long mLastUpTime = 0;

    protected final static int FOCUS_NONE = 0;
    protected final static int FOCUS_MAIN_SUB = 1;
    protected final static int FOCUS_TIME_RANGE = 2;
    protected final static int FOCUS_CLOSE_BUTTON = 3;

    /**
     * subTouch must be non-null because its length is read. With an empty array both internal
     * arrays stay null, and every loop bounded by the count skips them.
     */
    public ChartTouchHandler(TouchController internalOnTouchListner, TouchHandler mainOnTouch, TouchHandler[] subTouch) {
        SHOW_LOOKUP_PERIOD_MILLIS = AppContextHolder.getAppBuildInfo().mIsOldXQMStyleTA ? 24 * 3600 * 1000 : 30 * 1000;
        mOnTouchListener = internalOnTouchListner;
        mMainOnTouch = mainOnTouch;
        mMaxSupportSubChartCount = subTouch.length;
        if (mMaxSupportSubChartCount > 0) {
            mArraySubOnTouch = new TouchHandler[mMaxSupportSubChartCount];
            mArraySubRect = new Rect[mMaxSupportSubChartCount];
        }
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubOnTouch[i] = subTouch[i];
        }

        // Pairs with removeListener in release().
        ConfigurationCallbacks.addListener(this);
    }

    /**
     * Copies only the first mMaxSupportSubChartCount entries, so arraySubRect must be at least
     * that long; with no sub charts it is not read.
     */
    public void setRects(Rect main, Rect[] arraySubRect) {
        mMainRect = main;
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubRect[i] = arraySubRect[i];
        }
    }

    public void setLookupRect(Rect lookupButtonRect) {
        mLookupButtonRect = lookupButtonRect;
    }

    /**
     * The null checks let this run even after release() has cleared the handlers.
     */
    public void setScrollable(boolean bScrollable) {
        mScrollable = bScrollable;

        if (mMainOnTouch != null) {
            mMainOnTouch.setScrollable(bScrollable);
        }

        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (mArraySubOnTouch != null && mArraySubOnTouch[i] != null) {
                mArraySubOnTouch[i].setScrollable(bScrollable);
            }
        }

    }

    /**
     * Clears pressing in both the controller and the local flag. Only while the controller reports
     * holding does it hide the lookup and request a delayed one.
     */
    private void releaseOnCharts(MotionEvent event) {
        mLastUpTime = event.getEventTime();
        mOnTouchListener.setPressing(false);
        mbIsPressing = false;

        if (mOnTouchListener.isHolding()) {
            mOnTouchListener.hideLookup();

            mOnTouchListener.postLookupDelay(SHOW_LOOKUP_PERIOD_MILLIS);
        }
    }

    /**
     * Once the rectangle is null, later downs can no longer take the close-button path.
     */
    private void dismissLookup() {
        mLookupButtonRect = null;
        mOnTouchListener.setCursor(0, 0);
    }

    //=================== ConfigurationListener ========================//
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any configuration change removes the lookup close button.
        if (mLookupButtonRect != null)
            dismissLookup();
    }
    //=================== View.OnTouchListener ========================//

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking strips the pointer-index bits, so multi-touch variants compare as their base
        // action.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mOnTouchListener.setPressing(true);
                int x = (int) event.getX();
                int y = (int) event.getY();
                mDownY = (int) event.getY();

                // The close button takes priority over the charts, and this return skips the chart
                // dispatch below.
                if (mLookupButtonRect != null && mLookupButtonRect.contains(x, y)) {
                    mFocus = FOCUS_CLOSE_BUTTON;
                    return true;
                } else {
                    mFocus = FOCUS_MAIN_SUB;
                    mbIsPressing = true;

                    // touched again within the lookup period after the last release
                    if (event.getDownTime() - mLastUpTime < SHOW_LOOKUP_PERIOD_MILLIS) {
                        mOnTouchListener.hideLookup();
                    }

                }

                break;

            case MotionEvent.ACTION_UP:

                // An up that has moved outside the rectangle does not dismiss it. It falls to the
                // dispatch check below, which forwards the event only if mbIsPressing is still
                // set.
                if (mFocus == FOCUS_CLOSE_BUTTON) {
                    mOnTouchListener.setPressing(false);
                    x = (int) event.getX();
                    y = (int) event.getY();

                    if (mLookupButtonRect != null && mLookupButtonRect.contains(x, y)) {
                        dismissLookup();
                        return true;
                    }
                } else {
                    releaseOnCharts(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled press on the charts ends as a release does.
                if (mFocus == FOCUS_CLOSE_BUTTON) {
                    mOnTouchListener.setPressing(false);
                } else {
                    releaseOnCharts(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only single-pointer moves can end the press; multi-pointer moves skip this step
                // but are still dispatched below.
                if (event.getPointerCount() < 2) {
                    boolean bShouldResetLookup = false;

                    // While holding, vertical movement never ends the press.
                    if (!mOnTouchListener.isHolding()) {
                        int y1 = (int) event.getY();

                        // vertical move beyond the threshold
                        if (mThresholdDistance_Y < Math.abs(mDownY - y1)) {
                            bShouldResetLookup = true;
                        }

                    }

                    if (bShouldResetLookup) {
                        mOnTouchListener.setPressing(false);
                        mbIsPressing = false;

                        // Unlike releaseOnCharts, this does not update mLastUpTime.
                        mOnTouchListener.postLookupDelay(SHOW_LOOKUP_PERIOD_MILLIS);
                    }
                }
                break;

        }

        // mFocus stays FOCUS_MAIN_SUB after an up or a vertical reset, so those and later events
        // are still forwarded until a down lands on the close button.
        if ((mFocus == FOCUS_MAIN_SUB) || (mbIsPressing == true)) {

            //--- Chart View ---//
            boolean bHandled = false;
            // The first sub handler that returns true consumes the event, and the main handler is
            // asked only if none did. All handlers must be non-null here, so onTouch must not run
            // after release().
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (mArraySubOnTouch[i].onTouch(event)) {
                    bHandled = true;
                    break;
                }
            }

            if (!bHandled) {
                bHandled = mMainOnTouch.onTouch(event);
            }


            if (bHandled) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }


    }

    /**
     * Clears the controller and handler references and unregisters the listener; onTouch
     * dereferences these, so no touches should reach this instance afterwards.
     */
    public void release() {
        mOnTouchListener = null;
        mMainOnTouch = null;
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubOnTouch[i] = null;
        }

        ConfigurationCallbacks.removeListener(this);
    }
}
