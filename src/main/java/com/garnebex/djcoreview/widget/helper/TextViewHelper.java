/*
 * Extends ViewHelper to text. applyAttributes records the resource ids of the text, hint, color,
 * size and style attributes alongside the base ones. applyBackground first applies the base
 * background, then sets each nonzero id from ThemeManager. A null view makes both methods return
 * early.
 */
package com.garnebex.djcoreview.widget.helper;

import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.garnebex.djcore.theme.ThemeManager;

public class TextViewHelper extends ViewHelper
{

	@SuppressWarnings("unused")
	private TextViewHelper()
	{
		this.mTextView = null;
	}
	
	protected int mResourceIDText = 0;
	protected int mResourceIDTextHint = 0;
	protected int mResourceIDTextColor = 0;
	protected int mResourceIDTextSize = 0;
	protected int mResourceIDTextStyle = 0;
	TextView mTextView = null;
	
	public TextViewHelper(TextView view)
	{
		super(view);
		this.mTextView = view;
	}
	
	@Override
	public void applyAttributes(AttributeSet attributes)
	{
		super.applyAttributes(attributes);
		
		if(this.mTextView==null)
			return;
		
		if(attributes!=null) {
			mResourceIDText = AttributeResolver.readText(attributes);
			mResourceIDTextHint = AttributeResolver.readHint(attributes);
			mResourceIDTextColor = AttributeResolver.readTextColor(attributes);
			mResourceIDTextSize = AttributeResolver.readTextSize(attributes);
			mResourceIDTextStyle = AttributeResolver.readTextStyle(attributes);
		}
	}

	
	@Override
	public void applyBackground()
	{
		super.applyBackground();
		if(this.mTextView==null)
			return;
		
		if(mResourceIDText!=0) {
			this.mTextView.setText(ThemeManager.getInstance().getUIText(mResourceIDText));
		}
		
		if(mResourceIDTextHint!=0) {
			this.mTextView.setHint(ThemeManager.getInstance().getUIText(mResourceIDTextHint));
		}
		
		if(mResourceIDTextColor!=0) {
			TypedValue value = new TypedValue();
			mTextView.getContext().getResources().getValue(mResourceIDTextColor, value, true);
			// With references resolved, a color resource gives a numeric type, while a drawable or
			// color-state-list file gives a string path, which is skipped.
			if(value.type != TypedValue.TYPE_STRING) {
				this.mTextView.setTextColor(ThemeManager.getInstance().getColor(mResourceIDTextColor));
			}
		}
		
		if(mResourceIDTextSize!=0) {
			// The unit is raw pixels, so the value is not scaled again by density.
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeManager.getInstance().getDimensionPixels(mResourceIDTextSize));
		}
		
		if(mResourceIDTextStyle!=0) {
			int style = ThemeManager.getInstance().getInteger(mResourceIDTextStyle);
			// Keeps the current typeface family and applies the theme integer as its style.
			mTextView.setTypeface(mTextView.getTypeface(), style);
		}
		
	}
}
