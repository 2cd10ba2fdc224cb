package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;
import app.draw.TextDrawer;
import price.step.VolumeScaleCalculator;
import d.a.b.a.model.IndicatorSeries;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.ta.param.TAParam_Volume;
import com.garnebex.resource.Res.ColorRes;
import com.garnebex.resource.Res.StringRes;

import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VolumeIndicator extends PriceLabelIndicator {
	
	private static final Logger logger = LoggerFactory.getLogger(VolumeIndicator.class);
	
	protected VolumeScaleCalculator mVolumeFormatter;
	
	/**
	 * Seven entries: index 0 is the default colour used for the bars, and indices 1 to 6 are
	 * indicator colours for the moving-average lines.
	 */
	private static int[] lineColor;
	
	public VolumeIndicator(ChartSettings settings) {
		super(settings);
		
		loadFormat();
		loadLineColors();
	}

	private static String MAFormatString = null;

	private static void loadFormat() {
		if (MAFormatString == null)
			MAFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_Volume_Lookup_MA);
	}
	
	private static void loadLineColors() {
		if (lineColor == null) {
			lineColor = new int[7];
			lineColor[0] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_Default).foreground;
			lineColor[1] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_Indicator1).foreground;
			lineColor[2] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_Indicator2).foreground;
			lineColor[3] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_Indicator3).foreground;
			lineColor[4] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_Indicator4).foreground;
			lineColor[5] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_Indicator5).foreground;
			lineColor[6] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_Indicator6).foreground;
		}
	}
	
	@Override
	public void onRelease() {
		if (mIsSupport) {
			if (mVolumeFormatter == null)
				mVolumeFormatter = new VolumeScaleCalculator(mSymbolInfo);
			
			IndicatorSeries pricePosition = getPricePosition();
			int tabGroups = 3;
			
			mGridPrice = new LinkedHashMap<Double, String>();
			int gridBase = TextDrawer.measureTextHeight(mStyler.getPaint2());
			
			double baseValue = pricePosition.getBaseValue();
			double topValue = pricePosition.getTopValue();
			
			// The estimate splits the visible range into three groups; for example, base 900 and
			// top 0 give an estimate of 300.
			double estMidValue = (baseValue - topValue) / tabGroups;
			double tabSpace  = pricePosition.getLowValue() * gridBase;

			mVolumeFormatter.calculateVolumeStep(mSymbolInfo.getMarketType().getMarketCode(), mSymbolInfo.getCommodity().getTypeCode(), baseValue, topValue, tabGroups, tabSpace);
			double volumeStep = mVolumeFormatter.getVolumeStep();
			
			// Snaps the step to a nearby value that VolumeScaleCalculator chooses. A zero result
			// keeps the step computed just before.
			Pair2<Double, String> pair = 
					mVolumeFormatter.getNearestVolumePrice(estMidValue, estMidValue + volumeStep, estMidValue - volumeStep, true);
			if (pair.first != 0)
				volumeStep = pair.first;

			// This also rejects a NaN step, because a comparison with NaN is false.
			if (!(volumeStep > 0))
				return;
			
			double startGridPrice = baseValue;
			// Each pass snaps the current value to a grid price and records only positive ones.
			// The next pass starts one step below the snapped value, so the loop moves downward
			// toward topValue.
			while (startGridPrice > topValue) {
				
				if (volumeStep <= 0)
					break;
				
				Pair2<Double, String> pricePair = mVolumeFormatter.findVolumePricePair(startGridPrice, false);
				if (pricePair.first > 0) {
					mGridPrice.put(pricePair.first, pricePair.second);
				}
				
				startGridPrice = pricePair.first - volumeStep;
				
				logger.debug("=====> startGridPrice = " + startGridPrice + 
						", pricePair.first = " + pricePair.first + 
						", priceRange = " + volumeStep);
			}
		}
	}

	@Override
	protected Pair2<String, String> formatValue(double a_rawValue,
			int a_position) {
		
		// Returns an empty label until onRelease has created the formatter or while no symbol is
		// set.
		if (mVolumeFormatter == null || mSymbolInfo == null)
			return Pair2.of(EmptyString, "");
		
		return VolumeScaleCalculator.formatVolumeWithUnit(a_rawValue, mSymbolInfo.getMarketType().getMarketCode(), mSymbolInfo.getCommodity().getTypeCode());
	}

	@Override
	public String formatLabel(int a_position) {
		TAParam_Volume taParam = (TAParam_Volume) mParam;
		
		// Position 0 is the volume bar and has no label. Position p uses m_periods[p - 1]; for
		// example, position 2 formats m_periods[1].
		if (a_position == 0) {
			return EmptyString;
		} else if (a_position > 0 && a_position < taParam.getLineCount()) {
			
			int day = taParam.m_periods[a_position - 1];
			String label = String.format(MAFormatString, day);
			
			return label;
		}
		
		return EmptyString;
	}

	@Override
	protected DrawType getDrawType(int a_position) {
		if (a_position == 0)
			return DrawType.bar;
		
		return DrawType.line;
	}

	@Override
	protected IndicatorSeries getPositionForLine(int a_position) {
		return mPricePosition;
	}
	
	@Override
	public int getLineColor(int a_position) {
		// Positions 7 and above are outside the table and throw ArrayIndexOutOfBoundsException.
		return lineColor[a_position];
	}
	
	@Override 
	protected IndicatorSeries getPricePosition() {
		return mPricePosition;
	}
	
}
