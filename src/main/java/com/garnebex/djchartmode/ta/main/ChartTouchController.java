/*
 * Turns raw touch events into chart pan, fling, pinch-zoom and long-press "lookup" actions, which
 * are reported to a ChartActionListener host. Each event goes first to the registered child
 * listeners in order, and then to a GestureDetector whose callbacks pan the chart and start
 * flings. Pinch and second-finger handling is done directly in onTouch. A long press is detected
 * by a LongPressTimer that the host runs after a delay; it switches on lookup mode, which lasts
 * until disableLookup. Flings are run by a Flinger that reposts itself on the main thread and
 * sends horizontal deltas to the host.
 */
package com.garnebex.djchartmode.ta.main;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.garnebex.djchartmode.ta.chart.ChartActionListener;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DensityUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartTouchController implements GestureDetector.OnGestureListener, ChartTouchHandler {

    private static final Logger logger = LoggerFactory.getLogger(ChartTouchController.class);

    /** no touch */
    public static final int MODE_NONE = 0;
    /** One finger touching. */
    public static final int MODE_MOVE = 1;
    /** Two finger touching. */
    public static final int MODE_ZOOM = 2;

    /**
     * The smallest two-finger spread that enters zoom mode: 20 scaled by the display density,
     * computed once when the class loads.
     */
    private static final int minDiffDist = (int) DensityUtils.scaleByDensity(
            20f, ThemeManager.getInstance().getDisplayMetrics().densityDpi);

    /**
     * Within this class it is set to MODE_ZOOM only when a second finger lands far enough away,
     * and back to MODE_NONE when the gesture ends or is cancelled.
     */
    protected int mode = MODE_NONE;
    /**
     * The most recently scheduled long-press runnable, replaced on each single-finger down.
     * Cancelling only sets its flag, so the posted runnable still runs but then does nothing.
     */
    protected LongPressTimer mCurrentTimmer;
    private int LONGPRESS_DETECT_DELAYED_MILLIS = 500;
    /**
     * Passed to the host's setAnimationDuration when a gesture ends while lookup mode is on.
     */
    protected int SHOW_LOOKUP_PERIOD_MILLIS = 2000;
    protected boolean mScrollable = true;
    protected ChartActionListener mMainTouchHost;
    /**
     * Set by LongPressTimer and cleared only by disableLookup. While it is true, downs and scrolls
     * move the lookup point through scrollTo instead of panning.
     */
    protected boolean mIsLookup = false;

    private GestureDetector gestureDetector;

    protected ArrayList<ChildTouchListener> mChildTouchListeners;
    /**
     * The finger distance at the previous zoom step, so each reported scale is relative to the
     * last move and not to the start of the gesture.
     */
    float oldDist;
    protected float mScale = 1.0f;
    protected Context mContext;

    public interface ChildTouchListener {
        boolean onChildTouch(View v, MotionEvent event);
    }

    /**
     * Removing first keeps at most one entry per listener (by equals) and moves a re-added
     * listener to the end of the dispatch order.
     */
    public void addChildTouchListener(ChildTouchListener l) {
        mChildTouchListeners.remove(l);
        mChildTouchListeners.add(l);
    }

    public void removeChildTouchListener(ChildTouchListener l) {
        mChildTouchListeners.remove(l);
    }

    public ChartTouchController(ChartActionListener host, Context context) {
        super();
        mMainTouchHost = host;
        // The detector's own long press is turned off because LongPressTimer handles long presses
        // instead.
        gestureDetector = new GestureDetector(context, this);
        gestureDetector.setIsLongpressEnabled(false);
        mChildTouchListeners = new ArrayList<ChildTouchListener>();
        mContext = context;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        int action = event.getAction();
        int maskedAction = action & MotionEvent.ACTION_MASK;
        boolean broadCastConsumed = false;
        // Child listeners are called in order with a null view. The first one that returns true
        // stops the loop and consumes the whole event, so the controller does nothing more with
        // it.
        if (mChildTouchListeners.size() > 0) {
            Iterator<ChildTouchListener> listeners = mChildTouchListeners
                    .iterator();
            while (listeners.hasNext()
                    && !(broadCastConsumed = listeners.next().onChildTouch(
                    null, event)))
                ;
        }
        if (broadCastConsumed)
            return true;
        // When not scrollable, the detector never sees the event and the end-of-gesture cleanup
        // below is skipped as well.
        if (!mScrollable)
            return false;

        // Runs before the ACTION_UP/ACTION_CANCEL branch so the detector still sees the end of the
        // gesture, and flings are detected.
        boolean consumedByGestureDetector = gestureDetector.onTouchEvent(event);

        // Ends the gesture whether or not the detector consumed it: drops any pending long press,
        // leaves zoom mode and resets the host.
        if (maskedAction == MotionEvent.ACTION_UP || maskedAction == MotionEvent.ACTION_CANCEL) {
            cancelLongPressTimer();
            mode = MODE_NONE;
            mMainTouchHost.reset();
            if (mIsLookup)
                mMainTouchHost.setAnimationDuration(SHOW_LOOKUP_PERIOD_MILLIS);
            return true;
        }
        if (consumedByGestureDetector)
            return true;
        // In lookup mode, pinch tracking and second-finger handling are skipped.
        if (mIsLookup)
            return false;

        if (maskedAction == MotionEvent.ACTION_MOVE) {
            // Example: fingers 100 px apart, then 120 px gives scale 1.2 and oldDist 120; a later
            // 132 px gives 1.1.
            if (mode == MODE_ZOOM && event.getPointerCount() == 2) {
                float dx = event.getX(0) - event.getX(1);
                float dy = event.getY(0) - event.getY(1);
                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                if (dist > 10f) {// ignore pinches with the fingers too close together
                    float scale = dist / oldDist;
                    mScale = scale;
                    oldDist = dist;
                    mMainTouchHost.setZoom(scale);
                }
            }
        }

        // A second finger cancels the long press and records the starting spread. The event is
        // consumed even if the spread is too small, and in that case mode stays unchanged, so
        // later moves do not zoom.
        if (maskedAction == MotionEvent.ACTION_POINTER_DOWN) {
            if (event.getPointerCount() == 2) {
                cancelLongPressTimer();
                float dx = event.getX(0) - event.getX(1);
                float dy = event.getY(0) - event.getY(1);
                oldDist = (float) Math.sqrt(dx * dx + dy * dy);
                if (oldDist > minDiffDist)
                    mode = MODE_ZOOM;
                return true;
            }
        }
        return false;
    }

    public void disableLookup() {
        mIsLookup = false;
    }

    /**
     * Only flags the timer; the runnable already posted to the host is not removed.
     */
    private void cancelLongPressTimer() {
        if (mCurrentTimmer != null)
            mCurrentTimmer.cancel();
    }

    @Override
    public void setScrollable(boolean value) {
        mScrollable = value;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A new touch stops any running fling, so the chart holds still under the finger.
        if (mCurrentFlinger != null)
            mCurrentFlinger.stop();
        if (e.getPointerCount() == 1) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            if (mScrollable && !mIsLookup) {
                mCurrentTimmer = new LongPressTimer(x, y);
                mMainTouchHost.postAfter(mCurrentTimmer,
                        LONGPRESS_DETECT_DELAYED_MILLIS);
                logger.debug("LongPress-postRunnable(mCurrentTimmer)");
            } else if (mIsLookup) {
                // trigger evt from xy
                mMainTouchHost.scrollTo(x, y);
            }
            return true;
        }
        if (e.getPointerCount() == 2) {
            cancelLongPressTimer();
            return false;
        }
        return true;
    }

    /**
     * A fling also goes through the long-press movement check. Each fling gets a fresh Scroller
     * and starts from the first touch's x.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (!mScrollable || e1 == null || e1.getPointerCount() != 1
                || mode == MODE_ZOOM)
            return false;
        int x = (int) e2.getX();
        int y = (int) e2.getY();
        if (mCurrentTimmer != null)
            mCurrentTimmer.onMove(x, y);
        if (mIsLookup)
            return false;
        if (mCurrentFlinger != null)
            mCurrentFlinger.stop();
        mScroller = new Scroller(mContext);
        mCurrentFlinger = new Flinger(mScroller, (int) e1.getX());
        mCurrentFlinger.fling((int) velocityX);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Rejected for zoom gestures, multi-finger starts, or when scrolling is off. Otherwise the
     * event either drives the lookup point or pans.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        if (!mScrollable || e1 == null || e1.getPointerCount() != 1
                || mode == MODE_ZOOM)
            return false;
        int x = (int) e2.getX();
        int y = (int) e2.getY();
        if (mCurrentTimmer != null)
            mCurrentTimmer.onMove(x, y);
        if (mIsLookup) {
            // trigger evt from xy
            mMainTouchHost.scrollTo(x, y);
            return true;
        }
        // trigger scroll
        logger.debug("MainDrawerOnTouch2 translate move" + (0 - distanceX));
        // distanceX is the previous x minus the current x, so negating it gives the pan in the
        // finger's direction; vertical motion is dropped.
        mMainTouchHost.setCrosshair((int) (0 - distanceX), 0);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        cancelLongPressTimer();
        return true;
    }

    private Scroller mScroller;
    protected Flinger mCurrentFlinger;

    /**
     * Runs on the main thread, reposting itself while the Scroller reports more motion, and sends
     * each frame's horizontal change to setCrosshair.
     */
    private class Flinger implements Runnable {
        private final Scroller scroller;
        private int lastX = 0;

        private int mInitX;

        Flinger(Scroller scroller, int initX) {
            this.scroller = scroller;
            mInitX = initX;
        }

        void fling(int initialVelocity) {
            // The x range is 0 to Integer.MAX_VALUE and the y velocity is 0. Scroller clamps the
            // final x to that range, so with initX 300 a leftward fling travels at most 300 px.
            this.scroller.fling(mInitX, 0, initialVelocity, 0, 0,
                    Integer.MAX_VALUE, 0,
                    10);
            this.lastX = mInitX;
            MainThread.post(this);
            logger.debug("MainDrawerOnTouch Flinger start initialVelocity = "
                    + initialVelocity);
        }

        public void run() {

            // Returns without reposting once the fling is finished or scrolling is disabled, which
            // ends the loop.
            if (this.scroller.isFinished() || !mScrollable) {
                return;
            }
            boolean more = this.scroller.computeScrollOffset();
            int newX = this.scroller.getCurrX();
            // Example: lastX 300 and newX 320 give xDiff -20, so setCrosshair(20, 0) moves the
            // chart the same way as the fling.
            int xDiff = this.lastX - newX;

            if (xDiff != 0) {
                mMainTouchHost.setCrosshair(0 - xDiff, 0);
                this.lastX = newX;
            }
            if (more) {
                MainThread.post(this);
            }
        }

        /**
         * Forcing the finish makes the next posted run return at its first check.
         */
        void stop() {
            if (!this.scroller.isFinished()) {
                this.scroller.forceFinished(true);
            }
        }
    }


    public void release() {
        // After release, onTouch would dereference a null host.
        cancelLongPressTimer();
        if (mCurrentFlinger != null)
            mCurrentFlinger.stop();
        mMainTouchHost = null;
        if (mChildTouchListeners != null) {
            mChildTouchListeners.clear();
        }
    }

    /**
     * Posted through host.postAfter on a single-finger down. If no movement, tap, second finger or
     * gesture end has cancelled it before it runs, it turns on lookup mode at the start point.
     */
    private class LongPressTimer implements Runnable {
        protected float mStartX;
        protected float mStartY;
        public boolean mIsCancel = false;

        public LongPressTimer(float startX, float startY) {
            mStartX = startX;
            mStartY = startY;
        }

        /**
         * Example: starting at (100,100), a move to (106,108) is exactly 10 px and keeps the
         * timer, while (107,108) is about 10.6 px and cancels it.
         */
        public void onMove(float x, float y) {
            float dx = mStartX - x;
            float dy = mStartY - y;
            float diff = (float) Math.sqrt(dx * dx + dy * dy);
            if (diff > 10)
                cancel();
        }

        /**
         * Cancelling more than once has no further effect, and a cancelled timer never becomes
         * active again.
         */
        public void cancel() {
            if (!mIsCancel) {
                mIsCancel = true;
                logger.debug("LongPress-setCancel");
            }
        }

        protected void triggerLookup(Void result) {
            if (mIsCancel)
                return;
            mIsLookup = true;
            mMainTouchHost.nudgeCursor((int) mStartX, (int) mStartY);
        }

        @Override
        public void run() {
            triggerLookup(null);
            logger.debug("LongPress-run_LongPressTimmer");
        }
    }

}
