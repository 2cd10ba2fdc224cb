/*
 * Bridges one symbol's market data to chart indicator converters. Through a symbol key obtained
 * from the DataManager it loads a history series, minute ticks and live quotes, and feeds them
 * into a TAConverterManager. The K-line is converted only once its history and real-time parts
 * have both arrived. Each applied sub-chart model is then converted, and the results go to the
 * registered callback as UpdateStatus lists. Work that needs symbol info is stored as a
 * post-action and run from handleSymbolInfo once the info is ready. reload() must run first
 * because it creates the converter manager, and setConverter must supply the DataManager before a
 * symbol key can be created.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.model.DataPoint;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.QuoteData;
import com.garnebex.djcore.data.model.Series;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.TechIndicator;
import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djcore.data.model.Tick;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.ThrowingConsumer;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.calculate.QuoteHeaderFiller;
import com.garnebex.djcoretrade.calculate.VolumeQuoteField;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_ShareHoldingMajor;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_ShareHoldingRetail;

import app.chart2.IndicatorType;
import app.chart2.PriceBar;

import dj.util.Triple;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens to spot connection changes so that a resumed connection reloads history. Also acts as
 * the converter manager's callback for finished K-line and TA-data conversions.
 */
@SuppressWarnings("unchecked")
public class TADataAgent
		implements
			SpotConnectionManager.StatusChangeListener, ITADataAgent,
			TAConverterManager.KLineDataCallback, TAConverterManager.TADataConvertCallback
{
	private static final Logger logger = LoggerFactory
			.getLogger(TADataAgent.class);

	/**
	 * Holds the quote row ids this agent works with; open 7, high 8, price 48, low 9, volume 52,
	 * trading date 3 and average price 77 are the rows onQuoteUpdate reads.
	 */
	public static int[] gQuoteFieldIDs = {7, 8, 48, 9, 52, 3, 133, 77};

	/**
	 * When true, combineAndConvertKLine converts only after both the history flag and the
	 * real-time flag are set; when false, only a running conversion blocks it.
	 */
	private boolean DISPLAY_K_WITH_BOTH_HISTORY_AND_RT_READY = true;
	/**
	 * When false, each converter status goes to the callback at once in a one-item list; when
	 * true, statuses are queued in mStatusList and sent as one merged batch.
	 */
	private boolean FLAG_MERGE_MAIN_SUB_CONVERTER_DATA_READY = false;

	/**
	 * Queue of statuses waiting for a merged send; flushStatusList and convertAppliedModels lock
	 * on it, and resetState empties it.
	 */
	private List<ITADataAgentCallback.UpdateStatus> mStatusList = new ArrayList<ITADataAgentCallback.UpdateStatus>();
	/**
	 * Compared with the finish code carried in a history event; a failure stops processing and
	 * reports REQUEST_HISTORY_FAIL.
	 */
	private int REQUEST_HISTORY_FAIL = -1;
	private int REQUEST_HISTORY_DATA_FINISHED = 1;

	private DataManager mSymbolService = null;
	private SystemStatus mUsrService = null;

	private SymbolKey mSymbolKey = null;
	private Tick mMinTick = null;
	private Series mHist = null;
	private String mSymbolID = "";
	private String mLastSymbolID = "";
	/**
	 * Tracks whether this agent holds a min-tick reference from addMinTickRef. Every path checks
	 * it before calling unrefMinTick or addMinTickRef, so references stay paired.
	 */
	protected boolean mIsMinTickRef = false;
	/**
	 * Ensures onStatusChanged fires at most once per symbol key; it is cleared only when
	 * onSymbolIDChange creates a new key.
	 */
	private boolean mHasNotifiedSymbolInfoReady = false;

	/**
	 * Deferred actions stored while symbol info is not ready. handleSymbolInfo runs each one once
	 * and then clears it. Each slot holds only the latest action, so a later deferral replaces an
	 * earlier one.
	 */
	private ThrowingConsumer<Object> mInfoReadyPostAction_Hist;
	private ThrowingConsumer<Object> mInfoReadyPostAction_TAData;
	private ThrowingConsumer<Object> mInfoReadyPostAction_Quote;
	private ThrowingConsumer<Object> mInfoReadyPostAction_MinTick;
	private ThrowingConsumer<Object> mInfoReadyPostAction_FreqChange;
	private String mSymbolIDPostQuote = "";
	/**
	 * Last end index given to onMinTickUpdate; the deferred min-tick action replays up to it, and
	 * it is also the end bound passed to appendKLineRTItems.
	 */
	private int mSymbolInfoPostMinTickEnd = -1;
	/**
	 * Set by the deferred frequency action so that onFreqTypeChange rebuilds the min tick even
	 * though neither symbol nor frequency changed.
	 */
	private boolean mbForceReCallFreqTypeChange = false;

	private TAConverterManager mTAConverterMgr = null;

	private FreqType mFreqType = FreqType.TICK;
	private FreqType mLastFreqType = FreqType.TICK;
	/**
	 * Applied chart configs, with at most one entry per model mid because setUpdateStatus replaces
	 * duplicates. Its size plus one is the number of statuses a merged batch waits for.
	 */
	private ArrayList<ChartConfig> mAppliedModelIDList = new ArrayList<ChartConfig>();

	private MinTickType mMinType = MinTickType.OHLC;
	/**
	 * Read from UIConfig when the object is built; it sizes the four per-sub-chart arrays below,
	 * which are indexed by ChartConfig.mSubChartId.
	 */
	private int mMaxSupportSubChartCount = ((UIConfig) AppObjectStore
			.get(DataTableType.UIConfig))
			.getTaMaxSupportSubChartCount();

	/**
	 * Parallel per-sub-chart slots: the TA request type, the loaded indicator data, the model
	 * currently shown and its parameter copy.
	 */
	private int[] mArrSymbolTAType = null;
	private TechIndicator[] mArrTAData = null;
	private IndicatorType[] mArrCurrentTAmid = null;
	private TAParam[] mArrCurrentTAmidParam = null;

	/**
	 * Ranges from the latest K-line conversion; sendConvertStatus repeats them for models that
	 * need no new conversion.
	 */
	private int mLastKLineHistUpdateStart = -1;
	private int mLastKLineHistUpdateEnd = -1;
	private int mLastKLineRTUpdateStart = -1;
	private int mLastKLineRTUpdateEnd = -1;
	private int mLastKLineRTAddStart = -1;
	private int mLastKLineRTAddEnd = -1;

	/**
	 * Gate flags for combineAndConvertKLine: history loaded, today's real-time data loaded, and a
	 * conversion in progress.
	 */
	private boolean mIsHistItemHasUpdated = false;
	private boolean mIsTodayRTItemHasUpdated = false;
	private boolean mIsConvertingKLine = false;
	/**
	 * Last quote accepted into the K-line. An empty date means no valid quote has been merged yet,
	 * which is how onQuoteUpdate spots the first quote.
	 */
	private KLineItem mLastUpdateQuoteInfo = new KLineItem();
	/**
	 * Trading date text of the latest quote; isTADataMerged parses it as yyyyMMdd.
	 */
	private String mLastQuoteTradingDate = "";
	private boolean mbHistoryDataFinish = false;
	/**
	 * Index of the first history point not yet handed to the converter; zero means the converter's
	 * history is cleared before adding.
	 */
	private int mNextHistUpdatePos = 0;
	private double mdQuoteVolumePrice = 0;
	/**
	 * Field ids read from each minute-tick record in convertTickRecord.
	 */
	private Integer TICK_FIELD_OPEN = 7;
	private Integer TICK_FIELD_HIGH = 8;
	private Integer TICK_FIELD_LOW = 9;
	private Integer TICK_FIELD_PRICE = 48;
	private Integer TICK_FIELD_TIME = 47;
	private Integer TICK_FIELD_VOLUME = 51;
	private Integer TICK_FIELD_ODDVOLUME = 229;
	/**
	 * When true, a minute bar's volume also includes the odd-lot volume divided by the stock's
	 * volume ratio.
	 */
	private boolean MINTICK_SHOW_ODDVOLUME = true;
	/**
	 * Count of null tick records met since the last full rebuild of mUpdateMinTickList; it is
	 * passed on to appendKLineRTItems.
	 */
	private int mnInternalSkipCount = 0;
	/**
	 * End index of the previous processed min-tick range, used to recognise a contiguous
	 * incremental update.
	 */
	private int mnLastUpdateEndId = -1;
	/**
	 * Converted minute bars, newest first, because each new bar is inserted at index 0.
	 */
	private ArrayList<KLineItem> mUpdateMinTickList = new ArrayList<KLineItem>();
	private boolean SIMULATE_NO_HISTORY_CASE = false;
	private boolean SIMULATE_NO_QUOTE_CASE = false;
	private boolean SIMULATE_NO_MINTICK_CASE = false;
	private QuoteHeaderFiller mQuoteDataHelper;

	/**
	 * Trading sessions as HHmm start/end integers. The list is loaded lazily by isValidTradingTime
	 * and cleared when the symbol or state resets.
	 */
	private List<Pair2<Integer, Integer>> mValidTradingTime = new ArrayList<Pair2<Integer, Integer>>();
	private String mstrSTWNSymbol = "STWN";
	/**
	 * Serialises askHistoryData so that two callers cannot both see a null mHist and each create a
	 * series.
	 */
	private Object mAskHistoryLock = new Object();

	/**
	 * Gives each sub-chart slot the same defaults that resetState restores. The converter manager
	 * is not created here; reload does that.
	 */
	public TADataAgent()
	{
		int nMaxSupportChart = this.mMaxSupportSubChartCount;
		mArrSymbolTAType = new int[nMaxSupportChart];
		mArrCurrentTAmid = new IndicatorType[nMaxSupportChart];
		mArrCurrentTAmidParam = new TAParam[nMaxSupportChart];
		mArrTAData = new TechIndicator[nMaxSupportChart];
		for (int ndx = 0; ndx < this.mMaxSupportSubChartCount; ++ndx)
		{
			mArrSymbolTAType[ndx] = 59;
			mArrCurrentTAmid[ndx] = IndicatorType.MID_None;
			mArrCurrentTAmidParam[ndx] = null;
			mArrTAData[ndx] = null;
		}
	}
	
	/**
	 * Receiver of all status and result notifications; terminate sets it back to null, and every
	 * send checks for null first.
	 */
	ITADataAgentCallback mTADAConvertEventCallback = null;
	
	@Override
	public void setCallback(ITADataAgentCallback cb)
	{
		mTADAConvertEventCallback = cb;
	}
	
	/**
	 * Converter manager callback for a finished sub-chart model. In merge mode the status is
	 * queued, and the batch is sent once it holds one status for the K-line plus one per applied
	 * model. Otherwise a 300 ms delayed flush is scheduled so a partial batch still goes out.
	 * Example: with two applied models the total is 3. The K-line status makes 1, the first model
	 * makes 2 and schedules a flush, and the second makes 3 and flushes at once.
	 */
	@Override
	public void onTADataUpdated(IndicatorType updated_mid,
			int nKLineHistUpdateStart, int nKLineHistUpdateEnd,
			int nKLineRTUpdateStart, int nKLineRTUpdateEnd,
			int nKLineRTAddStart, int nKLineRTAddEnd)
	{
		if (mTADAConvertEventCallback != null)
		{
			if (!FLAG_MERGE_MAIN_SUB_CONVERTER_DATA_READY)
			{
				ITADataAgentCallback.UpdateStatus status = 
						new ITADataAgentCallback.UpdateStatus(
						updated_mid,
						nKLineHistUpdateStart, nKLineHistUpdateEnd,
						nKLineRTUpdateStart, nKLineRTUpdateEnd,
						nKLineRTAddStart, nKLineRTAddEnd);
	
				List<ITADataAgentCallback.UpdateStatus> list = new ArrayList<ITADataAgentCallback.UpdateStatus>();
				list.add(status);
				
				mTADAConvertEventCallback.onItemsUpdated(list);
				if (AppDebug.isDebuggable())
					logger.debug("<TA>onTADataManagerConvertReady:status=({})",
							status.toString());
			}
			else  //Flush if list size reach the min size.
			{
				int total = 1 + mAppliedModelIDList.size();
				ITADataAgentCallback.UpdateStatus status = 
						new ITADataAgentCallback.UpdateStatus(
						updated_mid,
						nKLineHistUpdateStart, nKLineHistUpdateEnd,
						nKLineRTUpdateStart, nKLineRTUpdateEnd,
						nKLineRTAddStart, nKLineRTAddEnd);
				
				mStatusList.add(status);
				
				if (AppDebug.isDebuggable())
					logger.debug("MERGE_MAIN_SUB_CONVERTER:" +
								"status=[{}].", status);
							
				
				final int curr = mStatusList.size();
				if (curr >= total)
				{
					flushStatusList();
					
					if (AppDebug.isDebuggable())
					{
						if (AppDebug.isDebuggable())
							logger.debug("onTADataManagerConvertReady:info:" +
									status.toString());
						
						if (AppDebug.isDebuggable())
							logger.debug("MERGE_MAIN_SUB_CONVERTER:" +
									"[curr/total]=[{}/{}], sent",
									curr, total);
					}
				}
				else
				{
					// Each call that leaves the batch short posts its own task; a task that runs
					// after the batch was already sent finds an empty queue and does nothing.
					MainThread.postDelayed(new MergeFlushTask(), 300);
					
					if (AppDebug.isDebuggable())
						logger.debug("MERGE_MAIN_SUB_CONVERTER:" +
								"[curr/total]=[{}/{}], trigger a runnable to run.",
								curr, total);
				}
			}
		}
	}

	/**
	 * Converter manager callback for a finished K-line conversion. The status is tagged with the
	 * K-line mid of the current frequency. The ranges are remembered, and the applied models are
	 * converted with bCallByKReady true so that queued sub-chart statuses are not dropped.
	 */
	@Override
	public void onKLineDataUpdated(int nKLineHistUpdateStart, int nKLineHistUpdateEnd,
			int nKLineRTUpdateStart, int nKLineRTUpdateEnd, int nKLineRTAddStart,
			int nKLineRTAddEnd)
	{
		IndicatorType midKLine = getKLineModelID(mFreqType);
		if (mTADAConvertEventCallback != null)
		{
			if (!FLAG_MERGE_MAIN_SUB_CONVERTER_DATA_READY)
			{
				ITADataAgentCallback.UpdateStatus status = 
						new ITADataAgentCallback.UpdateStatus(
						midKLine,
						nKLineHistUpdateStart, nKLineHistUpdateEnd,
						nKLineRTUpdateStart, nKLineRTUpdateEnd,
						nKLineRTAddStart, nKLineRTAddEnd);
				
				List<ITADataAgentCallback.UpdateStatus> list = new ArrayList<ITADataAgentCallback.UpdateStatus>();
				list.add(status);
	
				final int nKLineCount = getCount(midKLine);
				if (AppDebug.isDebuggable())
					logger.debug("<TA>onKLineDataReady:KLine count({}), status1=({})",
							nKLineCount, status.toString());
	
				mTADAConvertEventCallback.onItemsUpdated(list);
				
				if (AppDebug.isDebuggable())
					logger.debug("<TA>onKLineDataReady:status2=({})",
							status.toString());
			}
			else  // flush pending statuses before queueing the KLine status
			{
				// Sends any leftover batch first, so the K-line status always opens a fresh batch.
				if (mStatusList.size() > 0)
					flushStatusList();
				
				ITADataAgentCallback.UpdateStatus status = 
						new ITADataAgentCallback.UpdateStatus(
						midKLine,
						nKLineHistUpdateStart, nKLineHistUpdateEnd,
						nKLineRTUpdateStart, nKLineRTUpdateEnd,
						nKLineRTAddStart, nKLineRTAddEnd);
				
				mStatusList.add(status);
				
				//Flush KLine converter first. 
				final int total = 1 + mAppliedModelIDList.size();
				// The queue was just emptied, so the K-line status is always the first entry. It
				// is sent alone at once only when no models are applied and the total is 1.
				final int curr = 1;
				if (curr >= total)
					flushStatusList();
				
				if (AppDebug.isDebuggable())
					logger.debug("MERGE_MAIN_SUB_CONVERTER:" +
								"[curr/total]=[{}/{}], status={}",
								curr, total, status.toString());
			}
		}

		// Stored after the callback has been told; sendConvertStatus reuses these ranges for
		// models that are already converted.
		mLastKLineHistUpdateStart = nKLineHistUpdateStart;
		mLastKLineHistUpdateEnd = nKLineHistUpdateEnd;
		mLastKLineRTUpdateStart = nKLineRTUpdateStart;
		mLastKLineRTUpdateEnd = nKLineRTUpdateEnd;
		mLastKLineRTAddStart = nKLineRTAddStart;
		mLastKLineRTAddEnd = nKLineRTAddEnd;

		convertAppliedModels(true);
	}
	
	/**
	 * Sends every queued status in one list and empties the queue, building a log line of mids in
	 * which null entries appear as []. Without a callback the queue is left untouched.
	 */
	private void flushStatusList()
	{
		if (mTADAConvertEventCallback != null)
		{
			synchronized (mStatusList)
			{
				StringBuilder sb = new StringBuilder();
				List<ITADataAgentCallback.UpdateStatus> list = 
						new ArrayList<ITADataAgentCallback.UpdateStatus>();
			
				for (ITADataAgentCallback.UpdateStatus i: mStatusList)
				{
					if (i != null)
					{
						// Builds a new UpdateStatus from each queued one so the delivered list
						// does not share its list structure with the queue that is cleared below.
						list.add(new ITADataAgentCallback.UpdateStatus(i));
						
						sb.append("[");
						sb.append(i.UPDATED_MID.getMid());
						sb.append("]");
					}
					else
					{
						sb.append("[]");
					}
				}
			
				mTADAConvertEventCallback.onItemsUpdated(list);
				
				logger.info("<TA>MERGE_MAIN_SUB_CONVERTER:" +
						"Send list=({})", sb.toString());
			
				mStatusList.clear();
			}
		}
	}
	
	/**
	 * Must run before any method that touches mTAConverterMgr. It also registers for connection
	 * status, which terminate undoes.
	 */
	@Override
	public void reload()
	{
		mTAConverterMgr = new TAConverterManager();
		mTAConverterMgr.setTADataConvertCallback(this);

		TradeServiceHost.addStatusCallback(this);
	}

	@Override
	public void clearData()
	{
		terminate();
	}

	/**
	 * Needs a prior reload, since the converter manager is reset unconditionally. It releases all
	 * symbol resources, detaches the callback and unregisters from connection status.
	 */
	private void terminate()
	{
		mTAConverterMgr.reset();

		destroySymbolKey();
		
		mTADAConvertEventCallback = null;
		
		TradeServiceHost.removeStatusCallback(this);
		
		logger.info("<TA>Terminate-destroySymbolKey().");
	}

	/**
	 * In a minute frequency, drops this agent's min-tick reference and clears the applied
	 * converters while keeping the min tick object; release adds the reference back.
	 */
	@Override
	public void refresh()
	{
		if (mSymbolKey == null)
			return;

		if (isMinuteFreq(mFreqType))
		{
			if (mMinTick != null)
			{
				if (mIsMinTickRef)
				{
					mSymbolKey.unrefMinTick(mMinTick.getFreqType(),
							mMinTick.getMinTickType());
					mIsMinTickRef = false;
				}
				clearAppliedModelIDListConverter();
			}
		}
	}

	/**
	 * Counterpart of refresh: re-adds the min-tick reference only when it is not already held.
	 */
	@Override
	public void release()
	{
		if (mSymbolKey == null)
			return;

		if (isMinuteFreq(mFreqType))
		{
			if (mMinTick != null)
			{
				if (mIsMinTickRef == false)
				{
					mSymbolKey.addMinTickRef(mFreqType, mMinType);
					mIsMinTickRef = true;
				}
			}
		}
	}

	@Override
	public void setConverter(DataManager symbolService,
			SystemStatus usrService)
	{
		mSymbolService = symbolService;
		mUsrService = usrService;
	}

	/**
	 * Refreshes the symbol key on every call before returning its detail, so callers that call it
	 * repeatedly trigger repeated refreshes. Returns null without a key.
	 */
	@Override
	public StockDetail getStatus()
	{
		if (mSymbolKey != null)
		{
			mSymbolKey.refresh();
			return mSymbolKey.getStockDetail();
		}
		return null;
	}

	/**
	 * The symbol is set first: creating a new key resets the frequency to TICK, and the following
	 * setDataListener then sees a change and resets state for the requested frequency.
	 */
	@Override
	public void setStringParam(String symbol, FreqType freqType)
	{
		setSymbolID(symbol);
		setDataListener(freqType);
	}

	/**
	 * Passing the current id again does nothing; only a different id triggers onSymbolIDChange.
	 */
	public void setSymbolID(String symbolID)
	{
		logger.info("<TA>setSymbolID({})", symbolID);

		if (mSymbolID.contentEquals(symbolID) == false)
		{
			mSymbolID = symbolID;
			onSymbolIDChange();
		}
	}

	@Override
	public FreqType getDataInfo()
	{
		return mFreqType;
	}

	/**
	 * Keeps the previous frequency so that onFreqTypeChange can tell whether it changed; repeating
	 * the same frequency still runs onFreqTypeChange, but without a reset.
	 */
	@Override
	public void setDataListener(FreqType freqType)
	{
		mLastFreqType = mFreqType;
		mFreqType = freqType;

		onFreqTypeChange();
	}

	/**
	 * Invalid mids are ignored. An entry with the same mid is replaced in place, keeping its
	 * position, and any other config is appended. Clearing a data model's converter makes the next
	 * convertAppliedModels build it again.
	 */
	@Override
	public void setUpdateStatus(ChartConfig statuses)
	{
		IndicatorType modelID = statuses.mModelID;
		if (modelID.isValid() == false)
			return;

		boolean bShouldReplace = false;
		int nLocation = 0;

		for (int i = 0; i < mAppliedModelIDList.size(); ++i)
		{
			IndicatorType orgModel = mAppliedModelIDList.get(i).mModelID;
			if (modelID.getMid() == orgModel.getMid())
			{
				bShouldReplace = true;
				nLocation = i;
				break;
			}
		}

		if (bShouldReplace)
		{
			mAppliedModelIDList.remove(nLocation);
			mAppliedModelIDList.add(nLocation, statuses);
		}
		else
		{
			mAppliedModelIDList.add(statuses);
		}

		if (mTAConverterMgr.isDataModelID(modelID))
		{
			mTAConverterMgr.clearConverter(modelID);
		}
	}

	/**
	 * Removes the applied model with the given mid and clears its converter; nothing happens if
	 * the mid is not applied or reload has not run.
	 */
	@Override
	public void setTimeSeries(IndicatorType midseries)
	{
		if (midseries.isValid() == false)
			return;

		if (mTAConverterMgr == null)
			return;

		boolean shouldClear = false;
		int nLocation = 0;

		for (int i = 0; i < mAppliedModelIDList.size(); ++i)
		{
			IndicatorType orgModel = mAppliedModelIDList.get(i).mModelID;
			if (midseries.getMid() == orgModel.getMid())
			{
				shouldClear = true;
				nLocation = i;
				mTAConverterMgr.clearConverter(orgModel);
				break;
			}
		}

		if (shouldClear)
		{
			mAppliedModelIDList.remove(nLocation);
		}
	}

	/**
	 * Clears the converter of every applied model but keeps the list, so the next
	 * convertAppliedModels rebuilds each one.
	 */
	public void clearAppliedModelIDListConverter()
	{
		for (int i = 0; i < mAppliedModelIDList.size(); ++i)
		{
			IndicatorType orgModel = mAppliedModelIDList.get(i).mModelID;
			mTAConverterMgr.clearConverter(orgModel);
			logger.info("<TA> clearAppliedModelIDListConverter(), clear converter({})", orgModel.getMid());
		}
	}

	@Override
	public ArrayList<ChartConfig> getUpdateStatuses()
	{
		// A new ArrayList, so callers can change the returned list without changing the applied
		// list; the ChartConfig objects themselves are shared.
		ArrayList<ChartConfig> updateList = new ArrayList<ChartConfig>(
				mAppliedModelIDList);
		return updateList;
	}

	@Override
	public boolean isRunning()
	{
		// Triggers a conversion pass outside the K-line callback; the result is true only when the
		// K-line converter is ready and the symbol detail is available.
		return convertAppliedModels(false);
	}

	/**
	 * Walks every applied model. Index models get an index converter each time. Data models either
	 * resend the last K-line ranges, rebuild from data already loaded, or request fresh TA data
	 * for their sub-chart. Returns false before doing any work if the K-line converter is not
	 * ready or no symbol detail exists.
	 */
	private boolean convertAppliedModels(boolean bCallByKReady)
	{
		if (AppDebug.isDebuggable())
			logger.debug("<TA>convertApplyModelIDList(), bCallByKReady({})",
					bCallByKReady);

		if (mTAConverterMgr.isCurrentKLineConverterReady() == false)
		{
			logger.info("<TA>convertApplyModelIDList:KLine not ready,waiting");
			return false;
		}

		if (mSymbolKey != null)
		{
			if (getStatus() == null)
				return false;
		}
		else
		{
			return false;
		}
		
		// drop queued sub-chart statuses when not called from the KLine update
		if (FLAG_MERGE_MAIN_SUB_CONVERTER_DATA_READY && !bCallByKReady)
		{
			synchronized (mStatusList)
			{
				int count = mStatusList.size();
				for (int i = 0; i < count; i++)
				{
					if (!mStatusList.get(i).UPDATED_MID.isKLine())
					{
						if (AppDebug.isDebuggable())
							logger.debug("convertApplyModelIDList_merge_dataready:" +
									"remove=[{}]", mStatusList.get(i).UPDATED_MID);
						
						mStatusList.remove(i);
						i--;
						count = mStatusList.size();
					}
				}
			}
		}
		
		boolean bIsTaTypeSet = false;
		int nModelCount = mAppliedModelIDList.size();
		for (int i = 0; i < nModelCount; ++i)
		{
			ChartConfig statuses = mAppliedModelIDList.get(i);
			IndicatorType modelID = statuses.mModelID;
			TAParam param = statuses.mParam;
			boolean bNeedConvert = false;

			if (mTAConverterMgr.isIndexModelID(modelID))
			{
				mTAConverterMgr.createIndexConverter(modelID, param);
			}
			else if (mTAConverterMgr.isDataModelID(modelID))
			{
				bIsTaTypeSet = true;

				final int nSubChartID = statuses.mSubChartId;
				// Any TA data change forces a full reconvert of each data model in this pass, not
				// just reuse.
				bNeedConvert = mTAConverterMgr.isTADataChanged();
				if (AppDebug.isDebuggable())
					logger.debug("<TA>, i({}), modelid({}), bNeedConvert({})", i,
							 modelID.getMid(), bNeedConvert);

				if (bNeedConvert)
				{
					mTAConverterMgr.clearAlignment();
				}

				boolean bIsValueModel = false;
				if (IndicatorType.MID_Value == modelID)
				{
					bIsValueModel = true;
				}
				
				boolean bIsSpecialMID = isSpecialMID(modelID);

				// Reuse case: this sub-chart already shows the same mid, the data did not change,
				// and the model is neither the value model nor a special one. Only the last K-line
				// ranges are sent.
				if (mArrCurrentTAmid[nSubChartID].getMid() == modelID
						.getMid()
						&& bNeedConvert == false && bIsValueModel == false && bIsSpecialMID == false)
				{
					if (AppDebug.isDebuggable())
						logger.debug("<TA>convertApplyModelIDList: modelid ({}) has be created, no need to create again.",
								modelID.getMid());

					sendConvertStatus(modelID);
				}
				else if (isMinuteFreq(mFreqType) == true)
				{
					sendConvertStatus(modelID);
				}
				else if ((mArrTAData[nSubChartID] != null) && (IndicatorType.MID_Value == mArrCurrentTAmid[nSubChartID]) && (bIsValueModel))
				{
					// the value model only rebuilds its converter from the loaded TA data
					IndicatorType midDummy = mArrCurrentTAmid[nSubChartID];
					TAParam param1 = mArrCurrentTAmidParam[nSubChartID];
					mTAConverterMgr.createDataConverter(nSubChartID, midDummy, param1, getStatus().getMarketType());
				}
				else
				{
					// The slot takes the new model and a copy of its parameter; it is reused when
					// the converter is ready and no rebuild is forced, and otherwise it is
					// requested now or after symbol info arrives.
					mArrCurrentTAmid[nSubChartID] = modelID;
					mArrCurrentTAmidParam[nSubChartID] = param.copy();

					if (mTAConverterMgr.isConverterReady(mArrCurrentTAmid[nSubChartID])
							&& bNeedConvert == false && bIsValueModel == false && bIsSpecialMID == false)
					{
						if (AppDebug.isDebuggable())
							logger.debug("<TA>, convertApplyModelIDList: modelid ({}) is ConvertReady",
									modelID.getMid());

						sendConvertStatus(modelID);
					}
					else
					{
						if (AppDebug.isDebuggable())
							logger.debug("<TA>, convertApplyModelIDList: modelid ({}) not ConvertReady",
									modelID.getMid());

						if (mSymbolKey.isInfoReady())
						{
							requestTAData(nSubChartID);
						}
						else
						{
							// Only one deferred TA request is kept, so if several sub-charts defer
							// in the same pass, only the last one is requested when info becomes
							// ready.
							mInfoReadyPostAction_TAData = new ThrowingConsumer<Object>()
							{
								@Override
								public void accept(Object params) throws Exception
								{
									requestTAData(nSubChartID);
								}
							};
						}
					}
				}
			}
		}

		// Marks in the converter manager that at least one data model has been processed.
		if (bIsTaTypeSet)
		{
			mTAConverterMgr.setFirstGetTAData(false);
		}

		return true;
	}

	/**
	 * Sends a one-item list that tags the given mid with the ranges of the latest K-line
	 * conversion.
	 */
	private void sendConvertStatus(IndicatorType resv)
	{
		if (mTADAConvertEventCallback != null)
		{
			ITADataAgentCallback.UpdateStatus status = 
					new ITADataAgentCallback.UpdateStatus(
					resv, mLastKLineHistUpdateStart, mLastKLineHistUpdateEnd,
					mLastKLineRTUpdateStart, mLastKLineRTUpdateEnd,
					mLastKLineRTAddStart, mLastKLineRTAddEnd);

			List<ITADataAgentCallback.UpdateStatus> list = new ArrayList<ITADataAgentCallback.UpdateStatus>();
			list.add(status);

			mTADAConvertEventCallback.onItemsUpdated(list);
		}
	}

	/**
	 * Returns false only when there is no symbol key. Otherwise history is asked for at once, or
	 * after symbol info becomes ready, and true is returned in both cases.
	 */
	@Override
	public boolean isEnabled()
	{
		if (mSymbolKey == null)
		{
			return false;
		}

		if (mSymbolKey.isInfoReady())
		{
			logger.info("<TA> requestHistoryData - info Ready.");
			askHistoryData();
		}
		else
		{
			mInfoReadyPostAction_Hist = new ThrowingConsumer<Object>()
			{
				@Override
				public void accept(Object params) throws Exception
				{
					logger.info("<TA> requestHistoryData - wait info Ready, invoke mInfoReadyPostAction_Hist");
					askHistoryData();
				}
			};
		}

		return true;
	}

	/**
	 * The first call creates the history series and loads any points already present; later calls
	 * only ask the symbol key for more. TW_STOCK symbols use the toIncEmerging variant of the
	 * frequency, the same one handleSymbolHist expects.
	 */
	public void askHistoryData()
	{
		synchronized (mAskHistoryLock)
		{
			if (mHist == null)
			{
				logger.info("<TA>askHistoryData-createSymbolHist.");

				FreqType freqType = mFreqType;
				StockDetail detail = mSymbolKey.getStockDetail();
				if ((detail != null)
						&& detail.getMarketType() == MarketType.TW_STOCK)
				{
					freqType = FreqType.toIncEmerging(mFreqType);
				}

				mHist = mSymbolKey.createHist(freqType);
				if (mHist != null)
				{
					logger.info("<TA>askHistoryData->prepareKLineHistItems()");
					prepareKLineHistItems();
				}
				else
				{
					logger.info("<TA>askHistoryData,mHist = null");
				}
			}
			else
			{
				logger.info("<TA>askHistoryData-getSymbolHist.");
				mSymbolKey.requestHist(mHist);
			}
		}
	}

	/**
	 * Forwards nCount_NoUse to the converter manager unchanged.
	 */
	@Override
	public ArrayList<PriceBar> getItems(IndicatorType realMid,
			int nStartIndex, int nCount_NoUse)
	{
		return mTAConverterMgr.getKLineItems(realMid, nStartIndex,
				nCount_NoUse);
	}

	@Override
	public int getCount(IndicatorType updatedMid)
	{
		return mTAConverterMgr.getConverterState(updatedMid);
	}

	@Override
	public int getIndex(IndicatorType updatedMid, int ndx)
	{
		return mTAConverterMgr.getConverterValue(updatedMid, ndx);
	}

	@Override
	public int getItemCount(IndicatorType updatedMid, int nSubChartID)
	{
		return mTAConverterMgr.getConverterIndex(updatedMid, nSubChartID);
	}

	public boolean checkConvertReady(IndicatorType updatedMid, boolean isPlus)
	{
		return mTAConverterMgr.applyConverterFlag(updatedMid, isPlus);
	}

	@Override
	public boolean isValid(IndicatorType modelId)
	{
		return mTAConverterMgr.isConverterReady(modelId);
	}

	@Override
	public double getValue(IndicatorType realMid,
			int nSubChartID, int ndx)
	{
		return mTAConverterMgr.getConverterPrice(realMid, nSubChartID, ndx);
	}

	@Override
	public boolean isDataReady()
	{
		// Set from mHist.isComplete in prepareKLineHistItems and forced true by a finished history
		// event; resetState clears it.
		return mbHistoryDataFinish;
	}

	/**
	 * Maps the slot's model to a TA request type and stops with false when there is none. Any
	 * earlier indicator for the slot is released. ShareHolding major and retail parameters pass
	 * their level as the request string. If the indicator is created, it is processed right away.
	 */
	public boolean requestTAData(int nSubChartID)
	{
		logger.info("<TA>requestTAData");

		if (mSymbolKey == null)
		{
			logger.info("<TA>requestTAData: mSymbolKey = null");
			return false;
		}

		mArrSymbolTAType[nSubChartID] = mapModelToTAType(mArrCurrentTAmid[nSubChartID]);
		if (-1 == mArrSymbolTAType[nSubChartID])
		{
			logger.info("<TA>requestTAData: mSymbolTAType cannot be found.");
			return false;
		}

		if (mArrTAData[nSubChartID] != null)
		{
			mSymbolKey.releaseTechIndicator(mArrTAData[nSubChartID]);
			mArrTAData[nSubChartID] = null;
		}

		// The function number comes from the parameter's TA type mid; for the two share-holding
		// types it is set again inside their branches.
		int taFunctionNum = mArrCurrentTAmidParam[nSubChartID].getTAType().getMid();
		String strParam = "";
		if (mArrCurrentTAmidParam[nSubChartID] != null)
		{
			if (mArrCurrentTAmidParam[nSubChartID].getTAType() == TechnicalIndicator.ShareHoldingMajor)
			{
				taFunctionNum = mArrCurrentTAmidParam[nSubChartID].getTAType().getMid();
				TAParam_ShareHoldingMajor c1Param = (TAParam_ShareHoldingMajor) mArrCurrentTAmidParam[nSubChartID];
				strParam = String.format("%s", c1Param.mLevel);
			}
			else if (mArrCurrentTAmidParam[nSubChartID].getTAType() == TechnicalIndicator.ShareHoldingRetail)
			{
				taFunctionNum = mArrCurrentTAmidParam[nSubChartID].getTAType().getMid();
				TAParam_ShareHoldingRetail c1Param = (TAParam_ShareHoldingRetail) mArrCurrentTAmidParam[nSubChartID];
				strParam = String.format("%s", c1Param.mLevel);
			}
		}

		mArrTAData[nSubChartID] =
				mSymbolKey.createTechIndicator(mFreqType, mArrSymbolTAType[nSubChartID], taFunctionNum, strParam);
		if (mArrTAData[nSubChartID] != null)
		{
			return processTAData(nSubChartID);
		}

		// Also returns true when createTechIndicator returns null. The data then arrives later through
		// handleSymbolTA.
		return true;
	}

	/**
	 * Needs indicator data, a symbol key and a symbol detail, and returns false otherwise. It
	 * copies every indicator item into the slot, records whether the data already covers the last
	 * quote date, and builds the slot's data converter. When there are no items it sends a status
	 * with history range 0..0 and the real-time ranges at -1, so the chart is told the slot is
	 * empty.
	 */
	private boolean processTAData(int nSubChartID)
	{
		if ((mArrTAData[nSubChartID] != null)
				&& (mSymbolKey != null)
				&& (getStatus() != null))
		{
			mTAConverterMgr.clearSubChartTAItems(nSubChartID);

			int nCount = mArrTAData[nSubChartID].getItemCount();
			if (0 == nCount)
			{
				if (mTADAConvertEventCallback != null)
				{
					ITADataAgentCallback.UpdateStatus status = 
							new ITADataAgentCallback.UpdateStatus(
									mArrCurrentTAmid[nSubChartID], 0, 0, -1, -1, -1, -1);

					List<ITADataAgentCallback.UpdateStatus> list =
							new ArrayList<ITADataAgentCallback.UpdateStatus>();
					list.add(status);

					mTADAConvertEventCallback.onItemsUpdated(list);
				}
			}
			else
			{
				for (int i = 0; i < nCount; ++i)
				{
					mTAConverterMgr.addSubChartTAItem(nSubChartID, mArrTAData[nSubChartID].getItem(i));
				}
			}

			// The merged flag is set on the current K-line mid, not on the sub-chart, so the last
			// processed slot decides it.
			boolean bTADataMergedToDB = isTADataMerged(nSubChartID,
					mLastQuoteTradingDate);

			IndicatorType midKLine = getKLineModelID(mFreqType);
			mTAConverterMgr.setKLineTADataDBMerged(midKLine,
					bTADataMergedToDB);

			StockDetail detail = mSymbolKey.getStockDetail();
			MarketType marketType = detail.getMarketType();
			boolean bRet = mTAConverterMgr.createDataConverter(
					nSubChartID,
					mArrCurrentTAmid[nSubChartID],
					mArrCurrentTAmidParam[nSubChartID],
					marketType);

			if (mArrTAData[nSubChartID].hasItems()
					&& mArrTAData[nSubChartID].getItemCount() == 0)
			{
				checkConvertReady(mArrCurrentTAmid[nSubChartID], true);
			}

			// Data that reports items but leaves the converter's sub-chart empty is marked
			// convert-ready and announced with the same empty-range status.
			if (mArrTAData[nSubChartID].hasItems()
					&& mTAConverterMgr.getSubChartItemCount(nSubChartID) == 0)
			{
				checkConvertReady(mArrCurrentTAmid[nSubChartID], true);
				if (mTADAConvertEventCallback != null)
				{
					ITADataAgentCallback.UpdateStatus status = 
							new ITADataAgentCallback.UpdateStatus(
									mArrCurrentTAmid[nSubChartID], 0, 0, -1, -1, -1, -1);

					List<ITADataAgentCallback.UpdateStatus> list = 
							new ArrayList<ITADataAgentCallback.UpdateStatus>();
					list.add(status);

					mTADAConvertEventCallback.onItemsUpdated(list);
				}
			}
			return bRet;
		}
		return false;
	}

	/**
	 * Compares the indicator's ack date with the quote trading date, both parsed as yyyyMMdd. It
	 * is true when the ack date is the same day or later; one day earlier gives false. No items,
	 * an ack date of "0" or any parse failure gives false.
	 */
	private boolean isTADataMerged(int nSubChartID, String strTradingDate)
	{
		if (mArrTAData[nSubChartID] == null)
			return false;

		if (mArrTAData[nSubChartID].getItemCount() <= 0)
			return false;

		boolean bRet = false;

		String sTADataDate = (new StringBuilder()).append(mArrTAData[nSubChartID].getAckDate()).toString();
		if (AppDebug.isDebuggable())
			logger.debug("TAData, ackDate=[{}], lastQuoteDate=[{}]",
	    		 sTADataDate, strTradingDate);

		if( sTADataDate.contentEquals("0"))
			return false;

		Date now_date = new Date();
		Date now_date2 = new Date();
		Date sdate = now_date;
		Date edate = now_date2;

		SimpleDateFormat format1 = DateUtils.getFormat("yyyyMMdd");
		try
		{
			sdate = format1.parse(strTradingDate);
			edate = format1.parse(sTADataDate);

			if (edate.compareTo(sdate) >= 0)
				bRet = true;

		}
		catch (Exception ex)
		{
			if (AppDebug.isDebuggable())
				logger.debug("isTADataMergedToDB exception : ", ex.toString());

			return false;
		}

		return bRet;
	}

	/**
	 * Start of the first trading session as HHmm text. An empty string means no key or no
	 * sessions, and onMinTickUpdate stops on it.
	 */
	private String getTradeStartTime()
	{
		if (mSymbolKey == null)
			return  "";
		
		if (getStatus().getDateRanges().size() == 0)
		{
			logger.error("Symbol={}, trading time information is error.",
					getStatus().getCode());
			
			return "";
		}
		
		Date trade_time = getStatus().getDateRanges().get(0).first;
		String strFormat = "HHmm";
		SimpleDateFormat format = DateUtils.getFormat(strFormat);

		return "" + format.format(trade_time);
	}

	/**
	 * Next calendar day as yyyyMMdd; an unparsable input gives an empty string.
	 */
	private String getNextDate(String sDate)
	{
		Date now_date = new Date();
		SimpleDateFormat format1 = DateUtils.getFormat("yyyyMMdd");
		try
		{
			Date sdate = format1.parse(sDate);
			return format1.format(DateUtils.nextDay(sdate));
		}
		catch (Exception ex)
		{
			logger.error("getNextDate exception : ", ex.toString());

			return "";
		}
	}

	/**
	 * Clears all progress tied to the current symbol and frequency, and releases loaded indicators
	 * while the key still exists. mAppliedModelIDList is left as is, so applied models carry over
	 * to the new frequency or symbol.
	 */
	private void resetState()
	{
		mTAConverterMgr.reset();
		mbHistoryDataFinish = false;
		mNextHistUpdatePos = 0;
		mLastUpdateQuoteInfo.reset();

		mIsHistItemHasUpdated = false;
		mIsTodayRTItemHasUpdated = false;
		mIsConvertingKLine = false;

		mQuoteDataHelper = null;
		mLastQuoteTradingDate = "";
		mValidTradingTime.clear();
		
		mnInternalSkipCount = 0;
		mnLastUpdateEndId = -1;
		mUpdateMinTickList.clear();
		
		mStatusList.clear();

		for (int ndx = 0; ndx < this.mMaxSupportSubChartCount; ++ndx)
		{
			mArrSymbolTAType[ndx] = 59;
			mArrCurrentTAmid[ndx] = IndicatorType.MID_None;
			mArrCurrentTAmidParam[ndx] = null;
			if (mArrTAData[ndx] != null)
			{
				if (mSymbolKey != null)
				{
					mSymbolKey.releaseTechIndicator(mArrTAData[ndx]);
				}
				mArrTAData[ndx] = null;
			}
		}
	}

	/**
	 * Resets state when the symbol or frequency changed and re-attaches the K-line callback and
	 * frequency. A minute frequency rebuilds the min tick and takes a reference, while any other
	 * frequency releases it. A changed frequency or symbol also drops the history series so the
	 * next isEnabled creates one. Needs reload to have run.
	 */
	private boolean onFreqTypeChange()
	{
		logger.info("<TA>onFreqTypeChange");

		if (mSymbolID.contentEquals(mLastSymbolID) == false
				|| mLastFreqType != mFreqType)
		{
			resetState();
		}

		mTAConverterMgr.setKLineDataCallback(this);
		mTAConverterMgr.setFreq(mFreqType);

		if (mSymbolKey != null)
		{
			if (isMinuteFreq(mFreqType))
			{
				boolean bLastFreqTypeIsMin = isMinuteFreq(mLastFreqType);
				// A forced call or a change rebuilds the min tick; the old one is un-referenced
				// before it is released so the reference count stays balanced.
				if (mbForceReCallFreqTypeChange
						|| mSymbolID.contentEquals(mLastSymbolID) == false
						|| mLastFreqType != mFreqType)
				{
					mbForceReCallFreqTypeChange = false;
					if (mMinTick != null)
					{
						if (mIsMinTickRef)
						{
							mSymbolKey.unrefMinTick(mMinTick.getFreqType(),
									mMinTick.getMinTickType());
							mIsMinTickRef = false;
						}

						mSymbolKey.releaseMinTick(mMinTick);
						mMinTick = null;
					}

					mMinTick = mSymbolKey.createMinTick(mFreqType,
							mMinType);

					if (mMinTick != null)
					{
						if (mIsMinTickRef == false)
						{
							mSymbolKey.addMinTickRef(mFreqType, mMinType);
							mIsMinTickRef = true;
						}
					}
					else
					{
						// When the min tick cannot be created yet, the whole change is retried
						// once symbol info is ready, with the force flag set so the unchanged
						// symbol and frequency do not skip the rebuild.
						mInfoReadyPostAction_FreqChange = new ThrowingConsumer<Object>()
						{
							@Override
							public void accept(Object params)
									throws Exception
							{
								mbForceReCallFreqTypeChange = true;
								TADataAgent.this.onFreqTypeChange();
								logger.info("<TA>onFreqTypeChange::Re-call onFreqTypeChange().");
							}
						};
					}

					if (AppDebug.isDebuggable())
						logger.debug(">>>>>>>>>>>>>>>>>>>> mSymbolKey.createMinTick: {} MinTick Null {}",
								mSymbolID, (mMinTick == null));
					// Updated only in the minute branch and in onSymbolIDChange, so the
					// comparisons below still see the change here.
					mLastSymbolID = mSymbolID;
				}
			}
			else
			{
				if (mMinTick != null)
				{
					if (mIsMinTickRef)
					{
						mSymbolKey.unrefMinTick(mMinTick.getFreqType(),
								mMinTick.getMinTickType());
						mIsMinTickRef = false;
					}

					mSymbolKey.releaseMinTick(mMinTick);
					mMinTick = null;
				}

				if (mSymbolID.contentEquals(mLastSymbolID) == false)
				{
				}
			}

			if (mSymbolID.contentEquals(mLastSymbolID) == false
					|| mLastFreqType != mFreqType)
			{
				if (mHist != null)
				{
					logger.info("<TA> onFreqTypeChange-destroySymbolHist");
					mSymbolKey.releaseHist(mHist);
					mHist = null;
				}
			}
		}
		return true;
	}

	/**
	 * Moves history points into the converter and then tries a combined K-line conversion.
	 * Completeness decides close-only mode. An empty, incomplete series returns true to wait for
	 * more data. Otherwise points from mNextHistUpdatePos onward are added, the ack date and
	 * segment flag are set from the series start and end times, and false is returned.
	 */
	private boolean prepareKLineHistItems()
	{
		logger.info("<TA>prepareKLineHistItems");

		if (mHist == null)
			return false;

		if (SIMULATE_NO_HISTORY_CASE)
			mbHistoryDataFinish = true;

		mbHistoryDataFinish = mHist.isComplete();
		IndicatorType cmidKLine = getKLineModelID(mFreqType);
		if (cmidKLine != null)
		{
			mTAConverterMgr.setCloseOnly(cmidKLine, mbHistoryDataFinish);
		}

		if (mHist.getCount() == 0)
		{
			if (!mbHistoryDataFinish)
			{
				logger.info("<TA>mHist is empty, mbHistoryDataFinish=false.");
				return true;
			}
		}

		if (SIMULATE_NO_HISTORY_CASE == false)
		{
			if (mNextHistUpdatePos == 0)
			{
				logger.info("<TA>TADataAgent-mNextHistUpdatePos(0), clear all mHistItems.");
				mTAConverterMgr.clearHistItems();
			}

			IndicatorType midKLine = getKLineModelID(mFreqType);
			int nKLineCount = getCount(midKLine);
			// Example: mNextHistUpdatePos 120 but the converter holds 100 K-lines, so the history
			// is cleared and all points are added again from index 0.
			if (nKLineCount < mNextHistUpdatePos)
			{
				logger.info("<TA>prepareKLineHistItems:nKLineCount({}) < " +
						"mNextHistUpdatePos({}), " +
						"clear all hist and add again.",
						nKLineCount, mNextHistUpdatePos);

				mTAConverterMgr.clearHistItems();
				mNextHistUpdatePos = 0;
			}

			if (mHist != null)
			{
				logger.info("<TA>prepareKLineHistItems:nKLineCount({}), mNextHistUpdatePos({}), mHistCount({})",
						nKLineCount, mNextHistUpdatePos, mHist.getCount());
			}
			else
			{
				logger.info("<TA>prepareKLineHistItems:mHist is null");
			}

			for (int i = mNextHistUpdatePos; i < mHist.getCount(); ++i)
			{
				mTAConverterMgr.addHistItem(mHist.getPoint(i));
			}
		}

		mTAConverterMgr.setKLineAckDate(cmidKLine, (new StringBuilder()).append(mHist.getStartTime()).toString());
		if (mHist.getCount() > 0)
		{
			logger.info("<TA>ID({}), History item, total({}) : Latest({}), Last({}), SymbolHist AckDate({})",
						 mSymbolID, mHist.getCount(), mHist.getPoint(0).date,
						 mHist.getPoint(mHist.getCount() - 1).getTimestamp(),
						 mHist.getStartTime());
		}

		mTAConverterMgr.setSegFlag(cmidKLine, mHist.getEndTime());

		mIsHistItemHasUpdated = true;
		combineAndConvertKLine();
		return false;
	}

	/**
	 * Runs the K-line conversion when the gate allows it. mIsConvertingKLine blocks a nested call
	 * made while convertKLine runs. After a successful conversion, every slot whose TA type is 10
	 * (the value mapModelToTAType gives mid 240) is processed again against the new K-line.
	 * Returns false only when the conversion fails.
	 */
	private boolean combineAndConvertKLine()
	{
		boolean bCondition = false;
		if (DISPLAY_K_WITH_BOTH_HISTORY_AND_RT_READY)
		{
			bCondition = false;
			if (mIsTodayRTItemHasUpdated
					&& mIsHistItemHasUpdated
					&& mIsConvertingKLine == false)
			{
				bCondition = true;
			}

			if (AppDebug.isDebuggable())
				logger.debug("<TA>combineAndConvertKLine, RTUpdate({})," +
						" HistUpdate({}), isConvertKLine({})",
						mIsTodayRTItemHasUpdated, mIsHistItemHasUpdated, mIsConvertingKLine);
		}
		else
		{
			bCondition = (mIsConvertingKLine == false);
		}

		if (AppDebug.isDebuggable())
			logger.debug("<TA>bCondition({})", bCondition);

		if (bCondition)
		{
			mIsConvertingKLine = true;

			mTAConverterMgr.setKLineDataCallback(this);
			IndicatorType cmidKLine = getKLineModelID(mFreqType);
			boolean bConvertRet = mTAConverterMgr.convertKLine(cmidKLine);
			mIsConvertingKLine = false;
			if (bConvertRet == false)
				return false;

			for (int i = 0; i < mMaxSupportSubChartCount; ++i)
			{
				if (mArrSymbolTAType[i] == 10)
					processTAData(i);
			}
		}

		return true;
	}

	/**
	 * An empty or null id drops the current key. A key that does not match the new id is
	 * destroyed, and a new key is created with all deferred actions cleared. Frequency is reset to
	 * TICK and mLastSymbolID is aligned, so a later frequency change drives the reset.
	 */
	private void onSymbolIDChange()
	{
		if ((mSymbolID != null) && (mSymbolID.isEmpty() == false))
		{
			logger.info("<TA>onSymbolIDChange, mSymbolID({})", mSymbolID);
		}
		else
		{
			logger.info("<TA>onSymbolIDChange, SymbolID invalid, destroySymbolKey");
			destroySymbolKey();
			return;
		}

		// drop the current symbol key when it belongs to another symbol
		if (mSymbolKey != null)
		{
			if (mSymbolKey.matchesSymbol(mSymbolID) == false)
			{
				destroySymbolKey();
			}
		}

		// create the symbol key if none exists
		if (mSymbolKey == null)
		{
			boolean bIsInfoReady = false;
			mHasNotifiedSymbolInfoReady = false;
			mInfoReadyPostAction_Hist = null;
			mInfoReadyPostAction_TAData = null;
			mInfoReadyPostAction_Quote = null;
			mInfoReadyPostAction_MinTick = null;
			mInfoReadyPostAction_FreqChange = null;
			mSymbolIDPostQuote = "";
			mSymbolInfoPostMinTickEnd = -1;
			mbForceReCallFreqTypeChange = false;

			if (createSymbolKey(mSymbolID) == false)
			{
				logger.info("<TA>createSymbolKey({}) fail ", mSymbolID);
				return;
			}

			boolean bSymbolInfoValid;
			if (getStatus() != null)
			{
				bIsInfoReady = getStatus().isReady();
				bSymbolInfoValid = getStatus().isValid();
			}
			else
				bSymbolInfoValid = false;

			// The callback is told when info is already ready and also when the detail reports the
			// symbol invalid; any other case waits for handleSymbolInfo.
			if (bIsInfoReady
					|| !bSymbolInfoValid)
			{

				if (mTADAConvertEventCallback != null)
				{
					if (mHasNotifiedSymbolInfoReady == false)
					{
						logger.info("<TA>call onTADataAgentSymbolInfoReady(), SymbolInfoReady({}), bSymbolInfoValid({})",
								bIsInfoReady, bSymbolInfoValid);

						mTADAConvertEventCallback.onStatusChanged(getStatus());
						mHasNotifiedSymbolInfoReady = true;
					}
				}
			}

			mTAConverterMgr.setSymbolID(mSymbolID);
			mFreqType = FreqType.TICK;
			mLastFreqType = FreqType.TICK;
			mValidTradingTime.clear();
			mLastSymbolID = mSymbolID;
		}
	}

	/**
	 * True for frequency values from MIN_1 to MIN_60 inclusive, the range getKLineModelID maps to
	 * minute K-lines.
	 */
	private boolean isMinuteFreq(FreqType freqType)
	{
		return ((freqType.getValue() >= FreqType.MIN_1.getValue())
				&& (freqType.getValue() <= FreqType.MIN_60.getValue()));
	}

	private boolean isDayOrLongerFreq(FreqType freqType)
	{
		return ((freqType.getValue() >= FreqType.D.getValue()) 
				&& (freqType.getValue() <= FreqType.Year.getValue()));
	}

	/**
	 * Without a DataManager the key is left as it was, which is null in every caller here, so
	 * false is returned.
	 */
	protected boolean createSymbolKey(String iSymbolID)
	{
		if (mSymbolService != null)
		{
			mSymbolKey = mSymbolService.createSymbolKey(iSymbolID);
		}
		if (mSymbolKey != null)
		{
			return true;
		}

		return false;
	}
	
	/**
	 * Releases in a fixed order: history, then the min tick (un-referenced first), then each
	 * loaded indicator, and finally the key itself. It does nothing without a key.
	 */
	protected void destroySymbolKey()
	{
		if (mSymbolKey == null)
			return;

		if (mHist != null)
		{
			mSymbolKey.releaseHist(mHist);
			mHist = null;
		}

		if (mMinTick != null)
		{
			if (mIsMinTickRef)
			{
				mSymbolKey.unrefMinTick(mMinTick.getFreqType(),
						mMinTick.getMinTickType());
				mIsMinTickRef = false;
			}
			mSymbolKey.releaseMinTick(mMinTick);
			mMinTick = null;
		}

		for (int nSubChartID = 0;
				nSubChartID < mMaxSupportSubChartCount;
				++nSubChartID)
		{
			if (mArrTAData[nSubChartID] != null)
			{
				mSymbolKey.releaseTechIndicator(mArrTAData[nSubChartID]);
				mArrTAData[nSubChartID] = null;
			}
		}

		if (mSymbolService != null)
			mSymbolService.releaseSymbolKey(mSymbolKey);
		mSymbolKey = null;
	}

	/**
	 * Recomputes frequency state, then asks for history again.
	 */
	protected void handleSunRise()
	{
		logger.info("<TA>handleSunRise Begin");
		onFreqTypeChange();
		isEnabled();
		logger.info("<TA>handleSunRise End");
	}

	/**
	 * Payload list: symbol id, frequency, start index, count, finish code, ack-date-changed flag.
	 * A null payload simply re-requests history. A changed ack date discards all history, restores
	 * the last quote as the real-time item and requests again from index 0. Otherwise the
	 * frequency must match the adjusted one. A failure is reported and stops; any other code
	 * updates the series and adds points from the given start.
	 */
	protected void handleSymbolHist(Object obj)
	{
		if (obj == null)
		{
			logger.info("<TA>TADataAgent-handleSymbolHist obj = null");
			isEnabled();
			return;
		}
		logger.info("<TA>handleSymbolHist");

		if ((mHist == null) || (mSymbolKey == null))
			return;

		logger.info("<TA>handleSymbolHist handle obj");

		@SuppressWarnings("rawtypes")
		ArrayList list = (ArrayList) obj;
		String symbolID = (String) list.get(0);
		FreqType freqType = (FreqType) list.get(1);
		int nStart = (int) list.get(2);
		int nCount = (int) list.get(3);
		int nFini = (int) list.get(4);
		boolean bAckDateChanged = (boolean) list.get(5);

		if (mSymbolKey.matchesSymbol(symbolID) == false)
		{
			logger.info("<TA>handleSymbolHist not my id({})", symbolID);
			return;
		}

		logger.info("<TA>TADataAgent-handleSymbolHist, nStart({}),"
				+ " nCount({}), nFini({}),"
				+ " bAckDateChanged({})",
				nStart, nCount, nFini, bAckDateChanged);

		if (bAckDateChanged)
		{
			logger.info("<TA> handleSymbolHist-bAckDateChanged({})",
					bAckDateChanged);

			if (mHist != null)
			{
				logger.info("<TA> handleSymbolHist-destroySymbolHist");
				mSymbolKey.releaseHist(mHist);
				mHist = null;
			}
			mTAConverterMgr.reset();

			IndicatorType cmidKLine = getKLineModelID(mFreqType);
			// Re-applies the last accepted quote after the reset, so today's bar is not lost while
			// history reloads.
			mTAConverterMgr.updateKLineRTItem(cmidKLine,
					mLastUpdateQuoteInfo);
			mNextHistUpdatePos = 0;

			isEnabled();
			return;
		}

		FreqType ft = mFreqType;
		StockDetail detail = mSymbolKey.getStockDetail();
		if ((detail != null)
				&& (detail.getMarketType() == MarketType.TW_STOCK))
		{
			ft = FreqType.toIncEmerging(mFreqType);
		}
		if (freqType != ft)
		{
			logger.info("<TA>handleSymbolHist-FreqType not the same,"
					+ " mFreqType({}), coming freq({})",
					mFreqType.getValue(), freqType.getValue());
			return;
		}

		if (REQUEST_HISTORY_DATA_FINISHED == nFini)
		{
			mbHistoryDataFinish = true;
			IndicatorType cmidKLine = getKLineModelID(mFreqType);
			if (cmidKLine != null)
			{
				mTAConverterMgr.setCloseOnly(cmidKLine, true);
			}
		}
		else if (REQUEST_HISTORY_FAIL == nFini)
		{
			if (mTADAConvertEventCallback != null)
			{
			    ITADataAgentCallback.HistoryRequestStatus status = 
               		ITADataAgentCallback.HistoryRequestStatus.REQUEST_HISTORY_FAIL;
				mTADAConvertEventCallback.onRequestResult(status);
				
				logger.info("<TA>REQUEST_HISTORY_FAIL");
			}
			return;
		}

		mSymbolKey.updateHist(mHist);
		// Example: nStart 200 means points from index 200 onward are added, and earlier ones stay
		// in the converter.
		mNextHistUpdatePos = nStart;
		prepareKLineHistItems();

		if (mHist.getCount() > 0)
		{
			logger.info("<TA>handleSymbolHist-mbHistoryDataFinish({}),"
					+ " last date({}), mNextHistUpdatePos({})",
					mbHistoryDataFinish,
					mHist.getPoint(mHist.getCount() - 1).getTimestamp(),
					mNextHistUpdatePos);
		}
		else
		{
			logger.info("<TA>handleSymbolHist-mbHistoryDataFinish({}),"
					+ " mNextHistUpdatePos({})",
					mbHistoryDataFinish,
					mNextHistUpdatePos);
		}
	}

	/**
	 * pair.first holds comma-separated ids whose info may now be ready, and pair.second holds ids
	 * to check for invalid info; only the first id that matches this key in each list is handled.
	 * Deferred actions run in a fixed order: history, TA data, quote, min tick, then frequency
	 * change. Each is cleared only after it succeeds, so a failing action stays queued for the
	 * next info event.
	 */
	protected void handleSymbolInfo(Object o)
	{
		if ((mSymbolKey == null) || (o == null))
			return;
		String[] arr;
		Pair2<String, String> pair = (Pair2<String, String>) o;
		String symbolIDList = pair.first;
		// for our symbol: notify the wrapper once info is ready, then run the pending actions
		arr = symbolIDList.split(",");
		for (String s: arr)
		{
			if ((mSymbolKey.matchesSymbol(s)) == false)
				continue;

			mSymbolKey.refresh();
			if (mSymbolKey.isInfoReady())
			{
				if (mTADAConvertEventCallback != null)
				{
					if (mHasNotifiedSymbolInfoReady == false)
					{
						mTADAConvertEventCallback.onStatusChanged(getStatus());

						logger.info("<TA>handleSymbolInfo::notify wrapper symbol info ready.");
						mHasNotifiedSymbolInfoReady = true;
					}
				}

				if (mInfoReadyPostAction_Hist != null)
				{
					try
					{
						mInfoReadyPostAction_Hist.accept(null);
						mInfoReadyPostAction_Hist = null;
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						logger.error("<TA>handleSymbolInfo, mInfoReadyPostAction_Hist error=({})",
								ex.toString());
					}
				}

				if (mInfoReadyPostAction_TAData != null)
				{
					try
					{
						mInfoReadyPostAction_TAData.accept(null);
						mInfoReadyPostAction_TAData = null;
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						logger.error("<TA>handleSymbolInfo, mInfoReadyPostAction_TAData error=({})",
								ex.toString());
					}
				}

				if (mInfoReadyPostAction_Quote != null)
				{
					try
					{
						logger.info("<TA>onQuoteUpdate::symbol info ready, call handleQuote().");
						mInfoReadyPostAction_Quote.accept(null);
						mInfoReadyPostAction_Quote = null;
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						logger.error("<TA>handleSymbolInfo, mInfoReadyPostAction_Quote error=({})",
								ex.toString());
					}
				}

				if (mInfoReadyPostAction_MinTick != null)
				{
					try
					{
						logger.info("<TA>onMintickUpdate::symbol info ready, call onMinTickUpdate().");
						mInfoReadyPostAction_MinTick.accept(null);
						mInfoReadyPostAction_MinTick = null;
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						logger.error("<TA>handleSymbolInfo, mInfoReadyPostAction_MinTick error=({})",
								ex.toString());
					}
				}

				if (mInfoReadyPostAction_FreqChange != null)
				{
					try
					{
						logger.info("<TA>onFreqTypeChange::symbol info ready, call onFreqTypeChange().");
						mInfoReadyPostAction_FreqChange.accept(null);
						mInfoReadyPostAction_FreqChange = null;
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						logger.error("<TA>handleSymbolInfo, mInfoReadyPostAction_FreqChange error=({})",
								ex.toString());
					}
				}
			}

			break;
		}

		symbolIDList = pair.second;
		arr = symbolIDList.split(",");
		for (String s: arr)
		{
			if ((mSymbolKey.matchesSymbol(s)) == false)
				continue;

			mSymbolKey.refresh();

			// Invalid symbol: the callback is notified once. For day-or-longer frequencies the
			// last frequency is synced, so the next frequency call does not count as a change.
			if (getStatus().isValid() == false)
			{
				if (mTADAConvertEventCallback != null)
				{
					if (mHasNotifiedSymbolInfoReady == false)
					{
						mTADAConvertEventCallback.onStatusChanged(getStatus());
						mHasNotifiedSymbolInfoReady = true;
					}
				}

				if (isDayOrLongerFreq(mFreqType))
				{
					if (mLastFreqType != mFreqType)
					{
						mLastFreqType = mFreqType;
					}
				}
			}
			break;
		}
	}

	/**
	 * Live quotes feed today's K-line bar only in non-minute frequencies, since minute ticks play
	 * that role there. Blank fields become 0, and any number that fails to parse abandons the
	 * whole update.
	 */
	protected void onQuoteUpdate(QuoteTable updateQuote)
	{
		if (mSymbolKey == null)
		{
			if (AppDebug.isDebuggable())
				logger.debug("onQuoteUpdate()-mSymbolKey is null");
			return;
		}

		if (SIMULATE_NO_QUOTE_CASE)
			return;

		if (isMinuteFreq(mFreqType))
			return;

		MarketData marketData = updateQuote.getLayout();
		String sOpen = updateQuote.getRowValue(7).getText();
		String sHigh = updateQuote.getRowValue(8).getText();
		String sPrice = updateQuote.getRowValue(48).getText();
		String sLow = updateQuote.getRowValue(9).getText();
		QuoteValue volumeValue = updateQuote.getRowValue(52);
		String sVolume;
		if (volumeValue != null)
			sVolume = ((VolumeQuoteField) volumeValue).getRealVolume();
		else
			sVolume = "";
		String sTradingDate = updateQuote.getRowValue(3).getText();
		mLastQuoteTradingDate = sTradingDate;

		// The quote's data source is used as the settle state only when row 5 is not blank;
		// otherwise it stays NotReady.
		SettleState settleState = SettleState.NotReady;
		if (QuoteFormatUtil.isBlankValue(updateQuote.getRowValue(5).getText()) == false)
			settleState = updateQuote.getDataSource();

		Double dOpen = 0.0D;
		if (QuoteFormatUtil.isBlankValue(sOpen) == false)
		{
			try
			{
				dOpen = Double.parseDouble(sOpen);
			}
			catch (Exception ex)
			{
				logger.error("<TA>Server data [open] parse error, exception msg=[{}]", ex.getMessage());
				return;
			}
		}

		Double dHigh = 0.0D;
		if (QuoteFormatUtil.isBlankValue(sHigh) == false)
		{
			try
			{
				dHigh = Double.parseDouble(sHigh);
			}
			catch (Exception ex)
			{
				logger.error("<TA>Server data [high] parse error, exception msg=[{}]", ex.getMessage());
				return;
			}
		}

		Double dPrice = 0.0D;
		if (QuoteFormatUtil.isBlankValue(sPrice) == false)
		{
			try
			{
				dPrice = Double.parseDouble(sPrice);
			}
			catch (Exception ex)
			{
				logger.error("<TA>Server data [price] parse error, exception msg=[{}]", ex.getMessage());
				return;
			}
		}

		Double dLow = 0.0D;
		if (QuoteFormatUtil.isBlankValue(sLow) == false)
		{
			try
			{
				dLow = Double.parseDouble(sLow);
			}
			catch (Exception ex)
			{
				logger.error("<TA>Server data [low] parse error, exception msg=[{}]", ex.getMessage());
				return;
			}
		}

		Double dVolume = 0.0D;
		if (QuoteFormatUtil.isBlankValue(sVolume) == false)
		{
			try
			{
				dVolume = Double.parseDouble(sVolume);
			}
			catch (Exception ex)
			{
				logger.error("<TA>Server data [volume] parse error, exception msg=[{}]", ex.getMessage());
				return;
			}
		}

		IndicatorType cmidKLine = getKLineModelID(mFreqType);
		boolean bFirstQuoteComing = false;
		KLineItem quoteInfo;
		// In the SimTrade3 state the close is the last tick price, formatted to the precision of
		// the matching spread; any exception falls back to the quote price.
		if (isSimTrade3State(settleState))
		{
			try
			{
				// use the last tick price, aligned to the spread table
				String sLastTick = (String) marketData.getTickMaps(QuoteDataType.Price).get(0).get(48);
				Spread spread = ((SpreadTable) AppObjectStore.get(DataTableType.SpreabTable))
						.getSpread(getStatus().getSpreadType(), getStatus().getPrecision());
				double dLastTick = QuoteFormatUtil.parseScaledDouble(sLastTick, getStatus().getPrecision());
				Double dTickPrice = Double.parseDouble(
						spread.format(dLastTick, spread.getPrecision(dLastTick, getStatus().getPrecision())));
				quoteInfo = new KLineItem(sTradingDate, dOpen, dHigh, dLow, dTickPrice, dVolume);
				logger.info("<TA>before EndTradingSimulateTrading, use LastTick");
			}
			catch (Exception ex)
			{
				logger.error("<TA>In SimTrade3 state, exception msg=[{}], use dPrice.", ex.getMessage());
				quoteInfo = new KLineItem(sTradingDate, dOpen, dHigh, dLow, dPrice, dVolume);
			}
		}
		else
		{
			quoteInfo = new KLineItem(sTradingDate, dOpen, dHigh, dLow, dPrice, dVolume);
		}

		boolean bNeedCalcVolume = true;
		// Simulated states are never merged. The last quote is reset, so the next real quote
		// counts as the first one.
		if (isSimulateState(settleState))
		{
			mIsTodayRTItemHasUpdated = true;
			combineAndConvertKLine();

			if (AppDebug.isDebuggable())
				logger.debug("In simulate state, not merge this quote.");

			mLastUpdateQuoteInfo.reset();
			bNeedCalcVolume = false;
		}
		else if (mLastUpdateQuoteInfo.hasSameValues(quoteInfo) == false)
		{
			// A changed quote is merged only when open, high, low and close are all non-zero. The
			// first merged quote, seen by its empty previous date, clears the applied converters
			// and then reconverts every model.
			if (0.0 != quoteInfo.mOpen && 0.0 != quoteInfo.mHigh
					&& 0.0 != quoteInfo.mLow && 0.0 != quoteInfo.mClose)
			{
				mTAConverterMgr.updateKLineRTItem(cmidKLine, quoteInfo);
				if (mLastUpdateQuoteInfo.mDate.isEmpty())
				{
					logger.info("<TA> ======================== START ========================");
					clearAppliedModelIDListConverter();
					logger.info("<TA> first quote coming.");
					bFirstQuoteComing = true;
				}

				mLastUpdateQuoteInfo.copyFrom(quoteInfo);
				mIsTodayRTItemHasUpdated = true;
				combineAndConvertKLine();

				if (AppDebug.isDebuggable())
					logger.debug("<TA> mLastUpdateQuoteInfo is different to quoteInfo.");

				if (bFirstQuoteComing)
				{
					logger.info("<TA> bFirstQuoteComing = true, update all TA data.");
					convertAppliedModels(true);
					logger.info("<TA> ======================== END ========================");
				}

				if (AppDebug.isDebuggable())
					logger.debug("Update Quote, need to reDraw KLine.");
			}
			else
			{
				mIsTodayRTItemHasUpdated = true;
				combineAndConvertKLine();
				mLastUpdateQuoteInfo.reset();
				if (getStatus() == null)
				{
					logger.info("<TA>Quote invalid, mLastUpdateQuoteInfo different to quoteInfo, but quoteInfo has 0 value");
				}
				else
				{
					String symbolID = getStatus().getCode();
					logger.info("<TA>Quote invalid, ID({}), mLastUpdateQuoteInfo different to quoteInfo, but quoteInfo has 0 value",
							symbolID);
				}
				bNeedCalcVolume = false;
			}
		}
		else
		{
			// An unchanged quote is not merged again; a blank or "0" field still marks the
			// real-time side updated and resets the last quote.
			boolean bHasBlank = QuoteFormatUtil.isBlankValue(sOpen) || QuoteFormatUtil.isBlankValue(sHigh)
					|| QuoteFormatUtil.isBlankValue(sLow) || QuoteFormatUtil.isBlankValue(sPrice);
			boolean bHasZero = sOpen.compareTo("0") == 0 || sHigh.compareTo("0") == 0
					|| sLow.compareTo("0") == 0 || sPrice.compareTo("0") == 0;
			if (bHasBlank || bHasZero)
			{
				mIsTodayRTItemHasUpdated = true;
				combineAndConvertKLine();
				mLastUpdateQuoteInfo.reset();
				if (getStatus() == null)
				{
					logger.info("<TA>Quote invalid, Quote.current index = O({}), H({}), L({}), C({}), Date({})",
							sOpen, sHigh, sLow, sPrice, sTradingDate);
				}
				else
				{
					String symbolID = getStatus().getCode();
					logger.info("<TA>Quote invalid, ID({}), Quote.current index = O({}), H({}), L({}), C({}), Date({})",
							symbolID, sOpen, sHigh, sLow, sPrice, sTradingDate);
				}
			}
			bNeedCalcVolume = false;
		}

		if (bNeedCalcVolume)
		{
			int nVolumeUnit = getStatus().getVolumeUnit();
			String sAvgPrice = updateQuote.getRowValue(77).getText();
			Double dAvgPrice = 0.0D;
			if (QuoteFormatUtil.isBlankValue(sAvgPrice) == false)
			{
				try
				{
					dAvgPrice = Double.parseDouble(sAvgPrice);
				}
				catch (Exception ex)
				{
					logger.error("<TA>Server data [avgPrice] parse error, exception msg=[{}]", ex.getMessage());
					if (AppDebug.isDebuggable())
						logger.debug("NOT_Calculate_Quote_Volume_0");
					return;
				}
			}

			// Turnover is volume times average price times the stock's volume unit; for example
			// 1,000 × 50.5 × 1000 gives 50,500,000. A bad average price leaves the previous value
			// in place.
			double dVolumePrice = mdQuoteVolumePrice = dVolume * dAvgPrice * nVolumeUnit;
			mTAConverterMgr.setKLineVolumePrice(cmidKLine, dVolumePrice);
			if (AppDebug.isDebuggable())
				logger.debug("Calculate_Quote_Volume");
		}
		else if (AppDebug.isDebuggable())
		{
			logger.debug("NOT_Calculate_Quote_Volume_1");
		}

		mQuoteDataHelper = null;
	}

	private boolean isSimulateState(SettleState state)
	{
		return SettleState.SimTrade1 == state || SettleState.SimTrade2 == state
				|| SettleState.SimulateTrading4 == state;
	}

	private boolean isSimTrade3State(SettleState state)
	{
		return SettleState.SimTrade3 == state;
	}

	protected void handleQuoteData(String assetID, QuoteTable quote)
	{
		if (mSymbolKey == null)
			return;

		// Quotes for other symbols are ignored.
		if (!mSymbolKey.matchesSymbol(assetID))
			return;

		onQuoteUpdate(quote);
	}

	@Override
	public void setParamInfo(String assetID, QuoteTable quote)
	{
		handleQuoteData(assetID, quote);
	}

	/**
	 * Payload list: symbol id, start time, frequency, tick type, first index, last index, finish
	 * code. Only events for this symbol, frequency and tick type are used. The min tick is created
	 * on the first such event, for example when onFreqTypeChange got null, and updated over the
	 * range afterwards.
	 */
	protected void handleMinTick(Object obj)
	{
		if (mSymbolKey == null)
		{
			logger.info("<TA>handleMinTick()-mSymbolKey is null");
			return;
		}

		@SuppressWarnings("rawtypes")
		ArrayList list = (ArrayList) obj;
		final String symbolID = (String) list.get(0);
		@SuppressWarnings("unused")
		final Triple startTime = (Triple) list.get(1);
		FreqType freqType = (FreqType) list.get(2);
		MinTickType minTickType = (MinTickType) list.get(3);
		int indexFirst = (int) list.get(4);
		int indexLast = (int) list.get(5);
		@SuppressWarnings("unused")
		final int nFini = (int) list.get(6);

		if (mSymbolKey.matchesSymbol(symbolID) == false)
			return;
		if ((freqType != mFreqType) || (minTickType != mMinType))
			return;

		if (mMinTick == null)
		{
			mMinTick = mSymbolKey.createMinTick(freqType, minTickType);
		}
		else
		{
			mSymbolKey.updateMinTick(mMinTick, indexFirst, indexLast);
		}

		// With no min tick the end is computed from the two indexes, for example 5 and 3 give 7,
		// but onMinTickUpdate then returns early anyway.
		int endIndex = (mMinTick == null) 
				? indexLast + indexFirst - 1 : mMinTick.getEndIndex();
		onMinTickUpdate(indexFirst, endIndex);
	}
	
	/**
	 * Turns min-tick records into minute bars for today's real-time K-line part. Until symbol info
	 * is ready, it only opens the real-time gate and defers a replay from index 1 to the latest
	 * end. With no records it passes an empty list.
	 */
	protected void onMinTickUpdate(int indexFirst, int indexLast)
	{
		if (mSymbolKey == null)
		{
			logger.info("<TA>onMinTickUpdate()-mSymbolKey is null");
			return;
		}

		if (SIMULATE_NO_MINTICK_CASE)
			return;

		if (isMinuteFreq(mFreqType) == false)
			return;
		if (mMinTick == null)
			return;

		boolean bIsInfoReady = mSymbolKey.isInfoReady();
		mSymbolInfoPostMinTickEnd = indexLast;
		if (bIsInfoReady == false)
		{
			logger.info("<TA>onMinTickUpdate:: symbol info not ready.");
			mIsTodayRTItemHasUpdated = true;
			combineAndConvertKLine();

			mInfoReadyPostAction_MinTick = new ThrowingConsumer<Object>()
			{
				@Override
				public void accept(Object params) throws Exception
				{
					mnLastUpdateEndId = -1;
					if (mSymbolInfoPostMinTickEnd <= 0)
						mSymbolInfoPostMinTickEnd = 1;

					TADataAgent.this.onMinTickUpdate(
							1, mSymbolInfoPostMinTickEnd);

					logger.info("onMinTickUpdate::symbolinfo ready, call onMinTickUpdate(1, {}).",
							mSymbolInfoPostMinTickEnd);
				}
			};
			return;
		}

		int nCount_MinTickData = mMinTick.getCount();
		if (nCount_MinTickData <= 0)
		{
			mUpdateMinTickList.clear();

			if (AppDebug.isDebuggable())
				logger.debug("onMinTickUpdate()-mMinTick count = 0.");

			IndicatorType cmidKLine = getKLineModelID(mFreqType);
			mTAConverterMgr.appendKLineRTItems(cmidKLine,
					mUpdateMinTickList, -1, -1, 0);

			mIsTodayRTItemHasUpdated = true;
			combineAndConvertKLine();
			return;
		}

		Triple startTime = mMinTick.getBDate();
		Triple endTime = mMinTick.getTDate();
		String sStart = "";
		// Builds yyyyMMdd strings for the start and end dates by zero-padding month and day.
		sStart += startTime.get1();
		sStart += padLeftZero("" + startTime.get2(), 2);
		sStart += padLeftZero("" + startTime.get3(), 2);
		String sEnd = "";
		sEnd += endTime.get1();
		sEnd += padLeftZero("" + endTime.get2(), 2);
		sEnd += padLeftZero("" + endTime.get3(), 2);

		String sTradeStartTime = getTradeStartTime();
		if (sTradeStartTime.isEmpty())
		{
			if (AppDebug.isDebuggable())
				logger.debug("onMinTickUpdate()-sTradeStartTime is empty.");

			return;
		}

		String sNextDate = getNextDate(sEnd);
		StockDetail stockDetail = getStatus();
		int nPrecision = stockDetail.getPrecision();

		int nFirst;
		int nLast;
		// Incremental update when the list is non-empty and the new range starts at the previous
		// end, which overlaps, or right after it; anything else rebuilds from the min tick's full
		// range. Example: previous end 50, range 50..52 removes the newest bar and converts
		// 50..52; range 51..52 just adds; range 40..52 rebuilds.
		if (mUpdateMinTickList.size() == 0
				|| indexFirst != mnLastUpdateEndId
				&& indexFirst != (mnLastUpdateEndId + 1))
		{
			mnInternalSkipCount = 0;
			mUpdateMinTickList.clear();

			nFirst = mMinTick.getStartIndex();
			nLast = mMinTick.getEndIndex();
		}
		else
		{
			if (indexFirst == mnLastUpdateEndId)
			{
				mUpdateMinTickList.remove(0);
			}
			nFirst = indexFirst;
			nLast = indexLast;
		}

		mnLastUpdateEndId = nLast;
		for (int i = nFirst; i <= nLast; ++i)
		{
			QuoteData tickRec = mMinTick.getQuoteData(i);
			// Null records are skipped and counted, and the count is passed along with the list.
			if (tickRec == null)
			{
				++mnInternalSkipCount;
				continue;
			}

			try
			{
				KLineItem xKLineItem = new KLineItem();
				if (convertTickRecord(tickRec,
						xKLineItem,
						nPrecision,
						sEnd,
						sNextDate,
						sStart,
						sTradeStartTime) == false)
				{
					if (AppDebug.isDebuggable())
						logger.debug("convert ITickRec to TAKLineItem fail, give up this rec.");
					continue;
				}

				mUpdateMinTickList.add(0, xKLineItem);
			}
			catch (Exception ex)
			{
				if (AppDebug.isDebuggable())
					logger.debug(ex.getMessage());

				// A conversion exception stops the loop, keeping the bars converted so far.
				break;
			}
		}

		if (mnInternalSkipCount > 0)
		{
			if (AppDebug.isDebuggable())
				logger.debug("MinTick Lost Data Count = [{}]",
						mnInternalSkipCount);
		}

		IndicatorType cmidKLine = getKLineModelID(mFreqType);
		// Passes zero-based indexes, the first of this update and the latest end known to
		// mSymbolInfoPostMinTickEnd, plus the skip count.
		mTAConverterMgr.appendKLineRTItems(cmidKLine, mUpdateMinTickList,
				(indexFirst - 1), (mSymbolInfoPostMinTickEnd - 1), mnInternalSkipCount);

		mIsTodayRTItemHasUpdated = true;
		combineAndConvertKLine();
	}

	/**
	 * Fills one minute bar from a tick record and returns false only without a key or detail;
	 * parse errors propagate to the caller's loop. Prices are scaled by the stock's precision. The
	 * time is padded to six digits and cut to HHmm. Example: 93000 becomes 093000, then 0930.
	 */
	private boolean convertTickRecord(
			QuoteData tickRec,
			KLineItem minuteItem,
			int nPrecision,
			String sDate,
			String sNextDate,
			String sToday,
			String sTradeStartTime)
	{
		boolean bRet = false;

		if ((mSymbolKey == null)
				|| (mSymbolKey.getStockDetail() == null))
			return bRet;

		bRet = true;
		Object oValue = tickRec.getField(TICK_FIELD_OPEN);
		String sOpen = oValue.toString();
		oValue = tickRec.getField(TICK_FIELD_HIGH);
		String sHigh = oValue.toString();
		oValue = tickRec.getField(TICK_FIELD_LOW);
		String sLow = oValue.toString();
		oValue = tickRec.getField(TICK_FIELD_PRICE);
		String sPrice = oValue.toString();
		oValue = tickRec.getField(TICK_FIELD_TIME);
		String sTime = oValue.toString();
		oValue = tickRec.getField(TICK_FIELD_VOLUME);
		String sVolume = oValue.toString();
		oValue = tickRec.getField(TICK_FIELD_ODDVOLUME);
		String sOddVolume = oValue.toString();

		Double nOpen = 0.0D;
		Double nHigh = 0.0D;
		Double nPrice = 0.0D;
		Double nLow = 0.0D;
		Double nVolume = 0.0D;
		Double nOddVolume = 0.0D;

		if (QuoteFormatUtil.isBlankValue(sOpen) == false)
		{
			nOpen = Double.parseDouble(
					QuoteFormatUtil.applyDecimalScale(sOpen, nPrecision));
		}

		if (QuoteFormatUtil.isBlankValue(sHigh) == false)
		{
			nHigh = Double.parseDouble(
					QuoteFormatUtil.applyDecimalScale(sHigh, nPrecision));
		}

		if (QuoteFormatUtil.isBlankValue(sPrice) == false)
		{
			nPrice = Double.parseDouble(
					QuoteFormatUtil.applyDecimalScale(sPrice, nPrecision));
		}

		if (QuoteFormatUtil.isBlankValue(sLow) == false)
		{
			nLow = Double.parseDouble(
					QuoteFormatUtil.applyDecimalScale(sLow, nPrecision));
		}

		if (QuoteFormatUtil.isBlankValue(sVolume) == false)
		{
			nVolume = Double.parseDouble(sVolume);
		}

		if (QuoteFormatUtil.isBlankValue(sOddVolume) == false)
		{
			nOddVolume = Double.parseDouble(sOddVolume);
		}

		int nQuoteVolRatio = mSymbolKey.getStockDetail().getFlags();

		sTime = padLeftZero(sTime, 6);
		String strHHMM = sTime.substring(0, 4);

		minuteItem.mOpen = nOpen;
		minuteItem.mHigh = nHigh;
		minuteItem.mLow = nLow;
		minuteItem.mClose = nPrice;

		if (MINTICK_SHOW_ODDVOLUME)
		{
			// The odd volume is converted with the stock's flags value as the ratio; for example
			// odd volume 500 with ratio 1000 adds 0.5.
			minuteItem.mVolume = nVolume + (nOddVolume / nQuoteVolRatio);
		}
		else
		{
			minuteItem.mVolume = nVolume;
		}
		
		int nTime = Integer.valueOf(strHHMM);
		// Times past midnight wrap into the day: 2530 becomes 130 and is written as 0130.
		if (2400 <= nTime)
		{
			nTime = normalizeTime(nTime);
			strHHMM = padLeftZero("" + nTime, 4);
		}

		// ticks before the trading start belong to the next date
		String sDay = (nTime < Integer.valueOf(sTradeStartTime)) ? sNextDate : sDate;

		if (isTradeTimeValid(nTime))
			sDay = sToday;

		minuteItem.mDate = sDay + strHHMM;

		return bRet;
	}

	/**
	 * Converts each session of the stock detail to HHmm integers; an end of 0000 becomes 2400 so a
	 * session ending at midnight compares correctly. It appends, so callers load only into an
	 * empty list.
	 */
	protected void loadTradingTimes()
	{
		if (mSymbolKey == null)
			return;

		List<Pair2<Date, Date>> oTime = 
				mSymbolKey.getStockDetail().getDateRanges();
		int iTimeCount = oTime.size();

		SimpleDateFormat fmtTime = DateUtils.getFormat("HHmm");
		for (int i = 0; i < iTimeCount; i++)
		{
			Date _Start = oTime.get(i).first;
			Date _End = oTime.get(i).second;
			String sStart = fmtTime.format(_Start);
			String sEnd = "" + fmtTime.format(_End);
			int nStart = Integer.valueOf("" + sStart);
			int nEnd = Integer.valueOf("" + sEnd);
			if( nEnd == 0) nEnd = 2400;

			Pair2<Integer,Integer> time_info = new Pair2<Integer,Integer>(nStart, nEnd);

			if(AppDebug.isDebuggable())
				logger.debug("isValidTradingTime-Trading time[{}]=({},{}).", i, nStart, nEnd );

			mValidTradingTime.add(time_info);
		}
	}

	protected boolean isSTWNSymbol(String id)
	{
		return (id.contains(mstrSTWNSymbol));
	}

	/**
	 * Only the third session, at index 2, is checked, and the bounds are inclusive. Fewer than
	 * three sessions gives false; times at or past 2400 are wrapped first.
	 */
	protected boolean isValidTradingTime(int nTime)
	{
		if (mSymbolKey == null)
		{
			if (AppDebug.isDebuggable())
				logger.debug("isValidTradingTime()-mSymbolKey is null");

			return false;
		}

		if (mValidTradingTime.size() == 0)
		{
			loadTradingTimes();
		}

		int nPos = 2;
		if (nPos >= mValidTradingTime.size())
			return false;

		int nStart = mValidTradingTime.get(nPos).first;
		int nEnd = mValidTradingTime.get(nPos).second;

		if (2400 <= nTime)
		{
			nTime = normalizeTime(nTime);
		}

		if (nStart <= nTime && nTime <= nEnd)
		{
			return true;
		}
		return false;
	}

	/**
	 * True only for symbols whose id contains mstrSTWNSymbol, or whose market is Exchange.TF, and
	 * then only when the time falls in that third session.
	 */
	protected boolean isTradeTimeValid(int nTime)
	{
		if (isSTWNSymbol(mSymbolID)
				&& isValidTradingTime(nTime))
		{
			return true;
		}
		
		Exchange eId = mSymbolKey.getStockDetail().getMarket();
		return (eId == Exchange.TF) && (isValidTradingTime(nTime));
	}

	protected int normalizeTime(int nTime)
	{
		// Example: 2530 % 2400 = 130.
		return (nTime % 2400);
	}

	@Override
	public IndicatorType getKLineModelID(FreqType freqType)
	{
		// Frequency values 2 to 7 map to minute K-lines, 8 to 10 to day, week and month, and 11 to
		// 13 to the adjusted ones; any other value gives MID_None.
		IndicatorType midKLine;
		switch (freqType.getValue())
		{
			case 2:
				midKLine = IndicatorType.MID_1MinData;
				break;
			case 3:
				midKLine = IndicatorType.MID_5MinData;
				break;
			case 4:
				midKLine = IndicatorType.MID_10MinData;
				break;
			case 5:
				midKLine = IndicatorType.MID_15MinData;
				break;
			case 6:
				midKLine = IndicatorType.MID_30MinData;
				break;
			case 7:
				midKLine = IndicatorType.MID_60MinData;
				break;
			case 8:
				midKLine = IndicatorType.MID_DayData;
				break;
			case 9:
				midKLine = IndicatorType.MID_WeekData;
				break;
			case 10:
				midKLine = IndicatorType.MID_MonthData;
				break;
			case 11:
				midKLine = IndicatorType.MID_AdjDayData;
				break;
			case 12:
				midKLine = IndicatorType.MID_AdjWeekData;
				break;
			case 13:
				midKLine = IndicatorType.MID_AdjMonthData;
				break;
			default:
				midKLine = IndicatorType.MID_None;
				break;
		}
		return midKLine;
	}

	// maps a data model id to the TA request type; -1 if it has none
	private int mapModelToTAType(IndicatorType resv)
	{
		boolean bIsMappingValid = true;

		// Starts from the same type 59 that empty slots hold; mids with no case set the flag
		// false, and requestTAData then stops on the -1.
		int nTAType = 59;

		switch (resv.getMid())
		{
			case 212:
				nTAType = 22;
				break;
			case 213:
				nTAType = 59;
				break;
			case 214:
			case 215:
			case 216:
			case 217:
				nTAType = 1;
				break;
			case 218:
				nTAType = 61;
				break;
			case 219:
			case 223:
				nTAType = 2;
				break;
			case 220:
			case 224:
				nTAType = 3;
				break;
			case 221:
			case 225:
				nTAType = 4;
				break;
			case 222:
			case 226:
				nTAType = 5;
				break;

			case 243:
			case 244:
				nTAType = 107;
				break;

			case 245:
				nTAType = 105;
				break;

			case 246:
				nTAType = 9;
				break;

			case 247:
				nTAType = 68;
				break;

			case 248:
				nTAType = 117;
				break;

			case 249:
				nTAType = 102;
				break;

			case 250:
				nTAType = 99;
				break;
            case 240:
                nTAType = 10;
                break;

            case 241:
                nTAType = 65;
                break;
                
			case 242:
				nTAType = 66;
				break;

			default:
				bIsMappingValid = false;
				break;
		}
		if (bIsMappingValid == false)
			return -1;

		return nTAType;
	}

	/**
	 * Null is treated as empty and longer strings are returned unchanged; for example "7" with
	 * width 2 gives "07".
	 */
	private String padLeftZero(String str, int n)
	{
		if (str == null)
			str = "";

		int nLen = str.length();
		if (nLen >= n)
		{
			return str;
		}
		for (int ndx = 0, iSize = n - nLen; ndx < iSize; ++ndx)
		{
			str = "0" + str;
		}
		return str;
	}

	/**
	 * These mids are always reconverted in convertAppliedModels and never take the reuse path.
	 */
	private boolean isSpecialMID(IndicatorType midc)
    {
	    boolean retVal = false;
	    if ((IndicatorType.MID_ShareHoldingMajor == midc)
			|| (IndicatorType.MID_ShareHoldingRetail == midc)
			|| (IndicatorType.MID_DistriIndex == midc)
			|| (IndicatorType.MID_DayReversal == midc)
			|| (IndicatorType.MID_Finance == midc)
			|| (IndicatorType.MID_Margin == midc))
	    {
			retVal = true;
	    }

	    return retVal;
    }

	/**
	 * On Connected_Continued_OK this follows the same path as a changed ack date: the history
	 * series and converter data are dropped, the last quote is restored, and history is requested
	 * from index 0. mHist exists only while a symbol key does.
	 */
	@Override
	public void onStatusChange(Object object, String symbolID,
			SpotConnectionManager.SpotStatus status, ConnectionInfo connInfo)
	{
		logger.info("<TA>Connected_Status:({})", status);

		if (status == SpotConnectionManager.SpotStatus.Connected_Continued_OK)
		{
			if (mHist != null)
			{
				logger.info("<TA> onStatusChange-destroySymbolHist");
				mSymbolKey.releaseHist(mHist);
				mHist = null;
			}
			mTAConverterMgr.reset();

			IndicatorType cmidKLine = getKLineModelID(mFreqType);
			mTAConverterMgr.updateKLineRTItem(cmidKLine,
					mLastUpdateQuoteInfo);
			mNextHistUpdatePos = 0;

			isEnabled();

			logger.info("<TA>Connected_Continued_OK");
		}
	}

	@Override
	public void onEvent(DataEvent resv_table)
	{
		// Event kinds not listed are ignored.
		switch (resv_table.mKind)
		{
			case SymbolInfo:
				handleSymbolInfo(resv_table.mTypeObj);
				break;
			case SunRise:
				handleSunRise();
				break;
			case HistData:
				handleSymbolHist(resv_table.mTypeObj);
				break;
			case MinTick:
				handleMinTick(resv_table.mTypeObj);
				break;
			case TAData:
				handleSymbolTA(resv_table.mTypeObj);
				break;
			default:
				break;
		}
	}

	/**
	 * Payload list: symbol id, frequency, TA type, model mid at index 3, finish flag at index 5.
	 * When the request is not finished, a retry runs after 1000 ms unless the connection is
	 * Disconnected or None. The retry re-requests the sub-chart whose applied model has that mid.
	 * When finished, every slot with the same TA type reloads its data, or requests it if the slot
	 * has a model but no data yet.
	 */
	protected void handleSymbolTA(Object obj)
	{
		logger.info("<TA>handleSymbolTA");

		if (mSymbolKey == null)
		{
			logger.info("<TA>handleSymbolTA, mSymbolKey=({})", mSymbolKey);
			return;
		}

		logger.info("<TA>handleSymbolTA, handle obj");

		@SuppressWarnings("rawtypes")
		ArrayList list = (ArrayList) obj;
		String symbolID = (String) list.get(0);
		FreqType freqType = (FreqType) list.get(1);
		int prevTaType = (int) list.get(2);
		final int finalTaid = (int) list.get(3);
		boolean nFini = (boolean) list.get(5);

		if (mSymbolKey.matchesSymbol(symbolID) == false)
		{
			logger.info("<TA>handleSymbolTA, not my id({})", symbolID);
			return;
		}

		if (nFini == false)
		{
			// retry the request later while the connection is up
			MainThread.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					SpotConnectionManager.SpotStatus status = TradeServiceHost.getConnectionStatus(
							AppContextHolder.getAppBuildInfo().getFirstTSID());
					if (status == SpotConnectionManager.SpotStatus.Disconnected
							|| status == SpotConnectionManager.SpotStatus.None)
					{
						return;
					}

					logger.info("<TA>TADataAgent-handleSymbolTA, request fail, try again.");
					int nSubChartID = -1;
					int nSize = mAppliedModelIDList.size();
					for (int i = 0; i < nSize; ++i)
					{
						ChartConfig statuses = mAppliedModelIDList.get(i);
						if (statuses.mModelID.getMid() == finalTaid)
						{
							nSubChartID = statuses.mSubChartId;
							break;
						}
					}

					if (-1 != nSubChartID)
					{
						requestTAData(nSubChartID);
					}
				}
			}, 1000);

			return;
		}

		// TA type 10 is processed even when its frequency differs from the current one.
		if (prevTaType != 10 && freqType != mFreqType)
			return;

		for (int nSubChartID = 0; nSubChartID < mMaxSupportSubChartCount; ++nSubChartID)
		{
			if (prevTaType == mArrSymbolTAType[nSubChartID])
			{
				if (mArrTAData[nSubChartID] != null)
				{
					mSymbolKey.updateTechIndicator(mArrTAData[nSubChartID]);
					processTAData(nSubChartID);
				}
				else if (mArrCurrentTAmid[nSubChartID] != IndicatorType.MID_None)
				{
					requestTAData(nSubChartID);
				}
			}
		}
	}
	
	/**
	 * Delayed flush posted by onTADataUpdated. It sends whatever statuses have gathered, so a
	 * batch that never reaches its total is still delivered; with merging off or an empty queue it
	 * does nothing.
	 */
	class MergeFlushTask implements Runnable
	{
		public MergeFlushTask()
		{
		}
		
		@Override
		public void run()
		{
			if (FLAG_MERGE_MAIN_SUB_CONVERTER_DATA_READY)
			{
				if (mStatusList.size() > 0)
					flushStatusList();
			}
		}
		
	}
	
}
