package com.garnebex.djcoreapp.controller.alert.model;

import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.SensorPushMsg;
import com.garnebex.djcore.data.pushmsg.model.PushMsgRegistry;
import com.garnebex.djcoreapp.controller.alert.list.PushMsgUtil;

/**
 * One row of the alert and message list, wrapping the pushed sensor message it shows.
 */
public class SensorMessageItem {
    protected SensorPushMsg mSensorData;

    public SensorMessageItem(SensorPushMsg sensorData) {
        mSensorData = sensorData;
    }

    public SensorPushMsg getSensorData() {
        return mSensorData;
    }

    public String getSymbolId() {
        return mSensorData.mSymbolID;
    }

    /**
     * The server's message id; the list sorts on it as a number, newest first.
     */
    public String getMsgId() {
        return mSensorData.mMsgid;
    }

    /**
     * True for an alert raised by a stock purchase (IPO subscription) condition: an SC_Alert
     * message whose condition is enabled under version "3.1".
     */
    public boolean isStockPurchase() {
        if (PushMsgType.SC_Alert != mSensorData.mSensorType) {
            return false;
        }
        String key = PushMsgUtil.buildSymbolKey(PushMsgType.SC_Alert.getName(), mSensorData.mCondID);
        return PushMsgUtil.isSpecialVersion(PushMsgRegistry.getInstance().getEnableType(key));
    }
}
