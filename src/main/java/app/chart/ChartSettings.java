/*
 * Declares the read-only settings a chart is drawn from: size, an int value range with a digit
 * count, per-side paddings, ColorPair colors, one ChartTheme2.FrameStyle, numbered text styles and
 * paints, two FrameTriangleStyle info styles and text measuring. Each implementation decides how
 * the values are produced.
 */
package app.chart;

import android.graphics.Paint;

import app.chart.style.ChartTheme2;
import app.chart.style.api.DefaultTextStyle;
import app.chart.style.api.FrameTriangleStyle;

/*
* 圖表設定的 interface
* */

public interface ChartSettings {
    int getHeight();
    int getWidth();
    int getMaxValue();
    int getMinValue();
    int getDigits();


    /**
     * Padding is given per side as separate ints, unlike ChartStyle, which has one getPadding()
     * plus float top and bottom paddings.
     */
    int getPaddingTop();  //top
    int getPaddingRight();
    int getPaddingLeft();
    int getPaddingBottom();

    com.garnebex.djcore.data.uiconfig.ColorPair getUi1();

    com.garnebex.djcore.data.uiconfig.ColorPair getInfoUi();

    com.garnebex.djcore.data.uiconfig.ColorPair getUi3();
    com.garnebex.djcore.data.uiconfig.ColorPair getUi4();

    com.garnebex.djcore.data.uiconfig.ColorPair getUi5();
    com.garnebex.djcore.data.uiconfig.ColorPair getUi6();
    com.garnebex.djcore.data.uiconfig.ColorPair getUi7();
    com.garnebex.djcore.data.uiconfig.ColorPair getUi2();

    com.garnebex.djcore.data.uiconfig.ColorPair getTitleUi();
    com.garnebex.djcore.data.uiconfig.ColorPair getValueUi();
    com.garnebex.djcore.data.uiconfig.ColorPair getLabelUi();
    com.garnebex.djcore.data.uiconfig.ColorPair getAxisUi();


    ChartTheme2.FrameStyle getHelper();

    /**
     * The numbered getPaint getters do not share one return type: some give DefaultTextStyle and
     * others android Paint, so each must be used with the type it declares.
     */
    DefaultTextStyle getPaint1();
    DefaultTextStyle getPaint2();
    Paint getPaint3();
    Paint getPaint4();
    DefaultTextStyle getPaint5();

    DefaultTextStyle getPaint6();
    Paint getPaint7();
    Paint getPaint8();
    DefaultTextStyle getPaint9();
    DefaultTextStyle getPaint10();

    DefaultTextStyle getFont1();
    DefaultTextStyle getFont2();
    DefaultTextStyle getFont3();
    DefaultTextStyle getFont4();

    DefaultTextStyle getFont5();
    DefaultTextStyle getFont6();
    DefaultTextStyle getFont7();

    FrameTriangleStyle getFontInfo();
    FrameTriangleStyle getFontInfo2();

    float measureHeight(String text);
    float measureText(String text);
}
