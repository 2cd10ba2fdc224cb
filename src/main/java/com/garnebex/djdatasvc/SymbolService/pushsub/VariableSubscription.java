/*
 * Combines, under an SC_Variable type with an empty name, the sensor IDs of whichever of the
 * SC_Sensor, SC_Investment_Adviser_Long and SC_Investment_Adviser_Short handlers are children of
 * its type, reading them from the handler map. Init and close are no-ops, so it neither queries
 * nor unsubscribes on its own.
 */
package com.garnebex.djdatasvc.SymbolService.pushsub;

import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djdatasvc.SymbolService.push.PushHandlerMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * VariableSubscription
 *
 * Sensor, IA long, IA short
 *
 */
public class VariableSubscription extends SensorSubscription {
    private final static Logger logger = LoggerFactory.getLogger(VariableSubscription.class);

    protected List<String> mSensorIDs = Collections.synchronizedList(new ArrayList<String>());
    private PushHandlerMap mPushMsgDataCenter;

    public VariableSubscription(PushHandlerMap ds) {
        mPushMsgDataCenter = ds;
        mPushMsgType = new PushMsgType("", PushMsgType.PushMsgEnum.SC_Variable);
    }

    @Override
    protected List<String> getSensorIDs() {
        // The list is rebuilt from scratch on each call, and a source is included only while
        // mPushMsgType has it as a child, so a type with none of these children gives an empty
        // result.
        mSensorIDs.clear();

        if (mPushMsgType.hasChild(PushMsgType.SC_Sensor))
            mSensorIDs.addAll(((SensorSubscription) mPushMsgDataCenter.get(PushMsgType.SC_Sensor.getEnum())).getSensorIDs());
        if (mPushMsgType.hasChild(PushMsgType.SC_Investment_Adviser_Long))
            mSensorIDs.addAll(((SensorSubscription) mPushMsgDataCenter.get(PushMsgType.SC_Investment_Adviser_Long.getEnum())).getSensorIDs());
        if (mPushMsgType.hasChild(PushMsgType.SC_Investment_Adviser_Short))
            mSensorIDs.addAll(((SensorSubscription) mPushMsgDataCenter.get(PushMsgType.SC_Investment_Adviser_Short.getEnum())).getSensorIDs());

        return mSensorIDs;
    }

    @Override
    public void onInit() {
    }

    @Override
    public void onClose() {
    }

}
