/*
 * Styles the simple chart. The constructor copies a default ChartTheme into this instance, then
 * builds three extra LineStyles from theme colors and density. The overridden getters turn those
 * into Paint objects, multiplying widths and effect sizes by mBmpRatio. Each call builds a new
 * Paint, so a setBmpRatio call affects only paints fetched after it.
 */
package app.chart.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DensityUtils;
import com.garnebex.djcoreview.view.ResourceIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleChartStyler  extends ChartTheme{
    private static final Logger logger = LoggerFactory.getLogger(SimpleChartStyler.class);
	protected LineStyle mSimpleChartPreCloseLineStyler;
	protected LineStyle mSimpleChartTriggerCircleStyler;
	protected LineStyle mSimpleChartMaskStyler;
	/**
	 * Scale factor for stroke widths, dash lengths and corner radius in the paint getters; 1.0
	 * leaves them unscaled.
	 */
	protected float						mBmpRatio		= 1.0f;
	protected Context					mContext;

	public SimpleChartStyler(Context context, TextStyle preClosePriceLabelStyle,DrawModes.DrawMode colors) {
		mContext = context;
		// The copy runs first so that inherited stylers, such as mMinTickLineStyler read by
		// getWhitePaint, are filled before any getter uses them.
		ChartTheme mainTheme = ChartTheme.createDefault(context, preClosePriceLabelStyle, colors);
		mainTheme.copyTo(this);

		int minLineWidth = (int) DensityUtils.scaleByDensity(1,
				ThemeManager.getInstance().getDisplayMetrics().densityDpi);

		//顏色
		int preCloseLineColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_SIMPLE_CHA_PreCloseLine).foreground;
		int triggerCircleColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_SIMPLE_CHA_TriggerPoint).foreground;

		// The circle width is theme text parsed as a float; text that is not a number makes
		// Float.parseFloat throw NumberFormatException and the constructor fails.
		int triggerCircleWidth = (int) DensityUtils.scaleByDensity(Float.parseFloat(ThemeManager.getInstance().getUIText(ResourceIds.StringResources.simple_chart_circle_width)),
				ThemeManager.getInstance().getDisplayMetrics().densityDpi);
		mSimpleChartPreCloseLineStyler = new LineStyle(true, Paint.Style.STROKE, preCloseLineColor, minLineWidth);
		mSimpleChartTriggerCircleStyler = new LineStyle(true, Paint.Style.FILL, triggerCircleColor, triggerCircleWidth);
		mSimpleChartMaskStyler = new LineStyle(true, Paint.Style.FILL, Color.WHITE, minLineWidth);
	}

	public void setBmpRatio(float bmpRatio) {
		mBmpRatio = bmpRatio;
	}

	@Override
	public Paint getWhitePaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(mMinTickLineStyler.mIsAntAlias);
		paint.setColor(mMinTickLineStyler.mColor);
		int minLineWidth = (int) DensityUtils.scaleByDensity(1,
				ThemeManager.getInstance().getDisplayMetrics().densityDpi);
		// The width is recomputed from density instead of taken from mMinTickLineStyler, so only
		// that style's color, antialias and paint style carry over.
		paint.setStrokeWidth(minLineWidth * mBmpRatio);
		paint.setStyle(mMinTickLineStyler.mPaintStyle);
		paint.setDither(true);
		paint.setStrokeCap(Paint.Cap.ROUND);

		return paint;
	}

	@Override
	public Paint getGreenPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(mSimpleChartPreCloseLineStyler.mIsAntAlias);
		paint.setColor(mSimpleChartPreCloseLineStyler.mColor);
		paint.setStrokeWidth(mSimpleChartPreCloseLineStyler.mLineWidth * mBmpRatio);
		paint.setStyle(mSimpleChartPreCloseLineStyler.mPaintStyle);
		// Dash intervals come from a string array resource, each parsed and scaled; with mBmpRatio
		// 2 and entries 4 and 2 the intervals become 8 and 4. DashPathEffect needs at least two
		// entries.
		String[] dashStyleStrings = mContext.getResources().getStringArray(ResourceIds.ArrayIds.simple_chart_preclose_dashline_style);
		float[] dashStyle = new float[dashStyleStrings.length];
		for (int i = 0; i < dashStyle.length; i++) {
			dashStyle[i] = Float.parseFloat(dashStyleStrings[i]) * mBmpRatio;
		}
		paint.setPathEffect(new DashPathEffect(dashStyle, 0));
		return paint;
	}

	@Override
	public Paint getGridPaint() {
		// Built from the trigger-circle style: filled, round caps, width scaled by mBmpRatio.
		Paint paint = new Paint();
		paint.setAntiAlias(mSimpleChartTriggerCircleStyler.mIsAntAlias);
		paint.setColor(mSimpleChartTriggerCircleStyler.mColor);
		paint.setStrokeWidth(mSimpleChartTriggerCircleStyler.mLineWidth * mBmpRatio);
		paint.setStyle(mSimpleChartTriggerCircleStyler.mPaintStyle);
		paint.setDither(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		return paint;
	}

	@Override
	public Paint getAxisPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(mSimpleChartMaskStyler.mIsAntAlias);
		paint.setColor(mSimpleChartMaskStyler.mColor);
		paint.setStrokeWidth(mSimpleChartMaskStyler.mLineWidth * mBmpRatio);
		paint.setStyle(mSimpleChartMaskStyler.mPaintStyle);
		// The corner radius is theme text parsed and scaled, so text 3 with mBmpRatio 1.5 gives a
		// 4.5 corner; non-numeric text throws NumberFormatException.
		String cornorRadius = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.simple_chart_mask_cornor_radius);
		paint.setPathEffect(new CornerPathEffect(Float.parseFloat(cornorRadius) * mBmpRatio));
		paint.setDither(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		return paint;
	}
}
