/*
 * Draws a text label inside a filled, outlined frame that has a triangular point on one outer
 * corner, and measures the space that frame takes. getOffsetBounds widens the label's aligned text
 * bounds by an offset on one side. drawArrow builds the frame path from those widened bounds and
 * shifts the label by the same offset so the text clears the point. Both methods derive the offset
 * as the text height divided by the style's triangle size ratio, so they agree on the frame's
 * size.
 */
package app.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import app.chart.style.api.DefaultTextStyle;
import app.chart.style.api.TriangleFrameStyle;
import com.garnebex.djcoreview.view.draw.Alignment;

public class ArrowDrawer {
	/**
	 * Returns the aligned text bounds with the width grown by the offset: LEFT grows the right
	 * edge, RIGHT grows the left edge, and CENTER leaves both as they are. The height never
	 * changes. For example, a 30-high label with ratio 3 gets offset 10, so LEFT bounds 0..80
	 * become 0..90. A ratio of zero makes the integer division throw ArithmeticException.
	 */
	public static Rect getOffsetBounds(TriangleFrameStyle style, int x, int y, String text) {
		Rect bounds = TextDrawer.measureTextBounds(style, x, y, text);
		Alignment.HorizontalAlignment align = style.getHalign();
		Rect gradientBounds = new Rect(bounds);
		int offset = bounds.height() / style.getTriangleSizeRatio();
		int left = gradientBounds.left;
		int top = gradientBounds.top;
		int right = gradientBounds.right;
		int bottom = gradientBounds.bottom;
		switch (align) {
			case CENTER:
				right = gradientBounds.right;
				break;
			case LEFT:
				right = gradientBounds.right + offset;
				left = gradientBounds.left;
				break;
			case RIGHT:
				left = gradientBounds.left - offset;
				right = gradientBounds.right;
				break;
		}
		gradientBounds.set(left, top, right, bottom);
		return gradientBounds;
	}

	/**
	 * The frame only widens the text bounds, so its height is the plain text height plus the
	 * style's vertical padding.
	 */
	public static int measureHeight(TriangleFrameStyle style) {
		return TextDrawer.measureTextHeight(style);
	}

	/**
	 * Draw a rect with label. Includes a 'pointy' bit based on triangle
	 * ratio, the "pointy" bit appears in the arrow direction
	 *
	 * @param canvas Canvas to draw on
	 * @param style  Chart Style with colors, paddings, padding, alignment...etc
	 * @param x      Canvas's x position (left)
	 * @param y      Canvas's y position (top)
	 * @param label  the label to draw
	 */
	public static void drawArrow(Canvas canvas, TriangleFrameStyle style, int x, int y, String label) {
		Rect rect = getOffsetBounds(style, x, y, label);
		Rect labelBounds = TextDrawer.measureTextBounds(style, x, y, label);
		// rect keeps the text height, so this offset equals the one getOffsetBounds used to widen
		// it.
		int offset = rect.height() / style.getTriangleSizeRatio();

		Alignment.HorizontalAlignment align = style.getHalign();
		// The label moves the same way the frame grew: LEFT moves it right and RIGHT moves it
		// left, which leaves a strip of width offset free on the outer side for the point.
		switch (align) {
			case CENTER:
				labelBounds.left = labelBounds.left;
				labelBounds.right = labelBounds.right;
				break;
			case LEFT:
				labelBounds.left = labelBounds.left + offset;
				labelBounds.right = labelBounds.right + offset;
				break;
			case RIGHT:
				labelBounds.left = labelBounds.left - offset;
				labelBounds.right = labelBounds.right - offset;
				break;
		}

		Paint paint = createStrokePaint(style);
		Path pointPath = new Path();
		Alignment.VerticalAlignment valign = style.getValign();
		// For LEFT with TOP, the path starts at the outer top-left corner, runs across the top,
		// down the right side and back along the bottom to the label's left edge. It then rises to
		// offset below the top and runs diagonally back to the corner, and that diagonal forms the
		// point. Only the four LEFT/RIGHT and TOP/BOTTOM pairings add segments to the path.
		if (align == Alignment.HorizontalAlignment.LEFT && valign == Alignment.VerticalAlignment.TOP) {
			pointPath.moveTo(rect.left, rect.top);
			pointPath.lineTo(rect.right, rect.top);
			pointPath.lineTo(rect.right, rect.bottom);
			pointPath.lineTo(labelBounds.left, rect.bottom);
			pointPath.lineTo(labelBounds.left, rect.top + offset);
			pointPath.lineTo(rect.left, rect.top);
		}
		else if (align == Alignment.HorizontalAlignment.LEFT && valign == Alignment.VerticalAlignment.BOTTOM) {
			pointPath.moveTo(labelBounds.left, rect.top);
			pointPath.lineTo(rect.right, rect.top);
			pointPath.lineTo(rect.right, rect.bottom);
			pointPath.lineTo(rect.left, rect.bottom);
			pointPath.lineTo(labelBounds.left, rect.bottom - offset);
			pointPath.lineTo(labelBounds.left, rect.top);
		}

		if (align == Alignment.HorizontalAlignment.RIGHT && valign == Alignment.VerticalAlignment.TOP) {
			pointPath.moveTo(rect.left, rect.top);
			pointPath.lineTo(rect.right, rect.top);
			pointPath.lineTo(labelBounds.right, rect.top + offset);
			pointPath.lineTo(labelBounds.right, rect.bottom);
			pointPath.lineTo(rect.left, rect.bottom);
			pointPath.lineTo(rect.left, rect.top);
		}

		if (align == Alignment.HorizontalAlignment.RIGHT && valign == Alignment.VerticalAlignment.BOTTOM) {
			pointPath.moveTo(rect.left, rect.top);
			pointPath.lineTo(labelBounds.right, rect.top);
			pointPath.lineTo(labelBounds.right, rect.bottom - offset);
			pointPath.lineTo(rect.right, rect.bottom);
			pointPath.lineTo(rect.left, rect.bottom);
			pointPath.lineTo(rect.left, rect.top);
		}

		// The fill goes first and the stroke second, so the outline is painted over the filled
		// area. Working on a copy leaves the style's own paint unchanged.
		Paint backgroundPaint = new Paint(style.getBackgroundPaint());
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setDither(true);
		backgroundPaint.setFilterBitmap(true);
		backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawPath(pointPath, backgroundPaint);
		canvas.drawPath(pointPath, paint);

		//draw label
		DefaultTextStyle defaultTextStyle = buildLabelStyle(style);
		TextDrawer.drawTextAt(canvas, defaultTextStyle, labelBounds.left, labelBounds.top, label, 0);
	}

	private static Paint createStrokePaint(TriangleFrameStyle style) {
		final int strokeColor = style.getFrameColor();
		Paint strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setFilterBitmap(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(style.getLineWidth());
		strokePaint.setColor(strokeColor);
		return strokePaint;
	}

	/**
	 * LEFT/TOP alignment keeps drawTextAt from shifting the already aligned label bounds again.
	 * The null background makes drawTextAt skip its own background. The copied paddings place the
	 * text at the same inset the bounds were measured with.
	 */
	private static DefaultTextStyle buildLabelStyle(TriangleFrameStyle style) {
		DefaultTextStyle defaultTextStyle = new DefaultTextStyle();
		defaultTextStyle.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.TOP);
		defaultTextStyle.setBackgroundPaint(null);
		defaultTextStyle.setPadding(style.getPaddingLeft(), style.getPaddingTop(), style.getPaddingRight(), style.getPaddingBottom());
		defaultTextStyle.setTextColor(style.getTextColor());
		defaultTextStyle.setTextSize(style.getTextSize());
		defaultTextStyle.setTypeface(style.getTypeface());
		return defaultTextStyle;
	}
}
