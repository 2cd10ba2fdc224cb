/*
 * Presents, as the SC_ALL type, the union of the sensor IDs held by the SC_Sensor and
 * SC_Investment_Adviser handlers in the shared handler map. It fetches nothing itself, since its
 * init and close hooks do nothing.
 */
package com.garnebex.djdatasvc.SymbolService.pushsub;

import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djdatasvc.SymbolService.push.PushHandlerMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聚合策略
 */
public class AggregateSubscription extends SensorSubscription {

    protected List<String> mSensorIDs = Collections.synchronizedList(new ArrayList<String>());
    private PushHandlerMap mPushMsgDataCenter;

    public AggregateSubscription(PushHandlerMap ds) {
        mPushMsgDataCenter = ds;
        mPushMsgType = PushMsgType.SC_ALL;
    }

    @Override
    protected List<String> getSensorIDs() {
        // The list is cleared and refilled on every call, so duplicates across the two sources are
        // kept, and a reference returned earlier changes on the next call.
        mSensorIDs.clear();
        mSensorIDs.addAll(((SensorSubscription) mPushMsgDataCenter.get(PushMsgType.SC_Sensor.getEnum())).getSensorIDs());
        mSensorIDs.addAll(((SensorSubscription) mPushMsgDataCenter.get(PushMsgType.SC_Investment_Adviser.getEnum())).getSensorIDs());
        return mSensorIDs;
    }

    @Override
    public void onInit() {
    }

    @Override
    public void onClose() {
    }

}
