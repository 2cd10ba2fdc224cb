package com.garnebex.djtamodule.ta.indicator;

import app.chart.ChartSettings;
import app.chart2.IndicatorType;
import app.chart2.VolumeFormatter;
import app.pricing.tick.AlternateScaledTickCalculator;
import app.chart.style.api.DefaultTextStyle;
import d.a.b.a.model.IndicatorSeries;
import com.resource.ui.keys.ColorRes;
import com.resource.ui.keys.IndicatorStringRes;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.VolumeUnit;
import com.garnebex.djtamodule.ta.indicator.draw.BaseIndicatorView.TrendState;
import com.garnebex.djtamodule.ta.indicator.BaseIndicatorRenderer.DrawMode;
import dj.util.Triple;

public class ForeignIndicator extends SymmetryIndicatorRenderer {

	/**
	 * Static and shared with subclasses; all three load together when OWN is null.
	 */
	protected static String OWN, EXCEED, ALL_EXCEED;

	public ForeignIndicator(ChartSettings settings) {
		super(settings);
		createReadingDataBitmap();
		loadLineColors();
	}



	protected static void createReadingDataBitmap() {

		if (OWN == null) {
			OWN = ThemeManager.getInstance().getUIText( IndicatorStringRes.string_TAT_Foreign_Own );//外資持股比例
			EXCEED = ThemeManager.getInstance().getUIText( IndicatorStringRes.string_TAT_Foreign_Exceed );//超過投信持股比例
			ALL_EXCEED = ThemeManager.getInstance().getUIText( IndicatorStringRes.string_TAT_Foreign_Allexceed );//超過所有外資及陸資上限比例
		}
	}



	/**
	 * One color per line index, loaded once. Index 0 takes the second sub-indicator color and
	 * index 1 the first.
	 */
	private static int lineColor[];

	private static void loadLineColors() {
		if (lineColor == null) {
			lineColor = new int[3];
			lineColor[1] = ThemeManager.getInstance().getUiColor( ColorRes.color_TAC_SubIndicator1 ).foreground;
			lineColor[0] = ThemeManager.getInstance().getUiColor( ColorRes.color_TAC_SubIndicator2 ).foreground;
			lineColor[2] = ThemeManager.getInstance().getUiColor( ColorRes.color_TAC_SubIndicator3 ).foreground;

		}
	}

	/**
	 * index must be 0, 1 or 2, the length of lineColor.
	 */
	@Override public int getLineColor(int index) {
		return lineColor[index];
	}




	@Override
	protected void initLineColors() {
		if (mPriceGridFormatter == null) {
			mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
		}
	}


	/**
	 * True for the listed-stock, sector, DJ sector and emerging-stock market types, compared by
	 * their integer values.
	 */
	private boolean isStockSector(int marketType) {
		return  marketType == MarketType.TW_STOCK.getValue() || // 上市
				marketType == MarketType.TW_SECTOR.getValue() || //大盤類股
				marketType == MarketType.TW_DJSECTOR.getValue() ||
				marketType == MarketType.TW_EMGSTOCK.getValue(); //興櫃
	}

	private boolean isTwTse(int marketType) {
		return  marketType == MarketType.TW_TSE.getValue();			 // 加權
	}

	@Override
	protected Triple<Pair2<String, String>, DefaultTextStyle, TrendState> buildValueTriple(int index, int drawingIndex) {
		int marketType = mSymbolInfo.getMarketType().getValue();
		// Example: a TSE symbol asking for index 0 takes the else branch, so it gets an empty
		// value with trend none.
		if ( (isStockSector(marketType) && (index == 0 || index == 1)) ||
				(isTwTse(marketType) && (index == 1 || index == 2)) ) {
			//[0)外資持股比例, 1)超過投信持股比例, 2) 超過所有外資及陸資上限比例]
			return super.buildValueTriple(index, drawingIndex);
		} else {
			DefaultTextStyle ts = getLineStyler(index);
			return Triple.of(Pair2.of(EmptyString, ""), ts, TrendState.none);
		}
	}


	@Override
	protected Triple<Pair2<String, String>, DefaultTextStyle, TrendState> buildInvalidValueTriple(int index, int drawingIndex) {
		int marketType = mSymbolInfo.getMarketType().getValue();
		// Uses the same market-and-index rule as buildValueTriple, so invalid readings are hidden
		// for the same lines.
		if ( (isStockSector(marketType) && (index == 0 || index == 1)) ||
				(isTwTse(marketType) && (index == 1 || index == 2)) ) {
			//[0)外資持股比例, 1)超過投信持股比例, 2) 超過所有外資及陸資上限比例]
			return super.buildInvalidValueTriple(index, drawingIndex);
		} else {
			DefaultTextStyle ts = getLineStyler(index);
			return Triple.of(Pair2.of("", ""), ts, TrendState.none);
		}
	}



	protected VolumeUnit mCurrentVolumeFactor;

	@Override
	protected Pair2<String, String> formatValue(double value, int index) {
		IndicatorType indicatorType = IndicatorType.fromMid(mTA.getMid());

		// On the first call, whatever the index, a unit is chosen from that value, so other lines
		// have one to reuse.
		if (mCurrentVolumeFactor == null) {
			mCurrentVolumeFactor = VolumeFormatter.formatVolumeValue(indicatorType, value, mSymbolInfo.getMarketType().getValue(), mSymbolInfo.getPriceInfo().getPrecision(), null).second;
		}

		// Lines other than 0 and 2 format with the stored unit. If no unit could be chosen, their
		// text is empty.
		if (index != 0 && index != 2) {
			if (mCurrentVolumeFactor != null) {
				return (Pair2) VolumeFormatter.formatVolumeValue(indicatorType, value, mSymbolInfo.getMarketType().getValue(), mSymbolInfo.getPriceInfo().getPrecision(), mCurrentVolumeFactor).first;
			} else {
				return Pair2.of("", "");
			}
		} else {
			Pair2 tmp = VolumeFormatter.formatVolumeValue(indicatorType, value, mSymbolInfo.getMarketType().getValue(), mSymbolInfo.getPriceInfo().getPrecision(), null);
			mCurrentVolumeFactor = (VolumeUnit) tmp.second;
			return (Pair2) tmp.first;
		}
	}

	@Override
	public String getIndicatorName(int index) {
		if(index == 0)
			return OWN;			//外資持股比例
		else if(index == 1)
			return EXCEED;		//超過投信持股比例
		else if(index == 2)
			return ALL_EXCEED;	//超過所有外資及陸資上限比例
		else
			return EmptyString;
	}

	@Override
	protected DrawMode getDrawMode(int index) {
		DrawMode chartStype;
		if(index == 0)
			chartStype = DrawMode.line;
		else if(index == 1)
			chartStype = DrawMode.bar;
		else if(index == 2)
			chartStype = DrawMode.line;
		else
			chartStype = DrawMode.none;
		return chartStype;
	}

	@Override
	protected IndicatorSeries getPositionFor( int index ) {
		// A disabled line gets no position and returns null.
		if( mParam.isLineEnable( index ) ) {
			int marketType = mSymbolInfo.getMarketType().getValue();

			DrawMode s = getDrawMode(index);
			if (s == DrawMode.line) {
				if ((isStockSector(marketType) && index == 0) || (isTwTse(marketType) && index == 2)) {
					//Own 和 超過所有外資及陸資上限比例
					return mPricePosition;
				}
			} else if (s == DrawMode.bar) {
				//超過投信持股比例
				return mSymbetryPricePostition;
			}
		}

		return null;
	}


	@Override
	protected IndicatorSeries getPricePosition() {
		return mPricePosition;
	}

}
