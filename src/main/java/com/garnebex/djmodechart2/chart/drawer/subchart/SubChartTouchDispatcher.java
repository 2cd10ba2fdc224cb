/*
 * Fans each touch event and hit test out to an ordered list of child listeners and reports the
 * first true answer, so earlier children take precedence. The list is guarded by mListenerLock,
 * and children are called while that lock is held. As a SubChartTouchTarget, it can be passed to
 * SubChartTouchListener as its main target or one of its sub targets.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DensityUtils;

import java.util.ArrayList;

public class SubChartTouchDispatcher implements SubChartTouchTarget {
	private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(SubChartTouchDispatcher.class);
	
	
	private static final int minDiffDist = (int) DensityUtils.scaleByDensity(20,
            ThemeManager.getInstance().getDisplayMetrics().densityDpi);
	private int LONGPRESS_DETECT_DELAYED_MILLIS = 500;
    protected int SHOW_LOOKUP_PERIOD_MILLIS = 30 * 1000;
    
    public final static int MODE_NONE = 0;
    public final static int MODE_MOVE = 1;
    public final static int MODE_ZOOM = 2;
    protected float SCALE_THRESHOLD = 0.05f;
    protected int mode;
    
    protected boolean mScrollable = true;
    
    protected Context mContext;
    
    protected SubChartHost mMainTouchHost;
    private GestureDetector gestureDetector;
    private Scroller mScroller;
    protected boolean mIsLookup = false;
    
    float oldDist;
    protected float mScale = 1f;
    
    private int FLINGER_SKIP_X_DISTANCE = 100;
    
    public interface ChildTouchListener {
    	/**
    	 * @return TRUE 觸碰事件已被處理
    	 */
    	public boolean handleTouch(View view, MotionEvent motionEvent);
    	

    	/**
    	 * 節點是否在 main-sub chart 區域內
    	 * @return TRUE 在與子圖重疊區域內，也就是說會與子圖互相干擾。
    	 */
    	public boolean hitTest(int x, int y);

    	/**
    	 * 節點是否在 analysis or indicator chart 區域內？
    	 * @return TRUE 在與子圖重疊區域內，也就是說會與子圖互相干擾。
    	 */
    	public boolean hitTestLookup(int x, int y);
    	
    }
	
	/**
	 * Kept in registration order; the first entry is asked first in every scan.
	 */
	protected ArrayList<ChildTouchListener> mChildTouchListeners;
	protected Object mListenerLock = new Object();    
    
	public SubChartTouchDispatcher() {
		synchronized (mListenerLock) {
			mChildTouchListeners = new ArrayList<ChildTouchListener>();
		}
	}

	/**
	 * Removing before adding keeps each listener in the list once and moves a re-added listener to
	 * the end, lowering its precedence.
	 */
	public void addChildTouchListener(ChildTouchListener childTouchListener) {
		synchronized (mListenerLock) {
			mChildTouchListeners.remove(childTouchListener);
			mChildTouchListeners.add(childTouchListener);
		}
	}

	public void removeChildTouchListener(ChildTouchListener childTouchListener) {
		synchronized (mListenerLock) {
			mChildTouchListeners.remove(childTouchListener);
		}
	}	
	

	   
	/**
	 * Stops at the first child that claims the event, so later children never see it, and each
	 * child gets a null view. Children must not add or remove listeners during this call, because
	 * the ArrayList is being iterated and would throw ConcurrentModificationException.
	 */
	@Override
	/**
	 * @see SubChartTouchTarget#handleTouch(MotionEvent)
	 */
	public boolean handleTouch(MotionEvent motionEvent) {
		boolean eventHandled = false;
		synchronized (mListenerLock) {
			int size = mChildTouchListeners.size();
			if (size > 0) {
				for (ChildTouchListener listener : mChildTouchListeners) {
					eventHandled = listener.handleTouch(null, motionEvent);
					if (eventHandled == true) {
						return eventHandled;
					}
				}
			}
			return eventHandled;
		}
	}
	

 
    /**
     * Same first-true scan as handleTouch; with no children the answer is false.
     */
    @Override
    public boolean hitTest(int x, int y) {
    	boolean hit = false;
		synchronized (mListenerLock) {
			int size = mChildTouchListeners.size();
			if (size > 0) {
				for (ChildTouchListener listener : mChildTouchListeners) {
					hit = listener.hitTest(x, y);
					if (hit == true) {
						return hit;
					}
				}
			}
			return hit;
		}
    };
	
	/**
	 * Asks children whether the point lies in an indicator area, stopping at the first yes.
	 */
	@Override
    public boolean hitTestLookup(int x, int y) {
		boolean hit = false;
		synchronized (mListenerLock) {
			int size = mChildTouchListeners.size();
			if (size > 0) {
				for (ChildTouchListener listener : mChildTouchListeners) {
					hit = listener.hitTestLookup(x, y);
					if (hit == true) {
						return hit;
					}
				}
			}
			return hit;
		}
    };

	/**
	 * Only resets the lookup flag; no child is told.
	 */
	public void clearLookup() {
		mIsLookup = false;
	}
}
