/*
 * Draws an intraday price-and-volume chart on an Android Canvas: vertical time grid lines with
 * labels, horizontal volume grid lines, the price line with a gradient fill and volume bars, a
 * crosshair lookup overlay, and high/low price markers. New data goes in through updateData or
 * applyData. applyChartData either copies the incoming TradeDay into the held one or rebuilds the
 * price, volume and time scales. refreshData then widens the volume range, redoes the layout when
 * it changed and maps each TimePoint to pixel points stored in mMinTickPosition. The drawing
 * routines only read those cached points and scales, so data must be applied before drawing, and
 * clearState drops all of it.
 */
package com.garnebex.djcoreview.chart.intraday;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.tradetime.TimeOfDay;
import com.garnebex.djcore.util.tradetime.TradeTimeRange;
import com.garnebex.djcoreview.chart.ChartEventHandler;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import app.chart.ChartStyle;
import app.chart.PriceFormatter;
import app.chart.data.TimePoint;
import app.chart.data.TradeDay;
import app.chart.render.points.TickPoints;
import app.chart.render.points.TickPointsIndex;
import d.a.b.a.model.PriceSeries;
import d.a.b.a.layout.TradeTimeXMapper;
import d.a.b.a.layout.XPosition;
import d.a.b.a.volume.VolumeScale;
import app.chart.render.task.ChartTask;
import app.chart.style.DrawModes;
import app.chart.style.api.DefaultTextStyle;
import app.chart.style.api.FrameTriangleStyle;
import app.draw.ArrowDrawer;
import app.draw.TextDrawer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractIntradayChart extends AbsTrendChartDrawer {
	private static final Logger logger = LoggerFactory.getLogger(AbstractIntradayChart.class);
	/**
	 * Set by findLookupTick when the crosshair lands on the largest x index; refreshData then
	 * moves mLookupX to the new largest index so the crosshair follows the newest point.
	 */
	protected boolean isLookupLastNode = false; //標記是否為十字最後一根K線
	/**
	 * The first TradeDay passed in is kept as this object, and later updates are copied into it
	 * with copyFrom; it is null before the first update and after clearState.
	 */
	protected TradeDay mIntradayChartData;
	/**
	 * The TimePoint under the crosshair, chosen by findLookupTick and read by drawGrid for its
	 * price, time and volume.
	 */
	protected TimePoint mLookupMinTickData;
	/**
	 * Maps each TimePoint to its pixel TickPoints and also holds the pre-close point; clearState
	 * replaces it with an empty index.
	 */
	protected TickPointsIndex mMinTickPosition = new TickPointsIndex(); //分時資料序列的點索引
	/**
	 * Replaced by createPricePosition in rebuildPositions; isPriceInRange is the price-to-y
	 * mapping used throughout.
	 */
	protected PriceSeries mPricePosition;//價格軸
	protected VolumeScale mVolumePosition;//量軸
	protected TradeTimeXMapper mTimeRangePosition;//時間軸
	protected LinkedHashMap<Double,String> mGridPrice;//價格軸刻度
	/**
	 * Rebuilt by buildVolumeGrid whenever the maximum volume grows; while it is null,
	 * drawFrameBackground draws nothing.
	 */
	protected LinkedHashMap<Double,String> mGridVolume;//量軸刻度
	protected Pair2<Double,String> mPreCloseMarkPrice;//昨收標記
	
	/**
	 * Keeps no state of its own; every setting is handed to the base drawer.
	 */
	public AbstractIntradayChart(Context context, View chartView, ChartStyle style,
								 PriceFormatter formatter, ChartEventHandler listener,
								 boolean shouldShowProductVolume, DrawerCallback drawCallback,
								 boolean useFlowTime, boolean simpleMode, int spacePeroid,
								 MinTickType minTickType,StockDetail detail) {
		super(context, chartView, style, formatter, listener, shouldShowProductVolume, drawCallback, useFlowTime, 
			   simpleMode,spacePeroid,minTickType,detail);
	}

	@Override
	public ChartTask createExecutor(int taskId, Object params[]) {
		return super.createExecutor(taskId, params);
	}
	
	//create grids
	@Override
	protected void drawPriceGrid(Canvas canvas) {
		drawBackground(canvas);
	}
	/**
	 * The volume-grid hook draws the horizontal volume lines and their labels.
	 */
	@Override
	protected void drawVolumeGrid(Canvas canvas) {
		drawFrameBackground(canvas);
	}
	/**
	 * The time-axis hook draws the crosshair overlay.
	 */
	@Override
	protected void drawTimeAxis(Canvas canvas) {
		drawGrid(canvas);
	}
	
	//create data drawer
	@Override
	protected void drawHighLowMarks(Canvas canvas) {
		drawData(canvas);
	}
	
	/**
	 * The coordinate-label hook draws the highest and lowest price markers.
	 */
	@Override
	protected void drawCoordinateLabels(Canvas canvas) {
		drawHighLow(canvas);
	}

	/**
	 * Returns true when the scales were rebuilt, and false when the new data was only copied into
	 * the held TradeDay.
	 */
	@Override
	protected boolean updateData(Object mData) {
		return applyChartData(mData);
	}

	@Override
	protected void applyData(Object mData) {
		refreshData(mData);
	}
	
	@Override
	protected void clearData() {
		clearState();
	}
	
	/**
	 * Enabling lookup succeeds only if a tick is found near x; disabling always leaves lookup mode
	 * off.
	 */
	@Override
	protected boolean processLookup(boolean enable, int x, int y) {
		return setLookupMode(enable, x, y);
	}
	
	/**
	 * Returns whether the layout changed; the point positions are only recomputed in that case.
	 */
	@Override
	protected boolean refreshChart() {
		return relayoutPositions();
	}
	
	
	/**
	 * 繪製背景縱格線
	 */
	private void drawBackground(Canvas canvas) {
		Paint linePaint = mStyler.getGreenPaint();
		// Without data or trade time there are no ranges to walk, so nothing is drawn.
		if (mIntradayChartData == null || mIntradayChartData.mTradeTime == null) {
			return;
		}
		Map<TradeTimeRange, ArrayList<TimeOfDay>> timePoints = this.mTimeRangePosition.buildTimePoints(mUseFlowTime);
		ArrayList<TradeTimeRange> tradeRanges = mIntradayChartData.mTradeTime.getRanges();
		ArrayList<TimePoint> timePointList = new ArrayList<>(mIntradayChartData.mData);
		for (TradeTimeRange tradeRange : tradeRanges) {
			ArrayList<TimeOfDay> timeOfDayList = timePoints.get(tradeRange);
			if (timeOfDayList == null) {
				continue;
			}
			for (int i = 0; i < timeOfDayList.size(); i++) {
				TimeOfDay timeOfDay = timeOfDayList.get(i);
				XPosition pos = new XPosition();
				if (mUseFlowTime) {
					// In flow-time mode the first mark of a range is skipped, unless that range
					// has only one mark.
					if (timeOfDayList.size() > 1 && i == 0) {
						continue;
					}
					// Dropping the last two digits compares at minute level; for example, 93015 /
					// 100 = 930 matches a mark of 93000 / 100 = 930.
					int hhmm = timeOfDay.getTime() / 100; //去掉00秒
					TimeOfDay tickTime = null;
					int index = -1;
					//tick總list=>去除盤別&時間list
					for (int j = 0; j < timePointList.size(); j++) {
						tickTime = timePointList.get(j).mTimeValue;
						int targetHHMM = tickTime.getTime() / 100;
						if (hhmm == targetHHMM) {
							index = j;
							break;
						}
					}
					// A mark with no tick in the same minute has no flow-time x position, so no
					// line is drawn for it.
					if (index == -1 || tickTime == null) {
						continue;
					}
					pos = this.mTimeRangePosition.getTickPosition(index, mTimeRealShowStartX, tickTime);
				} else {
					pos = this.mTimeRangePosition.getPosition(timeOfDay, true, false);
				}
				int lineX = pos.getX();
				if (lineX > mTimeRealShowEndX) {
					continue;
				}
				// Labels hang below the lowest chart area: the volume area when volume is shown,
				// otherwise the price area.
				int startY = mProductHasVolume ? mCoordinateVolumeRect.bottom : mCoordinatePriceRect.bottom;
				String timeString = this.mFormatter.formatTime(timeOfDay, mUseFlowTime);
				DefaultTextStyle outofBoundsTextStyle = mStyler.getLineFont();
				// Padding the label by the width of "0" on each side widens its measured rect, so
				// labels that nearly touch also count as overlapping.
				int padding = TextDrawer.measureTextWidth(outofBoundsTextStyle, "0");
				outofBoundsTextStyle.setPadding(padding, 0, padding, 0);
				outofBoundsTextStyle.setAlignment(Alignment.HorizontalAlignment.CENTER,
						Alignment.VerticalAlignment.TOP);
				outofBoundsTextStyle.setTextHorizontalAlign(Align.CENTER);
				outofBoundsTextStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);
				Rect textRect = TextDrawer.measureTextBounds(outofBoundsTextStyle, lineX, startY, timeString);
				if (mDrawedRects.intersectsAny(textRect)) {
					continue;
				}
				// MIX draws a single line through both areas, while SEPARATE draws one line inside
				// each area and leaves the gap between them empty.
				if (mStyler.getPriceRange() == DrawModes.DrawMode.MIX) {
					if (mProductHasVolume) {
						canvas.drawLine(lineX, mCoordinateVolumeRect.bottom, lineX,
								mCoordinatePriceRect.top, linePaint);
					} else {
						canvas.drawLine(lineX, mCoordinatePriceRect.bottom, lineX,
								mCoordinatePriceRect.top, linePaint);
					}
				} else if (mStyler.getPriceRange() == DrawModes.DrawMode.SEPARATE) {
					if (mProductHasVolume) {
						canvas.drawLine(lineX, mCoordinateVolumeRect.bottom, lineX,
								mCoordinateVolumeRect.top, linePaint);
						canvas.drawLine(lineX, mCoordinatePriceRect.bottom, lineX,
								mCoordinatePriceRect.top, linePaint);
					} else {
						canvas.drawLine(lineX, mCoordinatePriceRect.bottom, lineX,
								mCoordinatePriceRect.top, linePaint);
					}
				}
				// A short tick of mTimeMarkLineHeight below the axis, with the label placed under
				// it.
				canvas.drawLine(lineX, startY, lineX, startY + mTimeMarkLineHeight, linePaint);
				TextDrawer.drawTextAt(canvas, outofBoundsTextStyle, lineX, startY + mTimeMarkLineHeight, timeString,
						6);
				// The label rect is recorded only after drawing, so it blocks later labels from
				// this routine and from the other routines that share mDrawedRects.
				mDrawedRects.addRect(textRect);
			}
		}
	}
	
	/**
	 * 繪製背景橫格線
	 */
	private void drawFrameBackground(Canvas canvas) {
		Paint linePaint = mStyler.getGreenPaint();
		if (mIntradayChartData == null 
				|| mIntradayChartData.mTradeTime == null 
				|| mGridVolume == null) {
			return;
		}
		for (Map.Entry<Double, String> entry : mGridVolume.entrySet()) {
			double value = entry.getKey();
			String volumeString = entry.getValue();
			int lineY = mVolumePosition.toY(value);
			DefaultTextStyle outofBoundsTextStyle = this.mStyler.getTextFont();
			outofBoundsTextStyle.setAlignment(Alignment.HorizontalAlignment.LEFT,
					Alignment.VerticalAlignment.CENTER);
			outofBoundsTextStyle.setTextHorizontalAlign(Align.RIGHT);
			outofBoundsTextStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);
			int maxWidth = mCoordinatePriceRect.left;
			int height = TextDrawer.measureTextHeight(outofBoundsTextStyle);
			// The rect starts at lineY and is one text height tall; alignRect turns it into the
			// rect the vertically centred text really covers, which is the rect used for the
			// overlap test.
			Rect volumeScaleTextRect = new Rect(0, lineY, maxWidth, lineY + height);
			Rect expectedRect = TextDrawer.alignRect(outofBoundsTextStyle, volumeScaleTextRect);
			if (mDrawedRects.intersectsAny(expectedRect)) {
				continue;
			}
			canvas.drawLine(
					mCoordinatePriceRect.left,
					lineY,
					mCoordinatePriceRect.right,
					lineY, linePaint);
			TextDrawer.drawTextInRect(canvas, outofBoundsTextStyle, volumeString, volumeScaleTextRect);
			mDrawedRects.addRect(expectedRect);
		}
	}
	
	//繪製游標十字線
	private void drawGrid(Canvas canvas) {
		if (!mIsLookupMode || mLookupMinTickData == null) {
			return;
		}
		final int interiorX =  this.mStyler.range();
		Paint crossLinePaint = this.mStyler.getYellowPaint();
		Paint lookupPointPaint = this.mStyler.getBluePaint();
		Rect valueRect = this.mLookupValueDrawer.getDrawingRect();
		
		canvas.drawLine(mCoordinatePriceRect.left, mLookupY, 
				mCoordinatePriceRect.right, mLookupY, 
				crossLinePaint);
		int timeTextY;
		// When volume is shown, the vertical line starts at the value box bottom rather than the
		// price top, so it does not cross the box.
		if (mProductHasVolume) {
			timeTextY = mCoordinateVolumeRect.bottom;
			//成交量下緣到值盒下緣
			canvas.drawLine(mLookupX, valueRect.bottom, mLookupX,
					timeTextY, crossLinePaint);
		} else {
			timeTextY = mCoordinatePriceRect.bottom;
			canvas.drawLine(mLookupX, mCoordinatePriceRect.top, mLookupX,
					timeTextY, crossLinePaint);
		}
		// The dot's radius is taken from the blue paint's stroke width.
		float pointRadius = lookupPointPaint.getStrokeWidth();
		canvas.drawCircle(mLookupX, mLookupY, pointRadius, lookupPointPaint);
		
		double lookupPrice = mLookupMinTickData.mPrice;
		String priceScaleText = this.mFormatter.formatPrice(lookupPrice);
		DefaultTextStyle outBoundStyle = this.mStyler.getFont4();
		outBoundStyle.setAlignment(Alignment.HorizontalAlignment.LEFT,
				Alignment.VerticalAlignment.CENTER);
		outBoundStyle.setTextHorizontalAlign(Align.RIGHT);
		outBoundStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);
		Rect lookupPriceRect = new Rect(0, mLookupY, mCoordinatePriceRect.left,
				mLookupY+TextDrawer.measureTextHeight(outBoundStyle));
		TextDrawer.drawAutoSizedText(canvas, outBoundStyle, priceScaleText, lookupPriceRect, true, interiorX);
		//text include spacing length
		String timeAxisText = this.mFormatter.formatTimeShort(mLookupMinTickData.mTimeValue, mUseFlowTime);
		DefaultTextStyle timeAxisLabelStyle = this.mStyler.getFont5();
		timeAxisLabelStyle.setAlignment(HorizontalAlignment.CENTER,
				VerticalAlignment.TOP);
		timeAxisLabelStyle.setTextHorizontalAlign(Align.CENTER);
		timeAxisLabelStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);
		Rect timeAxisLabelRect = TextDrawer.measureTextBounds(timeAxisLabelStyle, mLookupX,
				timeTextY, timeAxisText);
		// The time label is kept inside the price rect. For example, if it is 40 px wide and
		// mLookupX is 10 px right of the left edge, centring would start it 10 px outside, so it
		// is left-aligned at the edge instead; the right edge is handled the same way.
		if (timeAxisLabelRect.left < mCoordinatePriceRect.left) {
			timeAxisLabelStyle.setAlignment(Alignment.HorizontalAlignment.LEFT,
					Alignment.VerticalAlignment.TOP);
			TextDrawer.drawTextAt(canvas, timeAxisLabelStyle, 
					mCoordinatePriceRect.left, timeTextY, timeAxisText, interiorX);
		} else if (timeAxisLabelRect.right > mCoordinatePriceRect.right) {
			timeAxisLabelStyle.setAlignment(Alignment.HorizontalAlignment.RIGHT,
					Alignment.VerticalAlignment.TOP);
			TextDrawer.drawTextAt(canvas, timeAxisLabelStyle, 
					mCoordinatePriceRect.right, timeTextY, timeAxisText, interiorX);
		} else {
			TextDrawer.drawTextAt(canvas, timeAxisLabelStyle,
					mLookupX, timeTextY, timeAxisText, interiorX);
		}
		
		// rangeOf compares the lookup price with the previous close and returns a sign tag and a
		// rate text.
		Pair2<Integer, String> result = mFormatter.rangeOf(mIntradayChartData.mPreClose, lookupPrice);
		final int compareTag = result.first;
		final String rateText = result.second;
		
		DefaultTextStyle labelStyle = this.mStyler.getFont6();
		DefaultTextStyle defaultTextStyle = this.mStyler.getTextFont();
		DefaultTextStyle smallTextStyle = null;
		// The tag picks the value font: 0 uses the text font, a negative tag the big font and a
		// positive tag the small font. These three tests cover every int, so smallTextStyle is
		// always set.
		if (compareTag == 0) {
			smallTextStyle = defaultTextStyle;
		} else if (compareTag < 0) {
			smallTextStyle = this.mStyler.getBigFont();
		} else if (compareTag > 0) {
			smallTextStyle = this.mStyler.getSmallFont();
		}
		labelStyle.setTextVerticalAlign(VerticalAlignment.BOTTOM);
		
		defaultTextStyle.setTextVerticalAlign(VerticalAlignment.BOTTOM);
		
		smallTextStyle.setTextVerticalAlign(VerticalAlignment.BOTTOM);
		
		String priceString = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Price);
		String compareString = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_GEN_Rise);
		String poransString = rateText;
		
		ArrayList<Pair2<String, DefaultTextStyle>> textList = new ArrayList<>();
		textList.add(new Pair2<>(priceString, labelStyle));
		textList.add(new Pair2<>(priceScaleText, smallTextStyle));
		textList.add(new Pair2<>(compareString, labelStyle));
		textList.add(new Pair2<>(poransString, smallTextStyle));
		
		// The quantity row is added only for products with volume; the volume is scaled by
		// mVolumeFS and the unit text is appended.
		if (mProductHasVolume) {
			String volumeText = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Qty);
			String qtyText = this.mFormatter.formatWithScale(this.mLookupMinTickData.mVolume, mIntradayChartData.mVolumeFS) + mIntradayChartData.mVolumeUnit;
			textList.add(new Pair2<>(volumeText, labelStyle));
			textList.add(new Pair2<>(qtyText, defaultTextStyle));
		}
		// The label bitmap is sized from valueRect and vertically centred with the styler's top
		// padding as offset, then shown through mLookupValueDrawer.
		Bitmap labelBitmap = buildLabelBitmap(textList, labelStyle, valueRect,
				mLookupValueDrawer.alignOffset(ScrollableDrawer.VerticalAlign.CENTER, (int)mStyler.getTopPadding()));
		mLookupValueDrawer.setContentBitmap(labelBitmap);
		mLookupValueDrawer.drawContent(canvas);
		
		// drawBitmapRect returns the rect it drew into; that rect is stored and passed to the
		// listener.
		mLookupButtonRect = drawBitmapRect(canvas, mContext, this.mLookupButtonRect.left, this.mLookupButtonRect.top,
				this.mLookupButtonRect.width(), this.mLookupButtonRect.height(), this.mLookupBtnPaddingLeft,
				this.mLookupBtnPaddingTop, this.mLookupBtnPaddingLeft,
				this.mLookupBtnPaddingTop);
		this.mChartViewListener.setLookupButtonRect(this.mLookupButtonRect);
	}
	
	/**
	 * 根據點索引繪製走勢資料圖
	 */
	private void drawData(Canvas canvas) {
		Paint paint = this.mStyler.getWhitePaint();
		if (mUseSimpleMode) {
			paint.setStrokeWidth(1.0F);
		} else {
			paint.setStrokeWidth(2.0F);
		}
		// The point list is copied before the emptiness check, and the loops below work on this
		// copy.
		ArrayList<TickPoints> minLineList = mMinTickPosition.copyPointsList();
		if (mPricePosition == null || this.mMinTickPosition.getPointsList().size() <= 0) {
			return;
		}
		TickPoints lastTick = mMinTickPosition.getPreClosePoints();
		Point lastPricePoint = lastTick.getPricePoint();

		ArrayList<Point> pricePathPointList = new ArrayList<>();

		Path price = new Path();

		// In clock-time mode with a valid pre-close point, the line starts at the price rect's
		// left edge at pre-close height. It goes flat to the pre-close x, then flat to the first
		// tick's x, unless that tick already sits at mPreCloseX.
		if (!this.mUseFlowTime && lastTick != TickPoints.EmptyTickPoints) {
			if (lastPricePoint.x >= this.mCoordinatePriceRect.left) {
				pricePathPointList.add(new Point(this.mCoordinatePriceRect.left, lastPricePoint.y));
				pricePathPointList.add(new Point(lastPricePoint.x, lastPricePoint.y));
			}
			if (minLineList.size() > 0) {
				TickPoints firstPoint = minLineList.get(0);
				if (firstPoint != TickPoints.EmptyTickPoints) {
					if (firstPoint.getPricePoint().x != mPreCloseX) {
						pricePathPointList.add(new Point(firstPoint.getPricePoint().x, lastPricePoint.y));
					}
				}
			}
		}
		// Starting tempHigh at -1 and tempLow very high makes the first drawn L2 tick pass both
		// tests and add all four of its points.
		double tempHigh = -1;
		double tempLow = 999999999;
		int i = 0;
		boolean isExceed = false;
		// The loop walks consecutive pairs, so the last point is never a start point; it is added
		// after the loop.
		for (i = 0; i < minLineList.size() - 1; i++) {
			TickPoints startPoints = minLineList.get(i);
			TickPoints endPoints = minLineList.get(i + 1);

			if (startPoints == TickPoints.EmptyTickPoints || endPoints == TickPoints.EmptyTickPoints) {
				continue;
			}

			int startX = startPoints.getPricePoint().x;
			int startY = startPoints.getPricePoint().y;
			int endX = endPoints.getPricePoint().x;
			int endY = endPoints.getPricePoint().y;

			// Pairs lying wholly left of the visible area add nothing, and drawing stops at the
			// first pair that starts past the right edge.
			if (endX < this.mCoordinatePriceRect.left) {
				continue;
			}
			if (startX > this.mCoordinatePriceRect.right) {
				break;
			}

			// A segment crossing the left edge starts at the point interpolateY gives for that
			// edge x; in this case the start tick's own point is not added.
			if (startX < mCoordinatePriceRect.left) {
				startY = interpolateY(startX, startY, endX, endY, mCoordinatePriceRect.left);
				startX = mCoordinatePriceRect.left;
				pricePathPointList.add(new Point(startX, startY));
			} else {
				// In L2 mode, mIntradayChartData.mData.get(i) must line up index for index with
				// the point list. If both high and low exceed the previous tick's range, the path
				// goes open, high, low, close. For example, a previous high of 10.5 and low of
				// 10.2 followed by a high of 10.6 and low of 10.3 adds only the high point.
				if (mMinTickType == MinTickType.L2) {
					double high = mIntradayChartData.mData.get(i).mHigh;
					double low = mIntradayChartData.mData.get(i).mLow;

					if (high > tempHigh) {
						if (low < tempLow) {// 高低
							pricePathPointList.add(minLineList.get(i).getOpenPricePoint());
							pricePathPointList.add(minLineList.get(i).getHighPricePoint());
							pricePathPointList.add(minLineList.get(i).getLowPricePoint());
							pricePathPointList.add(minLineList.get(i).getPricePoint());
						} else {
							pricePathPointList.add(minLineList.get(i).getHighPricePoint());
						}
					} else {
						if (low < tempLow) {// 低
							pricePathPointList.add(minLineList.get(i).getLowPricePoint());
						} else {
							pricePathPointList.add(minLineList.get(i).getPricePoint());
						}
					}
					tempHigh = high;
					tempLow = low;
				} else {
					pricePathPointList.add(minLineList.get(i).getPricePoint());
				}
			}
			// A segment reaching the right edge ends at the point interpolateY gives for that
			// edge, and isExceed stops the last tick from being appended after the loop.
			if (endX >= mCoordinatePriceRect.right) {
				isExceed = true;
				endY = interpolateY(startX, startY, endX, endY, mCoordinatePriceRect.right);
				endX = mCoordinatePriceRect.right;

				pricePathPointList.add(new Point(endX, endY));
				break;
			}
		}
		if (minLineList.size() > 0 && !isExceed) {
			TickPoints lastPoint = minLineList.get(minLineList.size() - 1);
			if (lastPoint != TickPoints.EmptyTickPoints) {
				pricePathPointList.add(lastPoint.getPricePoint());
			}
		}
		for (i = 0; i < pricePathPointList.size(); i++) {
			Point point = pricePathPointList.get(i);

			if (i == 0) {
				price.moveTo(point.x, point.y);
			} else {
				price.lineTo(point.x, point.y);
			}
		}

		// The fill path copies the price line and drops down to the bottom at its last and first
		// x.
		if (pricePathPointList.size() > 0) {
			// 價格走勢區塊
			Path priceArea = new Path(price);
			priceArea.lineTo(pricePathPointList.get(pricePathPointList.size() - 1).x,
					mCoordinatePriceRect.bottom);

			priceArea.lineTo(pricePathPointList.get(0).x, mCoordinatePriceRect.bottom);
			priceArea.lineTo(pricePathPointList.get(0).x, mCoordinatePriceRect.top);

			Paint areaPaint = new Paint();
			areaPaint.setStyle(Paint.Style.FILL);

			// 取最高最低價索引
			Point highPoint = null;
			if (mIntradayChartData.mHighPriceIndex != -1) {
				TimePoint highTimePoint = mIntradayChartData.mData.get(mIntradayChartData.mHighPriceIndex);
				highPoint = this.mMinTickPosition.getPoint(highTimePoint);
			}
			if (highPoint == null) {
				highPoint = lastTick.getPricePoint();
			}

			// The int from getMarginLeft is used as a colour. The gradient keeps that colour solid
			// over the first 20% from mPriceShowEndY, then fades to colour 0, fully transparent,
			// at mPriceShowStartY.
			int heightRatio = this.mStyler.getMarginLeft();
			LinearGradient shader = new LinearGradient(0, this.mPriceShowEndY, 0, this.mPriceShowStartY,
					new int[] { heightRatio, heightRatio, 0 }, new float[] { 0.0F, 0.2F, 1.0F },
					Shader.TileMode.MIRROR);
			areaPaint.setShader(shader);
			canvas.drawPath(priceArea, areaPaint);
			canvas.drawPath(price, paint);

			// Each volume bar is a vertical line from mVolumeShowStartY to the point's volume y;
			// empty slots are skipped.
			if (this.mProductHasVolume) {
				Paint volumePaint = new Paint();
				volumePaint.setAntiAlias(true);
				volumePaint.setStrokeWidth(1.0F);
				volumePaint.setColor(this.mStyler.getMarginRight());
				for (TickPoints points : minLineList) {
					if (points != TickPoints.EmptyTickPoints) {
						canvas.drawLine(points.getVolumePoint().x,
								mVolumeShowStartY,
								points.getVolumePoint().x,
								points.getVolumePoint().y, volumePaint);
					}
				}
			}
		}
	}
	
	/**
	 * 繪製最高價與最低價標記
	 */
	private void drawHighLow(Canvas canvas) {
		if (mIntradayChartData == null || mMinTickPosition == null) {
			return;
		}
		String highPriceString = mIntradayChartData.mHighPrice;
		double highPrice = DataConstants.INVALID_VALUE;
		String lowPriceString = mIntradayChartData.mLowPrice;
		double lowPrice = DataConstants.INVALID_VALUE;
		boolean highPriceValid = false;
		boolean lowPriceValid = false;
		TimePoint highPoint = null;
		TimePoint lowPoint = null;

		if (mIntradayChartData.mHighPriceIndex != -1) {
			int index = mIntradayChartData.mHighPriceIndex;
			highPoint = mIntradayChartData.mData.get(index);
			if (highPoint != TimePoint.Empty) {
				try {
					highPrice = Double.parseDouble(highPriceString);
					highPriceValid = true;
				} catch (Exception e) {
					highPriceValid = false;
					logger.error("<CHART>Server data [high] parse error, exception msg=[{}]", e.getMessage());
				}
			} else {
				highPriceValid = false;
			}
		} else {
			highPriceValid = false;
		}
		if (mIntradayChartData.mLowPriceIndex != -1) {
			int index = mIntradayChartData.mLowPriceIndex;
			lowPoint = mIntradayChartData.mData.get(index);
			if (lowPoint != TimePoint.Empty) {
				try {
					lowPrice = Double.parseDouble(lowPriceString);
					lowPriceValid = true;
				} catch (Exception e) {
					lowPriceValid = false;
					logger.error("<CHART>Server data [low] parse error, exception msg=[{}]", e.getMessage());
				}
			} else {
				lowPriceValid = false;
			}
		} else {
			lowPriceValid = false;
		}

		if (highPriceValid) {
			// getPoint returns null for a tick that has no stored point, and then no marker is
			// drawn.
			Point highMarkPoint = mMinTickPosition.getPoint(highPoint);
			if (highMarkPoint != null && highPoint != TimePoint.Empty) {
				Point endMarkPoint = new Point(highMarkPoint);
				// The high can exceed the tick's close price; the stroke then runs from the close
				// y to the high y, and the arrow sits at the high's y.
				if (highPrice > highPoint.mPrice) {
					endMarkPoint.y = mPricePosition.isPriceInRange(highPrice);

					Paint linePaint = mStyler.getWhitePaint();
					if (mUseSimpleMode) {
						linePaint.setStrokeWidth(1.0F);
					} else {
						linePaint.setStrokeWidth(2.0F);
					}
					canvas.drawLine(highMarkPoint.x, highMarkPoint.y, endMarkPoint.x,
							endMarkPoint.y, linePaint);
				}
				if (!mUseSimpleMode) {
					int padding = this.mStyler.getSpacing();
					FrameTriangleStyle markStyle = this.mStyler.getInfo1();
					markStyle.setPadding(padding, 0, padding, 0);
					markStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.BOTTOM);
					Rect bounds = ArrowDrawer.getOffsetBounds(markStyle, endMarkPoint.x, endMarkPoint.y,
							highPriceString);
					// The label flips to right alignment when its left-aligned bounds plus 2 px
					// would pass the price rect's right edge; for example, bounds.right = right -
					// 1 gives right + 1, which triggers the flip.
					int boundaryRightOffset = 2;
					if ((bounds.right + boundaryRightOffset) > mCoordinatePriceRect.right) {
						markStyle.setAlignment(HorizontalAlignment.RIGHT, VerticalAlignment.BOTTOM);
						ArrowDrawer.drawArrow(canvas, markStyle, endMarkPoint.x,
								endMarkPoint.y, highPriceString);
					} else {
						ArrowDrawer.drawArrow(canvas, markStyle, endMarkPoint.x,
								endMarkPoint.y, highPriceString);
					}
				}
			}
		}

		if (lowPriceValid) {
			Point lowMarkPoint = mMinTickPosition.getPoint(lowPoint);
			if (lowMarkPoint != null && lowPoint != TimePoint.Empty) {
				Point endMarkPoint = new Point(lowMarkPoint);

				// Mirrors the high case: the stroke reaches down to the low's y, and the label
				// uses info2 with top alignment so it sits below the point.
				if (lowPrice < lowPoint.mPrice) {
					endMarkPoint.y = mPricePosition.isPriceInRange(lowPrice);

					Paint linePaint = mStyler.getWhitePaint();
					if (mUseSimpleMode) {
						linePaint.setStrokeWidth(1.0F);
					} else {
						linePaint.setStrokeWidth(2.0F);
					}
					canvas.drawLine(lowMarkPoint.x, lowMarkPoint.y, endMarkPoint.x,
							endMarkPoint.y, linePaint);
				}

				if (!mUseSimpleMode) {
					int padding = this.mStyler.getSpacing();
					FrameTriangleStyle markStyle = this.mStyler.getInfo2();
					markStyle.setPadding(padding, 0, padding, 0);
					markStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.TOP);
					Rect bounds = ArrowDrawer.getOffsetBounds(markStyle, endMarkPoint.x, endMarkPoint.y,
							lowPriceString);
					int boundaryRightOffset = 2;
					if ((bounds.right + boundaryRightOffset) > mCoordinatePriceRect.right) {
						markStyle.setAlignment(HorizontalAlignment.RIGHT, VerticalAlignment.TOP);
						ArrowDrawer.drawArrow(canvas, markStyle, endMarkPoint.x,
								endMarkPoint.y, lowPriceString);
					} else {
						ArrowDrawer.drawArrow(canvas, markStyle, endMarkPoint.x,
								endMarkPoint.y, lowPriceString);
					}
				}
			}
		}
	}
	
	//ex:10、15、30、60：單frame內資料筆數(用於計算Frame)
	public abstract String getCalculateFrameString();
	
	//清除快取資料
	public abstract boolean clearCacheBitmap();
	
	/**
	 * Called by rebuildPositions each time the scales are rebuilt, before isInBand and
	 * rescalePrice adjust the new scale.
	 */
	public abstract PriceSeries createPricePosition();
	
	//重置價格尺規
	public abstract void rescalePrice();
	
	/**
	 * 儲存將解析要繪製的當日資料<br>
	 */
	private boolean applyChartData(Object mData) {
		boolean isPriceOut = false;
		if (mIntradayChartData != null && this.mPricePosition != null) {
			double upY = this.mPricePosition.getTopY();
			double downY = this.mPricePosition.getBottomY();
			// For example, a scale top of 110 with a new up limit of 112 forces a rebuild.
			if (((TradeDay) mData).mUpLimit > upY || ((TradeDay) mData).mDownLimit < downY) {
				isPriceOut = true;
			}
		}
		if (mIntradayChartData != null 
				&& mIntradayChartData.mPreClose == ((TradeDay) mData).mPreClose 
				&& mIntradayChartData.mOpenPrice == ((TradeDay) mData).mOpenPrice
				&& isPriceOut == false) {
			//只copy資料
			mIntradayChartData.copyFrom((TradeDay) mData);
			return false;
		}
		
		// On the first call the argument itself becomes the held object, so the copyFrom below
		// copies it onto itself.
		if (mIntradayChartData == null) {
			mIntradayChartData = (TradeDay) mData;
		}
		//計算並重建座標
		mIntradayChartData.copyFrom((TradeDay) mData);
		rebuildPositions();
		//昨收無效時改取開盤價來處理昨收位置
		double preClosePrice = mIntradayChartData.mPreClose == DataConstants.INVALID_VALUE.doubleValue() ? mIntradayChartData.mOpenPrice : mIntradayChartData.mPreClose;
		//昨收不為非數值，計算點索引
		if (preClosePrice != DataConstants.INVALID_VALUE.doubleValue()) {
			int preCloseVolume = mVolumePosition.toY(0);
			int preClosePriceY = mPricePosition.isPriceInRange(preClosePrice);
			Point closePricePoint = new Point(mPreCloseX, preClosePriceY);
			Point closeVolumePoint = new Point(mPreCloseX, preCloseVolume);
			mMinTickPosition.setPreClosePoints(new TickPoints(closePricePoint, closeVolumePoint));
		} else {
			mMinTickPosition.setPreClosePoints(TickPoints.EmptyTickPoints);
		}
		
		return true;
	}

	/**
	 * 更新資料
	 */
	private void refreshData(Object mData) {
		updateData(mData);
		
		ArrayList<TimePoint> timePointList = new ArrayList<>(((TradeDay) mData).mData);
		mMinTickPosition.resizePoints(mIntradayChartData.mBarCount);
		//如果線位Clear cache, 則需要重算線價格
		boolean isClear = clearCacheBitmap();
		if (isClear) {
			rescalePrice();
		}
		boolean isChange = updateVolumeRange(timePointList);
		boolean isLayoutChange = updateLayout(mProductHasVolume, getCalculateFrameString(), mCalculateFrameTimeString);
		if (isLayoutChange) {
			updateTimeRange();
		}
		if (isClear || isChange || isLayoutChange) {
			//當有變動時才需要重算
			rebuildTickPoints();
		}
		addTickPoints(timePointList);
		
		if (mIsLookupMode) {
			// A crosshair on the last node moves to the newest largest x index, so it keeps
			// tracking the latest tick.
			if (isLookupLastNode) {
				mLookupX = this.mMinTickPosition.getMaxXIndex();
			}
			processLookup(mIsLookupMode, mLookupX, mLookupY);
		}
	}
	
	/**
	 * After this, the drawing routines return early or draw nothing until new data is applied.
	 */
	private void clearState() {
		this.mIsLookupMode = false;
		isLookupLastNode = false;
		mPricePosition = null;
		mVolumePosition = null;
		mTimeRangePosition = null;
		mIntradayChartData = null;
		mLookupMinTickData = null;
		
		mMinTickPosition = new TickPointsIndex();
	}
	
	/**
	 * 設定長按焦點模式
	 */
	private boolean setLookupMode(boolean isLookup, int x, int y) {
		if(isLookup){
			mIsLookupMode = findLookupTick(x, y);
		}else{
			mIsLookupMode = isLookup;
		}
		return mIsLookupMode;
	}
	
	/**
	 * 根據點索引更新點坐標
	 */
	private boolean relayoutPositions() {
		// Refits every existing scale to the new pixel ranges only when updateLayout reports a
		// change, then recomputes all points; scales that are still null are skipped.
		boolean isLayoutChange = updateLayout(mProductHasVolume, mCalculateFramePriceOrVolumeString,
				mCalculateFrameTimeString);
		if (isLayoutChange) {
			if (this.mTimeRangePosition != null) {
				this.mTimeRangePosition.layoutPositions(mTimeRealShowStartX, mTimeRealShowEndX,
						mStyler.getPadding(), mPreCloseX, mAfterCloseX);
			}
			if (this.mPricePosition != null) {
				this.mPricePosition.setRange(mPriceShowStartY, mPriceShowEndY);
				this.clearCacheBitmap();
				this.rescalePrice();
			}
			if (mVolumePosition != null) {
				this.mVolumePosition.setYRange(mVolumeShowStartY, mVolumeShowEndY);
			}
			rebuildTickPoints();
		}
		return isLayoutChange;
	}

	/**
	 * 計算長按焦點在資料序列的點索引
	 */
	private boolean findLookupTick(int x, int y) {
		// Only the x coordinate picks the tick; the y argument is not used, and mLookupY is
		// recomputed from the tick's price. This needs mIntradayChartData to be set. mLookupX is
		// updated even when no tick is found.
		mLookupX = this.mMinTickPosition.findNearestXIndex(x);
		int maxXIndex = mMinTickPosition.getMaxXIndex();
		if (this.mLookupX == maxXIndex) {
			isLookupLastNode = true;
		} else {
			isLookupLastNode = false;
		}
		Integer position = this.mMinTickPosition.getIndexAt(this.mLookupX);
		// The x index maps to a data index, which must be inside the current data list.
		if (position != null && position < this.mIntradayChartData.mData.size()) {
			int index = position;
			TimePoint lookupTick = this.mIntradayChartData.mData.get(index);
			if (lookupTick != null) {
				this.mLookupMinTickData = lookupTick;
				this.mLookupY = this.mPricePosition.isPriceInRange(lookupTick.mPrice);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Computes and stores pixel points for the incoming ticks, using the scales as they are now.
	 * In clock-time mode the flags fromA1 and babyMadeA2 are passed to getPosition. They are
	 * seeded from the tick just before the first incoming one: its x equal to mAfterCloseX sets
	 * both, otherwise only fromA1 is set. After each position, fromA1 becomes true, and babyMadeA2
	 * becomes true once a position reports after-close time; no step in this loop resets either.
	 */
	private void addTickPoints(ArrayList<TimePoint> minTickList) {
		if (mTimeRangePosition == null) {
			return;
		}
		
		int movingIndex = 0;
		boolean fromA1 = false; //用以指示該時間是否從前一個tick的時間為A1轉換而來
		boolean babyMadeA2 = false; //用以防止A2從B1轉換而成
		if (minTickList.size() > 0) {
			// The first incoming tick's mIndex is its position in the held data, which is used to
			// look up the preceding tick.
			TimePoint lastTimePoint = minTickList.get(0);
			if (lastTimePoint != TimePoint.Empty && lastTimePoint != null) {
				movingIndex = lastTimePoint.mIndex;
				if (movingIndex > 0) {
					TimePoint preTimePoint = this.mIntradayChartData.mData.get(movingIndex - 1);
					if (preTimePoint != TimePoint.Empty && preTimePoint != null) {
						Point point = this.mMinTickPosition.getPoint(preTimePoint);
						if (point.x == mAfterCloseX) {
							fromA1 = true;
							babyMadeA2 = true;
						} else {
							fromA1 = true;
						}
					}
				}
			}
		}
	
		for (int i = 0; i < minTickList.size(); i++) {
			TimePoint tick = minTickList.get(i);
			if (tick == TimePoint.Empty || null == tick) {
				continue;
			}
			TickPoints tickPoints = new TickPoints();
			double volume = tick.mVolume;
			XPosition xPos;
			// Flow-time mode positions a tick by i, its position within minTickList.
			if (mUseFlowTime) { //流程圖模式
				xPos = this.mTimeRangePosition.getTickPosition(i,
						mTimeRealShowStartX, tick.mTimeValue);
			} else {
				xPos = this.mTimeRangePosition.getPosition(tick.mTimeValue, fromA1, babyMadeA2);
			}
			if (null != xPos) {
				if (xPos.isAfterCloseTime()) { //如果需算出是否為A2
					fromA1 = true;
					babyMadeA2 = true;
				} else {
					fromA1 = true;
				}
			}
			int xPoint = xPos.getX();
			tickPoints.setPricePoint(xPoint, this.mPricePosition.isPriceInRange(tick.mPrice));
			tickPoints.setVolumePoint(xPoint, this.mVolumePosition.toY(volume));
			
			// L2 ticks also store the high, low and open y values at the same x for drawData's
			// path.
			if (mMinTickType == MinTickType.L2) {
				int highPoint = this.mPricePosition.isPriceInRange(tick.mHigh);
				int lowPoint = this.mPricePosition.isPriceInRange(tick.mLow);
				int openPoint = this.mPricePosition.isPriceInRange(tick.mOpen);
				tickPoints.setHighPricePoint(xPoint, highPoint);
				tickPoints.setLowPricePoint(xPoint, lowPoint);
				tickPoints.setOpenPricePoint(xPoint, openPoint);
			}
			
			this.mMinTickPosition.putPoint(tick, tickPoints);
		}
	}
	
	/**
	 * Only raises the maximum volume and never lowers it; when it grows, the volume grid is
	 * rebuilt and true is returned so the caller recomputes all points.
	 */
	private boolean updateVolumeRange(ArrayList<TimePoint> timePointList) {
		if (mTimeRangePosition == null || timePointList == null) {
			return false;
		}
		boolean change = false;
		for (TimePoint point : timePointList) {
			if (point == null || point == TimePoint.Empty) {
				continue;
			}
			double volume = point.mVolume;
			if (mVolumePosition.getMaxVolume() < volume) {
				mVolumePosition.setMaxVolume(volume);
				change = true;
			}
		}
		if (change) {
			buildVolumeGrid();
		}
		return change;
	}
	
	/**
	 * Fills mGridVolume only in SEPARATE mode; in any other mode it stays an empty map, so no
	 * volume lines are drawn. The line count is the styler's top padding times 4, truncated. The
	 * pixel span divided by that count gives the spacing, and the formatter's spread picks a value
	 * step. Values step, 2·step and so on are added while they stay below the end volume; for
	 * example, an end volume of 1000 with a step of 250 gives 250, 500 and 750. A step of 0 leaves
	 * the map empty.
	 */
	private void buildVolumeGrid() {
		this.mGridVolume = new LinkedHashMap<Double, String>();
		if (this.mStyler.getPriceRange() == DrawModes.DrawMode.SEPARATE) {
			double volumeMax = mVolumePosition.getEndYVolume();
			float margin = this.mStyler.getTopPadding();
			int lines = (int) (margin * 4.0F);
			float diff = mVolumeShowStartY - mVolumeShowEndY;
			double interval = diff / lines;
			double unit2 = mVolumePosition.getEndYVolume() / interval;
			
			double step = this.mFormatter.spread(unit2, this.mVolumePosition.getMaxVolume());
			if (step == 0) {
				return;
			}
			double value = step;
			while(true){
				if(value >= volumeMax){
					break;
				}
				String scale = this.mFormatter.formatPercent(value);
				this.mGridVolume.put(value, scale);
				value = value + step;
			}
		}
	}
	
	/**
	 * Recomputes the pre-close point and then every stored point from the held data, using the
	 * current scales and time mapper. For each index, copies of the old points get new coordinates
	 * and are stored under the tick with putPoint. The held data must be at least as long as the
	 * point list, and the A1/A2 flags run from false through the whole list just as in
	 * addTickPoints.
	 */
	private void rebuildTickPoints() {
		//昨收點座標
		if (mPricePosition != null) {
			//昨收無效時改取開盤價來處理昨收位置
			double preClosePrice = mIntradayChartData.mPreClose == DataConstants.INVALID_VALUE.doubleValue() ? mIntradayChartData.mOpenPrice : mIntradayChartData.mPreClose;
			//昨收不為非數值，計算點索引
			if (preClosePrice != DataConstants.INVALID_VALUE.doubleValue()) {
				int preClosePriceY = this.mPricePosition.isPriceInRange(preClosePrice);
				int preCloseVolume = mVolumePosition.toY(0);
				Point closePricePoint = new Point(mPreCloseX, preClosePriceY);
				Point closeVolumePoint = new Point(mPreCloseX, preCloseVolume);
				mMinTickPosition.setPreClosePoints(new TickPoints(closePricePoint, closeVolumePoint));
			} else {
				mMinTickPosition.setPreClosePoints(TickPoints.EmptyTickPoints);
			}
		}
		
		Vector<TickPoints> points = mMinTickPosition.getPointsList();
		if (mIntradayChartData != null) {
			ArrayList<TimePoint> minTickList = new ArrayList<>(mIntradayChartData.mData);
			boolean fromA1 = false, babyMadeA2 = false;
			for (int i = 0; i < points.size(); i++) {
				TickPoints tickPoints = points.get(i);
				TimePoint mTick = minTickList.get(i);
				if (mTick == null || mTick == TimePoint.Empty) {
					continue;
				}
				XPosition xPos;
				if (mUseFlowTime) { //流程圖模式
					xPos = this.mTimeRangePosition.getTickPosition(i,
							mTimeRealShowStartX, mTick.mTimeValue);
				} else {
					xPos = this.mTimeRangePosition.getPosition(mTick.mTimeValue, fromA1, babyMadeA2);
				}
				if (null != xPos) {
					if (xPos.isAfterCloseTime()) { //如果需算出是否為A2
						fromA1 = true;
						babyMadeA2 = true;
					} else {
						fromA1 = true;
					}
				}
				if (mMinTickType == MinTickType.L2) {
					Point rawPricePoint = new Point(tickPoints.getPricePoint());
					Point rawVolumePoint = new Point(tickPoints.getVolumePoint());
					Point rawHighPricePoint = new Point(tickPoints.getHighPricePoint());
					Point rawLowPricePoint = new Point(tickPoints.getLowPricePoint());
					Point rawOpenPricePoint = new Point(tickPoints.getOpenPricePoint());
					TickPoints newTickPoints = new TickPoints(rawPricePoint, rawVolumePoint, rawHighPricePoint, rawLowPricePoint, rawOpenPricePoint);
					int xPoint = xPos.getX();
					rawPricePoint.x = xPoint;
					rawPricePoint.y = this.mPricePosition.isPriceInRange(mTick.mPrice);
					rawVolumePoint.x = rawPricePoint.x;
					rawVolumePoint.y = this.mVolumePosition.toY(mTick.mVolume);
					rawHighPricePoint.x = xPos.getX();
					rawHighPricePoint.y = this.mPricePosition.isPriceInRange(mTick.mHigh);
					rawLowPricePoint.x = xPos.getX();
					rawLowPricePoint.y = this.mPricePosition.isPriceInRange(mTick.mLow);
					rawOpenPricePoint.x = xPos.getX();
					rawOpenPricePoint.y = this.mPricePosition.isPriceInRange(mTick.mOpen);
					
					this.mMinTickPosition.putPoint(mTick, newTickPoints);
				} else {
					Point rawPricePoint = new Point(tickPoints.getPricePoint());
					Point rawVolumePoint = new Point(tickPoints.getVolumePoint());
					TickPoints newTickPoints = new TickPoints(rawPricePoint, rawVolumePoint);
					rawPricePoint.x = xPos.getX();
					rawPricePoint.y = this.mPricePosition.isPriceInRange(mTick.mPrice);
					rawVolumePoint.x = rawPricePoint.x;
					rawVolumePoint.y = this.mVolumePosition.toY(mTick.mVolume);
					
					this.mMinTickPosition.putPoint(mTick, newTickPoints);
				}
			}
		}
	}
	
	/**
	 * Rebuilds all scales for new data. The layout is updated with a fixed "10" frame string and
	 * the time mapper is refreshed. A new price scale is banded around the previous close, or the
	 * open price when the previous close is invalid, together with the up and down limits, then
	 * the cache is cleared and the price rescaled. Finally a new volume scale is built for the
	 * current volume pixel range.
	 */
	private void rebuildPositions() {
		//更新長寬
		updateLayout(mProductHasVolume, "10", mCalculateFrameTimeString);
		updateTimeRange();
		//將上下限重套變成同一把尺，並執行layout，重新計算圖的端點座標
		this.mPricePosition = createPricePosition();
		//載入資料，若價格超過最大範圍則將該價格端點與漲停或是跌停的值放入
		if (mIntradayChartData.mPreClose != DataConstants.INVALID_VALUE.doubleValue()) {
			mPricePosition.isInBand(mIntradayChartData.mPreClose, 
					mIntradayChartData.mUpLimit, mIntradayChartData.mDownLimit);
		} else if (mIntradayChartData.mOpenPrice != DataConstants.INVALID_VALUE.doubleValue()) {
			mPricePosition.isInBand(mIntradayChartData.mOpenPrice, 
					mIntradayChartData.mUpLimit, mIntradayChartData.mDownLimit);
		}
		this.clearCacheBitmap();
		//更換上下限會重算
		this.rescalePrice();
		//上下限同步化 量軸
		mVolumePosition = new VolumeScale(mVolumeShowStartY, mVolumeShowEndY);
	}
	
	/**
	 * A new mapper is built unless mTradeTime.equals reports it equal to the current mapper.
	 * Flow-time mode spreads ticks over the full price width using mFlowTimeTickSize. Clock-time
	 * mode starts at mPreCloseX, the left edge plus mTimeOffsetX, and insets the drawn range by 10
	 * px at each end. For example, left 50, offset 20 and after-close 500 give a pre-close x of
	 * 70, a start of 80 and an end of 490.
	 */
	private void updateTimeRange() {
		if (!mIntradayChartData.mTradeTime.equals(this.mTimeRangePosition)) {
			this.mTimeRangePosition = new TradeTimeXMapper(mIntradayChartData.mTradeTime);
			if (this.mUseFlowTime) {
				this.mPreCloseX = mCoordinatePriceRect.left;
				this.mTimeRealShowStartX = mCoordinatePriceRect.left;
				this.mTimeRealShowEndX = mCoordinatePriceRect.right;
				this.mTimeRangePosition.computeTickPixel(mTimeRealShowStartX, mTimeRealShowEndX, mFlowTimeTickSize);
			} else {
				this.mPreCloseX = mCoordinatePriceRect.left + mTimeOffsetX;
				this.mTimeRealShowStartX = mPreCloseX + 10;
				this.mTimeRealShowEndX = mAfterCloseX - 10;
				this.mTimeRangePosition.layoutPositions(mTimeRealShowStartX, mTimeRealShowEndX,
						mStyler.getPadding(), mPreCloseX, mAfterCloseX);
			}
		}
	}
}
