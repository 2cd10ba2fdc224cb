/*
 * Keeps the market data that indicator converters read and hands it to them on request. Callers
 * fill the shared stores through setters: history items, tick 55/60/62 lists, reference-product
 * points, intraday data and trade date. They then call createIndexConverter, which takes a lazily
 * created, cached converter for the indicator's numeric mid, gives it those stores, runs its
 * conversion and reports readiness through the convert callback. Later reads look the converter up
 * by IndicatorMid and fall back to 0, ERROR_VALUE or -1 when the mid has no converter. setSymbolID
 * and reset clear the history and empty the converter container.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.HistItem;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djmodechart2.chart.ChartDataPoint;
import com.garnebex.djmodechart2.chart.MinBaseDiffRecord;
import com.garnebex.djmodechart2.chart.MinuteBarRecord;
import com.garnebex.djmodechart2.chart.TickRecord;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.IndicatorMid;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParam;

import app.chart.data.TradeDay;
import dj.util.Triple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartDataAgent2 {

    private static final Logger logger = LoggerFactory.getLogger(ChartDataAgent2.class);

    /**
     * Stays null until setChartDataConvertEventCallback is called; while it is null,
     * createIndexConverter skips the notification.
     */
    ChartDataConvertEventCallback mChartDataConvertEventCallback = null;

    /**
     * Holds the converters registered by createIndexConverter, at most once each.
     * getConverterPriceRange, setConvertersEnabled and clearConverters work only on these, while
     * findConverter-based reads also reach cached converters that were never registered.
     */
    protected LinkedList<ChartDataConverter> mConverterContainer = new LinkedList<>();

    /**
     * === Members === .
     */
    private ChartDataConverter mTA_KLine = null;
    // for MID_501 Avg
    private ChartDataConverter mChart_AVG = null;
    // for MID_502 CDP
    private ChartDataConverter mChart_CDP = null;
    // for MID_503 RefProduct
    private ChartDataConverter mChart_RefProduct = null;
    // for MID_601 Accu. Bid/Ask Match Diff
    private ChartDataConverter mChart_AccuBAMatchSizeDiff = null;
    // for MID_602 Bid/Ask Match Diff
    private ChartDataConverter mChart_BADiff = null;
    // for MID_603 Bid/Ask Size Diff
    private ChartDataConverter mChart_BASizeDiff = null;
    // for MID_604 Bid Match Diff
    private ChartDataConverter mChart_BidMatchDiff = null;
    // for MID_605 Accu. Bid/Ask Trade At Size Diff
    private ChartDataConverter mChart_AccuBTATSize = null;
    // for MID_606 Bid/Ask Trade At Size Diff
    private ChartDataConverter mChart_BTATSize = null;
    // for MID_607 Big Acc. Buy Sell Over
    private ChartDataConverter mChart_BigAccBuySellOver = null;
    // for MID_608 Retail Acc. Buy Sell Over
    private ChartDataConverter mChart_RetailAccBuySellOver = null;
    // for MID_609 Big Buy Sell Over
    private ChartDataConverter mChart_BigBuySellOver = null;
    // for MID_610 Whole Odd Diff
    private ChartDataConverter mChart_WholeOddDiff = null;
    // is need align TA data
    private boolean mbAlignTADataWithKLine = false;
    /*
        REAL-TIME DATA
     */
    // real-time tick data list for converter
    private ArrayList<TickRecord> mTick55DataList = new ArrayList<TickRecord>();
    /**
     * Each real-time list is owned by the agent and refilled in place by its setter. The list
     * object passed to converters in createIndexConverter is therefore the same one later setters
     * update.
     */
    private ArrayList<MinuteBarRecord> mTick60DataList = new ArrayList<MinuteBarRecord>();
    private ArrayList<MinBaseDiffRecord> mTick62DataList = new ArrayList<MinBaseDiffRecord>();
    private ArrayList<ChartDataPoint> mRefProductDataList = new ArrayList<ChartDataPoint>();
    private boolean mbHistoryFinished = false;
    /**
     * Synchronized raw list of HistItem objects. addHistItem appends to it, reset and
     * clearConverters empty it, and createIndexConverter passes this same list object to each
     * converter.
     */
    private List mHistItems = Collections.synchronizedList(new ArrayList());
    // current freq
    private FreqType mFreq = FreqType.D;
    // current symbol ID
    private String mSymbolID = "";

    public ChartDataAgent2() {
        super();
    }

    public void addHistItem(HistItem histItem) {
        mHistItems.add(histItem);
    }

    public void setTick55DataList(ArrayList<TickRecord> tick55DataList) {
        // Clearing before copying keeps the list object rather than replacing it. A null argument
        // throws from addAll after the clear has already emptied the list.
        mTick55DataList.clear();
        mTick55DataList.addAll(tick55DataList);
    }

    public void setTick60DataList(ArrayList<MinuteBarRecord> tick60DataList) {
        mTick60DataList.clear();
        mTick60DataList.addAll(tick60DataList);
    }

    public void setTick62DataList(ArrayList<MinBaseDiffRecord> tick62DataList) {
        mTick62DataList.clear();
        mTick62DataList.addAll(tick62DataList);
    }

    public void setRefProductDataList(ArrayList<ChartDataPoint> refProductDataList) {
        mRefProductDataList.clear();
        mRefProductDataList.addAll(refProductDataList);
    }

    public void clearTick55DataList () {
        mTick55DataList.clear();
    }

    public void clearTick60DataList () {
        mTick60DataList.clear();
    }

    public void clearTick62DataList () {
        mTick62DataList.clear();
    }

    public void clearRefProductDataList () {
        mRefProductDataList.clear();
    }

    public void clearIntraDayChartData () {
        mIntraDayChartData = null;
    }

    public int getTick60DataCount () {
        return mTick60DataList.size();
    }

    public int getRefProductDataCount () {
        return mRefProductDataList.size();
    }

    /**
     * Scans the reference-product points for the highest high and the lowest low and returns
     * (base, high, low). For example, points with high/low 12/9 and 15/10 give high 15 and low 9.
     * With an empty list the starting sentinels come back unchanged: base 0, high -999999999 and
     * low 999999999.
     */
    public Triple<Double, Double, Double> getRefProductPriceRange() {
        // Y ranges
        double retHighY = - 999999999.0;
        // The low starts at +999999999, so the first point's low replaces it.
        double retLowY   = - retHighY;
        // value
        double retBaseValue = 0f;
        ChartDataPoint pt = null;
        for (int ii = 0; ii < mRefProductDataList.size(); ii++) {
            pt = mRefProductDataList.get(ii);
            // The base is taken from the first point whose base previous close is nonzero; once
            // set, later points don't change it.
            if (0.0f == retBaseValue) retBaseValue = pt.getBasePreClose();
            double high = pt.getHigh();
            double low = pt.getLow();
            if (high >= retHighY) retHighY = high;
            if (low <= retLowY) retLowY  = low;
        }
        return new Triple<>(retBaseValue, retHighY, retLowY);
    }

    public void setIntraDayChartData(TradeDay $IntraDayChartData) {
        mIntraDayChartData = $IntraDayChartData;
    }
    /*
        === Controller === .
     */
    /* reset */
    public void reset() {
        mHistItems.clear();
        // resetConverters also drops the K-line converter and empties the container, so every
        // indicator must be registered again through createIndexConverter.
        resetConverters();
    }
    /* set frequent */
    public void setFreq(FreqType $FreqType) {
        mFreq = $FreqType;
    }
    /* set symbol ID */
    public void setSymbolID(String $SymbolID) {
        mSymbolID = $SymbolID;
        // Changing the symbol discards the history items and all registered converters, even when
        // the same ID is set again.
        reset();
    }

    /* set convert event callback */
    public void setChartDataConvertEventCallback(ChartDataConvertEventCallback $Listener) {
        mChartDataConvertEventCallback = $Listener;
    }

    KLineDataEventCallback mKLineDataEventCallback = null;
    public void setKLineDataEventCallback(KLineDataEventCallback $Listener) {
        mKLineDataEventCallback = $Listener;
    }

    public boolean supportsModel(final IndicatorMid $Mod) {
        // Only index-type models are supported.
        if ($Mod.isIndex()) return true;
        return false;
    }

    public boolean createIndexConverter(final IndicatorMid $Mod, final ChartParam $Param,
                                           StockDetail $StockDetail) {
        // Returns the cached converter for the mid and creates it on first use; null means the mid
        // is not handled by createConverter's switch.
        ChartDataConverter converter = createConverter($Mod, $Param);
        if (null == converter) {
            if (AppDebug.isDebuggable()) logger.debug("createIndexConverter : no such converter.");
            return false;
        }
        // append to container
        if (!mConverterContainer.contains(converter)) {
            mConverterContainer.add(converter);
        }
        // The type check runs after registration, so a converter that is not CONVERTER_INDEX stays
        // in the container even though false is returned.
        if (ChartDataConverter.ConverterType.CONVERTER_INDEX != converter.getConverterType()) {
            if (AppDebug.isDebuggable()) logger.debug("createIndexConverter : not a Index type");
            return false;
        }
        // The cast requires the index-type converter to extend ChartConverterBase; otherwise a
        // ClassCastException is thrown.
        ChartConverterBase indexIndicatorConverter = (ChartConverterBase)converter;
        // set param
        indexIndicatorConverter.setParam($Param);
        // The converter gets the agent's own list objects. mTDate is 0 until setTDate is called,
        // and the intraday data is null until setIntraDayChartData is called.
        indexIndicatorConverter.setHistItems(mHistItems);
        // set TDate
        indexIndicatorConverter.setTDate(mTDate);
        //  real-time data for instant indicators
        indexIndicatorConverter.setRealTimeIndicators(mTick55DataList);

        // real-time data for tick 60 / 62 indicators
        indexIndicatorConverter.setOddList(mTick60DataList);
        indexIndicatorConverter.setBaseDiffList(mTick62DataList);
        // real-time data for ref product
        indexIndicatorConverter.setRefProductList(mRefProductDataList);
        // set Intra-Day chart data
        indexIndicatorConverter.setIntradayChartData(mIntraDayChartData);
        // convert
        indexIndicatorConverter.convert($StockDetail);
        // check if result matches
        if ($Mod != indexIndicatorConverter.getModelID()) {
            if (AppDebug.isDebuggable()) logger.debug("<CHART> mid({}), indexIndicatorConverter.getModelID({})", $Mod, indexIndicatorConverter.getModelID());
            return false;
        }
        // notify
        if (null != mChartDataConvertEventCallback) {
            if (AppDebug.isDebuggable()) logger.debug("<CHART> createIndexConverter-call onChartDataManagerConvertReady");
            // Every range is reported as a fixed 0 to 2000 for history, real-time update and new
            // real-time data.
            mChartDataConvertEventCallback.onConvertDataReady($Mod, 0, 2000, 0, 2000, 0, 2000);
        }
        return true;
    }

    public boolean notifyNoIndexReady() {
        // Reports MID_None with the same fixed 0 to 2000 ranges to tell the listener that no index
        // is ready; it always returns true.
        mChartDataConvertEventCallback.onConvertDataReady(IndicatorMid.MID_None, 0, 2000, 0, 2000, 0, 2000);
        return true;
    }

    // clear converter
    public boolean removeConverter(final IndicatorMid $Mod) {
        // findConverter creates a converter for any supported mid, so false comes back only for
        // mids outside the switch. A supported mid that was never registered is still built and
        // reset here.
        ChartDataConverter converter = findConverter($Mod);
        if (null == converter) {
            if (AppDebug.isDebuggable()) logger.debug("clearConverter : no such converter.");
            return false;
        }
        // The converter is reset before removal. Its cached field still holds the instance, so a
        // later createIndexConverter reuses it.
        converter.reset();
        if (converter.getConverterType() == ChartDataConverter.ConverterType.CONVERTER_DATA) {
            // Removing a data-type converter also switches off TA alignment with the K-line.
            clearTAAlignment();
        }
        if (mConverterContainer.contains(converter)) {
            mConverterContainer.remove(converter);
        }
        return true;
    }

    // clear all converters
    public void clearConverters() {
        // Unlike reset, converters stay registered and cached here; only their data and the
        // history list are cleared.
        mHistItems.clear();
        if (null != mTA_KLine) mTA_KLine.reset();
        for (int ii = 0; ii < mConverterContainer.size(); ii++) {
            mConverterContainer.get(ii).reset();
        }
    }
    private long mTDate = 0;
    public void setTDate(String $TDate) {
        // Expects a numeric date string; anything else, including null, makes parseLong throw
        // NumberFormatException.
        mTDate = Long.parseLong($TDate);
    }

    // get converter data count
    public int getConverterIntValue(final IndicatorMid $Mod, int $Index) {
        // A supported mid always yields a converter because a missing one is created on demand, so
        // 0 comes back only for an unsupported mid.
        ChartDataConverter converter = findConverter($Mod);
        if (null == converter) return 0;
        return converter.getDataCountFor($Index);
    }

    // get converter value
    public double getConverterValue(final IndicatorMid $Mod, int $Sub, int $Index) {
        ChartDataConverter converter = findConverter($Mod);
        // ERROR_VALUE is returned only when the mid is unsupported.
        if (null == converter) return ChartDataConverter.ERROR_VALUE;
        return converter.getValueAt($Index, $Sub);
    }

    // get converter secondary value
    public double getConverterSecondaryValue(final IndicatorMid $Mod, int $Sub, int $Index) {
        ChartDataConverter converter = findConverter($Mod);
        if (null == converter) return ChartDataConverter.ERROR_VALUE;
        return converter.getSecondaryValueAt($Index, $Sub);
    }

    // get converter flag
    public int getConverterFlag(final IndicatorMid $Mod, int $Sub, int $Index) {
        ChartDataConverter converter = findConverter($Mod);
        // Both flag getters return -1 when the mid is unsupported.
        if (null == converter) return -1;
        return converter.findIndex($Index, $Sub);
    }

    // get converter flag
    public int getConverterFlagAt(final IndicatorMid $Mod, int $Index) {
        ChartDataConverter converter = findConverter($Mod);
        if (null == converter) return -1;
        return converter.getIndexAt($Index);
    }

    private int mMinDisplayTime = 0;
    public void setMinDisplayTime(int $MinDisplayTime) {
        mMinDisplayTime = $MinDisplayTime;
    }

    // get converter price range
    public Pair2<Double, Double> getConverterPriceRange(int $mid) {
        // Searches only registered converters, matching on the numeric mid. It returns null when
        // none matches, so callers must check for null.
        ChartDataConverter converter = null;
        for (int ii = 0; ii < mConverterContainer.size(); ii++) {
            converter = mConverterContainer.get(ii);
            if (converter.getModelID().getMid() == $mid) {
                return converter.getRange();
            }
        }
        return null;
    }
    // make converters status need reconvert
    public void setConvertersEnabled(boolean $enabled) {
        // The flag is set on every registered converter; cached but unregistered converters keep
        // their current flag.
        for (int ii = 0; ii < mConverterContainer.size(); ii++) {
            ChartDataConverter indicatorConverter = mConverterContainer.get(ii);
            indicatorConverter.setNeedReconvert($enabled);
        }
    }

    public void setHistoryFinished(boolean $HistoryFinished) {
        mbHistoryFinished = $HistoryFinished;
    }

    public void clearTAAlignment() {
        mbAlignTADataWithKLine = false;
    }
    /*
        === Utility === .
     */

    /* find ChartDataConverter by model ID */
    private ChartDataConverter findConverter(IndicatorMid $Mid) {
        // The lookup goes through createConverter with a null param. A supported mid's converter
        // is created and cached if absent, and its model ID is overwritten with $Mid.
        return createConverter($Mid, null);
    }

    /* get the appropriate ChartDataConverter instance by model ID */
    private ChartDataConverter createConverter(final IndicatorMid $Mod, final ChartParam $Param) {
        ChartDataConverter converter = null;
        int mid = $Mod.getMid();
        // Each supported mid, 501-503 and 601-610, maps to one cached field that is created on
        // first request; any other mid leaves converter null.
        switch (mid) {
            case 501:
                if (null == mChart_AVG) mChart_AVG = new AvgAgent();
                converter = mChart_AVG;
                break;
            case 502:
                if (null == mChart_CDP) {
                    mChart_CDP = new ChartConverterCDP();
                }
                converter = mChart_CDP;
                break;
            case 503:
                if (null == mChart_RefProduct) {
                    mChart_RefProduct = new IntradayLineConverter();
                }
                converter = mChart_RefProduct;
                break;
            case 601:
                if (null == mChart_AccuBAMatchSizeDiff) mChart_AccuBAMatchSizeDiff = new AccuBAMatchSizeDiffConverter();
                converter = mChart_AccuBAMatchSizeDiff;
                break;
            case 602:
                if (null == mChart_BADiff) mChart_BADiff = new BadiffAgent();
                converter = mChart_BADiff;
                break;
            case 603:
                if (null == mChart_BASizeDiff) mChart_BASizeDiff = new BaSizeDiffAgent();
                converter = mChart_BASizeDiff;
                break;
            case 604:
                if (null == mChart_BidMatchDiff) mChart_BidMatchDiff = new ChartConverterBidMatchDiff();
                converter = mChart_BidMatchDiff;
                break;
            case 605:
                if (null == mChart_AccuBTATSize) mChart_AccuBTATSize = new AccuBtatSizeDiffAgent();
                converter = mChart_AccuBTATSize;
                break;
            case 606:
                if (null == mChart_BTATSize) mChart_BTATSize = new BtatSizeAgent();
                converter = mChart_BTATSize;
                break;
            case 607:
                if (null == mChart_BigAccBuySellOver) mChart_BigAccBuySellOver = new ChartConverterBigAccBuySellOver();
                converter = mChart_BigAccBuySellOver;
                break;
            case 608:
                if (null == mChart_RetailAccBuySellOver) mChart_RetailAccBuySellOver = new RetailAccuBuySellConverter();
                converter = mChart_RetailAccBuySellOver;
                break;
            case 609:
                if (null == mChart_BigBuySellOver) mChart_BigBuySellOver = new ChartConverterBigBuySellOver();
                converter = mChart_BigBuySellOver;
                break;
            case 610:
                if (null == mChart_WholeOddDiff) mChart_WholeOddDiff = new BaseDiffConverter();
                converter = mChart_WholeOddDiff;
                break;
        }
        if (null != converter) {
            // The model ID is set on every call, so the cached converter carries the most recent
            // IndicatorMid object passed for its mid.
            converter.setModelID($Mod);
        }
        return converter;
    }

    /* reset all ChartDataConverters */
    private void resetConverters() {
        /*
            1> TA converters
         */
        if (null != mTA_KLine) {
            // The K-line converter is reset and its reference dropped.
            mTA_KLine.reset();
            mTA_KLine = null;
        }
        /*
            2> Index converters
         */
        for (int ii = 0; ii < mConverterContainer.size(); ii++) {
            mConverterContainer.get(ii).reset();
        }
        // The container is emptied, but the per-mid fields keep their reset instances, and
        // createConverter hands those out again.
        mConverterContainer.clear();
        // 3> re-init
        mCurrentKLineModelID = IndicatorMid.MID_None;
    }

    /**
     * Always reports true.
     */
    public boolean isInitialized() {
        return true;
    }

    public interface ChartDataConvertEventCallback {
        /**
         * Receives the model that finished, plus three start/end index pairs: updated history,
         * updated real-time data and newly added real-time data.
         */
        void onConvertDataReady(IndicatorMid $Mid,
                                int $UpdateHistStart, final int $UpdateHistEnd,
                                int $RtUpdateStart,   final int $RtUpdateEnd,
                                int $NewRtStart,      final int $NewRtEnd);
    }

    /**
     * Declares no methods; setKLineDataEventCallback only stores the instance.
     */
    public interface KLineDataEventCallback {

    }

    /*
        === member ===.
     */

    IndicatorMid mCurrentKLineModelID = IndicatorMid.MID_None;

    private TradeDay mIntraDayChartData;


}
