/*
 * Keeps one chart's price-bar and indicator converters for a single symbol and frequency. Each
 * converter is built lazily from its indicator ID and fed bars, realtime items and per-sub-chart
 * data points. Callers load historical quotes with addHistItem and realtime bars with
 * updateKLineRTItem or appendKLineRTItem, then call convertKLine. createIndexConverter and
 * createDataConverter hand the resulting KLine converter to each indicator converter, so both
 * return false until it exists. Data-type indicators also read a sub-chart DataPoint list, which
 * is trimmed once so it starts no earlier than the first bar. Results go to the registered
 * callbacks as update ranges, and setSymbolID or reset discards all of this state.
 */
package com.garnebex.djchartmode.dataagent.data;

import app.chart2.IndicatorType;
import app.chart2.PriceBar;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.DataPoint;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.QuoteRecord;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcoreview.ta.param.TAParam;
import com.garnebex.djcoreview.ta.param.TAParam_MA;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TADataConverterManager
{
	private static final Logger logger = LoggerFactory.getLogger(TADataConverterManager.class);
	
	// technical analysis data converter event callback(for index line)
	public interface TADataConvertEventCallback
	{
		/**
		 * Called after an index or data indicator is converted, with the indicator ID and the
		 * historical and realtime ranges that changed. The last argument is filled from the
		 * converter's getRTAddEnd.
		 */
		void onConvertUpdated(IndicatorType iMID, int modelHistProcStart, int modelHistProcEnd, int modelRTProcStart, int modelRTProcEnd, int modelRTAddStart, int modelRTAddCount);
	}
	
	// KLine data converter event callback
	public interface KLineDataEventCallback
	{
		/**
		 * Same ranges as the indicator callback, but for the price-bar converter. convertKLine
		 * sends it without an ID because only one KLine converter is held.
		 */
		void onConvertUpdated(int histProcStart, int histProcEnd, int rtProcStart, int rtProcEnd, int rtAddStart, int rtAddCount);
	}

	// attributes
	private int	mMaxSupportSubChartCount = ((UIConfig)AppObjectStore.get(DataTableType.UIConfig)).getTaMaxSupportSubChartCount();
    
	TADataConvertEventCallback mTADataConvertEventCallback = null;
	KLineDataEventCallback mKLineDataEventCallback = null;
	
    /**
     * Converters touched through the public methods. Every add is guarded by a contains check, so
     * each appears at most once. clearAllConverters resets every entry and empties the list, and
     * clearConverter removes one.
     */
    protected LinkedList<DataConverter> mConverterContainer = new LinkedList<DataConverter>();
    
	/**
	 * Single slot shared by KLine IDs 1 to 12. Whichever converter class is created first stays
	 * here for any later KLine ID until clearAllConverters sets it back to null. Index and data
	 * converters read their bars from it.
	 */
	private DataConverter mTA_KLine = null;
	/**
	 * Replaced rather than reused when the requested MA type changes; see case 101 in
	 * getOrCreateConverter.
	 */
	private DataConverter mTA_MA = null;
	private DataConverter mTA_Alligator = null;
	private DataConverter mTA_CDP = null;
	private DataConverter mTA_MAChannel = null;
	private DataConverter mTA_BBand = null;
	private DataConverter mTA_SAR = null;

	private DataConverter mTA_Volume = null;
	private DataConverter mTA_CCI = null;
	private DataConverter mTA_DMI = null;
	private DataConverter mTA_KD = null;
	private DataConverter mTA_KDJ = null;
	private DataConverter mTA_MACD = null;
	private DataConverter mTA_RSI = null;
	private DataConverter mTA_FastKD = null;
	private DataConverter mTA_PSY = null;
	private DataConverter mTA_William = null;
	private DataConverter mTA_Bias = null;
	private DataConverter mTA_OBV = null;
	private DataConverter mTA_MTM = null;

	private DataConverter mTA_RC = null;
	private DataConverter mTA_ADI = null;
	private DataConverter mTA_AR = null;
	private DataConverter mTA_BR = null;
	private DataConverter mTA_VR = null;
	private DataConverter mTA_EMV = null;
	private DataConverter mTA_NVI = null;
	private DataConverter mTA_PVI = null;
	private DataConverter mTA_VAOsc = null;
	private DataConverter mTA_BBandWidth = null;
	private DataConverter mTA_PercentB = null;
	
	private DataConverter mTA_MarginLong = null;
	private DataConverter mTA_MarginShort = null;
	private DataConverter mTA_MarginSLRatio = null;
	private DataConverter mTA_MarginDayTrade = null;
	private DataConverter mTA_MarginLongRatio = null;
	
	private DataConverter mTA_InstitutionLegalPerson = null;
	private DataConverter mTA_InstitutionForeign = null;
	private DataConverter mTA_InstitutionTrust = null;
	private DataConverter mTA_InstitutionDealers = null;
	
	private DataConverter mTA_InstitutionForeignRatio = null;
	private DataConverter mTA_InstitutionTrustRatio = null;
	private DataConverter mTA_InstitutionDealersRatio = null;
	private DataConverter mTA_InstitutionLegalPersonRatio = null;
	
	private DataConverter mTA_OI = null;
	private DataConverter mTA_Value = null;
	private DataConverter mTA_Top3CorpSize = null;
	private DataConverter mTA_Top3CorpOI = null;
	private DataConverter mTA_BranchesOfTrading = null;
	private DataConverter mTA_DistriIndex = null;
	private DataConverter mTA_ShareHoldingMajor = null;
	private DataConverter mTA_ShareHoldingRetail = null;
	private DataConverter mTA_LargeTrans = null;
	private DataConverter mTA_OBBSAmount = null;
	private DataConverter mTA_MonthlyIncome = null;
	private DataConverter mTA_StockDayTrade = null;
	
	/**
	 * True until the first shouldRefreshTAData call. reset and resetTADataState set it again, so
	 * the next call reports a refresh.
	 */
	private boolean mbFirstGetTAData = true;
	/**
	 * Last isRTInfoExistInDB result seen by shouldRefreshTAData, used to detect a change between
	 * calls.
	 */
	private boolean mbLastTimeKLineReadyExistInDB = false;
	/**
	 * Set once the sub-chart TA items have been trimmed against the first bar, so
	 * alignTADataWithKLine trims at most once. resetAlignFlag, reset or resetTADataState clear it.
	 */
	private boolean mbAlignTADataWithKLine = false;
	
	/**
	 * One DataPoint list per slot, keyed 0 to mMaxSupportSubChartCount minus one. Lists are only
	 * cleared, never removed, so get on a valid key stays non-null.
	 */
	private HashMap<Integer, ArrayList<DataPoint>> mSubChartTAItems = null;
	/**
	 * KLine ID recorded by the last convertKLine call; isCurrentKLineDataReady checks readiness
	 * through it, and clearAllConverters sets it to MID_None.
	 */
	IndicatorType mCurrentKLineModelID = IndicatorType.MID_None;
	private FreqType mFreq = FreqType.D;
	private String mSymbolID = "";
	
	/**
	 * Historical quotes handed to the KLine converter by convertKLine.
	 */
	private ArrayList<QuoteRecord> mHistItems = new ArrayList<>();
	/**
	 * Realtime bars. Both realtime update methods refill this same list object and pass it to the
	 * KLine converter.
	 */
	private ArrayList<KLineItem> mRTItems = new ArrayList<>();
	
	public TADataConverterManager()
	{
        // Pre-creates an empty list for each slot, so index lookups in addSubChartTAItem,
        // alignment and reset find a list for any key in range.
        mSubChartTAItems = new HashMap<>();
        for (int i = 0; i < mMaxSupportSubChartCount; ++i)
        	mSubChartTAItems.put(i, new ArrayList<>());
	}

	public void addHistItem(QuoteRecord item)
	{
		// Quotes accumulate until clearHistItems or reset and reach the converter only on the next
		// convertKLine.
		mHistItems.add(item);
	}

	public void clearHistItems()
	{
		mHistItems.clear();
	}
	
	// set rt items to the KLine agent
	public boolean updateKLineRTItem(IndicatorType iMID, KLineItem kItem)
	{
		// now T0 not support KLine
		if(true == isIntradayFreq(mFreq))
			return false;
		
		// Only non-intraday frequencies get past the check above. Intraday realtime bars go
		// through appendKLineRTItem, which rejects the opposite case.
		if(null == kItem)
			return false;
		
		if(false == iMID.isKLine())
			return false;
		
		// Replaces rather than appends, so after this call the list holds exactly this one bar.
		mRTItems.clear();
		mRTItems.add(kItem);
		
		// find the converter with the specified ID
		DataConverter targetConverter = findConverter(iMID);
		// findConverter also builds the KLine converter when none exists, so this branch is
		// reached only for a KLine ID whose number the switch does not map.
		if(null == targetConverter)
		{
			logger.debug("updateKLineRTItem : no such converter (mid = {})." + String.valueOf(iMID));
			return	false;
		}
		
		// check
		if(false == mConverterContainer.contains(targetConverter))
		{
			// Registers the converter so clearAllConverters will reset it.
			mConverterContainer.add(targetConverter);
		}
		
		KLineDataAgent kAgent = (KLineDataAgent) targetConverter;
		// The agent receives the manager's own list, which later calls clear and refill.
		kAgent.setRTItems(mRTItems);
		
		return true;
	}

	// set rt items to the KLine agent
	public boolean appendKLineRTItem(IndicatorType iMID, ArrayList<KLineItem> rtItems, int updateStart, int updateEnd, int updateFlag)
	{
		// T0
		if (false == isIntradayFreq(mFreq))
			return false;
		
		if (null == rtItems)
			return false;
		
		if(false == iMID.isKLine())
			return false;
		
		mRTItems.clear();
		// A non-empty list is copied item by item. An empty list means nothing new: negative range
		// bounds are normalised to -1 and the flag forced to 0. For example, start -5, end 3 and
		// flag 2 become -1, 3 and 0.
		if(rtItems.size() > 0)
		{
			for (int i = 0; i < rtItems.size(); ++i)
			{
				mRTItems.add(rtItems.get(i));
			}
		}
		else
		{
			if (updateStart < 0)
			{
				updateStart = -1;
			}
			if (updateEnd < 0)
			{
				updateEnd = -1;
			}
			updateFlag = 0;
		}
			
		
		// find the converter with the specified ID
		DataConverter targetConverter = findConverter(iMID);
		if (null == targetConverter)
		{
			logger.debug("appendKLineRTItem : no such converter (mid = {})." + String.valueOf(iMID));
			return	false;
		}
		
		// check
		if(false == mConverterContainer.contains(targetConverter))
			mConverterContainer.add(targetConverter);
		
		KLineDataAgent kAgent = (KLineDataAgent) targetConverter;
		kAgent.setServerRTItemUpdateRange(updateStart, updateEnd, updateFlag);
		kAgent.setRTItems(mRTItems);

		return true;
	}
	
	public void addSubChartTAItem(int index, DataPoint item)
	{
		// An index outside the slot range has no list and is ignored, as is a null item.
		ArrayList<DataPoint> taItems = mSubChartTAItems.get(index);
		if (null == taItems)
			return;
		
		if (item != null)
			taItems.add(item);
	}
	
	/**
	 * Lets the next createDataConverter or alignTADataWithKLine call trim the TA items again.
	 */
	public void resetAlignFlag()
	{
		this.mbAlignTADataWithKLine = false;
	}
	
    /**
     * Trims the front of one sub-chart's DataPoint list so it begins no earlier than the first
     * combined bar, and returns true once that is done. An intraday frequency, a missing KLine
     * converter or an empty list returns false. The empty case leaves the flag clear, so a later
     * call can still align. The index must name an existing slot, since the list is used without a
     * null check.
     */
    public boolean alignTADataWithKLine(int index)
    {
    	// T0
    	if(true == isIntradayFreq(mFreq))
    		return false;
    	
    	// The flag is one boolean, not kept per slot, so after one successful trim every index
    	// returns true here.
    	if (true == this.mbAlignTADataWithKLine)
    		return true;
    	
    	if (null == mTA_KLine)
    	{
    		logger.debug("alignTADataWithKLine : must have KLine information to do comparison.");
    		return false;
    	}
    	
    	ArrayList<DataPoint> tmpCompareItems = this.mSubChartTAItems.get(index);
    	// --- make sure only align once ---
    	int count = tmpCompareItems.size();
    	if (0 == count)
    	{
    		return false;
    	}
    	
		// get(0) needs at least one combined bar. The first bar's date string is the reference.
		List<?> converterMainItems = ((KLineDataAgent) mTA_KLine).getCombineItems();
		String mainDate = ((KLineItem) converterMainItems.get(0)).mDate;
		
		// drop TA items dated before the first KLine item
		while (count > 0)
		{
			// compareDates(main, tmp) is negative when tmp parses to an earlier day than main. If
			// the first bar falls on day D and the list starts D-2, D-1, D, the first two items
			// are removed and the loop stops at D. An unparsable date compares as 0 and also stops
			// the loop.
			String tmpDate = "" + tmpCompareItems.get(0).date;
			if (compareDates(mainDate, tmpDate) < 0)
			{
	    		tmpCompareItems.remove(0);
	    		count = tmpCompareItems.size();
			}
			else
				break;
		}
		
		// Set even when every item was dropped.
		this.mbAlignTADataWithKLine = true;
    	return true;
    }
    
    public void clearSubChartTAItems(int index)
    {
		// Out-of-range indexes are ignored rather than thrown.
		if (index < 0 || index >= mMaxSupportSubChartCount)
			return;
		
		mSubChartTAItems.get(index).clear();
    }
    
	/**
	 * Returns the manager to its just-built state. Hist and realtime lists, every slot list, all
	 * registered converters and the three TA flags are cleared. The slot map, callbacks, frequency
	 * and symbol are kept.
	 */
	public void reset()
	{
		mHistItems.clear();
		mRTItems.clear();
		
		for (int i = 0; i < mMaxSupportSubChartCount; ++i)
		{
			mSubChartTAItems.get(i).clear();
		}
		
		clearAllConverters();
		mbFirstGetTAData = true;
		mbLastTimeKLineReadyExistInDB = false;
		mbAlignTADataWithKLine = false;
	}
	
	/**
	 * Like the other KLine setters below, it looks up the KLine converter (building it if needed),
	 * registers it and forwards one value to it. A non-KLine ID returns false before any lookup.
	 */
	public boolean	setKLineAckDate(IndicatorType iMID, String ackDate)
	{
		if(false == iMID.isKLine())
			return false;
		
		// find the converter with the specified ID
		DataConverter targetConverter = findConverter(iMID);
		if(null == targetConverter)
		{
			logger.debug("setKLineAckDate : no such converter (mid = {})." + String.valueOf(iMID));
			return	false;
		}

		// check
		if (false == mConverterContainer.contains(targetConverter))
		{
			mConverterContainer.add(targetConverter);
		}
		
		((KLineDataAgent) targetConverter).setAckDate(ackDate);
		

		return true;
	}
	
	public boolean	setSegFlag(IndicatorType iMID, long Flag)
	{
		if(false == iMID.isKLine())
			return false;
		
		// find the converter with the specified ID
		DataConverter targetConverter = findConverter(iMID);
		if(null == targetConverter)
		{
			logger.debug("setSegFlag : no such converter (mid = {})." + String.valueOf(iMID));
			return	false;
		}

		// check
		if (false == mConverterContainer.contains(targetConverter))
		{
			mConverterContainer.add(targetConverter);
		}
		
		((KLineDataAgent) targetConverter).setSegFlag(Flag);

		return true;
	}

	/**
	 * closeOnly is forwarded as setHistDataFinished.
	 */
	public boolean	setCloseOnly(IndicatorType iMID, boolean closeOnly)
	{
		if(false == iMID.isKLine())
			return false;
		// find the converter with the specified ID
		DataConverter targetConverter = findConverter(iMID);
		if(null == targetConverter)
		{
			logger.debug("setCloseOnly : no such converter (mid = {})." + String.valueOf(iMID));
			return	false;
		}

		// check
		if (false == mConverterContainer.contains(targetConverter))
		{
			mConverterContainer.add(targetConverter);
		}

		((KLineDataAgent) targetConverter).setHistDataFinished(closeOnly);

		return true;
	}


	/**
	 * Unlike the setters above there is no isKLine check, so the caller must pass a KLine ID. The
	 * converter found is cast to KLineDataAgent.
	 */
	public boolean	setKLineVolumePrice(IndicatorType iMID, double volumePrice)
	{
		// find the converter with the specified ID
		DataConverter targetConverter = findConverter(iMID);
		if(null == targetConverter)
		{
			logger.debug("setKLineVolumePrice : no such converter (mid = {})." + String.valueOf(iMID));
			return	false;
		}

		// check
		if (false == mConverterContainer.contains(targetConverter))
		{
			mConverterContainer.add(targetConverter);
		}
		
		((KLineDataAgent) targetConverter).setQuoteVolumePrice(volumePrice);

		return true;
	}
	
	/**
	 * Also expects a KLine ID, since the result is cast to KLineDataAgent without a type check.
	 */
	public boolean setKLineTADataDBMerged(IndicatorType iMID, boolean merged)
	{
		// find the converter with the specified ID
		DataConverter targetConverter = findConverter(iMID);
		if(null == targetConverter)
		{
			logger.debug("setKLineTADataDBMerged : no such converter (mid = {})." + String.valueOf(iMID));
			return	false;
		}
		// check
		if (false == mConverterContainer.contains(targetConverter))
		{
			mConverterContainer.add(targetConverter);
		}

		((KLineDataAgent) targetConverter).setTADataDBMerged(merged);

		return true;
	}	
	
	
	public void setFreq(FreqType freq)
	{
		// Does not reset state. The frequency decides which realtime method accepts bars and
		// whether alignment runs.
		mFreq = freq;
	}
	
	public void setSymbolID(String sID)
	{
		mSymbolID = sID;
		
		// Any call, even with the same ID, discards all bars, TA items and converters.
		reset();
	}
	
	public void setTADataConvertEventCallback(TADataConvertEventCallback callback)
	{
		mTADataConvertEventCallback = callback;
	}
	
	public void setKLineDataEventCallback(KLineDataEventCallback callback)
	{
		mKLineDataEventCallback = callback;
	}
	
	public boolean isIndexModelID(IndicatorType iMID)
	{
		if (iMID.isIndexType())
			return true;
		else
			return false;
	}
	
	public boolean isDataModelID(IndicatorType iMID)
	{
		if (iMID.isDataType())
			return true;
		else
			return false;
	}
	
	/**
	 * Gets or creates the converter for iMID using param; for MA the param picks the class. The
	 * agent is given the parameter and the KLine converter, converts, and reports the changed
	 * ranges through the indicator callback. The converter is registered before the type and KLine
	 * checks, so a false return can still leave it in the container.
	 */
	public boolean createIndexConverter(IndicatorType iMID, TAParam param)
    {
    	DataConverter targetConverter = getOrCreateConverter(iMID, param);
    	if (null == targetConverter)
    	{
    		logger.debug("createIndexConverter : no such converter.");
    		return	false;
    	}
    	
    	// check
    	if (false == mConverterContainer.contains(targetConverter))
    	{
    		mConverterContainer.add(targetConverter);
    	}
		
		// This check guards the cast to ReconvertBaseConverter below.
		if (DataConverter.ConverterType.CONVERTER_INDEX != targetConverter.getConverterType())
		{
    		logger.debug("createIndexConverter : not a Index type");
			return false;
		}
		
		if (null == mTA_KLine)
		{
    		logger.debug("createIndexConverter : must have KLine information to create Index converter.");
			return false;
		}
		
		ReconvertBaseConverter agent = (ReconvertBaseConverter) targetConverter;
		agent.setParam(param);
		
		agent.setKLineInfo(mTA_KLine);
		// The parameter and bars are supplied before setConvertReady. The ranges reported below
		// are read from the agent afterwards.
		agent.setConvertReady();

		// If the agent's model ID no longer equals iMID, the callback is skipped and false is
		// returned.
		if (iMID != agent.getModelID()){
			return false;
		}

		if (null != mTADataConvertEventCallback)
		{
			int modelHistProcStart = agent.getHistUpdateStart();
			int modelHistProcEnd = agent.getHistUpdateEnd();
			int modelRTProcStart = agent.getRTUpdateStart();
			int modelRTProcEnd = agent.getRTUpdateEnd();
			int modelRTAddStart = agent.getRTAddStart();
			int modelRTAddCount = agent.getRTAddEnd();
			mTADataConvertEventCallback.onConvertUpdated(iMID, modelHistProcStart, modelHistProcEnd, modelRTProcStart, modelRTProcEnd, modelRTAddStart, modelRTAddCount);
		}
		
		return true;
    }
	
	/**
	 * Resets one converter and drops it from the container. The lookup goes through the creating
	 * path, so for any mapped ID other than 101 a converter that was never used is built and then
	 * reset straight away.
	 */
	public boolean clearConverter(IndicatorType iMID)
	{
    	DataConverter targetConverter = findConverter(iMID);
    	if(null == targetConverter)
    	{
    		logger.debug("clearConverter : no such converter.");
    		return	false;
    	}
    	
    	// clear
		targetConverter.reset();
		
		// clear
		if (DataConverter.ConverterType.CONVERTER_DATA == targetConverter.getConverterType())
		{
			// A data-type converter also restores the TA flags (see resetTADataState).
			resetTADataState();
		}
		
    	// check
    	if (true == mConverterContainer.contains(targetConverter))
    	{
    		mConverterContainer.remove(targetConverter);
    	}
		
		return true;
	}
	
	// get list of converted KLine data
	public ArrayList<PriceBar> getKLineItems(IndicatorType iMID, int startIndex, int endIndex)
	{
		if (false == iMID.isKLine())
			return null;
		
		// check is KLine converter ready
		if (null == mTA_KLine)
		{
			return null;
		}
		
		KLineDataAgent kAgent = (KLineDataAgent) mTA_KLine;
		// Null is also returned when the KLine slot's converter was last set to a different KLine
		// ID.
		if (kAgent.getModelID() != iMID)
			return null;
		
		// startIndex and endIndex go to getBarRange unchanged.
		ArrayList<PriceBar> tmpBarItems = kAgent.getBarRange(iMID, startIndex, endIndex);
		
		return tmpBarItems;
	}
	
	// check converted KLine data ready
	public boolean isCurrentKLineDataReady()
	{
		// Readiness is checked through the ID recorded by the last convertKLine call.
		if(false == mCurrentKLineModelID.isValid())
			return false;
		
		return isConverterReady(mCurrentKLineModelID);
	}
		
	// get converted data count with specified model ID
	public int getConverterCount(IndicatorType iMID)
	{
		// Only KLine IDs are accepted; any other ID throws rather than returning 0. An unmapped
		// KLine ID gives 0.
		if(false == iMID.isKLine())
			throw new java.lang.RuntimeException("mid(" + iMID.getMid() + ") is not KLine model ID.");
		
    	DataConverter targetConverter = findConverter(iMID);
    	if (null == targetConverter)
    	{
    		return 0;
    	}
		
		return targetConverter.getObjectCount();
	}

	// get converted data with specified model id and index	
	public int getConverterIntValue(IndicatorType iMID, int index)
	{
		DataConverter targetConverter = findConverter(iMID);
		if (null == targetConverter)
		{
			return 0;
		}
		
		// index goes to getObjectCountAt; 0 when no converter maps.
		return targetConverter.getObjectCountAt(index);
	}
	
	// get converted data with specified model id, index and sub index	
	public double getConverterDoubleValue(IndicatorType iMID, int index, int subIndex)
	{
    	DataConverter targetConverter = findConverter(iMID);
    	if (null == targetConverter)
    	{
    		return DataConverter.ERROR_VALUE;
    	}
    	
    	// getValue takes subIndex first and index second. With no converter the caller gets
    	// DataConverter.ERROR_VALUE.
    	return targetConverter.getValue(subIndex, index);
	}
	
	// check converter ready
	public boolean isConverterReady(IndicatorType iMID)
	{
    	DataConverter targetConverter = findConverter(iMID);
    	if (null == targetConverter)
    	{
    		return false;
    	}
		
		return targetConverter.isConvertReady();
	}
	
	/**
	 * After this, the next shouldRefreshTAData returns true and the next createDataConverter trims
	 * the slot list again.
	 */
	public void resetTADataState()
	{
		mbFirstGetTAData = true;
		mbLastTimeKLineReadyExistInDB = false;
		mbAlignTADataWithKLine = false;
	}
	
	/**
	 * Records iMID as the current KLine ID even if the lookup then fails. The KLine converter is
	 * given the stored quotes, checks the ack date against the current symbol, converts, and
	 * reports ranges through the KLine callback. Returns false for a non-KLine or unmapped ID, a
	 * converter not of CONVERTER_KLINE type, or a model ID changed during conversion.
	 */
	public boolean convertKLine(IndicatorType iMID)
	{
		if (false == iMID.isKLine())
			return false;
		
		mCurrentKLineModelID = iMID;
		
		// get KLine converter
		DataConverter targetConverter = findConverter(iMID);
		if(null == targetConverter)
		{
			logger.debug("convertKLine : no such converter.");
			return	false;
		}
		
		// check
		if (false == mConverterContainer.contains(targetConverter))
		{
			mConverterContainer.add(targetConverter);
		}

		//apply converter
		if(DataConverter.ConverterType.CONVERTER_KLINE == targetConverter.getConverterType())
		{
			KLineDataAgent agent = (KLineDataAgent) targetConverter;
			// History must already be loaded with addHistItem before this call.
			agent.setHistItems(this.mHistItems);
			agent.checkAckDate(mSymbolID);
			
			targetConverter.setConvertReady();

			if (mCurrentKLineModelID != targetConverter.getModelID()){
				return false;
			}

			if ((null != mKLineDataEventCallback))
			{
				int modelHistProcStart = agent.getHistUpdateStart();
				int modelHistProcEnd = agent.getHistUpdateEnd();
				int modelRTProcStart = agent.getRTUpdateStart();
				int modelRTProcEnd = agent.getRTUpdateEnd();
				int modelRTAddStart = agent.getRTAddStart();
				int modelRTAddCount = agent.getRTAddEnd();
				mKLineDataEventCallback.onConvertUpdated(modelHistProcStart, modelHistProcEnd, modelRTProcStart, modelRTProcEnd, modelRTAddStart, modelRTAddCount);
			}
		}
		else
			return false;
		
		return true;
	}
	
	/**
	 * Sets up a data-type indicator from one sub-chart slot. It trims that slot against the first
	 * bar if not done yet, then passes parameter, KLine converter, the slot's list, market type
	 * and symbol, converts and reports ranges through the indicator callback. The lookup passes no
	 * parameter, unlike createIndexConverter.
	 */
	public boolean createDataConverter(int index, IndicatorType iMID, TAParam param, MarketType marketType)
	{
    	DataConverter targetConverter = findConverter(iMID);
    	if(null == targetConverter)
    	{
    		logger.debug("createDataConverter : no such converter.");
    		return	false;
    	}
    	
    	// check
    	if (false == mConverterContainer.contains(targetConverter))
    	{
    		mConverterContainer.add(targetConverter);
    	}
		
		if (DataConverter.ConverterType.CONVERTER_DATA != targetConverter.getConverterType())
		{
    		logger.debug("createDataConverter : not a Index type");
			return false;
		}
		
		if (null == mTA_KLine)
		{
    		logger.debug("createDataConverter : must have KLine information to create data converter.");
			return false;
		}
		
		// --- align compared data with KLine ---
		if (false == this.mbAlignTADataWithKLine)
			alignTADataWithKLine(index);
		
		// The alignment above has its result ignored, so an intraday chart or an empty slot still
		// proceeds with the untrimmed list.
		TADataIndicatorConverter convert = (TADataIndicatorConverter) targetConverter;
		convert.setParam(param);
		convert.setKLineInfo(mTA_KLine);
		convert.setTAItems(mSubChartTAItems.get(index));
		convert.setST(marketType);
		convert.setSymbolID(mSymbolID);
		convert.setConvertReady();
		if (iMID != convert.getModelID()){
			return false;
		}

		if (null != mTADataConvertEventCallback)
		{
			int modelHistProcStart = convert.getHistUpdateStart();
			int modelHistProcEnd = convert.getHistUpdateEnd();
			int modelRTProcStart = convert.getRTUpdateStart();
			int modelRTProcEnd = convert.getRTUpdateEnd();
			int modelRTAddStart = convert.getRTAddStart();
			int modelRTAddCount = convert.getRTAddEnd();
			mTADataConvertEventCallback.onConvertUpdated(iMID, modelHistProcStart, modelHistProcEnd, modelRTProcStart, modelRTProcEnd, modelRTAddStart, modelRTAddCount);
		}
		
		return true;
	}
	
	public boolean isIntradayFreq(FreqType freq)
	{
		// Intraday means a getValue between MIN_1 and MIN_60 inclusive, so the test depends on
		// those constants' numeric order.
		if(freq.getValue() >= FreqType.MIN_1.getValue() && freq.getValue() <= FreqType.MIN_60.getValue())
			return true;
		
		return false;
	}
	
	
	/**
	 * Returns true on the first call after construction or a TA state reset, and whenever
	 * isRTInfoExistInDB differs from the value remembered last time; otherwise false. Example:
	 * first call true; next call with the value still false gives false; when it turns true the
	 * call gives true and remembers it; a later true call gives false. Each call clears the
	 * first-call flag; with no KLine converter it returns false and changes nothing.
	 */
	public boolean shouldRefreshTAData()
	{
		if (null == mTA_KLine)
			return false;

		boolean bLastKLineReadyExistInDBChange = false;
		boolean bKLineReadyExistInDB = ((KLineDataAgent) mTA_KLine).isRTInfoExistInDB();
		// Only the two changing cases update the remembered value; the unchanged cases leave it
		// alone.
		if (true == mbLastTimeKLineReadyExistInDB && false == bKLineReadyExistInDB)
		{
			mbLastTimeKLineReadyExistInDB = bKLineReadyExistInDB;
			bLastKLineReadyExistInDBChange = true;
		}
		else if (true == mbLastTimeKLineReadyExistInDB && true == bKLineReadyExistInDB)
		{
			bLastKLineReadyExistInDBChange = false;
		}
		else if (false == mbLastTimeKLineReadyExistInDB && false == bKLineReadyExistInDB)
		{
			bLastKLineReadyExistInDBChange = false;
		}
		else if (false == mbLastTimeKLineReadyExistInDB && true == bKLineReadyExistInDB)
		{
			mbLastTimeKLineReadyExistInDB = bKLineReadyExistInDB;
			bLastKLineReadyExistInDBChange = true;
		}
		else
			;
		
		// Same as mbFirstGetTAData or a change having been seen.
		boolean shouldRefresh = !((false == mbFirstGetTAData) && (false == bLastKLineReadyExistInDBChange));
    	mbFirstGetTAData = false;
		
    	return shouldRefresh;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////
	// internal functions

	private DataConverter findConverter(IndicatorType iMID)
    {
    	// A lookup is also a create: with no parameter, a mapped ID gets its converter built on
    	// first use. MA is the exception and is returned only if it already exists.
    	return getOrCreateConverter(iMID, null);
    }
	
	/**
	 * Maps the numeric ID to a lazily built converter held in its own field, creating it once and
	 * returning the same instance afterwards. IDs 1 to 12 return the shared KLine slot only when
	 * isKLine is true, and unmapped IDs return null. Every non-null result has its model ID set to
	 * iMID on each lookup, so a lookup can relabel the shared KLine instance.
	 */
	private DataConverter getOrCreateConverter(IndicatorType iMID, TAParam param)
    {
    	DataConverter newConverter = null;
    	switch(iMID.getMid())
    	{
			case 1:
			case 4:
				// The class built depends on which KLine ID first fills the slot; a later ID from
				// another group reuses that instance.
				if (iMID.isKLine())
				{
					if (null == mTA_KLine) {
						mTA_KLine = new RtPrependConverter();
					}

					newConverter = mTA_KLine;
				}
				break;
			case 2:
			case 5:
				if (iMID.isKLine())
				{
					if (null == mTA_KLine) {
						mTA_KLine = new WeekBarCombiner();
					}

					newConverter = mTA_KLine;
				}
				break;
			case 3:
			case 6:
				if (iMID.isKLine())
				{
					if (null == mTA_KLine) {
						mTA_KLine = new DailyRealtimeMerger();
					}

					newConverter = mTA_KLine;
				}
				break;
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				if (iMID.isKLine())
				{
					if (null == mTA_KLine) {
						mTA_KLine = new RealtimeMinuteConverter();
					}

					newConverter = mTA_KLine;
				}
				break;
			case 101:
			{
				// Without a parameter the existing MA converter, possibly null, is returned with
				// no checks and nothing built.
				if (null == param)
				{
					newConverter = this.mTA_MA;
					break;
				}

				// For ID 101 param must be a TAParam_MA, as it is cast without a check.
				TAParam_MA.MA_TYPE paramValue = ((TAParam_MA) param).mMAType;
				DataConverter targetAgent = this.mTA_MA;
				// drop the existing MA converter when the MA type changes
				if (null != targetAgent)
				{
					// An existing converter is reset and dropped when its stored MA type differs
					// from the requested one or it holds no parameter; a matching type is reused.
					TAParam_MA targetParam = (TAParam_MA) targetAgent.getParam();
					if (null != targetParam)
					{
						if (targetParam.mMAType != paramValue)
						{
							targetAgent.reset();
							this.mTA_MA = null;
						}
					}
					else {
						targetAgent.reset();
						this.mTA_MA = null;
					}
				}

				if (null == this.mTA_MA)
				{
					// SMA and EMA build different classes. WMA and any other type leave the slot
					// null, so null is returned and createIndexConverter reports no such
					// converter.
					if (TAParam_MA.MA_TYPE.SMA == paramValue)
						this.mTA_MA = new MovingAverageAgent();
					else if (TAParam_MA.MA_TYPE.EMA == paramValue)
						this.mTA_MA = new MovingAverageConverter();
					else if (TAParam_MA.MA_TYPE.WMA == paramValue)
					{
						this.mTA_MA = null;
						logger.debug("getTADataConverter, error MA type now, no WMA converter.");
					}
					else
					{
						this.mTA_MA = null;
						logger.debug("getTADataConverter, error MA type");
					}
				}

				newConverter = this.mTA_MA;

				break;
			}
			case 102:
				if (null == mTA_Alligator)
					mTA_Alligator = new AlligatorAgent();
				newConverter = mTA_Alligator;
				break;
			case 103:
				if (null == mTA_CDP)
					mTA_CDP = new CDPConverter();
				newConverter = mTA_CDP;
				break;
			case 104:
				if (null == mTA_MAChannel)
					mTA_MAChannel = new MAChannelDataAgent();
				newConverter = mTA_MAChannel;
				break;
			case 105:
				if (null == mTA_BBand)
					mTA_BBand = new BollingerAgent();
				newConverter = mTA_BBand;
				break;
			case 106:
				if (null == mTA_SAR)
					mTA_SAR = new ParabolicSARAgent();
				newConverter = mTA_SAR;
				break;
			case 201:
				if (null == mTA_Volume)
					mTA_Volume = new VolumeMAConverter();
				newConverter = mTA_Volume;
				break;
			case 202:
				if (null == mTA_CCI)
					mTA_CCI = new CCIConverter();
				newConverter = mTA_CCI;
				break;
			case 203:
				if (null == mTA_DMI)
					mTA_DMI = new DmiConverter();
				newConverter = mTA_DMI;
				break;
			case 204:
				if (null == mTA_KD)
					mTA_KD = new KDConverter();
				newConverter = mTA_KD;
				break;
			case 205:
				if (null == mTA_KDJ)
					mTA_KDJ = new KDJConverter();
				newConverter = mTA_KDJ;
				break;
			case 206:
				if (null == mTA_MACD)
					mTA_MACD = new MACDDataAgent();
				newConverter = mTA_MACD;
				break;
			case 207:
				if (null == mTA_RSI)
					mTA_RSI = new RsiAgent();
				newConverter = mTA_RSI;
				break;
			case 208:
				if (null == mTA_FastKD)
					mTA_FastKD = new FastKDConverter();
				newConverter = mTA_FastKD;
				break;
			case 209:
				if (null == mTA_PSY)
					mTA_PSY = new PsyDataAgent();
				newConverter = mTA_PSY;
				break;
			case 210:
				if (null == mTA_William)
					mTA_William = new WilliamsRConverter();
				newConverter = mTA_William;
				break;
			case 211:
				if (null == mTA_Bias)
					mTA_Bias = new BiasDataConverter();
				newConverter = mTA_Bias;
				break;
			case 212:
				if (null == mTA_OI)
					mTA_OI = new SourceQuantityConverter();
				newConverter = mTA_OI;
				break;
			case 213:
				if (null == mTA_Value)
					mTA_Value = new ValueLineConverter();
				newConverter = mTA_Value;
				break;
			case 214:
				if (null == mTA_MarginLong)
					mTA_MarginLong = new SourceQuantityDataAgent();
				newConverter = mTA_MarginLong;
				break;
			case 215:
				if (null == mTA_MarginShort)
					mTA_MarginShort = new QuantityDataAgent2();
				newConverter = mTA_MarginShort;
				break;
			case 216:
				if (null == mTA_MarginSLRatio)
					mTA_MarginSLRatio = new RatioDataAgent2();
				newConverter = mTA_MarginSLRatio;
				break;
			case 217:
				if (null == mTA_MarginDayTrade)
					mTA_MarginDayTrade = new DayTradeLineDataAgent();
				newConverter = mTA_MarginDayTrade;
				break;
			case 218:
				if (null == mTA_MarginLongRatio)
					mTA_MarginLongRatio = new RatioDataAgent();
				newConverter = mTA_MarginLongRatio;
				break;
			case 219:
				// IDs 219 to 222 each get their own instance of the same class, so their data and
				// parameters stay separate.
				if (null == mTA_InstitutionForeign)
					mTA_InstitutionForeign = new SaleQuantityHoldingConverter();
				newConverter = mTA_InstitutionForeign;
				break;
			case 220:
				if (null == mTA_InstitutionTrust)
					mTA_InstitutionTrust = new SaleQuantityHoldingConverter();
				newConverter = mTA_InstitutionTrust;
				break;
			case 221:
				if (null == mTA_InstitutionDealers)
					mTA_InstitutionDealers = new SaleQuantityHoldingConverter();
				newConverter = mTA_InstitutionDealers;
				break;
			case 222:
				if (null == mTA_InstitutionLegalPerson)
					mTA_InstitutionLegalPerson = new SaleQuantityHoldingConverter();
				newConverter = mTA_InstitutionLegalPerson;
				break;
			case 223:
				// Likewise four separate RatioConverter instances for IDs 223 to 226.
				if (null == mTA_InstitutionForeignRatio)
					mTA_InstitutionForeignRatio = new RatioConverter();
				newConverter = mTA_InstitutionForeignRatio;
				break;
			case 224:
				if (null == mTA_InstitutionTrustRatio)
					mTA_InstitutionTrustRatio = new RatioConverter();
				newConverter = mTA_InstitutionTrustRatio;
				break;
			case 225:
				if (null == mTA_InstitutionDealersRatio)
					mTA_InstitutionDealersRatio = new RatioConverter();
				newConverter = mTA_InstitutionDealersRatio;
				break;
			case 226:
				if (null == mTA_InstitutionLegalPersonRatio)
					mTA_InstitutionLegalPersonRatio = new RatioConverter();
				newConverter = mTA_InstitutionLegalPersonRatio;
				break;
			case 227:
				if (null == mTA_MTM)
					mTA_MTM = new MTMDataAgent();
				newConverter = mTA_MTM;
				break;
			case 228:
				if (null == mTA_RC)
					mTA_RC = new RateOfChangeAgent();
				newConverter = mTA_RC;
				break;
			case 229:
				if (null == mTA_ADI)
					mTA_ADI = new ADIConverter();
				newConverter = mTA_ADI;
				break;
			case 230:
				if (null == mTA_AR)
					mTA_AR = new ARConverter();
				newConverter = mTA_AR;
				break;
			case 231:
				if (null == mTA_BR)
					mTA_BR = new BRDataConverter();
				newConverter = mTA_BR;
				break;
			case 232:
				if (null == mTA_BBandWidth)
					mTA_BBandWidth = new BBandWidthAgent();
				newConverter = mTA_BBandWidth;
				break;
			case 233:
				if (null == mTA_PercentB)
					mTA_PercentB = new PercentBDataAgent();
				newConverter = mTA_PercentB;
				break;
			case 234:
				if (null == mTA_OBV)
					mTA_OBV = new ObvConverter();
				newConverter = mTA_OBV;
				break;
			case 235:
				if (null == mTA_VR)
					mTA_VR = new VRConverter();
				newConverter = mTA_VR;
				break;
			case 236:
				if (null == mTA_EMV)
					mTA_EMV = new EMVConverter();
				newConverter = mTA_EMV;
				break;
			case 237:
				if (null == mTA_NVI)
					mTA_NVI = new NegativeVolumeIndexConverter();
				newConverter = mTA_NVI;
				break;
			case 238:
				if (null == mTA_PVI)
					mTA_PVI = new PviDataAgent();
				newConverter = mTA_PVI;
				break;
			case 239:
				if (null == mTA_VAOsc)
					mTA_VAOsc = new VAOscConverter();
				newConverter = mTA_VAOsc;
				break;
			case 240:
				if (null == mTA_MonthlyIncome)
					mTA_MonthlyIncome = new MonthlyIncomeConverter();
				newConverter = mTA_MonthlyIncome;
				break;
			case 241:
				if (null == mTA_Top3CorpSize)
					mTA_Top3CorpSize = new BuySellDiffAltConverter();
				newConverter = mTA_Top3CorpSize;
				break;
			case 242:
				if (null == mTA_Top3CorpOI)
					mTA_Top3CorpOI = new BuySellDiffBasicConverter();
				newConverter = mTA_Top3CorpOI;
				break;
			case 243:
				if (null == mTA_ShareHoldingMajor)
					mTA_ShareHoldingMajor = new ShareHoldingMajorConverter();
				newConverter = mTA_ShareHoldingMajor;
				break;
			case 244:
				if (null == mTA_ShareHoldingRetail)
					mTA_ShareHoldingRetail = new ShareHoldingRetailConverter();
				newConverter = mTA_ShareHoldingRetail;
				break;
			case 245:
				if (null == mTA_BranchesOfTrading)
					mTA_BranchesOfTrading = new ValueDataConverter();
				newConverter = mTA_BranchesOfTrading;
				break;
			case 246:
				if (null == mTA_LargeTrans)
					mTA_LargeTrans = new NetBuySellDataAgent();
				newConverter = mTA_LargeTrans;
				break;
			case 247:
				if (null == mTA_DistriIndex)
					mTA_DistriIndex = new DistriIndexConverter();
				newConverter = mTA_DistriIndex;
				break;
			case 248:
				if (null == mTA_OBBSAmount)
					mTA_OBBSAmount = new NetBuySellLineConverter();
				newConverter = mTA_OBBSAmount;
				break;
			case 249:
				if (null == mTA_StockDayTrade)
					mTA_StockDayTrade = new DayTradeConverter();
				newConverter = mTA_StockDayTrade;
				break;
 			default:
    			break;
    	}
    	
		if (null != newConverter)
		{
			newConverter.setModelID(iMID);
		}
		
		return newConverter;
    }
	

	
	/**
	 * Resets and drops the KLine converter, resets every registered converter, empties the
	 * container and clears the current KLine ID. Indicator fields other than the KLine slot keep
	 * their instances, so later lookups reuse the reset objects, while the KLine slot is rebuilt
	 * and may get a different class.
	 */
	private void clearAllConverters()
	{
		if(null != mTA_KLine)
		{
			mTA_KLine.reset();
			mTA_KLine = null;
		}
		
		for( int i=0; i<mConverterContainer.size(); ++i )
		{
			DataConverter tmpConverter =  mConverterContainer.get(i);
			tmpConverter.reset();
		}
		
		mConverterContainer.clear();
		
		mCurrentKLineModelID = IndicatorType.MID_None;
	}	
	
	/**
	 * Parses both strings as yyyyMMdd and returns bd.compareTo(ad): negative when bDate is the
	 * earlier day, zero when equal, positive when later. If either string fails to parse, it logs
	 * and returns 0, the same as equal dates.
	 */
	private int compareDates(String aDate, String bDate)
	{
		final SimpleDateFormat sf = DateUtils.getFormat("yyyyMMdd");
		
		StringBuilder aDateStr = new StringBuilder();
		StringBuilder bDateStr = new StringBuilder();
		aDateStr.append(aDate);
		bDateStr.append(bDate);
		// These initial values are replaced on success and never used on failure, since the catch
		// returns.
		Date ad = new Date(), bd = new Date();

		
		try
		{
			ad = sf.parse(aDateStr.toString());
			bd = sf.parse(bDateStr.toString());
		}
		catch (Exception ex)
		{
			logger.debug("compareDates exception : {}", ex.toString());
			return 0;
		}
		
		return bd.compareTo(ad);
	}
}
