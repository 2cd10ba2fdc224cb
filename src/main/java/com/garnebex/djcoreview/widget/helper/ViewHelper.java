/*
 * Stores the android background, layout_width and layout_height resource ids of a view and later
 * applies their theme values. applyAttributes must run first. applyBackground paints a theme
 * color, and applySize writes the themed dimensions into the layout params once, guarded by
 * mCustomizedSizeUpdated.
 */
package com.garnebex.djcoreview.widget.helper;

import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.theme.ThemeManager;

	public class ViewHelper
	{
			protected final String TYPE_COLOR	=	"color";
			public int mResourceIDBackground = 0;
			public int mResourceIDWidth = 0;
			public int mResourceIDHeight = 0;
			/**
			 * Set after a successful size update so later measures skip it; callers can reset it
			 * to force the size to be applied again.
			 */
			public boolean mCustomizedSizeUpdated = false;
			View mView = null;
			
			@SuppressWarnings("unused")
			protected ViewHelper()
			{
			}
			
			public ViewHelper(View view)
			{
				this.mView = view;
			}
			public void applyAttributes(AttributeSet attributes)
			{
				if(this.mView==null)
					return;
				
				if(attributes!=null) {
					mResourceIDBackground = AttributeResolver.readBackground(attributes);
					mResourceIDWidth = AttributeResolver.readLayoutWidth(attributes);
					mResourceIDHeight = AttributeResolver.readLayoutHeight(attributes);
				}
			}
			
			public void applyBackground()
			{
				if(mView==null)
					return;
				if(mResourceIDBackground!=0) {
					TypedValue value = new TypedValue();
					mView.getContext().getResources().getValue(mResourceIDBackground, value, true);
					// A drawable reference resolves to its file path as a string, so only
					// non-string values such as colors are painted.
					if(value.type != TypedValue.TYPE_STRING) {
						this.mView.setBackgroundColor(ThemeManager.getInstance().getColor(mResourceIDBackground));
					}
				}
			}
			
			public void applySize()
			{
				if(mView==null)
					return;
				if(mResourceIDWidth > 0 || mResourceIDHeight > 0 ) {
					if( mCustomizedSizeUpdated ) return;
					ViewGroup.LayoutParams lp = this.mView.getLayoutParams();
					// Without layout params nothing is written and the flag stays false, so a
					// later call tries again.
					if(lp==null) {
						return;
					}
					if(mResourceIDWidth > 0) {
						lp.width = ThemeManager.getInstance().getDimensionPixels(mResourceIDWidth);
					}
					if(mResourceIDHeight > 0) {
						lp.height = ThemeManager.getInstance().getDimensionPixels(mResourceIDHeight);
					}
					this.mView.setLayoutParams(lp);
					mCustomizedSizeUpdated = true;
				}
			}
			
			public void setCustomizedSizeUpdated( boolean update )
			{
				mCustomizedSizeUpdated = update;
			}
		
	}
