/*
 * Receives sensor push messages from SensorBadgeController and forwards them to a single
 * MsnSensorListener. The constructor registers with the controller, and stopReceiving drops the
 * listener and unregisters. mDataKey holds the priority of the last dispatched message, so
 * onHistUpdate replays only history entries newer than it. Until a live message arrives, history
 * is ignored. A data reset is passed on as onOrderClick(SC_Sensor).
 */
package com.garnebex.djappbase.controller.msn;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.pushmsg.PushMsgDataList;
import com.garnebex.djcore.data.pushmsg.PushMsgDataReceiver;
import com.garnebex.djcore.data.pushmsg.PushMsgInfo;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.SensorPushMsg;
import com.garnebex.djmodealert.SensorBadgeController;

import java.util.LinkedList;

public class MsnDataReceiver implements PushMsgDataReceiver.Callback
{
    public static interface MsnSensorListener
    {
        void onMsnData(PushMsgInfo pushMsgInfo);

        void onOrderClick(PushMsgType type);
    }

    protected MsnSensorListener mOnMsnSensorReceiveListener;
    protected DataManager mSymbolService;

    protected long mDataKey;

    protected boolean mInStart = false;

    public MsnDataReceiver(DataManager service)
    {
        // Starts invalid, so history updates are skipped until onDataUpdate dispatches a first
        // message.
        mDataKey = DataConstants.INVALID_GINDEX.intValue();
        mSymbolService = service;
        if (SensorBadgeController.getInstance() != null) {
            SensorBadgeController.getInstance().addReceiver(this);
        }
    }

    public void setOnMsnSensorReceiveListener(MsnSensorListener callback)
    {
        mOnMsnSensorReceiveListener = callback;
    }

    public void startReceiving()
    {
        mInStart = true;
    }

    public void stopReceiving()
    {
        mOnMsnSensorReceiveListener = null;

        if (SensorBadgeController.getInstance() != null) {
            SensorBadgeController.getInstance().removeReceiver(this);
        }
    }

    protected void dispatchMsnData(PushMsgInfo pushMsgInfo)
    {
        // Every message must be a SensorPushMsg, or this cast throws. The key is updated even when
        // no listener is set.
        SensorPushMsg msg = (SensorPushMsg) pushMsgInfo;
        mDataKey = msg.getPriority();

        if (mOnMsnSensorReceiveListener != null){
            mOnMsnSensorReceiveListener.onMsnData(msg);
        }
    }

    @Override
    public void onDataUpdate(PushMsgInfo pushMsgInfo)
    {
        dispatchMsnData(pushMsgInfo);
    }

    @Override
    public void onHistUpdate(PushMsgDataList pushMsgDataList)
    {
        // With no message dispatched yet there is nothing to compare against, so the whole history
        // is skipped.
        if (mDataKey == DataConstants.INVALID_GINDEX.intValue()) {
            return;
        }

        LinkedList<SensorPushMsg> unread = null;
        // Assumes newest-first order. With a key of 10 and history 13, 12, 11, 10, 9, the loop
        // collects 13, 12 and 11. They are dispatched oldest first, which leaves the key at 13.
        for (PushMsgInfo msg : pushMsgDataList) {
            SensorPushMsg md = (SensorPushMsg) msg;
            if (md.getPriority() <= mDataKey) { // stop at the first entry not newer than the last dispatched one
                break;
            }
            if (unread == null) {
                unread = new LinkedList<SensorPushMsg>();
            }
            unread.addFirst(md);
        }
        if (unread != null) {
            for (SensorPushMsg msg : unread) {
                dispatchMsnData(msg);
            }
        }
    }

    @Override
    public void onDataReset()
    {
        // A reset is forwarded as a request to clear sensor-type messages.
        if (mOnMsnSensorReceiveListener != null){
            mOnMsnSensorReceiveListener.onOrderClick(PushMsgType.SC_Sensor);
        }
    }

    @Override
    public void onSubscribed() {

    }

    @Override
    public void onSunrise() {

    }
}
