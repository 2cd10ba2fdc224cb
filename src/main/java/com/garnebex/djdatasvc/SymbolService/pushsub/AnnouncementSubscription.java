/*
 * Keeps a per-instance synchronized list of sensor IDs for the SC_Announcement type. Its init and
 * close hooks are empty, so nothing here queries the server or changes the list.
 */
package com.garnebex.djdatasvc.SymbolService.pushsub;

import com.garnebex.djcore.data.pushmsg.PushMsgType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnnouncementSubscription extends SensorSubscription {

    protected List<String> mSensorIDs = Collections.synchronizedList(new ArrayList<String>());

    public AnnouncementSubscription() {
        mPushMsgType = PushMsgType.SC_Announcement;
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
