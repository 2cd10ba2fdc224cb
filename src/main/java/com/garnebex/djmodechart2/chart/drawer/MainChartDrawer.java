/*
 * Draws a single-series price trend chart onto an Android Canvas: a price line clipped to the
 * price area with a gradient fill under it, optional volume bars, price and volume grid labels,
 * month separators on the time axis, arrows at the period high and low, and a lookup crosshair
 * with a value panel. Data arrives as a SummaryData through applyBasicData and applyChartData. The
 * first call creates the time layout and the price and volume scales; each later update re-derives
 * the ranges and grids and the screen point of every item kept in mDayTickPosition. Each
 * overridden draw hook forwards to a private method; for example, drawTimeAxis draws the lookup
 * crosshair. These methods share mDrawedRects, so whichever label is drawn first suppresses any
 * later label that overlaps it. clearDataState drops all derived state so that the next data
 * rebuilds everything.
 */
package com.garnebex.djmodechart2.chart.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.SparseArray;
import android.view.View;

import app.chart.ChartSettings;
import app.chart.ChartStyle;
import app.chart.PriceFormatter;
import app.chart.data.IndexedPoint;
import app.chart.data.SummaryData;
import app.chart.data.TradeDay;
import app.draw.ArrowDrawer;
import app.draw.BoxDrawer;
import app.draw.TextDrawer;
import price.step.PriceLimitCalculator;
import app.chart.render.ChartRenderer;
import app.chart.render.points.TickDataIndex;
import app.chart.render.points.TickPoints;
import d.a.b.a.layout.TimeAxisLayout;
import d.a.b.a.volume.VolumeScale;
import app.chart.render.task.ChartTask;
import app.chart.style.DrawModes;
import app.chart.style.api.DefaultBoxStyle;
import app.chart.style.api.DefaultTextStyle;
import app.chart.style.api.FrameTriangleStyle;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.tradetime.TimeOfDay;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djmodechart2.chart.ChartStateListener;
import com.garnebex.djmodechart2.chart.drawer.scale.MinStepPriceScale;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.ChartDataAgentWrapperInterface;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.ChartVisibilityState;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.SubChartDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Owns the scales and the index of screen points. The layout rectangles (mCoordinatePriceRect,
 * mCoordinateVolumeRect), the pixel show ranges and the lookup coordinates it reads are inherited
 * fields that are not declared here.
 */
public class MainChartDrawer extends AbsTrendChartDrawer {

    /**
     * Set by computeLookupData when the snapped lookup x equals the last point's x.
     * updateChartData then moves the crosshair to the newest point, so it keeps following incoming
     * data.
     */
    protected boolean isLookupLastNode = false;

    protected TickDataIndex mDayTickPosition;                 // 目前螢幕上 應秀的資料點
    protected TimeAxisLayout            mTimePosition;               // X方向 如何秀此時間軸
    protected MinStepPriceScale         mPricePosition;              // Y方向 價格刻度
    protected VolumeScale               mVolumePosition;
    protected SummaryData               mPeriodChartData;            // 目前的 週期資料
    /**
     * Keys are snapped prices and values are their label strings, inserted from the top price
     * downward. Rebuilt only by buildPriceGrid and read by drawPriceGrid and getLongestGridLabel.
     */
    protected LinkedHashMap<Double, String> mGridPrice;
    /**
     * Ascending volume levels with their labels. Recreated by buildVolumeGrid, which leaves it
     * empty unless the style's draw mode is SEPARATE.
     */
    protected LinkedHashMap<Double, String> mGridVolume;
    /**
     * Snapped spacing between neighbouring price grid lines, chosen in buildPriceGrid. When it is
     * zero or less, only the top grid line is produced.
     */
    protected double                    mPriceRange;
    protected IndexedPoint              mLookupDayTickData;          // 目前查詢中的資料
    protected int volumeInterval;//秀量成交量每次畫出來的間隔

    /**
     * Only the point index is created here. The time layout and both scales stay null until the
     * first data passes through initPeriodData.
     */
    public MainChartDrawer(Context context, View chartView, ChartStyle styler, ChartSettings chartSettings, PriceFormatter priceFormatter, ChartStateListener viewListener, boolean hasVolume, AbsTrendChartDrawerCallBack absTimeChartCallback, boolean isChartGridLineFront, boolean isChartGridLabelFront, int maxLineNum, MinTickType minValueType, StockDetail stockDetail, SubChartDataSet subChartDataSet, ChartVisibilityState chartVisibilityState, boolean delayPriceCalculate, TradeDay tradeDay, boolean isDelayQuoteFinal, ChartDataAgentWrapperInterface chartDataAgentWrapper) {
        super(context, chartView, styler, chartSettings, priceFormatter, viewListener, hasVolume, absTimeChartCallback, isChartGridLineFront, isChartGridLabelFront, maxLineNum, minValueType, stockDetail, subChartDataSet, chartVisibilityState, delayPriceCalculate, tradeDay, isDelayQuoteFinal, chartDataAgentWrapper);
        mDayTickPosition = new TickDataIndex();
    }

    @Override
    public ChartTask createHelper(final int type, final Object[] args) {
        return super.createHelper(type, args);
    }
    @Override
    protected void initChartViews() {
    }

    @Override
    protected boolean layoutCharts(boolean hasVolume, String obString, String frameTimeString) {
        boolean re =  super.layoutCharts(hasVolume, obString, frameTimeString);
        // Reset to 3 on every layout. drawPartialBorder subtracts it from the per-slot pixel width
        // so that neighbouring volume bars keep a gap.
        this.volumeInterval = 3;
        return re;
    }

    /**
     * Price grid lines and price labels; hidden while the cursor is visible.
     */
    @Override
    protected void drawGridLines(final Canvas canvas, final boolean isCursorVisible) {
        drawPriceGrid(canvas ,isCursorVisible);
    }
    /**
     * Month separator lines and month-number labels under the chart.
     */
    @Override
    protected void drawCoordinateGrid(final Canvas canvas) {
        drawBackground(canvas);
    }
    /**
     * Volume grid lines and volume labels.
     */
    @Override
    protected void drawGridLabels(final Canvas canvas) {
        drawFrameBackground(canvas);
    }
    /**
     * Lookup crosshair, date and price labels, and the value panel; drawn only in lookup mode.
     */
    @Override
    protected void drawTimeAxis(final Canvas canvas) {
        drawGrid(canvas);
    }
    /**
     * Volume bars, the clipped price line and its gradient fill.
     */
    @Override
    protected void drawHighLowMarks(final Canvas canvas) {
        drawPartialBorder(canvas);
    }
    /**
     * Arrow labels at the period's highest and lowest prices.
     */
    @Override
    protected void drawCoordinateLabels(final Canvas canvas) {
        drawHighLowLayer(canvas);
    }

    /**
     * Returns -1 for every input; lookups here are resolved by computeLookupData, which is reached
     * through handleLookup.
     */
    @Override
    protected int findLookupIndex(boolean isClick, int x, int y) {

        return -1;
    }
    /**
     * Returns true only on the first call after construction or clearDataState, which is when the
     * scales are created.
     */
    @Override
    protected boolean applyBasicData(Object t) {
        return initPeriodData(t);
    }
    @Override
    protected void applyChartData(Object t) {
        updateChartData(t);
    }
    /**
     * Runs the same full update as applyChartData; the passed map is not filled here.
     */
    @Override
    protected void fillTimePointMap(Object t, HashMap<Integer, Point> hashMap) {
        updateChartData(t);
    }

    @Override
    protected void clearDataState() {
        clearCacheBitmap();
    }
    /**
     * A click computes a new lookup target; any non-click call turns lookup mode off.
     */
    @Override
    protected boolean handleLookup(boolean isClick, int x, int y) {
        return updateLookupMode(isClick, x, y);
    }
    @Override
    protected boolean refreshChartDataState() {
        return releaseDrawers();
    }
    /**
     * These four return fixed values. The actual price and volume extremes are tracked inside
     * mPricePosition and mVolumePosition by updatePriceRange and updateVolumeRange.
     */
    @Override
    protected int getDataCount() {
        return -1;
    }
    @Override
    protected double getMaxPriceValue() {
        return 0;
    }
    @Override
    protected double getMinPriceValue() {
        return 0;
    }
    @Override
    protected double getMaxVolumeValue() {
        return 1;
    }
    /**
     * For each grid price, maps the price to a y and builds a label box from x 0 to the price
     * area's left edge, starting at that y. The grid line and the label are drawn only if the
     * aligned box overlaps nothing already in mDrawedRects, and the box is then recorded.
     * mGridPrice must be non-null whenever mPricePosition is set; initPositions and releaseDrawers
     * keep this by calling buildPriceGrid right after the scale is ready.
     */
    private void drawPriceGrid(final Canvas canvas, final boolean isCursorVisible) {
        // Draw value label
        if (isCursorVisible) {
            // While the lookup cursor is shown, the price grid lines and labels are hidden.
            return;
        }
        if (null != mPricePosition) {
            final Paint valuePaint = mStyler.getGrayPaint();
            // Draw Price
            final Set<Map.Entry<Double, String>> priceEntrySet = mGridPrice.entrySet();
            for (final Map.Entry<Double, String> itemMapEntry : priceEntrySet) {

                final double realPriceValue = itemMapEntry.getKey();
                final String priceString = itemMapEntry.getValue();
                final int lineY = mPricePosition.getYForPrice(realPriceValue);

                // Box alignment is LEFT/CENTER with the text right-aligned, so each label ends at
                // the price area's left edge, next to its line.
                DefaultTextStyle valueDrawable = mStyler.getTitleFont();
                valueDrawable.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.CENTER);
                valueDrawable.setTextHorizontalAlign(Paint.Align.RIGHT);
                valueDrawable.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);

                Rect priceRect = new Rect(0, // 0
                        lineY, mCoordinatePriceRect.left, // 對齊Chart 左邊
                        lineY + TextDrawer.measureTextHeight(valueDrawable));

                final Rect alignRect = TextDrawer.alignRect(valueDrawable, priceRect);
                // 與已畫過的文字重疊時略過
                if (!mDrawedRects.intersectsAny(alignRect)) {
                    // Because the line sits inside the overlap check, a price level whose label
                    // would collide also loses its grid line.
                    canvas.drawLine(mCoordinatePriceRect.left, lineY, mCoordinatePriceRect.right, lineY, valuePaint);
                    TextDrawer.drawTextInRect(canvas, valueDrawable, priceString, priceRect);
                    mDrawedRects.addRect(alignRect);
                }
            }
        }
    }

    /**
     * For each month start supplied by the time layout, draws a vertical separator and, under the
     * lowest chart area, a short tick mark and the month number.
     */
    private void drawBackground(final Canvas canvas) {
        final Paint separatePaint = mStyler.getGrayPaint();
        if (null != mTimePosition){
            final List<TimeOfDay> showTimeValues = mTimePosition.getMonthStartValues();
            for (final TimeOfDay timeValue : showTimeValues) {
                final int purePosition = mTimePosition.getPositionX(timeValue);
                // Month starts beyond the visible end x are skipped; this method does not filter
                // positions left of the visible start.
                if (purePosition > mTimeRealShowEndX) {
                    continue;
                }
                // 畫此刻度的 分隔線
                if (mStyler.getPriceRange() == DrawModes.DrawMode.MIX) {
                    if (mProductHasVolume) {
                        canvas.drawLine(purePosition, mCoordinateVolumeRect.bottom, purePosition, mCoordinatePriceRect.top, separatePaint);
                    } else if (!mProductHasVolume) {
                        canvas.drawLine(purePosition, mCoordinatePriceRect.bottom, purePosition, mCoordinatePriceRect.top, separatePaint);
                    }
                } else if (mStyler.getPriceRange() == DrawModes.DrawMode.SEPARATE) {
                    if (mProductHasVolume) {
                        canvas.drawLine(purePosition, mCoordinateVolumeRect.bottom, purePosition, mCoordinateVolumeRect.top, separatePaint);
                    }
                    canvas.drawLine(purePosition, mCoordinatePriceRect.bottom, purePosition, mCoordinatePriceRect.top, separatePaint);
                }
                // 畫Text
                final int textBoundY;
                // Labels go under the volume area when the product has volume, otherwise under the
                // price area.
                if (mProductHasVolume) {
                    textBoundY = mCoordinateVolumeRect.bottom;
                } else {
                    textBoundY = mCoordinatePriceRect.bottom;
                }
                final String showDateTime = formatMonth(timeValue.getDate());
                // time axis text part
                final DefaultTextStyle timeStyle = mStyler.getLineFont();
                timeStyle.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.TOP);
                timeStyle.setTextHorizontalAlign(Paint.Align.CENTER);
                timeStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);
                final Rect textRect = TextDrawer.measureTextBounds(timeStyle, purePosition, textBoundY, showDateTime);
                // The overlap box is measured at textBoundY, while the tick mark and the text
                // start there and extend mTimeMarkLineHeight lower. A skipped label also skips its
                // tick mark, but not its separator line.
                if (!mDrawedRects.intersectsAny(textRect)) {
                    int textOnlyY = textBoundY; // | 時間在線下
                    canvas.drawLine(purePosition, textBoundY, purePosition, textBoundY + mTimeMarkLineHeight, separatePaint);
                    TextDrawer.drawTextAt(canvas, timeStyle, purePosition, // 指定X
                            textOnlyY + mTimeMarkLineHeight, showDateTime, 0);
                    mDrawedRects.addRect(textRect);
                }
            }
        }
    }
    /**
     * Applies the price-grid rule to mGridVolume, with y taken from mVolumePosition.toY. Labels
     * sit left of the price area's left edge and lines span the price area's width. Since
     * buildVolumeGrid fills the map only in SEPARATE mode, nothing is drawn here in MIX mode.
     */
    private void drawFrameBackground(final Canvas canvas) {
        final Paint valueStyle = mStyler.getGrayPaint();
        if (mGridVolume != null && mVolumePosition != null) {
            // Draw volume
            final Set<Map.Entry<Double, String>> volumeEntrySet = mGridVolume.entrySet();
            for (final Map.Entry<Double, String> volumeEntry : volumeEntrySet) {
                final double realVolumeValue = volumeEntry.getKey();
                final String volumeString = volumeEntry.getValue();
                // Despite its name, midWidth holds the y pixel of this volume level.
                final int midWidth = mVolumePosition.toY(realVolumeValue);

                // 顯示 刻度文字
                DefaultTextStyle valueDrawable = mStyler.getTitleFont();
                valueDrawable.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.CENTER);
                valueDrawable.setTextHorizontalAlign(Paint.Align.RIGHT);
                valueDrawable.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);

                Rect volumeRect = new Rect(0, // 0
                        midWidth, mCoordinatePriceRect.left, midWidth + TextDrawer.measureTextHeight(valueDrawable));
                final Rect alignRect = TextDrawer.alignRect(valueDrawable, volumeRect);
                if (!mDrawedRects.intersectsAny(alignRect)) {
                    canvas.drawLine(mCoordinatePriceRect.left, midWidth, mCoordinatePriceRect.right, midWidth, valueStyle);
                    TextDrawer.drawTextInRect(canvas, valueDrawable, volumeString, volumeRect);
                    mDrawedRects.addRect(alignRect);
                }
            }
        }
    }
    /**
     * Draws only when lookup mode is on and a point is selected. It draws the crosshair through
     * (mLookupX, mLookupY), the price at the left, and the date at the bottom. It then renders a
     * key/value panel into mLookupValueDrawer and draws the lookup button, reporting the button's
     * rectangle to the listener.
     */
    private void drawGrid(final Canvas       canvas) {
        if (mIsLookupMode) {
            // Draw value label
            if (null != mLookupDayTickData) {
                final int radius = mStyler.range();
                final Paint dotedPaint = mStyler.getYellowPaint();
                final Paint circlePaint = mStyler.getBluePaint();
                final Rect valuePosition = mLookupValueDrawer.getDrawingRect();
                // 畫中心線
                canvas.drawLine(mCoordinatePriceRect.left, mLookupY, mCoordinatePriceRect.right, mLookupY, dotedPaint);
                final int bottomY;
                if (mProductHasVolume) {
                    bottomY = mCoordinateVolumeRect.bottom;
                } else {
                    bottomY = mCoordinatePriceRect.bottom;
                }
                // The vertical line reaches down to the volume area's bottom when there is volume,
                // so it crosses both areas.
                canvas.drawLine(mLookupX, mCoordinatePriceRect.top, mLookupX, bottomY, dotedPaint);
                // 畫此鎖定點的 Ｏ 點
                canvas.drawCircle(mLookupX, mLookupY, circlePaint.getStrokeWidth(), circlePaint);
                // Text
                final double priceValue = mLookupDayTickData.mPrice;
                final String priceString = mFormatter.formatPrice(priceValue);
                // 顯示 刻度文字
                DefaultTextStyle valueDrawable = mStyler.getFont4();
                valueDrawable.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.CENTER);
                valueDrawable.setTextHorizontalAlign(Paint.Align.RIGHT);
                valueDrawable.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);
                Rect textRect = new Rect(0, mLookupY, mCoordinatePriceRect.left, mLookupY + TextDrawer.measureTextHeight(valueDrawable));
                TextDrawer.drawAutoSizedText(canvas, valueDrawable, priceString, textRect, true, radius);
                String timeText = formatDate(mLookupDayTickData.mTimeValue.getDate());
                final DefaultTextStyle timeStyle = mStyler.getFont5();
                timeStyle.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.TOP);
                timeStyle.setTextHorizontalAlign(Paint.Align.CENTER);
                timeStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);
                final Rect valueTextRect = TextDrawer.measureTextBounds(timeStyle, mLookupX, bottomY, timeText);
                // 超出左右邊界時 靠邊對齊
                if (valueTextRect.left < mCoordinatePriceRect.left) {
                    timeStyle.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.TOP);
                    TextDrawer.drawTextAt(canvas, timeStyle, mCoordinatePriceRect.left, bottomY, timeText, radius);
                } else if (valueTextRect.right > mCoordinatePriceRect.right) {
                    timeStyle.setAlignment(Alignment.HorizontalAlignment.RIGHT, Alignment.VerticalAlignment.TOP);
                    TextDrawer.drawTextAt(canvas, timeStyle, mCoordinatePriceRect.right, bottomY, timeText, radius);
                } else {
                    TextDrawer.drawTextAt(canvas, timeStyle, mLookupX, bottomY, timeText, radius);
                }
                DefaultTextStyle subValueDrawable;
                DefaultTextStyle keyStypeDrawable = mStyler.getAxisFont();
                final Pair2<Integer, String> changeRange;
                // The change is computed against the item one position earlier in mData, using
                // mIndex as a list position. The item at index 0, or a null neighbour, gives no
                // change entry.
                if (mLookupDayTickData.mIndex > 0) {
                    // 前一筆資料
                    IndexedPoint objPeriodTick;
                    objPeriodTick = mPeriodChartData.mData.get(mLookupDayTickData.mIndex - 1);
                    if (objPeriodTick != null) {
                        changeRange = mFormatter.rangeOf(objPeriodTick.mPrice, priceValue);
                    } else {
                        changeRange = null;
                    }
                } else {
                    changeRange = null;
                }
                DefaultTextStyle defaultValueDrawable = mStyler.getTitleFont();
                // The value font follows the sign of changeRange.first: negative uses the label
                // font, positive uses the value font. No change, or a zero change, uses the title
                // font, which is also used for the quantity value.
                if (null != changeRange && changeRange.first != 0) {
                    if (changeRange.first < 0) {
                        subValueDrawable = mStyler.getLabelFont();
                    } else if (changeRange.first > 0) {
                        subValueDrawable = mStyler.getValueFont();
                    } else {
                        subValueDrawable = defaultValueDrawable;
                    }
                } else {
                    subValueDrawable = defaultValueDrawable;
                }
                String price2Key = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Price);
                String rightKey = "";
                final String rightValue;
                if (changeRange != null) {
                    rightKey = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_GEN_ChangePercent);
                    rightValue = changeRange.second;
                } else {
                    rightValue = "";
                }
                // 把標題與資料加上去
                ArrayList textStringValues = new ArrayList<>();
                textStringValues.add(new Pair2<>(price2Key, keyStypeDrawable));
                textStringValues.add(new Pair2<>(priceString, subValueDrawable));
                if (changeRange != null) {
                    textStringValues.add(new Pair2<>(rightKey, keyStypeDrawable));
                    textStringValues.add(new Pair2<>(rightValue, subValueDrawable));
                }
                if (mProductHasVolume) {
                    final String dateKey = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Qty);
                    // Volume is formatted with the period's volume scale, and the period's unit
                    // text is appended.
                    final String dateValue = mFormatter.formatWithScale(mLookupDayTickData.mVolume, mPeriodChartData.mVolumeFS) + mPeriodChartData.mVolumeUnit;
                    textStringValues.add(new Pair2<>(dateKey, keyStypeDrawable));
                    textStringValues.add(new Pair2<>(dateValue, defaultValueDrawable));
                }
                // getTopPadding is truncated toward zero, for example 2.75 becomes 2, and used as
                // the offset argument for centred alignment of the panel content.
                float cornerRadiusFloat = mStyler.getTopPadding();
                final int cornerRadius = (int) cornerRadiusFloat;
                Bitmap titleBitmap = createLookupTitleBitmap(textStringValues, keyStypeDrawable, valuePosition, mLookupValueDrawer.getAlignedOffset(ScrollableDrawer.VerticalAlign.CENTER, cornerRadius));
                mLookupValueDrawer.setContentBitmap(titleBitmap);
                mLookupValueDrawer.drawContent(canvas);
                // The button rectangle is replaced by what drawBitmapRect returns and is handed to
                // the listener, so taps are tested against the position actually drawn.
                mLookupButtonRect = ChartRenderer.drawBitmapRect(canvas, mContext, mLookupButtonRect.left, mLookupButtonRect.top, mLookupButtonRect.width(), mLookupButtonRect.height(), mLookupBtnPaddingLeft, mLookupBtnPaddingTop, mLookupBtnPaddingLeft, mLookupBtnPaddingTop);
                mChartViewListener.setLookupButtonRect(mLookupButtonRect);
            }
        }
    }
    /**
     * Draws the volume bars first. It then builds a polyline of price points clipped to the left
     * and right edges of the price area, fills the area under it with a vertical gradient, and
     * finally strokes the line over the fill.
     */
    private void drawPartialBorder(Canvas canvas) {
        final Paint topPricePaint = mStyler.getWhitePaint();
        // Simple mode uses a 1-pixel price line; otherwise the line is 2 pixels wide.
        if (mUseSimpleMode) {
            topPricePaint.setStrokeWidth(1);
        }else {
            topPricePaint.setStrokeWidth(2);
        }
        // 線點
        final ArrayList<TickPoints> linePoints = mDayTickPosition.getAllPoints();
        final IndexedPoint highestTick = mDayTickPosition.getHighestPriceTick();
        if (null != mPricePosition) {

            // 成交量 長條
            if (mProductHasVolume) {
                // For example, a slot of 10 px gives 7-px bars. A slot of 2 px gives -1, which is
                // raised to 1 so that every bar stays visible.
                int drawWidth = (int) mTimePosition.getPerRangePixel() - this.volumeInterval;
                final int mixTextColor = mStyler.getMarginRight();
                if (drawWidth <= 0) {
                    drawWidth = 1; // 需要有實體
                }
                for (final TickPoints item : linePoints) {
                    // Placeholder entries get no bar. Height is measured from mVolumeShowStartY to
                    // the volume point, so a point 40 px above that baseline yields a 40-px bar,
                    // bottom-centred on its x.
                    if (item != TickPoints.EmptyTickPoints) {
                        final int height = mVolumeShowStartY - item.getVolumePoint().y;
                        final DefaultBoxStyle boxInfo = new DefaultBoxStyle();
                        boxInfo.setPadding(0, 0, 0, 0);
                        boxInfo.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.BOTTOM);
                        boxInfo.setRectColor(mixTextColor);
                        BoxDrawer.drawBox(canvas, boxInfo, item.getVolumePoint().x, mVolumeShowStartY, drawWidth, height);
                    }
                }
            }
            boolean callBackMyPoint = false;
            List<Point> pricePoints2 = new ArrayList<Point>();

            final Path topLinePath = new Path();
            // 價格線 裁切在價格區內
            final int linePointSize = linePoints.size();
            // Walks consecutive pairs of points. Segments ending left of the area are skipped. The
            // first segment that crosses the left edge contributes the y interpolateY returns at
            // that edge. The first segment that reaches the right edge adds its interpolated end
            // point and stops the walk.
            for (int counter = 0; counter < linePointSize - 1; counter ++) {
                final TickPoints curTickPointPair = linePoints.get(counter);
                final int startTickPointX = curTickPointPair.getPricePoint().x;
                final int startTickPointY = curTickPointPair.getPricePoint().y;
                final TickPoints nextTickPointPair = linePoints.get(counter + 1);
                final int endTickPointX = nextTickPointPair.getPricePoint().x;
                final int endTickPointY = nextTickPointPair.getPricePoint().y;
                if (endTickPointX < mCoordinatePriceRect.left) {
                    continue;
                }
                // A segment that starts beyond the right edge stops the walk without adding a
                // right-edge point.
                if (startTickPointX > mCoordinatePriceRect.right) {
                    callBackMyPoint = false;
                    break;
                }
                int tempPointX = startTickPointX;
                int tempPointY = startTickPointY;
                if (tempPointX < mCoordinatePriceRect.left) {
                    tempPointY = interpolateY(tempPointX, tempPointY, endTickPointX, endTickPointY, mCoordinatePriceRect.left);
                    tempPointX = mCoordinatePriceRect.left;
                    pricePoints2.add(new Point(tempPointX, tempPointY));
                } else {
                    // Adds the same Point instance that the tick points hold, not a copy.
                    pricePoints2.add(linePoints.get(counter).getPricePoint());
                }
                if (endTickPointX >= mCoordinatePriceRect.right) {
                    //补全最后一个点
                    int lastY = interpolateY(tempPointX, tempPointY, endTickPointX, endTickPointY, mCoordinatePriceRect.right);
                    int lastX = mCoordinatePriceRect.right;
                    pricePoints2.add(new Point(lastX, lastY));
                    callBackMyPoint = true;
                    break;
                }
            } // end of for-loop
            // When no right-edge point was added, the final data point is appended. This includes
            // the case where every segment lay left of the area, in which only that point is used.
            // An empty point list leaves both paths empty.
            if (!callBackMyPoint) {
                if (linePoints.size() > 0) {
                    pricePoints2.add(linePoints.get(linePoints.size() - 1).getPricePoint());
                }
            }
            for (int i = 0; i < pricePoints2.size(); i ++) {
                Point curPoint = pricePoints2.get(i);
                if (i == 0) {
                    topLinePath.moveTo(curPoint.x, curPoint.y);
                } else {
                    topLinePath.lineTo(curPoint.x, curPoint.y);
                }
            }
            // The copied line drops to the price bottom under its last x, runs back along the
            // bottom to the first x, then rises to the price top. Filling the path closes it back
            // to the line's start.
            final Path shadowLinePath = new Path(topLinePath);
            if (pricePoints2.size() > 0) {
                shadowLinePath.lineTo(pricePoints2.get(pricePoints2.size() - 1).x, mCoordinatePriceRect.bottom);
                shadowLinePath.lineTo(pricePoints2.get(0).x, mCoordinatePriceRect.bottom);
                shadowLinePath.lineTo(pricePoints2.get(0).x, mCoordinatePriceRect.top);
            }
            final Paint bottomPricePaint = new Paint();
            bottomPricePaint.setStyle(Paint.Style.FILL);
            Point testPoint = mDayTickPosition.getPoint(highestTick);
            if (testPoint == null) {
                testPoint = new Point(0, mPriceShowEndY);
            }
            final int priceFillColor = mStyler.getMarginLeft();
            // The gradient runs from mPriceShowEndY to mPriceShowStartY. It uses the full fill
            // colour for the first 20%, then fades to colour 0, which is fully transparent. For
            // example, across 100→300 it is solid from 100 to 140 and transparent at 300; MIRROR
            // reflects the pattern outside that span.
            final Shader shader = new LinearGradient(0, mPriceShowEndY, 0, mPriceShowStartY, new int[] {priceFillColor, priceFillColor, 0}, new float[] {0, 0.2f, 1}, Shader.TileMode.MIRROR);
            bottomPricePaint.setShader(shader);
            canvas.drawPath(shadowLinePath, bottomPricePaint);
            canvas.drawPath(topLinePath, topPricePaint);
        }
    }

    /**
     * 繪製 最高,最低
     *
     * @param canvas
     */
    private void drawHighLowLayer(final Canvas canvas) {
        // Draw value label
        if (null != mPeriodChartData && null != mDayTickPosition) {
            // The high and low positions come from mPeriodChartData's own indices, where -1 means
            // none. Each index is used as a position in mData.
            if (mPeriodChartData.mHighPriceIndex != -1) {
                // draw high label
                final int tickIndex = mPeriodChartData.mHighPriceIndex;
                final IndexedPoint dayTick = mPeriodChartData.mData.get(tickIndex);
                if (null != dayTick) {
                    final Point tickPoint = mDayTickPosition.getPoint(dayTick);
                    final double higherPrice = dayTick.mPrice;
                    final String priceString = mFormatter.formatPrice(higherPrice);
                    final FrameTriangleStyle padding = mStyler.getInfo1();
                    final int extraSpace = mStyler.getSpacing();
                    // Integer halving: a spacing of 9 gives padding of 9 horizontally and 4
                    // vertically.
                    final int halfExtraSpace = extraSpace / 2;
                    padding.setPadding(extraSpace, halfExtraSpace, extraSpace, halfExtraSpace);
                    padding.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.BOTTOM);
                    final Rect textRect = ArrowDrawer.getOffsetBounds(padding, tickPoint.x, tickPoint.y, priceString);
                    // The label box is first measured with LEFT alignment. If its right side plus
                    // 2 px would pass the price area's right edge, the alignment flips to RIGHT
                    // before drawing; otherwise the arrow is drawn as measured.
                    if ((textRect.right + 2) > mCoordinatePriceRect.right) {
                        padding.setAlignment(Alignment.HorizontalAlignment.RIGHT, Alignment.VerticalAlignment.BOTTOM);
                        ArrowDrawer.drawArrow(canvas, padding, tickPoint.x, tickPoint.y, priceString);
                    } else {
                        ArrowDrawer.drawArrow(canvas, padding, tickPoint.x, tickPoint.y, priceString);
                    }
                }
            }
            if (mPeriodChartData.mLowPriceIndex != -1) {
                // draw low label
                final int tickIndex = mPeriodChartData.mLowPriceIndex;
                final IndexedPoint dayTick = mPeriodChartData.mData.get(tickIndex);
                if (null != dayTick) {
                    final Point tickPoint = mDayTickPosition.getPoint(dayTick);
                    final double lowPrice = dayTick.mPrice;
                    final String priceString = mFormatter.formatPrice(lowPrice);

                    final FrameTriangleStyle padding = mStyler.getInfo2();
                    final int extraSpace = mStyler.getSpacing();
                    final int halfExtraSpace = extraSpace / 2;
                    padding.setPadding(extraSpace, halfExtraSpace, extraSpace, halfExtraSpace);
                    // The low label uses the info2 style and TOP vertical alignment, with the same
                    // edge-flip rule as the high label.
                    padding.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.TOP);
                    final Rect textRect = ArrowDrawer.getOffsetBounds(padding, tickPoint.x, tickPoint.y, priceString);
                    if ((textRect.right + 2) > mCoordinatePriceRect.right) {
                        padding.setAlignment(Alignment.HorizontalAlignment.RIGHT, Alignment.VerticalAlignment.TOP);
                        ArrowDrawer.drawArrow(canvas, padding, tickPoint.x, tickPoint.y, priceString);
                    } else {
                        ArrowDrawer.drawArrow(canvas, padding, tickPoint.x, tickPoint.y, priceString);
                    }
                }
            }
        }
    }


    // 僅在尚無資料時 初始化
    private boolean initPeriodData(Object t) {
        if (mPeriodChartData == null) {
            // The argument must be a SummaryData, and it becomes mPeriodChartData itself.
            // initPositions then lays out the chart and creates the scales before any points are
            // added.
            mPeriodChartData = (SummaryData) t;
            initPositions();

            return true;
        }

        return false;
    }

    /**
     * Step order matters. The time slots and point index are sized first, then the time indices
     * are mapped. Next the price and volume ranges are updated, which may rebuild the grids.
     * Existing points are then remapped with the new scales and every item is stored. Layout is
     * redone last, because grid labels may have changed width.
     */
    private void updateChartData(Object t) {
        applyBasicData(t);

        SummaryData summaryData = (SummaryData) t;

        mPeriodChartData.copyFrom(summaryData);
        ArrayList<IndexedPoint> itemDataLists = new ArrayList<IndexedPoint>(mPeriodChartData.mData);

        // The bar count fixes the number of time slots, and the point index is truncated to match,
        // so positions from an older, longer period do not remain.
        mTimePosition.setSpaceCount(mPeriodChartData.mBarCount);
        mDayTickPosition.truncate(mPeriodChartData.mBarCount);
        updateTimeIndices(itemDataLists);

        updatePriceRange(itemDataLists);
        updateVolumeRange(itemDataLists);

        updateDayTickPositions();

        for (IndexedPoint item : itemDataLists) {
            if (null != item) {
                addTickPosition(item); // 將資料換成畫面點
            }
        }

        // The widest current grid label is the sizing string for layout. When layoutCharts returns
        // true, the time range is reset and every point is remapped to the new rectangles.
        String sizer = getLongestGridLabel();
        final boolean layouted = layoutCharts(mProductHasVolume, sizer, mCalculateFrameTimeString);
        if (layouted) {
            updateTimeRange();
            updateDayTickPositions();
        }
        if (mIsLookupMode) {
            if (isLookupLastNode) {
                // When the last node was selected, the crosshair moves to the newest item's x.
                // This requires a non-empty list.
                mLookupX = mDayTickPosition.getPoint(itemDataLists.get(itemDataLists.size() - 1)).x;
            }
            handleLookup(mIsLookupMode, mLookupX, mLookupY);
        }
    }

    /**
     * Clears every data-derived field and starts a fresh point index, so the next applyBasicData
     * rebuilds the scales. The grid maps are left until they are next rebuilt.
     */
    private void clearCacheBitmap() {
        mIsLookupMode = false;
        mPricePosition = null;
        mVolumePosition = null;
        mTimePosition = null;
        mPeriodChartData = null;
        mLookupDayTickData = null;
        mDayTickPosition = new TickDataIndex();
    }

    private boolean updateLookupMode(boolean isClick, int x, int y) {
        if (isClick) {
            this.mIsLookupMode = computeLookupData(x, y);
        } else {
            this.mIsLookupMode = isClick;
        }
        return mIsLookupMode;
    }

    private boolean releaseDrawers() {
        // Re-runs layout with the stored sizing strings. On success, the new pixel ranges are
        // pushed into each existing scale. The price grid is rebuilt because its spacing depends
        // on pixels per price, and all points are remapped. The volume grid is not rebuilt here.
        final boolean result = layoutCharts(mProductHasVolume, mCalculateFramePriceOrVolumeString, mCalculateFrameTimeString);

        if (result) {
            if (null != mTimePosition) {
                mTimePosition.setRange(mTimeRealShowStartX, mTimeRealShowEndX);
            }
            if (mPricePosition != null) {
                mPricePosition.setRange(mPriceShowStartY, mPriceShowEndY);
                buildPriceGrid(); // 刷新 Grid
            }
            if (mVolumePosition != null) {
                mVolumePosition.setYRange(mVolumeShowStartY, mVolumeShowEndY);
            }
            updateDayTickPositions();
        }

        return result;
    }

    /**
     * 查詢模式
     *
     * @param x
     */
    private boolean computeLookupData(int x, int y) {
        if (mPeriodChartData == null || mPeriodChartData.mData.isEmpty()) {
            return false;
        }
        // Lookup is declined when the last data point has no stored position.
        final Point lastPoint = mDayTickPosition.getPoint(mPeriodChartData.mData.get(mPeriodChartData.mData.size() - 1));
        if (lastPoint == null) {
            return false;
        }
        // mLookupX becomes the x that findNearestIndex returns for the touch x, and that x then
        // keys getDataAt.
        mLookupX = mDayTickPosition.findNearestIndex(x);
        final int lastVisiableX = lastPoint.x; // 最後的可視點
        if (mLookupX == lastVisiableX) {
            isLookupLastNode = true;
        } else {
            isLookupLastNode = false;
        }
        // 存在這個點的資料
        final List<IndexedPoint> tickDataList = mDayTickPosition.getDataAt(mLookupX);
        if (null != tickDataList && tickDataList.size() > 0) {
            // Several items can share one x; the last one in the list is chosen.
            mLookupDayTickData = tickDataList.get(tickDataList.size() - 1);
            // The crosshair y comes from the item's price, not from the touch, so the y argument
            // plays no part in the result.
            mLookupY = mPricePosition.getYForPrice(mLookupDayTickData.mPrice);
            return true;
        }
        return false;
    }

    /**
     * The x comes from the item's time, and both y values come from the current scales. This
     * requires both scales whenever the time layout exists, which initPositions ensures by
     * creating them together.
     */
    private void addTickPosition(final IndexedPoint d) {
        if (null == mTimePosition) {
            return;
        }
        TickPoints points = new TickPoints();
        final double volume = d.mVolume;
        final int purePositionX = mTimePosition.getPositionX(d.mTimeValue);
        points.setPricePoint(purePositionX, mPricePosition.getYForPrice(d.mPrice)); // 加到線
        points.setVolumePoint(purePositionX, mVolumePosition.toY(volume)); // 加到圖
        mDayTickPosition.putPoint(d, points);
    }

    /**
     * 更新最大成交量, 有改變時重建成交量刻度
     *
     * @param avgPricePositionPairs
     * @return
     */
    private boolean updateVolumeRange(List<IndexedPoint> avgPricePositionPairs) {
        boolean re = false;
        if (mVolumePosition != null) {
            for (IndexedPoint item : avgPricePositionPairs) {
                if (null != item) {
                    double volume = item.mVolume;
                    // The maximum only grows. For example, a maximum of 1000 and volumes of 800
                    // and 1500 give 1500 and a grid rebuild; smaller later data never lowers it
                    // until clearDataState drops the scale.
                    if (mVolumePosition.getMaxVolume() < volume) {
                        mVolumePosition.setMaxVolume(volume);
                        re = true;
                    }
                }
            }
        }
        if (re) {
            buildVolumeGrid();
        }
        return re;
    }

    /**
     * Always starts from an empty map, so in MIX mode the volume grid ends up empty.
     */
    private void buildVolumeGrid() {
        mGridVolume = new LinkedHashMap<Double, String>();
        if (mStyler.getPriceRange() == DrawModes.DrawMode.SEPARATE) {
            final double endYVolumeNumber = mVolumePosition.getEndYVolume();
            float density = mStyler.getTopPadding();
            // For example, a density of 2 gives 8 lines. A 200-px volume area then gives 25 px per
            // line, and the end volume divided by 25 is handed to spread with the maximum volume
            // to pick a step. With a step of 500 and an end volume of 2000, the levels are 500,
            // 1000 and 1500. A step of 0 leaves the grid empty.
            final float maxNeedLineNum = (int) (4 * density);
            final double perPixelAmount = (mVolumeShowStartY - mVolumeShowEndY) / maxNeedLineNum;
            final double unitOfPricePerPixel = mVolumePosition.getEndYVolume() / perPixelAmount;
            double valueBase = mFormatter.spread(unitOfPricePerPixel, mVolumePosition.getMaxVolume());
            if (valueBase != 0) {
                double nowPrice = valueBase;
                while (nowPrice < endYVolumeNumber) {
                    final String price = mFormatter.formatPercent(nowPrice);
                    mGridVolume.put(nowPrice, price);
                    nowPrice += valueBase;
                }
            }
        }
    }

    /**
     * Every key already stored in the point index is treated as a position in mData and recomputed
     * with the current time layout and scales. Each key must therefore map to a non-null item.
     * Results are collected in a temporary map and written back only after the walk, so putPoint
     * never runs while the index map is being iterated.
     */
    private void updateDayTickPositions() {
        // 所有畫面的點 一併重算
        final SparseArray<TickPoints> indexes = mDayTickPosition.getIndexPointsMap();
        final HashMap<IndexedPoint, TickPoints> updateTemp = new HashMap<IndexedPoint, TickPoints>();
        for (int counter = 0; counter < indexes.size(); counter ++) {
            int key = indexes.keyAt(counter);
            final IndexedPoint d = mPeriodChartData.mData.get(key);
            TickPoints points = new TickPoints(); // empty
            Point Price = new Point();
            Point Volume = new Point();
            Price.x = mTimePosition.getPositionX(d.mTimeValue);
            Price.y = mPricePosition.getYForPrice(d.mPrice);

            Volume.x = Price.x;
            Volume.y = mVolumePosition.toY(d.mVolume);

            points.setPricePoint(Price);
            points.setVolumePoint(Volume);

            updateTemp.put(d, points);
        }
        final Set<IndexedPoint> updateMap = updateTemp.keySet();
        for (IndexedPoint key : updateMap) {
            mDayTickPosition.putPoint(key, updateTemp.get(key));
        }
    }

    private void initPositions() {
        // The layout is sized with "00" because no grid labels exist yet. It must run before the
        // scales are built, since they read the pixel ranges it sets. The values 0.33 and 0.33 are
        // passed to the price scale as they are.
        layoutCharts(mProductHasVolume, "00", mCalculateFrameTimeString);
        updateTimeRange();
        mPricePosition = new MinStepPriceScale(0.33, 0.33, mPriceShowStartY, mPriceShowEndY, !mFormatter.isValid(), getFormatterValue());
        buildPriceGrid();
        mVolumePosition = new VolumeScale(mVolumeShowStartY, mVolumeShowEndY);
    }

    private void updateTimeRange() {
        // For example, a price-area left of 60 with an offset of 8 gives a start x of 68. The end
        // x is mAfterCloseX. An existing layout is reused; only its range is updated.
        mTimeRealShowStartX = mCoordinatePriceRect.left + mTimeOffsetX;
        mTimeRealShowEndX = mAfterCloseX;
        if (null == mTimePosition) {
            mTimePosition = new TimeAxisLayout();
        }
        mTimePosition.setRange(mTimeRealShowStartX, mTimeRealShowEndX);
    }

    /**
     * Binds each item's mIndex slot to its time value, skipping null items.
     */
    private void updateTimeIndices(List<IndexedPoint> pointLists) {
        for (IndexedPoint item : pointLists) {
            if (null != item) {
                // 加入一筆資料
                mTimePosition.setValueAt(item.mIndex, item.mTimeValue);
            }
        }
    }

    /**
     * Rebuilds mGridPrice from scratch and may widen the scale's top and bottom to snapped values,
     * so the scale range and the grid lines stay consistent.
     */
    private void buildPriceGrid() {

        mGridPrice = new LinkedHashMap<Double, String>();
        if (null != mPricePosition) {
            // 一個字高幾個px
            final int textUnitOfPixel = TextDrawer.measureTextHeight(mStyler.getTitleFont());
            final int maxNeedLineNum = mMaxLineNum; // 幾個刻度
            // 一格價格 Range 多少
            final double priceStepRange = (mPricePosition.getCurrentTopPrice() - mPricePosition.getCurrentDownPrice()) / (double) maxNeedLineNum;
            final double topPrice = mPricePosition.getCurrentTopPrice();
            final double downPrice = mPricePosition.getCurrentDownPrice();

            // The price span covered by one label height; for example, 20 px at 0.1 per px is 2.
            // This value, along with the range and the line count, is passed to updateRange.
            final double perHeightRange = textUnitOfPixel * mPricePosition.getPerPixelPrice();
            this.mFormatter.updateRange(topPrice, downPrice, maxNeedLineNum, perHeightRange, -1);
            final double randomPriceRange = this.mFormatter.getValue();
            // 對齊最小單位
            final Pair2<Double, String> mRelayoutPriceMultiFull = this.mFormatter.formatRangeFull(priceStepRange, priceStepRange + randomPriceRange, priceStepRange - randomPriceRange, true, false);
            double whyUseNonPriceStepRange = mRelayoutPriceMultiFull.first;

            if (whyUseNonPriceStepRange == 0) { // 無法對齊時 使用原間隔
                whyUseNonPriceStepRange = randomPriceRange;
            }
            mPriceRange = whyUseNonPriceStepRange;
            double realStartPrice = mPricePosition.getCurrentTopPrice();
            double showStartPirce = realStartPrice;
            // 在最高點稍微高
            Pair2<Double, String> needBeStartV2 = mFormatter.formatPair(realStartPrice, true, showStartPirce + mPriceRange / 2, false);
            if (needBeStartV2 != PriceFormatter.InvalidPricePair) {
                // A valid snapped top replaces the scale's top, so the first grid line and the
                // scale agree.
                mPricePosition.setCurrentTopPrice(needBeStartV2.first);
                realStartPrice = needBeStartV2.first;
            }
            Pair2<Double, String> needBeStartValid = mFormatter.formatPair(realStartPrice, false, downPrice, false);
            // The top entry is always added.
            mGridPrice.put(needBeStartValid.first, needBeStartValid.second);
            final double firstColoredTickPrice = needBeStartValid.first;
            if (mPriceRange > 0.000000) {
                // 由最高點往下 每次減一格
                double snapshotHorizontalPriceGridPrice = PriceLimitCalculator.subtract(firstColoredTickPrice, mPriceRange);
                // For example, with a first tick of 110, a step of 5 and a bottom of 90, the loop
                // adds 105, 100 and 95. It stops when the candidate reaches 90. Candidates the
                // formatter rejects are skipped, but the stepping continues.
                while (snapshotHorizontalPriceGridPrice > mPricePosition.getCurrentDownPrice()) {
                    final Pair2<Double, String> keyValuePair = mFormatter.formatPair(snapshotHorizontalPriceGridPrice, false, downPrice, false);
                    if (keyValuePair != PriceFormatter.InvalidPricePair) {
                        mGridPrice.put(keyValuePair.first, keyValuePair.second);
                    }
                    snapshotHorizontalPriceGridPrice = PriceLimitCalculator.subtract(snapshotHorizontalPriceGridPrice, mPriceRange);
                }
                // 需要比最低點還更低
                final double finalPrice = mPricePosition.getCurrentDownPrice() - mPriceRange / 2;
                Pair2<Double, String> durModifyValue = mFormatter.formatPair(snapshotHorizontalPriceGridPrice, false, finalPrice, false);
                if (durModifyValue != PriceFormatter.InvalidPricePair) {
                    // The extra line below the lowest price becomes the scale's new bottom.
                    mPricePosition.setCurrentDownPrice(durModifyValue.first);
                    mGridPrice.put(durModifyValue.first, durModifyValue.second);
                }
            }
        }
    }
    private boolean updatePriceRange(List<IndexedPoint> avgPricePositionPairs) {
        if (mPricePosition != null) {
            // Both extremes start at INVALID_VALUE so that the first non-null item sets them.
            // Strict comparisons keep the first occurrence on ties. The indices only signal that
            // something was found.
            int highPriceIndex = -1;
            double highPricePrice = DataConstants.INVALID_VALUE;
            int lowPriceIndex = -1;
            double lowPricePrice = DataConstants.INVALID_VALUE;
            for (IndexedPoint item : avgPricePositionPairs) {
                if (null != item) {
                    final double price = item.mPrice;
                    final int index = item.mIndex;
                    if (price > highPricePrice || highPricePrice == DataConstants.INVALID_VALUE) {
                        highPricePrice = price;
                        highPriceIndex = index;
                    }
                    if (price < lowPricePrice || lowPricePrice == DataConstants.INVALID_VALUE) {
                        lowPricePrice = price;
                        lowPriceIndex = index;
                    }
                }
            }
            boolean highDiff = false;
            boolean lowDiff = false;
            if (highPriceIndex != -1) {
                // isPriceInRange is called for the high and isHighInRange for the low; if either
                // returns true, the grid is rebuilt and true is returned.
                highDiff = mPricePosition.isPriceInRange(highPricePrice);
            }
            if (lowPriceIndex != -1) {
                lowDiff = mPricePosition.isHighInRange(lowPricePrice);
            }
            if (highDiff || lowDiff) {
                buildPriceGrid();
                return true;
            }
        }
        return false;
    }

    /**
     * 刻度有效值 (最小單位)
     *
     * @return
     */
    private double getFormatterValue() {
        // Returns 0 when there is no formatter.
        if(mFormatter != null ){
            return mFormatter.getScale();
        }
        return 0;
    }
    /**
     * 取最寬的刻度文字 供計算版面寬度使用
     *
     * @return
     */
    private String getLongestGridLabel() {
        String longestString = "";
        int longestWidth = 0;
        // Returns an empty string when there is no data. Labels are measured with font1, and on
        // equal widths the first label found is kept.
        if (null != mPeriodChartData) {
            final DefaultTextStyle styleData = mStyler.getFont1(); // 刻度
            if (null != mGridPrice) {
                final Set<Map.Entry<Double, String>> priceEntrySet = mGridPrice.entrySet();
                for (final Map.Entry<Double, String> itemMapEntry : priceEntrySet) {
                    final String targetString = itemMapEntry.getValue();
                    final int width = TextDrawer.measureTextWidth(styleData, targetString);
                    if (width > longestWidth) {
                        longestString = targetString;
                        longestWidth = width;
                    }
                }
            }
            if (null != mGridVolume) {
                final Set<Map.Entry<Double, String>> volumeEntrySet = mGridVolume.entrySet();
                for (final Map.Entry<Double, String> itemVolumeEntry : volumeEntrySet) {
                    final String targetString = itemVolumeEntry.getValue();
                    final int width = TextDrawer.measureTextWidth(styleData, targetString);
                    if (width > longestWidth) {
                        longestString = targetString;
                        longestWidth = width;
                    }
                }
            }
        }

        return longestString;
    }

    private String formatMonth(final Date date) {

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar months count from 0, so March gives 2, which becomes "3". The default Calendar
        // instance's time zone decides which month a date falls in.
        final int months = 1 + calendar.get(Calendar.MONTH); // 0 base

        final String monthText = String.valueOf(months);

        return monthText;
    }

    private String formatDate(final Date date) {
        // Gives a four-digit year, a two-digit month and a two-digit day separated by slashes;
        // used for the date label under the lookup crosshair.
        return DateUtils.getFormat("yyyy/MM/dd").format(date);
    }


}
