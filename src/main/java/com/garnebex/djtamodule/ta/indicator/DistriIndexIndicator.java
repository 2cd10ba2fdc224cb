package com.garnebex.djtamodule.ta.indicator;

import app.chart.ChartSettings;
import app.pricing.tick.AlternateScaledTickCalculator;
import d.a.b.a.model.IndicatorSeries;
import com.resource.ui.keys.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_DistriIndex;

public class DistriIndexIndicator extends SymmetryIndicatorRenderer {

	final protected String mstrDistriIndex;
	final protected String mstrMA;

	public DistriIndexIndicator( ChartSettings settings ) {
		super( settings );
		this.mstrDistriIndex = ThemeManager.getInstance().getUIText( IndicatorStringRes.string_TAT_DistriIndex_OBT );//籌碼集散指標
		this.mstrMA = ThemeManager.getInstance().getUIText( IndicatorStringRes.string_TAT_DistriIndex_MA );//移動平均
	}

	@Override
	protected void initLineColors() {
		if (mPriceGridFormatter == null) {
			mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
		}
	}

	@Override
	public String getIndicatorName( final  int index ) {
		if ( index == 0 ) {
			return mstrDistriIndex + " ";
		} else if( index == 1 ){
			// mParam must be a TAParam_DistriIndex here, and its day value fills the
			// moving-average format text.
			TAParam_DistriIndex taParamDistriIndex = (TAParam_DistriIndex)mParam;
			final int day = taParamDistriIndex.mDay;
			return String.format( mstrMA, day ) + " ";

		} else {
			return EmptyString;
		}
	}

	@Override
	protected DrawMode getDrawMode( final  int index ) {
		if ( index == 0 ) {
			return DrawMode.bar;
		} else if ( index == 1 ) {
			return DrawMode.line;
		}else {
			return DrawMode.none;
		}
	}

	@Override
	protected IndicatorSeries getPricePosition() {
		return mSymbetryPricePostition;
	}
}
