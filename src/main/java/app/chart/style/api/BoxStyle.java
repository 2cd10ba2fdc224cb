/*
 * Contract for a rectangle style with per-side padding, alignment, rectangle color and background
 * color; unlike ArrowStyle it declares the setters too. The constants seed DefaultBoxStyle's
 * fields.
 */
package app.chart.style.api;

import com.garnebex.djcoreview.view.draw.Alignment;

public interface BoxStyle {
	public static final int			DEFAULT_PADDING					= 2;				// 內邊距
	public static final int			DEFAULT_COLOR					= 0xFFFFFFFF;		// 長方型的顏色
	public static final int         DEFAULT_BACKGROUNDCOLOR			= 0xFFFFFFFF;		// 背景的顏色

	/**
	 * Arguments run left, top, right, bottom.
	 */
	void setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom);
	void setAlignment(Alignment.HorizontalAlignment halign, Alignment.VerticalAlignment valign);
	void setRectColor(int value);
	void setBackgroundColor(int value);

	int getPaddingLeft();
	int getPaddingRight();
	int getPaddingTop();
	int getPaddingBottom();
	Alignment.HorizontalAlignment getHalign();
	Alignment.VerticalAlignment getValign();
	int getRectColor();
	int getBackgroundColor();
}
