/*
 * Wraps the latest real-time quote update packet for one symbol and answers field, settle-state
 * and tick queries against it through the MarketData interface. setPacket stores a clone of the
 * incoming packet. Every reader checks the packet, its data and its header for null and falls back
 * to a default (NotReady, an empty string, 0 or null). getValue resolves a field id in three
 * steps: it remaps the id for the settle state, reads the packet header, and falls back to a time
 * tick chosen by field and settle state.
 */
package com.garnebex.djdatasvc.SymbolService.Component;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.util.DjHelper;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkts.QuoteUpdatePacket;

/**
 * 即時行情封包
 **/
public class QuoteSnapshot extends SymbolBase implements MarketData, Closeable {

    private static final Logger logger = LoggerFactory.getLogger(QuoteSnapshot.class);
    private QuoteUpdatePacket mPkt = null;

    String mBaseID;
    Exchange mExchID;
    MarketType mST;
    int mSST;

    public QuoteSnapshot(String _baseId, Exchange _exchId, MarketType _st, int _sst) {
        this.mBaseID = _baseId;
        this.mExchID = _exchId;
        this.mST = _st;
        this.mSST = _sst;
    }

    public String getBaseID() {
        return mBaseID;
    }

    public Exchange getExchID() {
        return mExchID;
    }

    /**
     * Keeps the packet returned by clonePacket instead of the argument; null clears the stored
     * packet.
     */
    public void setPacket(QuoteUpdatePacket pkt){
        if( pkt != null )
            mPkt = (QuoteUpdatePacket)pkt.clonePacket();
        else
            mPkt = null;
    }

    @Override
    public boolean hasData() { return (mPkt!=null && mPkt.mHasData); }

    /**
     * Starts from NotReady and keeps it unless header field 5 is present and the chosen value
     * parses to a known SettleState. An empty value, a parse failure or a null from
     * SettleState.fromValue all give NotReady, and field 532 is consulted only when field 5
     * exists.
     */
    @Override
    public SettleState getSettleFlag(){

        SettleState ss = SettleState.NotReady;

        if(mPkt != null && mPkt.m_data != null && mPkt.m_data.m_header != null)
        {
            QuoteUpdatePacket.QuteHeader header = mPkt.m_data.m_header;
            String ssTmp = header.get(5);

            if( ssTmp != null ) {
                // field 532 takes precedence over field 5
                String ssTmp2 = header.get(532);
                ssTmp = ((ssTmp2 != null) ? ssTmp2 : ssTmp).toString();
                if(!DjHelper.isNullOrEmpty(ssTmp)) {
                    int ivalue;
                    try {
                        ivalue = Integer.parseInt(ssTmp);
                    }catch (Exception ex) {
                        logger.error("getSettleFlag {} {}", ssTmp, ex);
                        return ss;
                    }

                    ss = SettleState.fromValue(ivalue);
                    if(ss == SettleState.SimTrade3) {
                        // SimTrade3 with field 467 missing or "0" counts as normal
                        String tmp467 = header.get(467);
                        if((tmp467 != null ? tmp467.toString() : "0").equalsIgnoreCase("0"))
                            ss = SettleState.Normal;
                    } else if(ss == null) {
                        logger.error("{}.{} settle value {} error", mBaseID, mExchID, ivalue);
                        ss = SettleState.NotReady;
                    }
                }
            }
        }

        return ss;
    }

    /**
     * Applies the same rules as getSettleFlag to header field 872 alone, with no override from
     * field 532.
     */
    @Override
    public SettleState getSettleFlagAlt(){

        SettleState ss = SettleState.NotReady;

        if(mPkt != null && mPkt.m_data != null && mPkt.m_data.m_header != null)
        {
            QuoteUpdatePacket.QuteHeader header = mPkt.m_data.m_header;
            String ssTmp = header.get(872);
            if( ssTmp != null ) {
                ssTmp = ssTmp.toString();
                if(!DjHelper.isNullOrEmpty(ssTmp)) {
                    int ivalue;
                    try {
                        ivalue = Integer.parseInt(ssTmp);
                    }catch (Exception ex) {
                        logger.error("getSettleFlag {} {}", ssTmp, ex);
                        return ss;
                    }

                    ss = SettleState.fromValue(ivalue);
                    if(ss == SettleState.SimTrade3) {
                        // SimTrade3 with field 467 missing or "0" counts as normal
                        String tmp467 = header.get(467);
                        if((tmp467 != null ? tmp467.toString() : "0").equalsIgnoreCase("0"))
                            ss = SettleState.Normal;
                    } else if(ss == null) {
                        logger.error("{}.{} settle value {} error", mBaseID, mExchID, ivalue);
                        ss = SettleState.NotReady;
                    }
                }
            }
        }

        return ss;
    }

    /**
     * Builds field-id to value maps from the first tick block matching the given tick type.
     */
    @Override
    public List<HashMap> getTickMaps(QuoteDataType tickType){

        // Returns null when there is no packet or data, and an empty list when no tick block has
        // the requested type's version code.
        if( null == mPkt || null == mPkt.m_data ) {
            return null;
        }

        List<HashMap> lstHashMap = new ArrayList<>();
        {
            QuoteUpdatePacket.Data data = mPkt.m_data;
            if(data != null) {
                QuoteUpdatePacket.Ticks ticks = data.m_ticks;

                if(ticks != null) {
                    for(QuoteUpdatePacket.QuoteTick tick : ticks) {
                        if(tick.is_time_select()) {
                            if( tick.m_time.m_tick == tickType.getVersionCode() )
                            {
                                // A matching time block becomes one map holding all of its keys.
                                HashMap<Integer, String> map = new HashMap<>();
                                for(Integer key: tick.m_time.keys())
                                    map.put(key, tick.m_time.get(key));
                                lstHashMap.add(map);
                                break;
                            }
                        } else {
                            // A non-time block stores m_fieldno field ids first and then the
                            // values row by row; a block whose m_fieldno is 0 is skipped.
                            if( tick.m_nontime.m_tick == tickType.getVersionCode() &&
                                    tick.m_nontime.m_fieldno > 0 ) {
                                //get key
                                int[] keyarr = new int[tick.m_nontime.m_fieldno];
                                int cnt = 0, txncnt = tick.m_nontime.m_fieldno;
                                // Each id is parsed with Integer.parseInt, so a non-numeric id
                                // throws NumberFormatException out of this method.
                                for(int i=0; i<txncnt; ++i)
                                    keyarr[i] = Integer.parseInt(tick.m_nontime.m_list.get(i));

                                cnt = txncnt;
                                // Cuts the values after the ids into rows of txncnt entries, one
                                // map per row. Example: m_fieldno 2 and list [47, 48, a, b, c]
                                // give keys [47, 48] and the maps {47=a, 48=b} and {47=c}, so a
                                // short last row yields a map with fewer entries.
                                while(cnt < tick.m_nontime.m_list.size() ) {
                                    HashMap<Integer, String> map = new HashMap<>();
                                    for(int i=0; i<txncnt && cnt <= tick.m_nontime.m_list.size() - 1; ++i, ++cnt) {
                                        String v = tick.m_nontime.m_list.get(cnt);
                                        map.put(keyarr[i], v);
                                    }
                                    lstHashMap.add(map);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        return lstHashMap;
    }

    /**
     * Resolves one field id to its string value, returned as an Object; any value that cannot be
     * found comes back as an empty string. When calc_settle is false, realflag stays null, so no
     * settle remapping happens and resolveTickID picks the Price tick.
     */
    protected Object getFieldValue(int _fiels_id, boolean calc_settle) {
        String value = null;
        String defvalue = "";

        if (mPkt == null) return defvalue;

        if (mPkt.m_data == null) return defvalue;

        if (mPkt.m_data.m_header == null) return defvalue;

        String tdate = "";
        SettleState realflag = null;

        if (calc_settle) {
            realflag = getSettleFlag();
        }

        // Field 30033 is read as field 48 and then follows field 48's settle remapping below.
        if (_fiels_id == 30033)
            _fiels_id = 48;

        QuoteUpdatePacket.Data data = mPkt.m_data;
        QuoteUpdatePacket.Ticks ticks = data.m_ticks;

        // in settle states, some fields are read from their settle counterparts
        switch(_fiels_id) {
            // The trade date comes from the packet's m_tdate, not the header; a value of 0 gives
            // the empty string.
            case 3://成交日
                if (data.m_tdate == 0) {
                    return defvalue;
                }
                else {
                    tdate = String.valueOf(data.m_tdate);
                }
                value = tdate;

                break;
            // Example: once the settle state is final, a request for 47 reads field 467 instead;
            // 48, 51, 52 and 53 map to 468, 469, 470 and 473 the same way.
            case 47:
                if (realflag != null && realflag.isFinal())
                    _fiels_id = 467;
                break;
            case 48:
                if (realflag != null && realflag.isFinal())
                    _fiels_id = 468;
                break;
            case 51:
                if (realflag != null && realflag.isFinal())
                    _fiels_id = 469;
                break;
            case 52:
                if (realflag != null && realflag.isFinal())
                    _fiels_id = 470;
                break;
            case 53:
                if (realflag != null && realflag.isFinal())
                    _fiels_id = 473;
                break;
            // Fields 101 and 102 are always read as 22 and 32, whatever the settle state.
            case 101:
                _fiels_id = 22;
                break;
            case 102:
                _fiels_id = 32;
                break;
            default:
                break;
        }

        if(value == null) {
            switch (_fiels_id) {
                // 39998 and 39999 read header fields 48 and 52; if those are absent, the tick
                // lookup below reads the same fields.
                case 39998:
                    value = data.m_header.get(48);
                    break;
                case 39999:
                    value = data.m_header.get(52);
                    break;
                default:
                    value = data.m_header.get(_fiels_id);
                    break;
            }

            // not in the header: look it up in the matching time tick
            if (value == null && ticks != null && ticks.size() != 0) {

                // Defaults are the Price tick and field 47; the cases below override one or both.
                int indexOfTick = QuoteDataType.Price.getVersionCode();
                int tickFieldId = 47;

                switch (_fiels_id) {
                    // These fields are read under the same id from the OPTVolatility tick.
                    case 137:
                    case 138:
                    case 139:
                    case 140:
                    case 142:
                    case 143:
                    case 144:
                    case 147:
                    case 148:
                    case 151:
                        indexOfTick = QuoteDataType.OPTVolatility.getVersionCode();
                        tickFieldId = _fiels_id;
                        break;

                    // 30022 falls through into 39998, so it reads field 48 from the OddPrice tick
                    // while 39998 reads field 48 from the Price tick; 30027 and 39999 pair the
                    // same way with field 52.
                    case 30022:
                        indexOfTick = QuoteDataType.OddPrice.getVersionCode();
                    case 39998:
                        tickFieldId = 48;
                        break;

                    case 30026:
                        indexOfTick = QuoteDataType.OddPrice.getVersionCode();
                        tickFieldId = 51;
                        break;

                    case 30027:
                        indexOfTick = QuoteDataType.OddPrice.getVersionCode();
                    case 39999:
                        tickFieldId = 52;
                        break;
                    // 30028 keeps the default field 47 and only switches to the OddPrice tick.
                    case 30028:
                        indexOfTick = QuoteDataType.OddPrice.getVersionCode();
                        break;
                    case 30032:
                        indexOfTick = QuoteDataType.OddPrice.getVersionCode();
                        tickFieldId = 53;
                        break;
                    // Any other id is read under its own number from the tick that resolveTickID
                    // picks for the settle state.
                    default:
                        indexOfTick = resolveTickID(realflag);
                        tickFieldId = _fiels_id;
                        break;
                }

                QuoteUpdatePacket.QuoteTimeTick time = findTimeTick(indexOfTick, ticks);
                if(time != null) {

                    // Field 133 is answered with the tick's index rather than a stored value.
                    if(tickFieldId == 133)
                        value = String.valueOf(time.m_idx);
                    else {
                        int _value_field_id = tickFieldId;
                        // For the FX exchange, field 48 is read from the tick's field 49.
                        if(mExchID == Exchange.FX && 48 == tickFieldId)
                            _value_field_id = 49;

                        value = time.get(_value_field_id);
                    }
                }
            }
        }

        if(value == null)
            value = defvalue;

        return value;
    }

    /**
     * Always applies the settle-state rules when resolving the field.
     */
    @Override
    public Object getValue(int _feild_id) {

        return getFieldValue(_feild_id, true);
    }

    /**
     * Returns the first tick whose time part exists and has the given tick type, or null if none
     * does.
     */
    QuoteUpdatePacket.QuoteTimeTick findTimeTick(int tickt, QuoteUpdatePacket.Ticks ticks) {
        QuoteUpdatePacket.QuoteTimeTick time = null;

        for (QuoteUpdatePacket.QuoteTick t : ticks) {
            if (t.m_time != null && t.m_time.m_tick == tickt) {
                time = t.m_time;
                break;
            }
        }

        return time;
    }

    /**
     * Chooses the time tick to read. It picks Simulate for a simulate state, and Simulate2 for a
     * second simulate state when the app preference's sim trade data policy is 1. Otherwise it
     * picks Price, and a null flag also gives Price.
     */
    int resolveTickID(SettleState flag) {

        int idx = QuoteDataType.Price.getVersionCode();
        ///for simulate
        if(flag != null && flag.isSimulate())
            idx = QuoteDataType.Simulate.getVersionCode();
        else if (flag != null && flag.isSimulate2() && ((AppPreferences)AppObjectStore.get(DataTableType.AppPreference)).getSimTradeDataPolicy() == 1)
            idx = QuoteDataType.Simulate2.getVersionCode();

        return idx;
    }

    @Override
    public void close() throws IOException {

        if(mPkt != null)
            mPkt = null;

    }

    /**
     * Returns the trade date from the packet data, or 0 when there is no packet or no data.
     */
    @Override
    public int getTDate(){
        if (null!= mPkt && mPkt.m_data != null)
            return mPkt.m_data.m_tdate;
        return 0;
    }
}
