/*
 * Variant of PvhCalculator whose factory hook returns a PriceVolumeLayout, so requestCalculation
 * schedules that instead of the base PvhDataCalculator.
 */
package com.garnebex.djmodesymbol.pvh.calc;

import com.garnebex.djcore.data.model.SymbolKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PvhCalculatorExt extends PvhCalculator{

	private static final Logger logger = LoggerFactory.getLogger(PvhCalculatorExt.class);
	
	@Override
	protected PvhDataCalculator createCalculateRunnable(SymbolKey anISymbolKey) {
		return new PriceVolumeLayout(anISymbolKey);
	}
}
