/*
 * Draws the price axis of an intraday chart whose vertical scale comes from the up-limit and
 * down-limit prices. resetState fills mGridPrice, an ordered map from grid prices to label text,
 * by stepping outward from the previous close toward the top and bottom rows of the price area.
 * releaseDrawers runs it, and clearCacheBitmap reports whether the grid or the price mapping is
 * still missing. getMarkLabel measures all labels to find the widest, and drawGridLines paints the
 * boundary lines, limit labels, grid labels and the previous-close line, skipping any label that
 * would overlap one already placed.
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
import d.a.b.a.model.PriceSeries;
import app.chart.style.api.DefaultTextStyle;
import app.draw.TextDrawer;
import price.step.PriceLimitCalculator;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djmodechart2.chart.ChartStateListener;
import com.garnebex.djmodechart2.chart.drawer.scale.FixedLimitPriceScale;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.ChartDataAgentWrapperInterface;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.ChartVisibilityState;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.SubChartDataSet;

import java.util.LinkedHashMap;
import java.util.Map;

public class PriceAxisDrawer extends  IntradayChartDrawer{

	public PriceAxisDrawer(Context context, View view, ChartStyle styler,ChartSettings subChartStyler,PriceFormatter formatter,
			               ChartStateListener stateListener, boolean isLookupMode, AbsTrendChartDrawerCallBack drawerCallback, 
						   boolean isStock, boolean IsRowChart, int showData, MinTickType tickType, StockDetail stockDetail
			                , SubChartDataSet dataSet, ChartVisibilityState visibilityState 
			                , boolean isDefaultCornerPosition, TradeDay data,boolean isInit,ChartDataAgentWrapperInterface agentInterface)
	{
		super(context, view, styler, subChartStyler, formatter, stateListener, isLookupMode, drawerCallback,
				isStock, IsRowChart, showData, tickType, stockDetail,dataSet ,visibilityState ,
				isDefaultCornerPosition,data,isInit,agentInterface);

	}
	
	@Override
	public PriceSeries createPriceModel()
	{
		// Built only from the two limits and the pixel rows of the price area, so it does not
		// depend on traded prices.
		return new FixedLimitPriceScale(mIntradayChartData.mUpLimit, mIntradayChartData.mDownLimit, mPriceShowStartY, mPriceShowEndY);
	}


    @Override
    public boolean clearCacheBitmap()
	{
		// True while the grid map or the price mapping is absent, or while the previous close is
		// INVALID_VALUE.
		return (mGridPrice == null || mPricePosition == null || mIntradayChartData.mPreClose == DataConstants.INVALID_VALUE);
	}

    @Override
    public void releaseDrawers()
	{
		// Each release rebuilds mGridPrice from the current mPricePosition and previous close.
		resetState();
	}

	@Override
	public String getMarkLabel()
	{
		// Returns the widest axis label text as found by updateLayout.
		return updateLayout();
	}

	@Override
	public void drawGridLines(Canvas graphics, boolean drawPreCloseOnly)
	{
		// With drawPreCloseOnly set, only the previous-close line is drawn; otherwise the whole
		// axis with its labels is drawn.
		drawPriceAxis(graphics, drawPreCloseOnly);
	}

	private void resetState()
	{
		// A fresh map on every call, so no grid price from an earlier layout survives, and it
		// stays empty when mPricePosition is null. Insertion order is kept, and that order later
		// decides which label wins an overlap.
		mGridPrice = new LinkedHashMap<Double, String>();

        if(mPricePosition != null)
        {
            // Pixel row of the previous close; rows grow downward, so mPriceShowEndY is the top
            // (higher prices) and mPriceShowStartY the bottom.
            int crossHairYOnPricePos = mPricePosition.isPriceInRange(mIntradayChartData.mPreClose);
            // Half of mMaxLineNum goes to each side of the previous close; integer division, so 5
            // gives 2 per side.
            int upNum = mMaxLineNum / 2; 
			int downNum = mMaxLineNum /2;

			// Takes the larger of the two per-side spacings so that neither side exceeds its line
			// count. Example: previous close at row 100, top row 0, bottom row 300, mMaxLineNum 4
			// gives max(ceil(100/2), ceil(200/2)) = 100 pixels.
			double unit = Math.max(Math.ceil(
					(double) (crossHairYOnPricePos - mPriceShowEndY)/upNum), Math.ceil(
					(double) (mPriceShowStartY - crossHairYOnPricePos)/downNum));
            Pair2<Double, String> res;

             double  endPrice = mPricePosition.getPriceAt(mPriceShowEndY); 
             double preCloseVal = mIntradayChartData.mPreClose;
             // Price one step above the previous close; formatRangeFull returns a price in
             // res.first with its text in res.second, and that price becomes the first upper
             // sample.
             double startPrice =  mPricePosition.getPriceAt((int)(crossHairYOnPricePos - unit));
             res = mFormatter.formatRangeFull(startPrice, endPrice,  preCloseVal, true, true);
			 // The pixel gap of the returned price replaces the computed step, and the lower side
			 // reuses it below, so both sides are spaced alike.
			 unit =  (double) (crossHairYOnPricePos - mPricePosition.isPriceInRange(res.first));
             mGridPrice.put(res.first, res.second);

             double nextPrice, curr;
             curr = res.first;
             // The gap between the first sample and the previous close becomes the price step for
             // the rest of the upper side; for example, previous close 100 and first sample 102
             // give candidates 104, 106 and so on while they stay below endPrice.
             double increment =  res.first - mIntradayChartData.mPreClose ;
             // A zero or negative step would never reach endPrice, so the loop runs only for a
             // positive step.
             if (increment > 0)
             {
                 nextPrice = PriceLimitCalculator.add(curr, increment);
                 while (nextPrice < endPrice)
                 {
                     res = mFormatter.formatRangeFull(nextPrice, endPrice, preCloseVal,
                            true, true);
                     // Results of -1, or at or above the top price, are not stored, but stepping
                     // continues from the unformatted nextPrice.
                     if(res.first != -1 && res.first < endPrice)
                    	 mGridPrice.put(res.first, res.second);
                     nextPrice = PriceLimitCalculator.add(nextPrice, increment);
                 }
             }

			// The lower side mirrors the upper: the bottom row's price bounds it, and the first
			// candidate lies one step below the previous close.
			endPrice =  mPricePosition.getPriceAt(mPriceShowStartY);
			startPrice =  mPricePosition.getPriceAt((int)(crossHairYOnPricePos + unit));
			res = mFormatter.formatRangeFull(startPrice, preCloseVal, endPrice, false, true);  // 只要下半部最接近那一個
			unit =  (double) ( mPricePosition.isPriceInRange(res.first) - crossHairYOnPricePos );
			mGridPrice.put(res.first, res.second);

			curr = res.first;
			// The step is how far the nearest lower sample sits under the previous close; for
			// example, 100 and 98 give 96, 94 and so on while they stay above endPrice.
			increment = mIntradayChartData.mPreClose - curr ;
			if (increment > 0)
			{
				nextPrice = PriceLimitCalculator.subtract(curr, increment);
				while (nextPrice > endPrice)
				{
					res = mFormatter.formatRangeFull(nextPrice, preCloseVal, endPrice,
							false, true);
					// As above, -1 and prices at or below the bottom are dropped; a price already
					// in the map just gets its label replaced and keeps its place in the order.
					if(res.first != -1 && res.first > endPrice)
                    	mGridPrice.put(res.first, res.second);
					nextPrice = PriceLimitCalculator.subtract(nextPrice, increment);
				}
			}
		}
	}
	
	/**
	 * Measures, all in font 1, the labels of the previous close, up limit, down limit, every grid
	 * price and every grid volume. Only a strictly wider label replaces the current one, so a tie
	 * keeps the earlier label, and without chart data the result is the empty string.
	 */
	private String updateLayout()
	{
		String widestLabel = "";
		int    widestLabelWidth = 0;

		if(mIntradayChartData != null)
		{
			String itemLabelOfPrice = mFormatter.formatPrice(mIntradayChartData.mPreClose);
			int itemLabelWidth = TextDrawer.measureTextWidth(mStyler.getFont1(), itemLabelOfPrice);
			if (itemLabelWidth > widestLabelWidth)
			{
				widestLabel = itemLabelOfPrice;
				widestLabelWidth = itemLabelWidth;
			}

			// find the label of UpLimit
			itemLabelOfPrice = mFormatter.formatPrice(mIntradayChartData.mUpLimit);
			itemLabelWidth = TextDrawer.measureTextWidth(mStyler.getFont1(), itemLabelOfPrice);
			if (itemLabelWidth > widestLabelWidth)
			{
				widestLabel = itemLabelOfPrice;
				widestLabelWidth = itemLabelWidth;
			}

			// find the label of DownLimit
			itemLabelOfPrice = mFormatter.formatPrice(mIntradayChartData.mDownLimit);
			DefaultTextStyle textStyleOfPrice1 = mStyler.getFont1();
			itemLabelWidth = TextDrawer.measureTextWidth(textStyleOfPrice1, itemLabelOfPrice);

			if (itemLabelWidth > widestLabelWidth)
			{
				widestLabel = itemLabelOfPrice;
				widestLabelWidth = itemLabelWidth;
			}

			if (mGridPrice != null)
			{
				for (Map.Entry<Double, String> entry : mGridPrice.entrySet())
				{

					itemLabelOfPrice = entry.getValue();
					itemLabelWidth = TextDrawer.measureTextWidth(textStyleOfPrice1, itemLabelOfPrice);

					if (itemLabelWidth > widestLabelWidth)
					{
						widestLabel = itemLabelOfPrice;
						widestLabelWidth = itemLabelWidth;
					}
				}
			}

			// Volume labels also count toward the widest text.
			if (mGridVolume != null)
			{
				for (Map.Entry<Double, String> entry : mGridVolume.entrySet())
				{

					itemLabelOfPrice = entry.getValue();
					itemLabelWidth = TextDrawer.measureTextWidth(textStyleOfPrice1, itemLabelOfPrice);

					if (itemLabelWidth > widestLabelWidth)
					{
						widestLabel = itemLabelOfPrice;
						widestLabelWidth = itemLabelWidth;
					}
				}
			}
		}
		return widestLabel;
	}
	
	/**
	 * Draws in a fixed priority: up limit, down limit, grid samples in map order, then the
	 * previous close. Each drawn label is recorded in mDrawedRects, so a later label that overlaps
	 * an earlier one is skipped.
	 */
	private void drawPriceAxis(Canvas canvas, boolean drawPreCloseOnly)
	{
		if(mPricePosition != null)
		{
			Paint paintOfGreen = mStyler.getGreenPaint();
			Paint paint = mStyler.getGrayPaint();

			// Only the gray previous-close line inside the price rectangle, with no labels and no
			// overlap bookkeeping.
			if(drawPreCloseOnly)
			{
				int y = mPricePosition.isPriceInRange(mIntradayChartData.mPreClose);
	            canvas.drawLine(mCoordinatePriceRect.left, y, mCoordinatePriceRect.right, y, paint);
			}
			else
			{
				// In full-width mode lines span 0 to mTotalWidth; otherwise they stay between the
				// price rectangle's left and right edges.
				if (mbDrawFullWidth)
				{
					canvas.drawLine(0, mPriceShowStartY, mTotalWidth, mPriceShowStartY, paintOfGreen);
					canvas.drawLine(0, mPriceShowEndY, mTotalWidth, mPriceShowEndY, paintOfGreen);
				}
				else
				{
					canvas.drawLine(mCoordinatePriceRect.left, mPriceShowStartY, mCoordinatePriceRect.right, mPriceShowStartY, paintOfGreen);
					canvas.drawLine(mCoordinatePriceRect.left, mPriceShowEndY, mCoordinatePriceRect.right, mPriceShowEndY, paintOfGreen);
				}
				int x, y, w, h;

				// draw UpLimit
				if (mIntradayChartData.mPreClose != mIntradayChartData.mUpLimit)
				{
					// This block is skipped when the previous close equals the up limit; that
					// label is then drawn later in place of the previous-close label.
					y = mPricePosition.isPriceInRange(mIntradayChartData.mUpLimit);
					DefaultTextStyle textStyleOfPrice1 = mStyler.getFont2();
					textStyleOfPrice1.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
					textStyleOfPrice1.setTextHorizontalAlign(Paint.Align.RIGHT);
					textStyleOfPrice1.setTextVerticalAlign(VerticalAlignment.CENTER);

					Rect labelOfPriceRect1;
					// In full-width mode the label starts 8 pixels in, is as wide as its text and
					// is centred on the price row; y 120 with height 20 gives rows 110 to 130.
					// Otherwise it fills the left margin, from x 0 to the price rectangle's left
					// edge, starting at the price row.
					if (mbDrawFullWidth)
					{
						h = TextDrawer.measureTextHeight(textStyleOfPrice1);
						w = TextDrawer.measureTextWidth(textStyleOfPrice1, mFormatter.formatPrice(mIntradayChartData.mUpLimit));
						labelOfPriceRect1 = new Rect(8, y - h / 2, w + 8, y + h / 2);
					}
					else
					{
						x = 0;
						h = TextDrawer.measureTextHeight(textStyleOfPrice1);
						labelOfPriceRect1 = new Rect(x, y, mCoordinatePriceRect.left, y + h);
					}

					Rect textRect1 = TextDrawer.alignRect(textStyleOfPrice1, labelOfPriceRect1);
					// The label is drawn only if its aligned text area overlaps nothing drawn so
					// far; it is then recorded so that later labels avoid it.
					if( !mDrawedRects.intersectsAny(textRect1))
					{
						drawUpLimit(canvas, mFormatter.formatPrice(mIntradayChartData.mUpLimit), textStyleOfPrice1, labelOfPriceRect1);
						mDrawedRects.addRect(textRect1);
					}

				}

				// draw DownLimit
				if (mIntradayChartData.mPreClose != mIntradayChartData.mDownLimit)
				{
					// Same layout as the up limit, but with font 3, and skipped when the previous
					// close equals the down limit.
					y = mPricePosition.isPriceInRange(mIntradayChartData.mDownLimit);
					DefaultTextStyle textStyleOfPrice2 = mStyler.getFont3();
					textStyleOfPrice2.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
					textStyleOfPrice2.setTextHorizontalAlign(Paint.Align.RIGHT);
					textStyleOfPrice2.setTextVerticalAlign(VerticalAlignment.CENTER);

					Rect labelOfPriceRect2;
					if (mbDrawFullWidth)
					{
						h = TextDrawer.measureTextHeight(textStyleOfPrice2);
						w = TextDrawer.measureTextWidth(textStyleOfPrice2, mFormatter.formatPrice(mIntradayChartData.mDownLimit));
						labelOfPriceRect2 = new Rect(8, y - h / 2, w + 8, y + h / 2);
					}
					else
					{
						x = 0;
						h = TextDrawer.measureTextHeight(textStyleOfPrice2);
						labelOfPriceRect2 = new Rect(x, y, mCoordinatePriceRect.left, y + h);
					}

					Rect textRect2 = TextDrawer.alignRect(textStyleOfPrice2, labelOfPriceRect2);
					if( !mDrawedRects.intersectsAny(textRect2) )
					{
						drawDownLimit(canvas, mFormatter.formatPrice(mIntradayChartData.mDownLimit), textStyleOfPrice2, labelOfPriceRect2);
						mDrawedRects.addRect(textRect2);
					}

				}

				// other price samples
				for (Map.Entry<Double, String> entry : mGridPrice.entrySet())
				{
					double sample = (entry.getKey()).doubleValue();
					String itemLabelOfPrice = entry.getValue();

					y = mPricePosition.isPriceInRange(sample);
					DefaultTextStyle textStyleOfPrice3;
					// Font by side: getSmallFont above the previous close, getBigFont below it,
					// getTextFont for a sample equal to it.
					if (sample > mIntradayChartData.mPreClose)
					{
						textStyleOfPrice3 = mStyler.getSmallFont();
					}
					else if (sample < mIntradayChartData.mPreClose)
					{
						textStyleOfPrice3 = mStyler.getBigFont();
					}
					else
					{
						textStyleOfPrice3 = mStyler.getTextFont();
					}
					textStyleOfPrice3.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
					textStyleOfPrice3.setTextHorizontalAlign(Paint.Align.RIGHT);
					textStyleOfPrice3.setTextVerticalAlign(VerticalAlignment.CENTER);

					Rect labelOfPriceRect3;
					if (mbDrawFullWidth)
					{
						h = TextDrawer.measureTextHeight(textStyleOfPrice3);
						w = TextDrawer.measureTextWidth(textStyleOfPrice3, itemLabelOfPrice);
						labelOfPriceRect3 = new Rect(8, y - h / 2, w + 8, y + h / 2);

					}
					else
					{
						x = 0;
						h = TextDrawer.measureTextHeight(textStyleOfPrice3);
						labelOfPriceRect3 = new Rect(x, y, mCoordinatePriceRect.left, y + h);
					}
					Rect textRect3 = TextDrawer.alignRect(textStyleOfPrice3, labelOfPriceRect3);
					// A grid line is drawn only together with its label, so a sample whose label
					// would overlap gets neither.
					if( !mDrawedRects.intersectsAny(textRect3))
					{
						if (mbDrawFullWidth)
							canvas.drawLine(0, y, mTotalWidth, y, paintOfGreen);
						else
							canvas.drawLine(mCoordinatePriceRect.left, y, mCoordinatePriceRect.right, y, paintOfGreen);
						TextDrawer.drawTextInRect(canvas, textStyleOfPrice3, itemLabelOfPrice,
								labelOfPriceRect3);

						mDrawedRects.addRect(textRect3);
					}

				}

				// draw preClose dash
				if (mbDrawFullWidth)
					canvas.drawLine(0, mCoordinatePriceRect.bottom, mTotalWidth, mCoordinatePriceRect.bottom, paintOfGreen);

				// Drawn in the gray paint after all grid lines, so it paints over any green line
				// on the same row.
				y = mPricePosition.isPriceInRange(mIntradayChartData.mPreClose);
				if (mbDrawFullWidth)
					canvas.drawLine(0, y, mTotalWidth, y, paint);
				else
					canvas.drawLine(mCoordinatePriceRect.left, y, mCoordinatePriceRect.right, y, paint);

				DefaultTextStyle textStyleOfPrice4 = mStyler.getTextFont();
				// The limit blocks above skip a limit equal to the previous close, so here the
				// previous-close label takes over that limit's font and drawing call.
				if (mIntradayChartData.mPreClose == mIntradayChartData.mUpLimit)
				{
					// 當漲停價與平盤相同時，用漲停價格的顏色來繪圖
					textStyleOfPrice4 = mStyler.getFont2();
				}
				else if (mIntradayChartData.mPreClose == mIntradayChartData.mDownLimit)
				{
					// 當跌停價與平盤相同時，用跌停價格的顏色來繪圖
					textStyleOfPrice4 = mStyler.getFont3();
				}
				textStyleOfPrice4.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);

				textStyleOfPrice4.setTextHorizontalAlign(Paint.Align.RIGHT);
				textStyleOfPrice4.setTextVerticalAlign(VerticalAlignment.CENTER);

				Rect labelOfPriceRect4;

				if (mbDrawFullWidth)
				{
					h = TextDrawer.measureTextHeight(textStyleOfPrice4);
					w = TextDrawer.measureTextWidth(textStyleOfPrice4, mFormatter.formatPrice(mIntradayChartData.mPreClose));
					labelOfPriceRect4 = new Rect(8, y - h / 2, w+ 8, y + h / 2);
				}
				else
				{
					x = 0;
					h = TextDrawer.measureTextHeight(textStyleOfPrice4);
					labelOfPriceRect4 = new Rect(x, y, mCoordinatePriceRect.left, y + h);
				}

				Rect textRect4 = TextDrawer.alignRect(textStyleOfPrice4, labelOfPriceRect4);
				// Because it is drawn last, this label is the one dropped when it overlaps a limit
				// or grid label.
				if( !mDrawedRects.intersectsAny(textRect4))
				{
					String itemLabelOfPrice = mFormatter.formatPrice(mIntradayChartData.mPreClose);
                    if (mIntradayChartData.mPreClose == mIntradayChartData.mUpLimit)
                    {
                        // 當漲停價與平盤相同時，用漲停價格的顏色來繪圖
                        drawUpLimit(canvas,itemLabelOfPrice, textStyleOfPrice4, labelOfPriceRect4);
                    }
                    else if (mIntradayChartData.mPreClose == mIntradayChartData.mDownLimit)
                    {
                        // 當跌停價與平盤相同時，用跌停價格的顏色來繪圖
                    	drawDownLimit(canvas, itemLabelOfPrice, textStyleOfPrice4, labelOfPriceRect4);
                    }
                    else
                    {
                        TextDrawer.drawTextInRect(canvas, textStyleOfPrice4, itemLabelOfPrice, labelOfPriceRect4);
                    }
					mDrawedRects.addRect(textRect4);
				}

			}
		}
	}
	
}
