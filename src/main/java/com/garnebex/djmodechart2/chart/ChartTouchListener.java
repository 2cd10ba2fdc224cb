/*
 * Drives a chart's lookup crosshair from touch input. Before lookup starts, onTouch only records
 * the finger position, so that onLongClick can switch lookup mode on at that spot. In lookup mode,
 * later down and move events go to ChartDrawer.updateLookup, unless a ChildTouchListener consumes
 * them first. A down inside the lookup button rectangle ends lookup mode, and lifting the finger
 * asks the drawer to hide the lookup after a delay. Two pointers set far enough apart switch to
 * zoom mode, which only tracks their distance.
 */
package com.garnebex.djmodechart2.chart;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import android.util.TypedValue;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.theme.ThemeManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartTouchListener implements View.OnLongClickListener, View.OnTouchListener {
	private static final Logger logger = LoggerFactory.getLogger(ChartTouchListener.class);
	
	public interface ChartDrawer {
		void hideLookupAfter(long delayMillis);

		boolean isBusy();

		void onDoubleTap();

		void onLookupButtonPressed(int x, int y);

		void setLookupActive(boolean active);

		void stopLookup();

		void updateLookup(int x, int y);
	}
	
	protected ChartDrawer mChartDrawer;
	protected ChartStateListener mChartEventHandler;
	protected View mView;
	
	public interface ChildTouchListener {
		boolean onChildTouch(View v, MotionEvent event);
	}
	// While in lookup mode the child listener sees the touch event first;
	// it returns true when it has consumed the event.
	protected ChildTouchListener mChildTouchListener;

	// Minimum finger move distance, 20dp converted to pixels.
	private static final int minDiffDist = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, ThemeManager.getInstance().getDisplayMetrics());
	
	/**
	 * Horizontal offset of the current pointer from the last stored position, reset to 0 on up.
	 */
	protected float mMoveX;
	/**
	 * Distance between the first two pointers; on move it is replaced only when the new distance
	 * exceeds 10 px.
	 */
	float oldDist;

	// Last finger position, used to calculate the finger move distance
	protected float mDownX;
	protected float mDownY;

	// Time of the last finger up event
	protected long mLastUpTime = 0;

	/**
	 * Touch target for the lookup button in view coordinates; it is cleared when pressed, so one
	 * rectangle triggers at most once.
	 */
	protected Rect mLookupButtonRect;

	// Input states
	public static final int MODE_NONE = 0;
	public static final int MODE_MOVE = 1;
	public static final int MODE_ZOOM = 2;
	protected int mode = MODE_NONE;
	
	protected boolean mIsLookup = false;
	/**
	 * Serves both as the hide delay after up and as the double-tap window on down.
	 */
	protected int SHOW_LOOKUP_PERIOD_MILLIS = 30000;

	protected boolean mbIsEODDelayQuoteSymbol = false;

	public ChartTouchListener(ChartDrawer chartDrawer, ChartStateListener eventHandler, View theView) {
		mChartDrawer = chartDrawer;
		mChartEventHandler = eventHandler;
		mView = theView;
	}

	public void setLookupButtonRect(Rect rect) {
		mLookupButtonRect = rect;
	}
	
	public void setChildTouchListener(ChildTouchListener l) {
		mChildTouchListener = l;
	}

	public void setEodDelayQuoteSymbol(boolean isEodDelayQuoteSymbol) {
		mbIsEODDelayQuoteSymbol = isEodDelayQuoteSymbol;
	}

	public void stopLookup() {
        mIsLookup = false;
		mLookupButtonRect = null;
        mChartEventHandler.onStateChanged(false);
		logger.info("onStopLookup");
	}

	/**
	 * Only notifies the listener; mIsLookup is set by onLongClick, not here.
	 */
	public void startLookup() {
		logger.info("onStartLookup");
		mChartEventHandler.onStateChanged(true);
	}

	public boolean onLongClick(View v) {
		logger.info("onLongClick");
		if(AppDebug.isLogEnabled()) logger.debug("onLongClick");
		
		// The long click is still consumed, but lookup mode never starts.
		if(mbIsEODDelayQuoteSymbol == true)
			return true;

		mode = MODE_MOVE;

		mIsLookup = true;
		// Uses the position onTouch stored before lookup mode was on.
		mChartDrawer.updateLookup((int)mDownX, (int)mDownY);
		
		return true;
	}

	public boolean onTouch(View v, MotionEvent e) {
		if(!mIsLookup){
			mDownX = e.getX();
			mDownY = e.getY();
			// Returning false leaves the view's own click and long-click detection running.
			return false;
		}
		
		// Masking drops the pointer index bits, so a second finger's down matches
		// ACTION_POINTER_DOWN.
		int eventAction = e.getAction() & MotionEvent.ACTION_MASK;
		if(AppDebug.isLogEnabled()) logger.debug("onTouch, " + eventAction);

		// A child that consumes the event makes ret false, and onTouch then returns true.
		boolean ret = ((mChildTouchListener != null) && mIsLookup) ? !mChildTouchListener
				.onChildTouch(v, e) : true;
		if (ret) {
			if (eventAction == MotionEvent.ACTION_MOVE) {
				if (mode == MODE_ZOOM && e.getPointerCount() == 2) {
					float x = e.getX(0) - e.getX(1);
					float y = e.getY(0) - e.getY(1);
					float newDist = (float) Math.sqrt(x * x + y * y);
					if (newDist > 10f) {
						oldDist = newDist;
					}
				} else if (mode == MODE_MOVE || e.getPointerCount() == 1) {
					mMoveX = e.getX(0) - mDownX;
					
					int eventX = (int) (e.getX(0));
					int eventY = (int) (e.getY(0));
					// Compares whole pixels, so a move from 100.2 to 100.7 causes no redraw.
					if ((int)mDownX != eventX || (int)mDownY != eventY) {
						mDownX = e.getX(0);
						mDownY = e.getY(0);
						
						if(mIsLookup) {
							mChartDrawer.updateLookup((int) mDownX, (int) mDownY);
						}
					}
				}

			} else if (eventAction == MotionEvent.ACTION_DOWN) {
				mDownX = e.getX();
				mDownY = e.getY();
				
				if (mLookupButtonRect != null
						&& mLookupButtonRect.contains((int)mDownX, (int)mDownY)){

					mLookupButtonRect = null;
					mChartDrawer.onLookupButtonPressed((int)mDownX, (int)mDownY);
					mIsLookup = false;

				} else if(mIsLookup) {
					mChartDrawer.updateLookup((int) mDownX, (int) mDownY);
				}

				// A down event soon after the last up event is handled as a double tap.
				if ((e.getDownTime() - mLastUpTime) < SHOW_LOOKUP_PERIOD_MILLIS) {
					mChartDrawer.onDoubleTap();
				}
				return true;
			} else if (eventAction == MotionEvent.ACTION_POINTER_DOWN) {
				if (e.getPointerCount() == 2) {
					float x = e.getX(0) - e.getX(1);
					float y = e.getY(0) - e.getY(1);
					oldDist = (float) Math.sqrt(x * x + y * y);
					// Zoom starts only if the two fingers are more than 20 px apart.
					if (oldDist > 20f) {
						mode = MODE_ZOOM;
					}
				}
				
				return false;
			} else if (eventAction == MotionEvent.ACTION_UP) {
					mMoveX = 0;
					
					mode = MODE_NONE;
					// Stored for the double-tap check on the next down.
					mLastUpTime = e.getEventTime();
					
					if(mIsLookup) {
						mChartDrawer.hideLookupAfter(SHOW_LOOKUP_PERIOD_MILLIS);
					}
			}
			
			// Handled move, up and other events still report false.
			return false;
		}
		
		return true;
	}
}
