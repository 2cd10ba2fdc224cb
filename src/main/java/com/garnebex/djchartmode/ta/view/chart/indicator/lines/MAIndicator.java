/*
 * Draws moving-average lines through BaseLineIndicator and, when MA deduction is on, marks each
 * line's deduction bar. Labels come from one static format string filled with each line's period.
 * drawIndicator lets the base class draw first. It stops unless the indicator is supported,
 * history data exists and TAParam_MA's deduction flag is set. For each enabled line it then takes
 * the bar one period back from the range end and draws a triangle in that line's color at the
 * frame bottom.
 */
package com.garnebex.djchartmode.ta.view.chart.indicator.lines;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.chart.ChartSettings;
import app.draw.TriangleDrawer;
import app.chart.style.api.DefaultArrowStyle;
import app.chart.style.api.DefaultTextStyle;

import com.garnebex.djchartmode.ta.indicator.BaseLineIndicator;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.ta.param.TAParam_MA;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.view.draw.Edges;
import com.garnebex.resource.AppResources.StringRes;

public class MAIndicator extends BaseLineIndicator
{
    private static String LookupFormatString;

    public MAIndicator(ChartSettings settings)
    {
        super(settings);
        initStrings();
    }

    private static void initStrings()
    {
        if (LookupFormatString == null)
        {
            LookupFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_MA_Lookup);
        }
    }

    @Override
    public void drawAuxiliary(Canvas c)
    {

    }

    @Override
    public String formatLabel(int index)
    {
        TAParam_MA param = (TAParam_MA) mParam;
        // The index selects an entry of m_periods, so it must be below that array's length.
        return String.format(LookupFormatString, param.m_periods[index]);
    }

    private final String SYMBOL_MA_DEDUCTION = "▲";

    /**
     * 啟用MA扣抵時, 在各MA線扣抵位置的底部繪製三角形標記
     */
    @Override
    public void drawIndicator(Canvas canvas)
    {
        super.drawIndicator(canvas);
        if (!mIsSupport)
        {
            return;
        }
        if (mTAHistoryData == null)
        {
            return;
        }

        if (!((TAParam_MA) mParam).mbEnableMADeduction)
        {
            return;
        }

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextScaleX(0.9f);
        int bottom = mFrameRect.bottom;

        //繪製多條ma線
        int lineCount = mParam.getLineCount();
        for (int i = 0; i < lineCount; i++)
        {
            if (mParam.isLineEnable(i))
            {
                int periods = ((TAParam_MA) mParam).m_periods[i];
                // Skipping here keeps barIndex from going negative when a period is longer than
                // the range.
                if (periods > mRangeSize)
                {
                    continue;
                }
                // For example, mRangeSize 100 and period 20 give bar 80, and mTimePosition turns
                // that bar into an x position.
                int barIndex = mRangeSize - periods;
                int position = mTimePosition.getXAt(barIndex);

                DefaultTextStyle textStyle = mStyler.getPaint6();
                DefaultArrowStyle mStyle = new DefaultArrowStyle();
                Paint temp = new Paint();
                temp.setTextSize(textStyle.getTextSize());
                temp.setTypeface(textStyle.getTypeface());
                // The triangle size equals the digit size measured with paint6's text size and
                // typeface.
                int nSizeBearish = measureDigitSize(temp);

                mStyle.setPadding(0, 0, 0, 0);
                mStyle.setDirection(Edges.Edge.TOP);
                mStyle.setTriangleLength(nSizeBearish);
                mStyle.setTriangleColor(getLineColor(i));
                mStyle.setBackgroundColor(Color.TRANSPARENT);
                mStyle.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.BOTTOM);
                // With left alignment, shifting x by half the size centers the triangle on the
                // bar; for example, size 12 at x 200 starts at 194.
                TriangleDrawer.drawTriangle(canvas, mStyle, position - nSizeBearish / 2, bottom);
            }
        }
    }

}
