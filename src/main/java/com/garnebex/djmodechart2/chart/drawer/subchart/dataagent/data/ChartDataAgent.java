/*
 * Connects one chart to a symbol's data: it owns a SymbolKey obtained from the DataManager, takes
 * the history series for the current frequency from it, feeds the history points into a
 * ChartDataAgent2 converter manager, and passes converter results, symbol readiness and history
 * failures to a ChartDataAgentListener. pause() has to run first, because it creates the converter
 * manager that most methods use without a null check, and initialize() has to supply the
 * DataManager before any symbol key can exist. The usual flow is setSymbolId, then
 * onSymbolIdChanged creates the key, then setFreqType resets per-symbol state, then
 * requestHistoryData either asks now or defers until a SymbolInfo event reports the key ready.
 * After that, HistData events deliver series updates that prepareHistItems converts. Converter
 * results come back through onConvertDataReady and are sent on one at a time or batched. Applied
 * indicator configs are shared between callers and converter callbacks under mApplyListLock.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.HistItem;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.Series;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.ThrowingConsumer;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.calculate.QuoteHeaderFiller;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djmodechart2.chart.ChartDataPoint;
import com.garnebex.djmodechart2.chart.MinBaseDiffRecord;
import com.garnebex.djmodechart2.chart.MinuteBarRecord;
import com.garnebex.djmodechart2.chart.TickRecord;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.IndicatorMid;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParam;
import com.garnebex.djtamodule.dataagent.data.KLineItem;
import app.chart.data.TradeDay;

import dj.util.Triple;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers with TradeServiceHost for spot connection status in pause() and unregisters in
 * terminate(). It receives data events through onEvent and receives converter results from the
 * ChartDataAgent2 it creates.
 */
public class ChartDataAgent
        implements
        SpotConnectionManager.StatusChangeListener,
        IChartDataAgent,
        ChartDataAgent2.ChartDataConvertEventCallback,
        ChartDataAgent2.KLineDataEventCallback {
    private static final Logger logger = LoggerFactory.getLogger(ChartDataAgent.class);

    //----------------------------------------------------------------------------------------------------------------------
    private QuoteHeaderFiller mQuoteDataHelper;
    private boolean DISPLAY_K_WITH_BOTH_HISTORY_AND_RT_READY = true;
    /**
     * When false, each converter report goes to the listener alone. When true, reports are
     * collected in mStatusList and sent as one list once a full set has arrived, or after a 300 ms
     * delay.
     */
    private boolean FLAG_MERGE_MAIN_SUB_CONVERTER_DATA_READY = false;

    /**
     * Reports waiting to be merged. Entries are appended in onConvertDataReady and emptied by
     * flushMergedStatus and resetSymbolState.
     */
    private List<ChartDataAgentListener.UpdateStatus> mStatusList = new ArrayList<ChartDataAgentListener.UpdateStatus>();
    /**
     * Done-flag values carried in HistData payloads. handleSymbolHist compares the fifth payload
     * element against them.
     */
    private int REQUEST_HISTORY_FAIL = -1;
    private int REQUEST_HISTORY_DATA_FINISHED = 1;
    //----------------------------------------------------------------------------------------------------------------------
    //              external service
    //----------------------------------------------------------------------------------------------------------------------
    private DataManager mSymbolService = null;              // service(for symbol keys)
    private SystemStatus mUsrService = null;
    //----------------------------------------------------------------------------------------------------------------------
    //              symbols, symbolkey
    //----------------------------------------------------------------------------------------------------------------------
    private SymbolKey mSymbolKey = null;
    /**
     * History series owned by mSymbolKey. Before the field is cleared or replaced, the series must
     * go back through releaseHist, which is what resume, updateFreq, handleSunRise and
     * destroySymbolKey2 do.
     */
    private Series mHist = null;
    /**
     * mSymbolID is the requested id. mLastSymbolID is the id for which a key was last created, and
     * updateFreq resets state whenever the two differ.
     */
    private String mSymbolID = "";
    private String mLastSymbolID = "";
    /**
     * Keeps onSymbolInfoReady to at most one call per symbol key. onSymbolIdChanged clears it when
     * it creates a new key.
     */
    private boolean mHasNotifiedSymbolInfoReady = false;
    //----------------------------------------------------------------------------------------------------------------------
    //              callbacks
    //----------------------------------------------------------------------------------------------------------------------
    private ThrowingConsumer<Object> mInfoReadyPostAction_Hist = null;
    private ThrowingConsumer<Object> mInfoReadyPostAction_Quote = null;
    private String mSymbolIDPostQuote = "";
    //----------------------------------------------------------------------------------------------------------------------
    //              converter-manager related
    //----------------------------------------------------------------------------------------------------------------------
    private ChartDataAgent2 mChartConverterMgr = null;
    /**
     * updateFreq compares the current and previous frequency to decide whether to reset state and
     * release the series.
     */
    private FreqType mFreqType = FreqType.TICK;
    private FreqType mLastFreqType = FreqType.TICK;
    /**
     * Applied indicator configs in the order they were applied. Converters are built from this
     * list on each hasMoreData call, and in merged mode its size sets how many reports make a full
     * set.
     */
    private ArrayList<ChartDataConfig> mAppliedModelIDList = new ArrayList<ChartDataConfig>();
    /**
     * Guards mAppliedModelIDList. In merged mode it also guards appends to mStatusList.
     */
    private Object mApplyListLock = new Object();  // applymodellist locker
    //----------------------------------------------------------------------------------------------------------------------
    //              data processing
    //----------------------------------------------------------------------------------------------------------------------
    private int mLastKLineHistUpdateStart = -1, mLastKLineHistUpdateEnd = -1;
    private int mLastKLineRTUpdateStart = -1, mLastKLineRTUpdateEnd = -1;
    private int mLastKLineRTAddStart = -1, mLastKLineRTAddEnd = -1;

    //----------------------------------------------------------------------------------------------------------------------
    //              data ready / valid
    //----------------------------------------------------------------------------------------------------------------------
    private boolean mIsHistItemHasUpdated = false;          // for history data
    private KLineItem mLastUpdateQuoteInfo = new KLineItem();
    /**
     * Trading date from the first quote field, stored by setFields and cleared by
     * resetSymbolState.
     */
    private String mLastQuoteTradingDate = "";      // for trading date

    //----------------------------------------------------------------------------------------------------------------------
    //              control flags, reset while a new symbol or freqtype comes
    //----------------------------------------------------------------------------------------------------------------------
    private boolean mbHistoryDataFinish = false;
    private int mNextHistUpdatePos = 0;
    /**
     * Starts true and is set again by handleSunRise, so the next askHistoryData also rebuilds
     * converters through hasMoreData.
     */
    private boolean mHistTriggerBySunrise = true;        // history trigger condition
    private Integer TICK_FIELD_OPEN = 7;
    private Integer TICK_FIELD_HIGH = 8;
    private Integer TICK_FIELD_LOW = 9;
    private Integer TICK_FIELD_PRICE = 48;
    private Integer TICK_FIELD_TIME = 47;
    private Integer TICK_FIELD_VOLUME = 51;
    private Integer TICK_FIELD_ODDVOLUME = 229;
    private boolean MINTICK_SHOW_ODDVOLUME = true;
    private int mnInternalSkipCount = 0;
    private int mnLastUpdateEndId = -1;
    private ArrayList<KLineItem> mUpdateMinTickList = new ArrayList<>();

    //----------------------------------------------------------------------------------------------------------------------
    //              simulation
    //----------------------------------------------------------------------------------------------------------------------
    private boolean SIMULATE_NO_HISTORY_CASE = false;
    private boolean SIMULATE_NO_QUOTE_CASE = false;
    private boolean SIMULATE_NO_MINTICK_CASE = false;

    /**
     * Cleared on a symbol change and by resetSymbolState.
     */
    private List<Pair2<Integer, Integer>> mValidTradingTime = new ArrayList<>();
    //----------------------------------------------------------------------------------------------------------------------
    //              Event callback
    //----------------------------------------------------------------------------------------------------------------------
    private String mstrSTWNSymbol = "STWN";
    /**
     * Listener for converter results, symbol readiness and request status. It is null until
     * setListener and cleared by terminate, and every notification checks it first.
     */
    ChartDataAgentListener mChartDAConvertEventCallback = null;
    @Override
    public void setListener(ChartDataAgentListener callback )
    {
        // Replaces any previous listener. Passing null only silences notifications, because every
        // call site checks for null.
        mChartDAConvertEventCallback = callback;
    }
    //----------------------------------------------------------------------------------------------------------------------
    //              chartdataconvertevent callback
    //----------------------------------------------------------------------------------------------------------------------
    @Override
    public void onConvertDataReady(IndicatorMid mid, int nHistStart, int nHistEnd, int nRTUpdateStart, int nRTUpdateEnd, int nRTAddStart, int nRTAddEnd) {
        // Without a listener the report is dropped, so nothing is queued in merged mode either.
        if (mChartDAConvertEventCallback == null)
            return;
        // Unmerged mode wraps the single report in a one-element list, so the listener always
        // receives a list.
        if( !FLAG_MERGE_MAIN_SUB_CONVERTER_DATA_READY )
        {
            logger.debug("<CHART-DA> onChartDataManagerConvertReady");
            ChartDataAgentListener.UpdateStatus status = new ChartDataAgentListener.UpdateStatus(mid, nHistStart, nHistEnd, nRTUpdateStart, nRTUpdateEnd, nRTAddStart, nRTAddEnd);
            List<ChartDataAgentListener.UpdateStatus> tmpList = new ArrayList<>();
            tmpList.add(status);
            mChartDAConvertEventCallback.onConvertReady(tmpList);
        }
        else {
            synchronized (this.mApplyListLock) {
                // A full set is one report per applied config plus one more. For example, with two
                // applied configs nApplyCount is 3: the first two reports each schedule a delayed
                // flush, and the third flushes at once.
                int nApplyCount = mAppliedModelIDList.size() + 1;
                ChartDataAgentListener.UpdateStatus infoUpdate = new ChartDataAgentListener.UpdateStatus(mid, nHistStart, nHistEnd, nRTUpdateStart, nRTUpdateEnd, nRTAddStart, nRTAddEnd);
                {
                    mStatusList.add(infoUpdate);
                    logger.debug("MERGE_MAIN_SUB_CONVERTER:status=[{}].",infoUpdate);
                    int nCurrCount = mStatusList.size();
                    if (nCurrCount >= nApplyCount) {
                        flushMergedStatus();
                        logger.debug("onChartDataManagerConvertReady:info:" + infoUpdate.toString());
                        logger.debug("MERGE_MAIN_SUB_CONVERTER:[curr/total]=[{}/{}], sent", nCurrCount, nApplyCount);
                    } else {
                        // A set that never completes still goes out. The runnable sends whatever
                        // has arrived 300 ms later, and if the full set was already flushed by
                        // then, it finds the list empty and does nothing.
                        MainThread.postDelayed(new FlushStatusRunnable(), 300L);
                        logger.debug("MERGE_MAIN_SUB_CONVERTER:[curr/total]=[{}/{}], trigger a runnable to run.", nCurrCount, nApplyCount);
                    }
                }
            }
        }
    }
    /**
     * Runs on the main thread after the delay set in onConvertDataReady. It reads the outer
     * agent's fields at run time, not at scheduling time.
     */
    class FlushStatusRunnable implements Runnable
    {
        @Override
        public void run() {
            // Both checks are repeated at run time because an earlier flush or resetSymbolState
            // may already have emptied the list.
            if( ChartDataAgent.this.FLAG_MERGE_MAIN_SUB_CONVERTER_DATA_READY &&
                    ChartDataAgent.this.mStatusList.size() > 0 ) {
                ChartDataAgent.this.flushMergedStatus();
            }
        }
    }
    /**
     * Sends every queued non-null status as a copy, in arrival order, in one onConvertReady call,
     * then clears the queue. Null entries are skipped but logged as [] in the id trace. With no
     * listener the queue is left as it is.
     */
    private void flushMergedStatus()
    {
        if( mChartDAConvertEventCallback != null )
        {
            synchronized (mStatusList) {
                List<ChartDataAgentListener.UpdateStatus> entire = new ArrayList<>();
                StringBuilder tmpStringBuilder = new StringBuilder();
                for (ChartDataAgentListener.UpdateStatus item : mStatusList) {
                    if( item != null ) {
                        entire.add(new ChartDataAgentListener.UpdateStatus(item));
                        tmpStringBuilder.append("[");
                        tmpStringBuilder.append(item.UPDATED_MID.getMid());
                        tmpStringBuilder.append("]");
                    }
                    else
                        tmpStringBuilder.append("[]");
                }
                // The listener receives the new list built here, so clearing mStatusList
                // afterwards does not change what it holds.
                mChartDAConvertEventCallback.onConvertReady(entire);
                logger.info("<CHART-DA>MERGE_MAIN_SUB_CONVERTER:Send list=({})", tmpStringBuilder.toString());
                mStatusList.clear();
            }
        }
    }
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void pause() {
        // Creates a fresh converter manager and registers for connection status. A repeated call
        // replaces the manager, together with any converters and data it held.
        mChartConverterMgr = new ChartDataAgent2();
        mChartConverterMgr.setChartDataConvertEventCallback(this);
        TradeServiceHost.addStatusCallback(this);
    }
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void release() { terminate(); }
    /**
     * Needs pause() to have run, since mChartConverterMgr is used without a check. The series and
     * key are released before the listener and status callback are dropped.
     */
    private void terminate() {
        mChartConverterMgr.reset();
        this.destroySymbolKey2();
        mChartDAConvertEventCallback = null;
        TradeServiceHost.removeStatusCallback(this);
        logger.info("<CHART-DA>Terminate-destroySymbolKey().");
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void resume() {
        // Only returns the current series to its key. The next askHistoryData then creates a new
        // series instead of re-requesting the old one.
        if( mSymbolKey == null )
            return;
        if( mHist != null ) {
            mSymbolKey.releaseHist(mHist);
            mHist = null;
        }
    }
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void stop() {
        // With a symbol key present, history is asked for again, either immediately or once the
        // key reports ready.
        if( mSymbolKey == null )
            return;
        requestHistoryData();
    }

    @Override
    public void initialize(DataManager symbolService, SystemStatus usrService) {
        // createSymbolKey2 and destroySymbolKey2 use the DataManager stored here. While it is
        // null, no key can be created.
        mSymbolService = symbolService;
        mUsrService = usrService;
    }
    //----------------------------------------------------------------------------------------------------------------------
    //              symbol information
    //----------------------------------------------------------------------------------------------------------------------
    @Override
    public StockDetail getSymbolInfo() {
        // Returns null without a key. Otherwise it returns whatever detail the key currently
        // holds.
        if( mSymbolKey != null )
            return mSymbolKey.getStockDetail();
        return null;
    }

    //----------------------------------------------------------------------------------------------------------------------
    //              symbol id
    //----------------------------------------------------------------------------------------------------------------------
    @Override
    public void setSymbolId(String strSymbolID) {
        // Switching symbol always ends on daily frequency. setSymbolID2 rebuilds the key and sets
        // TICK when the id changed, then setFreqType(D) sees TICK→D as a change, resets per-symbol
        // state and releases any series.
        setSymbolID2(strSymbolID);
        setFreqType(FreqType.D);
    }
    public void setSymbolID2(String strSymbolID)
    {
        logger.info( "<CHART-DA>setSymbolID({})", strSymbolID );
        // An id with the same content is ignored, so repeated calls keep the existing key.
        // contentEquals throws NullPointerException for a null id.
        if( !this.mSymbolID.contentEquals(strSymbolID) ) {
            this.mSymbolID = strSymbolID;
            this.onSymbolIdChanged();
        }
    }
    //-----------------------------------------------------------------------------------------------------------------
    public void setFreqType(FreqType freqType)
    {
        // Recording the previous value lets updateFreq detect a change. Calling with the current
        // frequency leaves both values equal, so no reset happens unless the symbol id also
        // changed.
        this.mLastFreqType = this.mFreqType;
        this.mFreqType = freqType;
        this.updateFreq();
    }
    //----------------------------------------------------------------------------------------------------------------------
    //              converterssystem
    //----------------------------------------------------------------------------------------------------------------------
    @Override
    public void addConfig(ChartDataConfig modelID)
    {
        // Configs whose mid is not known are ignored. No converter is built here; that waits for
        // the next hasMoreData.
        if( !modelID.mModelID.isKnown()) return;

        synchronized (this.mApplyListLock)
        {
            boolean foundExisting = false;
            int nExistingIndex = 0;
            for (int lp = 0; lp < this.mAppliedModelIDList.size(); lp++)
            {
                IndicatorMid curModel = this.mAppliedModelIDList.get(lp).mModelID;
                // A config with the same getMid() replaces the applied one in place and keeps list
                // order: applying B' to [A, B, C] gives [A, B', C]. Otherwise it is appended, so
                // additions through this method keep at most one config per mid.
                if (modelID.mModelID.getMid() == curModel.getMid())
                {
                    nExistingIndex = lp;
                    foundExisting = true;
                    break;
                }
            }

            if (foundExisting)
            {
                this.mAppliedModelIDList.remove(nExistingIndex);
                this.mAppliedModelIDList.add(nExistingIndex, modelID);
            }
            else {
                this.mAppliedModelIDList.add(modelID);
            }
        }
    }
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void setIndicatorModel(IndicatorMid modelID)
    {
        // This removes a model rather than setting one. The first applied config with the same mid
        // has its converter removed from the manager and is dropped from the list. An unknown mid,
        // a missing manager or no match leaves everything unchanged.
        if( !modelID.isKnown()) return;
        if( mChartConverterMgr == null ) return;

        synchronized (this.mApplyListLock)
        {
            boolean bExisted = false;
            int nExistedIndex = 0;
            for (int lp = 0; lp < this.mAppliedModelIDList.size(); lp++) {
                IndicatorMid curModel = this.mAppliedModelIDList.get(lp).mModelID;
                if (modelID.getMid() == curModel.getMid()) {
                    bExisted = true;
                    nExistedIndex = lp;
                    this.mChartConverterMgr.removeConverter(curModel);
                    break;
                }
            }

            if (bExisted) {
                this.mAppliedModelIDList.remove(nExistedIndex);
            }
            else {
                // do nothing
            }
        }
    }
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public ArrayList<ChartDataConfig> getConfigs()
    {
        synchronized (this.mApplyListLock) {
            // Returns a snapshot taken under the lock, so callers can iterate while configs are
            // added or removed. The config objects themselves are shared, not copied.
            return new ArrayList<ChartDataConfig>(this.mAppliedModelIDList);
        }
    }
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public boolean hasMoreData()
    {
        // Rebuilds converters for all applied configs and starts conversion. It returns false only
        // when the manager is not initialized or the symbol has no stock detail yet.
        return this.convertAppliedModelsInternal(false);
    }
    private boolean convertAppliedModelsInternal(boolean bForcePost) {
        // Conversion needs the manager's K-line side ready first. When this returns false, the
        // configs are applied on a later call, such as from prepareHistItems or setCandles.
        if( !this.mChartConverterMgr.isInitialized() ) {
            logger.info("<CHART-DA>convertApplyModelIDList:KLine not ready,waiting");
            return false;
        }

        if (this.mSymbolKey == null || this.mSymbolKey.getStockDetail() == null)
        { return false; }

        synchronized (this.mApplyListLock)
        {
            int nModelCount = this.mAppliedModelIDList.size();
            if (nModelCount == 0) {
                // With no configs the manager is still notified, just without any indicator
                // converter being created.
                this.mChartConverterMgr.notifyNoIndexReady();
            } else {
                for (int lp = 0; lp < nModelCount; lp++) {
                    ChartDataConfig item = mAppliedModelIDList.get(lp);
                    IndicatorMid modelID = item.mModelID;
                    ChartParam param = item.mParam;
                    // Models the manager cannot handle are skipped silently. loadStock runs before
                    // each creation, and the converter receives the detail read right after it.
                    if (mChartConverterMgr.supportsModel(modelID)) {
                        mSymbolKey.loadStock();
                        mChartConverterMgr.createIndexConverter(modelID, param, mSymbolKey.getStockDetail());
                    }
                }
                // prepare done, call to convert
                //----------------------------------------------------------------------------
                mChartConverterMgr.notifyNoIndexReady();
                //----------------------------------------------------------------------------
            }
        }
        // true means converters were rebuilt and the manager was notified, not that new data
        // exists.
        return true;
    }
    //-----------------------------------------------------------------------------------------------------------------
    //              history data
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public boolean requestHistoryData()
    {
        logger.info("<CHART-DA> requestHistoryData.");
        // Returns false only when there is no symbol key. A key that is not ready gets a deferred
        // action instead; a second call before readiness replaces that action rather than queueing
        // another.
        if( this.mSymbolKey == null  ) {
            return false;
        }
        if( this.mSymbolKey.isReady() ) {
            logger.info("<CHART-DA>, requestHistoryData, ID({})", this.mSymbolKey.getStockDetail().getCode());
            this.askHistoryData();
        } else {
            this.mInfoReadyPostAction_Hist = new ThrowingConsumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    ChartDataAgent.this.askHistoryData();
                }
            };
        }
        return true;
    }
    public void askHistoryData() {
        // mSymbolKey is used without a check, so callers must make sure a key exists. The first
        // call for a frequency creates a series and converts what it already holds. Later calls
        // only ask the key to request the existing series again, and the new data then arrives
        // through HistData events.
        if( this.mHist == null )                                    // first, need to create/request
        {
            logger.info("<CHART-DA>askHistoryData-createSymbolHist.");
            FreqType freqType = this.mFreqType;
            StockDetail stkDetail = this.mSymbolKey.getStockDetail();
            // TW_STOCK symbols use the frequency mapped by toIncEmerging. handleSymbolHist applies
            // the same mapping when matching incoming events, so the two places must stay in step
            // or every HistData event for such symbols is rejected.
            if( stkDetail != null && stkDetail.getMarketType() == MarketType.TW_STOCK )
                freqType = FreqType.toIncEmerging(this.mFreqType);
            this.mHist = this.mSymbolKey.createHist(freqType);
            if( this.mHist != null ) {
                logger.info("<CHART-DA>askHistoryData->prepareKLineHistItems()");
                this.prepareHistItems();
            } else {
                logger.info("<CHART-DA>askHistoryData,mHist = null");
            }
        }
        else {
            logger.info("<CHART-DA>askHistoryData-getSymbolHist.");
            mSymbolKey.requestHist(mHist);
        }
        // On the first request after construction and after each sunrise, converters are rebuilt
        // once and the trigger is cleared.
        if( this.mHistTriggerBySunrise  )
        {
            this.hasMoreData();
            this.mHistTriggerBySunrise = false;
        }
    }    //-----------------------------------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------------
    //              getIndex/getValue
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public int getIndex(IndicatorMid modelID, int index) {
        // These accessors pass the model and bar index straight to the converter manager.
        // getHighValue reads the primary converter value and getLowValue the secondary one.
        return this.mChartConverterMgr.getConverterFlagAt(modelID, index);
    }
    @Override
    public double getHighValue(IndicatorMid modelID, int index, int proportion) {
        return this.mChartConverterMgr.getConverterValue(modelID, index, proportion);
    }
    @Override
    public double getLowValue(IndicatorMid modelID, int index, int proportion) {
        return this.mChartConverterMgr.getConverterSecondaryValue(modelID, index, proportion);
    }
    @Override
    public int getIndexValue(IndicatorMid modelID, int index, int proportion) {
        return this.mChartConverterMgr.getConverterFlag(modelID, index, proportion);
    }
    @Override
    public int getTimeIndex(IndicatorMid modelID, int index) { return this.mChartConverterMgr.getConverterIntValue(modelID, index); }
    //===========================================================
    //                      data format
    //===========================================================
    @Override
    public void setCandles( ArrayList<TickRecord> data )
    {
        this.mChartConverterMgr.setTick55DataList(data);
        // the applied indicators are converted with the new minutes (the wrapper's callback comes during setCandles)
        this.hasMoreData();
    }

    @Override
    public void setIndexData(ArrayList<MinuteBarRecord> data) {
        this.mChartConverterMgr.setTick60DataList(data);
    }

    @Override
    public void setBarData(ArrayList<MinBaseDiffRecord> data)
    {
        this.mChartConverterMgr.setTick62DataList(data);
    }

    @Override
    public void setLineData(ArrayList<ChartDataPoint> data) { this.mChartConverterMgr.setRefProductDataList(data); }

    /**
     * Counts the list set through setIndexData, not the candle list.
     */
    @Override
    public int getDataSize() { return mChartConverterMgr.getTick60DataCount(); }

    /**
     * Counts the reference product list set through setLineData.
     */
    @Override
    public int getLastCount() { return this.mChartConverterMgr.getRefProductDataCount(); }

    @Override
    public Triple<Double, Double, Double> getLastValues() {
        return this.mChartConverterMgr.getRefProductPriceRange();
    }

    @Override
    public void setTradeDay( TradeDay date) { this.mChartConverterMgr.setIntraDayChartData(date); }
    //=============================================================================================
    @Override
    public void reset()
    {
        // Drops converters only. The data lists stay until refresh(), and converters return on the
        // next hasMoreData.
        this.mChartConverterMgr.clearConverters();
    }
    @Override
    public void refresh()
    {
        // Clears every data list and the intraday data, but keeps converters and applied configs.
        this.mChartConverterMgr.clearTick55DataList();
        this.mChartConverterMgr.clearTick60DataList();
        this.mChartConverterMgr.clearTick62DataList();
        this.mChartConverterMgr.clearRefProductDataList();
        this.mChartConverterMgr.clearIntraDayChartData();
    }
    public void notifyConverterSymbol(String strTDate)
    {
        // setFields calls this with the trading date whenever it holds a real value.
        this.mChartConverterMgr.setTDate(strTDate);
    }
    @Override
    public void setDisplayCount( int nRelatedCount )
    {
        this.mChartConverterMgr.setMinDisplayTime(nRelatedCount);
    }
    @Override
    public Pair2<Double, Double> getValueRange(int index)
    {
        return this.mChartConverterMgr.getConverterPriceRange(index);
    }
    @Override
    public boolean isDataFinished() { return this.mbHistoryDataFinish; }
    //-----------------------------------------------------------------------------------------------------------------
    //              general setting
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void setAutoUpdate(boolean autoUpdate) {
        this.mChartConverterMgr.setConvertersEnabled(autoUpdate);
    }

    //----------------------------------------------------------------------------------------------------------------------
    //              resetSymbolState: reset to initial state
    //----------------------------------------------------------------------------------------------------------------------
    private void resetSymbolState()
    {
        // Clears everything tied to one symbol and frequency pair: manager state, the finished
        // flag, quote and trading-time caches, tick buffers and queued merged statuses. Applied
        // configs, the key and the series are kept here.
        this.mChartConverterMgr.reset();
        this.mbHistoryDataFinish = false;
        this.mNextHistUpdatePos = 0;
        this.mLastUpdateQuoteInfo.reset();
        this.mIsHistItemHasUpdated = false;
        this.mLastQuoteTradingDate = "";
        this.mValidTradingTime.clear();
        this.mnInternalSkipCount = 0;
        this.mnLastUpdateEndId = -1;
        this.mUpdateMinTickList.clear();
        mStatusList.clear();
    }
    //----------------------------------------------------------------------------------------------------------------------
    //              updateFreq()
    //----------------------------------------------------------------------------------------------------------------------
    private boolean updateFreq()
    {
        // Example: after a new key for "A", mLastSymbolID is "A" and both frequencies are TICK.
        // setFreqType(D) then makes mLastFreqType TICK and mFreqType D, so state is reset here and
        // the series is released below.
        if( !mSymbolID.contentEquals(mLastSymbolID) || mLastFreqType != mFreqType ) {
            resetSymbolState();
        }

        // set converter manager the freq
        ChartDataAgent2 kLineCvtMgr = mChartConverterMgr;
        // Callback and frequency reach the manager on every call, even when no symbol key exists
        // yet.
        kLineCvtMgr.setKLineDataEventCallback(this);
        kLineCvtMgr.setFreq(mFreqType);

        if( this.mSymbolKey == null       )
        {
            return true;
        }

        // remove the freqtype's history data
        if( !mSymbolID.contentEquals(mLastSymbolID) || mLastFreqType != mFreqType ) {
            // A changed symbol or frequency makes the old series unusable, so it is released.
            // askHistoryData then creates a fresh one.
            if (this.mHist != null) {
                this.mSymbolKey.releaseHist(this.mHist);
                this.mHist = null;
            }
        }

        boolean bSymbolInfoReady = mSymbolKey.isReady();
        boolean bSymbolInfoValid = false;
        if (mSymbolKey.getStockDetail() != null)
        {
            bSymbolInfoValid = mSymbolKey.getStockDetail().isValid();
        }

        // Notifies at most once per key, and only if a listener is set. It fires when the key is
        // ready or when its detail is missing or invalid (a null detail counts as invalid).
        // Otherwise handleSymbolInfo sends the notification later.
        if( (bSymbolInfoReady || !bSymbolInfoValid) && mChartDAConvertEventCallback != null && !mHasNotifiedSymbolInfoReady )
        {
            logger.info("<CHART-DA>call onChartDataAgentSymbolInfoReady(), SymbolInfoReady({}), bSymbolInfoValid({})", bSymbolInfoReady, bSymbolInfoValid);
            mChartDAConvertEventCallback.onSymbolInfoReady( this.getSymbolInfo() );
            mHasNotifiedSymbolInfoReady = true;
        }

        return true;
    }

    //-----------------------------------------------------------------------------------------------------------------
    private boolean prepareHistItems() {
        logger.info("<CHART-DA>prepareKLineHistItems");

        if (mHist == null) {
            logger.info("<CHART-DA>prepareKLineHistItems, mHist = null");
            return false;
        }

        if (SIMULATE_NO_HISTORY_CASE) {
            mbHistoryDataFinish = true;
        }
        // The finished flag follows the series' own completeness on every pass.
        mbHistoryDataFinish = mHist.isComplete();
        // An empty, incomplete series means data is still on its way, so the method waits for a
        // HistData event. An empty but complete series falls through and still rebuilds
        // converters.
        if (mHist.getCount() == 0 && !mbHistoryDataFinish) {
            logger.info("<CHART-DA>mHist is empty, mbHistoryDataFinish=false.");
            return true;
        }

        logger.info("<CHART-DA>, prepareKLineHistItems(), data coming.");

        // Data Convert
        if (!SIMULATE_NO_HISTORY_CASE) {
            logger.info("<CHART-DA> mHist size({})", mHist.getCount());
            // Every point is fed from index 0 on each call. A point that fails to convert is
            // skipped and the rest still go in.
            for (int lp = 0; lp < mHist.getCount(); lp++) {
                try {
                    mChartConverterMgr.addHistItem((HistItem) mHist.getPoint(lp));
                } catch (Exception ex) {
                    logger.info("addKLineHistItem, it should happen on non-stable stage. do nothing.");
                }
            }
        }
        // Marks history as seen and rebuilds converters so indicators cover the points just added.
        this.mIsHistItemHasUpdated = true;
        hasMoreData();

        return false;
    }

    //-----------------------------------------------------------------------------------------------------------------
    private void onSymbolIdChanged()
    {
        logger.info("<CHART-DA>onSymbolIDChange");
        // An empty id releases the key and series without creating new ones.
        if( this.mSymbolID == null || this.mSymbolID.isEmpty() )
        {
            logger.info("<CHART-DA>onSymbolIDChange, destroySymbolKey");
            this.destroySymbolKey2();
        }
        else {
            if( this.mSymbolKey != null ) {
                // A key for a different symbol is released. A matching key is kept and nothing
                // else changes.
                if ( !this.mSymbolKey.matchesSymbol(this.mSymbolID) ) {
                    destroySymbolKey2();
                }
            }
            if( this.mSymbolKey == null ) {
                // For a fresh key, the once-only notification is re-armed and deferred actions for
                // the previous key are dropped.
                this.mHasNotifiedSymbolInfoReady = false;

                this.mInfoReadyPostAction_Hist = null;
                this.mInfoReadyPostAction_Quote = null;
                this.mSymbolIDPostQuote = "";

                boolean bSymbolKey = createSymbolKey2(mSymbolID);

                // On failure mLastSymbolID keeps the old id. updateFreq then sees a change and
                // resets state, but returns early because mSymbolKey is null.
                if( bSymbolKey == false )
                {
                    logger.info("<CHART-DA>createSymbolKey({}) fail ", mSymbolID);
                    return;
                }

                this.mChartConverterMgr.setSymbolID(mSymbolID);
                // A new key restarts at TICK for both current and previous frequency, so the
                // setFreqType(D) that follows in setSymbolId counts as a change.
                this.mFreqType = FreqType.TICK;
                this.mLastFreqType = FreqType.TICK;

                // remove data that from last symbol data id
                this.mValidTradingTime.clear();

                this.mLastSymbolID = mSymbolID;
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    private boolean isDailyOrLonger(FreqType freqType)
    {
        // Relies on FreqType values being ordered by period. Any value between D and Year
        // inclusive, by getValue(), counts.
        return freqType.getValue() >= FreqType.D.getValue() &&
                freqType.getValue() <= FreqType.Year.getValue();
    }

    //-----------------------------------------------------------------------------------------------------------------
    protected boolean createSymbolKey2(String strSymbolID) {
        // With no DataManager the field is left as it is. It is null when this is called from
        // onSymbolIdChanged, so the result is then false.
        if (mSymbolService != null)
            mSymbolKey = mSymbolService.createSymbolKey(strSymbolID);
        return mSymbolKey != null;
    }

    //-----------------------------------------------------------------------------------------------------------------
    protected void destroySymbolKey2() {
        // The series goes back to the key before the key goes back to the service, and the field
        // is then cleared so a second call returns at once.
        if( this.mSymbolKey == null )
            return;
        if ( this.mHist != null ) {
            this.mSymbolKey.releaseHist(this.mHist);
            this.mHist = null;
        }
        if( this.mSymbolService != null ) {
            this.mSymbolService.releaseSymbolKey(this.mSymbolKey);
        }
        this.mSymbolKey = null;
    }

    //-----------------------------------------------------------------------------------------------------------------
    protected void handleSunRise() {
        logger.info("<CHART-DA>handleSunRise Begin");

        // Restarts history for the current symbol and frequency. It drops the series, reruns
        // updateFreq, removes converters and clears the candle, index, bar and reference lists;
        // the intraday data is kept. It then requests history with the sunrise trigger set.
        if (this.mHist != null) {
            this.mSymbolKey.releaseHist(mHist);
            this.mHist = null;
        }
        this.updateFreq();
        this.reset();
        this.mChartConverterMgr.clearTick55DataList();
        this.mChartConverterMgr.clearTick60DataList();
        this.mChartConverterMgr.clearTick62DataList();
        this.mChartConverterMgr.clearRefProductDataList();

        mHistTriggerBySunrise = true;
        requestHistoryData();

        logger.info("<CHART-DA>handleSunRise End");
    }

    //-----------------------------------------------------------------------------------------------------------------
    protected void handleSymbolHist(Object obj) {
        // A null payload is treated as a prompt to request history again.
        if (obj == null) {
            logger.info("<CHART-DA>ChartDataAgent-handleSymbolHist obj = null");
            requestHistoryData();
            return;
        }

        logger.info("<CHART-DA>handleSymbolHist");
        if (this.mHist == null || this.mSymbolKey == null)
        { return; }
        logger.info("<CHART-DA>handleSymbolHist handle obj");

        // The payload is a list of symbol id, FreqType, begin index, end index and done flag, in
        // that order. Any other layout fails with ClassCastException or IndexOutOfBoundsException.
        ArrayList<Object> items = (ArrayList<Object>) obj;
        String strSymbolID = (String) items.get(0);
        FreqType freqType = (FreqType) items.get(1);
        int nBeginIndex = (int) items.get(2);
        int nEndIndex = (int) items.get(3);
        int nDoneFlag = (int) items.get(4);

        // Events for other symbols are ignored. They can arrive because events are not addressed
        // to one key.
        if (!this.mSymbolKey.matchesSymbol(strSymbolID)) {
            logger.info("<CHART-DA>handleSymbolHist not my id({})", strSymbolID);
            return;
        }
        FreqType tmpFreqType = this.mFreqType;
        StockDetail tmpStkDetail = mSymbolKey.getStockDetail();
        if (tmpStkDetail != null && tmpStkDetail.getMarketType() == MarketType.TW_STOCK)
            tmpFreqType = FreqType.toIncEmerging(this.mFreqType);

        // Compared against the same mapped frequency that askHistoryData used to create the
        // series, so an event for a stale frequency is dropped.
        if (freqType != tmpFreqType) {
            logger.info("<CHART-DA>handleSymbolHist-FreqType not the same, mFreqType({}), coming freq({})",
                    mFreqType.getValue(), freqType.getValue());
            return;
        }

        // Done flag 1 marks history finished on both the agent and the manager. Flag -1 reports
        // REQUEST_HISTORY_FAIL and stops without touching the series. Any other value leaves
        // finished false and carries on updating.
        mChartConverterMgr.setHistoryFinished(false);
        if (this.REQUEST_HISTORY_DATA_FINISHED == nDoneFlag) {
            this.mbHistoryDataFinish = true;
            mChartConverterMgr.setHistoryFinished(true);
        } else if (this.REQUEST_HISTORY_FAIL == nDoneFlag) {
            if (mChartDAConvertEventCallback != null) {
                mChartDAConvertEventCallback.onRequestStatus(ChartDataAgentListener.RequestStatus.REQUEST_HISTORY_FAIL);
                logger.info("<CHART-DA>REQUEST_HISTORY_FAIL");
            }
            return;
        }

        // The series is refreshed through the key before prepareHistItems feeds it to the manager.
        this.mSymbolKey.updateHist(mHist);

        this.prepareHistItems();

        // Trace Info
        if (mHist.getCount() > 0) {
            logger.info("<CHART-DA>handleSymbolHist-mbHistoryDataFinish({}), latest date({})",
                    mbHistoryDataFinish, mHist.getPoint(mHist.getCount() - 1).getTimestamp());
        } else {
            logger.info("<CHART-DA>handleSymbolHist-mbHistoryDataFinish({})", mbHistoryDataFinish);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    protected void handleSymbolInfo(Object obj) {
        logger.info("<CHART-DA> handleSymbolInfo ready");

        // The payload is a Pair2 of two comma-separated id lists. Without a key, or with a null
        // payload, nothing happens.
        if (this.mSymbolKey == null || obj == null)
        { return; }

        Pair2<String, String> notifySymbols = (Pair2<String, String>) obj;
        String[] items = notifySymbols.first.split(",");
        for (String s : items) {
            // Only the first matching id in the first list is handled. When ready, the listener is
            // told once, then the deferred history and quote actions run. Each action is cleared
            // only after it succeeds, so one that throws stays pending and runs again on the next
            // ready notification.
            if (this.mSymbolKey.matchesSymbol(s)) {
                this.mSymbolKey.loadStock();
                boolean bSymbolInfoReady = this.mSymbolKey.isReady();

                if (bSymbolInfoReady) {
                    if( mChartDAConvertEventCallback != null && !mHasNotifiedSymbolInfoReady )
                    {
                        mChartDAConvertEventCallback.onSymbolInfoReady(this.getSymbolInfo());
                        logger.info("<CHART-DA>handleSymbolInfo::notify wrapper symbol info ready.");
                        mHasNotifiedSymbolInfoReady = true;
                    }
                    if (this.mInfoReadyPostAction_Hist != null) {
                        try {
                            this.mInfoReadyPostAction_Hist.accept(null);
                            this.mInfoReadyPostAction_Hist = null;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            logger.error("<CHART-DA>handleSymbolInfo, mInfoReadyPostAction_Hist error=({})", ex.toString());
                        }
                    }
                    if (mInfoReadyPostAction_Quote != null) {
                        try {
                            logger.info("<CHART-DA>onQuoteUpdate::symbol info ready, call handleQuote().");
                            this.mInfoReadyPostAction_Quote.accept(null);
                            this.mInfoReadyPostAction_Quote = null;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            logger.error("<CHART-DA>handleSymbolInfo, mInfoReadyPostAction_Quote error=({})", ex.toString());
                        }
                    }
                }
                break;
            }
        }

        // The second list is checked even after a match in the first. A match whose detail is
        // valid ends handling. An invalid detail still notifies the listener once and, for
        // daily-or-longer frequencies, sets mLastFreqType to mFreqType so updateFreq sees no
        // frequency change.
        items = notifySymbols.second.split(",");
        for (String s : items) {
            if (this.mSymbolKey.matchesSymbol(s)) {
                this.mSymbolKey.loadStock();

                if (mSymbolKey.getStockDetail().isValid())
                    return;
                {
                    if( mChartDAConvertEventCallback != null && !mHasNotifiedSymbolInfoReady ) {
                        mChartDAConvertEventCallback.onSymbolInfoReady(this.getSymbolInfo());
                        mHasNotifiedSymbolInfoReady = true;
                    }
                    if (isDailyOrLonger(mFreqType)) {
                        if( mLastFreqType != mFreqType )
                            mLastFreqType = mFreqType;
                    }
                }
                return;
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    //              callbacks
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void onEvent(DataEvent e ) {
        // Dispatches by event kind. Kinds other than SymbolInfo, HistData and SunRise are ignored.
        switch (e.mKind) {
            case SymbolInfo: {
                this.handleSymbolInfo(e.mTypeObj);
                break;
            }
            case HistData: {
                this.handleSymbolHist(e.mTypeObj);
                break;
            }
            case SunRise: {
                this.handleSunRise();
                break;
            }
        }
    }

    @Override
    public void setFields(Field[] fields, QuoteValue[] quoteValues) {
        // The first field's value is taken as the trading date and stored even when it is "-" or
        // empty. Only a real date is passed to the converter manager. A null or empty field array
        // leaves the stored date unchanged.
        String strTradingDate = "";
        if( fields != null && fields.length > 0) {
            if( fields[0] != null ) {
                strTradingDate = fields[0].value;
                this.mLastQuoteTradingDate = strTradingDate;
            }
        }
        if( strTradingDate == null || strTradingDate.equalsIgnoreCase("") || strTradingDate.equalsIgnoreCase("-") )
        {
            logger.info("<CHART-DA> onQuoteUpdate - setTDate strTradingDate({})", strTradingDate);
        }
        else {
            this.notifyConverterSymbol(strTradingDate);
        }
    }

    @Override
    public void onStatusChange(Object sender, String eventName, SpotConnectionManager.SpotStatus status, ConnectionInfo connInfo) {
        // Only Connected_Continued_OK is acted on. History is requested again, which re-asks for
        // the existing series or defers until the key is ready.
        if( status == SpotConnectionManager.SpotStatus.Connected_Continued_OK )
        {
            requestHistoryData();
            logger.info("<CHART-DA>Connected_Continued_OK");
        }
    }

}
