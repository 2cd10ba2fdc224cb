package com.garnebex.djtamodule.ta.indicator;

import android.graphics.Point;

import app.chart.ChartSettings;
import com.garnebex.djtamodule.ta.chart.bar.scale.RatioPriceScale;
import com.garnebex.djtamodule.ta.chart.bar.scale.LinearPriceScale;
import d.a.b.a.model.IndicatorSeries;
import com.garnebex.djtamodule.ta.indicator.draw.PointSeries;
import app.chart2.IndicatorType;
import app.pricing.tick.AlternateScaledTickCalculator;
import com.resources.ids.ResourceIds.IndicatorStringRes;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.VolumeUnit;

public abstract class AbstractDiffIndicator extends SymmetryIndicatorRenderer {
	protected VolumeUnit mCurrentVolumeFactor;

	public AbstractDiffIndicator(ChartSettings setting) {
		super(setting);
		createReadingDataBitmap();
	}
	/**
	 * Guarded by DIFF alone, so StockUnit is filled in the same pass; both stay null until the
	 * first instance is built.
	 */
	protected static void createReadingDataBitmap() {
		if( DIFF == null ) {
			DIFF = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_Diff);
			StockUnit = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_GEN_StockUnit);
		}
	}

	@Override
	public boolean isTouchConsumed(int width, int height) {
		// Each scale is built only when null; the result is true only on the call that creates
		// mPricePosition.
		if ( mSymbetryPricePostition == null ) {
			mSymbetryPricePostition = new RatioPriceScale(width, height, 0.0f);
		}
		if ( mPricePosition == null ) {
			mPricePosition = new LinearPriceScale(0.1f, 0.1f, width, height, false, 0.0);
			return true;
		}
		return false;
	}

	@Override
	public void initLineColors() {
		if ( mPriceGridFormatter == null ) {
			mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
		}
	}

	@Override
	protected void fillLinePoints(int lineId, int endX, int beginX, PointSeries line, IndicatorSeries vPosition) {
		if( lineId == 0 ) {
			super.fillLinePoints(lineId, endX, beginX, line, vPosition);
			return;
		}
		double ptPrice = DataConstants.INVALID_VALUE;
		double max = Double.NEGATIVE_INFINITY;
		double min = Double.POSITIVE_INFINITY;
		// First pass walks from the newest index endX down to beginX collecting extremes, ignoring
		// invalid samples.
		for( int x = endX; x >= beginX; --x ) {
			double pt = mTADataAgent.getValue(IndicatorType.fromMid(mTA.getModelId()), lineId, x);
			if ( pt != DataConstants.INVALID_VALUE && pt > max )
				max = pt;
			if ( pt != DataConstants.INVALID_VALUE && pt < min )
				min = pt;
		}
		// 以最大值為準, 最高點約佔區間的三分之一
		// A line with no positive value is scaled by the magnitude of its minimum instead.
		double peak = max > 0 ? max : -min;
		// Example: a max of 150 gives a factor of 0.2222, so a value of 150 maps to a third of
		// (base - top). If every sample is invalid, max is negative infinity and min positive
		// infinity, so peak is negative infinity and the factor becomes 0.
		max = peak > 0 ? 33.3333 / peak : 0;
		
		for( int x = endX; x >= beginX; --x ) {
			double ptValue = mTADataAgent.getValue(IndicatorType.fromMid(mTA.getModelId()), lineId, x);
			if( ptValue != DataConstants.INVALID_VALUE ) {
				PointSeries.PointTrend trend;
				trend = trendOf(lineId, ptPrice, ptValue);
				// X offset is counted from endX, so the newest sample sits at offset 0.
				int px = mTimePosition.getXAt( endX - x );
				int py = vPosition.indexOfValue( (vPosition.getBaseValue()-vPosition.getTopValue()) * ptValue * max / 100.0 );
				line.addPoint(x, trend, new Point(px, py));
				// Remembers the last valid value so trendOf compares across gaps left by invalid
				// samples.
				ptPrice = ptValue;
			}
		}
	}

	/**
	 * Static and shared by every subclass; set together by createReadingDataBitmap.
	 */
	public static String DIFF, StockUnit;
}
