/*
 * Keeps one LookupWindow and shows or hides it as a floating window through WindowManager, along
 * with its position and width. The window is attached only by setWindowVisible(true). updateWidth
 * and updatePosition change layout only while it is attached; otherwise they return early, and
 * updateWidth still loads the data. measureWidth finds the width a data set would need, using a
 * throwaway window when the real one is detached. One LayoutParams object, mParams, is shared by
 * each add and update, so position and width set by one call carry over to the next.
 */
package com.garnebex.djtamodule.tacoreview.ta;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager;
import android.view.WindowManager.BadTokenException;
import android.view.WindowManager.LayoutParams;

import com.garnebex.djcore.util.Pair2;

import app.chart.style.api.DefaultTextStyle;

import java.util.ArrayList;

/**
 * Shows the lookup window as a floating window through the WindowManager.
 */

public class LookupPopupManager {
	
    private Context mContext = null;
    
	private LookupWindow mLookupWindow = null;
    
    private WindowManager mWM = null;
    private WindowManager.LayoutParams mParams = null;
    
    @SuppressWarnings("unused")
	private LookupPopupManager(){}
    
    /**
     * The window does not take touch or focus, so input goes to the windows beneath it. Left|top
     * gravity makes x and y plain pixel offsets from the top-left corner.
     */
    public LookupPopupManager(Context context){
    	
        mContext = context;
        mParams = new WindowManager.LayoutParams();
        mParams.height = LayoutParams.WRAP_CONTENT;
        mParams.width = LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.setTitle("");
        mParams.flags = 
        	LayoutParams.FLAG_KEEP_SCREEN_ON |
        	LayoutParams.FLAG_NOT_TOUCHABLE |
        	LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        
        mLookupWindow = new LookupWindow(mContext);
        mWM = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
    }
    
    /**
     * The position is applied only when the window is first added. Calling this again while it is
     * shown does not move it; updatePosition does that. If adding fails with BadTokenException,
     * the window simply stays detached.
     */
    public void setWindowVisible(boolean visible, int posX, int posY){
    	if(mLookupWindow == null){
    		return;
    	}
    	if(visible){
    		if(mLookupWindow.getParent() == null){
	    		try{
		    		mParams.x = posX;
		    		mParams.y = posY;
	            mWM.addView(mLookupWindow, mParams);
	        }catch(BadTokenException e) {
	            // ignored: the window cannot be added
	        }
    		}
            
    	} else {
        	try{
        		if(mLookupWindow.getParent() != null){
        			mWM.removeViewImmediate(mLookupWindow);
        		}
        }catch(BadTokenException e) {
            // ignored: the window cannot be removed
        }
    	}
    }
    
    /**
     * Width is the widest row plus a 4dp margin on each side. For example, rows measuring 120 and
     * 150 px with a margin of 8 px give 150 + 16 = 166 px.
     */
    public void updateWidth(ArrayList<Pair2<String, DefaultTextStyle>> src){
    	if(mLookupWindow != null){
    		mLookupWindow.setSourceLookupData(src);
    	} else {
    		return;
    	}
    	
    	if(mLookupWindow.getParent() == null){
    		return;
    	}
    	
        int width = 0;
        // Unspecified specs let each row report its natural width, with no limit from the screen.
        int w =  MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h =  MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int count = mLookupWindow.mLookupWindowAdapter.getCount();
        for (int i = 0; i < count ; i++) {
            // Passing a null convertView inflates a fresh row for each position, so measuring
            // never touches the rows on screen.
            View view = mLookupWindow.mLookupWindowAdapter.getView(i, null, mLookupWindow);
            view.measure(w, h);
            int tw = view.getMeasuredWidth();
            if(tw > width){
            	width = tw;
            }
        }
        
    	mLookupWindow.requestLayout();
    	mLookupWindow.measure(w, h);
    	mParams.width = mLookupWindow.getMeasuredWidth();
    	int size = mContext.getResources().getDimensionPixelSize(com.garnebex.djcoreview.view.ViewResourceIds.DimenIds.dimen_size_4dp);
    	// This sum is the width the window gets; the measured width set on the line above is
    	// replaced here.
    	mParams.width = width + size * 2;
    	mWM.updateViewLayout(mLookupWindow, mParams);
    }
    
    /**
     * Does nothing while the window is detached, so the first placement must come through
     * setWindowVisible.
     */
    public void updatePosition(int posX, int posY){
    	if(mLookupWindow == null){
    		return;
    	}
    	if(mLookupWindow.getParent() == null){
    		return;
    	}
		mParams.x = posX;
		mParams.y = posY;
        mWM.updateViewLayout(mLookupWindow, mParams);
    }

    /**
     * While the window is attached, this returns its current laid-out width and ignores src. While
     * it is detached, it fills a temporary window with src and applies the same
     * widest-row-plus-margins rule as updateWidth, without showing anything.
     */
    public int measureWidth(ArrayList<Pair2<String, DefaultTextStyle>> src){
    	if(mLookupWindow == null){
    		return 0;
    	}
    	if(mLookupWindow.getParent() != null){
    		return mLookupWindow.getWidth();
    	}
    	LookupWindow tmp = new LookupWindow(mContext);
    	tmp.setSourceLookupData(src);
    	tmp.setVisibility(View.INVISIBLE);
        int width = 0;
        int w =  MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h =  MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int count = tmp.mLookupWindowAdapter.getCount();
        for (int i = 0; i < count ; i++) {
            View view = tmp.mLookupWindowAdapter.getView(i, null, mLookupWindow);
            view.measure(w, h);
            int tw = view.getMeasuredWidth();
            if(tw > width){
            	width = tw;
            }
        }
    	tmp.requestLayout();
    	tmp.measure(w, h);
    	int size = mContext.getResources().getDimensionPixelSize(com.garnebex.djcoreview.view.ViewResourceIds.DimenIds.dimen_size_4dp);
       	return width + size * 2;
    }
}
