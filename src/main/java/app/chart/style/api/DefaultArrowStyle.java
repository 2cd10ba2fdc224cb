/*
 * Mutable ArrowStyle whose fields start from the interface defaults with left and top alignment,
 * and whose getters return exactly what the setters stored. The setters are not part of
 * ArrowStyle, so code holding only the interface can read a style but not change it.
 */
package app.chart.style.api;

import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.view.draw.Edges;

public class DefaultArrowStyle implements ArrowStyle {

	protected Alignment.HorizontalAlignment mHalign = Alignment.HorizontalAlignment.LEFT;
	protected Alignment.VerticalAlignment mValign = Alignment.VerticalAlignment.TOP;

	protected int                  mPaddingLeft = DEFAULT_PADDING;			// 內邊距
	protected int                  mPaddingRight = DEFAULT_PADDING;
	protected int                  mPaddingTop = DEFAULT_PADDING;
	protected int                  mPaddingBottom = DEFAULT_PADDING;

	protected int                  mTriangleColor = DEFAULT_COLOR;			// 三角形部分的顏色
	protected int                  mBackgroundColor = DEFAULT_BACKGROUNDCOLOR;// 背景顏色
	protected int                  mTriangleLength = DEFAULT_TRIANGLE_LENGTH;// 三角形的邊長

	protected Edges.Edge mDirection = DEFAULT_DIRECTION;		// 三角形方向

	public DefaultArrowStyle() {
		
	}
	
	/**
	 * Argument order is left, top, right, bottom, unlike the getter order; values, negatives
	 * included, are stored without checks.
	 */
	public void setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
		mPaddingLeft = paddingLeft;
		mPaddingTop = paddingTop;
		mPaddingRight = paddingRight;
		mPaddingBottom = paddingBottom;
	}
	
	/**
	 * Both alignments are replaced together, and null is stored as-is.
	 */
	public void setAlignment(Alignment.HorizontalAlignment halign, Alignment.VerticalAlignment valign) {
		mHalign = halign;
		mValign = valign;
	}
	
	public void setTriangleColor(int color) {
		mTriangleColor = color;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}
	
	/**
	 * The length is stored unchecked, so zero or negative values reach whoever reads
	 * getTriangleLength unchanged.
	 */
	public void setTriangleLength(int length) {
		mTriangleLength = length;
	}
	
	public void setDirection(Edges.Edge dir) {
		mDirection = dir;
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
	public int getTriangleColor() {
		return mTriangleColor;
	}
	
	@Override
	public int getBackgroundColor() {
		return mBackgroundColor;
	}
	
	@Override
	public int getTriangleLength() {
		return mTriangleLength;
	}
	
	@Override
	public Edges.Edge getDirection() {
		return mDirection;
	}

}
