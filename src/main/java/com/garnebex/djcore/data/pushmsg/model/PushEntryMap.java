/*
 * Maps data keys to the push entries of one push type and records that type's source names by
 * owner.
 */
package com.garnebex.djcore.data.pushmsg.model;

import com.garnebex.djcore.data.pushmsg.PushMsgOwner;

import java.util.HashMap;

public class PushEntryMap<T extends PushEntry> extends HashMap<String, T> {
    public HashMap<PushMsgOwner, String> mPushTypedData;

    public T getEntry(String key) {
        return get(key);
    }
}
