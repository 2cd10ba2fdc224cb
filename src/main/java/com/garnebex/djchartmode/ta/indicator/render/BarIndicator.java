/*
 * Draws an indicator made only of bars on the shared price scale, with no lookup label. Tick
 * labels come from a ScaledTickCalculator created on first use.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;
import app.pricing.tick.ScaledTickCalculator;
import d.a.b.a.model.IndicatorSeries;

public class BarIndicator extends PriceLabelIndicator {

	public BarIndicator(ChartSettings settings) {
		super(settings);
	}

	@Override
	public void initStrings() {
		// Created only once per instance, because mSymbolInfo must already be set when this runs.
		if (mPriceGridFormatter == null) {
			mPriceGridFormatter = new ScaledTickCalculator(mSymbolInfo);
		}
	}

	@Override
	public String formatLabel(int a_position) {
		// Bars carry no lookup label, so every position returns the shared empty string.
		return EmptyString;
	}

	@Override
	protected DrawType getDrawType(int a_position) {
		return DrawType.bar;
	}

	@Override
	protected IndicatorSeries getPositionForLine(int a_position) {
		// Every line uses the same price scale, so the bar heights and the price grid agree.
		return mPricePosition;
	}
	
	@Override 
	protected IndicatorSeries getPricePosition() {
		return mPricePosition;
	}
}
