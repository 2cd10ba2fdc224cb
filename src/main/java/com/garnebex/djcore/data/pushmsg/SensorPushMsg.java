/*
 * Models one sensor or alert push message, built either from a live XsSensorUpdatePacket or from a
 * history row, each constructor turning the raw string fields into typed values. Both constructors
 * pack the grid index and message index into a 64-bit data key, which also serves as the priority.
 * getDescription chooses display text by message type and asks PushMsgRegistry for the strategy
 * name on strategy-backed types. matches applies a filter map keyed by PushFilterKey and may look
 * up the alert condition through an AlertDataSource.
 */
package com.garnebex.djcore.data.pushmsg;

import com.garnebex.djcore.data.alert.AlertCondition;
import com.garnebex.djcore.data.alert.AlertDataSource;
import com.garnebex.djcore.data.model.BuySellFlag;
import com.garnebex.djcore.data.model.BsFlag;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.pushmsg.model.PushMsgRegistry;
import com.garnebex.djcore.data.pushmsg.model.PushStrategy;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.DjHelper;

import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkts.XsSensorHistUpdatePacket;
import pkts.XsSensorUpdatePacket;

public class SensorPushMsg extends PushMsgInfo {
    private static final Logger logger = LoggerFactory.getLogger(SensorPushMsg.class);

    /**
     * Packed key from buildDataKey; it stays 0 only if no packet constructor ran.
     */
    public long mDataKey = 0;
    public int mGIndex = DataConstants.INVALID_GINDEX;
    public int mMsgIndex = DataConstants.INVALID_GINDEX;

    /**
     * The packet constructors assign the same instance to mType; getDescription and matches branch
     * on this field.
     */
    public PushMsgType mSensorType = new PushMsgType("");

    public String mSymbolID = "";
    public String mSymbolName = "";
    /**
     * Stays E unless the incoming bsFlag text is non-empty.
     */
    public BsFlag mDir = BsFlag.E;

    public String mSensorName = "";
    public String mDesc = ""; //nullable
    public String mMsg = "";
    public String mCondID = "";
    public String mCondSubscribeID = "";
    public int mCondType = 0;
    public int mCondStatus = 0;
    public Date mHitTime;
    public Date mTriggerTime;
    public String mPrice;
    public String mPreClose;
    public long mVol;
    public long mVolTot;
    public String mPriceRatio;
    public double mPriceRatioChange;

    public double mBid;
    public double mAsk;
    public String mUpLimit;
    public String mDownLimit;
    public long mVolK;
    public String mDetail;
    public String mProvider;
    public int mSeqNo;
    public String mGuID;
    public int mMsgType;
    public int mSubType;

    public BuySellFlag mAutoTradeBSFlag;
    public String mLabel;
    public String mCustomName;
    public String mRefStrategyGuid;
    public String mMsgid;
    public boolean mHasContent;
    public String mUserIDList;

    public SensorPushMsg(){}
    /**
     * Copies most fields, but mCustomName, mRefStrategyGuid, mMsgid, mHasContent and mUserIDList
     * keep their defaults (null or false); the copy shares the same Date and object references as
     * item.
     */
    protected SensorPushMsg(SensorPushMsg item){
        mType = item.mType;
        mSensorType = item.mSensorType;
        mDefinitionDataKey = item.mDefinitionDataKey;
        mGIndex = item.mGIndex;
        mMsgIndex = item.mMsgIndex;
        mDataKey = item.mDataKey;
        mHitTime = item.mHitTime;
        mTriggerTime = item.mTriggerTime;
        mSymbolID = item.mSymbolID;
        mSymbolName = item.mSymbolName;
        mPrice = item.mPrice;
        mPreClose = item.mPreClose;
        mVol = item.mVol;
        mVolTot = item.mVolTot;
        mPriceRatio = item.mPriceRatio;
        mPriceRatioChange = item.mPriceRatioChange;
        mBid = item.mBid;
        mAsk = item.mAsk;
        mUpLimit = item.mUpLimit;
        mDownLimit = item.mDownLimit;
        mVolK = item.mVolK;
        mDir = item.mDir;
        mSensorName = item.mSensorName;
        mMsg = item.mMsg;
        mDesc = item.mDesc;
        mCondID = item.mCondID;
        mCondSubscribeID = item.mCondSubscribeID;
        mCondType = item.mCondType;
        mCondStatus = item.mCondStatus;
        mDetail = item.mDetail;
        mProvider = item.mProvider;
        mSeqNo = item.mSeqNo;
        mGuID = item.mGuID;
        mMsgType = item.mMsgType;
        mSubType = item.mSubType;
        mAutoTradeBSFlag = item.mAutoTradeBSFlag;
        mLabel = item.mLabel;
    }

    /**
     * Maps a history row; unlike the live-packet constructor it leaves mUserIDList, mProvider,
     * mSeqNo and mGuID unset.
     */
    public SensorPushMsg(XsSensorHistUpdatePacket.Row row) {
        mType = mSensorType = PushMsgType.fromValue(row.m_type);
        mGIndex = row.m_gidx;
        // mMsgIndex still holds its initializer at this point, so the low half of the key is
        // DataConstants.INVALID_GINDEX.
        mDataKey = buildDataKey(mGIndex, mMsgIndex);
        // The sensor id is the definition key that getLabel returns and the sensor filter in
        // matches compares against.
        mDefinitionDataKey = row.m_sensor_id;
        mSymbolID = row.m_symbol_id;
        mSymbolName = row.m_symbol_name;
        // Null whenever the time text has a length parseTime does not handle or fails to parse.
        mHitTime = parseTime(row.m_time);
        mTriggerTime = parseTime(row.m_triggertime);
        mPrice = DjHelper.defaultIfEmpty(row.m_price, "");
        mVolTot = DjHelper.parseLongOr(row.m_total, 0);
        mVol = DjHelper.parseLongOr(row.m_vol, 0);
        mPriceRatio = DjHelper.defaultIfEmpty(row.m_ratio, "");
        mPriceRatioChange = DjHelper.parseDoubleOr(row.m_ratiochange, 0);
        mPreClose = DjHelper.defaultIfEmpty(row.m_preclose, "");

        mBid = DjHelper.parseDoubleOr(row.m_bid, 0);
        mAsk = DjHelper.parseDoubleOr(row.m_ask, 0);
        // History rows parse the K volume as a double and truncate, the same as live packets.
        mVolK = (long) DjHelper.parseDoubleOr(row.m_currentkvolume, 0);

        mUpLimit = DjHelper.defaultIfEmpty(row.m_uplimit, "");
        mDownLimit = DjHelper.defaultIfEmpty(row.m_downlimit, "");

        mSensorName = DjHelper.defaultIfEmpty(row.m_sensor_name, "");
        mDesc = DjHelper.defaultIfEmpty(row.m_desc, "");
        mMsg = DjHelper.defaultIfEmpty(row.m_msg, "");
        mCondID = DjHelper.defaultIfEmpty(row.m_condid, "");
        mCondSubscribeID = DjHelper.defaultIfEmpty(row.m_condsubid, "");
        mCondType = row.m_condtype;
        mCondStatus = row.m_condstatus;
        mCustomName = row.m_customname;
        mRefStrategyGuid = row.m_refstrategyguid;
        mMsgid = row.m_msgid;
        // Only the value 1 counts as having content; 0, 2 or any other value gives false.
        mHasContent = row.m_hascontent==1;
        mDetail = row.m_detail;
        mMsgType = row.m_msgtype;
        mSubType = row.m_subtype;
        mAutoTradeBSFlag = BuySellFlag.fromValue(row.m_buysell);
        mLabel = row.m_label;
        if (!DjHelper.isNullOrEmpty(row.m_bsFlag)) {
            // Integer.parseInt throws NumberFormatException on non-numeric text, and that
            // exception propagates out of the constructor.
            mDir = BsFlag.fromValue(Integer.parseInt(row.m_bsFlag));
        }
    }

    /**
     * Maps a live update packet; it fills the same fields as the history constructor plus
     * mUserIDList, mProvider, mSeqNo and mGuID.
     */
    public SensorPushMsg(XsSensorUpdatePacket pkt) {
        mType = mSensorType = PushMsgType.fromValue(pkt.m_type);
        mGIndex = pkt.m_gidx;
        mDataKey = buildDataKey(mGIndex, mMsgIndex);
        mDefinitionDataKey = pkt.m_sensor_id;
        mSymbolID = pkt.m_symbol_id;
        mSymbolName = pkt.m_symbol_name;
        mHitTime = parseTime(pkt.m_time);
        mTriggerTime = parseTime(pkt.m_triggertime);
        mPrice = DjHelper.defaultIfEmpty(pkt.m_price, "");
        mVolTot = DjHelper.parseLongOr(pkt.m_total, 0); 
        mVol = DjHelper.parseLongOr(pkt.m_vol, 0);
        mPriceRatio = DjHelper.defaultIfEmpty(pkt.m_ratio, "");
        mPriceRatioChange = DjHelper.parseDoubleOr(pkt.m_ratiochange, 0);
        mPreClose = DjHelper.defaultIfEmpty(pkt.m_preclose, "");

        mBid = DjHelper.parseDoubleOr(pkt.m_bid, 0);
        mAsk = DjHelper.parseDoubleOr(pkt.m_ask, 0);
        // The cast truncates toward zero, so a volume of 1234.9 becomes 1234.
        mVolK = (long) DjHelper.parseDoubleOr(pkt.m_currentkvolume, 0);

        mUpLimit = DjHelper.defaultIfEmpty(pkt.m_uplimit, "");
        mDownLimit = DjHelper.defaultIfEmpty(pkt.m_downlimit, "");

        mSensorName = DjHelper.defaultIfEmpty(pkt.m_sensor_name, "");
        mDesc = DjHelper.defaultIfEmpty(pkt.m_desc, "");
        mMsg = DjHelper.defaultIfEmpty(pkt.m_msg, "");
        mCondID = DjHelper.defaultIfEmpty(pkt.m_condid, "");
        mCondSubscribeID = DjHelper.defaultIfEmpty(pkt.m_condsubid, "");
        mCondType = pkt.m_condtype;
        mCondStatus = pkt.m_condstatus;
        mUserIDList = pkt.m_useridlist;
        mCustomName = pkt.m_customname;
        mRefStrategyGuid = pkt.m_refstrategyguid;
        mMsgid = pkt.m_msgid;
        mHasContent = pkt.m_hascontent==1;
        mDetail = pkt.m_detail;
        mProvider = pkt.m_provider;
        mSeqNo = pkt.m_seqno;
        mGuID = pkt.m_guid;
        mMsgType = pkt.m_msgtype;
        mSubType = pkt.m_subtype;
        mAutoTradeBSFlag = BuySellFlag.fromValue(pkt.m_buysell);
        mLabel = pkt.m_label;
        if (!DjHelper.isNullOrEmpty(pkt.m_bsFlag)) {
            mDir = BsFlag.fromValue(Integer.parseInt(pkt.m_bsFlag));
        }
    }

    /**
     * The text length selects the pattern: 15 characters means date, dash and time; 18 adds
     * milliseconds; 6 is a time only. Null, empty or any other length returns null without
     * parsing.
     */
    protected Date parseTime(String time) {
        Date d = null;
        if(time!=null && !time.isEmpty()) {
            try {
                if(time.length()==15)
                    d = DateUtils.parse2(time, "yyyyMMdd-HHmmss");
                else if(time.length()==18)
                    d = DateUtils.parse2(time, "yyyyMMdd-HHmmssSSS");
                else if(time.length()==6)
                    d = DateUtils.parse2(time, "HHmmss");
            }catch (Exception exceptin) {
                // A parse failure is only logged, and the method returns null.
                logger.error("Sensor Time error {}", time);
            }
        }
        return d;
    }

    @Override
    public String getLabel() {
        // The sensor id serves as the label.
        return mDefinitionDataKey;
    }

    @Override
    public String getDescription() {
        // The checks run in order: HawkEye uses the bare sensor name, while Alert prefers a
        // non-empty mDesc and otherwise uses the name, or the name and message joined by a dash.
        if (mSensorType == PushMsgType.SC_HawkEye) return mSensorName;
        if (mSensorType == PushMsgType.SC_Alert) {
            if (mDesc != null && !mDesc.isEmpty()) return mDesc;
            if (mMsg.isEmpty()) return mSensorName;
            else return mSensorName + "-" + mMsg;
        }
        // Sensor, Investment_Adviser and any child type of Investment_Adviser take their text from
        // the registered PushStrategy, keyed by type and sensor id.
        if (mSensorType == PushMsgType.SC_Sensor
                || mSensorType == PushMsgType.SC_Investment_Adviser
                || PushMsgType.SC_Investment_Adviser.hasChild(mSensorType)) {
            PushStrategy strategy = (PushStrategy) PushMsgRegistry.getInstance().getEntry(mSensorType, mDefinitionDataKey);
            // With no registry entry the description is empty rather than the sensor name.
            if (strategy == null) return "";
            return strategy.mName;
        }
        // Any other type with sensor name Breakout and message Up gives Breakout-Up; with an empty
        // message it gives just Breakout.
        if (mMsg.isEmpty()) return mSensorName;
        else return mSensorName + "-" + mMsg;
    }

    @Override
    public PushMsgInfo getParent() {
        // Returns a fresh copy built by the copy constructor, so mMsgid and the other uncopied
        // fields are unset on it.
        return new SensorPushMsg(this);
    }

    @Override
    public long getPriority() {
        // Ordering by the data key sorts first by grid index in the upper 32 bits.
        return mDataKey;
    }

    @Override
    public String getTag() {
        // For copies from getParent this is null, because the copy constructor does not copy
        // mMsgid.
        return mMsgid;
    }

    @Override
    public boolean matches(AlertDataSource alertDS, Map<Object, Object> filter) {
        // 根據條件判斷是否要顯示該 sensor
        String symbolIDFilter = (String) filter.get(PushFilterKey.SymbolID);
        // Each filter value is cast to a fixed type, so a value of another type under a key throws
        // ClassCastException; a missing or empty filter lets every message through that check.
        String sensorIDFilter = (String) filter.get(PushFilterKey.SensorID);
        String token = (String) filter.get(PushFilterKey.Token);
        BsFlag bs = (BsFlag) filter.get(PushFilterKey.BSFlag);
        String filterFlag = (String) filter.get(PushFilterKey.FilterFlag);
        if (!DjHelper.isNullOrEmpty(symbolIDFilter) && !symbolIDFilter.equals(mSymbolID)) {
            // Symbol filter mismatch
            return false;
        }
        // A BSFlag filter of N or null accepts either direction.
        if (bs != null && BsFlag.N != bs && mDir != bs) {
            // BS filter mismatch
            return false;
        }
        // Compares against getLabel, which is the sensor id from the packet.
        if (!DjHelper.isNullOrEmpty(sensorIDFilter) && !sensorIDFilter.equals(getLabel())) {
            // Sensor filter mismatch
            return false;
        }
        //  token filter mismatch if token not matched with sensor Name / Symbol ID / Symbol Name
        if (!DjHelper.isNullOrEmpty(token)) {
            // The match is a case-insensitive substring test, so the token ABC matches a symbol
            // name of xabcy.
            token = token.toLowerCase();
            if ((mSensorName == null || !mSensorName.toLowerCase().contains(token))
                && (mSymbolID == null || !mSymbolID.toLowerCase().contains(token))
                && (mSymbolName == null || !mSymbolName.toLowerCase().contains(token))) {
                return false;
            }
        } else {
            // The FilterFlag check runs only when no token is given and the message is an Alert;
            // when a token is present, filterFlag is ignored.
            if ((PushMsgType.SC_Alert == mSensorType) && !DjHelper.isNullOrEmpty(filterFlag)) {
                // FilterFlag filter
                if (alertDS == null) {
                    // An alert cannot pass a requested FilterFlag without a data source to resolve
                    // its condition.
                    return false;
                }
                AlertCondition cond = alertDS.getCondition(mCondID);
                if (cond == null) return false;
                // Concatenates the type name, TypeID and SubTypeID with no separator, so TypeID 2
                // with SubTypeID 5 appends 25.
                String eType = String.format("%s%s%s", mSensorType.getName(), cond.TypeID, cond.SubTypeID);
                String eFlag = PushMsgRegistry.getInstance().getEnableType(eType);
                // The requested flag must equal the registry's enable flag exactly; a null
                // registry result fails the match.
                if(!filterFlag.equals(eFlag)) {
                    return false;
                }
            }
        }
        
        return true;
    }

    protected long buildDataKey(int gridIndex, int msgIndex) {
        // The grid index goes into the upper 32 bits and msgIndex is sign-extended before adding.
        // For example, gridIndex 3 with msgIndex 5 gives 12884901893, but msgIndex -1 gives
        // 12884901887, which borrows one from the upper half.
        return (((long) gridIndex) << 32) + msgIndex;
    }
}
