/*
 * A frame layout that hosts a full-size DJChartView with a centered, initially invisible progress
 * bar. It forwards chart settings, data updates, listeners and chart messages to the DJChartView.
 * It is also the DJChartView's callback: when the chart reports ready, it tells its own
 * TradeChartViewCallBack and passes itself. release clears the registered callbacks and formatter,
 * removes both children and releases the chart view.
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
import app.chart.render.ChartHandler;
import app.chart.style.ChartTheme;
import app.chart.style.PriceChartStyle;

import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djmodechart2.chart.drawer.AbsTrendChartDrawer;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.ChartDataAgentWrapperInterface;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.ChartVisibilityState;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.SubChartDataSet;
import com.garnebex.djmodechart2.chart.param.ChartTabConfig;
import com.garnebex.djtamodule.tacoreview.ta.LookupListener;

public class TradeChartView extends FrameLayout implements DJChartView.DJChartViewCallback, ChartHandler {

    protected DJChartView mDjChartView;
    protected XProgressBar mProgressbar;
    /**
     * These copies are kept next to the values forwarded to the chart view; nothing in this class
     * reads them back.
     */
    protected boolean mbExpandMode;
    protected SubChartDataSet mTrendChartParam;
    /**
     * Stored only so callers can read it back; the chart view is not told about it.
     */
    protected String mSymbolID;
    private TradeChartViewCallBack mTradeChartViewCallBack;
    protected boolean mIsOddMode;

    public TradeChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DJChartView getDJChartView() {
        return mDjChartView;
    }

    public void setSymbolID(String symbolID) {
        mSymbolID = symbolID;
    }

    public String getSymbolID() {
        return mSymbolID;
    }

    public void setTradeChartViewCallBack(TradeChartViewCallBack tradeChartViewCallBack){
        mTradeChartViewCallBack = tradeChartViewCallBack;
    }

    private void initViews(Context context) {
        mDjChartView = new DJChartView(context, this);

        // The fixed resource id lets the chart be found with findViewById.
        mDjChartView.setId(ResourceIds.IdRes.id_surface_view);
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDjChartView.setLayoutParams(lps);
        mDjChartView.setFocusable(true);

        addView(mDjChartView, lps);

        // Added after the chart, so it is drawn above it; one dimension resource sets both its
        // width and height.
        mProgressbar = new XProgressBar(context);
        int h = (int) getContext().getResources().getDimension(ResourceIds.DimenIds.dimen_progress_bar_normal);
        LayoutParams pb_lps = new LayoutParams(h, h);
        pb_lps.gravity = Gravity.CENTER;
        mProgressbar.setLayoutParams(pb_lps);
        mProgressbar.setVisibility(View.INVISIBLE);


        addView(mProgressbar);

    }

    public void setProgressVisible(boolean bVisible) {
        if (bVisible) {
            mProgressbar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the bar measured in layout.
            mProgressbar.setVisibility(View.INVISIBLE);
        }

    }

    public void setEnable(boolean bEnable) {
        // Unlike the setters that check for null, this one and several others assume the chart
        // view exists, which initViews always ensures.
        mDjChartView.setEnable(bEnable);
    }


    public void setProductHasVolume(boolean bProductHasVolume) {
        mDjChartView.setProductHasVolume(bProductHasVolume);
    }

    public void setChartStyler(ChartTheme chartStyler) {
        mDjChartView.setChartStyler(chartStyler);
    }

    public void setSubChartStyler(PriceChartStyle priceChartStyle) {
        mDjChartView.setSubChartStyler(priceChartStyle);
    }

    public void setChartFormatter(PriceFormatter priceFormatter) {
        if (mDjChartView != null) {
            mDjChartView.setChartFormatter(priceFormatter);
        }
    }

    public void setTradeChartEventHandler(ChartStateListener chartEventHandler) {
        if (mDjChartView != null) {
            mDjChartView.setChartEventHandler(chartEventHandler);
        }
    }

    /**
     * Every argument passes unchanged to DJChartView.postSetMode; nothing happens if the chart
     * view is missing.
     */
    public void updateChart(DJChartView.TradeDrawMode mode, boolean bHasCompareStock,
                            boolean bDrawerWindow, int iWindowLen, MinTickType minTickType,
                            StockDetail stockDetail,
                            SubChartDataSet trendChartParam, ChartVisibilityState visibilityState,
                            boolean isDayTimesharingSymbol, TradeDay simpleTaMinute_PrevDay,
                            ChartDataAgentWrapperInterface chartDataAgentWrapper) {
        if (mDjChartView != null) {
            mDjChartView.postSetMode(mode,
                    bHasCompareStock,
                    bDrawerWindow,
                    iWindowLen,
                    minTickType,
                    stockDetail,
                    trendChartParam,
                    visibilityState,
                    isDayTimesharingSymbol,
                    simpleTaMinute_PrevDay,
                    chartDataAgentWrapper);
        }
    }


    public void setIsFuturePriceDiffSymbol(boolean bIsFuturePriceDiffSymbol) {
        mDjChartView.setIsFuturePriceDiffSymbol(bIsFuturePriceDiffSymbol);
    }

    public void setIsEODDelayQuoteSymbol(boolean bIsEODDelayQuoteSymbol) {
        mDjChartView.setIsEODDelayQuoteSymbol(bIsEODDelayQuoteSymbol);
    }

    public void setOnIndicatorButtonClickListener(IndicatorClickListener indicatorButtonClickListener) {
        // The chart view reports indicator button clicks to this listener as an index.
        if (mDjChartView != null) {
            mDjChartView.setOnIndicatorButtonClickListener(indicatorButtonClickListener);
        }
    }

    public void setTAChartDoubleTapListener(DoubleTapListener doubleTapListener) {
        if (mDjChartView != null) {
            mDjChartView.setTradeChartDoubleTapListener(doubleTapListener);
        }
    }

    public DJChartView.TradeDrawMode getCurrentMode(){
        return mDjChartView.getCurrentMode();
    };

    @Override
    public boolean handle(int msgid, Object[] msg) {
        return mDjChartView.handle(msgid, msg);
    }

    @Override
    public void onChartReady() {
        // Called by DJChartView through DJChartViewCallback without a null check, so a non-null
        // callback must be set before the chart reports ready.
        mTradeChartViewCallBack.onChartAttached(this);
    }

    public void setLookupWindowCallback(LookupListener lookupWindowCallback) {
        if (mDjChartView != null) {
            mDjChartView.setLookupWindowCallback(lookupWindowCallback);
        }
    }

    public boolean isReady() {
        // Returns DJChartView.isDrawerBusy as it is.
        return mDjChartView.isDrawerBusy();
    }

    public void refresh() {
        mDjChartView.resetDrawer();
    }

    public void setSymbolChartHelperCallBack(AbsTrendChartDrawer.LookupRectListener listener) {
        if (mDjChartView != null) {
            mDjChartView.setSymbolChartHelperCallBack(listener);
        }

    }

    public void setPermissionNotifyStateCallBack(AbsTrendChartDrawer.PermissionNotifyListener listener) {
        if (mDjChartView != null) {
            mDjChartView.setPermissionNotifyStateCallBack(listener);
        }
    }

    public void release() {
        // The first call clears this view's own callback. The rest pass null to the chart view,
        // dropping its listener and formatter references before the chart view is removed and
        // released.
        setTradeChartViewCallBack(null);
        setSymbolChartHelperCallBack(null);
        setPermissionNotifyStateCallBack(null);
        setLookupWindowCallback(null);
        setChartFormatter(null);
        setTradeChartEventHandler(null);
        if (mDjChartView != null) {
            removeView(mDjChartView);
            mDjChartView.release();
        }
        if (mProgressbar != null) {
            removeView(mProgressbar);
        }

    }

    public void setSurfaceViewVisible(boolean bVisible) {
        mDjChartView.setSurfaceViewVisible(bVisible);
    }

    public void setExpandMode(boolean bExpandMode){
        // Stored here, then forwarded; the trend chart parameters and odd mode follow the same
        // pattern.
        mbExpandMode = bExpandMode;
        mDjChartView.setExpandMode(mbExpandMode);
    }

    public void setTrendChartParam(SubChartDataSet trendChartParam){
        mTrendChartParam = trendChartParam;
        mDjChartView.setTrendChartParam(mTrendChartParam);
    }

    public void setIsOddMode(boolean bIsOddMode){
        mIsOddMode = bIsOddMode;
        if(mDjChartView != null) {
            mDjChartView.setIsOddMode(mIsOddMode);
        }
    }

    /**
     * Notified from onChartReady with this view as the argument.
     */
    public interface TradeChartViewCallBack{
        void onChartAttached(TradeChartView chartView);
    }

    /**
     * Lets callers react to a double tap on the chart, with the ChartTabConfig that the chart view
     * supplies.
     */
    public interface DoubleTapListener {
        void onDoubleTap(ChartTabConfig config);
    }

    /**
     * Receives the index of the indicator button that DJChartView reports as clicked.
     */
    public interface IndicatorClickListener {
        void onIndicatorClick(int indicatorIndex);
    }
}
