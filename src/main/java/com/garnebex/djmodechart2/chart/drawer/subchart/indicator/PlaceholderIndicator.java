/*
 * Fills an indicator slot that has no real drawer. It tags itself as TickIndicator.None, computes
 * and draws no content, and reports nothing drawable. Its only drawing is the title area: a
 * gradient background on the title style, a rounded frame for the choice button, and the localized
 * indicator-choice prompt, with frame color and font chosen by screen orientation.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.indicator;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.garnebex.djcore.data.model.TickIndicator;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DensityUtils;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djmodechart2.AppResources;
import com.garnebex.djmodechart2.chart.drawer.scale.PriceScale;
import com.garnebex.djmodechart2.chart.drawer.subchart.a.b.BarLayout;

import app.chart.ChartSettings;
import app.draw.TextDrawer;
import app.chart.style.api.DefaultTextStyle;

public class PlaceholderIndicator extends AbstractIndicatorDrawer {

    public PlaceholderIndicator(ChartSettings styler, boolean isShowVertivalAxis) {
        super(styler, isShowVertivalAxis);
        // Tags this drawer as the None indicator once the base constructor has run.
        mChart = TickIndicator.None;
    }

    @Override
    public void drawContent(Canvas canvas) {
    }


    @Override
    public void drawOverlay(Canvas canvas) {
    }

    @Override
    public void recalculate() {
    }

    public void getLookupBitmap(BarLayout barLayout) {
    }

    @Override
    public void release() {
    }

    @Override
    public void setRange(int from, int to) {
    }

    public void setChartIntradayData(PriceScale priceScale) {
    }

    @Override
    public DefaultTextStyle createLineStyler(int markIdx) {
        // Gives null, as getTitle does, and getLineColor gives 0, since there are no lines to
        // style.
        return null;
    }

    @Override
    public int getLineColor(int kindIdx) {
        return 0;
    }

    @Override
    public String getTitle(int markIdx) {
        return null;
    }

    @Override
    public boolean hasDrawableContent() {
        // False because every drawing hook above is empty.
        return false;
    }

    /*繪製Title*/
    @Override
    public void drawTitle(Canvas canvas) {
        // Skips the whole title when the indicator-area flag is off, leaving the canvas untouched.
        if (!mbDrawIndicatorArea) return;

        DefaultTextStyle textStyler = mStyler.getPaint5();
        textStyler.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.TOP);
        textStyler.setTextHorizontalAlign(Paint.Align.CENTER);
        textStyler.setTextVerticalAlign(VerticalAlignment.CENTER);

        // 畫指標選擇區框線
        Paint paint = textStyler.getBackgroundPaint();
        // Holds the background paint's color, read before the shader is set. It becomes the frame
        // color in every orientation except landscape.
        int widerThickness = paint.getColor();

        ColorPair ui3 = mStyler.getUi3(); // 取得背景的顏色
        paint.setStyle(Paint.Style.FILL);
        // The gradient runs foreground, background, foreground from the top to the bottom of the
        // title rect, and it is set on the paint the title style returns.
        paint.setShader(new LinearGradient(0, mTitleRect.top, 0, mTitleRect.bottom, new int[]{ui3.foreground, ui3.background, ui3.foreground},
                new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.MIRROR));

        Configuration config = mContext.getResources().getConfiguration();
        int orientation = config.orientation;
        // Converts one density-independent pixel to device pixels at this screen's dpi.
        int normalThickness = (int) DensityUtils.scaleByDensity(1f, ThemeManager.getInstance().getDisplayMetrics2().densityDpi);
        Paint pnt_IndicatorFrame = new Paint();
        pnt_IndicatorFrame.setStyle(Paint.Style.FILL);
        pnt_IndicatorFrame.setAntiAlias(true);
        pnt_IndicatorFrame.setStrokeWidth(normalThickness);
        pnt_IndicatorFrame.setColor(widerThickness);
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            pnt_IndicatorFrame.setColor(mStyler.getUi1().foreground);
        }

        // 指標選擇區Frame
        RectF frameRect = new RectF(mTitleRect);
        // Insets by the button margin horizontally and by half the spare height vertically, which
        // centers the button. A 60-pixel rect with a 40-pixel button loses 10 at top and bottom;
        // the int cast turns 61 into 10 as well, and a button taller than the rect makes the inset
        // negative and grows the frame.
        if ((0.0f != frameRect.width()) || (0.0f != frameRect.height())) {
            frameRect.inset(mIndicatorButtonMarginH, (int) ((frameRect.height() - mIndicatorButtonHeight) / 2f));
        }
        //Round Rect
        canvas.drawRoundRect(frameRect, 5f, 5f, pnt_IndicatorFrame);

        String indicatorSelecting = ThemeManager.getInstance().getUIText(AppResources.StringResources.string_TAT_ChoiceIndicator);
        // =========== 縮放字，以配合手機 ======================
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            // The text is fitted to the whole title rect, not to the inset frame.
            TextDrawer.drawAutoSizedText(canvas, textStyler, indicatorSelecting, mTitleRect, false, 0);
        } else {
            TextDrawer.drawAutoSizedText(canvas, mStyler.getFont6(), indicatorSelecting, mTitleRect, false, 0);
        }
    }
}
