/*
 * A ViewPager whose touch interception follows the display mode of the current page's helper from
 * the attached TickSymbolHelper. With gestures disabled it never intercepts. Otherwise it keeps
 * the base ViewPager decision, unless the page's mode is NO, which vetoes interception and also
 * asks parent views not to intercept.
 */
package com.garnebex.djmodetick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.garnebex.djmodetick.related.FilterFlag;

public class SymbolViewPager extends ViewPager {

	TickSymbolHelper mSymbolHelper;
	protected boolean isInterceptTouchEventReturnTrue = false;
	protected boolean mUseGesture = true;
	
	public SymbolViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setSymbolHelper(TickSymbolHelper helper) {
		mSymbolHelper = helper;
	}

	public void setsInterceptTouchEventReturn(boolean value) {
		isInterceptTouchEventReturnTrue = value;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mUseGesture)
			return false;
		
		boolean result =  super.onInterceptTouchEvent(event);
		
		if (mSymbolHelper == null)
			return result;
		
		int pageIndex = this.getCurrentItem();
		
		// Falls back to the base result when the current item has no helper; for example,
		// pageIndex 3 with 3 pages.
		if (mSymbolHelper.getPageCount() <= pageIndex)
			return result;
		
		// The current page decides whether the pager may take over the gesture
		FilterFlag flag = mSymbolHelper.getHelperAtPosition(pageIndex).getDisplayMode();
		
		// Asks ancestors not to intercept this gesture, even when the base result is false.
		if (flag == FilterFlag.NO)
			requestDisallowInterceptTouchEvent(true);
		
		// The mode only overrides a true base result; a false base result is returned unchanged.
		if (result) {
			if (flag == FilterFlag.NO)
				return false;
			else if (flag == FilterFlag.YES)
				return true; 
		}

		return result;
	}
	
	public void setUseGesture(boolean value) {
		mUseGesture = value;
	}
	
	
}
