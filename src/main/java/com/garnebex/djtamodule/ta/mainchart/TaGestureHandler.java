/*
 * Turns raw chart touches into crosshair lookup, horizontal panning, fling and pinch zoom on a
 * TouchController host. onTouch first offers each event to the registered child listeners and
 * stops if one consumes it. Otherwise it feeds the GestureDetector, whose onDown, onScroll,
 * onFling and onSingleTapUp callbacks start or cancel the long-press timer, pan the chart or start
 * a Flinger, while onTouch handles two-finger zoom itself. The fields mode, mIsLookup,
 * mCurrentTimmer and mCurrentFlinger carry state between these callbacks; lookup mode lasts until
 * resetLookup is called, and release clears the host, so it must be the last call.
 */
package com.garnebex.djtamodule.ta.mainchart;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DensityUtils;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djtamodule.ta.chart.TouchController;

import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaGestureHandler implements GestureDetector.OnGestureListener,TouchHandler
{
    /**
     * ta的dj觸控其都是透過這裡
     */
    private static final Logger logger = LoggerFactory.getLogger(TaGestureHandler.class);
    /*
     *  初始指 距離計算
     */
    private static final int minDiffDist = (int) DensityUtils.scaleByDensity(20f, ThemeManager.getInstance().getDisplayMetrics().densityDpi);
    /**
     * 取消長按操做計時器
     */
    protected LongPressTimer mCurrentTimmer;
    /**
     * 快速移動的 flinger
     */
    protected Flinger mCurrentFlinger;
    /**
     *     2指 作用 mode
     */
    protected int mode = MODE_NONE;
    /**
     * Delay after a single-finger down before LongPressTimer runs; moving more than 10 px, a tap,
     * a second finger or lifting the finger cancels it first.
     */
    private int LONGPRESS_DETECT_DELAYED_MILLIS = 500;
    /**
     * How long the crosshair stays after the finger lifts, passed to postLookupDelay: a full day
     * in the old style, otherwise 30 seconds.
     */
    protected int SHOW_LOOKUP_PERIOD_MILLIS = AppConfig.mIsOldXQMStyleTA ? 60 * 60 * 24 * 1000 : 30 * 1000;
    protected float SCALE_THRESHOLD = 0.05F;
    /*
     *   手勢模式定義
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_MOVE = 1;
    public static final int MODE_ZOOM = 2;

    /**
     * 候選按鈕區
     */
    public interface ChildTouchListener {
        boolean onChildTouch(View w, MotionEvent event);
    }

    private Scroller mScroller;
    private GestureDetector       gestureDetector;
    protected TouchController     mMainTouchHost;
    protected boolean             mScrollable    = true;
    protected boolean             mIsLookup      = false;
    protected float               mScale         = 1;
    protected Context             mContext;
    // 取兩指的距離
    float oldDist;
    /**
     * Flinger applies movement only once the scroller has travelled at least this many pixels
     * since the last applied position, so a fling moves the chart in steps of 100 px or more.
     */
    private int    FLINGER_SKIP_X_DISTANCE = 100;
    private int    mLastDownX              = 0;

    /**
     *  點擊區域候選按鈕和這邊區域的協調
     */
    protected   CopyOnWriteArrayList<ChildTouchListener> mChildTouchListeners;

    public TaGestureHandler(TouchController touchController, Context context)
    {
        AppContextHolder.getAppBuildInfo();
        mMainTouchHost = touchController;
        gestureDetector = new GestureDetector(context, this);
        // GestureDetector's own long press is turned off, so onLongPress never fires;
        // LongPressTimer detects long presses instead.
        gestureDetector.setIsLongpressEnabled(false);
        // Copy-on-write lets listeners be added or removed while onTouch is iterating, without a
        // ConcurrentModificationException.
        mChildTouchListeners = new CopyOnWriteArrayList<ChildTouchListener>();
        mContext = context;
    }

    public void addChildTouchListener(ChildTouchListener cTouchListener)
    {
        // Removing first keeps each listener registered once and moves it to the end, which lowers
        // its priority in onTouch.
        mChildTouchListeners.remove(cTouchListener);
        mChildTouchListeners.add(cTouchListener);
    }

    public void removeChildTouchListener(ChildTouchListener cTouchListener)
    {
        mChildTouchListeners.remove(cTouchListener);
    }

    /**
     * Posted by onDown with a delay; if nothing cancels it before it runs, it switches the handler
     * into lookup mode and places the crosshair at the down point.
     */
    private class LongPressTimer implements Runnable
    {
        public boolean mIsCancel = false;
        protected float mStartX;
        protected float mStartY;

        public LongPressTimer(final float startX, final float startY) {
            this.mStartX = startX;
            this.mStartY = startY;
        }

        public void checkMove(final float stopX, final float stopY) {
            final float diffX = mStartX - stopX;
            final float diffY = mStartY - stopY;
            final float diffM = (float) Math.sqrt(diffX * diffX + diffY * diffY);

            // Example: down at (100,100) and a move to (106,108) is exactly 10 px away, so the
            // timer stays pending; (107,108) is about 10.6 px away and cancels it.
            if (diffM > 10) {
                cancel();
            }
        }

        public void cancel() {
            // Cancelling cannot be undone; a cancelled timer never fires, and the next down
            // creates a new one.
            if (!mIsCancel) {
                mIsCancel = true;
                logger.debug("LongPress-setCancel");
            }
        }

        protected void fire(Void x) {
            if (!mIsCancel) {
                mIsLookup = true;
                mMainTouchHost.setCrosshair((int) mStartX, (int) mStartY);
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_SYMBOL_TA_CHANGE_LONGPRESS_LOOKUP.getValue());

            }
        }

        @Override
        public void run() {
            fire(null);
            logger.debug("LongPress-run_LongPressTimmer");
        }
    }

    /**
     * Replays a Scroller fling as a series of host pan calls, re-posting itself on the main thread
     * until the scroll ends.
     */
    private class Flinger implements Runnable {
        private final Scroller scroller;
        private int            lastX = 0;
        private int mInitX = 0;

        Flinger(Scroller scroller, int initXPosition) {
            this.scroller = scroller;
            this.mInitX = initXPosition;
        }

        void fling(int velocityX) {
            // Flings horizontally from the down X with x bounded by 0 and Integer.MAX_VALUE, so a
            // leftward fling can travel no further than its start x.
            scroller.fling(mInitX, 0, velocityX, 0, 0, Integer.MAX_VALUE, 0, 10);
            lastX = mInitX;
            MainThread.post(this);
            logger.debug("MainDrawerOnTouch Flinger start" + " initialVelocity = " + velocityX);
        }

        @Override
        public void run() {
            // Returning without re-posting ends the loop, either after stop() or when scrolling
            // has been disabled.
            if (scroller.isFinished() || !mScrollable) {
                return;
            }
            boolean more = scroller.computeScrollOffset();
            int x = scroller.getCurrX();
            // 位移小於門檻時略過，累積到門檻才移動
            final int diff = Math.abs(x - lastX);
            // Example: lastX 300 and x 350 is skipped; x 420 gives diffx -120, so the chart moves
            // by 120 and lastX becomes 420. A final remainder under 100 px is never applied.
            if (diff < FLINGER_SKIP_X_DISTANCE) {
            } else  {
                int diffx = lastX - x;

                if (diffx != 0) {
                    mMainTouchHost.setLookupPosition(0 - diffx, 0);
                    lastX = x;
                }
            }
            if (more) {
                MainThread.post(this);
            }
        }

        void stop() {
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
        }
    }

    /**
     * 數值以及觸發第一次啓用的真正作用 mode 決定
     */
    @Override
    public boolean onTouch(MotionEvent event)
    {
        // Masking removes the pointer index, so ACTION_POINTER_DOWN matches whichever pointer went
        // down.
        final int action = (event.getAction() & MotionEvent.ACTION_MASK);
        // 將MotionEvent觸發的原始事件回傳回來(item的觸控控制優先)
        boolean touchItem = false;
        if (mChildTouchListeners.size() > 0) {
            for (ChildTouchListener cTouchListener : mChildTouchListeners) {
                // The first listener that returns true consumes the event, and the chart gestures
                // do not see it; the view argument is always null.
                if (cTouchListener.onChildTouch(null, event)) {
                    touchItem = true;
                    break;
                }
            }
        }

        // 有 item 的觸控事件觸發，dj觸控事件放棄觸發處理
        if (touchItem) {
            // item的觸控處理，我這邊就不用在往下走了
            return true;
        }

        if (mScrollable) {
            // 優先權最高的，傳遞給gestureDetector來處理
            final boolean detector = gestureDetector.onTouchEvent(event);

            // UP and CANCEL are handled even when the detector consumed them, so the long-press
            // timer, zoom mode and host drag state are always reset when the gesture ends.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                cancelLongPress();
                mode = MODE_NONE;
                mMainTouchHost.release();
                if (mIsLookup) {
                    mMainTouchHost.postLookupDelay(SHOW_LOOKUP_PERIOD_MILLIS);
                }
                return true;
            } else if (detector) {
                return true;
            } else if (!mIsLookup) {
                if (action == MotionEvent.ACTION_MOVE) {
                    if (mode == MODE_ZOOM && event.getPointerCount() == 2) {
                        float dx = event.getX(0) - event.getX(1);
                        float dy = event.getY(0) - event.getY(1);
                        float newDist = (float) Math.sqrt(dx * dx + dy * dy);
                        // Distances of 10 px or less are skipped, which also keeps the ratio away
                        // from tiny denominators.
                        if (newDist > 10f) {
                            // Scale is the ratio to the last applied distance, e.g. oldDist 200
                            // and newDist 230 give 1.15; it is applied only when it differs from
                            // 1 by more than SCALE_THRESHOLD (0.05), so small jitter is dropped.
                            final float oldScale = newDist / oldDist;
                            if (SCALE_THRESHOLD < Math.abs(oldScale - 1f)) {
                                logger.info("<TOUCH> oldScale({}), newScale({}), oldDist({}), newDist({})", oldScale, mScale, oldDist, newDist);
                                mScale = oldScale;
                                oldDist = newDist;
                                mMainTouchHost.setScale(mScale);
                            }
                        }
                    }

                } else if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
                    // A second finger cancels any pending long press. Mode becomes zoom only if
                    // the fingers are farther apart than minDiffDist; otherwise later moves do not
                    // scale.
                    cancelLongPress();
                    float dx = event.getX(0) - event.getX(1);
                    float dy = event.getY(0) - event.getY(1);
                    oldDist = (float) Math.sqrt(dx * dx + dy * dy);
                    if (oldDist > minDiffDist) {
                        mode = MODE_ZOOM;
                    }
                    return true;
                }
            }
        }
        // Reached when scrolling is disabled, or when an event not consumed by the detector is
        // neither a zoom move nor a second-finger down.
        return false;
    }

    @Override
    public void setScrollable(boolean able) {
        mScrollable = able;
    }

    /**
     * 結束查價(十字線)狀態
     */
    public void resetLookup() {
        mIsLookup = false;
    }

    private void cancelLongPress() {
        if (mCurrentTimmer != null) {
            mCurrentTimmer.cancel();
        }
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        // Any new touch stops a running fling so the chart holds still under the finger.
        if (mCurrentFlinger != null) {
            mCurrentFlinger.stop();
        }

        // With two pointers this returns false and does nothing else; with more than two it
        // returns true and does nothing else.
        if (e.getPointerCount() != 1) {
            if (e.getPointerCount() == 2) {
                cancelLongPress();
                return false;
            }
            return true;
        }

        int x = (int) (e.getX());
        int y = (int) (e.getY());

        // Outside lookup, a down arms the long-press timer. Inside lookup, it moves the crosshair
        // to the touch point.
        if (mScrollable && (!mIsLookup)) {
            mCurrentTimmer = new LongPressTimer(x, y);
            mMainTouchHost.postDelayed(mCurrentTimmer, LONGPRESS_DETECT_DELAYED_MILLIS);
            logger.debug("LongPress-postRunnable(mCurrentTimmer)");

        } else if (mIsLookup) {
            mMainTouchHost.scrollBy(x, y);
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, float velocityY)
    {
        // e1 is checked because the detector may pass null, and flings are ignored while zooming.
        if (mScrollable && e1 != null && e1.getPointerCount() == 1) {
            if (mode == MODE_ZOOM) // 只要有雙指作用中，其他手勢一概放棄觸發
                return false;
            int x = (int) (e2.getX());
            int y = (int) (e2.getY());

            if (mCurrentTimmer != null) {
                mCurrentTimmer.checkMove(x, y);
            }

            if (!mIsLookup) {
                if (mCurrentFlinger != null) {
                    mCurrentFlinger.stop();
                }

                // The old flinger is stopped before a new Scroller and Flinger are made, so two
                // flings never post at the same time.
                mScroller = new Scroller(mContext);
                mCurrentFlinger = new Flinger(mScroller, (int) (e1.getX()));
                mCurrentFlinger.fling((int) velocityX);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        if (mScrollable && e1 != null && e1.getPointerCount() == 1 )
        {
            if (mode == MODE_ZOOM) // 只要有雙指作用中，其他手勢一概放棄觸發
                return false;
            int x = (int) (e2.getX());
            int y = (int) (e2.getY());

            if (mCurrentTimmer != null) {
                mCurrentTimmer.checkMove(x, y);
            }
            // In lookup, the crosshair follows the finger's absolute position. Otherwise the chart
            // pans horizontally.
            if (mIsLookup) {
                mMainTouchHost.scrollBy(x, y);
                return true;
            }
            else {
                // distanceX is the previous x minus the current x, so a finger moving 15 px right
                // gives -15 and a pan of +15.
                mMainTouchHost.setLookupPosition((int) (0- distanceX), 0);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {}

    @Override
    public void onShowPress(MotionEvent e) {}

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap cancels the pending long press so that it does not open lookup.
        cancelLongPress();
        return true;
    }
    /**
     * Stops the timer and fling, drops the host reference and clears the listeners; no touches may
     * be sent after this call.
     */
    public void release() {
        cancelLongPress();
        if (mCurrentFlinger != null) {
            mCurrentFlinger.stop();
        }
        mMainTouchHost = null;
        if (mChildTouchListeners != null) {
            mChildTouchListeners.clear();
        }
    }
}
