/*
 * Adds triangle size ratio, frame color and frame line width to TextStyle; FrameTriangleStyle
 * implements it.
 */
package app.chart.style.api;

public interface TriangleFrameStyle extends TextStyle{
	public static final int				DEFAULT_TRIANGLESIZE			= 5;								// 三角箭頭的大小
	public static final int				DEFAULT_TRIANGLESIZE_RATIO		= 3;								// 三角形大小比例
	public static final int				DEFAULT_FRAME_COLOR				= 0xFFFFFFFF;

	int getTriangleSizeRatio();
	int getFrameColor();
	int getLineWidth();
}
