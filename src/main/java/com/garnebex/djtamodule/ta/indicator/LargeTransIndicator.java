package com.garnebex.djtamodule.ta.indicator;

import app.chart.ChartSettings;
import app.chart2.IndicatorType;
import app.chart2.VolumeFormatter;
import app.pricing.tick.AlternateScaledTickCalculator;
import com.ui.res.ResourceIds.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.VolumeUnit;
import com.garnebex.djtamodule.ta.indicator.BaseIndicatorRenderer.DrawMode;
import d.a.b.a.model.IndicatorSeries;

public class LargeTransIndicator extends SymmetryIndicatorRenderer {

	protected final String strNetBuySell = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_LargeTrans_NetBuySell);
	protected final String strGrandTotal = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_LargeTrans_GrandTotal);
	/**
	 * Holds the unit chosen while formatting, which later lines reuse; it is null until the first
	 * formatValue call.
	 */
	protected VolumeUnit mCurrentVolumeFactor;

	public LargeTransIndicator (ChartSettings settings) {
		super(settings);
	}

	@Override
	public void initLineColors () {
		if (mPriceGridFormatter == null) {
			mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
		}
	}

	@Override
	protected Pair2<String, String> formatValue (double value, int lineIndex) {
		IndicatorType fromMid = IndicatorType.fromMid(this.mTA.getMid());
		if (mCurrentVolumeFactor == null) {
			mCurrentVolumeFactor = VolumeFormatter.formatVolumeValue(fromMid, value, this.mSymbolInfo.getMarketType().getTradeUnit(), this.mSymbolInfo.getMarket().getMarket(), null).second;
		}
		if (lineIndex == 0) {
			Pair2 volumeValue = VolumeFormatter.formatVolumeValue(fromMid, value, this.mSymbolInfo.getMarketType().getTradeUnit(), this.mSymbolInfo.getMarket().getMarket(), null);
			this.mCurrentVolumeFactor = (VolumeUnit) volumeValue.second;
			return (Pair2) volumeValue.first;
		}
		// Other lines are formatted in the stored unit; the empty pair is returned only if the
		// unit is still null at this point.
		return mCurrentVolumeFactor != null ? (Pair2)VolumeFormatter.formatVolumeValue(fromMid, value, this.mSymbolInfo.getMarketType().getTradeUnit(), this.mSymbolInfo.getMarket().getMarket(), this.mCurrentVolumeFactor).first : Pair2.of("", "");
	}

	@Override
	public String getIndicatorName (int idx) {
		if (idx == 0) {
			return String.format("%s ", new Object[]{this.strNetBuySell});
		} else if (idx == 1) {
			return String.format("%s ", new Object[]{this.strGrandTotal});
		} else {
			return EmptyString;
		}
	}

	@Override
	protected DrawMode getDrawMode (int lineIndex) {
		if (lineIndex == 0) {
			return DrawMode.bar;
		} else if (lineIndex == 1) {
			return DrawMode.line;
		} else {
			return DrawMode.none;
		}
	}

	@Override
	protected IndicatorSeries getPricePosition () {
		return this.mPricePosition;
	}

}
