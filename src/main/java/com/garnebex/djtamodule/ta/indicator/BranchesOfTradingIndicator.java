package com.garnebex.djtamodule.ta.indicator;

import android.graphics.Canvas;
import android.graphics.Point;

import app.chart.ChartSettings;
import app.pricing.tick.AlternateScaledTickCalculator;
import app.chart.style.api.DefaultBoxStyle;
import d.a.b.a.model.IndicatorSeries;
import com.resource.ui.keys.ColorRes;
import com.resource.ui.keys.IndicatorStringRes;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djtamodule.ta.indicator.draw.PointSeries;

import java.util.Map;
import java.util.Set;

public class BranchesOfTradingIndicator extends ArrowIndicatorRenderer {

	/**
	 * Name text read from the theme once per instance, in the constructor.
	 */
	final protected String mBranchesOfTrading;

	public BranchesOfTradingIndicator( final ChartSettings settings ) {
		super( settings );
		this.mBranchesOfTrading = ThemeManager.getInstance().getUIText( IndicatorStringRes.string_TAT_BranchesOfTrading );
	}

	@Override
	protected void initLineColors() {
		// Created only on the first call; later calls keep the existing formatter.
		if (mPriceGridFormatter == null) {
			mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
		}
	}

	@Override
	public String getIndicatorName( final  int index ) {
		if ( index == 0 ) {
			return mBranchesOfTrading + " ";
		} else {
			return EmptyString;
		}
	}

	@Override
	protected DrawMode getDrawMode( final  int index ) {
		return DrawMode.bar;
	}

	@Override
	protected IndicatorSeries getPositionFor( final int index ) {
		return mPricePosition;
	}

	@Override
	protected IndicatorSeries getPricePosition() {
		return mPricePosition;
	}

	@Override
	protected void drawMarkers(final Canvas canvas, final int index, final PointSeries pointSeries) {
		// Each box is as wide as the time axis's current bar width.
		final int base = super.mTimePosition.getBarWidth();
		DefaultBoxStyle bs = new DefaultBoxStyle();
		bs.setPadding( 0, 0, 0, 0 );
		ColorPair colorPair = new ColorPair();

		Map<Integer, Pair2<PointSeries.PointTrend, Point>> pointMap = pointSeries.getPointMap();

		if( pointMap.size() > 0 ){
			// Holds the frame's bottom y, the common base that every box is anchored to.
			final int right = super.mFrameRect.bottom;
			Set<Map.Entry<Integer, Pair2<PointSeries.PointTrend, Point>>> pointSet = pointMap.entrySet();
			for( Map.Entry<Integer, Pair2<PointSeries.PointTrend, Point>> each : pointSet ){

				Point point = each.getValue().second;
				// Compared by reference: points that are the shared EmptyPoint instance have
				// nothing to draw and are skipped.
				if(point != EmptyPoint){
					final int px = point.x;
					final int py = point.y;

					bs.setAlignment( HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM );

					colorPair = ThemeManager.getInstance().getUiColor( ColorRes.color_TAC_BranchesOfTradingIndicator );

					bs.setRectColor( super.mStyler.getPaddingLeft() );

					// Distance from the point to the bottom edge, e.g. a bottom of 400 and a py of
					// 150 give 250.
					int rectHeight = Math.abs(right - py);

					// Keeps very small values visible: a height below one dp in pixels, such as 0
					// when py equals the bottom, is raised to oneDpPixel.
					if (rectHeight < oneDpPixel) {
						rectHeight = oneDpPixel;
					}

					super.drawBox( canvas, bs, px, right, base, rectHeight, colorPair );
				}
			}
		}

	}
}
