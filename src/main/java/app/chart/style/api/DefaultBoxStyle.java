/*
 * Mutable BoxStyle: fields start from the interface defaults with left and top alignment, and each
 * setter overwrites fields whose getters return the stored value unchanged. No checks are made, so
 * negative padding or null alignment pass straight through to readers.
 */
package app.chart.style.api;

import com.garnebex.djcoreview.view.draw.Alignment;

public class DefaultBoxStyle implements BoxStyle {
	protected Alignment.HorizontalAlignment mHalign = Alignment.HorizontalAlignment.LEFT;
	protected Alignment.VerticalAlignment mValign = Alignment.VerticalAlignment.TOP;

	protected int                         mPaddingLeft = DEFAULT_PADDING;		// 上下左右邊距
	protected int                         mPaddingRight = DEFAULT_PADDING;
	protected int                         mPaddingTop = DEFAULT_PADDING;
	protected int                         mPaddingBottom = DEFAULT_PADDING;
	/**
	 * Rectangle color, kept separate from mBackgroundColor; both start from BoxStyle constants.
	 */
	protected int                         mRectColor = DEFAULT_COLOR;
	protected int                         mBackgroundColor = DEFAULT_BACKGROUNDCOLOR;

	public DefaultBoxStyle() {
		
	}
	
	/**
	 * Argument order is left, top, right, bottom, while the getters come in left, right, top,
	 * bottom order; mixing them up swaps right and top padding.
	 */
	@Override
	public void setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
		mPaddingLeft = paddingLeft;
		mPaddingTop = paddingTop;
		mPaddingRight = paddingRight;
		mPaddingBottom = paddingBottom;
	}
	
	@Override
	public void setAlignment(Alignment.HorizontalAlignment halign, Alignment.VerticalAlignment valign) {
		mHalign = halign;
		mValign = valign;
	}
	
	@Override
	public void setRectColor(int value) {
		mRectColor = value;
	}
	
	@Override
	public void setBackgroundColor(int value) {
		mBackgroundColor = value;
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
	public int getRectColor() {
		return mRectColor;
	}
	
	@Override
	public int getBackgroundColor() {
		return mBackgroundColor;
	}
}
