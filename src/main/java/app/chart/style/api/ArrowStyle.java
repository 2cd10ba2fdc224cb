/*
 * Read-only contract for a triangle-pointer style: per-side padding, alignment, triangle and
 * background colors, triangle length and the edge it points from. The constants are the starting
 * values DefaultArrowStyle gives its fields.
 */
package app.chart.style.api;

import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.view.draw.Edges;

public interface ArrowStyle {
	public final static int       DEFAULT_PADDING = 2;						// 內邊距
	public final static int       DEFAULT_COLOR = 0xFFFFFFFF;				// 三角形顏色
	public final static int       DEFAULT_BACKGROUNDCOLOR = 0xFFFFFFFF;		// 背景顏色
	public final static int       DEFAULT_TRIANGLE_LENGTH = 24;			// 三角形長度
	public final static Edges.Edge DEFAULT_DIRECTION = Edges.Edge.TOP;		// 三角形方向

	int getPaddingLeft();
	int getPaddingRight();
	int getPaddingTop();
	int getPaddingBottom();
	Alignment.HorizontalAlignment getHalign();
	Alignment.VerticalAlignment getValign();
	int getTriangleColor();
	int getBackgroundColor();
	int getTriangleLength();
	Edges.Edge getDirection();
}
