/*
 * Holds a label's frame-and-triangle look on top of BasePaint's color settings: typeface, font
 * size, triangle size and ratio, frame line width and color, and a background Paint, all set by
 * the constructor. toFrameTriangleStyle copies them into a FrameTriangleStyle that drawing code
 * can read through the style interfaces.
 */
package app.chart.style;

import android.graphics.Paint;
import android.graphics.Typeface;

import app.chart.style.api.FrameTriangleStyle;

public class ThemedLabelStyle extends BasePaint {
	public float		mFontSize;
	public Typeface		mTypeface;
	public int			mLeftPadding;
	public int			mRightPadding;
	public int			mTriangleSize;					// 三角箭頭的大小
	public int			mTriangleSizeRatio;				// 三角形大小比例
	public int			mFrameLineWidth;
	public int			mFrameColor;					// 邊框顏色
	public Paint		mBackgroundPaint;

	public ThemedLabelStyle(boolean isAtnialias,Paint.Style paintstyle, int color,
			Typeface typeface,float fontSize,int triangleSize,int triangleSizeRatio,int frameLineWidth,int frameColor,Paint backgroundPaint) {
		super(isAtnialias,paintstyle, color);
		mTypeface = typeface;
		mFontSize = fontSize;
		mTriangleSize = triangleSize;
		mTriangleSizeRatio = triangleSizeRatio;
		mFrameLineWidth = frameLineWidth;
		mFrameColor = frameColor;
		mBackgroundPaint = backgroundPaint;
	}
	
	public float getFontSize(){
		return mFontSize;
	}
	
	public Typeface getTypeface(){
		return mTypeface;
	}
	
	/**
	 * Each call builds a new FrameTriangleStyle; text color comes from BasePaint's mColor, the
	 * background Paint is shared rather than copied, and alignment settings keep their defaults.
	 */
	public FrameTriangleStyle toFrameTriangleStyle(){
		FrameTriangleStyle frameTriangleStyle = new FrameTriangleStyle();
		frameTriangleStyle.setTypeface(mTypeface);
		frameTriangleStyle.setTextColor(mColor);
		frameTriangleStyle.setBackgroundPaint(mBackgroundPaint);
		frameTriangleStyle.setTextSize(mFontSize);
		frameTriangleStyle.setLineWidth(mFrameLineWidth);
		frameTriangleStyle.setFrameColor(mFrameColor);
		frameTriangleStyle.setTriangleSize(mTriangleSize);
		frameTriangleStyle.setTriangleSizeRatio(mTriangleSizeRatio);
		return frameTriangleStyle;
	}
}
