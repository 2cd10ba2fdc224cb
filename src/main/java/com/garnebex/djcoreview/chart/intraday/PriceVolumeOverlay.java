/*
 * Renders a period price chart on an Android canvas: a price line with a gradient fill under it,
 * optional volume bars, price and volume gridlines with labels on the left, month ticks along the
 * bottom, high and low price markers, and a lookup crosshair with a detail panel. Most base-class
 * hooks forward to one private method each, so drawing and data work run in whatever order
 * AbsTrendChartDrawer calls those hooks. The first SummaryData object is adopted, and the price,
 * volume and time scales are built from the current layout. Each later update copies into that
 * object, widens the price and volume scales as needed, rebuilds gridlines and recomputes every
 * tick's screen point in mDayTickPosition. clearData drops the scales and the data set, so the
 * next data object starts over.
 */
package com.garnebex.djcoreview.chart.intraday;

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

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.tradetime.TimeOfDay;
import com.garnebex.djcoreview.chart.ChartEventHandler;
import com.garnebex.djcoreview.chart.price.VolumeRange;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.draw.Alignment;
import app.chart.ChartStyle;
import app.chart.PriceFormatter;
import app.chart.data.IndexedPoint;
import app.chart.data.SummaryData;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PriceVolumeOverlay extends AbsTrendChartDrawer {

    /**
     * The data set being drawn; the first object given to updateData is adopted as is, and later
     * updates are copied into it with copyFrom. Code here reads mData by tick index, for example
     * the previous tick as mIndex - 1.
     */
    protected SummaryData mPeriodChartData;
    /**
     * Tick under the lookup crosshair, set by findLookupData; it stays null until a lookup finds
     * data and is cleared by clearData.
     */
    protected IndexedPoint mLookupDayTickData;
    /**
     * 價格與Y座標之間的轉換
     */
    protected VolumeRange mPricePosition;

    /**
     * Maps volume to Y in the volume area; updateVolumeRange only ever raises its maximum, so bars
     * stay scaled to the largest volume seen since this scale was created.
     */
    protected VolumeScale mVolumePosition;

    /**
     * Maps tick time to X between mTimeRealShowStartX and mTimeRealShowEndX; mapTimePositions
     * registers each tick's time on it.
     */
    protected TimeAxisLayout mTimePosition;

    /**
     * Price gridlines, with the price as key and the label as value; insertion order runs from the
     * top row downward, and buildPriceGrid replaces the whole map on every rebuild.
     */
    protected LinkedHashMap<Double, String> mGridPrice;
    /**
     * Volume gridlines keyed by volume; it stays null until the first rebuild, and buildVolumeGrid
     * fills it only in the SEPARATE draw mode, so in other modes it is empty.
     */
    protected LinkedHashMap<Double, String> mGridVolume;

    /**
     * Links each tick to its price and volume screen points and answers lookups by X; it is only
     * ever replaced with a fresh empty index, never set to null.
     */
    protected TickDataIndex mDayTickPosition;

    /**
     * Price step between gridlines chosen by the last buildPriceGrid; the downward grid loop runs
     * only while this is positive.
     */
    protected double mPriceRange;
    /**
     * Pixel gap left between neighbouring volume bars; updateLayout resets it to 3 on every layout
     * pass, and drawData subtracts it from the width of each time slot.
     */
    protected int volumeInterval;
    /**
     * True when the crosshair sits on the newest tick's X, so updateData2 can move it onto the
     * newest tick after new data arrives.
     */
    protected boolean isLookupLastNode = false;


    public PriceVolumeOverlay(Context context, View view, ChartStyle styler, PriceFormatter formatter, ChartEventHandler msgHandler,
                              boolean blNeedLookup, DrawerCallback callback, boolean blProductHasVolume,
                              boolean bAnyTimeQuoteEndOfDay, int maxLineNum, MinTickType tickType, StockDetail stockDetail
                              ) {
        super(context, view, styler, formatter, msgHandler, blNeedLookup, callback, blProductHasVolume, bAnyTimeQuoteEndOfDay, maxLineNum, tickType, stockDetail);
        // An empty index is created up front because drawData reads its points before checking
        // whether any scale exists.
        mDayTickPosition = new TickDataIndex();
    }

    @Override
    public ChartTask createExecutor(int taskType, Object[] args) {
        return super.createExecutor(taskType, args);
    }

    @Override
    protected boolean updateLayout(boolean hasVolume, String debugFrame, String dateFrame) {
        boolean isJustChanged = super.updateLayout(hasVolume, debugFrame, dateFrame);
        // The bar gap is reset after every layout pass, and the base class's changed flag is
        // passed through unchanged.
        volumeInterval = 3;
        return isJustChanged;
    }

    /**
     * Draw hooks forward to private methods whose names do not match: this hook draws price
     * gridlines, the price-grid hook draws month lines, the volume-grid hook draws volume
     * gridlines, the time-axis hook draws the lookup crosshair, the high/low hook draws the price
     * line and bars, and the labels hook draws the high/low markers.
     */
    @Override
    protected void drawTimeGrid(Canvas canvas, boolean hasVolume) {
        drawPriceAxis(canvas, hasVolume);
    }

    @Override
    protected void drawPriceGrid(Canvas canvas) {
        drawBackground(canvas);
    }
    @Override
    protected void drawVolumeGrid(Canvas canvas) {
        drawFrameBackground(canvas);
    }

    @Override
    protected void drawTimeAxis(Canvas canvas) {
        drawGrid(canvas);
    }

    @Override
    protected void drawHighLowMarks(Canvas canvas) {
        drawData(canvas);
    }

    @Override
    protected void drawCoordinateLabels(Canvas canvas) {
        drawHighLow(canvas);
    }

    /**
     * updateData does work only for the first data object; applyData merges each update and
     * recomputes positions.
     */
    @Override
    protected boolean updateData(Object summaryDataObj) {
        return initData(summaryDataObj);
    }

    @Override
    protected void applyData(Object summaryDataObj) {
        updateData2(summaryDataObj);
    }

    @Override
    protected void clearData() {
        clearCacheBitmap();
    }

    /**
     * Turning lookup on succeeds only when a tick is found near lookupX; see setLookupMode.
     */
    @Override
    protected boolean processLookup(boolean isLookupMode, int lookupX, int lookupY){
        return setLookupMode(isLookupMode,lookupX,lookupY);
    }

    @Override
    protected boolean refreshChart() {
        return applyRanges();
    }

    /**
     * 價格區的格線及價格
     */
    private void drawPriceAxis(Canvas canvas, boolean blProductHasVolume)
    {
        // The flag comes from drawTimeGrid, which AbsTrendChartDrawer.drawGrid calls with the
        // simple-mode flag; the simple chart draws no price grid, every other chart draws it here.
        if(blProductHasVolume){
            return;
        }
        // A gridline is drawn only together with its label. The label's aligned rect is tested
        // against mDrawedRects, and when it overlaps text already drawn, both the line and the
        // label are skipped, so rows drawn earlier win. The label box runs from x 0 to the price
        // area's left edge and starts at the gridline's Y.
        if(mPricePosition==null) return;
        Paint linePaint = mStyler.getGreenPaint();
        for(Map.Entry<Double, String> p: mGridPrice.entrySet()){
            double dValue = p.getKey();
            String strValue = p.getValue();
            int y = mPricePosition.indexOfValue(dValue);

            DefaultTextStyle yTitleStyle = mStyler.getTextFont();
            yTitleStyle.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.CENTER);
            yTitleStyle.setTextHorizontalAlign(Paint.Align.RIGHT);
            yTitleStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);

            Rect axisRect = new Rect(0, y, mCoordinatePriceRect.left, y + TextDrawer.measureTextHeight(yTitleStyle));
            Rect valueRect = TextDrawer.alignRect(yTitleStyle, axisRect);
            if(!mDrawedRects.intersectsAny(valueRect)){
                canvas.drawLine(mCoordinatePriceRect.left, y, mCoordinatePriceRect.right, y, linePaint);
                TextDrawer.drawTextInRect(canvas, yTitleStyle, strValue, axisRect);
                //記錄已繪製的文字區域
                mDrawedRects.addRect(valueRect);
            }
        }
    }

    /**
     * 時間格線，於每月起始處顯示月份。
     */
    private void drawBackground(Canvas canvas){

        // Draws one vertical line and one month number at each month start that the time axis
        // reports.
        Paint normalLinePaint = mStyler.getGreenPaint();	//背景格線

        if(mTimePosition==null){
            return;
        }

        for(TimeOfDay date: mTimePosition.getMonthStartValues()){
            int x = mTimePosition.getPositionX(date);	//取得該時間的X座標

            // Month starts past the last visible X get no line and no label.
            if(x > mTimeRealShowEndX) continue;

            // In MIX mode a single line runs from the bottom of the volume area to the top of the
            // price area, crossing any gap between them. In SEPARATE mode with volume, two lines
            // leave that gap empty. Any other draw mode draws no vertical line but still draws the
            // month label.
            if(mStyler.getPriceRange() == DrawModes.DrawMode.MIX){
                if(mProductHasVolume){
                    canvas.drawLine(x, mCoordinateVolumeRect.bottom, x, mCoordinatePriceRect.top, normalLinePaint);//畫線由VolumeRect底到PriceRect頂
                }else{
                    canvas.drawLine(x, mCoordinatePriceRect.bottom, x, mCoordinatePriceRect.top, normalLinePaint);
                }
            }else if(mStyler.getPriceRange() == DrawModes.DrawMode.SEPARATE){
                if(mProductHasVolume){
                    //價量分開畫線。
                    canvas.drawLine(x, mCoordinateVolumeRect.bottom, x, mCoordinateVolumeRect.top, normalLinePaint);	//成交量
                    canvas.drawLine(x, mCoordinatePriceRect.bottom, x, mCoordinatePriceRect.top, normalLinePaint);	//價格
                }else{
                    canvas.drawLine(x, mCoordinatePriceRect.bottom, x, mCoordinatePriceRect.top, normalLinePaint);
                }
            }

            // Labels hang below the lowest area: the volume area when the product has volume,
            // otherwise the price area.
            int y;
            if(mProductHasVolume){
                y = mCoordinateVolumeRect.bottom;
            }else{
                y = mCoordinatePriceRect.bottom;
            }

            // formatMonth returns only the month number, so labels read 1 to 12 with no year.
            String time = formatMonth(date.getDate());

            DefaultTextStyle tickTitleStyle = mStyler.getSmallFont();
            tickTitleStyle.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.TOP);
            tickTitleStyle.setTextHorizontalAlign(Paint.Align.CENTER);
            tickTitleStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);

            // When this month's label would overlap earlier text, neither the tick mark nor the
            // label is drawn, but the vertical line above has already been drawn.
            Rect hightRect = TextDrawer.measureTextBounds(tickTitleStyle,x, y, time);
            if(!mDrawedRects.intersectsAny(hightRect)){
                canvas.drawLine(x, y, x, (y+mTimeMarkLineHeight), normalLinePaint);
                TextDrawer.drawTextAt(canvas, tickTitleStyle, x, y + mTimeMarkLineHeight, time, 0);
                //記錄已繪製的文字區域
                mDrawedRects.addRect(hightRect);
            }

        }
    }

    /**
     * 成交量區的格線及成交量
     */
    private void drawFrameBackground(Canvas canvas)
    {
        // Volume gridlines take their horizontal extent from the price area's left and right edges
        // and put their labels in the strip to its left, like the price grid. Nothing is drawn
        // until buildVolumeGrid has created mGridVolume and the volume scale exists.
        Paint gridPaint = mStyler.getGreenPaint();

        if(mGridVolume == null)
            return;
        if(mVolumePosition==null) return;

        //依格線畫y軸線
        for(Map.Entry<Double, String> p: mGridVolume.entrySet()){
            double dValue = p.getKey();
            String strValue = p.getValue();
            int y = mVolumePosition.toY(dValue);
            //將成交量格線和名稱繪製上去
            DefaultTextStyle yTitleStyle = mStyler.getTextFont();
            yTitleStyle.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.CENTER);
            yTitleStyle.setTextHorizontalAlign(Paint.Align.RIGHT);
            yTitleStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);

            Rect axisRect = new Rect(0, y, mCoordinatePriceRect.left, y + TextDrawer.measureTextHeight(yTitleStyle));
            Rect valueRect = TextDrawer.alignRect(yTitleStyle, axisRect);
            //已繪製文字的區域不再重複繪製。
            if(!mDrawedRects.intersectsAny(valueRect)){
                canvas.drawLine(mCoordinatePriceRect.left, y, mCoordinatePriceRect.right, y, gridPaint);
                //先畫格線，避免字體蓋過格線。
                TextDrawer.drawTextInRect(canvas, yTitleStyle, strValue, axisRect);
                //記錄已繪製的文字區域
                mDrawedRects.addRect(valueRect);
            }
        }

    }




    /**
     * 查價
     */
    private void drawGrid(Canvas canvas){

        // Draws only while lookup is on and findLookupData has picked a tick. mLookupX and
        // mLookupY are already snapped to that tick's point rather than the raw touch position.
        if(!mIsLookupMode||mLookupDayTickData == null){
            return ;
        }

        int margin = mStyler.range();

        Paint horizontalLinePaint = mStyler.getYellowPaint();		//十字格線

        Paint infoLightPaint = mStyler.getBluePaint();		//指引點

        Rect priceRect = mCoordinatePriceRect;
        Rect volumeRect = mCoordinateVolumeRect;
        // The vertical line and the date label both use the bottom of the lowest area, so with
        // volume the line spans both the price and volume areas.
        int bottomY = mProductHasVolume? volumeRect.bottom: priceRect.bottom;//兩條線的共同底點

        Rect valueRect = mLookupValueDrawer.getDrawingRect();

        //draw horizontal dash
        canvas.drawLine((float)mCoordinatePriceRect.left, (float)mLookupY, (float)mCoordinatePriceRect.right, (float)mLookupY, horizontalLinePaint);

        //draw perpendicular dash
        canvas.drawLine((float)mLookupX, (float)mCoordinatePriceRect.top, (float)mLookupX,  (float)bottomY, horizontalLinePaint);

        canvas.drawCircle((float) mLookupX, (float) mLookupY, infoLightPaint.getStrokeWidth(), infoLightPaint);	//指引點
        double price = mLookupDayTickData.mPrice;

        String yTitle = mFormatter.formatPrice(price);

        //draw the price value on the horizontal line
        DefaultTextStyle yTitleStyle = mStyler.getFont4();
        yTitleStyle.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.CENTER);
        yTitleStyle.setTextHorizontalAlign(Paint.Align.RIGHT);
        yTitleStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);

        // The price label sits in the strip left of the price area at the crosshair's Y and is
        // auto-sized to fit that width with the margin.
        Rect priceTextRect = new Rect(0, mLookupY, mCoordinatePriceRect.left, mLookupY+TextDrawer.measureTextHeight(yTitleStyle));
        TextDrawer.drawAutoSizedText(canvas, yTitleStyle, yTitle, priceTextRect, true, margin);

        //draw the time value below the perpendicular line

        String xTitle = this.formatDate(mLookupDayTickData.mTimeValue.getDate());

        DefaultTextStyle xTitleStyle = mStyler.getFont5();
        xTitleStyle.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.TOP);
        xTitleStyle.setTextHorizontalAlign(Paint.Align.CENTER);
        xTitleStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);

        // The date label is centred under the crosshair unless its centred bounds would cross an
        // edge of the price area. In that case it is re-aligned to start at the left edge or end
        // at the right edge, so it stays within the chart's width.
        Rect xAxisRect = TextDrawer.measureTextBounds(xTitleStyle, mLookupX, bottomY, xTitle);

        if (xAxisRect.left<mCoordinatePriceRect.left) {
            //超過左邊界則靠左對齊
            xTitleStyle.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.TOP);
            TextDrawer.drawTextAt(canvas, xTitleStyle, mCoordinatePriceRect.left, bottomY, xTitle, margin);
        } else if (xAxisRect.right > mCoordinatePriceRect.right) {
            //超過右邊界則靠右對齊
            xTitleStyle.setAlignment(Alignment.HorizontalAlignment.RIGHT, Alignment.VerticalAlignment.TOP);
            TextDrawer.drawTextAt(canvas, xTitleStyle, mCoordinatePriceRect.right, bottomY, xTitle, margin);
        } else{
            TextDrawer.drawTextAt(canvas, xTitleStyle, mLookupX, bottomY, xTitle, margin);
        }

        //draw the detail values

        Pair2<Integer,String> rangeValues = null;
        // The change row needs a previous tick. For the first tick (mIndex 0), or when the
        // previous entry is null, rangeValues stays null and the panel shows only the price and,
        // with volume, the quantity.
        if (mLookupDayTickData.mIndex > 0) {
            IndexedPoint preTick = mPeriodChartData.mData.get(mLookupDayTickData.mIndex - 1);
            if (preTick != null) {
                rangeValues = mFormatter.rangeOf(preTick.mPrice, price);
            }
        }

        DefaultTextStyle detailTextStyle = mStyler.getFont6();
        DefaultTextStyle valueTextStyle = mStyler.getTextFont();
        DefaultTextStyle focusTextStyle;
        // The integer from rangeOf picks the style by its sign: negative uses the big font and
        // positive the small font for the price and change values. Zero, or no previous tick,
        // falls back to the plain text style.
        if (rangeValues != null && rangeValues.first != 0) {
            if (rangeValues.first < 0) focusTextStyle = mStyler.getBigFont();
            else if(rangeValues.first > 0) focusTextStyle = mStyler.getSmallFont();
            else focusTextStyle = valueTextStyle;

        }else{
            focusTextStyle = valueTextStyle;
        }

        //标题从资源文件中取得
        String tra_price = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Price);
        String tra_price_val = yTitle;
        String down_up_percent = "";
        String down_up_percent_val = "";
        if (rangeValues != null) {
            down_up_percent = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_GEN_ChangePercent);
            down_up_percent_val = rangeValues.second;
        }
        String tqqty = "";
        String tqqty_val;

        // Rows are label and value pairs in display order; labels always use detailTextStyle, and
        // the volume value always uses the plain style.
        ArrayList<Pair2<String, DefaultTextStyle>> strList = new ArrayList<>();
        strList.add(new Pair2<>(tra_price, detailTextStyle));
        strList.add(new Pair2<>(tra_price_val, focusTextStyle));

        if(rangeValues != null){
            strList.add(new Pair2<>(down_up_percent, detailTextStyle));
            strList.add(new Pair2<>(down_up_percent_val, focusTextStyle));
        }

        if (mProductHasVolume) {
            tqqty = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Qty);
            // Volume is formatted with the data set's own scale and followed by its unit string.
            tqqty_val = mFormatter.formatWithScale(mLookupDayTickData.mVolume, mPeriodChartData.mVolumeFS) + mPeriodChartData.mVolumeUnit;
            strList.add(new Pair2<>(tqqty, detailTextStyle));
            strList.add(new Pair2<>(tqqty_val, valueTextStyle));
        }

        // The panel is rendered into a bitmap laid out against valueRect and handed to
        // mLookupValueDrawer on every draw.
        Bitmap contentBitmap = buildLabelBitmap(strList, detailTextStyle, valueRect, mLookupValueDrawer.alignOffset(ScrollableDrawer.VerticalAlign.CENTER, (int)mStyler.getTopPadding()));
        mLookupValueDrawer.setContentBitmap(contentBitmap);
        mLookupValueDrawer.drawContent(canvas);
        // The button is drawn after the panel, and the returned rect replaces mLookupButtonRect
        // and is passed to mChartViewListener.
        mLookupButtonRect = ChartRenderer.drawBitmapRect(canvas, mContext, mLookupButtonRect.left, mLookupButtonRect.top, mLookupButtonRect.width(), mLookupButtonRect.height(), mLookupBtnPaddingLeft, mLookupBtnPaddingTop, mLookupBtnPaddingLeft, mLookupBtnPaddingTop);
        mChartViewListener.setLookupButtonRect(mLookupButtonRect);

    }


    /**
     * 畫價格走勢線、陰影及成交量柱
     * @param canvas 畫布
     */
    private void drawData(Canvas canvas){
        // Draw order matters: volume bars first, then the gradient fill under the price line, then
        // the line itself on top. The line is 1 px wide in simple mode and 2 px otherwise.
        Paint pathPaint = mStyler.getWhitePaint();
        if(mUseSimpleMode) pathPaint.setStrokeWidth(1f);
        else pathPaint.setStrokeWidth(2f);

        ArrayList<TickPoints> sortedPoints = mDayTickPosition.getAllPoints();

        IndexedPoint maxTick = mDayTickPosition.getHighestPriceTick();

        // Nothing is drawn before the price scale exists; the tick index can be empty at this
        // point but is never null.
        if(mPricePosition==null) return;
        if(mProductHasVolume){
            //畫出成交量柱
            int realLineWeight = (int)mTimePosition.getPerRangePixel()- volumeInterval;

            int volumeBarColor = mStyler.getMarginRight();

            if(realLineWeight <= 0){
                //線寬至少為1
                realLineWeight = 1;
            }

            for(TickPoints p: sortedPoints){
                if(p == TickPoints.EmptyTickPoints) continue;//不畫空格的成交量
                //計算每根柱子的高度
                int realVolumeHeight = mVolumeShowStartY - p.getVolumePoint().y;
                DefaultBoxStyle boxStyle = new DefaultBoxStyle();
                boxStyle.setPadding(0,0,0,0);
                boxStyle.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.BOTTOM);
                boxStyle.setRectColor(volumeBarColor);
                BoxDrawer.drawBox(canvas, boxStyle, p.getVolumePoint().x, mVolumeShowStartY, realLineWeight, realVolumeHeight);
            }

        }

        // The price line is clipped to the price area by walking consecutive pairs of points. Each
        // pair's first point is kept, or replaced by a point on the left edge when it lies left of
        // the area. When the second point reaches the right edge, a point on that edge ends the
        // line and sets isCheck. Pairs lying wholly left of the area are skipped, and the walk
        // stops once a first point lies beyond the right edge.
        ArrayList<Point> realDrawPricePoints = new ArrayList<Point>();

        Path pricePath = new Path();

        boolean isCheck = false;
        for (int i = 0; i < sortedPoints.size() - 1; i++) {
            int x1 = sortedPoints.get(i).getPricePoint().x;
            int y1 = sortedPoints.get(i).getPricePoint().y;

            int x2 = sortedPoints.get(i + 1).getPricePoint().x;
            int y2 = sortedPoints.get(i + 1).getPricePoint().y;


            //下一點在左邊界左側時略過
            if (x2 >= mCoordinatePriceRect.left) {

                //超過右邊界則停止
                if (x1 <= mCoordinatePriceRect.right) {

                    if (x1 < mCoordinatePriceRect.left) {
                        // 加入左邊界
                        y1 = interpolateY(x1,y1,x2,y2,mCoordinatePriceRect.left);
                        x1 = mCoordinatePriceRect.left;
                        realDrawPricePoints.add(new Point(x1, y1));
                    }else{
                        realDrawPricePoints.add(sortedPoints.get(i).getPricePoint());
                    }

                    if (x2 >= mCoordinatePriceRect.right){
                        // 加入右邊界
                        int y = interpolateY(x1,y1,x2,y2,mCoordinatePriceRect.right);
                        realDrawPricePoints.add(new Point(mCoordinatePriceRect.right, y));
                        isCheck = true;
                        break;
                    }
                }else{
                    break;
                }
            }
        }

        // Without a right-edge cut, the last sorted point closes the line, because the loop adds
        // only the first point of each pair. With one point or none the loop never runs, so this
        // step alone fills the list.
        if (!isCheck && sortedPoints.size() > 0) {
            realDrawPricePoints.add(sortedPoints.get(sortedPoints.size() - 1).getPricePoint());
        }
        for (int n = 0; n < realDrawPricePoints.size(); n++) {
            Point p = realDrawPricePoints.get(n);
            if (n == 0) {
                pricePath.moveTo(p.x, p.y);
            } else {
                pricePath.lineTo(p.x, p.y);
            }
        }

        // The fill copies the line, then continues down to the price area's bottom at the last X,
        // across to the first X, and up along that X. The FILL style closes the outline, so the
        // area under the line is shaded.
        Path pVolumeFillPath = new Path(pricePath);

        if(realDrawPricePoints.size()>0){
            pVolumeFillPath.lineTo(realDrawPricePoints.get(realDrawPricePoints.size()-1).x, mCoordinatePriceRect.bottom);
            pVolumeFillPath.lineTo(realDrawPricePoints.get(0).x, mCoordinatePriceRect.bottom);
            pVolumeFillPath.lineTo(realDrawPricePoints.get(0).x, mCoordinatePriceRect.top);
        }

        Paint shadowFillGradientPaint = new Paint();
        shadowFillGradientPaint.setStyle(Paint.Style.FILL);

        if(mDayTickPosition.getPoint(maxTick) ==null){
            new Point(0, mPriceShowEndY);
        }

        int gradientColor = mStyler.getMarginLeft();
        // The gradient runs vertically from mPriceShowEndY to mPriceShowStartY. It is solid colour
        // for the first 20% and fades to fully transparent colour 0 at the far end; MIRROR repeats
        // it in reverse outside that span.
        LinearGradient gradient = new LinearGradient(0, mPriceShowEndY, 0, mPriceShowStartY, new int[]{gradientColor, gradientColor, 0}, new float[]{0, 0.2f, 1f}, Shader.TileMode.MIRROR);
        shadowFillGradientPaint.setShader(gradient);

        //画阴影部分
        canvas.drawPath(pVolumeFillPath, shadowFillGradientPaint);

        canvas.drawPath(pricePath, pathPaint);

    }

    /**
     * 標示最高價及最低價
     */
    private void drawHighLow(Canvas canvas){
        // High and low come from the index fields of the summary data, where -1 means there is
        // none; each is drawn as an arrow label at the tick's screen point.
        SummaryData chartData = mPeriodChartData;
        if(chartData == null || mDayTickPosition == null){
            return;
        }

        if(chartData.mHighPriceIndex != -1){
            int highIndex = mPeriodChartData.mHighPriceIndex;
            IndexedPoint highTick = mPeriodChartData.mData.get(highIndex);
            if(highTick != null){
                Point point = mDayTickPosition.getPoint(highTick);
                String label = mFormatter.formatPrice(highTick.mPrice);
                FrameTriangleStyle highStyle = mStyler.getInfo1();
                int padding = mStyler.getSpacing();
                highStyle.setPadding(padding, 0, padding, 0);
                // The high label is bottom-aligned at the point. If the label's right edge plus 2
                // px would pass the price area's right edge, alignment flips to RIGHT so the label
                // extends leftward instead.
                highStyle.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.BOTTOM);
                //超過右邊界則改為靠右
                if(ArrowDrawer.getOffsetBounds(highStyle, point.x, point.y, label).right + 2 > mCoordinatePriceRect.right){
                    highStyle.setAlignment(Alignment.HorizontalAlignment.RIGHT, Alignment.VerticalAlignment.BOTTOM);
                    ArrowDrawer.drawArrow(canvas, highStyle, point.x, point.y, label);
                }else{
                    ArrowDrawer.drawArrow(canvas, highStyle, point.x, point.y, label);
                }
            }
        }

        if(mPeriodChartData.mLowPriceIndex != -1){
            int lowIndex = mPeriodChartData.mLowPriceIndex;
            IndexedPoint lowTick = mPeriodChartData.mData.get(lowIndex);
            if(lowTick != null){
                Point point = mDayTickPosition.getPoint(lowTick);
                String label = mFormatter.formatPrice(lowTick.mPrice);
                FrameTriangleStyle lowStyle = mStyler.getInfo2();
                int padding = mStyler.getSpacing();
                lowStyle.setPadding(padding, 0, padding, 0);
                // Same right-edge rule as the high marker, but the label is top-aligned at the
                // point.
                lowStyle.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.TOP);
                //超過右邊界則改為靠右
                if(ArrowDrawer.getOffsetBounds(lowStyle, point.x, point.y, label).right + 2 > mCoordinatePriceRect.right){
                    lowStyle.setAlignment(Alignment.HorizontalAlignment.RIGHT, Alignment.VerticalAlignment.TOP);
                    ArrowDrawer.drawArrow(canvas, lowStyle, point.x, point.y, label);
                }else{
                    ArrowDrawer.drawArrow(canvas, lowStyle, point.x, point.y, label);
                }
            }
        }
    }


    /**
     * 时间轴显示的时间
     */
    private String formatMonth(Date data){
        // Calendar.MONTH counts from zero, so a January date gives 0 and the +1 makes the label 1;
        // the default time zone decides which month a date falls in.
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        return String.valueOf(c.get(Calendar.MONTH)+1);
    }

    /**
     * 查价显示的时间
     */
    private String formatDate(Date data){
        // Gives a four-digit year and a two-digit month and day separated by slashes, in the
        // default time zone. A new formatter is made on each call, so no SimpleDateFormat instance
        // is shared.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd");
        return 	sdf.format(data);
    }

    /**
     * Finds the highest and lowest price among the ticks, with INVALID_VALUE meaning nothing yet,
     * so the first non-null tick sets both; prices 10.2, 9.8 and 10.5 give a max of 10.5 and a min
     * of 9.8. The grid is rebuilt only when the scale reports the max above or the min below its
     * range. With no non-null ticks, both indexes stay -1 and nothing is checked.
     */
    private boolean updatePriceRange(ArrayList<IndexedPoint> addedTicks){
        if(mPricePosition==null) return false;
        double maxPrice = DataConstants.INVALID_VALUE;
        double minPrice = DataConstants.INVALID_VALUE;
        int maxIndex = -1;
        int minIndex = -1;

        for(IndexedPoint p: addedTicks){
            if(p == null) continue;
            double dValue = p.mPrice;
            int index = p.mIndex;
            if(dValue > maxPrice || maxPrice ==DataConstants.INVALID_VALUE){
                maxPrice = dValue;
                maxIndex = index;
            }

            if(dValue < minPrice || minPrice ==DataConstants.INVALID_VALUE){
                minPrice = dValue;
                minIndex = index;
            }
        }

        boolean isChanged = false;
        boolean isDownChanged = false;

        if(maxIndex!=-1)
            isChanged = mPricePosition.isAboveValue(maxPrice);
        if(minIndex!=-1)
            isDownChanged = mPricePosition.isBelowValue(minPrice);


        // Returns true only when the grid was rebuilt; updateData2 ignores the result.
        if(isChanged || isDownChanged){
            buildPriceGrid();
            return true;
        }
        return false;
    }

    /**
     * 更新最大成交量，並重建成交量格線
     * @param addedTicks 数据集合
     * @return 最大成交量是否變更
     */
    private boolean updateVolumeRange(ArrayList<IndexedPoint> addedTicks){
        // Raises the scale's maximum to each larger tick volume in turn and never lowers it. For
        // example, with a maximum of 5000 and volumes 3000, 7000 and 6000, only 7000 raises it,
        // and the grid is rebuilt once after the loop. Without a volume scale nothing changes and
        // false is returned.
        boolean isNewVolume = false;
        if(mVolumePosition!=null){
            for(IndexedPoint p: addedTicks){
                if(p == null) continue;
                double volume = p.mVolume;
                if(mVolumePosition.getMaxVolume() < volume){
                    mVolumePosition.setMaxVolume(volume);
                    isNewVolume = true;
                }
            }
        }

        if(isNewVolume){
            buildVolumeGrid();
        }
        return isNewVolume;
    }

    /**
     * Targets one gridline per topPadding*4 pixels of volume-area height: start Y 400, end Y 280
     * and padding 10 give 120 / 40 = 3 lines. With an end-of-axis volume of 9000, that is 3000 per
     * line, which mFormatter.spread turns into the final spacing. If spread returns 3000, lines at
     * 3000 and 6000 are added, and 9000 is left out because values at or above the axis end stop
     * the loop.
     */
    private void buildVolumeGrid() {
        //build成交量的格線
        mGridVolume = new LinkedHashMap<Double, String>();
        if(mStyler.getPriceRange() == DrawModes.DrawMode.SEPARATE){
            //分開顯示的線
            double fEndYVolume = mVolumePosition.getEndYVolume();
            int rightMargin = (int) (mStyler.getTopPadding()*4);
            double fLogGridLineSize = (mVolumeShowStartY-mVolumeShowEndY)/(float)rightMargin;
            double fLinearGridLineSize = mVolumePosition.getEndYVolume()/fLogGridLineSize;
            double spacing = mFormatter.spread(fLinearGridLineSize, mVolumePosition.getMaxVolume());
            // A zero spacing would never advance the loop, so in that case the map stays empty.
            if(spacing!=0){
                for(double i=spacing; ; i+=spacing){
                    if(i>=fEndYVolume) break;
                    String printoutedVolume = mFormatter.formatPercent(i);
                    mGridVolume.put(i, printoutedVolume);
                }
            }
        }
    }

    /**
     * Places one tick: X comes from the time axis, and the price and volume Y values come from
     * their scales. Only the time axis is null-checked; the price and volume scales are expected
     * to exist, which initCharts ensures whenever mPeriodChartData is set.
     */
    private void addTickPosition(IndexedPoint newPoint){
        if(mTimePosition == null)
            return;

        TickPoints tickPoint = new TickPoints();
        double yVolume = newPoint.mVolume;
        int x = mTimePosition.getPositionX(newPoint.mTimeValue);
        tickPoint.setPricePoint(x, mPricePosition.indexOfValue(newPoint.mPrice));
        tickPoint.setVolumePoint(x, mVolumePosition.toY(yVolume));

        mDayTickPosition.putPoint(newPoint, tickPoint);
    }
    /**
     * Only the first data object after construction or clearData is adopted, as the same object
     * rather than a copy, and the scales are built for it. Later calls return false and leave all
     * merging to updateData2.
     */
    private boolean initData(Object summaryDataObj){
        if(mPeriodChartData == null){
            mPeriodChartData = (SummaryData) summaryDataObj;
            initCharts();
            return true;
        }
        return false;
    }
    private void updateData2(Object summaryDataObj){
        SummaryData newData2 = (SummaryData) summaryDataObj;

        //若刻度超出範圍，則需重新計算格線刻度及座標點

        updateData(summaryDataObj);

        // updateData runs first so that the first object initializes mPeriodChartData and all
        // scales; on that first call mPeriodChartData is newData2 itself, so copyFrom copies the
        // object into itself.
        SummaryData chartData = null;
        chartData = mPeriodChartData;

        chartData.copyFrom(newData2);

        // Every tick in the data set is treated as added, so all points are recomputed, not only
        // the new ones.
        ArrayList<IndexedPoint> addedTicks = new ArrayList<IndexedPoint>(chartData.mData);
        // The time axis takes the bar count as its slot count, and the tick index is cut to that
        // many bars before positions are rebuilt.
        mTimePosition.setSpaceCount(chartData.mBarCount);
        mDayTickPosition.truncate(chartData.mBarCount);

        // Times are mapped first because both addTickPosition and rebuildTickPositions take X from
        // the time axis.
        mapTimePositions(addedTicks);

        // The scales are widened before any point is computed, so every point uses the final price
        // and volume ranges.
        updatePriceRange(addedTicks);

        updateVolumeRange(addedTicks);

        // Points already in the index are recomputed under the new scales, and then each non-null
        // tick is placed with addTickPosition.
        rebuildTickPositions();
        for(IndexedPoint newPoint: addedTicks){
            if(newPoint ==null) continue;
            addTickPosition(newPoint);
        }

        // The widest grid label is handed to updateLayout; when it reports a change, the time axis
        // range is reset and all points are recomputed again.
        String widestString = this.getWidestLabel();
        String compareString = mCalculateFrameTimeString;

        //若座標軸有更動，則重新計算位置。
        if(updateLayout(mProductHasVolume, widestString, compareString)){
            initTimeAxis();
            rebuildTickPositions();
        }

        // If lookup is on and was on the newest tick, the crosshair X moves to the newest tick's
        // current X. The lookup is then redone so the panel shows current data; if no tick is
        // found there, lookup switches off.
        if(mIsLookupMode){
            if(isLookupLastNode)
                mLookupX = mDayTickPosition.getPoint(addedTicks.get(addedTicks.size()-1)).x;
            this.processLookup(mIsLookupMode, mLookupX, mLookupY);
        }

    }
    /**
     * Drops the lookup, all scales and the data set, and starts a fresh tick index. With
     * mPeriodChartData null, the next applyData adopts its object and rebuilds everything through
     * initData. The grid maps stay as they are until the next rebuild.
     */
    private void clearCacheBitmap(){
        //init parameters
        mIsLookupMode = false;

        mPricePosition = null;
        mVolumePosition = null;

        mTimePosition = null;
        mPeriodChartData = null;
        mLookupDayTickData = null;
        mDayTickPosition = new TickDataIndex();
    }
    /**
     * Turning lookup on takes effect only when findLookupData finds a tick near lookupX; turning
     * it off always succeeds. The return value is the resulting mode.
     */
    private boolean setLookupMode(boolean lookupMode, int lookupX, int lookupY) {
        if(lookupMode){
            mIsLookupMode = findLookupData(lookupX, lookupY);
        }else{
            mIsLookupMode = lookupMode;
        }
        return mIsLookupMode;
    }

    /**
     * Reapplies the current layout strings. When updateLayout reports a change, each existing
     * scale gets its new pixel range, the price grid is rebuilt for the new span, and all points
     * are recomputed.
     */
    private boolean applyRanges(){
        String compareString = mCalculateFramePriceOrVolumeString;
        String dateString = mCalculateFrameTimeString;

        //版面變更後重新設定各區範圍。
        boolean isChanged = updateLayout(mProductHasVolume, compareString, dateString);
        if(isChanged){
            if(mTimePosition!=null)
                mTimePosition.setRange(mTimeRealShowStartX, mTimeRealShowEndX);
            if(mPricePosition!=null){
                mPricePosition.setSpan(mPriceShowStartY, mPriceShowEndY);
                buildPriceGrid();
            }
            if(mVolumePosition!=null)
                mVolumePosition.setYRange(mVolumeShowStartY, mVolumeShowEndY);
            rebuildTickPositions();
        }
        return isChanged;
    }


    /**
     * Rebuilds mGridPrice from the price scale's current top and bottom and snaps both ends of the
     * scale to gridline values. The base step is the range split into mMaxLineNum parts: top 110,
     * bottom 90 and 4 lines give 5. mFormatter then turns this into the spacing, falling back to
     * its own value when the chosen spacing is 0.
     */
    private void buildPriceGrid() {

        mGridPrice = new LinkedHashMap<Double, String>();
        if(mPricePosition == null){
            return;
        }

        int interval = TextDrawer.measureTextHeight(mStyler.getTextFont());
        int lineNumber = this.mMaxLineNum;
        double linearPricePerGrid = (mPricePosition.getCurrentTopPrice() - mPricePosition.getCurrentDownPrice())/lineNumber;

        double top = mPricePosition.getCurrentTopPrice();
        double bottom = mPricePosition.getCurrentDownPrice();
        double logPricePerGrid = interval * mPricePosition.getLowValue();

        mFormatter.updateRange(top, bottom, lineNumber, logPricePerGrid, -1);
        double fSpace = mFormatter.getValue();
        Pair2<Double, String> startEnd = mFormatter.formatRangeFull(linearPricePerGrid, linearPricePerGrid + fSpace, linearPricePerGrid - fSpace, true, false);

        double spacing = startEnd.first;

        if(spacing == 0) spacing = fSpace;

        mPriceRange = spacing;

        {
            // The top price is snapped by formatPair within half a step above it. When the result
            // is valid, it is passed to setWidth and the grid starts from it.
            double currentTopPrice = mPricePosition.getCurrentTopPrice();
            Pair2<Double, String> gridValue = mFormatter.formatPair(currentTopPrice, true, currentTopPrice + spacing/2, false);
            if(gridValue!=PriceFormatter.InvalidPricePair){
                //重新調整頂部價錢的範圍。
                mPricePosition.setWidth(gridValue.first);
                currentTopPrice = gridValue.first;
            }

            //1st level mGridPrice
            Pair2<Double, String> rowHead = mFormatter.formatPair(currentTopPrice, false, bottom, false);
            mGridPrice.put(rowHead.first, rowHead.second);
            double prev = rowHead.first;
            //2nd level on
            if(mPriceRange > 0 ){
                double gridPrice;
                // PriceLimitCalculator subtraction avoids the drift that repeated double subtraction would
                // pile up in the keys, such as 99.99999.
                for(gridPrice = PriceLimitCalculator.subtract(prev, mPriceRange); gridPrice > mPricePosition.getCurrentDownPrice(); gridPrice = PriceLimitCalculator.subtract(gridPrice, mPriceRange)){
                    Pair2<Double, String> gridRow = mFormatter.formatPair(gridPrice, false, bottom, false);
                    if(gridRow!=PriceFormatter.InvalidPricePair)
                        mGridPrice.put(gridRow.first, gridRow.second);
                }
                // The first value at or below the bottom, 90 in that example, is formatted against
                // a floor half a step under the bottom. When valid, it becomes the last row and is
                // passed to setHeight. A key equal to an earlier row keeps its place in the map
                // and only takes the new label.
                rowHead = mFormatter.formatPair(gridPrice, false, mPricePosition.getCurrentDownPrice()-spacing/2, false);
                if(rowHead!=PriceFormatter.InvalidPricePair){
                    //底部格線調整後，底部價錢的範圍也跟著調整。
                    mPricePosition.setHeight(rowHead.first);
                    mGridPrice.put(rowHead.first, rowHead.second);
                }
            }

        }

    }


    /**
     * Measures every price and volume label with font1 and returns the widest text, keeping the
     * first one found on ties. With no data or no labels, it returns an empty string.
     */
    private String getWidestLabel(){
        if(mPeriodChartData == null)
            return "";

        DefaultTextStyle textStyle = mStyler.getFont1();

        String title = ("");
        int currentMaxWidth = 0;
        if(mGridPrice != null) {
            //Price Axis
            for (Map.Entry<Double, String> p : mGridPrice.entrySet()) {
                String label = p.getValue();
                int lineWidth = TextDrawer.measureTextWidth(textStyle, label);
                if (lineWidth > currentMaxWidth) {
                    currentMaxWidth = lineWidth;
                    title = label;
                }
            }
        }

        if(mGridVolume != null){
            for(Map.Entry<Double, String> p: mGridVolume.entrySet()){
                String label = p.getValue();
                int lineWidth = TextDrawer.measureTextWidth(textStyle, label);
                if (lineWidth > currentMaxWidth) {
                    currentMaxWidth = lineWidth;
                    title = label;
                }
            }
        }

        return title;
    }

    /**
     * The formatter's scale, or 0 without a formatter; initCharts passes it to the price scale.
     */
    private double getPriceUnit(){
        if(mFormatter!=null)
            return mFormatter.getScale();
        else
            return 0;
    }

    /**
     * Order matters. The layout comes first so the rects and pixel spans exist, with "00" as the
     * label sample because no gridlines exist yet. The time axis then reads the price area's left
     * edge. The price scale and its grid are built next, so labels exist for the first draw. The
     * volume scale comes last and has no grid until a volume raises its maximum.
     */
    private void initCharts(){
        //先根據canvas設定大小。
        updateLayout(mProductHasVolume, "00", mCalculateFrameTimeString);

        initTimeAxis();

        mPricePosition = new VolumeRange(0.33, 0.33, mPriceShowStartY, mPriceShowEndY,!mFormatter.isValid(), getPriceUnit());
        buildPriceGrid();

        mVolumePosition = new VolumeScale(mVolumeShowStartY,mVolumeShowEndY);
    }
    /**
     * The time range starts mTimeOffsetX to the right of the price area's left edge and ends at
     * mAfterCloseX. An existing axis object is kept and only its range is reset, so times
     * registered with setValueAt stay on the same object.
     */
    private void initTimeAxis(){
        mTimeRealShowStartX = mCoordinatePriceRect.left + mTimeOffsetX;
        mTimeRealShowEndX = this.mAfterCloseX;
        if(mTimePosition == null)
            mTimePosition = new TimeAxisLayout();

        mTimePosition.setRange(mTimeRealShowStartX, mTimeRealShowEndX);
    }

    /**
     * Registers each tick's time at its index on the time axis, skipping null entries.
     */
    private void mapTimePositions(ArrayList<IndexedPoint> addedTicks){
        for(IndexedPoint p: addedTicks){
            if(p != null)
                mTimePosition.setValueAt(p.mIndex, p.mTimeValue);
        }
    }

    /**
     * 依目前的座標範圍重新計算所有點的位置
     */
    private void rebuildTickPositions(){
        // Every index already in the tick index is looked up in mPeriodChartData.mData, so those
        // indexes must be valid for the current data. Each tick's X comes from its time, and its Y
        // values come from the current price and volume scales.
        SparseArray<TickPoints> pointsMap = mDayTickPosition.getIndexPointsMap();

        HashMap<IndexedPoint, TickPoints> pointsMap2 = new HashMap<IndexedPoint, TickPoints>();
        TickPoints ticksPoint;
        for(int i=0;i<pointsMap.size();i++){
            int index = pointsMap.keyAt(i);
            IndexedPoint p = mPeriodChartData.mData.get(index);

            ticksPoint = new TickPoints();
            Point priceP = new Point();
            Point volP = new Point();

            priceP.x= mTimePosition.getPositionX(p.mTimeValue);
            priceP.y = mPricePosition.indexOfValue(p.mPrice);

            volP.x = priceP.x;
            volP.y = mVolumePosition.toY(p.mVolume);

            ticksPoint.setPricePoint(priceP);
            ticksPoint.setVolumePoint(volP);

            // Results are collected in a separate map and written back only after the loop, so
            // putPoint is never called while pointsMap is being walked.
            pointsMap2.put(p, ticksPoint);
        }
        Set<IndexedPoint> dayTicks = pointsMap2.keySet();
        for (IndexedPoint dayData : dayTicks) {
            mDayTickPosition.putPoint(dayData, pointsMap2.get(dayData));
        }
    }

    /**
     * Snaps the touch X to the nearest tick X and picks the tick there. The touch Y is not used:
     * mLookupY is taken from the tick's price, so the crosshair sits on the line.
     */
    private boolean findLookupData(int x, int y){
        if(mPeriodChartData == null || mPeriodChartData.mData.isEmpty())return false;
        // Lookup is declined when the last tick has no point; its X is used to tell when the
        // lookup is on the newest bar.
        Point lastPoint = mDayTickPosition.getPoint(mPeriodChartData.mData.get(mPeriodChartData.mData.size()-1));
        if(lastPoint == null) return false;

        // The value from findNearestIndex is stored as the crosshair X and compared with the last
        // tick's X to set isLookupLastNode.
        mLookupX = mDayTickPosition.findNearestIndex(x);
        int lastX = lastPoint.x;

        if(mLookupX == lastX)
            isLookupLastNode = true;
        else
            isLookupLastNode = false;

        // getDataAt returns a list for that X, and the last entry in it is taken as the lookup
        // tick.
        ArrayList<IndexedPoint> ticks = mDayTickPosition.getDataAt(mLookupX);
        if(ticks != null && ticks.size() > 0){
            mLookupDayTickData = ticks.get(ticks.size()-1);
            mLookupY = mPricePosition.indexOfValue(mLookupDayTickData.mPrice);
        }else{
            return false;//沒有資料則不查價
        }
        return true;
    }

}
