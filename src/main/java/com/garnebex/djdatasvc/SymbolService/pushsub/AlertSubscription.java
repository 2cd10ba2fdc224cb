/*
 * Holds the sensor IDs for the SC_Alert type in a per-instance list that nothing here fills. Init
 * and close are no-ops, so no query or server refresh runs from them.
 */
package com.garnebex.djdatasvc.SymbolService.pushsub;

import com.garnebex.djcore.data.pushmsg.PushMsgType;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 推播系統_訊息通報
 *
 */
public class AlertSubscription extends SensorSubscription {

    protected List<String> mSensorIDs = new ArrayList<>();

    public AlertSubscription() {
        mPushMsgType = PushMsgType.SC_Alert;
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
