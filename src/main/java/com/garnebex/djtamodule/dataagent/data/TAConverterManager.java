/*
 * Keeps one lazily built converter per chart indicator and feeds it quote data, sub-chart TA items
 * and settings. A single shared K-Line converter (mTA_KLine) is built first from the model ID by
 * getOrCreateConverter. Index and data converters built later are given that K-Line converter, and
 * data converters also get the per-sub-chart DataPoint list filled through addSubChartTAItem. Once
 * a converter is marked ready, its update ranges are sent through TADataConvertCallback or
 * KLineDataCallback. The history vector, the real-time buffer, the sub-chart lists and the
 * converters are shared state that reset() clears, and setSymbolID always calls reset.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djtamodule.tacoreview.ta.param.TAParam;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_MA;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.chart2.IndicatorType;
import app.chart2.PriceBar;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.DataPoint;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.QuoteRecord;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.util.DateUtils;

public class TAConverterManager {

    private static final Logger logger = LoggerFactory.getLogger(TADataAgent.class);
    /**
     * Read once from the UIConfig in AppObjectStore when the instance is built, before the
     * constructor body runs. It fixes how many sub-chart handles (0 to count minus one) get a
     * DataPoint list; later config changes are not picked up by this instance.
     */
    private int mMaxSupportSubChartCount = ((UIConfig) AppObjectStore.get(DataTableType.UIConfig)).getTaMaxSupportSubChartCount();

    /**
     * Optional listeners. When they are null, the convert methods still mark converters ready but
     * report nothing.
     */
    TADataConvertCallback       mTADataConvertEventCallback = null;
    KLineDataCallback           mKLineDataEventCallback     = null;

    /**
     * Converters touched through this manager; releaseConverters clears each one in it. Every add
     * is guarded by contains(), so a converter appears in it at most once.
     */
    protected LinkedList<DataConverter>             mConverterContainer = new LinkedList<>();

    /**
     * The one K-Line converter shared by every K-Line model ID. Its concrete class is chosen by
     * the model ID that first creates it, and createIndexConverter and createDataConverter return
     * false while it is null.
     */
    private DataConverter mTA_KLine = null;

    // Index Data
    private DataConverter mTA_MA = null;            // MovingAverage
    private DataConverter mTA_Alligator  = null;    // Alligator
    private DataConverter mTA_CDP        = null;    // CDP
    private DataConverter mTA_MAChannel  = null;    // MAChannel
    private DataConverter mTA_BBand      = null;    // BBand
    private DataConverter mTA_SAR        = null;    // SAR

    // Normal Data
    private DataConverter mTA_Volume   = null;  // Volume
    private DataConverter mTA_CCI      = null;  // CCI
    private DataConverter mTA_DMI      = null;  // DMI
    private DataConverter mTA_KD       = null;  // KD
    private DataConverter mTA_KDJ      = null;  // KDJ
    private DataConverter mTA_MACD     = null;  // MACD
    private DataConverter mTA_RSI      = null;  // RSI
    private DataConverter mTA_FastKD   = null;  // FastKD
    private DataConverter mTA_PSY      = null;  // PsyData
    private DataConverter mTA_William  = null;  // William
    private DataConverter mTA_Bias     = null;  // Bias
    private DataConverter mTA_OBV      = null;  // OBV
    private DataConverter mTA_MTM      = null;  // MTM
    private DataConverter mTA_RC       = null;  // RC
    private DataConverter mTA_ADI      = null;  // ADI
    private DataConverter mTA_AR       = null;  // AR
    private DataConverter mTA_BR       = null;  // BR
    private DataConverter mTA_VR       = null;  // VR

    private DataConverter mTA_EMV          = null;  // EMV
    private DataConverter mTA_NVI          = null;  // NVI
    private DataConverter mTA_PVI          = null;  // PVI
    private DataConverter mTA_VAOsc        = null;  // VAOsc
    private DataConverter mTA_BBandWidth   = null;  // BBandWidth
    private DataConverter mTA_PercentB     = null;  // PercentBData

    private DataConverter mTA_MarginLong             = null;  // 資券
    private DataConverter mTA_MarginShort            = null;  // 資券
    private DataConverter mTA_MarginSLRatio          = null;  // 資券
    private DataConverter mTA_MarginDayTrade         = null;  // 資券
    private DataConverter mTA_MarginLongRatio        = null;  // 資券
    /**
     * Each of these holder fields gets its own converter instance in getOrCreateConverter, even
     * where several share a class, so their data and model IDs stay apart.
     */
    private DataConverter mTA_InstitutionLegalPerson = null;          // 三大法人
    private DataConverter mTA_InstitutionForeign     = null;          // 三大法人
    private DataConverter mTA_InstitutionTrust       = null;          // 三大法人
    private DataConverter mTA_InstitutionDealers     = null;          // 三大法人
    private DataConverter mTA_InstitutionForeignRatio        = null;          // 三大法人
    private DataConverter mTA_InstitutionTrustRatio          = null;          // 三大法人
    private DataConverter mTA_InstitutionDealersRatio        = null;          // 三大法人
    private DataConverter mTA_InstitutionLegalPersonRatio    = null;          // 三大法人

    private DataConverter mTA_OI               = null;  // 大額交易
    private DataConverter mTA_Value            = null;  // 大額交易

    private DataConverter mTA_Top3CorpSize   = null;  // 主力
    private DataConverter mTA_Top3CorpOI     = null;  // 主力
    private DataConverter mTA_BranchesOfTrading = null;  // 主力

    private DataConverter mTA_DistriIndex   = null;  // 籌碼
    private DataConverter mTA_ShareHoldingMajor = null;  // 籌碼
    private DataConverter mTA_ShareHoldingRetail = null;  // 籌碼
    private DataConverter mTA_LargeTrans       = null;  // 籌碼
    private DataConverter mTA_OBBSAmount       = null;  // 籌碼

    private DataConverter mTA_MonthlyIncome    = null;  // 基本

    private DataConverter mTA_StockDayTrade    = null;  // 借券
    private DataConverter mTA_BearishUse       = null;  // 借券

    // For checking
    private boolean         mbFirstGetTAData = true;
    /**
     * Whether the K-Line agent reported real-time info in the DB at the previous isTADataChanged
     * check; a flip in either direction counts as a change.
     */
    private boolean         mbLastTimeKLineReadyExistInDB = false;
    /**
     * Set once the sub-chart TA items have been trimmed to start at the first K-Line date. It is a
     * single flag for all handles and is cleared by clearAlignment, resetKLineState and reset.
     */
    private boolean         mbAlignTADataWithKLine = false;

    /**
     * Keyed by sub-chart handle. Every key from 0 to the configured count minus one is filled in
     * the constructor, and the lists are only cleared later, never removed, so lookups inside that
     * range do not return null.
     */
    private HashMap<Integer, ArrayList<DataPoint>> mSubChartTAItems = null;
    /**
     * Set by convertKLine before its lookup and set back to MID_None by releaseConverters;
     * isCurrentKLineConverterReady checks this ID.
     */
    IndicatorType                       mCurrentKLineModelID    = IndicatorType.MID_None;
    private FreqType            mFreq      = FreqType.D;
    private String              mSymbolID  = "";

    /**
     * Historical quotes gathered by addHistItem; convertKLine hands the whole vector to the K-Line
     * agent.
     */
    private Vector<QuoteRecord>    mHistItems = new Vector<>();
    /**
     * Reused buffer for real-time K-Line items. Each update call clears it before filling, so it
     * holds only the latest batch.
     */
    private Vector<KLineItem>   mRTItems   = new Vector<>();

    public TAConverterManager() {

        // Example: with a configured count of 3, handles 0, 1 and 2 each get an empty list and
        // handle 3 has no entry.
        mSubChartTAItems = new HashMap<>();
        // Initial Sub-chart model info.
        for(int i = 0; i < mMaxSupportSubChartCount; i++) {
            mSubChartTAItems.put(i, new ArrayList<DataPoint>());
        }
    }

    /**
     * Items pile up until clearHistItems or reset empties the vector; nothing here removes
     * duplicates.
     */
    public void addHistItem(QuoteRecord item) { mHistItems.add(item); }

    /**
     * Used only for non-intraday frequencies. It replaces the real-time buffer with this single
     * item and gives it to the K-Line agent, creating the agent if needed. Returns false for an
     * intraday frequency, a null item, a non-K-Line ID or a missing converter.
     */
    public boolean updateKLineRTItem(IndicatorType modelID,
                                     KLineItem item) {

        // For intraday, return false.
        if (true == isIntradayFreq(mFreq)){
            return false;
        }

        if (item == null) { return false; }

        if (modelID.isKLine() == false) { return false; }

        // Cleared first, so the agent is handed exactly one item and not the previous update as
        // well.
        mRTItems.clear();
        mRTItems.add(item);

        // The lookup can create the K-Line agent and always stamps it with this model ID.
        DataConverter converter = findConverter(modelID);
        if (converter == null) {
            if (AppDebug.isDebuggable()) logger.debug("updateKLineRTItem : no such converter (mid = {})." + modelID);
            return false;
        }

        // Check if converter container doesn't contain this converter, add this converter into the container.
        if (!mConverterContainer.contains(converter))    mConverterContainer.add(converter);

        // For KLine, we set RTItem with one item only!
        ((KLineDataAgent) converter).setRTItems(mRTItems);

        return true;
    }

    /**
     * Intraday counterpart of updateKLineRTItem. The whole batch becomes the real-time buffer, and
     * the three indexes are passed to the agent's server update range before the items are set.
     * Returns false for a non-intraday frequency, a null list, a non-K-Line ID or a missing
     * converter.
     */
    public boolean appendKLineRTItems(IndicatorType modelID,
                                      ArrayList<KLineItem> vecKLineItems,
                                      int iRTUpdateStart, int iRTUpdateEnd,
                                      int iRTAddStart) {

        // Only for intraday K-Line
        if (!isIntradayFreq(mFreq)){
            return false;
        }

        if (vecKLineItems == null) {
            return false;
        }

        if (modelID.isKLine() == false) {
            return false;
        }

        mRTItems.clear();

        // Example: an empty list with indexes (-5, 2, 7) becomes (-1, 2, 0), because only negative
        // update indexes are changed. A non-empty list keeps the indexes exactly as given.
        if (vecKLineItems.size()>0){
            mRTItems.addAll(vecKLineItems);
        } else {
            // Without RT items, negative update indexes become -1 and the add start is reset.
            if (iRTUpdateStart < 0) {iRTUpdateStart = -1;}
            if (iRTUpdateEnd < 0) {iRTUpdateEnd = -1;}
            iRTAddStart = 0;
        }

        DataConverter converter = findConverter(modelID);
        if (converter == null) {
            if (AppDebug.isDebuggable()) logger.debug("appendKLineRTItem : no such converter (mid = {})." + modelID);
            return false;
        }

        // Check if converter container doesn't contain this converter, add this converter into the container.
        if (!mConverterContainer.contains(converter))    mConverterContainer.add(converter);

        KLineDataAgent dataAgent = (KLineDataAgent) converter;
        dataAgent.setServerRTItemUpdateRange(iRTUpdateStart, iRTUpdateEnd, iRTAddStart);
        dataAgent.setRTItems(mRTItems);

        return true;
    }

    /**
     * Unknown handles, whether negative or past the configured count, are ignored without error,
     * and so are null items.
     */
    public void addSubChartTAItem(int iSubChartHandle, DataPoint item) {
        ArrayList<DataPoint> subChartItems  = null;

        subChartItems = mSubChartTAItems.get(iSubChartHandle);
        if (subChartItems == null) { return; }

        if (item != null)   subChartItems.add(item);
    }

    /**
     * Lets the next createDataConverter or alignTADataWithKLine trim the sub-chart items again.
     */
    public void clearAlignment() {
        mbAlignTADataWithKLine = false;
    }

    /**
     * Trims the given sub-chart's TA items so they start no earlier than the first K-Line item.
     * Returns false for an intraday frequency, a missing K-Line agent, an empty sub-chart list or
     * no combined K-Line items. Returns true at once if the shared flag is already set, without
     * checking this handle's list.
     */
    public boolean alignTADataWithKLine(int iSubChartHandle) {

        if (true == isIntradayFreq(mFreq)){
            return false;
        }

        if (true == mbAlignTADataWithKLine)     return true;

        // Check if K Line information exists.
        if (mTA_KLine == null) {
            if (AppDebug.isDebuggable())    logger.debug("alignTADataWithKLine : must have KLine information to do comparison.");
            return false;
        }

        ArrayList<DataPoint> subChartItems = mSubChartTAItems.get(iSubChartHandle);
        int i = subChartItems.size();
        if ( i == 0 )   return false;

        KLineDataAgent kLineDataAgent = ((KLineDataAgent) mTA_KLine);
        if ( kLineDataAgent.getCombineItems().size() == 0 ) { return false; }

        // Element 0 of the agent's combined items gives the reference date that the TA items are
        // compared with.
        KLineItem kLineItem = kLineDataAgent.getCombineItems().get(0);
        String strKLineDate = kLineItem.mDate;
        String strTADate    = null;

        // Drop TA items dated before the first K-Line item.
        while ( i > 0 ) {
            DataPoint TAItem = subChartItems.get(0);
            // String concatenation turns the item's date into text so it can be parsed with the
            // yyyyMMdd pattern.
            strTADate = TAItem.date+"";
            // A negative result means the TA date is earlier than the K-Line date, so the item is
            // removed. An equal or later date, or a date that fails to parse (which gives 0),
            // stops the loop.
            int iRet = compareDates(strKLineDate, strTADate);
            if (iRet < 0) {
                subChartItems.remove(0);
                // Size is read again after each removal. If every item is earlier, the list ends
                // empty, the loop exits, and the flag is still set to true below.
                i = subChartItems.size();
            } else {
                break;
            }
        }

        mbAlignTADataWithKLine = true;
        return true;
    }

    /**
     * Handles outside 0 to count minus one are ignored.
     */
    public void clearSubChartTAItems(int iSubChartHandle) {
        if (iSubChartHandle >= 0 && iSubChartHandle < mMaxSupportSubChartCount) {
            mSubChartTAItems.get(iSubChartHandle).clear();
        }
    }

    /**
     * Clears every buffer and sub-chart list, releases the converters and restores the K-Line
     * state flags. Frequency, symbol and callbacks are left as they are.
     */
    public void reset() {
        mHistItems.clear();
        mRTItems.clear();

        for(int i=0;i< mMaxSupportSubChartCount;i++) {
            mSubChartTAItems.get(i).clear();
        }

        // After this the K-Line agent is null, so index and data converters cannot be created
        // until a K-Line call creates the agent again.
        releaseConverters();

        setFirstGetTAData(true);
        mbLastTimeKLineReadyExistInDB = false;
        mbAlignTADataWithKLine        = false;
    }

    public boolean setKLineAckDate(IndicatorType modelID,
                                   String ackDate) {
        // These K-Line setters go through findConverter, so a call can create the K-Line agent and
        // register it in the container before any quote data has arrived.
        if (!modelID.isKLine()) {
            return false;
        }

        DataConverter converter = findConverter(modelID);
        if (converter == null) {
            if (AppDebug.isDebuggable()) logger.debug("setKLineAckDate : no such converter (mid = {})." + modelID);
            return false;
        }

        // Check if converter container doesn't contain this converter, add this converter into the container.
        if (!mConverterContainer.contains(converter))    mConverterContainer.add(converter);

        ((KLineDataAgent) converter).setAckDate(ackDate);
        return true;
    }

    public boolean setSegFlag(IndicatorType modelID, long segFlag) {
        if (!modelID.isKLine()) {
            return false;
        }

        DataConverter converter = findConverter(modelID);
        if (converter == null) {
            if (AppDebug.isDebuggable()) logger.debug("setSegFlag : no such converter (mid = {})." + modelID);
            return false;
        }

        // Check if converter container doesn't contain this converter, add this converter into the container.
        if (!mConverterContainer.contains(converter))    mConverterContainer.add(converter);

        ((KLineDataAgent) converter).setSegFlag(segFlag);
        return true;
    }

    /**
     * The flag is forwarded to the K-Line agent as setHistDataFinished.
     */
    public boolean setCloseOnly(IndicatorType modelID, final boolean closeOnly) {
        if (!modelID.isKLine()) {
            return false;
        }

        DataConverter converter = findConverter(modelID);
        if (converter == null) {
            if (AppDebug.isDebuggable()) logger.debug("setCloseOnly : no such converter (mid = {})." + modelID);
            return false;
        }

        // Check if converter container doesn't contain this converter, add this converter into the container.
        if (!mConverterContainer.contains(converter))    mConverterContainer.add(converter);

        ((KLineDataAgent) converter).setHistDataFinished(closeOnly);
        return true;
    }

    public boolean setKLineVolumePrice(IndicatorType modelID, double volumePrice) {

        DataConverter converter = findConverter(modelID);
        if (converter == null) {
            if (AppDebug.isDebuggable()) logger.debug("setKLineVolumePrice : no such converter (mid = {})." + modelID);
            return false;
        }

        // Check if converter container doesn't contain this converter, add this converter into the container.
        if (!mConverterContainer.contains(converter))    mConverterContainer.add(converter);

        ((KLineDataAgent) converter).setQuoteVolumePrice(volumePrice);
        return true;
    }

    public boolean setKLineTADataDBMerged(IndicatorType modelID,
                                          boolean bMerged) {

        DataConverter converter = findConverter(modelID);
        if (converter == null) {
            if (AppDebug.isDebuggable()) logger.debug("setKLineTADataDBMerged : no such converter (mid = {})." + modelID);
            return false;
        }

        // Check if converter container doesn't contain this converter, add this converter into the container.
        if (!mConverterContainer.contains(converter))    mConverterContainer.add(converter);

        ((KLineDataAgent) converter).setTADataDBMerged(bMerged);
        return true;
    }

    /**
     * Only stores the frequency. It affects the next update or alignment call and does not clear
     * any data.
     */
    public void setFreq(FreqType freq) {
        mFreq = freq;
    }

    /**
     * Changing the symbol always clears all data through reset, even when the new ID equals the
     * old one.
     */
    public void setSymbolID(String symbolID)  {
        mSymbolID = symbolID;
        reset();
    }

    public void setTADataConvertCallback(TADataConvertCallback event) {
        mTADataConvertEventCallback = event;
    }

    public void setKLineDataCallback(KLineDataCallback event) {
        mKLineDataEventCallback = event;
    }

    public boolean isIndexModelID(IndicatorType modelID) {

        if (modelID.isIndexType())     return true;

        return false;
    }

    public boolean isDataModelID(IndicatorType modelID) {
        if (modelID.isDataType())   return true;

        return false;
    }

    /**
     * Uses getOrCreateConverter with the parameter, so an MA request can replace the current MA
     * converter when the MA type changes. Needs the K-Line agent to exist already.
     */
    public boolean createIndexConverter(IndicatorType modelID, TAParam param) {

        DataConverter converter = getOrCreateConverter(modelID, param);
        if (converter == null) {
            if (AppDebug.isDebuggable()) logger.debug("createIndexConverter : no such converter.");
            return false;
        }

        // Check if converter container doesn't contain this converter, add this converter into the container.
        if (!mConverterContainer.contains(converter))    mConverterContainer.add(converter);

        if (DataConverter.ConverterType.CONVERTER_INDEX != converter.getConverterType()) {
            if (AppDebug.isDebuggable())    logger.debug("createIndexConverter : not a Index type");
            return false;
        }

        // Check if K Line information exists.
        if (mTA_KLine == null) {
            if (AppDebug.isDebuggable())    logger.debug("createIndexConverter : must have KLine information to create Index converter.");
            return false;
        }

        // The parameter and the K-Line agent are set before markConvertReady, and the update
        // ranges sent to the callback are read after it.
        ConverterBase indexConverter = (ConverterBase) converter;
        indexConverter.setParam(param);
        indexConverter.setKLineInfo(mTA_KLine);
        indexConverter.markConvertReady();

        // Returns false without notifying if the converter's model ID no longer matches the
        // request once it is marked ready.
        if (modelID != indexConverter.getModelID())    return false;

        if (mTADataConvertEventCallback != null) {
            int iHistUpdateStart = indexConverter.getHistUpdateStart();
            int iHistUpdateEnd   = indexConverter.getHistUpdateEnd();
            int iRTUpdateStart   = indexConverter.getRTUpdateStart();
            int iRTUpdateEnd     = indexConverter.getRTUpdateEnd();
            int iRTAddStart      = indexConverter.getRTAddStart();
            int iRTAddEnd        = indexConverter.getRTAddEnd();

            mTADataConvertEventCallback.onTADataUpdated(modelID, iHistUpdateStart, iHistUpdateEnd, iRTUpdateStart, iRTUpdateEnd, iRTAddStart, iRTAddEnd);
        }
        return true;
    }

    /**
     * Clears the converter's contents and unregisters it, but the holder field keeps the object,
     * so a later lookup with the same ID returns this same converter. Clearing a data converter
     * also restores the K-Line state flags, so the next isTADataChanged reports a change while a
     * K-Line agent exists.
     */
    public boolean clearConverter(IndicatorType modelID) {

        // The lookup can create a converter that did not exist, only for it to be cleared.
        DataConverter converter = findConverter(modelID);
        if (converter == null) {
            if (AppDebug.isDebuggable()) logger.debug("clearConverter : no such converter.");
            return false;
        }

        converter.clear3();

        if ( converter.getConverterType() == DataConverter.ConverterType.CONVERTER_DATA ) {
            resetKLineState();
        }

        // remove converter if exist in converter container
        if (mConverterContainer.contains(converter))    mConverterContainer.remove(converter);

        return true;
    }

    /**
     * Checks the ID last passed to convertKLine; after reset that ID is MID_None.
     */
    public boolean isCurrentKLineConverterReady() {

        if (mCurrentKLineModelID.isValid() == false)    return false;

        return isConverterReady(mCurrentKLineModelID);
    }

    /**
     * Reads the K-Line field directly instead of through findConverter, so it never creates an
     * agent or changes its model ID. Returns null when the agent carries a different ID, because
     * it was built or last stamped for another request.
     */
    public ArrayList<PriceBar> getKLineItems(IndicatorType modelID, int iMaxItem, int iLowIndex) {

        if (modelID.isKLine() == false) { return null; }
        if (mTA_KLine == null) { return null; }
        KLineDataAgent kLineDataAgent = (KLineDataAgent) mTA_KLine;
        IndicatorType agentMID = kLineDataAgent.getModelID();
        if (agentMID != modelID) { return null; }
        return kLineDataAgent.getHistData(modelID, iMaxItem, iLowIndex);
    }

    /**
     * Only K-Line IDs are accepted and any other ID throws. Returns the converter's object count,
     * or 0 when no converter is found.
     */
    public int getConverterState(IndicatorType modelID) {

        if (!modelID.isKLine()) {
            throw new RuntimeException("mid(" + modelID.getMid() + ") is not KLine model ID.");
        }

        DataConverter converter = findConverter(modelID);
        if (converter == null) {
            return 0;
        }
        return converter.getObjectCount();
    }

    /**
     * This method and getConverterIndex both return 0 when no converter matches, so a 0 does not
     * tell a missing converter from an empty one.
     */
    public int getConverterValue(IndicatorType modelID, int iPacketIndex) {
        DataConverter converter = findConverter(modelID);
        if (converter == null) {
            return 0;
        }
        return converter.getObjectCountFor(iPacketIndex);
    }

    public int getConverterIndex(IndicatorType modelID, int iPacketIndex) {
        DataConverter converter = findConverter(modelID);
        if (converter == null) {
            return 0;
        }
        return converter.getItemCountFor(iPacketIndex);
    }

    /**
     * Returns the converter's own result from setConvertReady, or false when no converter exists.
     */
    public boolean applyConverterFlag(IndicatorType modelID, boolean bApply) {
        DataConverter converter = findConverter(modelID);
        if ( converter == null ) { return false; }
        return converter.setConvertReady(bApply);
    }

    /**
     * Passes the data index first and the item index second to getValueAt. Returns
     * DataConverter.ERROR_VALUE when no converter matches.
     */
    public double getConverterPrice(IndicatorType modelID, int iItemIndex, int iDataIndex) {
        DataConverter converter = findConverter(modelID);
        if (converter == null) {
            return DataConverter.ERROR_VALUE;
        }
        return converter.getValueAt(iDataIndex, iItemIndex);
    }

    public boolean isConverterReady(IndicatorType modelID) {
        DataConverter converter = findConverter(modelID);
        if (converter == null) { return false; }
        return converter.isConvertReady();
    }

    /**
     * Does the same flag reset as reset() without touching data or converters; setting the
     * first-fetch flag makes isTADataChanged return true again.
     */
    public void resetKLineState() {
        setFirstGetTAData(true);
        mbLastTimeKLineReadyExistInDB = false;
        mbAlignTADataWithKLine        = false;
    }

    public void setFirstGetTAData(boolean bValue) {
        mbFirstGetTAData = bValue;
    }

    /**
     * Gives the collected historical quotes to the K-Line agent, marks it ready, and sends the
     * agent's update ranges through KLineDataCallback. Returns false when the ID is not K-Line, no
     * converter exists, the converter is not K-Line type, or the ack date check for the current
     * symbol fails.
     */
    public boolean convertKLine(IndicatorType modelID) {

        if (modelID.isKLine() == false) {
            return false;
        }

        // Recorded before the lookup, so even a failed conversion changes which ID
        // isCurrentKLineConverterReady checks.
        mCurrentKLineModelID = modelID;

        DataConverter converter = findConverter(modelID);
        if (converter == null) {
            if (AppDebug.isDebuggable()) logger.debug("convertKLine : no such converter.");
            return false;
        }

        // Check if converter container doesn't contain this converter, add this converter into the container.
        if (!mConverterContainer.contains(converter))    mConverterContainer.add(converter);

        if (DataConverter.ConverterType.CONVERTER_KLINE == converter.getConverterType()) {
            KLineDataAgent kLineDataAgent = (KLineDataAgent) converter;
            kLineDataAgent.setHistItems(mHistItems);

            // When this check fails, the agent has already received the history but is not marked
            // ready, and no callback runs.
            boolean bCheckAck = kLineDataAgent.checkAckDate(mSymbolID);
            if (!bCheckAck) return false;

            converter.markConvertReady();
            // 確保前後取得的converter是同一個
            if (mCurrentKLineModelID != converter.getModelID()) {
                return false;
            }

            if (mKLineDataEventCallback != null) {
                int iHistUpdateStart = kLineDataAgent.getHistUpdateStart();
                int iHistUpdateEnd   = kLineDataAgent.getHistUpdateEnd();
                int iRTUpdateStart   = kLineDataAgent.getRTUpdateStart();
                int iRTUpdateEnd     = kLineDataAgent.getRTUpdateEnd();
                int iRTAddStart      = kLineDataAgent.getRTAddStart();
                int iRTAddEnd        = kLineDataAgent.getRTAddEnd();

                mKLineDataEventCallback.onKLineDataUpdated(iHistUpdateStart, iHistUpdateEnd, iRTUpdateStart, iRTUpdateEnd, iRTAddStart, iRTAddEnd);
            }
            return true;
        }

        return false;
    }

    /**
     * Data converters are found without a parameter, so they are created on first use but never
     * swapped by parameter; the parameter only reaches them through setParam below. Needs the
     * K-Line agent to exist already.
     */
    public boolean createDataConverter(int iSubChartHandle,
                                       IndicatorType modelID,
                                       TAParam param,
                                       MarketType st) {
        DataConverter converter = findConverter(modelID);
        if (converter == null) {
            if (AppDebug.isDebuggable()) logger.debug("createDataConverter : no such converter.");
            return false;
        }

        // Check if converter container doesn't contain this converter, add this converter into the container.
        if (!mConverterContainer.contains(converter))    mConverterContainer.add(converter);

        if (DataConverter.ConverterType.CONVERTER_DATA != converter.getConverterType()) {
            if (AppDebug.isDebuggable())    logger.debug("createDataConverter : not a Index type");
            return false;
        }

        // Check if K Line information exists.
        if (mTA_KLine == null) {
            if (AppDebug.isDebuggable())    logger.debug("createDataConverter : must have KLine information to create data converter.");
            return false;
        }

        // 不要預設alignWithKLine()，而是要在這邊執行檢查
        if (!mbAlignTADataWithKLine)    alignTADataWithKLine(iSubChartHandle);

        TADataConverter dataConverter = (TADataConverter) converter;
        dataConverter.setParam(param);
        dataConverter.setKLineInfo(mTA_KLine);
        // Passes the list object held in the map for this handle, after any trimming done by the
        // alignment step above.
        dataConverter.setTAItems(mSubChartTAItems.get(iSubChartHandle));
        dataConverter.setST(st);
        dataConverter.setSymbolID(mSymbolID);
        dataConverter.markConvertReady();

        // As in createIndexConverter, a model ID that no longer matches after marking ready ends
        // the call without a callback.
        if (modelID != dataConverter.getModelID())    return false;

        if (mTADataConvertEventCallback != null) {
            int iHistUpdateStart = dataConverter.getHistUpdateStart();
            int iHistUpdateEnd   = dataConverter.getHistUpdateEnd();
            int iRTUpdateStart   = dataConverter.getRTUpdateStart();
            int iRTUpdateEnd     = dataConverter.getRTUpdateEnd();
            int iRTAddStart      = dataConverter.getRTAddStart();
            int iRTAddEnd        = dataConverter.getRTAddEnd();

            mTADataConvertEventCallback.onTADataUpdated(modelID, iHistUpdateStart, iHistUpdateEnd, iRTUpdateStart, iRTUpdateEnd, iRTAddStart, iRTAddEnd);
        }
        return true;
    }

    /**
     * Intraday means a frequency value in the inclusive range from MIN_1 to MIN_60; any value
     * outside that range counts as not intraday.
     */
    public boolean isIntradayFreq(FreqType freq) {
        return ( (freq.getValue() >= FreqType.MIN_1.getValue()) && (freq.getValue() <= FreqType.MIN_60.getValue()) );
    }

    /**
     * Returns false when no K-Line agent exists and true while the first-fetch flag is set.
     * Otherwise it returns true only when the agent's real-time-in-DB state differs from the state
     * seen at the previous check. Example: the previous state is false and the agent now reports
     * true, so the state becomes true and true is returned; the next call with true again returns
     * false.
     */
    public boolean isTADataChanged() {

        if (mTA_KLine == null)  return false;
        // This early return skips the state update below, so the first comparison after the flag
        // is cleared is made against the value last stored.
        if (mbFirstGetTAData)   return true;

        boolean bNewKLineDataInDB = ((KLineDataAgent) mTA_KLine).isRTInfoExistInDB();

        boolean bDataChanged = false;

        // OnLine KLine->Offline KLine
        if ((mbLastTimeKLineReadyExistInDB == true) && (bNewKLineDataInDB == false)) {
            mbLastTimeKLineReadyExistInDB = bNewKLineDataInDB;
            bDataChanged = true;
        }

        // Offline KLine->OnLine KLine
        if ((mbLastTimeKLineReadyExistInDB == false) && (bNewKLineDataInDB == true)) {
            mbLastTimeKLineReadyExistInDB = bNewKLineDataInDB;
            bDataChanged = true;
        }

        // mbFirstGetTAData is already false here because of the early return above, so the result
        // equals bDataChanged.
        return (mbFirstGetTAData || bDataChanged);
    }

    // ===== Private Methods =====
    private DataConverter findConverter(IndicatorType modelID) {
        // The lookup goes through getOrCreateConverter, so a missing converter is created here.
        // With a null parameter, the MA case returns the current MA converter unchanged, which may
        // be null.
        return getOrCreateConverter(modelID, null);
    }

    /**
     * Maps the numeric model ID to a holder field, creates the converter on first use, and stamps
     * the requested model ID on whatever it returns. Unknown numbers give null, and so do K-Line
     * numbers whose ID does not report isKLine.
     */
    private DataConverter getOrCreateConverter(IndicatorType modelID, TAParam param) {
        DataConverter converter = null;
        switch (modelID.getMid()) {
            // Example: asking for ID 3 when the agent was first built for ID 1 returns the same
            // PrependRtItemConverter, now stamped with ID 3. The K-Line class only changes after
            // releaseConverters sets the field to null.
            case 1:
            case 4:
                if (modelID.isKLine()) {
                    if (mTA_KLine == null)  mTA_KLine = new PrependRtItemConverter();
                    converter = mTA_KLine;
                }
                break;
            case 2:
            case 5:
                if (modelID.isKLine()) {
                    if (mTA_KLine == null)  mTA_KLine = new WeeklyRealTimeMerger();
                    converter = mTA_KLine;
                }
                break;
            case 3:
            case 6:
                if (modelID.isKLine()) {
                    if (mTA_KLine == null)  mTA_KLine = new DailyKLineMergeConverter();
                    converter = mTA_KLine;
                }
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                if (modelID.isKLine()) {
                    if (mTA_KLine == null)  mTA_KLine = new MinKLineConverter();
                    converter = mTA_KLine;
                }
                break;

            // Index Data
            case 101 : {
                // An existing MA converter whose MA type differs from the requested one is discarded.
                // Without a param, the current MA converter is returned as is.

                if (param == null) {
                    converter = mTA_MA;
                    break;
                }

                // The cast needs any parameter passed with ID 101 to be a TAParam_MA.
                TAParam_MA nextParam = (TAParam_MA) param;
                TAParam_MA.MA_TYPE maTypeNext = nextParam.mMAType;
                DataConverter currentConverter = mTA_MA;

                // A current converter with no parameter is also discarded, because its MA type
                // cannot be compared.
                if (currentConverter != null) {
                    TAParam_MA curParam = (TAParam_MA) currentConverter.getParam();
                    if (curParam != null) {
                        TAParam_MA.MA_TYPE maTypeCur = curParam.mMAType;
                        if (maTypeCur != maTypeNext) {
                            mTA_MA.clear3();
                            mTA_MA = null;
                        }
                    } else {
                        mTA_MA.clear3();
                        mTA_MA = null;
                    }
                }

                if (mTA_MA == null) {
                    // SMA and EMA each get their own class; WMA and any other type leave mTA_MA
                    // null, so null is returned for them.
                    if (TAParam_MA.MA_TYPE.SMA == maTypeNext) {
                        mTA_MA = new MovingAverageConvert();
                    } else if (TAParam_MA.MA_TYPE.EMA == maTypeNext) {
                        mTA_MA = new MovingAverageConverter();
                    } else if (TAParam_MA.MA_TYPE.WMA == maTypeNext) {
                        if (AppDebug.isDebuggable()) logger.debug("getTADataConverter, error MA type now, no WMA converter.");
                        mTA_MA = null;
                    } else {
                        if (AppDebug.isDebuggable()) logger.debug("getTADataConverter, error MA type");
                        mTA_MA = null;
                    }
                }
                converter = mTA_MA;
                break;
            }
            case 102 :
                if (mTA_Alligator == null)      mTA_Alligator = new AlligatorConverter();
                converter = mTA_Alligator;
                break;
            case 103 :
                if (mTA_CDP == null)            mTA_CDP = new CdpConverter();
                converter = mTA_CDP;
                break;
            case 104 :
                if (mTA_MAChannel == null)      mTA_MAChannel = new MAChannelConverter();
                converter = mTA_MAChannel;
                break;
            case 105 :
                if (mTA_BBand == null)          mTA_BBand = new BBandConverter();
                converter = mTA_BBand;
                break;
            case 106 :
                if (mTA_SAR == null)            mTA_SAR = new ParabolicSarConvert();
                converter = mTA_SAR;
                break;

            // Normal Data
            case 201 :

                if (mTA_Volume == null)   mTA_Volume = new VolumeMaConverter();
                converter = mTA_Volume;
                break;
            case 202 :

                if (mTA_CCI == null)      mTA_CCI = new CciConverter();
                converter = mTA_CCI;
                break;
            case 203 :
                if (mTA_DMI == null)      mTA_DMI = new DmiCalculator();
                converter = mTA_DMI;
                break;
            case 204 :
                if (mTA_KD == null)       mTA_KD = new KDConverter();
                converter = mTA_KD;
                break;
            case 205 :
                if (mTA_KDJ == null)      mTA_KDJ = new KDJDataAgent();
                converter = mTA_KDJ;
                break;
            case 206 :
                if (mTA_MACD == null)     mTA_MACD = new MACDConverter();
                converter = mTA_MACD;
                break;
            case 207 :
                if (mTA_RSI == null)      mTA_RSI = new RSIDataConverter();
                converter = mTA_RSI;
                break;
            case 208 :
                if (mTA_FastKD == null)   mTA_FastKD = new FastKdConverter();
                converter = mTA_FastKD;
                break;
            case 209 :
                if (mTA_PSY == null)      mTA_PSY = new PsyData();
                converter = mTA_PSY;
                break;
            case 210 :
                if (mTA_William == null)  mTA_William = new WilliamConverter();
                converter = mTA_William;
                break;
            case 211 :
                if (mTA_Bias == null)     mTA_Bias = new BiasConverter();
                converter = mTA_Bias;
                break;
            case 212 :
                if (mTA_OI == null)       mTA_OI = new ScaledQuantityAgent();
                converter = mTA_OI;
                break;
            case 213 :
                if (mTA_Value == null)    mTA_Value = new ValueLineConverter();
                converter = mTA_Value;
                break;
            case 214 :
                if (mTA_MarginLong == null)
                    mTA_MarginLong = new ScaledQuantityAgent();
                converter = mTA_MarginLong;
                break;
            case 215 :
                if (mTA_MarginShort == null)
                    mTA_MarginShort = new QuantityAgent();
                converter = mTA_MarginShort;
                break;
            case 216 :
                if (mTA_MarginSLRatio == null)
                    mTA_MarginSLRatio = new SourceRatioAgent();
                converter = mTA_MarginSLRatio;
                break;
            case 217 :
                if (mTA_MarginDayTrade == null)
                    mTA_MarginDayTrade = new DayTradeRatioAgent();
                converter = mTA_MarginDayTrade;
                break;
            case 218 :
                if (mTA_MarginLongRatio == null)
                    mTA_MarginLongRatio = new RatioAgent();
                converter = mTA_MarginLongRatio;
                break;
            // IDs 219 to 222 each get a separate SaleHoldingConverter, and 223 to 226 each get a
            // separate RatioConverter2, so one institution's data never overwrites another's.
            case 219 :
                if (mTA_InstitutionForeign == null)      mTA_InstitutionForeign = new SaleHoldingConverter();
                converter = mTA_InstitutionForeign;
                break;
            case 220 :
                if (mTA_InstitutionTrust == null)        mTA_InstitutionTrust = new SaleHoldingConverter();
                converter = mTA_InstitutionTrust;
                break;
            case 221 :
                if (mTA_InstitutionDealers == null)      mTA_InstitutionDealers = new SaleHoldingConverter();
                converter = mTA_InstitutionDealers;
                break;
            case 222 :
                if (mTA_InstitutionLegalPerson == null)  mTA_InstitutionLegalPerson = new SaleHoldingConverter();
                converter = mTA_InstitutionLegalPerson;
                break;
            case 223 :
                if (mTA_InstitutionForeignRatio == null)
                    mTA_InstitutionForeignRatio = new RatioConverter2();
                converter = mTA_InstitutionForeignRatio;
                break;
            case 224 :
                if (mTA_InstitutionTrustRatio == null)
                    mTA_InstitutionTrustRatio = new RatioConverter2();
                converter = mTA_InstitutionTrustRatio;
                break;
            case 225 :
                if (mTA_InstitutionDealersRatio == null)
                    mTA_InstitutionDealersRatio = new RatioConverter2();
                converter = mTA_InstitutionDealersRatio;
                break;
            case 226 :
                if (mTA_InstitutionLegalPersonRatio == null)
                    mTA_InstitutionLegalPersonRatio = new RatioConverter2();
                converter = mTA_InstitutionLegalPersonRatio;
                break;

            case 227 :
                if (mTA_MTM == null)         mTA_MTM = new MtmConverter();
                converter = mTA_MTM;
                break;
            case 228 :
                if (mTA_RC == null)          mTA_RC = new RCDataConverter();
                converter = mTA_RC;
                break;
            case 229 :
                if (mTA_ADI == null)         mTA_ADI = new AdiConverter();
                converter = mTA_ADI;
                break;
            case 230 :
                if (mTA_AR == null)          mTA_AR = new ArConverter();
                converter = mTA_AR;
                break;
            case 231 :
                if (mTA_BR == null)          mTA_BR = new BRConverter();
                converter = mTA_BR;
                break;

            case 232:
                if (mTA_BBandWidth == null)   mTA_BBandWidth = new BBandWidthCalc();
                converter = mTA_BBandWidth;
                break;
            case 233:
                if (mTA_PercentB == null)     mTA_PercentB = new PercentBData();
                converter = mTA_PercentB;
                break;

            case 234:
                if (mTA_OBV == null)          mTA_OBV = new ObvConverter();
                converter = mTA_OBV;
                break;
            case 235:
                if (mTA_VR == null)           mTA_VR = new VRConverter();
                converter = mTA_VR;
                break;
            case 236:
                if (mTA_EMV == null)          mTA_EMV = new EmvConverter();
                converter = mTA_EMV;
                break;
            case 237:
                if (mTA_NVI == null)          mTA_NVI = new NVIConverter();
                converter = mTA_NVI;
                break;
            case 238:
                if (mTA_PVI == null)          mTA_PVI = new PviData();
                converter = mTA_PVI;
                break;

            case 239:
                if (mTA_VAOsc == null)        mTA_VAOsc = new VAOscConverter();
                converter = mTA_VAOsc;
                break;

            case 240 :
                if (mTA_MonthlyIncome == null)
                    mTA_MonthlyIncome = new TAIncomeRatioConverter();
                converter = mTA_MonthlyIncome;
                break;
            case 241 :
                if (mTA_Top3CorpSize == null)
                    mTA_Top3CorpSize = new BuySellDiffExtendedConverter();
                converter = mTA_Top3CorpSize;
                break;
            case 242 :
                if (mTA_Top3CorpOI == null)
                    mTA_Top3CorpOI = new BuySellDiffBasicConverter();
                converter = mTA_Top3CorpOI;
                break;
            case 243 :
                if (mTA_ShareHoldingMajor == null)
                    mTA_ShareHoldingMajor = new ShareHoldingMajorConverter();
                converter = mTA_ShareHoldingMajor;
                break;
            case 244 :
                if (mTA_ShareHoldingRetail == null)
                    mTA_ShareHoldingRetail = new ShareHoldingRetailConverter();
                converter = mTA_ShareHoldingRetail;
                break;
            case 245 :
                if (mTA_BranchesOfTrading == null)
                    mTA_BranchesOfTrading = new ValueConverter();
                converter = mTA_BranchesOfTrading;
                break;
            case 246 :
                if (mTA_LargeTrans == null)
                    mTA_LargeTrans = new NetBuySellDataAgent();
                converter = mTA_LargeTrans;
                break;
            case 247 :
                if (mTA_DistriIndex == null)
                    mTA_DistriIndex = new DistriIndexMaConverter();
                converter = mTA_DistriIndex;
                break;
            case 248 :
                if (mTA_OBBSAmount == null)
                    mTA_OBBSAmount = new NetBuySellConverter();
                converter = mTA_OBBSAmount;
                break;
            case 249 :
                if (mTA_StockDayTrade == null)
                    mTA_StockDayTrade = new StockDayTradeConverter();
                converter = mTA_StockDayTrade;
                break;
            case 250 :
                if (mTA_BearishUse == null)
                    mTA_BearishUse = new RatioConverter();
                converter = mTA_BearishUse;
                break;
        }

        // Applied on every lookup, so the shared K-Line agent always carries the model ID of the
        // latest request.
        if (converter != null)
            converter.setModelID(modelID);

        return converter;
    }

    /**
     * The K-Line field is set to null so that the next K-Line request builds a fresh agent of the
     * class matching its ID. The other holder fields keep their cleared objects and reuse them.
     */
    private void releaseConverters() {

        if (mTA_KLine != null) {
            mTA_KLine.clear3();
            mTA_KLine = null;
        }

        for (int i=0; i<mConverterContainer.size(); i++) {
            mConverterContainer.get(i).clear3();
        }

        mConverterContainer.clear();

        // Makes isCurrentKLineConverterReady test MID_None until convertKLine runs again.
        mCurrentKLineModelID = IndicatorType.MID_None;
    }

    /**
     * compare two date strings (yyyyMMdd): lhs ~ rhs
     * @param lhs date for comparison
     * @param rhs date for comparison
     * @return <i>0</i> if both are the same date or a date cannot be parsed
     *         <i>>0</i> if rhs is later than lhs
     *         <i><0</i> if rhs is earlier than lhs
     */
    private int compareDates(String lhs, String rhs) {
        String strFormat = "yyyyMMdd";
        // Both strings are parsed with the yyyyMMdd format from DateUtils, so values in any other
        // layout fail to parse and compare as equal.
        SimpleDateFormat format = DateUtils.getFormat(strFormat);

        StringBuilder strBuilderLhs = new StringBuilder();
        StringBuilder strBuilderRhs = new StringBuilder();
        strBuilderLhs.append(lhs);
        strBuilderRhs.append(rhs);

        Date dateLhs = new Date();
        Date dateRhs = new Date();
        try {
            dateLhs = format.parse(strBuilderLhs.toString());
            dateRhs = format.parse(strBuilderRhs.toString());
        } catch (Exception e) {
            if (AppDebug.isDebuggable())    logger.debug("compareDates exception : ", e.toString());
            return 0;
        }
        return dateRhs.compareTo(dateLhs);
    }

    /**
     * Logs at debug level whenever items are still present, regardless of AppDebug, and then
     * empties the history.
     */
    public void clearHistItems() {
        if( mHistItems != null ) {
            if( mHistItems.size() > 0 ) {
                logger.debug("<TA>TADAConverterManager-There are items in mHistItems when clearHistItem.");
            }
            mHistItems.clear();
        }
    }

    /**
     * Handles at or beyond the map size return 0. A negative handle finds no entry and also
     * returns 0.
     */
    public int getSubChartItemCount(int iSubChartHandle)
    {
        if (mSubChartTAItems.size()<=iSubChartHandle){
            return 0;
        }

        ArrayList<DataPoint> subChartItems = mSubChartTAItems.get(iSubChartHandle);
        return subChartItems!=null ? subChartItems.size() : 0;
    }

    /**
     * Receives the six update-range values read from an index or data converter right after it is
     * marked ready in createIndexConverter or createDataConverter.
     */
    public interface TADataConvertCallback {
        void onTADataUpdated(IndicatorType modelID,
                             final int histUpdateStart,
                             final int histUpdateEnd,
                             final int rTUpdateStart,
                             final int rTUpdateEnd,
                             final int rTAddStart,
                             final int rTAddEnd);
    }

    /**
     * Carries the same six ranges for the K-Line agent; it is sent from convertKLine and has no
     * model ID, since only one K-Line agent exists.
     */
    public interface KLineDataCallback {
        void onKLineDataUpdated(final int histUpdateStart,
                                final int histUpdateEnd,
                                final int rTUpdateStart,
                                final int rTUpdateEnd,
                                final int rTAddStart,
                                final int rTAddEnd);
    }

}
