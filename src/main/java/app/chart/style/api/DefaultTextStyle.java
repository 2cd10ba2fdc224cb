/*
 * Mutable TextStyle holding per-side padding, outer alignment, text alignment, text color, size,
 * typeface and a background Paint. A new instance starts from the TextStyle defaults with left and
 * top outer alignment. The copy constructor takes every value from another TextStyle. Setters
 * overwrite fields that the getters return unchanged. FrameTriangleStyle builds on this class, and
 * BackgroundLabelStyle fills one through the setters.
 */
package app.chart.style.api;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.garnebex.djcoreview.view.draw.Alignment;

public class DefaultTextStyle implements TextStyle{
	protected Alignment.HorizontalAlignment mHalign = Alignment.HorizontalAlignment.LEFT;
	protected Alignment.VerticalAlignment mValign = Alignment.VerticalAlignment.TOP;
	
	protected int                         mPaddingLeft = DEFAULT_PADDING;		// 上下左右邊距
	protected int                         mPaddingRight = DEFAULT_PADDING;
	protected int                         mPaddingTop = DEFAULT_PADDING;
	protected int                         mPaddingBottom = DEFAULT_PADDING;	
	protected int                         mTextColor = DEFAULT_TEXTCOLOR;
	/**
	 * Each default-constructed instance gets its own Paint, so such styles share no background
	 * paint until setBackgroundPaint or the copy constructor assigns one.
	 */
	protected Paint                       mBackgroundPaint = new Paint();

	/**
	 * Text horizontal alignment uses Paint.Align while the outer alignment above uses Alignment
	 * enums; separate methods set each.
	 */
	protected Paint.Align				  mTextHorizontAlign = DEFAULT_TEXTHORIZONTALALIGN;				// 內容文字的水平對齊，例如Align.Center
	/**
	 * Starts at CENTER, the same value as DEFAULT_TEXTVERTICALALIGN.
	 */
	protected Alignment.VerticalAlignment mTextVerticalAlign = Alignment.VerticalAlignment.CENTER;				// 內容文字的垂直對齊

	protected float                    	  mTextSize = DEFAULT_TEXTSIZE;
	protected Typeface                    mTypeface = DEFAULT_TYPEFACE;
	
	public DefaultTextStyle() {
		
	}
	
	/**
	 * Copies each getter result; the background Paint and Typeface are taken by reference, so a
	 * Paint shared with the source changes for both. A null source throws NullPointerException on
	 * the first getter call.
	 */
	public DefaultTextStyle(TextStyle textStyle) {
		mHalign = textStyle.getHalign();
		mValign = textStyle.getValign();
		
		mPaddingLeft = textStyle.getPaddingLeft();
		mPaddingRight = textStyle.getPaddingRight();
		mPaddingTop = textStyle.getPaddingTop();
		mPaddingBottom = textStyle.getPaddingBottom();
		
		mTextColor = textStyle.getTextColor();
		mBackgroundPaint = textStyle.getBackgroundPaint();

		mTextHorizontAlign =  textStyle.getTextHorizontalAlign();
		mTextVerticalAlign = textStyle.getTextVerticalAlign();

		mTextSize = textStyle.getTextSize();
		mTypeface = textStyle.getTypeface();
	}
	
	/**
	 * Argument order is left, top, right, bottom; no value is checked.
	 */
	public void setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
		mPaddingLeft = paddingLeft;
		mPaddingTop = paddingTop;
		mPaddingRight = paddingRight;
		mPaddingBottom = paddingBottom;
	}

	public void setAlignment(Alignment.HorizontalAlignment halign, Alignment.VerticalAlignment valign) {
		mHalign = halign;
		mValign = valign;
	}

	public void setTextHorizontalAlign(Paint.Align align) {
		mTextHorizontAlign = align;
	}

	public void setTextVerticalAlign(Alignment.VerticalAlignment valign) {
		mTextVerticalAlign = valign;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}
	
	public void setBackgroundPaint(Paint paint) {
		mBackgroundPaint = paint;
	}

	public void setTextSize(float size) {
		mTextSize = size;
	}

	public void setTypeface(Typeface typeface) {
		mTypeface = typeface;
	}
	
	@Override
	public int getPaddingLeft(){
		return mPaddingLeft;
	}
	
	@Override
	public int getPaddingRight(){
		return mPaddingRight;
	}
	
	@Override
	public int getPaddingTop(){
		return mPaddingTop;
	}
	
	@Override
	public int getPaddingBottom(){
		return mPaddingBottom;
	}
	
	@Override
	public Alignment.HorizontalAlignment getHalign() {
		return mHalign;
	}
	
	@Override
	public Alignment.VerticalAlignment getValign() {
		return mValign;
	}

	@Override
	public Paint.Align getTextHorizontalAlign() {
		return mTextHorizontAlign;
	}

	@Override
	public Alignment.VerticalAlignment getTextVerticalAlign() {
		return mTextVerticalAlign;
	}

	@Override
	public int getTextColor() {
		return mTextColor;
	}

	@Override
	public Paint getBackgroundPaint() {
		return mBackgroundPaint;
	}

	@Override
	public float getTextSize() {
		return mTextSize;
	}

	@Override
	public Typeface getTypeface() {
		return mTypeface;
	}

}
