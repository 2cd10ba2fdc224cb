/*
 * Draws a filled triangle pointing toward one edge on top of a padded background square, and
 * measures the area that square takes. Both methods size an outer rectangle as the triangle length
 * plus the paddings and anchor it at (x, y) with alignRect. drawTriangle fills that rectangle with
 * the background color, insets it back to the triangle's square, and fills a closed path whose
 * apex lies on the chosen edge.
 */
package app.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import app.chart.style.api.ArrowStyle;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.view.draw.Edges;

public class TriangleDrawer {
	public static void drawTriangle(Canvas canvas, ArrowStyle style, int x, int y) {
		// 取出參數
		final int padding_left = style.getPaddingLeft();
		final int padding_top = style.getPaddingTop();
		final int padding_right = style.getPaddingRight();
		final int padding_bottom = style.getPaddingBottom();
		final int triColor = style.getTriangleColor();
		final int backgroundColor = style.getBackgroundColor();
		final int triLen = style.getTriangleLength();
		final Edges.Edge edge = style.getDirection();

		// With triLen 10 and paddings of 2 on every side, the outer rectangle is 14 by 14.
		Rect triRect = new Rect(x, y, x + triLen + padding_left + padding_right,
				y + triLen + padding_top + padding_bottom);
		triRect = alignRect(style, triRect);

		// Background
		Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(backgroundColor);
		canvas.drawRect(triRect, backgroundPaint);
		// Triangle
		triRect = new Rect(triRect.left + padding_left,
				triRect.top + padding_top,
				triRect.right - padding_right,
				triRect.bottom - padding_bottom);
		Paint triPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		triPaint.setColor(triColor);
		triPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		triPaint.setAntiAlias(true);
		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		float top = triRect.top;
		float bottom = triRect.bottom;
		float left = triRect.left;
		float right = triRect.right;
		// Integer division halves triLen, so an odd length of 11 puts the apex 5 from the square's
		// edge.
		float centerY = triRect.top + triLen / 2;
		float centerX = triRect.left + triLen / 2;

		// The apex sits at the middle of the edge named by the direction, and the base spans the
		// opposite side. TOP points up and BOTTOM points down, while LEFT and RIGHT point
		// sideways.
		if (edge == Edges.Edge.TOP) {
			path.moveTo(centerX, top);
			path.lineTo(left, bottom);
			path.lineTo(right, bottom);
			path.lineTo(centerX, top);
		} else if (edge == Edges.Edge.LEFT) {
			path.moveTo(left, centerY);
			path.lineTo(right, bottom);
			path.lineTo(right, top);
			path.lineTo(left, centerY);
		} else if (edge == Edges.Edge.RIGHT) {
			path.moveTo(right, centerY);
			path.lineTo(left, top);
			path.lineTo(left, bottom);
			path.lineTo(right, centerY);
		} else if (edge == Edges.Edge.BOTTOM) {
			path.moveTo(centerX, bottom);
			path.lineTo(right, top);
			path.lineTo(left, top);
			path.lineTo(centerX, bottom);
		}
		path.close();

		canvas.drawPath(path, triPaint);
	}

	/**
	 * Returns the same rectangle that drawTriangle fills with background, so layout code can
	 * reserve the space before drawing.
	 */
	public static Rect measureTriangle(ArrowStyle style, int x, int y) {
		// 取出參數
		final int padding_left = style.getPaddingLeft();
		final int padding_top = style.getPaddingTop();
		final int padding_right = style.getPaddingRight();
		final int padding_bottom = style.getPaddingBottom();
		final int triLen = style.getTriangleLength();

		return alignRect(style, new Rect(x,
				y,
				x + triLen + padding_left + padding_right,
				y + triLen + padding_top + padding_bottom));
	}

	/**
	 * Uses the same anchor rules as BoxDrawer.alignRect. The rect's top-left becomes its left
	 * edge, center or right edge according to halign, and its top edge, center or bottom edge
	 * according to valign, while the size stays the same.
	 */
	private static Rect alignRect(ArrowStyle style, Rect rect) {
		Alignment.HorizontalAlignment halign = style.getHalign();
		Alignment.VerticalAlignment valign = style.getValign();

		Rect aligned = new Rect(rect);
		int left = aligned.left, top = aligned.top, right = aligned.right, bottom = aligned.bottom;
		switch (halign) {
			case LEFT:
				left = aligned.left;
				right = aligned.right;
				break;
			case CENTER:
				left = aligned.left - aligned.width() / 2;
				right = left + aligned.width();
				break;
			case RIGHT:
				left = aligned.left - aligned.width();
				right = left + aligned.width();
				break;
		}
		switch (valign) {
			case TOP:
				top = aligned.top;
				bottom = aligned.bottom;
				break;
			case CENTER:
				top = aligned.top - aligned.height() / 2;
				bottom = top + aligned.height();
				break;
			case BOTTOM:
				top = aligned.top - aligned.height();
				bottom = top + aligned.height();
				break;
		}

		aligned.set(left, top, right, bottom);
		return aligned;
	}
}
