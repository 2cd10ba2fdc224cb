package com.garnebex.djmodealert;

import android.view.View;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.pushmsg.PushMsgDataList;
import com.garnebex.djcore.data.pushmsg.PushMsgInfo;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcoreview.widget.button.BadgeButton;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The app-wide holder of every sensor message (the alert tab in global mode). Other parts (the
 * real-time message panel) register as receivers; single updates reach them only while badge
 * updates are enabled, which the alert list and the message centre switch off while they are on
 * screen.
 */
public class SensorBadgeController extends SensorDataReceiver {

    private static SensorBadgeController sInstance = null;

    protected final LinkedList<Callback> mReceivers = new LinkedList<Callback>();
    protected boolean mEnableUpdateBadge = true;

    /** Creates the shared instance on first use, or again after it was released. */
    public static synchronized SensorBadgeController obtain(DataManager symbolService) {
        if (sInstance == null || sInstance.mUIThreadHandler == null) {
            sInstance = new SensorBadgeController(symbolService);
        }
        return sInstance;
    }

    /** The shared instance; null until obtain has run. */
    public static SensorBadgeController getInstance() {
        return sInstance;
    }

    /** Subscribes to every message at once, so messages that come before any list is shown are kept. */
    protected SensorBadgeController(DataManager symbolService) {
        super(symbolService, PushMsgType.SC_ALL);
        subscribeAll();
    }

    public void addReceiver(Callback receiver) {
        if (!mReceivers.contains(receiver)) {
            mReceivers.add(receiver);
        }
    }

    public void removeReceiver(Callback receiver) {
        mReceivers.remove(receiver);
    }

    /**
     * Shows on the button's top badge how many sensor messages came in since the last reset of the
     * data; like every receiver it misses the messages that arrive while badge updates are off.
     */
    public void attachBadgeButton(final BadgeButton button) {
        addReceiver(new Callback() {
            private int mCount = 0;

            private void show() {
                button.getTopBadge().setText(String.valueOf(mCount));
                button.getTopBadge().setVisibility(mCount > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onSubscribed() {
            }

            @Override
            public void onDataReset() {
                mCount = 0;
                show();
            }

            @Override
            public void onDataUpdate(PushMsgInfo pushMsgInfo) {
                mCount++;
                show();
            }

            @Override
            public void onHistUpdate(PushMsgDataList pushMsgDataList) {
            }

            @Override
            public void onSunrise() {
                mCount = 0;
                show();
            }
        });
    }

    public void setEnableUpdateBadge(boolean enable) {
        mEnableUpdateBadge = enable;
    }

    /** After the trade connection is back: subscribe to every message again and reload. */
    public void refresh() {
        subscribeAll();
        reloadLatest();
    }

    @Override
    public void onSubscribed() {
        super.onSubscribed();
        for (Callback receiver : new ArrayList<Callback>(mReceivers)) {
            receiver.onSubscribed();
        }
    }

    @Override
    public void onDataReset() {
        super.onDataReset();
        for (Callback receiver : new ArrayList<Callback>(mReceivers)) {
            receiver.onDataReset();
        }
    }

    @Override
    public void onDataUpdate(PushMsgInfo pushMsgInfo) {
        super.onDataUpdate(pushMsgInfo);
        if (!mEnableUpdateBadge) {
            return;
        }
        for (Callback receiver : new ArrayList<Callback>(mReceivers)) {
            receiver.onDataUpdate(pushMsgInfo);
        }
    }

    @Override
    public void onHistUpdate(PushMsgDataList pushMsgDataList) {
        super.onHistUpdate(pushMsgDataList);
        for (Callback receiver : new ArrayList<Callback>(mReceivers)) {
            receiver.onHistUpdate(pushMsgDataList);
        }
    }

    @Override
    public void onSunrise() {
        super.onSunrise();
        for (Callback receiver : new ArrayList<Callback>(mReceivers)) {
            receiver.onSunrise();
        }
    }
}
