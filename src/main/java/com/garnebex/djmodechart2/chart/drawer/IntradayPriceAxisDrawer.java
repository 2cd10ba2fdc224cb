/*
 * Computes and draws the price axis of an intraday chart. It fits the visible price range around
 * the previous close (or the open) and the day's high and low, then builds a map of rounded grid
 * prices and labels. The map steps up and down from that reference price and stops at the up and
 * down limits, and the drawing step reads lines and labels from it. Each overridden hook calls a
 * private step: clearCacheBitmap refits the range and reports whether it moved, releaseDrawers
 * rebuilds mGridPrice and mPreCloseMarkPrice, drawGridLines draws them, and getMarkLabel returns
 * the widest label. The shared mFormatter keeps state, so each getValue reads the step set by the
 * updateRange call just before it, and drawing shows whatever grid the last rebuild left.
 */
package com.garnebex.djmodechart2.chart.drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import app.chart.ChartSettings;
import app.chart.ChartStyle;
import app.chart.PriceFormatter;
import app.chart.data.TradeDay;
import app.draw.TextDrawer;
import price.step.PriceLimitCalculator;
import app.chart.style.api.DefaultTextStyle;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.TickIndicator;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djmodechart2.chart.ChartStateListener;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.ChartDataAgentWrapperInterface;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.ChartVisibilityState;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.SubChartDataSet;

import dj.util.Triple;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IntradayPriceAxisDrawer extends IntradayChartDrawer {

	private static final Logger logger = LoggerFactory.getLogger(IntradayPriceAxisDrawer.class);

	//是否將參考商品的價格範圍併入座標軸,此參數預設開啟
	private boolean mEnableIntegrateOddWholeAxis = true;

	public IntradayPriceAxisDrawer(Context context, View hostView, ChartStyle chartStyle, ChartSettings settings,
									PriceFormatter formatter,ChartStateListener callback,boolean isForWeb,
								   AbsTrendChartDrawerCallBack trendChartCallback, boolean isTwoPartMode, boolean useStartIndex,
                                   int volumeLineNum, MinTickType futurePriceDiffType, StockDetail stockDefinition,
                                   SubChartDataSet subChartDataSet, ChartVisibilityState visibilityState,
                                   boolean useFlowTime, TradeDay data, boolean isSmartPhone, ChartDataAgentWrapperInterface chartDataAgent) {
		super(context,hostView, chartStyle,settings,formatter,callback,isForWeb,trendChartCallback,
				isTwoPartMode, useStartIndex, volumeLineNum, futurePriceDiffType, stockDefinition,
                subChartDataSet, visibilityState, useFlowTime, data,isSmartPhone, chartDataAgent);
	}

	/**
	 * drawOldData becomes drawPriceGrid's isPreMarket flag, so passing true draws only the
	 * previous-close line and no grid labels.
	 */
	@Override
	protected void drawGridLines(Canvas canvas,boolean drawOldData){
		drawPriceGrid(canvas,drawOldData);
	}

	/**
	 * Returns true only when resetState actually moved the axis edges, so the caller knows a
	 * redraw is due. It also refreshes the formatter's range as a side effect.
	 */
	@Override
	public boolean clearCacheBitmap() {
		return resetState();
	}

	/**
	 * Rebuilds the price grid rather than releasing anything. It reads the top and bottom from
	 * mPricePosition, so it relies on the range already being fitted, and it may push those edges
	 * out to the outermost grid line.
	 */
	@Override
	public void releaseDrawers() {
		buildVolumeGrid();
	}

	/**
	 * Returns the widest label text across the previous-close mark, the price grid and the volume
	 * grid, not a single mark.
	 */
	@Override
	public String getMarkLabel() {
		return rebuildTickPoints();
	}

	//判斷是否需要重繪
	private boolean resetState() {
		boolean isReset = false;
		if (mIntradayChartData == null || mPricePosition == null) {
			return isReset;
		}
		int nLowIndex = mIntradayChartData.mLowPriceIndex;
		int nHighIndex = mIntradayChartData.mHighPriceIndex;
		double preClose = mIntradayChartData.mPreClose;
		// Falling back to the opening price lets a symbol without a previous close still get an
		// axis centred on its open.
		if (preClose == DataConstants.INVALID_VALUE) {
			preClose = mIntradayChartData.mOpenPrice;
		}
		// span is the formatter's step for the edges as they are before this call changes them,
		// and every margin below is a multiple of it.
		double span = updateLayout();
		if (nLowIndex == -1 && nHighIndex == -1 && preClose != DataConstants.INVALID_VALUE) {
			boolean isCDP = (mTrendChartParam != null &&
					mTrendChartParam.getMainChart().getMid() == TickIndicator.CDP.getMid());
			if (mTrendChartParam != null && mChartDataAgentWrapper != null && isCDP) {
				Pair2<Double, Double> price = mChartDataAgentWrapper.getValueRange(mTrendChartParam.getMainChart().getMid());
				if (price != null) {
					// For the CDP main chart the band follows the indicator's own value range
					// padded by a tenth of a step: range (105, 95) with span 0.5 gives top 105.05
					// and bottom 94.95.
					mPricePosition.isHighInRange(price.first + span * 0.1);
					mPricePosition.setDownPrice(price.second - span * 0.1);
				} else {
					// With no indicator range the band is two steps each side of the reference
					// price: preClose 100 and span 0.5 give top 101 and bottom 99.
					mPricePosition.isHighInRange(preClose + 2 * span);
					mPricePosition.setDownPrice(preClose - 2 * span);
				}
			} else {
				mPricePosition.isHighInRange(preClose + 2 * span);
				mPricePosition.setDownPrice(preClose - 2 * span);

				// For the reference-product chart, the band just set is widened to take in the
				// second and third of the wrapper's last values and padded by two steps again.
				// This branch does not consult mEnableIntegrateOddWholeAxis.
				boolean isUnderlying = (mTrendChartParam != null && mTrendChartParam.getMainChart().getMid() == TickIndicator.RefProduct.getMid());
				if (isUnderlying && mChartDataAgentWrapper != null) {
					Triple<Double, Double, Double> otherPrice = mChartDataAgentWrapper.getLastValues();
					double top = Math.max(mPricePosition.getTopY(), otherPrice.get2().doubleValue());
					double bottom = Math.min(mPricePosition.getBottomY(), otherPrice.get3().doubleValue());
					mPricePosition.isHighInRange(top + 2 * span);
					mPricePosition.setDownPrice(bottom - 2 * span);
				}
			}
			isReset = true;
		} else if (nLowIndex != -1 || nHighIndex != -1) {
			boolean isUpModify = false;
			boolean isDownModify = false;
			try {
				double highPrice,lowPrice;
				// High and low arrive as strings. If either fails to parse, the catch leaves both
				// flags false and the method returns false without touching the edges.
				highPrice = Double.parseDouble(mIntradayChartData.mHighPrice);
				lowPrice = Double.parseDouble(mIntradayChartData.mLowPrice);
				boolean isUnderlying = (mTrendChartParam != null && mTrendChartParam.getMainChart().getMid() == TickIndicator.RefProduct.getMid());

				// When integration is on and the main chart is the reference product, the high and
				// low widen to include the wrapper's second and third last values.
				if (mEnableIntegrateOddWholeAxis && isUnderlying && mChartDataAgentWrapper != null) {
					Triple<Double, Double, Double> otherPrice = mChartDataAgentWrapper.getLastValues();
					highPrice = Math.max(highPrice, otherPrice.get2().doubleValue());
					lowPrice = Math.min(lowPrice, otherPrice.get3().doubleValue());
				}
				boolean isCDP = (mTrendChartParam != null && mTrendChartParam.getMainChart().getMid() == TickIndicator.CDP.getMid());
				// The CDP range can only widen the high and low: a value inside them is ignored.
				if (mTrendChartParam != null && mChartDataAgentWrapper != null && isCDP) {
					if (AppDebug.isLogEnabled()) {
						logger.debug("calculate Price before: ({}, {})", highPrice, lowPrice);
					}
					Pair2<Double, Double> price = mChartDataAgentWrapper.getValueRange(mTrendChartParam.getMainChart().getMid());
					if (price != null) {
						if (price.first > highPrice) {
							highPrice = price.first;
						}
						if (price.second < lowPrice) {
							lowPrice = price.second;
						}
					}
					if (AppDebug.isLogEnabled()) {
						logger.debug("calculate Price after adjust: ({}, {})", highPrice, lowPrice);
					}
				}
				// The edges are captured before being set, so the comparison below catches any
				// move, including the margin changing with span. For example, high 102, low 98.5
				// and span 0.5 give top 102.05 and bottom 98.45.
				double prevTop = mPricePosition.getTopY();
				double prevBottom = mPricePosition.getBottomY();
				mPricePosition.isHighInRange(highPrice + 1.0 * span * 0.1);
				mPricePosition.setDownPrice(lowPrice - 1.0 * span * 0.1);
				isUpModify = prevTop != mPricePosition.getTopY();
				isDownModify = prevBottom != mPricePosition.getBottomY();
			} catch (Exception exp) {
				logger.error(exp.getMessage());
			}
			// A redraw is requested only when the top or bottom actually moved.
			isReset = (isUpModify || isDownModify);
		}
		return isReset;
	}

	//更新分線詳細度，並計算出價格之間的差額
	private double updateLayout() {
		// markHeight is in pixels. Multiplying it by the price per pixel gives the smallest price
		// gap that keeps two labels from overlapping, e.g. 20 px × 0.01 = 0.2.
		int markHeight = TextDrawer.measureTextHeight(mStyler.getFont1()); //測量出具體的高度
		double finalPreClose = mIntradayChartData.mPreClose;

		double top = mPricePosition.getTopY();
		double bottom = mPricePosition.getBottomY();
		double minDif = markHeight * mPricePosition.getPerPixelPrice(); //去正規化
		// US symbols use the previous close's decimal places, with a floor of 2: 12.5 prints as
		// "12.5", giving 1, which is raised to 2, while 12.345 gives 3. FX symbols use the
		// symbol's precision, and other markets pass -1.
		if (mSymbolInfo != null && mSymbolInfo.getMarket() == Exchange.US) {
			int nextPrecision = countDecimalPlaces(String.valueOf(mIntradayChartData.mPreClose));
			if (nextPrecision < 2) {
				nextPrecision = 2;
			}
			mFormatter.updateRange(top, bottom, mMaxLineNum, minDif, nextPrecision);
		} else if (mSymbolInfo != null && mSymbolInfo.getMarket() == Exchange.FX) {
			mFormatter.updateRange(top, bottom, mMaxLineNum, minDif, mSymbolInfo.getPrecision());
		} else {
			mFormatter.updateRange(top, bottom, mMaxLineNum, minDif,-1);
		}

		// Read right after updateRange, so it is the step for the range just handed over.
		return mFormatter.getValue();
	}

	//計算出小數點後的位數
	private static  int countDecimalPlaces(String value){
		int precision = 0;
		int seq = value.indexOf(".",0);
		if(seq != -1){
			precision = value.length() - (seq + 1);
		}
		return precision;
	}

	//設置網格
	private void buildVolumeGrid() {
		mGridPrice = new LinkedHashMap<Double, String>();
		mPreCloseMarkPrice = PriceFormatter.InvalidPricePair;
		if (mPricePosition == null) {
			return;
		}

		double preClose = mIntradayChartData.mPreClose;
		if (preClose == DataConstants.INVALID_VALUE) {
			preClose = mIntradayChartData.mOpenPrice;
		}
		if (preClose == DataConstants.INVALID_VALUE) {
			return;
		}
		// Formats the reference price with up to 6 digits at the current pixel resolution, falling
		// back to the raw double text when the formatter gives the invalid pair.
		mPreCloseMarkPrice = mFormatter.formatWithDigits(preClose, mPricePosition.getPerPixelPrice(), 6, false);
		if (mPreCloseMarkPrice == PriceFormatter.InvalidPricePair) {
			mPreCloseMarkPrice = Pair2.of(preClose, String.valueOf(preClose));  // 保存昨收價格
		}

		int markHeight = TextDrawer.measureTextHeight(mStyler.getFont1());  //測量出具體的高度
		double vMaxValue, vMinValue, vAccuracy;
		// Raw step is range divided by line count: top 110, bottom 90 and 4 lines give 5.
		vAccuracy = (mPricePosition.getTopY() - mPricePosition.getBottomY()) / mMaxLineNum;
		vMaxValue = mPricePosition.getTopY();

		boolean isUnderlying = (mTrendChartParam != null && mTrendChartParam.getMainChart().getMid() == TickIndicator.RefProduct.getMid());
		Triple<Double, Double, Double> otherPrice = null;
		// otherPrice is kept for the downward pass, which uses it to lower its bound as well.
		if (mEnableIntegrateOddWholeAxis && isUnderlying && mChartDataAgentWrapper != null) {
			otherPrice = mChartDataAgentWrapper.getLastValues();
			vMaxValue = Math.max(mPricePosition.getTopY(), otherPrice.get2().doubleValue());
			vMinValue = Math.min(mPricePosition.getBottomY(), otherPrice.get3().doubleValue());
			vAccuracy = (vMaxValue - vMinValue) / mMaxLineNum;
		}

		double minDif = markHeight * mPricePosition.getPerPixelPrice();
		if (mSymbolInfo != null && mSymbolInfo.getMarket() == Exchange.US) {
			int nextPrecision = countDecimalPlaces(String.valueOf(mIntradayChartData.mPreClose));
			if (nextPrecision < 2) {
				nextPrecision = 2;
			}
			// The range given to the formatter runs from the top down to the reference price, not
			// to the bottom.
			mFormatter.updateRange(vMaxValue, preClose, mMaxLineNum, minDif, nextPrecision);
		} else if (mSymbolInfo != null && mSymbolInfo.getMarket() == Exchange.FX) {
			mFormatter.updateRange(vMaxValue, preClose, mMaxLineNum, minDif, mSymbolInfo.getPrecision());
		} else {
			mFormatter.updateRange(vMaxValue, preClose, mMaxLineNum, minDif,-1);
		}

		double span = mFormatter.getValue();
		// Snaps the raw step to a formatted price within one span either side. If that yields 0 or
		// the invalid value, span is used instead.
		double accuracy = mFormatter.formatRange(vAccuracy, vAccuracy + span, vAccuracy - span, true).first;
		if (accuracy == 0 || accuracy == DataConstants.INVALID_VALUE) {
			accuracy = span;
		}

		//由昨收往上建立網格，遇到漲停價即停止
		if (accuracy > 0) {
			double next;
			double nextStart = preClose;
			boolean getDown = false;
			next = PriceLimitCalculator.add(preClose, accuracy);
			// Each candidate is snapped by the formatter. A candidate that is invalid, above the
			// top, or equal to the last accepted line advances from its raw value, so rounding
			// cannot stall the loop.
			while (next <= vMaxValue && !getDown) {
				Pair2<Double, String> start = mFormatter.formatRangeFull(next, vMaxValue, preClose, true, true);
				if (start != PriceFormatter.InvalidPricePair && start.first <= vMaxValue && nextStart != start.first) {
					double ref = PriceLimitCalculator.add(start.first, accuracy);
					// A negative product of refTemp1 and refTemp2 means the up limit lies strictly
					// between the candidate and the next step. With preClose 100, step 2 and up
					// limit 105 (values unchanged by the formatter), 102 gives 3 × 1 > 0 and is
					// kept. Then 104 gives 1 × -1 < 0, so 105 is added and the pass stops.
					double refTemp1 = mIntradayChartData.mUpLimit - next;
					double refTemp2 = mIntradayChartData.mUpLimit - ref;
					Pair2<Double, String> upLimit = mFormatter.formatRangeFull(mIntradayChartData.mUpLimit, vMaxValue, preClose, false, true);

					if (refTemp2 * refTemp1 < 0) {
						if (upLimit.first == DataConstants.INVALID_VALUE) {
							mGridPrice.put(start.first, start.second);
						} else {
							// The candidate keeps its own line next to the limit only if the two
							// are more than minDif apart, otherwise the limit alone is kept.
							if (Math.abs(refTemp1) > minDif) {
								mGridPrice.put(start.first, start.second);
								mGridPrice.put(upLimit.first, upLimit.second);
							} else {
								mGridPrice.put(upLimit.first, upLimit.second);
							}
							getDown = true;
						}
					} else if (upLimit.first == DataConstants.INVALID_VALUE) {
						mGridPrice.put(start.first, start.second);
					} else if (start.first < upLimit.first) {
						mGridPrice.put(start.first, start.second);
					} else if (start.first == upLimit.first) {
						mGridPrice.put(start.first, start.second);
						getDown = true;
					} else {
						// The candidate has passed the limit, so the limit line takes its place
						// and ends the pass.
						mGridPrice.put(upLimit.first, upLimit.second);
						getDown = true;
					}
					nextStart = start.first;
					next = PriceLimitCalculator.add(start.first, accuracy);
				} else {
					next = PriceLimitCalculator.add(next, accuracy);
				}
			}

			// The first line past the top, allowed to exceed it by up to minDif, becomes the new
			// top so the axis ends on a grid line. This is skipped once the pass stopped at the up
			// limit.
			Pair2<Double, String> start = mFormatter.formatRangeFull(next, vMaxValue + minDif, preClose, true, true);
			if (start != PriceFormatter.InvalidPricePair) {
				if (!getDown) {
					mPricePosition.isHighInRange(start.first);
					double showPrice = start.first;
					Pair2<Double, String> upLimit;
					if (mIntradayChartData.mUpLimit == DataConstants.INVALID_VALUE) {
						mGridPrice.put(start.first, start.second);
					} else {
						upLimit = mFormatter.formatRangeFull(mIntradayChartData.mUpLimit, vMaxValue + minDif, preClose, true, true);
						if (upLimit.first != DataConstants.INVALID_VALUE) {
							double refTemp = mIntradayChartData.mUpLimit - showPrice;
							if (Math.abs(refTemp) > minDif) {
								mGridPrice.put(start.first, start.second);
								mGridPrice.put(upLimit.first, upLimit.second);
							} else {
								mGridPrice.put(upLimit.first, upLimit.second);
							}
						} else {
							mGridPrice.put(start.first, start.second);
						}
					}
				}
			}
		}

		// Lower bound for the downward pass: the price at mPriceShowStartY, lowered to the
		// reference product's third value when integrating.
		double nextNext = mPricePosition.getPriceAt(mPriceShowStartY);

		if (mEnableIntegrateOddWholeAxis && otherPrice != null) {
			Math.max(mPricePosition.getTopY(), otherPrice.get2().doubleValue());
			nextNext = Math.min(mPricePosition.getBottomY(), otherPrice.get3().doubleValue());
		}

		//由昨收往下建立網格，遇到跌停價即停止
		if (accuracy > 0) {
			// Mirrors the upward pass, stepping down from the reference price and stopping at the
			// down limit.
			double vstart = PriceLimitCalculator.subtract(preClose, accuracy);
			double startNext = preClose;
			boolean getDown = false;
			while (vstart >= nextNext && !getDown) {
				Pair2<Double, String> start = mFormatter.formatRangeFull(vstart, preClose, nextNext, false, true);
				if (start != PriceFormatter.InvalidPricePair && start.first >= nextNext && startNext != start.first) {
					double ref = PriceLimitCalculator.subtract(start.first, accuracy);
					double refTemp1 = mIntradayChartData.mDownLimit - vstart;
					double refTemp2 = mIntradayChartData.mDownLimit - ref;
					Pair2<Double, String> downLimit = mFormatter.formatRangeFull(mIntradayChartData.mDownLimit, preClose, nextNext, false, true);
					// Same crossing test as above, with the down limit between the candidate and
					// the next lower step.
					if (refTemp2 * refTemp1 < 0) {
						if (downLimit.first == DataConstants.INVALID_VALUE) {
							mGridPrice.put(start.first, start.second);
						} else {
							if (Math.abs(refTemp1) > minDif) {
								mGridPrice.put(start.first, start.second);
								mGridPrice.put(downLimit.first, downLimit.second);
							} else {
								mGridPrice.put(downLimit.first, downLimit.second);
							}
							getDown = true;
						}
					} else if (downLimit.first == DataConstants.INVALID_VALUE) {
						mGridPrice.put(start.first, start.second);
					} else if (start.first > downLimit.first) {
						mGridPrice.put(start.first, start.second);
					} else if (start.first == downLimit.first) {
						mGridPrice.put(start.first, start.second);
						getDown = true;
					} else {
						mGridPrice.put(downLimit.first, downLimit.second);
						getDown = true;
					}
					startNext = start.first;
					vstart = PriceLimitCalculator.subtract(start.first, accuracy);
				} else {
					vstart = PriceLimitCalculator.subtract(vstart, accuracy);
				}
			}
			// The first line below the bound, allowed to go up to minDif under it, becomes the new
			// bottom.
			Pair2<Double, String> start = mFormatter.formatRangeFull(vstart, preClose, nextNext - minDif, false, true);

			if (start != PriceFormatter.InvalidPricePair) {
				if (!getDown) {
					double showPrice = start.first;
					mPricePosition.setDownPrice(start.first);
					Pair2<Double, String> downLimit;
					if (mIntradayChartData.mDownLimit == DataConstants.INVALID_VALUE) {
                        // With no down limit, a negative final line is dropped unless
                        // mbIsFuturePriceDiffSymbol is set.
                        if (!(start.first < 0) || mbIsFuturePriceDiffSymbol) {
                            mGridPrice.put(start.first, start.second);
                        }
					} else {
						downLimit = mFormatter.formatRangeFull(mIntradayChartData.mDownLimit, preClose, nextNext - minDif, true, true);
						if (downLimit.first != DataConstants.INVALID_VALUE) {
							double refTemp = mIntradayChartData.mDownLimit - showPrice;
							if (Math.abs(refTemp) > minDif) {
								mGridPrice.put(start.first, start.second);
								mGridPrice.put(downLimit.first, downLimit.second);
							} else {
								mGridPrice.put(downLimit.first, downLimit.second);
							}
						} else {
							mGridPrice.put(start.first, start.second);
						}
					}
				}
			}
		}

		// The previous-close label takes the decimal places of the first grid label: "101.50"
		// gives 2, so 101.2 becomes "101.20". Locale.US keeps '.' as the separator so parseDouble
		// can read the text back, and a label with no '.' gives "%.0f".
		if (mGridPrice.size() != 0) {   //昨收價改用網格價格的小數位數
			Map.Entry<Double, String> finalGrid = mGridPrice.entrySet().iterator().next();
			int nextPrecision = 0;
			int seq = finalGrid.getValue().indexOf(".", 0);
			if (seq != -1) {
				nextPrecision = finalGrid.getValue().length() - (seq + 1);
			}
			String finalGridFormat = "%." + nextPrecision + "f";
			String formatValue = String.format(Locale.US, finalGridFormat, preClose);
			mPreCloseMarkPrice = Pair2.of(Double.parseDouble(formatValue), formatValue);
		}
	}

	//繪出價格網格線與標籤
	private void drawPriceGrid(Canvas canvas, boolean isPreMarket) {
		if (mPricePosition == null) {
			return;
		}

		Paint finalPaint = mStyler.getGrayPaint();
		Paint finalPaintGray = mStyler.getGreenPaint();
		// Under flow time the previous-close line uses the gray paint, otherwise the green paint.
		Paint finalPaintClose = mUseFlowTime ? mStyler.getGrayPaint() : finalPaintGray;
		int y;
		double finalPreClose = mIntradayChartData.mPreClose;
		if (finalPreClose == DataConstants.INVALID_VALUE) {
			finalPreClose = mIntradayChartData.mOpenPrice;
		}
		if (isPreMarket) {//只畫昨收參考線
			if (mPreCloseMarkPrice != PriceFormatter.InvalidPricePair && finalPreClose != DataConstants.INVALID_VALUE) {
				// isPriceInRange is used here as the conversion from price to a y pixel.
				y = mPricePosition.isPriceInRange(finalPreClose);
				canvas.drawLine(mCoordinatePriceRect.left, y, mCoordinatePriceRect.right, y, finalPaintClose); // x軸線
			}

		} else {
			//價格
			for (Map.Entry<Double, String> entry : mGridPrice.entrySet()) {
				double price = entry.getKey().doubleValue();
				String label = entry.getValue();

				DefaultTextStyle paint;
				Rect markRect;
				y = mPricePosition.isPriceInRange(price);
				// Limits are matched by exact double equality, which relies on the grid storing
				// the formatted limit values. Prices above and below the reference price take
				// theme field colors 2 and 3.
				if (mUseFlowTime) {
					paint = mStyler.getFont1();
				} else if (price == mIntradayChartData.mUpLimit) {//漲停顯示
					paint = mStyler.getFont2();
				} else if (price == mIntradayChartData.mDownLimit) {//跌停顯示
					paint = mStyler.getFont3();
				} else if (price > finalPreClose) {
					paint = mStyler.getSmallFont();
					paint.setTextColor(ThemeManager.getInstance().getFieldColor(2).foreground);
				} else if (price < finalPreClose) {
					paint = mStyler.getBigFont();
					paint.setTextColor(ThemeManager.getInstance().getFieldColor(3).foreground);
				} else {
					paint = mStyler.getFont1();
				}

				paint.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
				paint.setTextHorizontalAlign(Paint.Align.RIGHT);
				paint.setTextVerticalAlign(VerticalAlignment.CENTER);

				// In full-width mode the label starts 8 px from the left, vertically centred on
				// the line. Otherwise it sits in the margin left of mCoordinatePriceRect with its
				// top at the line.
				if (mbDrawFullWidth) {
					int textHeight = TextDrawer.measureTextHeight(paint);
					int textWidth = TextDrawer.measureTextWidth(paint, label);
					markRect = new Rect(8,
							y - textHeight / 2, textWidth + 8, y + textHeight / 2);
				} else {
					markRect = new Rect(0,
							y, mCoordinatePriceRect.left, y + TextDrawer.measureTextHeight(paint));
				}

				Rect rect = TextDrawer.alignRect(paint, markRect);
				// An overlapping label is dropped along with its grid line, so crowded lines
				// disappear rather than clash.
				if (mDrawedRects.intersectsAny(rect)) {
					continue;
				}

				if (mbDrawFullWidth) {
					canvas.drawLine(0, y,
							mTotalWidth, y, finalPaint); // x軸線
				} else {
					canvas.drawLine(mCoordinatePriceRect.left, y,
							mCoordinatePriceRect.right, y, finalPaint); // x軸線
				}

				if (price == mIntradayChartData.mUpLimit) {
					drawUpLimit(canvas, label, paint, markRect);
				} else if (price == mIntradayChartData.mDownLimit) {
					drawDownLimit(canvas, label, paint, markRect);
				} else {
					TextDrawer.drawTextInRect(canvas, paint, label, markRect);
				}
				mDrawedRects.addRect(rect);
			}

			if (mbDrawFullWidth) {
				canvas.drawLine(0, mCoordinatePriceRect.bottom,
						mTotalWidth, mCoordinatePriceRect.bottom, finalPaint); //底部基準線
			}

			//顯示參考線
			if (!mUseFlowTime && mPreCloseMarkPrice != null && mPreCloseMarkPrice != PriceFormatter.InvalidPricePair) {
				y = mPricePosition.isPriceInRange(mPreCloseMarkPrice.first);
				if (mbDrawFullWidth) {
					canvas.drawLine(0, y,
							mTotalWidth, y, finalPaint);// x軸線
				} else {
					canvas.drawLine(mCoordinatePriceRect.left, y,
							mCoordinatePriceRect.right, y, finalPaint);// x軸線
				}
			}

			// Draws the exact previous close with the close paint, then its label, which uses the
			// rounded value and text.
			if (mPreCloseMarkPrice != null && mPreCloseMarkPrice != PriceFormatter.InvalidPricePair && finalPreClose != DataConstants.INVALID_VALUE) {
				y = mPricePosition.isPriceInRange(finalPreClose);

				if (mbDrawFullWidth) {
					canvas.drawLine(0, y, mTotalWidth, y, finalPaintClose);
					canvas.drawLine(0, y, mTotalWidth, y, finalPaintClose);
					canvas.drawLine(0, y, mTotalWidth, y, finalPaintClose);
				} else {
					canvas.drawLine(mCoordinatePriceRect.left, y, mCoordinatePriceRect.right, y, finalPaintClose); // x軸線
				}

				{
					double data = mPreCloseMarkPrice.first;
					y = mPricePosition.isPriceInRange(data);
					String label = mPreCloseMarkPrice.second;
					DefaultTextStyle paint;
					Rect markRect;

					if (mUseFlowTime) {
						paint = mStyler.getFont1();
					} else {
						paint = mStyler.getFont1();
						if (data == mIntradayChartData.mUpLimit) {//漲停顯示
							paint = mStyler.getFont2();
						} else if (data == mIntradayChartData.mDownLimit) {//跌停顯示
							paint = mStyler.getFont3();
						}
					}

					paint.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
					paint.setTextHorizontalAlign(Paint.Align.RIGHT);
					paint.setTextVerticalAlign(VerticalAlignment.CENTER);

					if (mbDrawFullWidth) {
						int textHeight = TextDrawer.measureTextHeight(paint);
						int textWidth = TextDrawer.measureTextWidth(paint, label);
						markRect = new Rect(8,
								y - textHeight / 2, textWidth + 8, y + textHeight / 2);
					} else {
						markRect = new Rect(0,
								y, mCoordinatePriceRect.left, y + TextDrawer.measureTextHeight(paint));
					}

					Rect rect = TextDrawer.alignRect(paint, markRect);
					// Returning here only skips the previous-close label, since it is the last
					// thing this method draws.
					if (mDrawedRects.intersectsAny(rect)) {
						return;
					}

					if (data == mIntradayChartData.mUpLimit) {
						drawUpLimit(canvas, label, paint, markRect);
					} else if (data == mIntradayChartData.mDownLimit) {
						drawDownLimit(canvas, label, paint, markRect);
					} else {
						TextDrawer.drawTextInRect(canvas, paint, label, markRect);
					}
					mDrawedRects.addRect(rect);
				}
			}
		}
	}

	//找出最寬的價格標籤文字
	private String rebuildTickPoints() {
		if (mIntradayChartData == null || mPreCloseMarkPrice == null) {
			return "";
		}
		String score = "";
		int scoreStart = 0;

		DefaultTextStyle paint = mStyler.getFont6();
		if (mPreCloseMarkPrice != PriceFormatter.InvalidPricePair) {
			String result = mPreCloseMarkPrice.second;
			int size = TextDrawer.measureTextWidth(paint, result);
			if (size > 0) {
				score = result;
				scoreStart = size;
			}
		}

		if (mGridPrice != null) {
			for (Map.Entry<Double, String> entry : mGridPrice.entrySet()) {
				String result = entry.getValue();
				int size = TextDrawer.measureTextWidth(paint, result);
				if (size > scoreStart) {
					score = result;
					scoreStart = size;
				}
			}
		}

		if (mGridVolume != null) {
			for (Map.Entry<Double, String> entry : mGridVolume.entrySet()) {
				String result = entry.getValue();
				int end = TextDrawer.measureTextWidth(paint, result);
				if (end > scoreStart) {
					score = result;
					scoreStart = end;
				}
			}
		}

		return score;
	}
}
