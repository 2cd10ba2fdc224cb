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
    /**
     * Dimensions of the drawing surface in pixels, which the padding and margins below are taken
     * out of.
     */
    public int getBackgroundColor();
    public int getFrameBackgroundColor();
    public float measureHighLowTextWidth(String text);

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
    public int getRetainRangePixel();


    public int getMinTickDataFillColor();

    /**
     * Each paint is shared by every caller, so changing its color or stroke changes every later
     * draw that uses it.
     */
    public Paint getFrameLinePaint();
    public Paint getPreCloseLinePaint();
    public Paint getLookupWindowBorderPaint();
    public Paint getLookupCrossLinePaint();
    public Paint getMinTickLinePaint();
    public Paint getGridLinePaint();
    public Paint getLookupCirclePaint();      //line
    public Paint getLookupWindowBackgroundPaint();

    public ColorPair getIndicatorSeparatorColor();


    /**
     * Chooses how the price axis range is drawn, one of the DrawModes modes.
     */
    public DrawModes.DrawMode getFixVolume();

    public int getVolumeColor();  //圖表邊緣間距
    public int getLookupSpacing();

    public int getLookupRadius();
    /**
     * Fonts are numbered by slot rather than by role, so any change here must match every caller
     * that picks a slot by number.
     */
    public DefaultTextStyle getTimeTextStyle();
    public DefaultTextStyle getPriceGridTextDefaultStyle();
    public DefaultTextStyle getPriceGridTextHighStyle();
    public DefaultTextStyle getPriceGridTextLowStyle();

    public DefaultTextStyle getPreCloseTextStyle();
    public DefaultTextStyle getUpperLimitTextStyle();

    public DefaultTextStyle getDownLimitTextStyle();
    public DefaultTextStyle getLookupPriceTextStyle();
    public DefaultTextStyle getLookupTimeTextStyle();


    public DefaultTextStyle getLookupWindowKeyStyle();
    public DefaultTextStyle getLookupWindowValueStyle();
    public DefaultTextStyle getLookupWindowPriceUpStyle();
    public DefaultTextStyle getLookupWindowPriceDownStyle();
    public DefaultTextStyle getLookupLabelTextStyle();

    //上下邊緣間距
    public float getHighLowTextHeight();
    /**
     * Vertical insets measured inside the outer padding, kept as float so that sub-pixel layout
     * can be used.
     */
    public float getHighLowLabelHeight();
    public FrameTriangleStyle getHighTextStyle();
    public FrameTriangleStyle getLowTextStyle();
}
