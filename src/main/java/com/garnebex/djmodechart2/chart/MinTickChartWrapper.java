/*
 * Feeds intraday min-tick data into SimpleTradeChartView instances. handleChartView sets up a view
 * once through applySymbolInfo with a styler, formatter and draw mode. Later messages to
 * handleMessage carry tick ranges; doSetActiveRef2 checks them against the current symbol, period
 * and tick type, then processMinTickData turns the ticks into one BarPoint per time key. The bars
 * become a TradeDay that showIntradayChart sends to the view as command 80 on mHandler, and
 * postViewEvent drops it if the view's tag now names another symbol. A change of trading date
 * clears the view and chart state before the new ticks are added, and recycle releases refs and
 * resets state on mExecutor.
 */
package com.garnebex.djmodechart2.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import app.chart.data.ChartInfo;
import app.chart.data.TradeDay;
import price.step.SpreadPriceStep;
import app.chart.style.ChartTheme;
import app.chart.style.DrawModes;
import app.chart.style.SimpleChartStyler;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.QuoteData;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.chart.data.model.BarPoint;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djmodechart2.chart.DJChartView.TradeDrawMode;

import dj.util.Triple;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinTickChartWrapper extends SymbolChartWrapper implements Handler.Callback
{
    private final static Logger logger = LoggerFactory.getLogger(MinTickChartWrapper.class);

    /**
     * This message carries a tick range for doSetActiveRef2; code 1017 in handleMessage carries a
     * view to set up instead.
     */
    private static final int MSG_GET_SIMPLE_TRENDCHART_BITMAP = 1021;

    /**
     * Always the intraday period, drawn in simple mode.
     */
    public MinTickChartWrapper(ModeHost host, ChartCallback callback, Context context, UIConfig uiConfig)
    {
        super(host, 0, callback, context, uiConfig, true);
    }

    /**
     * Builds the drawer again on every bound simple chart whose drawer is not initialised.
     */
    public void reinitDrawer()
    {
        // The flag covers the whole wrapper, so once any view has gone through applySymbolInfo
        // this rebuilds nothing; views that are not SimpleTradeChartView are skipped.
        if (mIsInitDrawer) {
            return;
        }
        for (TradeChartView view : mBoundViews) {
            if (view instanceof SimpleTradeChartView) {
                handleChartView((SimpleTradeChartView) view);
            }
        }
    }

    /**
     * Gives back the min-tick refs and drops the collected bars, e.g. when the list row is
     * recycled.
     */
    public void recycle()
    {
        // Releasing the refs and resetting the state run together as one task on mExecutor rather
        // than on the calling thread.
        mExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                releaseAllRefs();
                resetChartState();
            }
        });
    }

    @Override
    protected ChartTheme createChartStyler()
    {
        // Returns the same kind of simple styler that applySymbolInfo sets on each view.
        return removeMinTickRef();
    }

    /**
     * 實際開始繪圖
     *
     * @param chartView
     */
    public void handleChartView(SimpleTradeChartView chartView)
    {
        applySymbolInfo(chartView);


    }

    private void applySymbolInfo(SimpleTradeChartView chartView)
    {
        // When the view or mSymbolInfo is null, setup is skipped without error and the init flags
        // stay unchanged.
        if (chartView != null && mSymbolInfo != null) {

            int sampleTime = 2;

            int market = mSymbolInfo.getMarketType().getMarketType();
            int rank = mSymbolInfo.getSubSymbolType();
            int precision = mSymbolInfo.getPrecision();

            ChartInfo chartInfo = new ChartInfo(true, "", sampleTime);
            TradeDrawMode drawMode = resolveIntradayMode(market);
            mDefaultReplaceChartDrawer = mUiConfig.getIntradayChartDrawer();
            // The formatter combines the spread table with the market, sub-symbol type and
            // precision of the current symbol.
            SpreadPriceStep chartFormatter = new SpreadPriceStep(mSpreadTable, chartInfo, market, rank, precision);

            chartView.setIsFuturePriceDiffSymbol(TradeUtil.isTwFutureMini(market, rank));
            // Simple mode always hides volume, whatever isVolumeEnabled reports.
            if (mUseSimpleMode) {
                chartView.setProductHasVolume(false);
            } else {
                chartView.setProductHasVolume(isVolumeEnabled());
            }

            chartView.setChartStyler(removeMinTickRef());
            chartView.setSubChartStyler(createSubChartStyler());
            chartView.setChartFormatter(chartFormatter);
            // Sub-chart data, visibility state, min-tick data and the data agent are passed as
            // null, and portrait as false.
            chartView.updateChart(
                drawMode, mUseSimpleMode, mUseFlowTime, mFlowTimeTickSize, MIN_TICK_TYPE,
                mSymbolInfo, null, null, false, null, null);
            // The flags are set only after updateChart, so reinitDrawer still retries when setup
            // never got this far.
            mIsAllowParentInterceptTouchEvent = true;
            mIsInitSimpleModeDrawer = true;
            mIsInitDrawer = true;
        }
    }


    private void doSetActiveRef2(Object[] paramslist)
    {
        // Expects seven entries: the tick list, the view, the reference symbol code, the reference
        // state, a pre-market flag, a float passed on as referenceOpen, and the bitmap callback;
        // fewer entries only log an error.
        if (paramslist != null && paramslist.length >= 7) {

            Object obj = paramslist[0];
            SimpleTradeChartView charView = (SimpleTradeChartView) paramslist[1];
            String symbolcode = (String) paramslist[2];
            int refstate = (Integer) paramslist[3];
            int isPreMarket = (Integer) paramslist[4];
            float precision = (Float) paramslist[5];
            BitmapCallback callback = (BitmapCallback)paramslist[6];

            // The inner list holds the tick symbol id at 0, FreqType at 2, MinTickType at 3, the
            // start index at 4 and the length at 5; entry 1 is not read.
            ArrayList list = (ArrayList) obj;
            String tickSymbolId = (String) list.get(0);
            // Ticks for another symbol, a period other than 0, or another frequency or tick type
            // are ignored without error.
            if (mSymbolKey == null || !mSymbolKey.matches(tickSymbolId)) {
                return;
            } else {
                FreqType freqType = (FreqType) list.get(2);
                MinTickType minTickType = (MinTickType)list.get(3);
                int startIdx = (int) list.get(4);
                int len = (int) list.get(5);
                if (mCurrentPeriod != 0) {
                    return;
                }

                if (freqType != MIN_TICK_FREQ_TYPE || minTickType != MIN_TICK_TYPE)
                {
                    return;
                }

                // The first matching message creates mMinTick; later ones refresh the existing
                // object instead of replacing it.
                if (mMinTick == null) {
                    mMinTick = mSymbolKey.createMinTick(freqType, minTickType);
                } else {
                    mSymbolKey.updateMinTick(mMinTick, 0, 0);
                }

                if (mMinTick != null) {
                    // The end index is inclusive; for example, start 10 with length 5 gives 14.
                    processMinTickData(startIdx, startIdx + len - 1, charView, symbolcode, refstate, isPreMarket, precision, callback);
                }

            }
        } else {
            logger.error("doHandleSymbolMinTick parameter error");
        }
    }

    /**
     * 處理逐筆
     */
    protected void processMinTickData(int startIdx, int endIdx, SimpleTradeChartView tradeChartView, String referenceSymbol, int refState, int isPreMarket, float referenceOpen, BitmapCallback callback)
    {
        // On the first pass mTDate is null and nothing is reset. After that, a null date from
        // mMinTick, a null saved part, or any of the three parts differing counts as a new trading
        // day: the callback is told on mHandler, and the view and collected bars are cleared
        // before the ticks are added.
        if (mTDate != null) {
            Triple<Integer, Integer, Integer> triple = mMinTick.getTDate();
            if (triple == null || mTDate.get1() == null || mTDate.get2() == null ||mTDate.get3() == null
                    || mTDate.get1().intValue() != triple.get1().intValue()
                    || mTDate.get2().intValue() != triple.get2().intValue()
                    || mTDate.get3().intValue() != triple.get3().intValue()) {
                if (mCallback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onTradingDateChange();
                        }
                    });
                }
                clearChartView(tradeChartView);
                resetChartState();
            }
        }
        // Saved after the check, so the next call compares against this batch's date.
        mTDate = mMinTick.getTDate();

        if (AppDebug.isDebuggable()) {
            logger.debug("processSymbolMinTickData isEmpty start {} end {}", startIdx, endIdx);
        }


        if (mSymbolKey == null) return;
        // Used below to scale the ask size before it is added to ask.
        int volumeTrueRate = mSymbolKey.getSymbolInfo().getFlags();

        // Items 1 through endIdx are read on every call whatever startIdx is, so earlier ticks are
        // read again and overwrite their own keys.
        for (int cnt = 1; cnt <= endIdx; cnt++) {

            QuoteData quote = mMinTick.getItem(cnt);

            if (quote == null) continue;
            double price = Double.parseDouble(QuoteFormatUtil.applyDecimalScale(quote.getField(48).toString(), mSymbolInfo.getPrecision()));
            double ask = Double.parseDouble(quote.getField(51).toString());
            double bid = Double.parseDouble(quote.getField(52).toString());
            double askSize = Double.parseDouble(quote.getField(229).toString());
            // For example, askSize 500 with a rate of 100 adds 5 to ask; a size of zero or less
            // leaves ask as it is.
            if (askSize > 0) {
                ask += askSize / volumeTrueRate;
            }
            int time = Integer.parseInt(quote.getField(47).toString());
            // The key drops the last two digits of the raw time, so 93015 gives 930. Ticks that
            // share a key overwrite one another, and the last one read stays. The stored bar time
            // is the normalized value with those two digits zeroed, for example 93000 when
            // normalizeTime leaves the value as it is.
            int timeKey = time / 100;
            time = normalizeTime(time);
            int minNum = time / 100;
            time = minNum * 100;

            BarPoint barPoint;
            // Only L2 ticks carry the three match sizes, each scaled by the symbol precision;
            // other tick types store DataConstants.INVALID_VALUE in all three.
            if (MIN_TICK_TYPE == MinTickType.L2) {
                double matchBidSize = Double.parseDouble(QuoteFormatUtil.applyDecimalScale(quote.getField(7).toString(), mSymbolInfo.getPrecision()));
                double matchAskSize = Double.parseDouble(QuoteFormatUtil.applyDecimalScale(quote.getField(8).toString(), mSymbolInfo.getPrecision()));
                double matchSize = Double.parseDouble(QuoteFormatUtil.applyDecimalScale(quote.getField(9).toString(), mSymbolInfo.getPrecision()));

                barPoint = new BarPoint(time, price, ask, bid, matchBidSize, matchAskSize, matchSize);

            } else {
                barPoint = new BarPoint(time, price, ask, bid, DataConstants.INVALID_VALUE, DataConstants.INVALID_VALUE, DataConstants.INVALID_VALUE);
            }

            mMinTickDataList.put(timeKey, barPoint);
        }

        // Nothing is drawn while there are no bars or the quote-based day attributes are missing.
        if (!mMinTickDataList.isEmpty() && mDayChartAttrFromQuote != null) {
            ArrayList<BarPoint> barPointList = new ArrayList<>(mMinTickDataList.values());
            mDayChartAttr = buildDayChartAttr(barPointList);

            if (mDayChartAttr != null) {
                // The bars span index 0 to size minus 1; for example, 3 bars give first 0, last 2
                // and count 3.
                TradeDay MinTickData = new TradeDay(mDayChartAttr, 0, mMinTickDataList.size() - 1, mMinTickDataList.size(), barPointList);
                showIntradayChart(MinTickData, tradeChartView, referenceSymbol, refState, isPreMarket, referenceOpen, callback);
            }
        }
    }

    /**
     * 將分時資料送給圖表
     *
     * @param tradeChartView
     */
    protected void showIntradayChart(final TradeDay MinTickData,
                                     final SimpleTradeChartView tradeChartView,
                                     final String referenceSymbol,
                                     final int refState,
                                     final int isPreMarket,
                                     final float referenceOpen,
                                     BitmapCallback callback)
    {
        // A null view returns before the dirty flag is touched.
        if (tradeChartView == null) {
            return;
        }
        if (mCallback != null && mCallback.isViewVisible()) {

            // Progress is hidden before the null data check, so it is hidden even when no data
            // follows.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    tradeChartView.setProgressVisible(false);
                }
            });

            if (MinTickData == null) return;

            mLastIntradayChartData = MinTickData;

            // An empty day sends command 21 ahead of the data command 80.
            if (mLastIntradayChartData.mBarCount == 0) {
                postViewEvent(tradeChartView, 21, new Object[0]);
            }

            // The arguments go in this order: the day, settle state, trade state, reference
            // symbol, reference state, pre-market flag, reference open and callback.
            postViewEvent(tradeChartView, 80, new Object[] {
                MinTickData, mSettleState, mTradeState, referenceSymbol, refState, isPreMarket, referenceOpen, callback});

            mIsChartViewDataDirty = false;

        } else {
            // Hidden views get no data, and the flag records that the view has not been given the
            // latest data.
            mIsChartViewDataDirty = true;
        }
    }


    @Override
    public boolean handleMessage(Message msg)
    {
        // Returning false for other codes lets the Handler process the message itself.
        switch (msg.what)
        {
            case MSG_GET_SIMPLE_TRENDCHART_BITMAP:
                doSetActiveRef2((Object[]) msg.obj);
                break;
            case 1017:
                handleChartView((SimpleTradeChartView) msg.obj);
                break;
            default:
                return false;
        }
        return true;
    }

    protected SimpleChartStyler removeMinTickRef()
    {
        // A new styler is built on every call from font 7 and the draw mode that matches the
        // configured intraday chart count.
        TextStyle txtStyle = ThemeManager.getInstance().getFont(7);
        DrawModes.DrawMode themeType = DrawModes.DrawMode.fromValue(mUiConfig.getIntradayChartCount());
        return new SimpleChartStyler(mContext, txtStyle, themeType);
    }

    protected void postViewEvent(final SimpleTradeChartView tradeChartView, final int event, final Object[] params)
    {
        // The symbol check happens when the runnable runs, not when it is posted, so a view
        // re-tagged in between drops the event.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // cmd 對象
                String currentSymbolcode = mSymbolKey != null ? mSymbolKey.getSymbolInfo().getCode() : null;
                // 繪圖對象
                Object viewsymbol = tradeChartView.getTag();
                String symbolcode = null;
                if (viewsymbol != null) {
                    symbolcode = (String) viewsymbol;
                }

                // If either side has no code, the event goes through; otherwise the codes must
                // match, ignoring case.
                if (symbolcode == null || currentSymbolcode == null || symbolcode.equalsIgnoreCase(currentSymbolcode)) {
                    tradeChartView.handle(event, params);
                }
            }
        });

    }

    /**
     * Travels with command 80 alongside the chart data.
     */
    public interface BitmapCallback
    {
        boolean onBitmapReady(String tag, String symbolCode, Bitmap bitmap);

    }

}
