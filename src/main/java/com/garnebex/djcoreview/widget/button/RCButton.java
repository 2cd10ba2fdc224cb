/*
 * A ShadowButton whose XML-referenced resources are resolved again through ThemeManager by a
 * TextViewHelper. The constructors record the resource ids, onFinishInflate applies the background
 * and text values, and each measure first applies any themed width or height to the layout params.
 */
package com.garnebex.djcoreview.widget.button;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcoreview.widget.helper.TextViewHelper;

public class RCButton extends ShadowButton
{
	
	protected TextViewHelper mHelper;

	public RCButton(Context context, AttributeSet attrs) {
		super(context, attrs);	
		// The two-argument constructor also calls applyAttributes, so XML-inflated buttons resolve
		// their theme values.
		this.mHelper = new TextViewHelper(this);
		this.mHelper.applyAttributes(attrs);
	}

	public RCButton( Context context,AttributeSet attrs,int buttonStyle){
		super(context,attrs, buttonStyle);
		this.mHelper = new TextViewHelper(this);
		this.mHelper.applyAttributes(attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.mHelper.applyBackground();
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mHelper.applySize();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * True stops the themed size from being applied; false lets the next measure apply it again.
	 */
	public void setCustomizedSizeUpdated( boolean update )
	{
		mHelper.setCustomizedSizeUpdated(update);
	}
	


}
