/*
 * Sensor-ID holder for SC_Auto_Trade or one of its child types, with its own synchronized list and
 * no-op init and close hooks.
 */
package com.garnebex.djdatasvc.SymbolService.pushsub;

import com.garnebex.djcore.data.pushmsg.PushMsgType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AutoTradeSubscription extends SensorSubscription {

    protected List<String> mSensorIDs = Collections.synchronizedList(new ArrayList<String>());

    public AutoTradeSubscription(PushMsgType typeEnum) {
        // Any type that is neither SC_Auto_Trade nor a child of it fails construction with a
        // RuntimeException.
        if (typeEnum == PushMsgType.SC_Auto_Trade || PushMsgType.SC_Auto_Trade.hasChild(typeEnum))
            mPushMsgType = typeEnum;
        else
            throw new RuntimeException("Auto Trade related type only");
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
