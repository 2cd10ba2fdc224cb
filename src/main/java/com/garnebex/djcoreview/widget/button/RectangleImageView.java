package com.garnebex.djcoreview.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Height is the spec size minus 20 px, and width is 1.5 times that height.
 */
public class RectangleImageView extends ImageView
{

	public RectangleImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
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
			// The bounded modes give the same result; for example a 100 px spec gives 80x120, and a spec
			// under 20 gives a negative height. Unspecified mode is kept at zero or more.
			height = heightSize - 20;
		}else if(heightMode == MeasureSpec.AT_MOST){
			height = heightSize - 20;
		}else if(heightMode == MeasureSpec.UNSPECIFIED){
			height = Math.max(0, heightSize - 20);
		}
		
		if (widthMode == MeasureSpec.EXACTLY ){
			width = (int)(height*1.5);
		}else if (widthMode == MeasureSpec.AT_MOST){
			width = (int)(height*1.5);
		}else if (widthMode == MeasureSpec.UNSPECIFIED){
			width = (int)(height*1.5);
		}

		setMeasuredDimension(width, height);
	}

}
