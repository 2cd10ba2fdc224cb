package com.garnebex.djtamodule.ta.indicator;

import app.chart.ChartSettings;
import app.chart2.IndicatorType;
import app.chart2.VolumeFormatter;
import com.ui.res.ResourceIds.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.VolumeUnit;
import com.garnebex.djtamodule.ta.indicator.BaseIndicatorRenderer.DrawMode;
import d.a.b.a.model.IndicatorSeries;

public class MarginLongIndicator extends AbstractDiffIndicator {

	protected final String mMarginLongRatio;

	public MarginLongIndicator (ChartSettings settings) {
		super(settings);
		// A trailing space is added here and getIndicatorName adds a leading one, so the label has
		// a space on each side.
		this.mMarginLongRatio = String.format("%s ", new Object[]{ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_MarginLongRatio)});
	}

	@Override
	public String getIndicatorName (int idx) {
		if (idx == 0) {
			return EmptyString;
		} else if (idx == 1) {
			return DIFF;
		} else if (idx == 2) {
			return String.format(" %s", new Object[]{this.mMarginLongRatio});
		} else {
			return EmptyString;
		}
	}

	@Override
	protected DrawMode getDrawMode (int lineIndex) {
		if (lineIndex == 0) {
			return DrawMode.line;
		} else if (lineIndex == 1) {
			return DrawMode.bar;
		} else if (lineIndex == 2) {
			return DrawMode.line;
		} else {
			return DrawMode.none;
		}
	}

	@Override
	protected Pair2<String, String> formatValue (double value, int lineIndex) {
		IndicatorType fromMid = IndicatorType.fromMid(this.mTA.getMid());
		Pair2 volumeValue;
		if (lineIndex == 0) {
			volumeValue = VolumeFormatter.formatVolumeValue(fromMid, value, this.mSymbolInfo.getMarketType().getTradeUnit(), this.mSymbolInfo.getMarket().getMarket(), null);
			this.mCurrentVolumeFactor = (VolumeUnit) volumeValue.second;
			return (Pair2) volumeValue.first;
		}else if (lineIndex == 1 ) {
			if (this.mCurrentVolumeFactor != null) {
				volumeValue = VolumeFormatter.formatVolumeValue(fromMid, value, this.mSymbolInfo.getMarketType().getTradeUnit(), this.mSymbolInfo.getMarket().getMarket(), this.mCurrentVolumeFactor);
				return (Pair2) volumeValue.first;
			}
		}else if (lineIndex == 2) {
			return VolumeFormatter.formatPercent(value);
		}
		return Pair2.of("", "");
	}

	@Override
	protected IndicatorSeries getPricePosition () {
		return this.mPricePosition;
	}

	@Override
	protected IndicatorSeries getPositionFor (int line) {
		if (line == 0) {
			return this.mPricePosition;
		} else if (line == 1) {
			return this.mSymbetryPricePostition;
		} else if (line == 2) {
			return this.mSymbetryPricePostition;
		} else {
			// Any line above 2 gets null instead of a position.
			return null;
		}
	}
}
