/*
 * Measures a square button whose side comes from either its font metrics or the offered size. Each
 * axis is computed the same way in all three spec modes, and the smaller result becomes both
 * sides. mMargin, mFont and mLineNum decide the size without calling the superclass measure.
 */
package com.garnebex.djcoreview.widget.button;

import android.content.Context;
import android.util.AttributeSet;

public class IconButton extends XButton
{
  private final String TAG = getClass().getSimpleName();
  
	public IconButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public IconButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{ 
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		
		
		if(heightMode == MeasureSpec.EXACTLY){
			// With a positive font height and line count, a side is the truncated font height
			// times the line count, so 20.7 and 2 give 40. Otherwise it is the spec size less
			// mMargin, so 120 - 10 gives 110.
			if (mFont.fontHeight > 0 && mLineNum > 0)
				height = (int)(((int)mFont.fontHeight) * mLineNum);
			else 
				height = heightSize - mMargin;
		}else if(heightMode == MeasureSpec.AT_MOST){
			if (mFont.fontHeight > 0 && mLineNum > 0)
				height = (int)(((int)mFont.fontHeight) * mLineNum);
			else 
				height = heightSize - mMargin;
		}else if(heightMode == MeasureSpec.UNSPECIFIED){
			if (mFont.fontHeight > 0 && mLineNum > 0)
				height = (int)(((int)mFont.fontHeight) * mLineNum);
			else 
				height = heightSize - mMargin;
		}
		
		if (widthMode == MeasureSpec.EXACTLY ){
			if (mFont.fontHeight > 0 && mLineNum > 0)
				width = (int)(((int)mFont.fontHeight) * mLineNum);
			else 
				width = widthSize - mMargin;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width , MeasureSpec.EXACTLY);
		}else if (widthMode == MeasureSpec.AT_MOST){
			if (mFont.fontHeight > 0 && mLineNum > 0)
				width = (int)(((int)mFont.fontHeight) * mLineNum);
			else 
				width = widthSize - mMargin;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		}else if (widthMode == MeasureSpec.UNSPECIFIED){
			if (mFont.fontHeight > 0 && mLineNum > 0)
				width = (int)(((int)mFont.fontHeight) * mLineNum);
			else 
				width = widthSize - mMargin;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		}

		// Example: a 110 px width and a 90 px height give 90 x 90.
		int size = Math.min(width, height);
		setMeasuredDimension(size, size);
	}

	/**
	 * Read only during measurement and does not request a new layout, so set it before the next
	 * measure pass.
	 */
	public void setMargin(int margin)
	{
		mMargin = margin; 

	}

	protected int mMargin = 0;
}
