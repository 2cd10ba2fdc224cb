/*
 * Keeps three ordered lists of sensor push-message keys for one symbol (all messages, buy-side and
 * sell-side) and rebuilds them from a PushMsgDataReceiver. The instance registers itself as the
 * receiver's callback, so onDataUpdate, onHistUpdate and onSunrise each funnel into reloadData.
 * reloadData repopulates the lists, marks data ready, notifies the SensorCallback and asks for
 * another page while the server still reports remaining entries. Readers pick a list with
 * setCurrentType, then page through it with getCount and getData, which resolves a stored key back
 * into the receiver's message.
 */
package com.garnebex.djmodetick.sensor;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.BsFlag;
import com.garnebex.djcore.data.pushmsg.PushMsgDataList;
import com.garnebex.djcore.data.pushmsg.PushMsgDataReceiver;
import com.garnebex.djcore.data.pushmsg.PushMsgInfo;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.SensorPushMsg;
import com.garnebex.djcoretrade.data.order.Direction;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SensorTickList implements PushMsgDataReceiver.Callback {

    public interface SensorCallback {

        /**
         * Argument order is total, buy, then sell, matching the call in reloadData.
         */
        void onCountsChanged(int totalCount, int buyCount, int sellCount);

        void onCurrentCountChanged(int count);

    }

    private static final Logger logger = LoggerFactory.getLogger(SensorTickList.class);

    /**
     * Page size handed to setSuspendedFor each time another batch of entries is requested.
     */
    private static int DEFAULT_REQUEST_COUNT = 100;

    private PushMsgDataReceiver mStrategySensorDataReceiver;

    private SensorCallback mCallback;

    private String mSymbolID;

    /**
     * Each list holds the priority value of a message, which is the key getData later passes to
     * the receiver's store.
     */
    private ArrayList<Long> mAllList = new ArrayList<>();
    private ArrayList<Long> mSellList = new ArrayList<>();
    private ArrayList<Long> mBuyList = new ArrayList<>();

    private Direction mCurrentType = Direction.ALL;
    private boolean mIsDataReady = false;
    private boolean mHasSubscribe = true;

    /**
     * The receiver is created for PushMsgType.SC_ALL, while the SC_Sensor field lookup below only
     * decides mHasSubscribe.
     */
    public SensorTickList(DataManager dataManager) {
        mStrategySensorDataReceiver = new PushMsgDataReceiver(dataManager, PushMsgType.SC_ALL);
        mStrategySensorDataReceiver.addCallback(this);
        Object[] args = dataManager.extractFields(PushMsgType.SC_Sensor);
        if (args == null || args.length == 0) {
            mHasSubscribe = false;
        }
    }

    public void setSymbolID(String mSymbolID) {
        logger.debug("setSymbolId {} {}", mSymbolID, this.mSymbolID);
        // A null current symbol counts as a change, so the first call always clears; passing the
        // same symbol again keeps the loaded lists.
        if (this.mSymbolID == null || !this.mSymbolID.contentEquals(mSymbolID)) {
            this.mSymbolID = mSymbolID;
            clearData();
        }
    }

    public void setCallback(SensorCallback callback) {
        this.mCallback = callback;
    }

    public void subscribe() {
        this.mStrategySensorDataReceiver.release();
    }

    public void unsubscribe() {
        this.mStrategySensorDataReceiver.start();
    }

    public void clearData() {
        mAllList.clear();
        mBuyList.clear();
        mSellList.clear();
        mIsDataReady = false;
    }

    public void requestAll(String symbolID) {
        logger.debug("requestAll {}", symbolID);
        // Clearing first drops the old symbol's keys and marks data not ready until the receiver
        // reports back.
        clearData();

        this.mStrategySensorDataReceiver.subscribe(symbolID, "", BsFlag.N, "");
        // Unsuspends the receiver for one page of DEFAULT_REQUEST_COUNT entries; later pages are
        // requested from reloadData.
        this.mStrategySensorDataReceiver.setSuspendedFor(false, DEFAULT_REQUEST_COUNT);
    }

    public void setCurrentType(Direction direction) {
        this.mCurrentType = direction;
    }

    public boolean isDataReady() {
        return mIsDataReady;
    }

    /**
     * Size of the list chosen by setCurrentType; a direction other than ALL, SELL or BUY yields 0.
     */
    public int getCount() {
        switch (mCurrentType) {
            case ALL:
                return mAllList.size();
            case SELL:
                return mSellList.size();
            case BUY:
                return mBuyList.size();
            default:
                return 0;
        }
    }

    /**
     * Returns -1 for an out-of-range index or an unhandled direction, which getData treats as no
     * entry.
     */
    private long getEntryId(int index) {
        switch (mCurrentType) {
            case ALL:
                if (index >= 0 && index < mAllList.size()) {
                    return mAllList.get(index);
                }
                break;
            case SELL:
                if (index >= 0 && index < mSellList.size()) {
                    return mSellList.get(index);
                }
                break;
            case BUY:
                if (index >= 0 && index < mBuyList.size()) {
                    return mBuyList.get(index);
                }
                break;
        }
        return -1;
    }

    public SensorPushMsg getData(int index) {
        if (mStrategySensorDataReceiver == null || mStrategySensorDataReceiver.getPushMsn() == null) {
            return null;
        }
        long lmsg = getEntryId(index);
        logger.debug("getData {} {} {}", index, mCurrentType, lmsg);
        if (lmsg == -1) {
            return null;
        }
        // The stored key is the message priority, so the receiver must still hold that message;
        // e.g. index 0 in BUY mode looks up the first buy entry's priority.
        return (SensorPushMsg) mStrategySensorDataReceiver.getPushMsn().getData(lmsg);
    }

    private void addEntry(long key, SensorPushMsg msg) {
        // Every message goes into the ALL list; only direction B or S also adds it to a side list,
        // so other directions count toward the total but neither side.
        mAllList.add(key);
        switch (msg.mDir) {
            case B:
                mBuyList.add(key);
                break;
            case S:
                mSellList.add(key);
                break;
        }
    }

    @Override
    public void onDataUpdate(PushMsgInfo msg) {
        logger.debug("onSensorDataUpdate");
        reloadData();
    }

    @Override
    public void onHistUpdate(PushMsgDataList msgList) {
        mIsDataReady = true;
        reloadData();
    }

    /**
     * Rebuilds from the receiver's full data list rather than appending, so the lists mirror the
     * receiver; for messages B, S, B the callback gets onCountsChanged(3, 2, 1) and then the
     * current type's count, e.g. 2 in BUY mode.
     */
    protected void reloadData() {
        clearData();

        for (PushMsgInfo baseMsg : mStrategySensorDataReceiver.getPushMsn().getDataList()) {
            SensorPushMsg entry = (SensorPushMsg) baseMsg;
            addEntry(entry.getPriority(), entry);
        }
        mIsDataReady = true;
        if (mCallback != null) {
            mCallback.onCountsChanged(mAllList.size(), mBuyList.size(), mSellList.size());
            mCallback.onCurrentCountChanged(getCount());
        }

        // 每次 reload data 都再檢查一次 DataReceiver 是否還有剩餘的資料要補
        if (mStrategySensorDataReceiver.getRemainServerCount() > 0) {
            mStrategySensorDataReceiver.setSuspendedFor(false, DEFAULT_REQUEST_COUNT);
        }
    }

    @Override
    public void onSubscribed() {
        // no usage in this class
    }

    @Override
    public void onDataReset() {
        // no usage in this class
    }

    @Override
    public void onSunrise() {
        logger.info("onSensorSunrise");
        reloadData();
    }

}
