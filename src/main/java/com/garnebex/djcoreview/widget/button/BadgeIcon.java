/*
 * Lets the superclass measure, then widens the shorter side so the view is a square the size of
 * its larger measured side; for example 30 x 20 becomes 30 x 30.
 */
package com.garnebex.djcoreview.widget.button;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcoreview.widget.text.AutoFitTextView;

public class BadgeIcon extends AutoFitTextView
{
	
	

	public BadgeIcon(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{ 
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int size = Math.max(width, height);
		setMeasuredDimension(size, size);
	}

}
