/*
 * Extends DefaultTextStyle with the triangle size and size ratio, frame color and frame line width
 * that TriangleFrameStyle exposes; ThemedLabelStyle fills one through the setters.
 */
package app.chart.style.api;

public class FrameTriangleStyle extends DefaultTextStyle implements TriangleFrameStyle{
	protected int                         mPaddingLeft = 10;		// 上下左右邊距

	protected int                         mPaddingRight = 10;
	protected int                         mPaddingTop = 10;
	protected int                         mPaddingBottom = 10;

	/**
	 * Size and ratio start from TriangleFrameStyle constants and are stored without checks.
	 */
	protected int                          mTriangleSize = DEFAULT_TRIANGLESIZE;							// 三角箭頭的大小
	protected int                          mTriangleSizeRatio = DEFAULT_TRIANGLESIZE_RATIO;				// 三角形大小比例

	protected int                         mFrameColor = DEFAULT_FRAME_COLOR;						// 邊框顏色
	/**
	 * Frame line width starts at 1 until setLineWidth replaces it; any int, zero included, is
	 * stored as-is.
	 */
	protected int                         mLineWidth = 1;

	public FrameTriangleStyle() {
		
	}
	
	public void setTriangleSize(int value){
		mTriangleSize =value;
	}
	
	public void setTriangleSizeRatio(int value){
		mTriangleSizeRatio =value;
	}
	
	@Override
	public int getTriangleSizeRatio() {
		return mTriangleSizeRatio;
	}
	
	public void setFrameColor(int value){
		mFrameColor =value;
	}
	
	@Override
	public int getFrameColor() {
		return mFrameColor;
	}
	
	public void setLineWidth(int value){
		mLineWidth =value;
	}
	
	@Override
	public int getLineWidth() {
		return mLineWidth;
	}
}
