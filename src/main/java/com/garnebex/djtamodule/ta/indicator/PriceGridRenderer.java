/*
 * Base for indicator renderers that draw labelled horizontal price grid lines on their own price
 * scale. hasData scans the visible values of each enabled line and reports whether any fall
 * outside the current scale. onLayoutChanged asks the TickCalculator for a tick gap and fills
 * mGridPrice with rounded prices, from the bottom value upward. drawIndicatorContent draws each
 * grid line with its label and skips any label that would overlap one already drawn. mGridPrice is
 * null until layout and after reset, and drawing is skipped while it is null.
 */
package com.garnebex.djtamodule.ta.indicator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.chart.ChartSettings;
import app.chart.render.points.RectOverlapTracker;
import app.chart.style.api.DefaultTextStyle;
import app.chart2.IndicatorType;
import app.draw.TextDrawer;
import app.pricing.tick.LogTickCalculator;
import app.pricing.tick.TickCalculator;
import com.chart.resource.ResourceIds.ColorRes;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djtamodule.ta.chart.bar.scale.LinearPriceScale;
import com.garnebex.djtamodule.ta.indicator.draw.BaseIndicatorPainter;
import d.a.b.a.model.IndicatorSeries;
import price.step.PriceLimitCalculator;

public abstract class PriceGridRenderer extends BaseIndicatorPainter {
	
	/**
	 * Keys are inserted in rising order by onLayoutChanged, which is also the drawing order, so
	 * when labels overlap the lower price keeps its label.
	 */
	protected LinkedHashMap<Double,String> mGridPrice;
	protected TickCalculator mPriceGridFormatter;
    
    private final static Logger logger = LoggerFactory.getLogger(PriceGridRenderer.class);
    
    /**
     * Cleared at the start of every drawIndicatorContent, then filled with the rect of each label
     * actually drawn.
     */
    protected RectOverlapTracker mDrawedRects = new RectOverlapTracker();
    
	/**
	 * Static and shared by every instance; loaded from the theme on the first construction. It
	 * holds four colours, so getLineColor accepts line indexes 0 to 3 only.
	 */
	private static int[] lineColor;
    private static void createReadingDataBitmap()
    {
    	if(lineColor == null)
    	{
    		lineColor = new int[4];
    		lineColor[0] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_SubIndicator1).foreground;
            lineColor[1] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_SubIndicator2).foreground;
            lineColor[2] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_SubIndicator3).foreground;
            lineColor[3] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_SubIndicator4).foreground;
    	}
    }
    	
	public PriceGridRenderer(ChartSettings settings) {
		super(settings);
		createReadingDataBitmap();
	}
	
	@Override
	public void setSymbolInfo(StockDetail symbolInfo) 
	{
		super.setSymbolInfo(symbolInfo);

		if (this.mPriceGridFormatter != null) {
			this.mPriceGridFormatter.setSymbolInfo(symbolInfo);
		}
	}
	
	@Override
	public void reset() 
	{
		super.reset();
		
		if(this.mGridPrice != null)
		{
			this.mGridPrice.clear();
			this.mGridPrice = null;
		}
	}
	
	@Override
	public boolean isTouchConsumed(int w, int h) {
		// Creates the scale once, with 0.01f margins, and returns true only on that call.
		if (mPricePosition == null) {
			mPricePosition = new LinearPriceScale(0.01f, 0.01f, w, h, false, 0.0);
			return true;
		}
		return false;
	}

	@Override
	public void onSizeChanged(int w, int h) {
		// Requires isTouchConsumed to have created mPricePosition first; a null scale throws
		// NullPointerException here and in onReset.
		this.mPricePosition.setSpan(w, h);
	}
	
	@Override
	public void onReset() {
		this.mPricePosition.reset();
	}

	
	protected void initLineColors()
	{
		// Lazily creates the LogTickCalculator that onLayoutChanged calibrates; setSymbolInfo
		// forwards later symbol changes to it.
		if(mPriceGridFormatter == null)
		{
			mPriceGridFormatter = new LogTickCalculator(this.mSymbolInfo);
		}
	}
	
	@Override
	public boolean hasData() {
		boolean needSync = false;
		if(mIsSupport){
			// updateRange runs for every line, even after one has already reported a change.
			int startIndex = mStartIndex;
			for (int i = 0; i < mParam.getLineCount(); i = i + 1) {
				IndicatorSeries p = getPositionFor(i);
				int endIndex = (mStartIndex - mRangeSize + 1);
				if (endIndex < 0) {
					endIndex = 0;
				}
	
				if (p != null) {
					needSync |= updateRange(i, startIndex, endIndex, p);
				}
			}
		}
		return needSync;
	}
	
	/**
	 * Finds the max and min over the visible range, skipping invalid values, and asks the scale
	 * whether they lie above or below its range. For example, values 2, 5 and 3 give max 5 and min
	 * 2. A disabled line leaves both invalid, so the result is false.
	 */
	private boolean updateRange(int lineIndex, int startIndex, int endIndex, IndicatorSeries p) {
		double maxValue = DataConstants.INVALID_VALUE;
		double minValue = DataConstants.INVALID_VALUE;
		
		boolean needSync = false;

		if (mParam.isLineEnable(lineIndex)) {
			for (int j = startIndex; j >= endIndex; j--) {
				double value = mTADataAgent.getValue(IndicatorType.fromMid(this.mTA.getMid()), lineIndex, j);
				if (value != DataConstants.INVALID_VALUE) {
					// The invalid check seeds max and min with the first valid value.
					if (value > maxValue || maxValue == DataConstants.INVALID_VALUE) {
						maxValue = value;
					}
					if (value < minValue || minValue == DataConstants.INVALID_VALUE) {
						minValue = value;
					}
				}
			}
		}
		
		boolean rangeIncreased = false;
		if(maxValue != DataConstants.INVALID_VALUE)
		{
			rangeIncreased = p.isAboveValue(maxValue);
		}
		boolean rangeDesviated = false;		
		if(minValue != DataConstants.INVALID_VALUE)
		{
			rangeDesviated = p.isBelowValue(minValue);
		}

		needSync |= (rangeIncreased || rangeDesviated);

		return needSync;
	}
	
	@Override	
	public void onLayoutChanged()
	{
		if(mIsSupport)
		{
			// A new map is built on every layout, replacing the previous grid prices.
			this.mGridPrice = new LinkedHashMap<Double,String>();
			IndicatorSeries position = getPricePosition();
			int textHeight = TextDrawer.measureTextHeight(mStyler.getPaint2());

			int top = mFrameRect.top;
			// The value range is sampled half a text height inside the frame's top and bottom
			// edges, so labels centred on the outermost grid prices stay inside the frame.
			int bottom = mFrameRect.bottom - (textHeight / 2);
			double fromValue = position.getValueAt(top + (textHeight / 2));
			double endValue = position.getValueAt(bottom);

			// Aims for four intervals: a fromValue of 120 and an endValue of 100 give a gap of 5.
			double gap = (fromValue - endValue) / 4;
			double pixelValue = position.getLowValue() * textHeight;
			
			initLineColors();
            
			mPriceGridFormatter.calibrate(fromValue, endValue, 4, pixelValue);

			double priceGap = this.mPriceGridFormatter.getTickSize();
			// The gap is snapped to a price within one tick of it. A result of 0 or INVALID_VALUE
			// falls back to the plain tick size.
			Pair2<Double, ?> pair = this.mPriceGridFormatter.findNearestPrice(gap, gap + priceGap, gap - priceGap, true);
			gap = pair.first;
			if (gap == 0 || gap == DataConstants.INVALID_VALUE) {
				gap = priceGap;
			}
			
			if (gap < 0.0000005)
			{
				double v = (fromValue+endValue)/2;
				this.mGridPrice.put(v, String.valueOf(v));
				// a gap below 0.0000005 leaves only this single grid price
				gap = 0;
			}

			if(gap > 0)
			{
				// Steps upward from the bottom value. For example, if roundPrice turns 100.3 into
				// 100 and the gap is 5, the prices 100, 105, 110, 115 and 120 are stored, until a
				// rounded price passes fromValue or the stepped value reaches it.
				double curValue = endValue;
				
				// the gap > 0 check also guards against an endless loop
				while (curValue < fromValue && gap > 0) 
				{
					Pair2<Double, String> roundResult = this.mPriceGridFormatter.roundPrice(curValue, false);
					if(roundResult.first <= fromValue)
					{
						this.mGridPrice.put(roundResult.first, roundResult.second);
						
						curValue = PriceLimitCalculator.add(roundResult.first, gap);
					}
					else
					{
						break;
					}
				}
    		}
		}
	}


	/**
	 * Applies only when the scale's width and height are both 0 and there are exactly three grid
	 * prices. Keys in (0, 1) are relabelled "1", keys in (-1, 0) "-1", and 0 is relabelled "0";
	 * other keys keep their text.
	 */
	public void createNoDataBitmap() 
	{
		if(mGridPrice == null) return;
		IndicatorSeries p = getPricePosition();
		double pStartV = p.getWidth();
		double pEndV = p.getHeight();
		
		int mGS = mGridPrice.size();
		
		if(0 == pStartV && 0 == pEndV && 3 == mGS)
		{
			for (Map.Entry<Double, String> entry : mGridPrice.entrySet()) 
			{
				double key = entry.getKey();
				String value = entry.getValue();
				if(0 < key && 1 > key)
				{
					value = "1";
				}
				else if(0 > key && -1 < key)
				{
					value = "-1";
				}
				else if(0 == key)
				{
					value = "0";
				}
				// Putting an existing key only replaces its value, so the iteration is not
				// disturbed and the insertion order is kept.
				mGridPrice.put(key, value);
			}
		}
	}
	
	@Override
	public void drawIndicatorContent(Canvas canvas) {
		if(mIsSupport && mGridPrice != null)
		{
			IndicatorSeries position = getPricePosition();
			Paint paint = mStyler.getPaint4();
			
			// Labels start to the right of the frame, offset by the stroke width of paint3 rounded
			// up.
			int lrMarginPadding2 = (int)Math.ceil(mStyler.getPaint3().getStrokeWidth());

			mDrawedRects.clear();
			
			for (Map.Entry<Double, String> entry : mGridPrice.entrySet()) 
			{
				double priceValue = entry.getKey();
				String priceText = entry.getValue();

				int pointY = position.indexOfValue(priceValue);

				DefaultTextStyle smallTextStyle = mStyler.getPaint2();
				smallTextStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
				smallTextStyle.setTextHorizontalAlign(Paint.Align.LEFT);
				smallTextStyle.setTextVerticalAlign(VerticalAlignment.CENTER);				
				Rect drawRect;
				// For example, a pointY of 200 and a text height of 20 give a rect from 190 to
				// 230.
				if (mbDrawFullWidth) {
					int height = TextDrawer.measureTextHeight(smallTextStyle);
					int top = pointY - (height / 2);
					drawRect = new Rect(mFrameRect.right + lrMarginPadding2,
						top, mFrameRect.right + lrMarginPadding2
								+ mPriceTextWidth, (height / 2) + pointY + height);
				} else {
					// Without full width, the label rect hangs one text height below pointY,
					// beside mTopSpaceRect.
					drawRect = new Rect(mTopSpaceRect.right + lrMarginPadding2, pointY, mTopSpaceRect.right + lrMarginPadding2
							+ mPriceTextWidth, TextDrawer.measureTextHeight(smallTextStyle) + pointY);
				}
				
				// The aligned rect is used for the overlap test and for recording; drawRect is
				// what the text is drawn into.
				Rect rect = TextDrawer.alignRect(smallTextStyle, drawRect);
				logger.debug("drawGrid textDrawRect = " + rect);
				// createNoSupportBitmap returns false here, so overlapping labels are skipped
				// together with their grid line; a subclass returning true draws every entry.
				if ((!this.createNoSupportBitmap() && this.mDrawedRects.intersectsAny(rect))) {
					// skip this drawing
					continue;
				}

				if (mbDrawFullWidth)
				{
					// horizontal grid line
					canvas.drawLine(0, pointY, mParentDrawerRect.right, pointY, paint);
				}
				else
				{
					canvas.drawLine(mTopSpaceRect.left, pointY, mTopSpaceRect.right, pointY, paint);
				}
				
				TextDrawer.drawAutoSizedText(canvas, smallTextStyle, priceText, drawRect, false, 0);
				this.mDrawedRects.addRect(rect);				
			}
			
			if(mbDrawFullWidth)
			{
				// The closing baseline along the frame bottom extends to twice the frame's right
				// edge.
				canvas.drawLine(0, mFrameRect.bottom, mFrameRect.right * 2, mFrameRect.bottom, paint);
			}

		}
		
	}
	
	@Override
	public int getLineColor(int lineIndex) {
		return lineColor[lineIndex];
	}
	
	protected IndicatorSeries getPricePosition() {
		return mPricePosition;
	}

	/**
	 * By default every line shares mPricePosition; subclasses may return a different scale per
	 * line, or null to leave a line unfilled.
	 */
	protected IndicatorSeries getPositionFor(int lineIndex) {
		return mPricePosition;
	}

	protected boolean createNoSupportBitmap() {
		return false;
	}

}
