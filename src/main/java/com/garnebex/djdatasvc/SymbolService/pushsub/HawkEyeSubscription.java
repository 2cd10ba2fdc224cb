/*
 * Holds a per-instance synchronized sensor-ID list for the SC_HawkEye type. Init and close are
 * empty, so the inherited query, subscribe and unsubscribe steps never run from these hooks.
 */
package com.garnebex.djdatasvc.SymbolService.pushsub;

import com.garnebex.djcore.data.pushmsg.PushMsgType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hawk Eye
 *
 */
public class HawkEyeSubscription extends SensorSubscription {

    protected List<String> mSensorIDs = Collections.synchronizedList(new ArrayList<String>());

    public HawkEyeSubscription() {
        mPushMsgType = PushMsgType.SC_HawkEye;
    }

    @Override
    protected List<String> getSensorIDs() {
        return mSensorIDs;
    }

    @Override
    public void onInit() {
    }

    @Override
    public void onClose() {
    }

}
