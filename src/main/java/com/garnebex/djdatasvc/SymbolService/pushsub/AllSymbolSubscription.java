/*
 * Reports, as the ALL_SYMBOL type, the combined sensor IDs of the SC_Sensor and
 * SC_Investment_Adviser handlers taken from the handler map. Unlike the similar SC_ALL class, it
 * keeps the inherited init and close hooks, so the base class query and unsubscribe steps run
 * against the list that getSensorIDs rebuilds.
 */
package com.garnebex.djdatasvc.SymbolService.pushsub;

import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djdatasvc.SymbolService.push.PushHandlerMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AllSymbolSubscription extends SensorSubscription {
    private final static Logger logger = LoggerFactory.getLogger(AllSymbolSubscription.class);

    protected List<String> mSensorIDs = Collections.synchronizedList(new ArrayList<String>());
    private PushHandlerMap mPushMsgDataCenter;

    public AllSymbolSubscription(PushHandlerMap ds) {
        mPushMsgDataCenter = ds;
        mPushMsgType = PushMsgType.ALL_SYMBOL;
    }

    @Override
    protected List<String> getSensorIDs() {
        // The list is rebuilt from scratch on each call, so anything written into it between calls
        // is lost on the next read.
        mSensorIDs.clear();
        mSensorIDs.addAll(((SensorSubscription) mPushMsgDataCenter.get(PushMsgType.SC_Sensor.getEnum())).getSensorIDs());
        mSensorIDs.addAll(((SensorSubscription) mPushMsgDataCenter.get(PushMsgType.SC_Investment_Adviser.getEnum())).getSensorIDs());
        return mSensorIDs;
    }
}
