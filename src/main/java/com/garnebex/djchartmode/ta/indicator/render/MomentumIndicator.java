package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.ta.param.TAParam_MTM;
import com.garnebex.res.R;

/**
 * 動量
 */
public class MomentumIndicator extends PriceGridDrawer {
	
	/**
	 * These are static and are loaded once, by the first instance.
	 */
	private static String MTMFormatString;
	private static String SMAFormatString;
	
	private void initLineColors() {
		if(MTMFormatString == null){
			MTMFormatString = ThemeManager.getInstance().getUIText(R.string.string_TAT_MTM);
			SMAFormatString = ThemeManager.getInstance().getUIText(R.string.string_TAT_MTM_SMA);
		}
	}

	public MomentumIndicator(ChartSettings settings) {
		super(settings);
		initLineColors();
	}

	@Override
	protected Pair2<String, String> formatValue(double value, int line) {
		// Values are formatted as amounts with no unit.
		return Pair2.of(VolumeFormatter.formatAmount(value), "");
	}
	
	@Override
	public String formatLabel(int line) {
		// mParam must be a TAParam_MTM. Both lines share the same day count.
		TAParam_MTM mtmParam = (TAParam_MTM)mParam;
		final int mDay = mtmParam.mDay;
		String result = EmptyString;
		
		switch (line) {
		case 0: //MTM
			result = String.format(MTMFormatString, mDay);				
			break;
		case 1: //SMA
			result = String.format(SMAFormatString, mDay);			
			break;			
		}
		return result;
	}
		
}
