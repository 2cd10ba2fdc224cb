package com.garnebex.djtamodule.ta.indicator;

import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_Volume;

import app.chart.ChartSettings;
import d.a.b.a.model.IndicatorSeries;
import app.draw.TextDrawer;
import com.resources.ids.ResourceIds.IndicatorColorRes;
import com.resources.ids.ResourceIds.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import price.step.VolumeScaleCalculator;

import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VolumeIndicator extends ArrowIndicatorRenderer {
	private final static Logger logger = LoggerFactory.getLogger(VolumeIndicator.class);
	
	/**
	 * Created lazily in onLayoutChanged; formatValue returns empty text until it exists.
	 */
	protected VolumeScaleCalculator mVolumeFormatter;
	
	private static String MAFormatString = null;
	/**
	 * Seven entries: index 0 for the volume bars and 1 to 6 for the average lines; getLineColor
	 * reads it directly, so positions must be 0 to 6.
	 */
	private static int[] lineColor;

	public VolumeIndicator(ChartSettings setting) {
		super(setting);
		
		createReadingDataBitmap();
		initLineColors3();
		
	}
	
	private static void createReadingDataBitmap() {
		if( MAFormatString == null )
			MAFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_Volume_Lookup_MA);
	}

	private static void initLineColors3() {
		if( lineColor==null ) {
			int[] createColors = {
					ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_Default).foreground,
					
					ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_Indicator1).foreground,
					ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_Indicator2).foreground,
					ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_Indicator3).foreground,
					ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_Indicator4).foreground,
					ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_Indicator5).foreground,
					ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_Indicator6).foreground
			};
			lineColor = createColors;
		}
	}
	
	
	@Override
	public void onLayoutChanged() {
		// Without support the method returns early and the previous mGridPrice is kept.
		if( mIsSupport == false )
			return;
		
		if( mVolumeFormatter==null )
			mVolumeFormatter = new VolumeScaleCalculator(mSymbolInfo);
		
		IndicatorSeries vPosition = getPricePosition();
		
		mGridPrice = new LinkedHashMap<Double, String>();
		
		// Height of the secondary paint's text, scaled by the scale's low value into the minimum
		// pixels per grid row.
		int pixelPerDp = TextDrawer.measureTextHeight(mStyler.getPaint2());
		double topPrice = vPosition.getBaseValue();
		double bottomPrice = vPosition.getTopValue();
		// A quarter of the range is the first guess for a step, matching the four rows requested
		// below; example: base 1000 and top 0 give 250.
		double startGridPrice = (topPrice - bottomPrice) / 4;
		double minPixelPerGrid = vPosition.getLowValue() * pixelPerDp;

		mVolumeFormatter.calculateVolumeStep(mSymbolInfo.getMarketType().getMarketCode(), mSymbolInfo.getCommodity().getTypeCode(), topPrice, bottomPrice, 4, minPixelPerGrid);
		
		// Replaced below when the nearest rounded volume within one step of the quarter guess is
		// non-zero.
		double priceRange = mVolumeFormatter.getVolumeStep();
		
		Pair2<Double, String> pricePair = mVolumeFormatter.getNearestVolumePrice(startGridPrice, startGridPrice + priceRange, startGridPrice - priceRange, true);
		double defaultPriceRange = pricePair.first;
		// A zero result keeps the calculator's own step.
		if( defaultPriceRange != 0 )
			priceRange = defaultPriceRange;

		// 由底部價格開始, 依間距逐一加入格線
		if( priceRange > 0 ) {
			// Each round snaps the running price with findVolumePricePair and continues one step
			// above the snapped value.
			while( bottomPrice < topPrice && priceRange > 0 ) {
				pricePair = mVolumeFormatter.findVolumePricePair(bottomPrice, false);
				// Negative snapped prices are not recorded, but the loop still advances past them;
				// a repeated key replaces the earlier label.
				if( pricePair.first >= 0 )
					mGridPrice.put(pricePair.first, pricePair.second);
				bottomPrice = pricePair.first + priceRange;
				logger.debug("=====> startGridPrice = " + bottomPrice + ", pricePair.first = " + pricePair.first + ", priceRange = " + priceRange);
			}
		}
	}
	
	@Override
	protected Pair2<String, String> formatValue(double value, int lineId) {
		// Returns empty text until onLayoutChanged has created mVolumeFormatter and symbol info is
		// present.
		if( mVolumeFormatter != null && mSymbolInfo != null )
			return VolumeScaleCalculator.formatVolumeWithUnit(value, mSymbolInfo.getMarketType().getMarketCode(), mSymbolInfo.getCommodity().getTypeCode());
		else
			return Pair2.of(EmptyString, "");
    }
	
	@Override
	public String getIndicatorName(int index) {
		TAParam_Volume param = (TAParam_Volume)mParam;
		if( index == 0 )
			return EmptyString;
		else if( index > 0 && index < param.getLineCount() )
			return String.format(MAFormatString, param.m_periods[index - 1]);
		else
			return EmptyString;
	}
	@Override
	protected DrawMode getDrawMode(int index) {
		// Every index other than 0 is drawn as a line.
		if( index == 0 )
			return DrawMode.bar;
		else
			return DrawMode.line;
	}
	@Override
	protected IndicatorSeries getPositionFor(int nLineIndex) {
		return mPricePosition;
	}
	
	@Override
	public int getLineColor(int position) {
		return lineColor[position];
	}
	
	@Override
	protected IndicatorSeries getPricePosition() {
		return mPricePosition;
	}
}
