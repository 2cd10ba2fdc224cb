/*
 * Holds one push-message subscription: a message type, an optional filter map and a
 * PushMsgDataList of received messages. Each instance draws a process-wide sequence number,
 * "pi=N", which leads its filter token so history replies can be matched back to the subscription
 * that asked. acceptData decides whether a live message fits by type and then filter, and addData
 * stores the message's parent at the head of the list; history batches go through acceptHistData
 * and addHistData. setSuspended and setSuspendedFor take the priority and tag of the first or last
 * stored item and send them with the filter token to SymbolDataManager.
 */
package com.garnebex.djdatasvc.SymbolService;

import com.garnebex.djcore.data.alert.AlertCondition;
import com.garnebex.djcore.data.model.BsFlag;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.pushmsg.PushFilterKey;
import com.garnebex.djcore.data.pushmsg.PushMsgDataList;
import com.garnebex.djcore.data.pushmsg.PushMsgInfo;
import com.garnebex.djcore.data.pushmsg.PushMsgSubscription;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.PushQueryParams;
import com.garnebex.djcore.data.pushmsg.SensorPushMsg;
import com.garnebex.djcore.util.DjHelper;

import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class SymbolPushSubscription implements PushMsgSubscription, Closeable
{
    /**
     * Shared across all instances; addAndGet makes indices unique per process, starting at 1.
     */
    private static final AtomicLong gIngdexer = new AtomicLong(0);
    private Long mIndex               = gIngdexer.addAndGet(1);
    /**
     * Built once at construction, e.g. the third instance gets "pi=3"; acceptHistData matches on
     * this exact string.
     */
    private String mIndexString       = "pi=" + mIndex.toString();

    PushMsgType mType = new PushMsgType("");
    /***
     * 此 filter 用來區分 push message 使用
     */
    String          mFilterToken     = "";
    /**
     * Assigned by nothing in this class, so it keeps its empty value.
     */
    String          mFilterTokenWithIndex = "";

    /**
     * Stays null when no filters were given, which makes matchesFilter accept every message.
     */
    Map<Object, Object> mFilter = null;

    protected PushMsgDataList mDataMap = null;

    /***
     * 新增一個 push 註冊訂閱
     *
     * @param type 訂閱的 來源類型
     */
    public SymbolPushSubscription(PushMsgType type)
    {
        mType = type;
        // With no filter the token stays empty, so acceptHistData accepts any history list.
        mDataMap = new PushMsgDataList(type);
    }

    /***
     * 新增一個 push 訂閱
     *
     * @param type 訂閱的來源類型
     * @param filters 訂閱的過濾器
     */
    public SymbolPushSubscription(PushMsgType type, Map<Object, Object> filters)
    {
        mType = type;
        // A null or empty map leaves both the token and mFilter unset, same as the one-argument
        // constructor.
        if ( (filters != null) && (filters.size() > 0) )
        {
            String filterSymbolID = (String)filters.get(PushFilterKey.SymbolID);
            String filterSensorID = (String)filters.get(PushFilterKey.SensorID);
            String filterToken    = (String)filters.get(PushFilterKey.Token);
            String filterCondId   = (String)filters.get(PushFilterKey.CondSubID);
            String filterID       = (String)filters.get(PushFilterKey.FilterFlag);

            BsFlag bsFlag = (BsFlag)filters.get(PushFilterKey.BSFlag);
            // Each value is cast from the map, so filter entries must hold Strings, and a BsFlag
            // for BSFlag.
            mFilterToken = buildFilterToken(filterSymbolID, bsFlag, filterToken, filterSensorID, filterCondId, filterID);
            mFilter = filters;
        }

        mDataMap = new PushMsgDataList(type);
    }

    /***
     * 產生此 push 訂閱的過濾字串
     *
     * @param filterSymbolID symbol id
     * @param bsFlag BsFlag, 為 null 或 BsFlag.N 時不加入
     * @param filterToken message token
     * @param filterSensorID sensor id
     * @param filterCondId condition id
     * @param filterSubID filter flag
     * @return 以 ";" 分隔的過濾字串
     */
    protected String buildFilterToken(String filterSymbolID, BsFlag bsFlag, String filterToken, String filterSensorID, String filterCondId, String filterSubID)
    {
        StringBuilder filter = new StringBuilder();

        // The index always comes first, so the token is never empty even when every filter value
        // is missing.
        filter.append(mIndexString);
        filter.append(";");

        if (!DjHelper.isNullOrEmpty(filterSymbolID))
            filter.append(String.format("%d=%s;", PushFilterKey.SymbolID.getVersionCode(), filterSymbolID));

        //bsFlag 為 null 或 N 時則不需要此 bsFlag
        if ( (bsFlag != null) && (BsFlag.N != (bsFlag)))
            filter.append(String.format("%d=%d;", PushFilterKey.BSFlag.getVersionCode(), bsFlag.getVersionCode()));

        // Each present value adds "code=value;" using the key's version code; empty or null values
        // are skipped entirely.
        if (!DjHelper.isNullOrEmpty(filterSensorID))
            filter.append(String.format("%d=%s;", PushFilterKey.SensorID.getVersionCode(), filterSensorID));

        if (!DjHelper.isNullOrEmpty(filterToken))
            filter.append(String.format("%d=%s;", PushFilterKey.Token.getVersionCode(), filterToken));

        if (!DjHelper.isNullOrEmpty(filterCondId))
            filter.append(String.format("%d=%s;", PushFilterKey.CondSubID.getVersionCode(), filterCondId));

        if (!DjHelper.isNullOrEmpty(filterSubID))
            filter.append(String.format("%d=%s;", PushFilterKey.FilterFlag.getVersionCode(), filterSubID));

        // Drops the final ";"; with only the index the result is "pi=3", with one symbol ID it is
        // "pi=3;" followed by a single code=id pair.
        if(filter.length() > 0)
            filter.deleteCharAt(filter.length()-1);

        return filter.toString();
    }

    /***
     * 取得資料來源類型
     *
     * @return 資料來源類型
     */
    @Override
    public PushMsgType getType()
    {
        return mType;
    }

    public String getFilterToken()
    {
        return mFilterToken;
    }

    @Override
    public boolean acceptData(PushMsgInfo data)
    {
        if (data == null) return false;
        return matchesType(data.getType()) && matchesFilter(data);
    }

    /***
     * 檢查資料來源類型是否符合此訂閱的條件
     *
     * @param type 資料來源類型
     * @return 是否符合
     */
    private boolean matchesType(PushMsgType type)
    {
        // SC_ALL accepts every type; ALL_SYMBOL accepts any symbol type; otherwise the type must
        // be identical to, or a child of, this subscription's type.
        if (mType == PushMsgType.SC_ALL) return true;
        if (mType == PushMsgType.ALL_SYMBOL && PushMsgType.isSymbolType(type)) return true;
        if (mType == type) return true;
        return (mType.hasChild(type));
    }

    /***
     * 檢查訊息是否符合此訂閱的 filter 條件
     *
     * @param data 要檢查的訊息
     * @return 是否符合
     */
    private boolean matchesFilter(PushMsgInfo data)
    {
        if ( (mFilter != null) && (mFilter.size() > 0) )
        {
            // Matching is delegated to the message, which also gets the alert condition service to
            // resolve condition-based filters.
            return data.matches(SymbolDataManager.getInstance().getAlertConditionSvc(), mFilter);
        }
        return true;
    }

    /***
     * 檢查歷史資料是否屬於此訂閱
     *
     * @param data 歷史資料
     */
    @Override
    public boolean acceptHistData(PushMsgDataList data)
    {
        // Subscriptions without a token take every history list, even a null one.
        if (DjHelper.isNullOrEmpty(mFilterToken)) return true;
        if (data == null) return false;

        PushQueryParams qp = (PushQueryParams)data.mDataInfo;
        // Compares whole ";"-separated parts, so "pi=1" does not match a filter containing only
        // "pi=12".
        return Arrays.asList(qp.mFilter.split(";")).contains(mIndexString);
    }

    /***
     * 取得此訂閱的訊息資料清單
     *
     */
    @Override
    public Collection<PushMsgInfo> getDataList()
    {
        return mDataMap;
    }

    /***
     * 依 key 取得資料
     *
     * @return 符合的資料，找不到時為 null
     */
    @Override
    public PushMsgInfo getData(long dataKey)
    {
        if (mDataMap != null)
        {
            for(PushMsgInfo e : mDataMap)
            {
                // Linear scan comparing each item's priority with the key; the first hit wins.
                if (e.getPriority() == dataKey) return e;
            }
        }
        return null;
    }

    /***
     * 取得第一筆資料的 key，無資料時為 INVALID_GINDEX
     */
    @Override
    public long getDataCount()
    {
        long count = DataConstants.INVALID_GINDEX;
        // Returns the priority of the first item, not a size; an empty list gives INVALID_GINDEX.
        return (mDataMap.size() != 0 ? mDataMap.getFirst().getPriority() : count);
    }

    /***
     * 取得最後一筆資料的 key，無資料時為 INVALID_GINDEX
     */
    @Override
    public long getDataKey()
    {
        long key = DataConstants.INVALID_GINDEX;
        return (mDataMap.size() != 0 ? mDataMap.getLast().getPriority() : key);
    }

    /***
     * 清除訊息資料
     */
    @Override
    public void clear()
    {
        mDataMap.clearAll();
    }

    /***
     * 註冊新資料到訂閱清單中。
     *
     * @param newData 新資料
     */
    @Override
    public void addData(PushMsgInfo newData)
    {
        if (isExcludedCondition(newData)) return;

        // The message's parent is stored, not the message itself, and it goes to the head, so
        // getFirst returns the most recently added item.
        mDataMap.addFirst(newData.getParent());
    }

    private boolean isExcludedCondition(PushMsgInfo data)
    {
        // Types that are not allowed are never excluded; only allowed types reach the
        // SensorPushMsg cast below.
        if (!PushMsgType.isAllowed(data.getType())) return false;

        String condId = ((SensorPushMsg)data).mCondID;
        AlertCondition condition = SymbolDataManager.getInstance().getAlertConditionSvc().getCondition(condId);
        if (condition != null)
        {
            // Excludes the message only when its condition exists and has TypeID "4"; an unknown
            // condition ID keeps the message.
            return "4".equals(condition.TypeID);
        }
        return false;
    }

    /***
     * 以第一筆或最後一筆資料為基準要求 push 資料
     *
     * @param value true - 以第一筆資料為基準，false - 以最後一筆資料為基準
     */
    @Override
    public void setSuspended(boolean value)
    {
        long priority = DataConstants.INVALID_GINDEX;
        long tag = DataConstants.INVALID_GINDEX;
        if (mDataMap.size() != 0)
        {
            // true uses the head (newest added), false the tail; with an empty list both values
            // stay INVALID_GINDEX.
            PushMsgInfo data = (value ? mDataMap.getFirst() : mDataMap.getLast());
            priority = data.getPriority();
            try {
                // A tag that is not a number leaves tag at INVALID_GINDEX while priority still
                // carries the item's value.
                tag = Long.valueOf(data.getTag());
            } catch (NumberFormatException ex){}
        }
        // The filter token carries this subscription's "pi=N" index along with the request.
        SymbolDataManager.getInstance().updatePushData(getType(), priority, tag, value, getFilterToken());
    }

    /***
     * 以第一筆或最後一筆資料為基準要求 push 資料
     *
     * @param value true - 以第一筆資料為基準，false - 以最後一筆資料為基準
     * @param duration 傳給 SymbolDataManager 的數值
     */
    @Override
    public void setSuspendedFor(boolean value, int duration)
    {
        long priority = DataConstants.INVALID_GINDEX;
        long tag = DataConstants.INVALID_GINDEX;
        if (mDataMap.size() != 0)
        {
            PushMsgInfo data = (value ? mDataMap.getFirst() : mDataMap.getLast());
            priority = data.getPriority();
            try {
                tag = Long.valueOf(data.getTag());
            } catch (NumberFormatException ex){}
        }
        // Same selection as setSuspended, with duration passed through to the manager's count
        // variant.
        SymbolDataManager.getInstance().updatePushDataWithCount(getType(), priority, tag, value, getFilterToken(), duration);
    }

    @Override
    public void addHistData(PushMsgDataList histData)
    {
        // When items exist, the batch is taken only if its query key equals the tail item's
        // priority; a mismatched batch is dropped silently.
        long key = getDataKey();
        if (key != DataConstants.INVALID_GINDEX)
        {
            PushQueryParams params = (PushQueryParams) histData.mDataInfo;
            if (key != params.mDataKey) return;
        }

        mDataMap.merge(histData);
        mDataMap.addAll(histData);
    }

    @Override
    public void close() throws IOException
    {
        if (mDataMap != null)
        {
            // Only empties the list; the subscription's type and filter remain and it can still
            // accept data.
            mDataMap.clearAll();
        }
    }
}
