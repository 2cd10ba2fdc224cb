/*
 * Fallback painter that IndicatorFactory returns for unmapped constants, tagged
 * TechnicalIndicator.None. It reports no data, returns 0 or null from its colour, style and name
 * lookups, ignores range, position, data and parameter callbacks, and draws no chart. Its only
 * visible output is the indicator button: a vertical gradient fill and a themed prompt string
 * inside mTitleRect. A rounded border is added when AppConfig.mIsOldXQMStyleTA is false, and
 * orientation selects its colour.
 */
package com.garnebex.djtamodule.ta.indicator.draw;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import app.chart.ChartSettings;
import app.draw.TextDrawer;
import d.a.b.a.model.IndicatorSeries;
import app.chart.style.api.DefaultTextStyle;
import com.library.res.ResourceTable.IndicatorStringRes;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DensityUtils;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djtamodule.ta.chart.bar.BarLayout;

public class NullIndicatorPainter extends BaseIndicatorView {
	public NullIndicatorPainter(ChartSettings s) {
		super(s);
		mTA = TechnicalIndicator.None;
	}

	@Override
	public int getLineColor(int lineId) {
		return 0;
	}

	@Override
	public void setRange(int n, int m) {
		return;
	}

	@Override
	public boolean hasData() {
		return false;
	}

	@Override
	public void onDetached() {

	}

	@Override
	public DefaultTextStyle getLineStyler(int line) {
		// There is no per-line style here; null is returned for every line.
		return null;
	}

	@Override
	public void onDataChanged() {

	}

	@Override
	public void onParamChanged() {

	}

	@Override
	public String getIndicatorName(int mid) {
		return null;
	}

	/*
	 * Draw the indicator button
	 */
	@Override
	public void drawIndicatorButton(Canvas canvas) {
		if (!mbDrawIndicatorArea)
			return;

		// Set the paint for the panel and the string
		DefaultTextStyle stringPaint = mStyler.getPaint5();
		// textStyle is the same object as stringPaint, so the alignment calls below modify the
		// object getPaint5() returned.
		DefaultTextStyle textStyle = stringPaint;

		textStyle.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.TOP);
		textStyle.setTextHorizontalAlign(Paint.Align.CENTER);
		textStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);

		/* 邊線的顏色 */
		Paint rectPaint = stringPaint.getBackgroundPaint();
		// The colour is read before the gradient shader is attached, so the border uses the
		// background paint's plain colour in portrait.
		final int edgeColor = rectPaint.getColor();

		/* 背景，漸層 */
		ColorPair gradientColorSettings = mStyler.getUi3();
		rectPaint.setStyle(Paint.Style.FILL);
		// The gradient runs from mTitleRect.top to bottom: foreground at both ends, background at
		// the 0.5 stop.
		rectPaint.setShader(new LinearGradient(0, mTitleRect.top, 0, mTitleRect.bottom,
						new int[]{gradientColorSettings.foreground, gradientColorSettings.background, gradientColorSettings.foreground},
						new float[]{0, 0.5f, 1}, Shader.TileMode.MIRROR));

		/* Draw the string */
		final String choices = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_ChoiceIndicator);

		// Portrait always uses textStyle; landscape uses textStyle or mStyler.getFont6(),
		// depending on the style flag.
		int orientation = mContext.getResources().getConfiguration().orientation;
		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			TextDrawer.drawAutoSizedText(canvas, textStyle, choices, mTitleRect, false, 0);
		} else {
			// 橫向時，舊版樣式沿用原本的文字樣式，新版改用另一組文字樣式
			AppContextHolder.getAppBuildInfo();
			if (AppConfig.mIsOldXQMStyleTA)
				TextDrawer.drawAutoSizedText(canvas, textStyle, choices, mTitleRect, false, 0);
			else
				TextDrawer.drawAutoSizedText(canvas, mStyler.getFont6(), choices, mTitleRect, false, 0);
		}

		/* draw edge as hollow rect */
		int indicatorButtonEdgeWidth = (int) DensityUtils.scaleByDensity(1,
				ThemeManager.getInstance().getDisplayMetrics2().densityDpi);

		// The border width is one unit scaled by the densityDpi from ThemeManager's display
		// metrics.
		Paint edgePaint = new Paint();
		edgePaint.setStyle(Paint.Style.STROKE);
		edgePaint.setAntiAlias(true);
		edgePaint.setStrokeWidth(indicatorButtonEdgeWidth);
		edgePaint.setColor(edgeColor);

		/* Landscape 狀態下，邊框改以前景色繪製 */
		if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			edgePaint.setColor(mStyler.getUi1().foreground);
		}

		RectF r = new RectF(mTitleRect);
		// Only a non-empty rect is inset. The vertical inset centres a box of
		// mIndicatorButtonHeight, so a 60-high rect with a 40-high button loses 10 at top and
		// bottom.
		if (r.width() != 0 || r.height() != 0) { // 依按鈕邊距與高度內縮
			r.inset(mIndicatorButtonMarginH, (int) ((r.height() - mIndicatorButtonHeight) / 2));
		}

		// 僅新版樣式繪製圓角邊框
		AppContextHolder.getAppBuildInfo();
		if (!AppConfig.mIsOldXQMStyleTA)
			canvas.drawRoundRect(r, 5, 5, edgePaint);
	}

	@Override
	public void drawIndicatorContent(Canvas canvas) {

	}

	@Override
	public void drawChart(Canvas canvas) {

	}

	@Override
	public void setPricePosition(IndicatorSeries series) {
		return;
	}

	@Override
	public void setTimePosition(BarLayout barLayout) {

	}
}
