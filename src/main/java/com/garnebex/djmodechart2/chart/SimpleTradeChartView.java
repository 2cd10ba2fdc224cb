/*
 * A TradeChartView variant that draws with a BaseChartView instead of a DJChartView. The
 * superclass constructor has already added a DJChartView and a progress bar. initViews then adds a
 * full-size BaseChartView and a second centered progress bar on top, and points the progress field
 * at the new bar. The overridden setters, updateChart and handle go to the BaseChartView.
 * Inherited methods that are not overridden still act on the superclass's DJChartView, because
 * this class declares its own mDjChartView field that hides the inherited one.
 */
package com.garnebex.djmodechart2.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.chart.PriceFormatter;
import app.chart.data.TradeDay;
import app.chart.style.ChartTheme;
import app.chart.style.PriceChartStyle;

import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.ChartDataAgentWrapperInterface;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.ChartVisibilityState;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.SubChartDataSet;

public class SimpleTradeChartView extends TradeChartView implements BaseChartView.ViewCallback {

    /**
     * Hides the inherited field of the same name; only code in this class sees the BaseChartView.
     */
    protected BaseChartView mDjChartView;

    public SimpleTradeChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Passing this registers the view as BaseChartView's ViewCallback.
        mDjChartView = new BaseChartView(context, this);

        mDjChartView.setId(ResourceIds.IdRes.id_surface_view);
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDjChartView.setLayoutParams(lps);
        mDjChartView.setFocusable(true);

        addView(mDjChartView, lps);

        // Replaces the inherited progress bar reference, so setProgressVisible shows and hides
        // this bar rather than the one the superclass added.
        mProgressbar = new XProgressBar(context);
        int h = (int) getContext().getResources().getDimension(ResourceIds.DimenIds.dimen_progress_bar_normal);
        LayoutParams pb_lps = new LayoutParams(h, h);
        pb_lps.gravity = Gravity.CENTER;
        mProgressbar.setLayoutParams(pb_lps);
        mProgressbar.setVisibility(View.INVISIBLE);


        addView(mProgressbar);




    }

    @Override
    public void setEnable(boolean bEnable) {
        mDjChartView.setEnable(bEnable);
    }


    @Override
    public void setProductHasVolume(boolean bProductHasVolume) {
        mDjChartView.setProductHasVolume(bProductHasVolume);
    }

    @Override
    public void setChartStyler(ChartTheme chartStyler) {
        mDjChartView.setChartStyler(chartStyler);
    }

    @Override
    public void setSubChartStyler(PriceChartStyle priceChartStyle) {
        mDjChartView.setSubChartStyler(priceChartStyle);
    }

    @Override
    public void setChartFormatter(PriceFormatter priceFormatter) {
        if (mDjChartView != null) {
            mDjChartView.setChartFormatter(priceFormatter);
        }
    }

    @Override
    public void setTradeChartEventHandler(ChartStateListener chartEventHandler) {
        if (mDjChartView != null) {
            mDjChartView.setChartEventHandler(chartEventHandler);
        }
    }

    @Override
    public void updateChart(DJChartView.TradeDrawMode mode, boolean bHasCompareStock, boolean bDrawerWindow,
                            int iWindowLen, MinTickType minTickType, StockDetail stockDetail,
                            SubChartDataSet SubChartDataSet, ChartVisibilityState visibilityState,
                            boolean isDayTimesharingSymbol, TradeDay simpleTaMinute_PrevDay,
                            ChartDataAgentWrapperInterface chartDataAgentWrapper) {
        if (mDjChartView != null) {
            // Calls createChartDrawer directly where the superclass calls postSetMode; every
            // argument passes through unchanged.
            mDjChartView.createChartDrawer(mode, bHasCompareStock, bDrawerWindow, iWindowLen, minTickType,
                    stockDetail, SubChartDataSet, visibilityState, isDayTimesharingSymbol,
                    simpleTaMinute_PrevDay, chartDataAgentWrapper);
        }
    }

    @Override
    public boolean handle(int msgid, Object[] msg) {
        // Chart messages go to the BaseChartView, not to the superclass's DJChartView.
        return mDjChartView.handle(msgid, msg);
    }
}
