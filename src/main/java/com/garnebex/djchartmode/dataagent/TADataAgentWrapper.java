/*
 * Wraps a TADataAgent to page chart bars in steps of REQUEST_COUNT and to deliver results to a
 * DataCallback on the wrapper's handler thread. The wrapper registers itself as the agent's status
 * listener, so agent updates arrive in onStatusUpdate, where they are clamped to or extend
 * mUIRequestRange and are re-posted as data-update messages. isDataReady moves the range forward
 * one page when enough bars exist. These steps share mUIRequestRange and mCurrentFreq.
 * bindKLineInfo or setKLineInfo must run first, because isDataReady and isHistoryComplete read
 * mCurrentFreq directly; refresh tears everything down.
 */
package com.garnebex.djchartmode.dataagent;

import android.os.Handler;
import android.os.Message;

import com.garnebex.djchartmode.dataagent.data.ChartSetting;
import com.garnebex.djchartmode.dataagent.data.ITADataAgent;
import com.garnebex.djchartmode.dataagent.data.TADataAgent;
import com.garnebex.djchartmode.dataagent.data.TADataAgentListener;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.util.Pair2;

import app.chart2.IndicatorType;
import app.chart2.PriceBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TADataAgentWrapper implements TADataAgentApi, TADataAgentListener {

    private static final Logger logger = LoggerFactory.getLogger(TADataAgentWrapper.class);
    private static final int MESSAGE_UPDATE_CURRENT_STATUS = 1;
    private static final int MESSAGE_REQUEST_DATA = 2;
    private static final int MESSAGE_SYMBOL_INFO_READY = 3;
    private static final int MESSAGE_DATA_UPDATE = 4;
    /**
     * Message types dropped when the frequency changes; symbol-info messages are not listed, so
     * they stay queued.
     */
    private final static int[] MESSAGE_ARRAY = {
            MESSAGE_UPDATE_CURRENT_STATUS,
            MESSAGE_REQUEST_DATA,
            MESSAGE_DATA_UPDATE
    };
    /**
     * One per wrapper, so setRequestCount changes the page size of this wrapper only.
     */
    private int REQUEST_COUNT = 0;
    private String mSymbolID = null;
    /**
     * Pairs the chosen frequency with the data set the agent created for it; null until a
     * frequency is bound.
     */
    private Pair2<FreqType, IndicatorType> mCurrentFreq;
    /**
     * Bar index range the UI has asked for, from first to second; isDataReady advances it by pages
     * and onStatusUpdate moves its end.
     */
    private Pair2<Integer, Integer> mUIRequestRange = Pair2.of(0, 0);
    private DataCallback mCallback;
    /**
     * Created with the no-argument Handler constructor, so it uses the Looper of the thread that
     * builds the wrapper. That thread needs a Looper, and it receives every callback.
     */
    private MessageHandler mHandler = new MessageHandler();
    private ITADataAgent mTADataAgent = new TADataAgent();

    public TADataAgentWrapper(DataManager dm, SystemStatus systemStatus, int REQUEST_COUNT, DataCallback callback) {
        // The agent gets its data sources before the wrapper becomes its status listener.
        requestData(dm, systemStatus);
        setStatusListener(this);
        mCallback = callback;
        setRequestCount(REQUEST_COUNT);
    }

    @Override
    public void setRequestCount(int REQUEST_COUNT) {
        this.REQUEST_COUNT = REQUEST_COUNT;
    }

    @Override
    public boolean isHistoryComplete() {
        // True when the UI range reaches the bar before the last index and real-time data has
        // arrived; e.g. a last index of 200 needs an end of at least 199.
        return mUIRequestRange.second >= mTADataAgent.getLastIndex(mCurrentFreq.second) - 1 && mTADataAgent.hasRealTimeData();
    }

    @Override
    public IndicatorType getModelId() {
        if (mCurrentFreq != null) {
            return mCurrentFreq.second;
        }

        return null;
    }

    @Override
    public void refresh2() {
        sendUpdateStatusMessage();
    }

    @Override
    public void setUIRequestRange(int start, int end) {
        mUIRequestRange = Pair2.of(start, end);
    }

    @Override
    public void resetRangeStart(int start) {
        mUIRequestRange = Pair2.of(0, mUIRequestRange.second);
    }

    private void sendUpdateStatusMessage() {
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_CURRENT_STATUS);
    }

    private void sendRequestDataMessage() {
        mHandler.sendEmptyMessage(MESSAGE_REQUEST_DATA);
    }

    /**
     * Starting a new frequency empties the range, asks the agent for a fresh data set and drops
     * queued messages, so updates built for the previous frequency are not delivered.
     */
    private void resetFreq(FreqType freqType) {
        mUIRequestRange = Pair2.of(0, 0);
        mCurrentFreq = Pair2.of(freqType, mTADataAgent.createDataSet(freqType));
        removePendingMessages();
    }

    private void removePendingMessages() {
        for (int type : MESSAGE_ARRAY) {
            if (mHandler.hasMessages(type)) {
                mHandler.removeMessages(type);
            }
        }
    }


    @Override
    public String getSymbolId() {
        return mSymbolID;
    }

    @Override
    public void bindKLineInfo(String symbolID, FreqType freqType) {
        logger.debug("setSymbol {} {}", symbolID, freqType);
        // resetFreq runs before the symbol is stored and passed on, so the range is already empty
        // when the agent starts loading.
        resetFreq(freqType);
        this.mSymbolID = symbolID;
        mTADataAgent.bindKLineInfo(symbolID, freqType);
    }

    @Override
    public void setStatusListener(TADataAgentListener listener) {
        mTADataAgent.setStatusListener(listener);
    }

    @Override
    public void setKLineInfo(FreqType freqType) {
        logger.debug("setFreqType {}", freqType);
        resetFreq(freqType);
        mTADataAgent.setKLineInfo(freqType);
    }

    @Override
    public boolean isDataReady() {
        logger.debug("requestHistoryData isDataFinish {} start {} ,end {}", mTADataAgent.hasRealTimeData(), mUIRequestRange.first, mUIRequestRange.second);
        //判断后面的数据，决定是否要发送数据请求消息
        Pair2<Integer, Integer> newRange = Pair2.of(mUIRequestRange.second, mUIRequestRange.second + REQUEST_COUNT);

        // The next page starts at the current end, e.g. range [0,100] with REQUEST_COUNT 50 gives
        // [100,150]. If bars exist past 150, that range is taken and an update is posted.
        if (isDataInRange(mCurrentFreq.second, newRange.second)) {
            mUIRequestRange = newRange;
            sendUpdateStatusMessage();
            return true;
        } else {
            //kline最后一个点在当前RequestRange.second 前面
            if (!mTADataAgent.hasRealTimeData()) {
                // Without real-time data the new range is taken anyway, and the agent's own
                // isDataReady decides the result.
                mUIRequestRange = newRange;
                logger.debug("requestHistoryData - send requestHistoryData [{},{}]", newRange.first, mUIRequestRange.second);
                return mTADataAgent.isDataReady();
            }

            int kLineCount = mTADataAgent.getLastIndex(mCurrentFreq.second);

            // A partial last page is clamped to the bars that exist, e.g. kLineCount 120 with
            // [100,150] gives [100,119]. If the page starts at or past kLineCount, the range is
            // left as it is and false is returned.
            if (newRange.first < kLineCount && newRange.second >= kLineCount) {
                mUIRequestRange = Pair2.of(newRange.first, kLineCount - 1);
                logger.debug("requestHistoryData - sendUpdateCurrentStatusMessage kLineCount {},  [{},{}]"
                        , kLineCount, mUIRequestRange.first, mUIRequestRange.second);
                sendUpdateStatusMessage();
                return true;
            }
        }
        return false;
    }

    @Override
    public void setUpdateStatus(ChartSetting chartSetting) {
        logger.debug("addApplyModelID {}", chartSetting);
        mTADataAgent.setUpdateStatus(chartSetting);
    }

    @Override
    public void setDataSet(IndicatorType modelID) {
        mTADataAgent.setDataSet(modelID);
    }

    @Override
    public boolean isHistDataFinished() {
        logger.debug("convertApplyModelIDList [{}], [{},{}]"
                , Arrays.toString(mTADataAgent.getUpdateStatusList().toArray()), mUIRequestRange.first, mUIRequestRange.second);
        return mTADataAgent.isHistDataFinished();
    }

    @Override
    public ArrayList<ChartSetting> getUpdateStatusList() {
        return mTADataAgent.getUpdateStatusList();
    }

    @Override
    public double getValueAt(IndicatorType mID, int index, int line) {
        return mTADataAgent.getValueAt(mID, index, line);
    }

    @Override
    public ArrayList<PriceBar> getBarRange(IndicatorType mID, int start, int end) {
        return mTADataAgent.getBarRange(mID, start, end);
    }

    @Override
    public StockDetail getPeriodType() {
        return mTADataAgent.getPeriodType();
    }

    @Override
    public FreqType getKLineInfo() {
        return mTADataAgent.getKLineInfo();
    }

    @Override
    public int getLastIndex(IndicatorType mID) {
        return mTADataAgent.getLastIndex(mID);
    }

    @Override
    public int getFlagAt(IndicatorType mID, int line) {
        return mTADataAgent.getFlagAt(mID, line);
    }

    @Override
    public boolean hasRealTimeData() {
        return mTADataAgent.hasRealTimeData();
    }

    @Override
    public IndicatorType createDataSet(FreqType freqType) {
        return mTADataAgent.createDataSet(freqType);
    }

    @Override
    public void onEvent(DataEvent event) {
        mTADataAgent.onEvent(event);
    }


    /**
     * Handles all four message types on the handler's thread; the symbol-info and data-update
     * messages reach the callback only when mCallback is not null.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_UPDATE_CURRENT_STATUS:
                    updateCurrentStatus();
                    break;
                case MESSAGE_REQUEST_DATA:
                    // The agent is asked for more data; the returned flag is not used.
                    mTADataAgent.isDataReady();
                    break;
                case MESSAGE_SYMBOL_INFO_READY:
                    StockDetail stockDetail = (StockDetail) msg.obj;
                    if (mCallback != null) {
                        mCallback.onSymbolInfoReady(stockDetail);
                    }
                    break;
                case MESSAGE_DATA_UPDATE:
                    @SuppressWarnings("unchecked") List<UpdateStatus> list = (List<UpdateStatus>) msg.obj;
                    if (mCallback != null) {
                        mCallback.onDataUpdate(list);
                    }
                    break;
            }
        }
    }

    /**
     * Reports the whole UI range for the main data set and for each chart setting, with -1 in the
     * other four fields. The list is posted so that the callback runs in a later handler turn.
     * Nothing happens before a frequency is set.
     */
    private void updateCurrentStatus() {
        if (mCurrentFreq == null) {
            return;
        }
        int start = mUIRequestRange.first;
        int end = mUIRequestRange.second;
        logger.debug("updateCurrentStatus start {} end {}", start, end);

        List<UpdateStatus> list = new ArrayList<>();
        list.add(new UpdateStatus(mCurrentFreq.second, start, end, -1, -1,
                -1, -1));
        for (ChartSetting chartSetting : mTADataAgent.getUpdateStatusList()) {
            list.add(new UpdateStatus(chartSetting.mModelID, start, end, -1, -1,
                    -1, -1));
        }

        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DATA_UPDATE, list));
    }

    @Override
    public void onStatusUpdate(List<TADataAgentListener.UpdateStatus> statusList) {
        // start and end are read once, so every status in the list is compared with the range as
        // it was on entry, not as the loop moves it.
        int start = mUIRequestRange.first;
        int end = mUIRequestRange.second;
        logger.debug("onTADataAgentConvertReady List {}", statusList);
        for (TADataAgentListener.UpdateStatus status : statusList) {
            logger.debug("onTADataAgentConvertReady status {}", status);
            // Only statuses for a valid model with a history start are looked at; the others pass
            // through unchanged.
            if (status.UPDATED_MID.isValid() && status.UPDATE_HIST_START != -1) {
                // History beyond the UI end is cut to the UI range, e.g. [0,300] with range
                // [0,150] becomes [0,150], and the range stays put.
                if (status.UPDATE_HIST_END > end) {
                    logger.debug("onTADataAgentConvertReady ori[{},{}] to[{},{}]", status.UPDATE_HIST_START, status.UPDATE_HIST_END, start, end);
                    status.UPDATE_HIST_START = start;
                    status.UPDATE_HIST_END = end;
                    continue;
                }

                boolean isDataFinish = mTADataAgent.hasRealTimeData();
                logger.debug("requestHistoryData isDataFinish{}", isDataFinish);
                // Otherwise the UI end moves to the status end; without real-time data, a
                // request-data message is also queued so the agent is asked for more.
                if (!isDataFinish) {
                    sendRequestDataMessage();
                    mUIRequestRange = Pair2.of(mUIRequestRange.first, status.UPDATE_HIST_END);
                } else {
                    mUIRequestRange = Pair2.of(mUIRequestRange.first, status.UPDATE_HIST_END);
                }


            }
        }


        // The list is posted as received, including the entries changed in the loop.
        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DATA_UPDATE, statusList));
    }

    /**
     * Returns false if any relevant series ends at or before end. For a valid model only that data
     * set is checked; otherwise it is the current data set plus every enabled line of every chart
     * setting, judged by getFlagAt.
     */
    private boolean isDataInRange(IndicatorType mID, int end) {
        logger.debug("isTADataInRange modelID {} end {}", mID, end);
        if (mID != null && mID != IndicatorType.MID_None) {
            if (mTADataAgent.getLastIndex(mID) <= end) {
                return false;
            }
        } else {
            if (mTADataAgent.getLastIndex(mCurrentFreq.second) <= end) {
                return false;
            }

            for (ChartSetting chartSetting : mTADataAgent.getUpdateStatusList()) {
                IndicatorType modelID = chartSetting.mModelID;
                int lineCount = chartSetting.mParam.getLineCount();
                for (int line = 0; line < lineCount; line++) {
                    if (chartSetting.mParam.isLineEnable(line) && mTADataAgent.getFlagAt(modelID, line) <= end) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onPeriodChanged(StockDetail stockDetail) {
        // Posted rather than called, so the callback runs on the handler's thread.
        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SYMBOL_INFO_READY, stockDetail));
    }

    @Override
    public void onError(ErrorType sourceErrorType) {
        sourceErrorType.getValue();
    }

    @Override
    public void clearData() {
        mTADataAgent.clearData();
    }

    @Override
    public void refresh() {
        // Drops the callback, the agent and the handler with its queued messages; afterwards the
        // methods that use mTADataAgent or mHandler meet null fields, so the wrapper is not usable
        // again.
        mCallback = null;
        if (mTADataAgent != null) {
            mTADataAgent.refresh();
        }
        mTADataAgent = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
    }

    @Override
    public void update() {
        mTADataAgent.update();
    }

    @Override
    public void release() {
        mTADataAgent.release();
    }

    @Override
    public void requestData(DataManager dm, SystemStatus systemStatus) {
        mTADataAgent.requestData(dm, systemStatus);
    }

}
