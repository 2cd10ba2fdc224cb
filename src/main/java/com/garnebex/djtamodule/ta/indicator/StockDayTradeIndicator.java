package com.garnebex.djtamodule.ta.indicator;

import android.graphics.Canvas;
import android.graphics.Point;

import app.chart.ChartSettings;
import app.chart.style.api.DefaultBoxStyle;
import app.chart2.IndicatorType;
import app.chart2.VolumeFormatter;
import app.pricing.tick.AlternateScaledTickCalculator;
import d.a.b.a.model.IndicatorSeries;
import com.resources.ids.ResourceIds.IndicatorColorRes;
import com.resources.ids.ResourceIds.IndicatorStringRes;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.VolumeUnit;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djtamodule.ta.indicator.draw.PointSeries;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StockDayTradeIndicator extends ArrowIndicatorRenderer {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Unit chosen by the latest volume formatting; null until formatValue first runs.
	 */
	protected VolumeUnit mCurrentVolumeFactor;
	protected final String mStockDayTrade = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_StockDayTrade_DayTrade);
	protected final String mStockDayTradeRate = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_StockDayTrade_Rate);
	
	public StockDayTradeIndicator(ChartSettings setting) {
		super(setting);
	}
	
	@Override
	public void initLineColors() {
		if( mPriceGridFormatter==null )
			mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
	}
	
	@Override
	public String getIndicatorName(int index) {
		// Index 0 is the volume line and 1 the rate; both titles get a trailing space, and any
		// other index gets empty text.
		if ( index == 0 )
			return mStockDayTrade +" ";
		else if ( index == 1 )
			return mStockDayTradeRate +" ";
		else
			return EmptyString;
	}
	@Override
	protected DrawMode getDrawMode(int index) {
		if( index==0 )
			return DrawMode.bar;
		else if( index==1 )
			return DrawMode.line;
		else
			return DrawMode.none;
	}
	@Override
	protected IndicatorSeries getPositionFor(int lineId) {
		return mPricePosition;
	}
	@Override
	protected IndicatorSeries getPricePosition() {
		return mPricePosition;
	}
	@Override
	protected Pair2<String, String> formatValue(double value, int index) {
		IndicatorType indicatorType = IndicatorType.fromMid(mTA.getModelId());
		// The first call seeds the unit from whatever value arrives first, whichever line it
		// belongs to.
		if( mCurrentVolumeFactor == null )
			mCurrentVolumeFactor = VolumeFormatter.formatVolumeValue(indicatorType, value, mSymbolInfo.getMarketType().getMarketCode(), mSymbolInfo.getCommodity().getTypeCode(), null).second;

		if( index==0 ) {
			// Kept as a raw Pair2 so its first and second parts can be cast to the text pair and
			// the VolumeUnit.
			Pair2 pair = VolumeFormatter.formatVolumeValue(indicatorType, value, mSymbolInfo.getMarketType().getMarketCode(), mSymbolInfo.getCommodity().getTypeCode(), null);
			mCurrentVolumeFactor = (VolumeUnit)pair.second;
			return (Pair2<String, String>)pair.first;
		}
		else if( index==1 )
			return VolumeFormatter.formatPercent(value);
		else
			return Pair2.of("", "");
	}

	@Override
	protected void fillLinePoints(int lineId, int endX, int beginX, PointSeries line, IndicatorSeries vPosition) {
		double ptPrice = DataConstants.INVALID_VALUE;
		// Both extremes start at 0, so a line with no positive value keeps max at 0 and its scale
		// factor becomes 0.
		double max = 0.0;
		double min = 0.0;
		for( int x=endX; x>=beginX; --x ) {
			double pt = mTADataAgent.getValue(IndicatorType.fromMid(mTA.getModelId()), lineId, x);
			if( pt>max )
				max = pt;
			if( pt<min )
				min = pt;
		}

		// 以最大值為準, 最高點約佔區間的三分之二
		max = max > 0 ? 66.6667 / max : 0.0;
		
		// Example: a peak of 2000 gives a factor of 0.0333, so 2000 maps to two thirds of (base -
		// top) and 1000 maps to one third.
		for( int x=endX; x>=beginX; --x ) {
			double ptValue = mTADataAgent.getValue(IndicatorType.fromMid(mTA.getModelId()), lineId, x);
			if( ptValue != DataConstants.INVALID_VALUE ) {
				PointSeries.PointTrend trend;
				trend = trendOf(lineId, ptPrice, ptValue);
				// Offset from endX, so the newest sample sits at x offset 0.
				int px = mTimePosition.getXAt( endX - x );
				int py = vPosition.indexOfValue( (vPosition.getBaseValue()-vPosition.getTopValue()) * ptValue * max / 100.0 );
				line.addPoint(x, trend, new Point(px, py));
				// Invalid samples are skipped without resetting this, so the trend compares
				// against the last valid value.
				ptPrice = ptValue;
			}
		}
	}
	
	@Override
	protected void drawMarkers(Canvas canvas, int lineId, PointSeries line) {
		// Each box is exactly one bar wide.
		int width = mTimePosition.getBarWidth();
		DefaultBoxStyle style = new DefaultBoxStyle();
		style.setPadding(0, 0, 0, 0);
		ColorPair color = new ColorPair();
		Map<Integer, Pair2<PointSeries.PointTrend, Point>> points = line.getPointMap();
		if( points.size() > 0 ) {
			// Boxes start at the frame's bottom edge rather than at the scale's zero value.
			int basePrice = mFrameRect.bottom;
			for( Map.Entry<Integer, Pair2<PointSeries.PointTrend, Point>> pair : points.entrySet() ) {
				Point point = pair.getValue().second;
				// Reference comparison against the shared placeholder skips entries that carry no
				// position.
				if( point == EmptyPoint )
					continue;
				int x = point.x;
				int y = point.y;
				style.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.BOTTOM);
				// Every line takes the default branch, so all boxes share one theme colour.
				switch( lineId ) {
					default:
						color = ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_BranchesOfTradingIndicator);
						style.setRectColor(mStyler.getPaddingLeft());
						break;
				}
				int h = Math.abs(basePrice - y); // 若數量很小看不到, 則一定要有高度方便看
				if( h < oneDpPixel )
					h = oneDpPixel;
				// Drawn at x and basePrice with the centre-bottom alignment set above, one bar
				// wide and h pixels tall.
				drawBox(canvas, style, x, basePrice, width, h, color);
			}
		}
	}
}
