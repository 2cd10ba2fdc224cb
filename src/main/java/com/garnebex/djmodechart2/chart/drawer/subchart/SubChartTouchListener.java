/*
 * Routes a chart view's touch events. Each event is offered to the sub targets in array order and
 * then, if none claims it, to the main target; any claim is recorded in the static
 * mSubChartEventHandled, which all instances share. It then runs its own gesture logic on the
 * ChartDrawer: a press on the lookup button rectangle clears the button on release, and a press
 * still held after 500 ms updates lookup at the press point through a delayed runnable. While the
 * ChartDrawer reports busy, taps and drags move lookup. Release schedules hiding or stops lookup,
 * and a vertical drag past 100 px cancels the press.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djmodechart2.chart.ChartTouchListener.ChartDrawer;

public class SubChartTouchListener implements View.OnTouchListener {
	private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(SubChartTouchListener.class);
    /**
     * Where the current gesture began; onTouch assigns only FOCUS_MAIN_SUB and FOCUS_CLOSE_BUTTON.
     */
    protected static final int FOCUS_NONE = 0;
    protected static final int FOCUS_MAIN_SUB = 1;
    protected static final int FOCUS_TIME_RANGE = 2;
    protected static final int FOCUS_CLOSE_BUTTON = 3;
    private static final int LONGPRESS_INTERVAL = 500;
    private static final int DOUBLE_TAP_TIMEOUT = 300;
    private static final int DOUBLE_TAP_MIN_TIME = 40;
    
    
    protected ChartDrawer mOnTouchListener;
    protected Rect mMainRect;
    /**
     * The constructor allocates this with one slot per sub target but leaves every slot null.
     */
    protected Rect[] mArraySubRect = null;
    protected SubChartTouchTarget mMainOnTouch;
    protected SubChartTouchTarget[] mArraySubOnTouch = null;
    protected boolean mbIsPressing = false;
    protected float mDownX = 0, mDownY = 0;
    protected int mFocus = FOCUS_NONE;
    /**
     * Event time of the last up or cancel handled by the main branch; a down within
     * SHOW_LOOKUP_PERIOD_MILLIS of it calls onDoubleTap.
     */
    protected long mLastUpTime = 0;
    protected int SHOW_LOOKUP_PERIOD_MILLIS = 30 * 1000;
    protected boolean mScrollable = true;
    /**
     * Pixel limits; only the vertical one is read: a one-finger move more than 100 px away from
     * the down point ends the press while the drawer is not busy.
     */
    protected int mThresholdDistance_X = 20, mThresholdDistance_Y = 100;

    /**
     * Area of the back-to-latest button; null means no button and no button handling.
     */
    protected Rect mLookupButtonRect;
    
    /**
     * Number of sub targets, fixed at construction from the array length.
     */
    private int mMaxSupportSubChartCount = 0;
	
    /**
     * Static, so a single flag is shared by all instances; it is set when any target claims an
     * event and cleared on release, by the runnables and by resetSubChartEventHandled.
     */
    protected static boolean mSubChartEventHandled = false;
    
    public SubChartTouchListener(ChartDrawer onTouchListener,
            SubChartTouchTarget main,
            SubChartTouchTarget[] subs,
            Context context)
    {
        // subs must be non-null; its references are copied into a new array, so later changes to
        // the caller's array are not seen. With an empty array both arrays stay null and every
        // loop over targets does nothing.
        mOnTouchListener = onTouchListener;
        mMainOnTouch = main;
        mMaxSupportSubChartCount = subs.length;

        if (mMaxSupportSubChartCount > 0) {
            mArraySubOnTouch = new SubChartTouchTarget[mMaxSupportSubChartCount];
            mArraySubRect = new Rect[mMaxSupportSubChartCount];
        }
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubOnTouch[i] = subs[i];
        }
    }

    /**
     * 設定想要顯示"回到最新"按鈕的位置範圍。
     */
    public void setLookupButtonRect(Rect rect) {
        mLookupButtonRect = rect;
    }

    /**
     * 移除"回到最新"按鈕的位置。不再顯示按鈕與接收觸碰事件。
     */
    private void clearLookupButton() {
        mLookupButtonRect = null;
        // Notifies the ChartDrawer with coordinates 0, 0; mOnTouchListener must be non-null.
        mOnTouchListener.onLookupButtonPressed(0, 0);        
    }


    public void resetSubChartEventHandled() {
    	mSubChartEventHandled = false;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Records the press point before the targets see the event; the down branch below records
        // it again.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        }
        boolean bSubChartEventHandled = false;
        boolean mainEventHandled = false;
        // Sub targets are asked in array order and the first to claim wins; the main target is
        // asked only if none did.
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (mArraySubOnTouch[i].handleTouch(event)) {
                bSubChartEventHandled = true;
                break;
            }
        }

        if (bSubChartEventHandled == false) {
        	mainEventHandled = mMainOnTouch.handleTouch(event); 
        }

        // This only sets the flag; a false result here keeps a claim from an earlier event in
        // place.
        if (bSubChartEventHandled || mainEventHandled) {
            mSubChartEventHandled = true;
        }

        if (AppDebug.isLogEnabled()) {
        	logger.debug("onTouch::mSubChartEventHandled({}), event({})", mSubChartEventHandled, event.getAction());
        }
        int pointerCount = event.getPointerCount();

        int action = event.getAction();

        int actionCode = action & MotionEvent.ACTION_MASK;
        
        if (actionCode == MotionEvent.ACTION_DOWN) {
            if (AppDebug.isDebuggable()) logger.debug("<CHART> ChartDrawerOnTouch - ACTION_DOWN");
            int x = (int) event.getX();
            int y = (int) event.getY();
            
            mDownX = event.getX();
            mDownY = event.getY();

            // Check if "回到最新" button is pressed.
            if (mLookupButtonRect != null && mLookupButtonRect.contains(x, y)) {
                // Returning early skips lookup and long-press handling, so a button press cannot
                // also start lookup.
                mFocus = FOCUS_CLOSE_BUTTON;
                return true;
            }
            mFocus = FOCUS_MAIN_SUB;
            mbIsPressing = true;
            
            // 判斷距離上次的放開時間，有沒有在 show lookup 的 timeout 之內。
            if (event.getDownTime() - mLastUpTime < SHOW_LOOKUP_PERIOD_MILLIS) {
                // E.g. last up at 10,000 ms and this down at 25,000 ms: 15,000 < 30,000, so
                // onDoubleTap is called.
                mOnTouchListener.onDoubleTap();
            }
            
            // A down that a target claimed must not turn into a long press, so any pending
            // long-press check is cancelled.
            if (mSubChartEventHandled) {
            	if (AppDebug.isLogEnabled()) logger.debug("double click, removeRunnable");
            	MainThread.cancel(mLongPressDetectRunnable);
				mLongPressDetectRunnable = null;
            }

            // Lookup is active: move it to the touch point unless a chart area was hit.
            if (mOnTouchListener.isBusy()) {

                boolean isMainSubHitTest = hitTest(x, y);
                boolean isLookupHitTest = hitTestLookup(x, y);

                if (isMainSubHitTest == false && isLookupHitTest == false) {
                    mOnTouchListener.updateLookup((int) mDownX, (int) mDownY);
                }
                // While busy, no long-press check is scheduled for this press.
                return true;
            }
            

            //偵測 longpress 事件
            if (mSubChartEventHandled == false) {
            	// Runs 500 ms later and updates lookup at the down point only if the finger is
            	// still pressed.
            	mLongPressDetectRunnable = new LongPressDetectRunnable();
                MainThread.postDelayed(mLongPressDetectRunnable, LONGPRESS_INTERVAL);
			}

            return true;

        } else if ((actionCode == MotionEvent.ACTION_UP) && (mFocus == FOCUS_CLOSE_BUTTON)) {

            // Reached only when the press began on the button, so these ups bypass the next branch
            // and leave mLastUpTime unchanged.
            int x = (int) event.getX();
            int y = (int) event.getY();

            mSubChartEventHandled = false;
            
            // Check if it's a lookup button to hide lookup.
            if (mLookupButtonRect != null && mLookupButtonRect.contains(x, y)) {
                // Lifting outside the button leaves it in place, and the event returns false.
                clearLookupButton();
                return true;
            }
        } else if (actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_CANCEL) {
            if (AppDebug.isDebuggable()) logger.debug("<CHART> ChartDrawerOnTouch - ACTION_UP");

            // Stored for the show-lookup period check on the next down.
            mLastUpTime = event.getEventTime();
            mbIsPressing = false;

            // While busy, release keeps lookup and asks for it to hide after 30 s; otherwise the
            // pending long press is cancelled.
            if (mOnTouchListener.isBusy()) {
                mOnTouchListener.onDoubleTap();
                mOnTouchListener.hideLookupAfter(SHOW_LOOKUP_PERIOD_MILLIS);
            } else {
            	if (AppDebug.isLogEnabled()) logger.debug("mSubChartEventHandled({})", mSubChartEventHandled);
            	
            	MainThread.cancel(mLongPressDetectRunnable);
            	mLongPressDetectRunnable = null;
            	
            	// Lookup stops only when the main target, and no sub target, claimed this release.
            	if (bSubChartEventHandled == false && mainEventHandled) {
            		mOnTouchListener.stopLookup();
            	}
            	
            	mSubChartEventHandled = false;
            	
            }
        } else if (actionCode == MotionEvent.ACTION_MOVE) {
            // Moves with two or more fingers are ignored here.
            if (pointerCount < 2) {
                boolean isBusy = mOnTouchListener.isBusy();
                int currentY = (int) event.getY();
                float diffY = Math.abs(mDownY - currentY);

                if (AppDebug.isLogEnabled()) logger.debug("downX and currX distance({})", diffY);

                // E.g. down at y 200 and now at y 320: 120 > 100, so lookup is deactivated and the
                // press ends, which keeps the long-press runnable from updating lookup.
                if (!isBusy && mThresholdDistance_Y < diffY) {
                    mOnTouchListener.setLookupActive(false);
                    mbIsPressing = false;
                    mOnTouchListener.hideLookupAfter(SHOW_LOOKUP_PERIOD_MILLIS);
                }

                int currentX = (int) event.getX();
                float diffX = Math.abs(mDownX - currentX);
                
                if (mSubChartEventHandled) {
				}
                

                if (mOnTouchListener.isBusy()) {
                    // A drag that began on the button hides lookup at once.
                    if (mFocus == FOCUS_CLOSE_BUTTON) {
                        mbIsPressing = false;
                        mOnTouchListener.onDoubleTap();
                        mOnTouchListener.hideLookupAfter(0);
                        return true;
                    } else if (!hitTestLookup((int) mDownX, (int) mDownY)) {
                        mOnTouchListener.updateLookup(currentX, currentY);
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判斷觸碰的區域是否在任一 sub-chart 之中。
     */
    boolean hitTest(int x, int y) {
        // The main target is always asked; the sub targets are scanned only until the first hit.
        boolean isMainGraphAr = mMainOnTouch.hitTest(x, y);
        boolean isSubGraphAr = false;

        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (mArraySubOnTouch[i].hitTest(x, y)) {
                isSubGraphAr = true;
                break;
            }
        }
        return isMainGraphAr || isSubGraphAr;
    }

    /**
     * 判斷觸碰的區域是否在任一 analysis or indicator chart 之中。
     */
    boolean hitTestLookup(int x, int y) {
        boolean isMainGraph = false;
        boolean isSubGraphAr = false;

        // Same pattern as hitTest: the main target always, then sub targets until one answers
        // true.
        isMainGraph = mMainOnTouch.hitTestLookup(x, y);

        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (mArraySubOnTouch[i].hitTestLookup(x, y)) {
                isSubGraphAr = true;
                break;
            }
        }
        return isMainGraph || isSubGraphAr;
    }

    public boolean isPressing() {
        return mbIsPressing;
    }

    /**
     * Stops lookup when no target claimed an event since the flag was last cleared, then clears
     * the shared flag.
     */
    class SingleTapDetectRunnable implements Runnable {
        @Override
        public void run() {
        	if (AppDebug.isLogEnabled()) logger.debug("SingleTapDetectRunnable::mSubChartEventHandled({})", mSubChartEventHandled);
        	
        	if (mSubChartEventHandled == false) {
        		mOnTouchListener.stopLookup();
			}        	
        	
        	mSubChartEventHandled = false;
        }
    }

    protected SingleTapDetectRunnable mSingleTapDetectRunnable = null;    
    
    
    
    /**
     * Posted 500 ms after a down that no target claimed; release or a claimed down cancels it.
     */
    class LongPressDetectRunnable implements Runnable {
        public LongPressDetectRunnable() {
            super();
        }

        @Override
        public void run() {
            if (AppDebug.isLogEnabled()) logger.debug("LongPressDetectRunnable::mSubChartEventHandled({})", mSubChartEventHandled);
            
            // mbIsPressing is false once the finger has lifted or a vertical drag ended the press,
            // so only a held press updates lookup, at the original down point.
            if (mbIsPressing == true) {
                mOnTouchListener.updateLookup((int) mDownX, (int) mDownY);
            }

            // Clears the shared flag even when lookup was not updated.
            mSubChartEventHandled = false;
        }
    }
    /**
     * Holds only the most recent long-press check; onTouch sets it to null after cancelling.
     */
    protected LongPressDetectRunnable mLongPressDetectRunnable = null;
    
    
}
