package com.garnebex.djcore.data.message;

import com.garnebex.djcore.data.PushMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * The latest push message time seen per message type, so an older or repeated message can be
 * told from a new one.
 */
public class MessageTimeStore {
    private final Map<PushMessage.MsgType, Double> mTimes = new HashMap<>();

    public synchronized boolean hasTime(PushMessage.MsgType type) {
        return mTimes.containsKey(type);
    }

    /**
     * 0 for a type with no time yet.
     */
    public synchronized double getTime(PushMessage.MsgType type) {
        Double time = mTimes.get(type);
        return time != null ? time : 0;
    }

    public synchronized void setTime(PushMessage.MsgType type, double time) {
        mTimes.put(type, time);
    }
}
