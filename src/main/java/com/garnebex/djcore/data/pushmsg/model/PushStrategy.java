/*
 * A PushEntry that PushMsgRegistry builds from a Strategy definition, keyed by the strategy ID and
 * tagged with its source owner.
 */
package com.garnebex.djcore.data.pushmsg.model;

import com.garnebex.djcore.data.pushmsg.PushMsgOwner;

public class PushStrategy extends PushEntry {
    public String mName;
    public PushMsgOwner mSource;

    public PushStrategy(String dataKey, String name, PushMsgOwner source) {
        mDataKey = dataKey;
        mName = name;
        mSource = source;
    }
}
