/*
 * Measures and draws single lines of styled text, optionally over a rounded background. Each draw
 * method builds a Paint from the style, then positions a rectangle in one of two ways: from an
 * anchor point through measureTextBounds and alignRect, or inside a given rectangle through
 * getTextRect. It paints the background with drawRoundBackground and hands the text rectangle's
 * top-left to drawTextLine, which returns the baseline it drew on. Methods that work inside a
 * rectangle either shorten the text with ellipsize or shrink the font with fitTextSize so that it
 * fits the padded space. Measurements include the style's padding, and getTextRect takes it back
 * off to get the bare text size.
 */
package app.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import app.chart.style.api.DefaultTextStyle;
import app.chart.style.api.TextStyle;
import com.garnebex.djcoreview.view.draw.Alignment;

public class TextDrawer {
	/**
	 * drawTextLine overrides the text align set here with LEFT, so horizontal placement comes from
	 * the computed rectangles rather than from the Paint.
	 */
	private static Paint createTextPaint(TextStyle style) {
		final float textSize = style.getTextSize();
		final Typeface typeface = style.getTypeface();
		final int textColor = style.getTextColor();
		final Paint.Align textAlign = style.getTextHorizontalAlign();

		Paint textPaint = new Paint();

		textPaint.setAntiAlias(true);
		textPaint.setDither(true);
		textPaint.setFilterBitmap(true);
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(typeface);
		textPaint.setColor(textColor);
		textPaint.setTextAlign(textAlign);

		return textPaint;
	}

	/**
	 * Returns the text unchanged if its ink width fits ellipsizeWidth. Otherwise it drops
	 * characters from the end one at a time, appends "..." on each try, and returns the first
	 * candidate that fits. For "Hello" it tries "Hell...", then "Hel...", and so on down to "..."
	 * alone, which is also the result when nothing fits.
	 */
	private static String ellipsize(Paint textPaint, float ellipsizeWidth, String text) {
		StringBuffer sb = new StringBuffer();
		Rect textBounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), textBounds);

		if (ellipsizeWidth >= textBounds.width()) {
			return text;
		}


		int textLen = text.length();
		for (int i = textLen - 1; i >= 0; i--) {
			sb.append(text.subSequence(0, i));
			sb.append("...");
			textPaint.getTextBounds(sb.toString(), 0, sb.toString().length(), textBounds);
			if (ellipsizeWidth >= textBounds.width()) {
				return sb.toString();
			}
			sb.delete(0, sb.length());
		}
		return "...";
	}

	/**
	 * Aligns rect by the style's anchor rules, fills it with the style's background, and fits the
	 * text to the width inside the left and right padding. The text is then placed by getTextRect,
	 * and the method returns its baseline.
	 */
	public static int drawTextInRect(Canvas canvas, TextStyle style, String text, Rect rect) {
		// 取出參數
		final int padding_left = style.getPaddingLeft();
		final int padding_right = style.getPaddingRight();

		final Paint backgroundPaint = style.getBackgroundPaint();

		Rect alignedRect = alignRect(style, rect);

		drawRoundBackground(canvas, alignedRect, null, false, 0 , 0, 0, 0, 0, backgroundPaint);

		Paint textPaint = createTextPaint(style);
		text = ellipsize(textPaint, alignedRect.width() - padding_left - padding_right, text);
		Rect textRect = getTextRect(style, text, alignedRect);

		return drawTextLine(canvas, text,  textRect.top, textRect.left, textPaint);
	}

	/**
	 * FontMetrics.top is negative (it is measured above the baseline), so subtracting it moves y
	 * down by the font's maximum ascent plus leading. With top -20 and leading 0, y 100 becomes
	 * baseline 120.
	 */
	public static int getBaselineY(int y, Paint paint) {
		return (int) (y + (paint.getFontMetrics().leading - paint.getFontMetrics().top));
	}

	/**
	 * Places the bare text size inside baseRect's padded area according to the style's text
	 * alignments. Vertical CENTER example: baseRect height 40, paddings 4 and 4 and text height 20
	 * give an inner height of 32. That puts the top at baseRect.top + 4 + 16 - 10, i.e. 10 below
	 * baseRect.top.
	 */
	private static Rect getTextRect(TextStyle style, String text, Rect baseRect) {
		// 取出參數
		final int padding_left = style.getPaddingLeft();
		final int padding_top = style.getPaddingTop();
		final int padding_right = style.getPaddingRight();
		final int padding_bottom = style.getPaddingBottom();
		Alignment.VerticalAlignment valign = style.getTextVerticalAlign();
		Paint.Align halign = style.getTextHorizontalAlign();

		final Rect textRect = new Rect();
		// The measure methods add padding, so it is subtracted here to leave only the text's own
		// size.
		final int width = measureTextWidth(style, text) - padding_left - padding_right;
		final int height = measureTextHeight(style) - padding_top - padding_bottom;

		int top;
		int left;

		switch (valign) {
			case TOP:
				textRect.top = baseRect.top + padding_top;
				textRect.bottom = textRect.top + height;
				break;
			case CENTER:
				top = baseRect.height() - padding_top - padding_bottom;
				textRect.top = baseRect.top + padding_top + top / 2 - height / 2;
				textRect.bottom = textRect.top + height;
				break;
			case BOTTOM:
				textRect.bottom = baseRect.bottom - padding_bottom;
				textRect.top = textRect.bottom - height;
				break;
		}
		switch (halign) {
			case LEFT:
				textRect.left = baseRect.left + padding_left;
				textRect.right = textRect.left + width;
				break;
			case CENTER:
				left = baseRect.width() - padding_left - padding_right;
				textRect.left = baseRect.left + padding_left + left / 2 - width / 2;
				textRect.right = textRect.left + width;
				break;
			case RIGHT:
				textRect.right = baseRect.right - padding_right;
				textRect.left = textRect.right - width;
				break;
		}
		return textRect;
	}

	/**
	 * Aligns a padded text box at (x, y) and draws its background only when the style has one. The
	 * text is drawn inset by the left and top padding, and the method returns the baseline.
	 */
	public static int drawTextAt(Canvas canvas, TextStyle style, int x, int y, String text, int cornerRadius) {
		// 取出參數
		final int padding_top = style.getPaddingTop();
		final int padding_left = style.getPaddingLeft();

		final Paint backgroundPaint = style.getBackgroundPaint();

		Paint textPaint = createTextPaint(style);
		Rect rect = measureTextBounds(style, x, y, text);
		if (backgroundPaint != null)
			drawRoundBackground(canvas, rect, null, false, cornerRadius, 0 , 0, 0, 0, backgroundPaint);

		textPaint.getFontMetrics();
		return drawTextLine(canvas, text, rect.top + padding_top, rect.left + padding_left, textPaint);
	}

	/**
	 * 畫出置中與四周padding的文字，並恰當的包含矩形邊界
	 *
	 * @param canvas   畫布
	 * @param style    樣式, 包含padding,align, font, background-color
	 * @param text     文字
	 * @param baseRect 基礎矩形
	 * @return 繪製完成後的基線y位置
	 */
	public static int drawTextWithBackground(Canvas canvas, TextStyle style, String text,
											 Rect baseRect, boolean draw_base_rect,
											 int cornerRadius) {
		// 取出參數
		final int padding_left = style.getPaddingLeft();
		final int padding_top = style.getPaddingTop();
		final int padding_right = style.getPaddingRight();
		final int padding_bottom = style.getPaddingBottom();

		final Paint backgroundPaint = style.getBackgroundPaint();

		baseRect = alignRect(style, baseRect);

		Paint textPaint = createTextPaint(style);
		text = ellipsize(textPaint, baseRect.width() - padding_left - padding_right, text);
		// The text rectangle is computed after ellipsizing, so it matches the shortened string.
		// The background follows this rectangle when draw_base_rect is true.
		Rect textRect = getTextRect(style, text, baseRect);
		drawRoundBackground(canvas, baseRect, textRect, draw_base_rect, cornerRadius,
				padding_left,
				padding_top,
				padding_right,
				padding_bottom,
				backgroundPaint);

		int baseline = drawTextLine(canvas, text,  textRect.top, textRect.left, textPaint);

		return baseline;
	}

	/**
	 * Works on a copy of the style, so the reduced text size never reaches the caller's style. The
	 * font shrinks until the text fits the padded area of the aligned rectangle.
	 */
	public static int drawAutoSizedText(Canvas canvas, TextStyle style, String text,
										Rect baseRect,
										boolean draw_base_rect, int cornerRadius) {
		DefaultTextStyle drawStyle = new DefaultTextStyle(style);
		// 取出參數
		final int padding_left = drawStyle.getPaddingLeft();
		final int padding_top = drawStyle.getPaddingTop();
		final int padding_right = drawStyle.getPaddingRight();
		final int padding_bottom = drawStyle.getPaddingBottom();

		final Paint backgroundPaint = style.getBackgroundPaint();

		baseRect = alignRect(drawStyle, baseRect);

		final int maxWidth = baseRect.width() - padding_left - padding_right;
		final int maxHeight = baseRect.height() - padding_top - padding_bottom;

		Paint textPaint = createTextPaint(drawStyle);
		float newSize = fitTextSize(maxWidth, maxHeight, textPaint, text);
		textPaint.setTextSize(newSize);
		// getTextRect measures through the style, so the copy must carry the fitted size as well
		// as the Paint.
		drawStyle.setTextSize(newSize);

		Rect textRect = getTextRect(drawStyle, text, baseRect);
		drawRoundBackground(canvas, baseRect, textRect, draw_base_rect, cornerRadius,
				padding_left,
				padding_top,
				padding_right,
				padding_bottom,
				backgroundPaint);

		int baseline = drawTextLine(canvas, text,  textRect.top, textRect.left, textPaint);

		return baseline;
	}

	/**
	 * The text is sized to baseRect's padded width minus the width difference between baseRect and
	 * testRect, and is placed inside testRect. For example, with baseRect 200 wide, testRect 150
	 * and paddings 5 and 5, maxWidth is 200 - 10 - 50 = 140.
	 */
	public static int drawFittedText(Canvas canvas, TextStyle style, String text,
									 Rect testRect,
									 Rect baseRect,
									 boolean draw_base_rect, int cornerRadius) {
		DefaultTextStyle drawStyle = new DefaultTextStyle(style);
		// 取出參數
		final int padding_left = drawStyle.getPaddingLeft();
		final int padding_top = drawStyle.getPaddingTop();
		final int padding_right = drawStyle.getPaddingRight();
		final int padding_bottom = drawStyle.getPaddingBottom();

		final Paint backgroundPaint = style.getBackgroundPaint();

		// This is taken before alignment, but alignRect keeps the width, so the difference is the
		// same either way.
		int distWidth = baseRect.width() - testRect.width();

		baseRect = alignRect(drawStyle, baseRect);

		final int maxWidth = baseRect.width() - padding_left - padding_right - distWidth;
		final int maxHeight = baseRect.height() - padding_top - padding_bottom;

		Paint textPaint = createTextPaint(drawStyle);
		float newSize = fitTextSize(maxWidth, maxHeight, textPaint, text);
		textPaint.setTextSize(newSize);
		drawStyle.setTextSize(newSize);

		Rect textRect = getTextRect(drawStyle, text, testRect);
		drawRoundBackground(canvas, baseRect, textRect, draw_base_rect, cornerRadius,
				padding_left,
				padding_top,
				padding_right,
				padding_bottom,
				backgroundPaint);

		int baseline = drawTextLine(canvas, text,  textRect.top, textRect.left, textPaint);

		return baseline;
	}

	/**
	 * Draws over baseRect, or over textRect grown by the paddings when draw_base_rect is true.
	 * textRect is read only in that second case, so callers pass null with false.
	 */
	private static void drawRoundBackground(Canvas canvas, Rect baseRect, Rect textRect, boolean draw_base_rect,
											int cornerRadius, int padding_left, int padding_top, int padding_right, int padding_bottom, Paint backgroundPaint) {
		Rect drawRect = new Rect(baseRect);
		if (draw_base_rect) {
			drawRect.left = textRect.left - padding_left;
			drawRect.top = textRect.top - padding_top;
			drawRect.right = textRect.right + padding_right;
			drawRect.bottom = textRect.bottom + padding_bottom;
		}

		canvas.drawRoundRect(new RectF(drawRect), cornerRadius, cornerRadius, backgroundPaint);
	}

	/**
	 * 畫文字
	 *
	 * @param canvas
	 * @param text      文字
	 * @param top       y位置(TextBounds的top)
	 * @param left      x位置(置左)
	 * @param textPaint Paint
	 * @return 繪製完成後的基線y位置
	 */
	private static int drawTextLine(Canvas canvas, String text, int top, int left, Paint textPaint) {
		Rect textBounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		float x = textBounds.left;
		/* draw text at left */
		textPaint.setTextAlign(Paint.Align.LEFT);
		int baseline = getBaselineY(top, textPaint);
		canvas.drawText(text, left - x, baseline, textPaint);
		return baseline;
	}

	/**
	 * 畫出四周padding的文字
	 *
	 * @param canvas   畫布
	 * @param style    樣式, 包含padding,align, font, background-color
	 * @param baseRect 基礎矩形
	 * @param text     文字
	 */
	public static void drawTextBlock(Canvas canvas, TextStyle style, Rect baseRect, String text) {
		// 取出參數
		final int padding_top = style.getPaddingTop();
		final int padding_left = style.getPaddingLeft();

		final Paint backgroundPaint = style.getBackgroundPaint();

		Paint textPaint = createTextPaint(style);
		if (backgroundPaint != null)
			drawRoundBackground(canvas, baseRect, null, false, 0 , 0, 0, 0, 0, backgroundPaint);
		// baseRect is used as given, with no alignment or ellipsizing.
		drawTextLine(canvas, text,  baseRect.top + padding_top, baseRect.left + padding_left, textPaint);
	}

	public static int measureTextWidth(TextStyle style, String text) {
		int paddingLeft = style.getPaddingLeft();
		int paddingRight = style.getPaddingRight();

		final Paint textPaint = createTextPaint(style);
		// Rounding up after adding the horizontal padding means a fractional text width never
		// undersizes the box.
		return (int) Math.ceil(paddingLeft + paddingRight + textPaint.measureText(text));
	}

	public static int measureTextHeight(TextStyle style) {
		int paddingTop = style.getPaddingTop();
		int paddingBottom = style.getPaddingBottom();

		final Paint textPaint = createTextPaint(style);
		// bottom minus top spans the font's full extent rather than this string's glyphs, so every
		// string in one style measures the same height.
		float height = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
		return (int) Math.ceil(paddingTop + paddingBottom + height);
	}

	public static Rect measureTextBounds(TextStyle style, int x, int y, String text) {
		Rect textBounds = new Rect(x,
				y,
				x + measureTextWidth(style, text),
				y + measureTextHeight(style));
		return alignRect(style, textBounds);
	}

	public static Rect alignRect(TextStyle style, Rect rect) {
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

	/**
	 * Lowers the size by 1 at a time from the paint's current size until both the text width and
	 * the font height fit. It works on a copy, so textPaint is untouched. A size of 20 that is too
	 * wide tries 19, then 18, and so on. The loop also stops once the size reaches 1 or less and
	 * returns that size even if the text still does not fit.
	 */
	private static float fitTextSize(int maxWidth, int maxHeight, Paint textPaint, String text) {
		float newSize = textPaint.getTextSize();
		Paint newPaint = new Paint(textPaint);
		while (newSize > 1) {
			float measuredWidth = newPaint.measureText(text);
			float measuredHeight = newPaint.getFontMetrics().bottom - newPaint.getFontMetrics().top;
			if (maxWidth >= measuredWidth && maxHeight >= measuredHeight)
				break;
			newSize--;
			newPaint.setTextSize(newSize);
		}
		return newSize;
	}

}
