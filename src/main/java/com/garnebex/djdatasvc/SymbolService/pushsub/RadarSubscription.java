/*
 * Holds a per-instance synchronized sensor-ID list for the SC_Radar type. Init and close are
 * empty, so no query or host refresh runs from these hooks.
 */
package com.garnebex.djdatasvc.SymbolService.pushsub;

import com.garnebex.djcore.data.pushmsg.PushMsgType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * RADAR
 */
public class RadarSubscription extends SensorSubscription {

    protected List<String> mSensorIDs = Collections.synchronizedList(new ArrayList<String>());

    public RadarSubscription() {
        mPushMsgType = PushMsgType.SC_Radar;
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
