/*
 * Holds the push message definitions parsed from a PushMsgConfig and answers lookups on them.
 * loadDefinitions rebuilds the broker map and stores one PushEntryMap per Data type through
 * putDataTable. It then builds the message type, action and visible type maps in local
 * collections, swaps them in and posts a PushMsgDefinition DataEvent. getInstance creates the
 * shared instance on its first call.
 */
package com.garnebex.djcore.data.pushmsg.model;

import android.text.TextUtils;

import com.garnebex.djcore.data.pushmsg.PushMsgOwner;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.SubscribeType;
import com.garnebex.djcore.data.pushmsg.model.xml.ActionDef;
import com.garnebex.djcore.data.pushmsg.model.xml.BrokerDef;
import com.garnebex.djcore.data.pushmsg.model.xml.MsgTypeDef;
import com.garnebex.djcore.data.pushmsg.model.xml.PushMsgConfig;
import com.garnebex.djcore.data.pushmsg.model.xml.PushTypeDef;
import com.garnebex.djcore.data.pushmsg.model.xml.SourceDef;
import com.garnebex.djcore.data.pushmsg.model.xml.StrategyDef;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class PushMsgRegistry {
    private static PushMsgRegistry gSingleton = null;

    private PushMsgRegistry() {
        gSingleton = this;
        mTable = new ConcurrentHashMap<>();
    }

    public static PushMsgRegistry getInstance() {
        if (gSingleton == null) {
            gSingleton = new PushMsgRegistry();
        }
        return gSingleton;
    }

    /**
     * One entry table per push type. A load replaces only the types it lists, so tables for other
     * types stay from earlier loads.
     */
    protected ConcurrentHashMap<PushMsgType, PushEntryMap> mTable;
    /**
     * Null until setActions or loadDefinitions runs, and getAction reads it without a null check,
     * so one of them must come first.
     */
    protected HashMap<String, SubscribeType> mActions;

    protected TreeMap<String, String> mVisiblePushMsgType = new TreeMap<>();
    protected LinkedHashMap<String, MsgTypeDef> mMsgTypeMap = new LinkedHashMap<>();
    /**
     * Maps each broker ID to its MsgType items. Cleared at the start of every loadDefinitions call
     * that gets a config.
     */
    protected Map<String, List<MsgTypeDef>> mBrokerMsgTypeListMap = new LinkedHashMap<>();

    public void putDataTable(PushMsgType type, PushEntryMap entryMap) {
        if (mTable.containsKey(type)) {
            mTable.remove(type);
        }
        mTable.put(type, entryMap);
    }

    public PushEntry getEntry(PushMsgType type, String key) {
        PushEntryMap entryMap = mTable.get(type);
        if (entryMap == null) {
            // 如果沒找到指定Type的表則改用SC_Sensor的表
            entryMap = mTable.get(PushMsgType.SC_Sensor);
        }
        // Returns null when neither the requested type's table nor the SC_Sensor table exists, or
        // when the key is absent.
        return entryMap != null ? entryMap.getEntry(key) : null;
    }

    public void setActions(HashMap<String, SubscribeType> actions) {
        mActions = actions;
    }

    public SubscribeType getAction(String key) {
        if (mActions.containsKey(key))
            return mActions.get(key);
        else
            return SubscribeType.None;
    }

    public void setVisiblePushMsgType(TreeMap<String, String> types) {
        mVisiblePushMsgType = types;
    }

    public boolean hasVisibleType(String type) {
        return mVisiblePushMsgType.containsKey(type);
    }

    public String getVisibleName(String type) {
        return mVisiblePushMsgType.get(type);
    }

    public String getVisibleNameByCategory(PushMsgType type) {
        return mVisiblePushMsgType.get(type.getName());
    }

    /**
     * A live view of the current map. After a new load replaces the map, a set obtained earlier
     * keeps showing the old types.
     */
    public Set<String> getVisibleTypes() {
        return mVisiblePushMsgType.keySet();
    }

    public void loadDefinitions(PushMsgConfig config) {
        if (config == null) {
            return;
        }

        // Brokers load before the Data check below. A config without Data elements still replaces
        // the brokers, but it returns before message types, actions and visible types change and
        // posts no event.
        loadBrokerTypes(config.mBrokerMsgTypes);

        String version = config.mTime;

        if (config.mPushMsgTypeDefs == null)
            return;

        for (PushTypeDef def : config.mPushMsgTypeDefs) {
            PushMsgType type = PushMsgType.fromValue(def.mType);
            PushEntryMap entryMap = new PushEntryMap();

            HashMap<PushMsgOwner, String> infSources = new HashMap<>(2);
            // Source and Strategies are optional in the XML; if absent these lists are null and
            // are skipped.
            if (def.mSourceDef != null) {
                for (SourceDef source : def.mSourceDef) {
                    infSources.put(PushMsgOwner.fromValue(source.mType), source.mName);
                }
            }
            entryMap.mPushTypedData = infSources;
            if (def.mStrategies != null) {
                for (StrategyDef strategy : def.mStrategies) {
                    PushMsgOwner owner = PushMsgOwner.fromValue(strategy.mSource);
                    // Strategies are keyed by their ID, which is also the entry's data key, so
                    // getEntry(type, id) finds them.
                    entryMap.put(strategy.mID, new PushStrategy(strategy.mID, strategy.mName, owner));
                }
            }

            putDataTable(type, entryMap);
        }

        // These are filled locally, so the previous maps stay in use until the loops below finish.
        TreeMap<String, String> visibleTypes = new TreeMap<>();
        HashMap<String, SubscribeType> actions = new LinkedHashMap<>();
        ArrayList<String> allTypes = new ArrayList<>();
        LinkedHashMap<String, MsgTypeDef> msgTypes = new LinkedHashMap<>();

        // Without a MsgType list only SC_Sensor is visible, with an empty name; if Actions is also
        // absent no actions are set.
        if (config.mMsgType == null) {
            visibleTypes.put(PushMsgType.SC_Sensor.getName(), "");
            allTypes.add(PushMsgType.SC_Sensor.getName());
            if (config.mActions != null) {
                for (ActionDef types : config.mActions) {
                    actions.put(types.getCompositeKey(), SubscribeType.fromValue(types.mAction));
                }
            }
        } else {
            for (MsgTypeDef type : config.mMsgType) {
                registerMsgType(type, msgTypes, allTypes, actions, visibleTypes);
                if (type.mSubTypeList != null) {
                    for (MsgTypeDef subType : type.mSubTypeList) {
                        registerMsgType(subType, msgTypes, allTypes, actions, visibleTypes);
                    }
                }
            }
        }

        // SC_ALL gets each distinct Type code in first-seen order, joined by commas. Take item "A"
        // with a SubItem of Type "A", then item "B": the value becomes "A,B".
        PushMsgType.SC_ALL.setValue(TextUtils.join(",", allTypes));

        mMsgTypeMap = msgTypes;
        setActions(actions);
        setVisiblePushMsgType(visibleTypes);

        // announce that the push message definitions have been loaded
        EventBus.post(new DataEvent(DataEvent.DataEventKind.PushMsgDefinition, null));
    }

    private void loadBrokerTypes(List<BrokerDef> brokerMsgTypes) {
        mBrokerMsgTypeListMap.clear();
        if (brokerMsgTypes == null)
            return;

        for (BrokerDef broker : brokerMsgTypes) {
            // A duplicate broker ID keeps the last list. A broker with no items maps to null.
            mBrokerMsgTypeListMap.put(broker.mID, broker.mMsgTypes);
        }
    }

    /**
     * Registers into loadDefinitions' new map, which replaces mMsgTypeMap, so only entries from
     * the current load remain.
     */
    private void registerMsgType(MsgTypeDef type, LinkedHashMap<String, MsgTypeDef> msgTypes, ArrayList<String> allTypes, HashMap<String, SubscribeType> actions, TreeMap<String, String> visibleTypes) {
        // Keyed by the composite key, so Type "7" with SubType "1" becomes "71". A later item with
        // the same key replaces the earlier one here and in actions.
        msgTypes.put(type.getCompositeKey(), type);

        // Only the first occurrence of each Type code is kept, so a subtype sharing its parent's
        // code adds nothing.
        if (!allTypes.contains(type.mType)) {
            allTypes.add(type.mType);
        }

        actions.put(type.getCompositeKey(), SubscribeType.fromValue(type.mAction));

        // Visible names are keyed by Type alone, so a later visible item with the same code, such
        // as a subtype, overwrites the parent's name.
        if (type.isVisible()) {
            visibleTypes.put(type.mType, type.mName);
        }
    }

    public Collection<MsgTypeDef> getMsgTypes() {
        return mMsgTypeMap.values();
    }

    /**
     * Returns the EnableFlag when set and falls back to the Type code only when the flag is null.
     * Unknown keys give an empty string.
     */
    public String getEnableType(String compositeKey) {
        if (mMsgTypeMap.containsKey(compositeKey)) {
            MsgTypeDef msgTypeDef = mMsgTypeMap.get(compositeKey);
            if (msgTypeDef.mEnableFlag != null) {
                return msgTypeDef.mEnableFlag;
            } else {
                return msgTypeDef.mType;
            }
        }
        return "";
    }

    public String getMsgTypeName(String compositeKey) {
        if (mMsgTypeMap.containsKey(compositeKey)) {
            MsgTypeDef msgTypeDef = mMsgTypeMap.get(compositeKey);
            if (msgTypeDef.mName == null) {
                return "";
            }
            return msgTypeDef.mName;
        }
        return "";
    }

    /**
     * Null both for an unknown ID and for a broker without items; hasBroker tells the two apart.
     */
    public List<MsgTypeDef> getBrokerMsgTypes(String brokerId) {
        return mBrokerMsgTypeListMap.get(brokerId);
    }

    public boolean hasBroker(String brokerId) {
        return mBrokerMsgTypeListMap.containsKey(brokerId);
    }

    public Collection<String> getBrokerIds() {
        return mBrokerMsgTypeListMap.keySet();
    }
}
