/*
 * Declares the style a chart is drawn with: dimensions and text measuring, outer padding and side
 * margins, spacing, color, grid and axis Paint objects, a ColorPair, a DrawModes.DrawMode, many
 * DefaultTextStyle fonts and two FrameTriangleStyle info styles. Every value comes from the
 * implementing class.
 */
package app.chart;

import android.graphics.Paint;

import app.chart.style.DrawModes;
import app.chart.style.api.DefaultTextStyle;
import app.chart.style.api.FrameTriangleStyle;
import com.garnebex.djcore.data.uiconfig.ColorPair;

/*
圖表風格的 interface
* */

public interface ChartStyle {
    public int getWidth();
    public int getHeight();
    public float measureText(String text);

    /*
     * 外層padding
     *
     *   |          ChartWidth          |
     *      ****************************
     *   top-----------------------
     * L|                          |R
     * P|  chart area              |P
     * A|                          |A
     * D|                          |D
     *     bottom--------------------
     *      ****************************
     *
     * */
    public int getPadding();


    public int range();

    /**
     * The color-named, grid and axis getters return plain android Paint objects, while the font
     * getters below return DefaultTextStyle, so line drawing and text drawing use different types.
     */
    public Paint getRedPaint();
    public Paint getGreenPaint();
    public Paint getGrayPaint();
    public Paint getBluePaint();
    public Paint getWhitePaint();
    public Paint getYellowPaint();
    public Paint getGridPaint();      //line
    public Paint getAxisPaint();

    public ColorPair getUiConfig();


    public DrawModes.DrawMode getPriceRange();

    public int getMarginLeft();  //圖表邊緣間距
    public int getMarginRight();

    public int getSpacing();
    public DefaultTextStyle getFont1();
    public DefaultTextStyle getFont2();
    public DefaultTextStyle getFont3();
    public DefaultTextStyle getFont4();

    public DefaultTextStyle getFont5();
    public DefaultTextStyle getFont6();

    public DefaultTextStyle getLineFont();
    public DefaultTextStyle getTextFont();
    public DefaultTextStyle getAxisFont();


    public DefaultTextStyle getSmallFont();
    public DefaultTextStyle getBigFont();
    public DefaultTextStyle getTitleFont();
    public DefaultTextStyle getValueFont();
    public DefaultTextStyle getLabelFont();

    //上下邊緣間距
    public float getBottomPadding();
    /**
     * Top and bottom paddings are float, unlike the int getPadding and side margins, so code that
     * mixes them works in float.
     */
    public float getTopPadding();
    public FrameTriangleStyle getInfo1();
    public FrameTriangleStyle getInfo2();
}
