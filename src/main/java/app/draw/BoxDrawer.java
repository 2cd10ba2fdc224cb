/*
 * Draws a colored box on a background and measures the area such a box occupies, both anchored at
 * a point by the style's alignment. drawBox fills the aligned w by h rectangle with the background
 * color, then fills that rectangle inset by the four paddings with the box color. measureBox
 * instead grows w and h by the paddings before aligning. alignRect turns the anchor point into a
 * rectangle position for both.
 */
package app.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import app.chart.style.api.BoxStyle;
import com.garnebex.djcoreview.view.draw.Alignment;

public class BoxDrawer {
	public static void drawBox(Canvas canvas, BoxStyle style, int x, int y, int w, int h) {
		// 取出參數
		final int padding_left = style.getPaddingLeft();
		final int padding_top = style.getPaddingTop();
		final int padding_right = style.getPaddingRight();
		final int padding_bottom = style.getPaddingBottom();
		final int rectColor = style.getRectColor();
		final int backgroundColor = style.getBackgroundColor();

		Rect boxRect = new Rect(x, y, x + w, y + h);
		boxRect = alignRect(style, boxRect);

		// Background
		Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(backgroundColor);
		canvas.drawRect(boxRect, backgroundPaint);

		// Box
		Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rectPaint.setColor(rectColor);
		rectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		rectPaint.setAntiAlias(true);
		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);

		// With x 0, w 100 and left and right paddings of 5, the box covers 5 to 95 inside the
		// background.
		canvas.drawRect(boxRect.left + padding_left,
				boxRect.top + padding_top,
				boxRect.right - padding_right,
				boxRect.bottom - padding_bottom, rectPaint);
	}

	/**
	 * The returned size includes the paddings, so the padded area is counted in the measured
	 * space.
	 */
	public static Rect measureBox(BoxStyle style, int x, int y, int w, int h) {
		// 取出參數
		final int padding_left = style.getPaddingLeft();
		final int padding_top = style.getPaddingTop();
		final int padding_right = style.getPaddingRight();
		final int padding_bottom = style.getPaddingBottom();

		return alignRect(style, new Rect(x,
				y,
				x + w + padding_left + padding_right,
				y + h + padding_top + padding_bottom));
	}

	/**
	 * Treats the rect's top-left as an anchor and keeps its size. LEFT and TOP keep the anchor as
	 * the left or top edge, CENTER puts the middle there, and RIGHT and BOTTOM put the far edge
	 * there. A 40-wide rect at left 10 with CENTER becomes -10 to 30; for odd sizes the half is
	 * rounded down.
	 */
	protected static Rect alignRect(BoxStyle style, Rect rect) {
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
