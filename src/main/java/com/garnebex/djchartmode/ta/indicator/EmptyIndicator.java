/*
 * Represents the choice of no indicator. It reports no data, sets its type to
 * TechnicalIndicator.None, and turns every refresh, range, position and drawing hook into a no-op.
 * Its only visible output is the title button: it fills the title rectangle with a vertical
 * gradient, writes a themed prompt text sized to fit, and outlines the rectangle with a thin
 * rounded border.
 */
package com.garnebex.djchartmode.ta.indicator;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.garnebex.resources.AppResources;
import com.garnebex.djchartmode.ta.tickstore.BarTimeAxis;
import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DensityUtils;
import com.garnebex.djcoreview.view.draw.Alignment;

import app.chart.ChartSettings;
import app.chart.style.api.DefaultTextStyle;
import app.draw.TextDrawer;
import d.a.b.a.model.IndicatorSeries;

public class EmptyIndicator extends BaseIndicator {

	public EmptyIndicator(ChartSettings uiSetting) {
		super(uiSetting);
		
		// Marks this instance with the None code, the same code the factory maps to this class.
		mTA = TechnicalIndicator.None;
	}

	@Override
	public boolean hasData() {
		return false;
	}

	@Override
	public void refresh() {		
	}

	@Override
	public void drawIndicator(Canvas canvas) {		
	}

	@Override
	public void setTimePosition(BarTimeAxis tickAxis) {
	}

	@Override
	public void setPricePosition(IndicatorSeries trendItemList) {
	}

	@Override
	public void setRange(int startIndex, int range) {		
	}

	@Override
	public void updateRange() {	
	}

	@Override
	public void onUpdate() {
	}

	@Override
	public void drawTitleButton(Canvas canvas) {
		if(!mbDrawIndicatorArea) return;
		
    	DefaultTextStyle posStyle = mStyler.getPaint5();
    	posStyle.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.TOP);
    	posStyle.setTextHorizontalAlign(Paint.Align.CENTER);
    	posStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);
    	
    	Paint paint = posStyle.getBackgroundPaint();
    	// The plain colour is read before the gradient shader is set on the same paint, and later
    	// colours the border in portrait.
    	int Bcolor = paint.getColor();
    	
    	ColorPair pair = mStyler.getUi3();
    	paint.setStyle(Paint.Style.FILL);
    	// The gradient runs from the top to the bottom of the title rectangle, with foreground at
    	// both edges and background in the middle.
    	paint.setShader(new LinearGradient(0, mTitleRect.top, 0, mTitleRect.bottom, new int[] { pair.foreground, pair.background, pair.foreground },
    			new float[] { 0, 0.5f, 1f }, Shader.TileMode.MIRROR));
    	
    	String text = ThemeManager.getInstance().getUIText(AppResources.StringRes.string_TAT_ChoiceIndicator);
    	
    	// Portrait draws with the adjusted paint5 style and its gradient background; landscape
    	// draws with font6 instead.
    	int orientation = mContext.getResources().getConfiguration().orientation;
    	if(Configuration.ORIENTATION_PORTRAIT == orientation) {
    		TextDrawer.drawAutoSizedText(canvas, posStyle, text, mTitleRect, false, 0); 
    	} else {
    		TextDrawer.drawAutoSizedText(canvas, mStyler.getFont6(), text, mTitleRect, false, 0);
    	}
    	
    	// Border width is one unit scaled by screen density, truncated to an int.
    	int lineWidth = (int) DensityUtils.scaleByDensity(1f, ThemeManager.getInstance().getDisplayMetrics2().densityDpi);    	
		Paint padding = new Paint();    	
		padding.setStyle(Paint.Style.STROKE);
		padding.setAntiAlias(true); 
		padding.setStrokeWidth(lineWidth);
		padding.setColor(Bcolor);
		if(Configuration.ORIENTATION_LANDSCAPE == orientation) {
			padding.setColor(mStyler.getUi1().foreground);
		}
		
		// Corner radius is 5 pixels on both axes and is not scaled by density.
		RectF clearRect = new RectF(mTitleRect);
		int round = 5;
		canvas.drawRoundRect(clearRect, (float) round, (float) round, padding); 
	}

	@Override
	public void drawAuxiliary(Canvas canvas) {		
	}

	/**
	 * Returns colour 0 here, and a null style and label below, to any caller that asks for line
	 * details on this indicator.
	 */
	@Override
	public int getLineColor(int order) {
		return 0;
	}

	@Override
	public DefaultTextStyle getLineStyle(int order) {
		return null;
	}

	@Override
	public String formatLabel(int order) {
		return null;
	}
}
