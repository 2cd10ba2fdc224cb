/*
 * Placeholder subscription whose type is built from an empty name. Its sensor list comes from
 * getSensorList, which subclasses can override, and its init and close hooks do nothing.
 */
package com.garnebex.djdatasvc.SymbolService.pushsub;

import com.garnebex.djcore.data.pushmsg.PushMsgType;

import java.util.ArrayList;
import java.util.List;

public class BlankSubscription extends SensorSubscription {

    protected ArrayList<String> mSensorIDs = new ArrayList<>();

    @Override
    protected List getSensorIDs() {
        return getSensorList();
    }

    public BlankSubscription() {
        mPushMsgType = new PushMsgType("");
    }


    protected ArrayList<String> getSensorList() {
        return mSensorIDs;
    }

    @Override
    public void onInit() {
    }

    @Override
    public void onClose() {
    }

}
