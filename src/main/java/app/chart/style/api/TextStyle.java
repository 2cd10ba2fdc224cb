/*
 * Read-only contract for styled text: per-side padding, outer alignment and alignment of the text
 * itself, text color, background Paint, text size and typeface. The constants are the starting
 * values DefaultTextStyle gives its fields.
 */
package app.chart.style.api;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.garnebex.djcoreview.view.draw.Alignment;

public interface TextStyle {
	public static final int        DEFAULT_PADDING = 2; // 內邊距
	/**
	 * Text horizontal alignment uses Paint.Align, while outer alignment and text vertical
	 * alignment use Alignment enums.
	 */
	public static final Paint.Align DEFAULT_TEXTHORIZONTALALIGN = Paint.Align.CENTER; // 內容文字的水平對齊
	public static final Alignment.VerticalAlignment DEFAULT_TEXTVERTICALALIGN = Alignment.VerticalAlignment.CENTER; // 內容文字的垂直對齊
	public static final int        DEFAULT_TEXTCOLOR = 0xFF0000FF;
	public static final Typeface   DEFAULT_TYPEFACE = Typeface.DEFAULT; // 字形
	public static final float      DEFAULT_TEXTSIZE = 24; // 文字大小
	public static final int        DEFAULT_BACKGROUNDCOLOR = 0xFFFFFFFF;

	int getPaddingLeft();
	int getPaddingRight();
	int getPaddingTop();
	int getPaddingBottom();
	Alignment.HorizontalAlignment getHalign();
	Alignment.VerticalAlignment getValign();
	Paint.Align getTextHorizontalAlign();
	Alignment.VerticalAlignment getTextVerticalAlign();
	int getTextColor();
	Paint getBackgroundPaint();
	float getTextSize();
	Typeface getTypeface();
}
