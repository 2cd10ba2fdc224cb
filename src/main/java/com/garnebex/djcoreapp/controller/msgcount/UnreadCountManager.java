package com.garnebex.djcoreapp.controller.msgcount;

import com.garnebex.djcore.data.pushmsg.PushMsgDataList;
import com.garnebex.djcore.data.pushmsg.PushMsgDataReceiver;
import com.garnebex.djcore.data.pushmsg.PushMsgInfo;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.SensorPushMsg;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Counts the messages pushed while the app runs and the user has not read yet: per message type,
 * per symbol message (ALL_SYMBOL) and in all (SC_ALL). Each real-time message adds one to its
 * type, to ALL_SYMBOL when it is a symbol message, and to SC_ALL; listeners hear of each change.
 * History downloads are not counted. reset() marks everything read.
 */
public class UnreadCountManager implements PushMsgDataReceiver.Callback {
    private static final Logger logger = LoggerFactory.getLogger(UnreadCountManager.class);

    private static UnreadCountManager sInstance;

    private final Map<PushMsgType, Integer> mCounts = new HashMap<>();
    private final List<UnreadCountListener> mListeners = new ArrayList<>();
    private PushMsgDataReceiver mReceiver;

    public static synchronized UnreadCountManager getInstance() {
        if (sInstance == null) {
            sInstance = new UnreadCountManager();
        }
        return sInstance;
    }

    /** Starts receiving pushed messages of every type; a second start does nothing. */
    public synchronized void start() {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new PushMsgDataReceiver(SymbolDataManager.getInstance(), PushMsgType.SC_ALL);
        mReceiver.addCallback(this);
        mReceiver.subscribeAll();
        mReceiver.start();
    }

    /** Stops receiving; the counts stay until reset. */
    public synchronized void stop() {
        if (mReceiver == null) {
            return;
        }
        mReceiver.removeCallback(this);
        mReceiver.release();
        mReceiver = null;
    }

    /** Marks every message read; listeners hear a count of 0 for each type that had any. */
    public void reset() {
        List<PushMsgType> cleared;
        synchronized (this) {
            cleared = new ArrayList<>(mCounts.keySet());
            mCounts.clear();
        }
        for (PushMsgType type : cleared) {
            notifyChanged(type, 0);
        }
    }

    public synchronized int getUnreadCount(PushMsgType type) {
        Integer count = mCounts.get(type);
        return (count != null) ? count : 0;
    }

    public synchronized void addCountChangeListener(UnreadCountListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeCountChangeListener(UnreadCountListener listener) {
        mListeners.remove(listener);
    }

    /** Counts one newly pushed message. */
    void addUnread(PushMsgInfo info) {
        PushMsgType type = (info instanceof SensorPushMsg) ? ((SensorPushMsg) info).mSensorType : info.getType();
        if (type == null) {
            return;
        }
        increase(type);
        if (PushMsgType.isSymbolType(type)) {
            increase(PushMsgType.ALL_SYMBOL);
        }
        if (type != PushMsgType.SC_ALL) {
            increase(PushMsgType.SC_ALL);
        }
    }

    private void increase(PushMsgType type) {
        int count;
        synchronized (this) {
            count = getUnreadCount(type) + 1;
            mCounts.put(type, count);
        }
        notifyChanged(type, count);
    }

    private void notifyChanged(PushMsgType type, int count) {
        List<UnreadCountListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mListeners);
        }
        for (UnreadCountListener listener : listeners) {
            listener.onUnreadChanged(type, count);
        }
    }

    @Override
    public void onSubscribed() {
        logger.debug("unread count subscribed");
    }

    @Override
    public void onDataReset() {
        logger.debug("unread count data reset");
    }

    @Override
    public void onDataUpdate(PushMsgInfo info) {
        if (info != null) {
            addUnread(info);
        }
    }

    @Override
    public void onHistUpdate(PushMsgDataList list) {
        // Downloaded history was pushed before; only real-time messages count as unread.
    }

    @Override
    public void onSunrise() {
        // A new trading day starts with nothing unread.
        reset();
    }
}
