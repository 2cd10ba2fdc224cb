/*
 * Base class for these chart converters: it marks the store as an index converter, passes convert
 * and reset straight through to LineDataStore, and supplies the number-to-text formatting that
 * subclasses feed to the sentinel check.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data;

import com.garnebex.djcore.data.model.StockDetail;

import java.text.NumberFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartConverterBase extends LineDataStore{

	private static final Logger logger = LoggerFactory
			.getLogger(ChartConverterBase.class);
	
	
	public ChartConverterBase() {
		super();
		
		setConverterType(ConverterType.CONVERTER_INDEX);
		
	}
	
	
	@Override
	public boolean convert(StockDetail symbolInfo) {
		super.convert(symbolInfo);

		return true;
	}

	
	@Override
	public void reset() {
		
		super.reset();
	}
	
	
	/**
	 * Formats with the default locale and with grouping turned off, so 1234567 becomes "1234567"
	 * and not "1,234,567".
	 */
	protected String formatValue(double value) {
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setGroupingUsed(false);
		return formatter.format(value);
	}
	
}
