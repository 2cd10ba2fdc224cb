/*
 * Forwards each touch event to the registered child listeners in list order and stops at the first
 * one that reports the event handled. It returns whether any listener handled it, so an empty list
 * yields false.
 */
package com.garnebex.djchartmode.ta.main;

import android.view.MotionEvent;

import java.util.ArrayList;

/** 內層手勢事件分派器 **/
public class ChildTouchDispatcher implements ChartTouchHandler
{
	protected boolean mScrollable = true;
	protected ArrayList<ChartTouchController.ChildTouchListener> mChildTouchListeners =
			new ArrayList<ChartTouchController.ChildTouchListener>();
	
	public void addChildTouchListener(ChartTouchController.ChildTouchListener listener)
	{
		// Removing before adding keeps the list free of duplicates; re-adding a listener moves it
		// to the end, so it is asked last.
		mChildTouchListeners.remove(listener);
		mChildTouchListeners.add(listener);
	}
	
	public void removeChildTouchListener(ChartTouchController.ChildTouchListener listener)
	{
		mChildTouchListeners.remove(listener);
	}
	
	@Override
	public boolean onTouch(MotionEvent event)
	{
        boolean bResult = false;

        if(mChildTouchListeners.size() > 0)
        {
            for (ChartTouchController.ChildTouchListener listener : mChildTouchListeners)
            {
                // The assignment records the listener's answer and ends the loop on the first
                // true; the view argument is always null here.
                if(bResult = listener.onChildTouch(null, event))
                    break;
            }
        }

        return bResult;
    }
	
	/** 設定是否允許移動手勢 **/
	@Override
	public void setScrollable(boolean flag)
	{
		mScrollable = flag;
	}
	
	public void clearChildTouchListeners()
	{
		mChildTouchListeners.clear();
	}
}
