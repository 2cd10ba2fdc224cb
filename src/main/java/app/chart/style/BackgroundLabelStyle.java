/*
 * Holds a label's typeface, font size and background Paint on top of BasePaint's color settings,
 * and turns them into a DefaultTextStyle for drawing.
 */
package app.chart.style;

import android.graphics.Paint;
import android.graphics.Typeface;

import app.chart.style.api.DefaultTextStyle;

public class BackgroundLabelStyle extends BasePaint{
	public float		mFontSize;
	public Typeface		mTypeface;	
	public Paint         mBackGroundPaint;

	public BackgroundLabelStyle(boolean isAntialias,Paint.Style paintstyle, int color,
			Typeface typeface,float fontSize,Paint paintValue) {
		super(isAntialias ,paintstyle, color);
		mTypeface = typeface;
		mFontSize = fontSize;
		mBackGroundPaint = paintValue;

	}
	
	public float getFontSize(){
		return mFontSize;
	}
	
	public Typeface getTypeface(){
		return mTypeface;
	}

	/**
	 * Each call makes a new DefaultTextStyle; padding and alignment keep that class's defaults,
	 * and the background Paint is shared, not copied.
	 */
	public DefaultTextStyle toTextStyle(){
		DefaultTextStyle textstyle = new DefaultTextStyle();
		textstyle.setTypeface(mTypeface);
		textstyle.setTextColor(mColor);
		textstyle.setBackgroundPaint(mBackGroundPaint);
		textstyle.setTextSize(mFontSize);
		return textstyle;
	}
}
