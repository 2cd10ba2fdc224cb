/*
 * Base for sub-chart indicators that draw horizontal grid lines with value labels on a vertical
 * scale. The scale, mPricePosition, is created in onDoubleTapAt, resized in onScrolled and reset
 * in onUpdate. hasData then widens it to the minimum and maximum of every enabled line over the
 * visible window. onRelease turns the scale's span into an ordered map of grid values and labels,
 * and drawAuxiliary draws them, skipping any label that would overlap one already drawn.
 * resetState drops the map, so nothing is drawn until onRelease runs again.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.res.AppResources;
import com.garnebex.djchartmode.ta.indicator.BaseLineIndicator;
import com.garnebex.djchartmode.ta.scale.PaddedPriceScale;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import app.chart.ChartSettings;
import app.chart.render.points.RectOverlapTracker;
import d.a.b.a.model.IndicatorSeries;
import app.chart.style.api.DefaultTextStyle;
import app.draw.TextDrawer;
import app.chart2.IndicatorType;
import app.pricing.tick.LogTickCalculator;
import app.pricing.tick.TickCalculator;
import price.step.PriceLimitCalculator;

/**
 * 格線價格繪製的基本類別
 */

public abstract class PriceGridDrawer extends BaseLineIndicator
{
    /**
     * Filled top to bottom by onRelease, and drawAuxiliary relies on that order, so the higher of
     * two overlapping labels is kept. Null until onRelease runs and again after resetState.
     */
    protected LinkedHashMap<Double, String> mGridPrice;
    /**
     * Created lazily by initStrings; subclasses may supply a different calculator.
     */
    protected TickCalculator mPriceGridFormatter;
    /**
     * Holds the label rectangles already drawn in the current drawAuxiliary pass; cleared at the
     * start of each pass.
     */
    protected RectOverlapTracker mDrawedRects = new RectOverlapTracker(); // 繪製格線文字區域

    private final static Logger logger = LoggerFactory.getLogger(PriceGridDrawer.class);

    static private int lineColor[];  // 指标的顏色

    static private void initLineColors()
    {       
        // Filled once from four sub-indicator theme colours and shared by all instances.
        if (lineColor == null)
        {
            lineColor = new int[4];
            lineColor[0] = ThemeManager.getInstance().getUiColor(AppResources.ColorRes.color_TAC_SubIndicator1).foreground;
            lineColor[1] = ThemeManager.getInstance().getUiColor(AppResources.ColorRes.color_TAC_SubIndicator2).foreground;
            lineColor[2] = ThemeManager.getInstance().getUiColor(AppResources.ColorRes.color_TAC_SubIndicator3).foreground;
            lineColor[3] = ThemeManager.getInstance().getUiColor(AppResources.ColorRes.color_TAC_SubIndicator4).foreground;
        }
    }

    /**
     * 格線價格繪製的基本類別
     * @param settings 繪製設定
     */
    public PriceGridDrawer(ChartSettings settings)
    {
        super(settings);

        initLineColors();
    }

    @Override
    public void setSymbolInfo(StockDetail symbol)
    {
        super.setSymbolInfo(symbol);

        // The formatter is updated only if it already exists; a formatter created later takes
        // mSymbolInfo at that time.
        if (mPriceGridFormatter != null)
            mPriceGridFormatter.setSymbolInfo(symbol);
    }

    @Override
    public void resetState()
    {
        super.resetState();

        if (mGridPrice != null)
        {
            mGridPrice.clear();
            mGridPrice = null;
        }
    }

    @Override
    public boolean onDoubleTapAt(int lowY, int highY)
    {
        if (mPricePosition == null)
        {
            // Created only once. Returning true tells the caller a scale was just built, and later
            // calls return false.
            mPricePosition = new PaddedPriceScale(0.01f, 0.01f, lowY, highY, false, 0);
            return true;
        }

        return false;
    }

    @Override
    public void onScrolled(int lowY, int highY)
    {
        // Assumes onDoubleTapAt has already created mPricePosition.
        mPricePosition.setSpan(lowY, highY);
    }

    @Override
    public void onUpdate()
    {
        mPricePosition.reset();
    }

    // 建立格線價格的格式器
    protected void initStrings()
    {
        if (mPriceGridFormatter == null)
        {
            // Default formatter; subclasses override this method to supply another calculator, and
            // the null check keeps one formatter per instance.
            mPriceGridFormatter = new LogTickCalculator(mSymbolInfo);
        }
    }

    /**
     * 依各線的數值延長價格範圍, 範圍有變動時回傳 true
     */
    @Override
    public boolean hasData()
    {
        if (mIsSupport == true)
        {
            // The window is scanned backwards from mStartIndex over mRangeSize bars, so
            // mStartIndex 10 and mRangeSize 5 scan indexes 10 down to 6. The start is clamped at 0
            // when fewer bars exist.
            int rangePosition = mStartIndex;
            int rangeBegin = mStartIndex - mRangeSize + 1;

            if (rangeBegin < 0)
                rangeBegin = 0;

            boolean bUpdatePosition = false;

            for (int i = 0; i < mParam.getLineCount(); i++)
            {
                IndicatorSeries position = getPositionForLine(i);

                // 延長範圍
                if (position != null)
                    bUpdatePosition |= extendRange(i, rangePosition, rangeBegin, position);
            }

            return bUpdatePosition;
        }

        return false;
    }

    // 延長範圍
    private boolean extendRange(int index, int start, int end,
            IndicatorSeries position)
    {
        // endValue tracks the maximum and startValue the minimum. INVALID_VALUE doubles as "none
        // seen yet", and data values equal to it are ignored.
        double endValue = DataConstants.INVALID_VALUE;
        double startValue = DataConstants.INVALID_VALUE;

        boolean endUpdate = false;
        boolean startUpdate = false;

        if (mParam.isLineEnable(index))
        {
            // Walks from start down to end; a disabled line leaves both values unset and reports
            // no change.
            for (int i = start; i >= end; i--)
            {
                double val = mTADataAgent.getValueAt(IndicatorType.fromMid(mTA.getMid()), index, i);

                if (val != DataConstants.INVALID_VALUE)
                {
                    if (val > endValue || endValue == DataConstants.INVALID_VALUE)
                        endValue = val;

                    if (val < startValue || startValue == DataConstants.INVALID_VALUE)
                        startValue = val;
                }
            }
        }

        // 以範圍內的最大值與最小值更新上下界
        if (endValue != DataConstants.INVALID_VALUE)
        {
            // The results of isAboveValue for the maximum and isBelowValue for the minimum
            // together decide the return value.
            endUpdate = position.isAboveValue(endValue);
        }

        if (startValue != DataConstants.INVALID_VALUE)
        {
            startUpdate = position.isBelowValue(startValue);
        }

        return endUpdate || startUpdate;
    }

    /**
     * 計算格線價格
     */
    @Override
    public void onRelease()
    {
        if (mIsSupport == false)
            return;

        // A new map each time, so grid prices from an earlier pass never linger.
        mGridPrice = new LinkedHashMap<Double, String>();

        IndicatorSeries position = getPricePosition();

        int textHeight = TextDrawer.measureTextHeight(mStyler.getPaint2());
        int topTextBounds = mFrameRect.top;
        int bottomTextBounds = mFrameRect.bottom - textHeight / 2;

        // Values at the centres of the top and bottom labels, so every label placed between them
        // fits inside the frame.
        double startValue = position.getValueAt(topTextBounds + textHeight / 2);
        double downValue = position.getValueAt(bottomTextBounds);

        // 分割兩邊和中間的價格
        double splitValue = (startValue - downValue) / 3;

        double textValue = textHeight * position.getLowValue();

        initStrings();
        // Calibrated for three intervals using the text height scaled by getLowValue.
        // findNearestPrice then searches one tick either side of splitValue, and its first element
        // replaces the tick size as the step when it is non-zero and valid.
        mPriceGridFormatter.calibrate(startValue, downValue, 3, textValue);
        double priceRange = mPriceGridFormatter.getTickSize();
        double startGridPrice = mPriceGridFormatter.findNearestPrice(splitValue, splitValue + priceRange, splitValue - priceRange, true).first;

        // 找到有效的間距時使用之
        if (startGridPrice != 0 && startGridPrice != DataConstants.INVALID_VALUE)
            priceRange = startGridPrice;

        // 間距過小時只放中間價格
        if (priceRange < 0.0000005)
        {
            // A step this small stores a single midpoint line labelled by String.valueOf, so top 1
            // and bottom 0 give 0.5; setting priceRange to 0 skips the loop below.
            double grid = (startValue + downValue) / 2;

            mGridPrice.put(grid, String.valueOf(grid));
            priceRange = 0;
        }

        // 由上往下逐一加入格線價格
        if (priceRange > 0)
        {
            // Each pass rounds the current value, stores it and steps down by priceRange. If
            // rounding returns its input, a top of 90, a bottom of 30 and a step of 20 store 90,
            // 70, 50 and 30, then stop because 10 is not above 30.
            while (startValue > downValue && priceRange > 0)
            {
                Pair2<Double, String> result = mPriceGridFormatter.roundPrice(startValue, false);
                logger.debug("calculatePriceGrid value = " + result.first + ", startGridPrice = " + startValue + ", downPrice = "
                        + downValue + ", priceRange = " + priceRange);
                // A rounded value below the bottom ends the loop at once, even while startValue is
                // still above downValue.
                if (result.first >= downValue)
                {
                    mGridPrice.put(result.first, result.second);
                    startValue = PriceLimitCalculator.subtract(result.first, priceRange);
                }
                else
                {
                    break;
                }
            }
        }
    }

    // 範圍為零且只有三條格線時, 將介於 -1 與 1 之間的格線標示為 1、-1、0
    public void normalizeGridPrices()
    {
        // Nothing to relabel before onRelease has built the grid.
        if (mGridPrice == null)
            return;

        IndicatorSeries position = getPricePosition();
        // height holds getWidth() and weight holds getHeight(); the check below needs both to be
        // zero.
        double height = position.getWidth();
        double weight = position.getHeight();

        int gridPriceCount = mGridPrice.size();

        // Applies only to a zero-span scale with exactly three grid prices. Keys 0.3, 0 and -0.3
        // become "1", "0" and "-1", while values outside -1 to 1 keep their labels.
        if (0 == height && 0 == weight && 3 == gridPriceCount)
        {
            String msText = "";
            for (Map.Entry<Double, String> entry : mGridPrice.entrySet())
            {
                double value = entry.getKey();
                String sText = entry.getValue();
                if (0 < value && 1 > value)
                {
                    msText = "1";
                }
                else if (0 > value && -1 < value)
                {
                    msText = "-1";
                }
                else if (0 == value)
                {
                    msText = "0";
                }
                else
                {
                    msText = sText;
                }

                // Replacing the value of an existing key does not change an insertion-ordered
                // LinkedHashMap's structure, so this put during iteration keeps both the order and
                // the iterator valid.
                mGridPrice.put(value, msText);
            }
        }
    }

    // 是否忽略文字重疊, 全部繪製
    protected boolean shouldDrawAll()
    {
        // Subclasses return true to draw every label even when labels overlap.
        return false;
    }

    /**
     * 繪製格線與價格文字
     */
    @Override
    public void drawAuxiliary(Canvas canvas)
    {
        // There is no grid until onRelease has run, and none after resetState.
        if (mIsSupport == false || mGridPrice == null)
            return;

        IndicatorSeries priceIndicator = getPricePosition();

        Paint gridPaint = mStyler.getPaint4();
        int strokeWidth = (int)Math.ceil(mStyler.getPaint3().getStrokeWidth());

        mDrawedRects.clear();

        for (Map.Entry<Double, String> entry : mGridPrice.entrySet())
        {
            double realPrice = entry.getKey();
            String priceLabel = entry.getValue();
            // Screen y for the grid value on the same scale that onRelease used.
            int priceY = priceIndicator.indexOfValue(realPrice);

            Rect textRect = null;
            DefaultTextStyle textParam = mStyler.getPaint2();
            textParam.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
            textParam.setTextHorizontalAlign(Paint.Align.LEFT);
            textParam.setTextVerticalAlign(VerticalAlignment.CENTER);

            // 根據繪製總寬度繪製
            if (mbDrawFullWidth == true)
            {
                // 計算文字繪製框
                int textHeight = TextDrawer.measureTextHeight(textParam);
                // In full-width mode the label sits just right of the frame and starts half a text
                // height above the line, so priceY 100 and textHeight 20 give a top of 90 and a
                // bottom of 130.
                textRect = new Rect(mFrameRect.right + strokeWidth,
                        priceY - textHeight / 2,
                        mFrameRect.right + strokeWidth + mPriceTextWidth,
                        priceY + textHeight / 2 + textHeight);
            }
            // 依上方區域的寬度繪製
            else
            {
                // Otherwise the label sits right of mTopSpaceRect, with its top edge at the line
                // and one text height tall.
                textRect = new Rect(mTopSpaceRect.right + strokeWidth,
                        priceY,
                        mTopSpaceRect.right + strokeWidth + mPriceTextWidth,
                        priceY + TextDrawer.measureTextHeight(textParam));
            }

            Rect textDrawRect = TextDrawer.alignRect(textParam, textRect);

            // 判斷RECT是否有重疊, 如果有, 不繪製此條線
            logger.debug("drawGrid textDrawRect = " + textDrawRect);

            // Grid values arrive top to bottom, so a lower label that overlaps an earlier one is
            // dropped together with its line.
            if (shouldDrawAll() || !mDrawedRects.intersectsAny(textDrawRect))
            {
                // 根據繪製總寬度繪製
                if (mbDrawFullWidth == true)
                {
                    canvas.drawLine(0, priceY, mParentDrawerRect.right, priceY, gridPaint);
                }
                else
                {
                    canvas.drawLine(mTopSpaceRect.left, priceY, mTopSpaceRect.right, priceY, gridPaint);
                }

                TextDrawer.drawAutoSizedText(canvas, textParam, priceLabel, textRect, false, 0);

                // Recorded so that later labels in this pass are tested against it.
                mDrawedRects.addRect(textDrawRect);
            }
        }

        // 根據繪製總寬度繪製
        if (mbDrawFullWidth == true)
        {
            // 底部線
            canvas.drawLine(0, mFrameRect.bottom, mFrameRect.right * 2,
                            mFrameRect.bottom, gridPaint);
        }
    }

    /**
     * 取得該Line要繪製的顏色
     * @param line 要畫哪一條線
     */
    @Override
    public int getLineColor(int line)
    {
        // line must be 0 to 3; a higher index throws.
        return lineColor[line];
    }

    /**
     * 顯示格線時使用哪一個的座標
     */
    protected IndicatorSeries getPricePosition()
    {
        // onRelease, normalizeGridPrices and drawAuxiliary all read the scale through this method,
        // so an override moves all three to another scale together.
        return this.mPricePosition;
    }

    /**
     * 取得line要繪製時的座標
     * @param line 對照哪一條線
     */
    protected IndicatorSeries getPositionForLine(int line)
    {
        // hasData uses this scale to extend the range for each line; a null result leaves that
        // line out.
        return mPricePosition;
    }
}
