/*
 * Base push message holding a type and a definition data key. Its other accessors return neutral
 * defaults that subclasses may override: every source and filter matches, label, description and
 * tag are empty, there is no parent, and priority is -1.
 */
package com.garnebex.djcore.data.pushmsg;

import com.garnebex.djcore.data.alert.AlertDataSource;

import java.util.Map;

/**
 * 推播訊息基礎類別
 */
public class PushMsgInfo {
    
    public PushMsgType mType;
    public String mDefinitionDataKey;
    public PushMsgType getType() {
        return mType;
    }

    public boolean matches(AlertDataSource event, Map<Object, Object> filter) {
        return true;
    }

    public String getLabel() {
        return "";
    }

    public String getDescription() {
        return "";
    }

    public PushMsgInfo getParent() {
        return null;
    }

    public long getPriority() {
        return -1;
    }

    /**
     * @return  tag
     */
    public String getTag() {
        return "";
    }
}
