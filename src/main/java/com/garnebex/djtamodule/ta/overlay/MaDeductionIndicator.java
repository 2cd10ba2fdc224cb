/*
 * Draws the moving-average overlay through BaseIndicatorPainter. When enabled, it then marks the
 * bar each MA period reaches back to with a small upward triangle on the frame's bottom edge.
 * Labels come from one theme format string filled with the period of the requested line. The
 * marker step needs mParam to be a TAParam_MA, and it reads the range size, time positions and
 * frame that the base class sets up.
 */
package com.garnebex.djtamodule.ta.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.chart.ChartSettings;
import app.draw.TriangleDrawer;
import app.chart.style.api.DefaultArrowStyle;
import app.chart.style.api.DefaultTextStyle;
import com.resources.chart.ChartResources.IndicatorStringRes;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.view.draw.Edges;
import com.garnebex.djtamodule.ta.indicator.draw.BaseIndicatorPainter;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_MA;

public class MaDeductionIndicator extends BaseIndicatorPainter {

    public MaDeductionIndicator(ChartSettings styler){
        super(styler);

        initLineColors();
    }

    /**
     * Static, and loaded once on first construction.
     */
    private static String LookupFormatString = null;

    private static void initLineColors(){

        if (LookupFormatString == null) {
            LookupFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_MA_Lookup);
        }
    }

    @Override
    public String getIndicatorName(int lineIndex) {

        TAParam_MA mParam = (TAParam_MA) super.mParam;
        return String.format(LookupFormatString, mParam.m_periods[lineIndex]);
    }

    private final String SYMBOL_MA_DEDUCTION = "▲";
    /**
     * The base chart is always drawn first. Markers follow only if the indicator is supported,
     * history data exists, and both the parameter flag and the app-wide AppConfig flag are on.
     */
    @Override
    public void drawChart(Canvas canvas) {

        super.drawChart(canvas);

        if (!mIsSupport) {
            return;
        }

        if (mTAHistoryData == null)
            return;

        boolean b_isShowMaDeduction = false;
        if(((TAParam_MA) mParam).mbEnableMADeduction){
            AppContextHolder.getAppBuildInfo();
            if(AppConfig.mbTAEnableMADeduction)
                b_isShowMaDeduction = true;
        }

        if (!b_isShowMaDeduction) {
            return;
        }

        Paint mMainIndicatorPaint = new Paint();
        mMainIndicatorPaint.setAntiAlias(true);
        mMainIndicatorPaint.setStyle(Paint.Style.FILL);
        mMainIndicatorPaint.setTextAlign(Paint.Align.CENTER);
        mMainIndicatorPaint.setTextScaleX(0.9f);

        int lineCount = mParam.getLineCount();

        int y =  mFrameRect.bottom;


        // Mark, at the bottom of the frame, the bar where each enabled MA period begins
        for(int i = 0; i < lineCount; i++){

            if(mParam.isLineEnable(i)){

                int period = ((TAParam_MA) mParam).m_periods[i];
                // A period longer than the visible range has no start bar on screen, so it is
                // skipped.
                if (period > mRangeSize)
                    continue;

                // The start bar sits period bars back from the end of the range; for example, a
                // range of 100 and a period of 20 give position 80.
                int x = mTimePosition.getXAt(mRangeSize - period);

                DefaultTextStyle txtStyler = this.mStyler.getPaint6();
                DefaultArrowStyle arrowStyler = new DefaultArrowStyle();
                Paint paint = new Paint();
                paint.setTextSize(txtStyler.getTextSize());
                paint.setTypeface(txtStyler.getTypeface());

                // Sizing the triangle by the digit height of the text style keeps the marker in
                // scale with the label text.
                int triangleLength = measureDigitHeight(paint);

                arrowStyler.setPadding(0, 0, 0, 0);
                arrowStyler.setDirection(Edges.Edge.TOP);
                arrowStyler.setTriangleLength(triangleLength);
                arrowStyler.setTriangleColor(getLineColor(i));
                arrowStyler.setBackgroundColor(0);
                arrowStyler.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.BOTTOM);

                // The arrow is left-aligned, so shifting left by half its length centres the
                // triangle on the bar's x position.
                TriangleDrawer.drawTriangle(canvas, arrowStyler, x - triangleLength / 2, y);
            }
        }
    }

    /**
     * Returns half of the styler's maximum value, but never less than 1: 9 gives 4, and 1 gives 0,
     * which is raised to 1.
     */
    @Override
    protected int initEmptyStrings() {
        int result = mStyler.getMaxValue() / 2;
        if ( 1 > result)
            result = 1;
        return result;
    }

    @Override
    public void drawIndicatorContent(Canvas canvas) {

    }
}
