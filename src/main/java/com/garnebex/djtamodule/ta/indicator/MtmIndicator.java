package com.garnebex.djtamodule.ta.indicator;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;
import com.ui.res.ResourceIds.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_MTM;

public class MtmIndicator extends PriceGridRenderer {

	private static String MTMFormatString = null;
	private static String SMAFormatString = null;

	public MtmIndicator (ChartSettings settings) {
		super(settings);
		createReadingDataBitmap();
	}

	private void createReadingDataBitmap () {
		// Both strings are assigned together, so testing MTMFormatString alone is enough.
		if (MTMFormatString == null) {
			MTMFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_MTM);
			SMAFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_MTM_SMA);
		}
	}

	@Override
	protected Pair2<String, String> formatValue (double value, int lineIndex) {
		return Pair2.<String, String>of(VolumeFormatter.formatAmount(value), "");
	}

	@Override
	public String getIndicatorName (int idx) {
		int mDay = ((TAParam_MTM)this.mParam).mDay;
		if (idx == 0) {
			return String.format(MTMFormatString, new Object[]{Integer.valueOf(mDay)});
		} else if (idx == 1) {
			return String.format(SMAFormatString, new Object[]{Integer.valueOf(mDay)});
		} else {
			return EmptyString;
		}
	}

}
