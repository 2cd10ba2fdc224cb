/*
 * Sits between a TADataAgent and a UI client, tracking the window of bars the UI has asked for and
 * passing results back through an Android Handler. The constructor builds the agent and registers
 * this object as its callback, so agent results arrive in onItemsUpdated, onStatusChanged and
 * onRequestResult. The first two adjust or forward data and post messages, and the handler then
 * calls the client Callback on its own looper thread. isEnabled advances the window by the request
 * count, either from cached bars or by asking the agent for more history. setStringParam or
 * setDataListener must run before the range checks, since they set the current frequency and
 * K-line model those checks read.
 */
package com.garnebex.djtamodule.dataagent;

import android.os.Handler;
import android.os.Message;

import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djtamodule.dataagent.data.ITADataAgent;
import com.garnebex.djtamodule.dataagent.data.ITADataAgentCallback;
import com.garnebex.djtamodule.dataagent.data.ChartConfig;
import com.garnebex.djtamodule.dataagent.data.TADataAgent;

import app.chart2.IndicatorType;
import app.chart2.PriceBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TADataAgentWrapper
        implements ITADataAgentWrapper, ITADataAgentCallback {

    /**
     * Message codes for mHandler; each one maps to one case in MessageHandler.handleMessage.
     */
    private static final int MESSAGE_UPDATE_CURRENT_STATUS = 1;
    private static final int MESSAGE_REQUEST_DATA = 2;
    private static final int MESSAGE_SYMBOL_INFO_READY = 3;
    private static final int MESSAGE_DATA_UPDATE = 4;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * wrapper, so the client Callback calls made here run on that thread.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StockDetail stockInfo;
            switch (msg.what) {
                case MESSAGE_UPDATE_CURRENT_STATUS:
                    updateCurrentStatus();
                    break;
                case MESSAGE_REQUEST_DATA:
                    // Calls the agent's own isEnabled, not this wrapper's, so the window is not
                    // advanced here; the return value is ignored.
                    mTADataAgent.isEnabled();
                    break;
                case MESSAGE_SYMBOL_INFO_READY:
                    stockInfo = (StockDetail) msg.obj;
                    if (mCallback != null) {
                        mCallback.onDataReady(stockInfo);
                    }
                    break;
                case MESSAGE_DATA_UPDATE:
                    // Both senders of MESSAGE_DATA_UPDATE, updateCurrentStatus and onItemsUpdated,
                    // attach a List of UpdateStatus, which makes this unchecked cast hold.
                    List<ITADataAgentCallback.UpdateStatus> updateStatusList = (List<ITADataAgentCallback.UpdateStatus>) msg.obj;
                    if (mCallback != null) {
                        mCallback.onConvertReady(updateStatusList);
                    }
                    break;
            }
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(TADataAgentWrapper.class);
    /**
     * Number of bars each isEnabled call adds past the current window end; set by the constructor
     * and by setRequestCount.
     */
    private int REQUEST_COUNT;
    /**
     * Codes cleared when the frequency changes; MESSAGE_SYMBOL_INFO_READY is left out, so a queued
     * stock detail is still delivered.
     */
    private static final int[] MESSAGE_ARRAY = new int[]{MESSAGE_UPDATE_CURRENT_STATUS, MESSAGE_REQUEST_DATA, MESSAGE_DATA_UPDATE};

    private ITADataAgent mTADataAgent;
    /**
     * Current frequency paired with its K-line model from the agent; null until resetFrequency
     * runs.
     */
    private Pair2<FreqType, IndicatorType> mCurrentFreq;
    /**
     * Window of bar indexes the UI has requested, as (start, end); reset to (0, 0) on each
     * frequency change.
     */
    private Pair2<Integer, Integer> mUIRequestRange = Pair2.of(0, 0);
    private ITADataAgentWrapper.Callback mCallback;
    private MessageHandler mHandler = new MessageHandler();

    private String mSymbolID = null;

    public TADataAgentWrapper(DataManager dataManager, SystemStatus systemStatus, int requestCount, ITADataAgentWrapper.Callback callback) {
        // The agent must exist before setConverter and setCallback, since both delegate to it;
        // setCallback(this) routes agent events into this wrapper, while the client callback is
        // kept separately in mCallback.
        mTADataAgent = new TADataAgent();
        setConverter(dataManager, systemStatus);
        setCallback(this);
        mCallback = callback;
        setRequestCount(requestCount);
    }

    @Override
    public void setRequestCount(int newCount) {
        REQUEST_COUNT = newCount;
    }

    @Override
    public boolean isDataComplete() {
        // True when the window end has reached the last K-line index and the agent reports its
        // data ready; with 200 bars, for example, the end must be at least 199.
        return mUIRequestRange.second >= mTADataAgent.getCount(mCurrentFreq.second) - 1 && mTADataAgent.isDataReady();
    }

    @Override
    public IndicatorType getCurrentModelID() {
        if (mCurrentFreq != null)
            return mCurrentFreq.second;

        return null;
    }

    @Override
    public void scheduleStatusUpdate() {
        sendUpdateStatusMessage();
    }

    @Override
    public void setRequestRange(int start, int end) {
        mUIRequestRange = Pair2.of(start, end);
    }

    @Override
    public void setRequestStart(int start) {
        mUIRequestRange = Pair2.of(start, mUIRequestRange.second);
    }

    private void sendUpdateStatusMessage() {
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_CURRENT_STATUS);
    }

    private void sendRequestDataMessage() {
        mHandler.sendEmptyMessage(MESSAGE_REQUEST_DATA);
    }

    /**
     * Starts the new frequency from an empty window and drops queued status, request and data
     * messages, so work queued for the old window does not run.
     */
    private void resetFrequency(FreqType freqType) {
        mUIRequestRange = Pair2.of(0, 0);
        mCurrentFreq = Pair2.of(freqType, mTADataAgent.getKLineModelID(freqType));
        removePendingMessages();
    }

    private void removePendingMessages() {
        for (int message : MESSAGE_ARRAY) {
            if (mHandler.hasMessages(message))
                mHandler.removeMessages(message);
        }
    }

    @Override
    public String getSymbolID() {
        return mSymbolID;
    }

    @Override
    public void setStringParam(String symbolID, FreqType freqType) {
        logger.info("<TA>setSymbol: symbolId=({}), freq=({})", symbolID, freqType);
        resetFrequency(freqType);

        mSymbolID = symbolID;
        mTADataAgent.setStringParam(symbolID, freqType);
    }

    @Override
    public void setCallback(ITADataAgentCallback callback) {
        mTADataAgent.setCallback(callback);
    }

    @Override
    public void setDataListener(FreqType freqType) {
        logger.info("<TA>setFreqType: freq=({})", freqType);
        resetFrequency(freqType);
        mTADataAgent.setDataListener(freqType);
    }

    @Override
    public boolean isEnabled() {
        logger.info("<TA>requestHistoryData:isDataFinish({}), (start, end) = ({},{})", mTADataAgent.isDataReady(), mUIRequestRange.first, mUIRequestRange.second);
        // Proposes the next window, running from the current end to end plus REQUEST_COUNT; a
        // window of (0, 0) with a count of 100 gives (0, 100).
        Pair2<Integer, Integer> newRange = Pair2.of(mUIRequestRange.second, mUIRequestRange.second + REQUEST_COUNT);
        // The cache already holds a bar past the new end, so the window is accepted at once and a
        // status update is posted.
        if (isInRange(mCurrentFreq.second, newRange.second)) {  // full-filled in cache
            mUIRequestRange = newRange;
            sendUpdateStatusMessage();
            return true;
        } else if (!mTADataAgent.isDataReady()) {  // request history


            // History is still loading, so the window is taken and the agent's isEnabled sends the
            // request; its result is returned.
            mUIRequestRange = newRange;
            logger.info("<TA>requestHistoryData:send request (start, end) = ({},{})", newRange.first, mUIRequestRange.second);
            return mTADataAgent.isEnabled();
        } else { // remaining data in cache
            int kLineCount = mTADataAgent.getCount(mCurrentFreq.second);

            // Data is complete but shorter than the window. If the new window starts inside the
            // cache, its end is clipped to the last bar: with 60 bars, (0, 100) becomes (0, 59). A
            // window starting at or past the bar count leaves the range unchanged and returns
            // false.
            if (newRange.first < kLineCount && newRange.second >= kLineCount) {
                mUIRequestRange = Pair2.of(newRange.first, kLineCount - 1);
                logger.info("<TA>requestHistoryData:sendUpdateCurrentStatusMessage, kLineCount({}), (start, end) = ({},{})", kLineCount, mUIRequestRange.first, mUIRequestRange.second);
                sendUpdateStatusMessage();
                return true;
            }
        }

        return false;
    }

    @Override
    public void setUpdateStatus(ChartConfig param) {
        logger.info("<TA>addApplyModelID, param=({})", param);
        mTADataAgent.setUpdateStatus(param);
    }

    @Override
    public void setTimeSeries(IndicatorType timeSeres) {
        mTADataAgent.setTimeSeries(timeSeres);
    }

    @Override
    public boolean isRunning() {

        // The status list is turned into a string on every call, whatever the log level.
        logger.info("<TA>convertApplyModelIDList modelIDs = ({}), (start, end) = ({},{})", Arrays.toString(mTADataAgent.getUpdateStatuses().toArray()), mUIRequestRange.first, mUIRequestRange.second);
        return mTADataAgent.isRunning();
    }

    @Override
    public ArrayList<ChartConfig> getUpdateStatuses() {
        // Returns an empty list once clearData has dropped the agent.
        return mTADataAgent == null ? new ArrayList<ChartConfig>() : mTADataAgent.getUpdateStatuses();
    }

    @Override
    public double getValue(IndicatorType modelID, int outputIndex, int index) {
        return mTADataAgent.getValue(modelID, outputIndex, index);
    }

    @Override
    public ArrayList<PriceBar> getItems(IndicatorType modelID, int outputIndex, int end) {
        return mTADataAgent.getItems(modelID, outputIndex, end);
    }

    @Override
    public StockDetail getStatus() {
        return mTADataAgent.getStatus();
    }

    @Override
    public FreqType getDataInfo() {
        return mTADataAgent.getDataInfo();
    }

    @Override
    public int getCount(IndicatorType modelID) {
        return mTADataAgent.getCount(modelID);
    }

    @Override
    public int getIndex(IndicatorType IndicatorType, int outputIndex) {
        return mTADataAgent.getIndex(IndicatorType, outputIndex);
    }

    @Override
    public int getItemCount(IndicatorType IndicatorType, int outputIndex) {
        return mTADataAgent.getItemCount(IndicatorType, outputIndex);
    }

    @Override
    public boolean isValid(IndicatorType indicators) {
        return mTADataAgent.isValid(indicators);
    }

    @Override
    public boolean isDataReady() {
        return mTADataAgent.isDataReady();
    }

    @Override
    public IndicatorType getKLineModelID(FreqType freqType) {
        return mTADataAgent.getKLineModelID(freqType);
    }

    @Override
    public void onEvent(DataEvent dataEvent) {
        mTADataAgent.onEvent(dataEvent);
    }

    @Override
    public void setParamInfo(String markets, QuoteTable quotes) {
        // Skipped after clearData has dropped the agent.
        if (mTADataAgent != null)
            mTADataAgent.setParamInfo(markets, quotes);
    }

    /**
     * Builds one status for the K-line model followed by one for each chart config, all spanning
     * the current window with the other four fields set to -1, and posts the list for
     * onConvertReady. It returns quietly before a frequency is set or after clearData.
     */
    private void updateCurrentStatus() {
        if (mCurrentFreq == null)
            return;

        if (mTADataAgent == null)
            return;

        int start = mUIRequestRange.first;
        int end = mUIRequestRange.second;

        if (AppDebug.isDebuggable())
            logger.debug("updateCurrentStatus start {} end {}", start, end);

        List<ITADataAgentCallback.UpdateStatus> Notifycations = new ArrayList<>();
        Notifycations.add(new ITADataAgentCallback.UpdateStatus(mCurrentFreq.second, start, end, -1, -1, -1, -1));

        for (ChartConfig updateStatus : mTADataAgent.getUpdateStatuses()) {
            Notifycations.add(new ITADataAgentCallback.UpdateStatus(updateStatus.mModelID, start, end, -1, -1, -1, -1));
        }

        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DATA_UPDATE, Notifycations));


    }

    /**
     * @param notifycationList ITADataAgent derive statuses
     */
    @Override
    public void onItemsUpdated(List<ITADataAgentCallback.UpdateStatus> notifycationList) {
        // The bounds are read once, so clipping uses the window as it was on entry even when the
        // loop below widens it.
        int UI_REQ_START = mUIRequestRange.first;
        int UI_REQ_END = mUIRequestRange.second;

        if (AppDebug.isDebuggable())
            logger.debug("onTADataAgentConvertReady List {}", notifycationList);
        for (ITADataAgentCallback.UpdateStatus updateStatus : notifycationList) {

            if (AppDebug.isDebuggable())
                logger.debug("onTADataAgentConvertReady status {}", updateStatus);
            // Only K-line statuses that carry a history start are examined; all others pass
            // through unchanged.
            if (!updateStatus.UPDATED_MID.isKLine() || updateStatus.UPDATE_HIST_START == -1) {
                continue;
            }

            // An update reaching past the window end is clipped to the window in place, so history
            // (0, 149) against window (0, 99) becomes (0, 99).
            if (updateStatus.UPDATE_HIST_END > UI_REQ_END) {
                if (AppDebug.isDebuggable())
                    logger.debug("onTADataAgentConvertReady ori[{},{}] to[{},{}]", updateStatus.UPDATE_HIST_START, updateStatus.UPDATE_HIST_END, UI_REQ_START, UI_REQ_END);
                updateStatus.UPDATE_HIST_START = UI_REQ_START;
                updateStatus.UPDATE_HIST_END = UI_REQ_END;
                continue;
            }

            boolean isDataFinish = mTADataAgent.isDataReady();

            if (AppDebug.isDebuggable())
                logger.debug("requestHistoryData isDataFinish{}", isDataFinish);

            // Otherwise the window end moves to the update's end, so window (0, 99) with history
            // ending at 59 gives (0, 59). While the agent is still loading, a request-data message
            // also asks it for more history.
            if (!isDataFinish) {
                sendRequestDataMessage();
                mUIRequestRange = Pair2.of(mUIRequestRange.first, updateStatus.UPDATE_HIST_END);
            } else {
                mUIRequestRange = Pair2.of(mUIRequestRange.first, updateStatus.UPDATE_HIST_END);
            }
        }

        // The whole list, including skipped and clipped entries, goes to the client's
        // onConvertReady on the handler thread.
        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DATA_UPDATE, notifycationList));
    }


    /**
     * True when the cache holds a bar beyond end. For a real model only its count is checked: a
     * count of 150 against end 100 passes, while a count of 100 fails. With null or MID_None, the
     * current K-line count and the index of every enabled output line in every chart config must
     * all exceed end.
     */
    private boolean isInRange(IndicatorType modelID, int end) {
        if (AppDebug.isDebuggable())
            logger.debug("isTADataInRange modelID {} end {}", modelID, end);

        if (modelID != null && modelID != IndicatorType.MID_None) {
            if (mTADataAgent.getCount(modelID) <= end)
                return false;
        } else {
            if (mTADataAgent.getCount(mCurrentFreq.second) <= end)
                return false;

            for (ChartConfig updateStatus : mTADataAgent.getUpdateStatuses()) {
                // only enabled output lines are checked
                IndicatorType uiModelID = updateStatus.mModelID;
                int outputCount = updateStatus.mParam.getLineCount();
                for (int output = 0; output < outputCount; output++) {
                    if (updateStatus.mParam.isLineEnable(output) &&
                            mTADataAgent.getIndex(uiModelID, output) <= end) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public void onStatusChanged(StockDetail stockDetail) {
        // Passes the stock detail to the handler so that onDataReady runs on the handler's thread.
        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SYMBOL_INFO_READY, stockDetail));
    }

    @Override
    public void onRequestResult(ITADataAgentCallback.HistoryRequestStatus historyRequestStatus) {
        // Only a result code of 0 triggers onFinished, which is called directly on the caller's
        // thread rather than through the handler.
        if (historyRequestStatus.getCode() == 0 && mCallback != null)
            mCallback.onFinished();
    }

    @Override
    public void reload() {
        mTADataAgent.reload();
    }

    @Override
    public void clearData() {
        // The client callback is dropped first so no further result reaches it. The agent is then
        // cleared, and every pending message is removed (a null token matches all) before the
        // handler reference is released.
        mCallback = null;

        if (mTADataAgent != null)
            mTADataAgent.clearData();

        mTADataAgent = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
    }

    @Override
    public void refresh() {
        mTADataAgent.refresh();
    }

    @Override
    public void release() {
        mTADataAgent.release();
    }

    @Override
    public void setConverter(DataManager manager, SystemStatus systemStatus) {
        mTADataAgent.setConverter(manager, systemStatus);
    }
}
