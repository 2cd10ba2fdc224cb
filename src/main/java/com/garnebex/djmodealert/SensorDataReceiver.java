package com.garnebex.djmodealert;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.pushmsg.PushMsgDataList;
import com.garnebex.djcore.data.pushmsg.PushMsgDataReceiver;
import com.garnebex.djcore.data.pushmsg.PushMsgInfo;
import com.garnebex.djcore.data.pushmsg.PushMsgSubscription;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.SensorPushMsg;

import java.util.ArrayList;

/**
 * Holds the sensor messages an alert list shows. The rows are a snapshot of the subscription's
 * data, rebuilt on every update unless the holder is frozen (while the user scrolls or pulls to
 * refresh), so incoming pushes do not move rows under the finger.
 */
public class SensorDataReceiver extends PushMsgDataReceiver implements PushMsgDataReceiver.Callback {

    /** Messages asked from the server per history request. */
    protected static final int DEFAULT_REQUEST_COUNT = 100;

    protected final ArrayList<SensorPushMsg> mVisibleList = new ArrayList<SensorPushMsg>();
    protected boolean mFreezeData = false;

    public SensorDataReceiver(DataManager symbolService, PushMsgType pushMsgType) {
        super(symbolService, pushMsgType);
        // Registered first, so the rows are rebuilt before the list's own callback redraws.
        addCallback(this);
    }

    /** The current subscription; null until subscribe* has been called. */
    public PushMsgSubscription getReceiver() {
        return mPushMsn;
    }

    public PushMsgSubscription getPushMsgInfo() {
        return mPushMsn;
    }

    public boolean isFreezeData() {
        return mFreezeData;
    }

    public void freezeData() {
        setFreezeData(true);
    }

    /** Unfreezing picks up whatever arrived while frozen. */
    public void setFreezeData(boolean freeze) {
        mFreezeData = freeze;
        if (!freeze) {
            loadSensorData();
        }
    }

    /** Rebuilds the rows from the subscription's data; a frozen holder keeps its rows. */
    public void loadSensorData() {
        if (mFreezeData) {
            return;
        }
        mVisibleList.clear();
        if (mPushMsn == null || mPushMsn.getDataList() == null) {
            return;
        }
        for (PushMsgInfo info : mPushMsn.getDataList()) {
            if (info instanceof SensorPushMsg) {
                mVisibleList.add((SensorPushMsg) info);
            }
        }
    }

    public int getVisibleCount() {
        return mVisibleList.size();
    }

    public SensorPushMsg getSensorAt(int position) {
        if (position < 0 || position >= mVisibleList.size()) {
            return null;
        }
        return mVisibleList.get(position);
    }

    /** Asks the server for the next batch of messages (the latest first). */
    public void reloadLatest() {
        setSuspendedFor(false, DEFAULT_REQUEST_COUNT);
    }

    @Override
    public void onSubscribed() {
        loadSensorData();
    }

    @Override
    public void onDataReset() {
        mVisibleList.clear();
    }

    @Override
    public void onDataUpdate(PushMsgInfo pushMsgInfo) {
        loadSensorData();
    }

    @Override
    public void onHistUpdate(PushMsgDataList pushMsgDataList) {
        loadSensorData();
    }

    @Override
    public void onSunrise() {
        // notifySunrise has cleared the data; onDataReset emptied the rows.
    }
}
