/*
 * Turns clicks, long presses and raw touches on a chart view into lookup calls on a
 * LookupListener. Before lookup, onTouch only records the latest touch position, so that
 * onLongClick can start lookup from it unless mbIsEODDelayQuoteSymbol is set. During lookup,
 * single-finger moves report the finger position, a down inside the lookup button rect ends
 * lookup, and a second finger placed far enough away switches to zoom mode. startLookup and
 * stopLookup switch the ChartEventHandler on and off.
 */
package com.garnebex.djcoreview.chart;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DensityUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartTouchHandler  implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener{
	private static final Logger logger=LoggerFactory.getLogger(ChartTouchHandler.class);
	
	public static final int MODE_NONE=0;
	public static final int MODE_MOVE=1;
	public static final int MODE_ZOOM=2;
	/**
	 * 20 scaled by the display density through DensityUtils; on pointer-down, the two fingers must
	 * be further apart than this to enter zoom mode.
	 */
	private static final int minDiffDist = (int) DensityUtils.scaleByDensity(20,ThemeManager.getInstance().getDisplayMetrics().densityDpi);
	
	public interface LookupListener{
		public void onLookupTap();
		public void onLookupMove(int x, int y);
		public void onLookupEnd(int x, int y);
	}
	
	public interface ChildTouchListener{
		public boolean onChildTouch(View v, MotionEvent event);
	}
	
	protected View mView;
	protected LookupListener mChartDrawer;
	protected ChartEventHandler mChartEventHandler;
	protected int mode=MODE_NONE;
	protected boolean mIsLookup=false;
	protected Rect mLookupButtonRect;
	/**
	 * mDownX and mDownY hold the latest touch position; mMoveX is the horizontal step between the
	 * last two moves and is reset to 0 on up.
	 */
	protected float mDownX, mDownY, mMoveX;
	protected ChildTouchListener mChildTouchListener;
	/**
	 * Latest two-finger spacing, set on pointer-down and on zoom moves wider than 10 pixels.
	 */
	float oldDist;
	protected boolean mbIsEODDelayQuoteSymbol = false;

	public ChartTouchHandler(LookupListener chartDrawer,ChartEventHandler eventHandler, View view){
		mChartDrawer = chartDrawer;
		mChartEventHandler = eventHandler;
		mView = view;
	}

	public void setLookupButtonRect(Rect rect){
		mLookupButtonRect = rect;
	}

	public void setChildTouchListener(ChildTouchListener childTouchListener){
		mChildTouchListener = childTouchListener;
	}
	
	public void setEodDelayQuoteSymbol(boolean bIsEODDelayQuoteSymbol){
		mbIsEODDelayQuoteSymbol = bIsEODDelayQuoteSymbol;
	}

	/**
	 * Clearing the button rect also makes any later confirmLookupTap return false.
	 */
	public void stopLookup(){
		mIsLookup = false;
		mLookupButtonRect = null;
		mChartEventHandler.setEventsEnabled(false);
	}

	public void startLookup(){
		mChartEventHandler.setEventsEnabled(true);
	}

	/**
	 * Ends lookup at the last recorded position only while lookup is on and a button rect is set;
	 * it leaves mIsLookup unchanged.
	 */
	public boolean confirmLookupTap(){
		if( mLookupButtonRect != null && mIsLookup ){
			mChartDrawer.onLookupEnd((int)mDownX, (int)mDownY);
			return true;
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		logger.debug("onClick");
		mChartDrawer.onLookupTap();
	}

	@Override
	public boolean onLongClick(View v) {
		logger.debug("onLongClick");
		// Returning true still consumes the long press, so no click follows, but lookup does not
		// start.
		if(mbIsEODDelayQuoteSymbol)
			return true;

		mode = MODE_MOVE;
		mIsLookup=true;
		// The long press carries no coordinates, so the position recorded by onTouch before lookup
		// began is used.
		mChartDrawer.onLookupMove((int)mDownX, (int)mDownY);
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		int action=-1;
		
		// Returning false outside lookup leaves the event to the view's own click and long-click
		// detection.
		if( mIsLookup == false ){
			mDownX = event.getX();
			mDownY = event.getY();
			return false;
		}
		else{
			action = event.getAction()&MotionEvent.ACTION_MASK;
			logger.debug("onTouch, "+action);

			// The child listener sees the event first, and returning true from it swallows the
			// event.
			if( mChildTouchListener != null && mIsLookup ){
				if( mChildTouchListener.onChildTouch(v, event) == true ){
					return true;
				}
			}
			
			switch(action){
			case MotionEvent.ACTION_MOVE:
				if( mode == MODE_ZOOM && event.getPointerCount() == 2 ){
					float newDist = spacing(event);
					
		            // Only spacings over 10 pixels replace the stored distance.
		            if ( newDist > 10f )
		            {   	
		                oldDist = newDist;
		            }
				}
				else if( mode == MODE_MOVE || event.getPointerCount() == 1 ){
					mMoveX = event.getX(0) - mDownX;
					mDownX = event.getX(0);
					mDownY = event.getY(0);
					
					if( mIsLookup ){
						mChartDrawer.onLookupMove((int)mDownX, (int)mDownY);
						return false;
					}
				}
            	break;
            	
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				// A down inside the lookup button ends lookup and drops the rect, so the next
				// touch takes the not-in-lookup branch.
				if( mLookupButtonRect != null && mLookupButtonRect.contains((int)mDownX, (int)mDownY) ){
					mLookupButtonRect = null;
					mChartDrawer.onLookupEnd((int)mDownX, (int)mDownY);
					mIsLookup = false;
				}
				else if( mIsLookup ){
					mChartDrawer.onLookupMove((int)mDownX, (int)mDownY);
				}

				// The down is consumed in both cases, so it does not reach the view's click or
				// long-press detection.
				return true;
				
            case MotionEvent.ACTION_POINTER_DOWN:
            	if(event.getPointerCount() == 2)
            	{
		            float newDist = spacing(event);
		            
		            // Zoom starts only if the fingers are more than minDiffDist apart at
		            // pointer-down; the spacing is stored either way.
		            if(newDist > minDiffDist)
		            {
		                mode=MODE_ZOOM;
		            }
		            
		            oldDist = newDist;
            	}
            	break;
            case MotionEvent.ACTION_UP:
            	mMoveX = 0;
            	// Lifting the finger leaves mIsLookup on; only the button tap or stopLookup clears
            	// it.
            	mode=MODE_NONE;
            	break;
			}
			return false;
		}
	}

	// distance between the first two pointers
	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
