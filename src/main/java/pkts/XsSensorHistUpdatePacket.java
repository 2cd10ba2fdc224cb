/*
 * Models one history-update packet: a header (sequence number, error, message, filter) plus a Data
 * body carrying paging counters and a List of Row records. Each of the three record types exposes
 * its fields through GetValueByKeyCode and SetValueByKeyCode, which switch on small integer key
 * codes, so generic code can read or fill a packet without knowing its field names. Optional
 * fields carry a parallel m_omit_ flag. Named setters set the flag when Omits.isOmit recognizes
 * the argument, and key-code setters always clear it. Data, List and Row each keep a static Omit
 * instance that marks an absent object by reference identity.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

/**XsSensorHistUpdatePacket :`XsSensorHistUpdate`
 */
public class XsSensorHistUpdatePacket extends BasePacket implements Serializable
{
    public int m_seq;
    public String m_err;
    public String m_msg;
    public String m_filter;
    /**
     * Starts as a fresh empty Data, so a packet built with the no-arg constructor never has a null
     * body; the full constructor may replace it with Data.Omit or null.
     */
    public Data m_d = new Data(); 
    /**XsSensorHistUpdatePacket null ctor*/
    public XsSensorHistUpdatePacket()
    {
        // Tags the packet with the XsSensorHistUpdate definition; key code 1 reports it through
        // get_pt() and cannot be overwritten by SetValueByKeyCode.
        super(PacketDef.XsSensorHistUpdate);
    }
    /**XsSensorHistUpdatePacket full ctor*/
    public XsSensorHistUpdatePacket(int seq_, String err_, String msg_, Data d_
    ) {
        // Runs first so the packet definition is in place before any field is assigned.
        this();
        m_seq = seq_;
        // Unlike set_err, the value is stored even when it is an omit marker, so m_err always ends
        // up equal to the argument while the flag records that it is absent.
        m_omit_err = Omits.isOmit(err_);
        m_err = err_;
        m_omit_msg = Omits.isOmit(msg_);
        m_msg = msg_;
        // Only the shared Data.Omit instance counts as omitted; any other Data, even an empty one,
        // is treated as present.
        m_omit_d = d_ == Data.Omit;
        m_d = d_;
    }
    /**
     * An omit marker only raises the flag and leaves the previous m_err untouched; any other value
     * replaces m_err and clears the flag.
     */
    public void set_err(String value) {
        if (Omits.isOmit(value)) {
            m_omit_err = true;
        } else {
            m_omit_err = false;
            m_err = value;
        }
    }
    public void set_msg(String value) {
        if (Omits.isOmit(value)) {
            m_omit_msg = true;
        } else {
            m_omit_msg = false;
            m_msg = value;
        }
    }
    /**
     * Bypasses the Omits check: all three values are stored as given and both flags are cleared,
     * so an omit marker passed here is treated as a real value.
     */
    public void set_seqerrmsg(int seq_, String err_, String msg_)
    {
        m_seq = seq_;
        m_err = err_;
        m_msg = msg_;
        m_omit_err = false;
        m_omit_msg = false;
    };
    /**
     * Maps key codes 1 to 6 to the packet type, m_seq, m_err, m_msg, m_d and m_filter; any other
     * code returns null.
     */
    @Override
    public Object GetValueByKeyCode(int kc)
    {
        Object value = null;
        switch (kc)
        {
        case 1:{ return get_pt();}
        case 2:{ return m_seq;}
        case 3:{ return m_err;}
        case 4:{ return m_msg;}
        case 5:{ return m_d;}
        case 6:{ return m_filter;}
        };
        return value;
    }
    @Override
    public void SetValueByKeyCode(int kc, Object value) {
        switch (kc)
        {
        case 1: break;
        // Accepts any boxed Number and narrows it with intValue, so a Long of 7 becomes 7, while
        // larger values wrap; a non-Number raises ClassCastException.
        case 2: { m_seq = ((Number) value).intValue(); break; }
        // The flag is cleared even when value is null, so a key-code write always marks the field
        // present.
        case 3: { m_err = (String) value; m_omit_err = false; break; }
        case 4: { m_msg = (String) value; m_omit_msg = false; break; }
        case 5: { m_d = (Data) value; m_omit_d = false; break; }
        case 6: { m_filter = (String) value; m_omit_filter = false; break; }
        };
        
    };
    //omits
    public boolean m_omit_err = false;
    public boolean m_omit_msg = false;
    public boolean m_omit_filter = false;
    public boolean m_omit_d = false;
    /**
     * Packet body: the server count and start, end and count paging values, plus the row list and
     * m_more. Its key codes run from 1 to 6.
     */
    public static class Data extends GetMember implements Serializable
    {
        /**
         * Shared mutable sentinel; callers detect absence by comparing references with it, so it
         * must not be swapped for an equal copy.
         */
        public static Data Omit = new Data();
        /**
         * Has no omit flag, so it is always treated as present.
         */
        public int m_servercount;
        public int m_startidx;
        public int m_endidx;
        public int m_count;
        public boolean m_omit_startidx = false;
        public boolean m_omit_endidx = false;
        public boolean m_omit_count = false;
        /**Data null ctor*/
        public Data()
        {
        };
        /**Data full ctor*/
        public Data(
            int servercount_,
            int startidx_,
            int endidx_,
            int count_,
            List l_
        ) {
            // The empty constructor leaves the field initializers in force, so m_l is a new empty
            // List until l_ replaces it.
            this();
            m_servercount = servercount_;
            // Uses the int overload of Omits.isOmit, so a sentinel integer marks the index omitted
            // while the raw number is still stored.
            m_omit_startidx = Omits.isOmit(startidx_);
            m_startidx = startidx_;
            m_omit_endidx = Omits.isOmit(endidx_);
            m_endidx = endidx_;
            m_omit_count = Omits.isOmit(count_);
            m_count = count_;
            // Only List.Omit by identity marks the list absent; an empty List is still present.
            m_omit_l = l_ == List.Omit;
            m_l = l_;
        }
        public void set_startidx(int value) {
            if (Omits.isOmit(value)) {
                m_omit_startidx = true;
            } else {
                m_omit_startidx = false;
                m_startidx = value;
            }
        }
        public void set_endidx(int value) {
            if (Omits.isOmit(value)) {
                m_omit_endidx = true;
            } else {
                m_omit_endidx = false;
                m_endidx = value;
            }
        }
        public void set_count(int value) {
            if (Omits.isOmit(value)) {
                m_omit_count = true;
            } else {
                m_omit_count = false;
                m_count = value;
            }
        }
        /**
         * Key codes 1 to 6 map to servercount, startidx, endidx, count, the row list and m_more;
         * unknown codes yield null.
         */
        @Override
        public Object GetValueByKeyCode(int kc)
        {
            Object value = null;
            switch (kc)
            {
            case 1:{ return m_servercount;}
            case 2:{ return m_startidx;}
            case 3:{ return m_endidx;}
            case 4:{ return m_count;}
            case 5:{ return m_l;}
            case 6:{ return m_more;}
            };
            return value;
        }
        @Override
        public void SetValueByKeyCode(int kc, Object value) {
            switch (kc)
            {
            case 1: { m_servercount = ((Number) value).intValue(); break; }
            case 2: { m_startidx = ((Number) value).intValue(); m_omit_startidx = false; break; }
            case 3: { m_endidx = ((Number) value).intValue(); m_omit_endidx = false; break; }
            case 4: { m_count = ((Number) value).intValue(); m_omit_count = false; break; }
            case 5: { m_l = (List) value; m_omit_l = false; break; }
            // Requires an Integer; a Long or other Number raises ClassCastException, whereas codes
            // 1 to 4 accept any Number, and null fails on unboxing.
            case 6: { m_more = (Integer) value; m_omit_more = false; break; }
            };
            
        };
        //omits
        public boolean m_omit_l = false;
        public boolean m_omit_more = false;
        /**
         * Defaults to an empty list, so reading rows after the no-arg constructor does not hit
         * null.
         */
        public List m_l = new List(); 
        public int m_more;
        
        /**Data is_omit*/
        public boolean isOmit() {
           // Identity test only: a Data with the same field values as Omit still returns false.
           return this == Omit;
        }
    };
    /**
     * Ordered collection of Row entries backed by ArrayFieldObject; List.Omit marks an absent
     * list.
     */
    public static class List extends ArrayFieldObject<Row> implements Serializable
    {
        public static List Omit = new List();
        /**List null ctor*/
        public List()
        {
        };
        /**List full ctor*/
        public List (Row... list) {
            // Adds rows in argument order through the overridden add; calling with no arguments
            // yields an empty list.
            for (Row item : list) {
                add(item);
            }
        }
        @Override
        public void add(Row item) {
            // Delegates unchanged, so every insertion, including those from the varargs
            // constructor, goes through the base collection.
            super.add(item);
        }; 
        /**List is_omit*/
        public boolean isOmit() {
           return this == Omit;
        }
    };
    /**
     * One history entry. Its fields are read and written through key codes 1 to 37 and 41.
     */
    public static class Row extends GetMember implements Serializable
    {
        /**
         * Sentinel for an absent row, matched by reference in isOmit.
         */
        public static Row Omit = new Row();
        /**
         * m_gidx, m_type, m_sensor_id, m_symbol_id and m_symbol_name have no omit flag and are
         * always treated as present.
         */
        public int m_gidx;
        public String m_type;
        public String m_sensor_id;
        public String m_symbol_id;
        public String m_time;
        public String m_triggertime;
        public String m_price;
        public String m_total;
        public String m_vol;
        public String m_ratio;
        public String m_ratiochange;
        public String m_preclose;
        public String m_bid;
        public String m_ask;
        public String m_currentkvolume;
        public String m_uplimit;
        public String m_downlimit;
        public String m_msg;
        public String m_bsFlag;
        public String m_symbol_name;
        public String m_price2;
        public String m_ratio2;
        public String m_sensor_name;
        public int m_msgidx;
        public String m_desc;
        public String m_condid;
        public String m_condsubid;
        public int m_condtype;
        public int m_condstatus;
        public String m_customname;
        public String m_refstrategyguid;
        public String m_msgid;
        public int m_hascontent;
        public String m_detail;
        public int m_msgtype;
        public int m_subtype;
        public int m_buysell;
        public String m_label;
        public String m_h_bsType;
        /**
         * All flags start false, so a row built with the no-arg constructor reports every optional
         * field as present until a setter raises a flag.
         */
        public boolean m_omit_time = false;
        public boolean m_omit_triggertime = false;
        public boolean m_omit_price = false;
        public boolean m_omit_total = false;
        public boolean m_omit_vol = false;
        public boolean m_omit_ratio = false;
        public boolean m_omit_ratiochange = false;
        public boolean m_omit_preclose = false;
        public boolean m_omit_bid = false;
        public boolean m_omit_ask = false;
        public boolean m_omit_currentkvolume = false;
        public boolean m_omit_uplimit = false;
        public boolean m_omit_downlimit = false;
        public boolean m_omit_msg = false;
        public boolean m_omit_h_bsType = false;
        public boolean m_omit_bsFlag = false;
        public boolean m_omit_price2 = false;
        public boolean m_omit_ratio2 = false;
        public boolean m_omit_sensor_name = false;
        public boolean m_omit_msgidx = false;
        public boolean m_omit_desc = false;
        public boolean m_omit_condid = false;
        public boolean m_omit_condsubid = false;
        public boolean m_omit_condtype = false;
        public boolean m_omit_condstatus = false;
        public boolean m_omit_customname = false;
        public boolean m_omit_refstrategyguid = false;
        public boolean m_omit_msgid = false;
        public boolean m_omit_hascontent = false;
        public boolean m_omit_detail = false;
        public boolean m_omit_msgtype = false;
        public boolean m_omit_subtype = false;
        public boolean m_omit_buysell = false;
        public boolean m_omit_label = false;
        /**Row null ctor*/
        public Row()
        {
        };
        /**Row full ctor*/
        public Row(
            int gidx_,
            String type_,
            String sensor_id_,
            String symbol_id_,
            String time_,
            String price_,
            String total_,
            String vol_,
            String ratio_,
            String ratiochange_,
            String preclose_,
            String bid_,
            String ask_,
            String currentkvolume_,
            String uplimit_,
            String downlimit_,
            String msg_,
            String h_bstype_
        ) {
            // Covers only part of the fields; triggertime, bsFlag and everything declared after
            // m_h_bsType keep their defaults of null or 0.
            this();
            m_gidx = gidx_;
            m_type = type_;
            m_sensor_id = sensor_id_;
            m_symbol_id = symbol_id_;
            // time and price are stored without an Omits check, so their flags stay false even if
            // an omit marker is passed.
            m_time = time_;
            m_price = price_;
            // From here on each optional argument sets its flag from Omits.isOmit and is stored
            // anyway, so an omitted value still overwrites the field.
            m_omit_total = Omits.isOmit(total_);
            m_total = total_;
            m_omit_vol = Omits.isOmit(vol_);
            m_vol = vol_;
            m_omit_ratio = Omits.isOmit(ratio_);
            m_ratio = ratio_;
            m_omit_ratiochange = Omits.isOmit(ratiochange_);
            m_ratiochange = ratiochange_;
            m_omit_preclose = Omits.isOmit(preclose_);
            m_preclose = preclose_;
            m_omit_bid = Omits.isOmit(bid_);
            m_bid = bid_;
            m_omit_ask = Omits.isOmit(ask_);
            m_ask = ask_;
            m_omit_currentkvolume = Omits.isOmit(currentkvolume_);
            m_currentkvolume = currentkvolume_;
            m_omit_uplimit = Omits.isOmit(uplimit_);
            m_uplimit = uplimit_;
            m_omit_downlimit = Omits.isOmit(downlimit_);
            m_downlimit = downlimit_;
            m_omit_msg = Omits.isOmit(msg_);
            m_msg = msg_;
            m_omit_h_bsType = Omits.isOmit(h_bstype_);
            m_h_bsType = h_bstype_;
        }
        /**
         * This setter and the ones after it share one pattern: an omit marker raises the flag and
         * keeps the old value, and any other value replaces it and clears the flag.
         */
        public void set_total(String value) {
            if (Omits.isOmit(value)) {
                m_omit_total = true;
            } else {
                m_omit_total = false;
                m_total = value;
            }
        }
        public void set_vol(String value) {
            if (Omits.isOmit(value)) {
                m_omit_vol = true;
            } else {
                m_omit_vol = false;
                m_vol = value;
            }
        }
        public void set_ratio(String value) {
            if (Omits.isOmit(value)) {
                m_omit_ratio = true;
            } else {
                m_omit_ratio = false;
                m_ratio = value;
            }
        }
        public void set_ratiochange(String value) {
            if (Omits.isOmit(value)) {
                m_omit_ratiochange = true;
            } else {
                m_omit_ratiochange = false;
                m_ratiochange = value;
            }
        }
        public void set_preclose(String value) {
            if (Omits.isOmit(value)) {
                m_omit_preclose = true;
            } else {
                m_omit_preclose = false;
                m_preclose = value;
            }
        }
        public void setbid(String value) {
            if (Omits.isOmit(value)) {
                m_omit_bid = true;
            } else {
                m_omit_bid = false;
                m_bid = value;
            }
        }
        public void setask(String value) {
            if (Omits.isOmit(value)) {
                m_omit_ask = true;
            } else {
                m_omit_ask = false;
                m_ask = value;
            }
        }
        public void set_currentkvolume(String value) {
            if (Omits.isOmit(value)) {
                m_omit_currentkvolume = true;
            } else {
                m_omit_currentkvolume = false;
                m_currentkvolume = value;
            }
        }
        public void set_uplimit(String value) {
            if (Omits.isOmit(value)) {
                m_omit_uplimit = true;
            } else {
                m_omit_uplimit = false;
                m_uplimit = value;
            }
        }
        public void set_downlimit(String value) {
            if (Omits.isOmit(value)) {
                m_omit_downlimit = true;
            } else {
                m_omit_downlimit = false;
                m_downlimit = value;
            }
        }
        public void set_msg(String value) {
            if (Omits.isOmit(value)) {
                m_omit_msg = true;
            } else {
                m_omit_msg = false;
                m_msg = value;
            }
        }
        public void set_h_bsType(String value) {
            if (Omits.isOmit(value)) {
                m_omit_h_bsType = true;
            } else {
                m_omit_h_bsType = false;
                m_h_bsType = value;
            }
        }
        /**
         * Key codes are not in declaration order: 1 is m_type and 2 is m_gidx. Codes 38 to 40 and
         * anything above 41 fall through to null.
         */
        @Override
        public Object GetValueByKeyCode(int kc)
        {
            Object value = null;
            switch (kc)
            {
            case 1:{ return m_type;}
            case 2:{ return m_gidx;}
            case 3:{ return m_sensor_id;}
            case 4:{ return m_symbol_id;}
            case 5:{ return m_time;}
            case 6:{ return m_triggertime;}
            case 7:{ return m_price;}
            case 8:{ return m_total;}
            case 9:{ return m_vol;}
            case 10:{ return m_ratio;}
            case 11:{ return m_ratiochange;}
            case 12:{ return m_preclose;}
            case 13:{ return m_bid;}
            case 14:{ return m_ask;}
            case 15:{ return m_currentkvolume;}
            case 16:{ return m_uplimit;}
            case 17:{ return m_downlimit;}
            case 18:{ return m_msg;}
            case 19:{ return m_bsFlag;}
            case 20:{ return m_symbol_name;}
            case 21:{ return m_price2;}
            case 22:{ return m_ratio2;}
            case 23:{ return m_sensor_name;}
            case 24:{ return m_msgidx;}
            case 25:{ return m_desc;}
            case 26:{ return m_condid;}
            case 27:{ return m_condsubid;}
            case 28:{ return m_condtype;}
            case 29:{ return m_condstatus;}
            case 30:{ return m_customname;}
            case 31:{ return m_refstrategyguid;}
            case 32:{ return m_msgid;}
            case 33:{ return m_hascontent;}
            case 34:{ return m_detail;}
            case 35:{ return m_msgtype;}
            case 36:{ return m_subtype;}
            case 37:{ return m_buysell;}
            case 41:{ return m_label;}
            };
            return value;
        }
        @Override
        public void SetValueByKeyCode(int kc, Object value) {
            switch (kc)
            {
            case 1: { m_type = (String) value; break; }
            // Narrows any Number with intValue, unlike the Integer casts used for codes 24, 28,
            // 29, 33 and 35 to 37.
            case 2: { m_gidx = ((Number) value).intValue(); break; }
            case 3: { m_sensor_id = (String) value; break; }
            case 4: { m_symbol_id = (String) value; break; }
            case 5: { m_time = (String) value; m_omit_time = false; break; }
            case 6: { m_triggertime = (String) value; m_omit_triggertime = false; break; }
            case 7: { m_price = (String) value; m_omit_price = false; break; }
            case 8: { m_total = (String) value; m_omit_total = false; break; }
            case 9: { m_vol = (String) value; m_omit_vol = false; break; }
            case 10: { m_ratio = (String) value; m_omit_ratio = false; break; }
            case 11: { m_ratiochange = (String) value; m_omit_ratiochange = false; break; }
            case 12: { m_preclose = (String) value; m_omit_preclose = false; break; }
            case 13: { m_bid = (String) value; m_omit_bid = false; break; }
            case 14: { m_ask = (String) value; m_omit_ask = false; break; }
            case 15: { m_currentkvolume = (String) value; m_omit_currentkvolume = false; break; }
            case 16: { m_uplimit = (String) value; m_omit_uplimit = false; break; }
            case 17: { m_downlimit = (String) value; m_omit_downlimit = false; break; }
            case 18: { m_msg = (String) value; m_omit_msg = false; break; }
            case 19: { m_bsFlag = (String) value; m_omit_bsFlag = false; break; }
            // Has no omit flag to clear, matching codes 1 to 4.
            case 20: { m_symbol_name = (String) value; break; }
            case 21: { m_price2 = (String) value; m_omit_price2 = false; break; }
            case 22: { m_ratio2 = (String) value; m_omit_ratio2 = false; break; }
            case 23: { m_sensor_name = (String) value; m_omit_sensor_name = false; break; }
            // Requires a boxed Integer; a Long raises ClassCastException and null fails on
            // unboxing.
            case 24: { m_msgidx = (Integer) value; m_omit_msgidx = false; break; }
            case 25: { m_desc = (String) value; m_omit_desc = false; break; }
            case 26: { m_condid = (String) value; m_omit_condid = false; break; }
            case 27: { m_condsubid = (String) value; m_omit_condsubid = false; break; }
            case 28: { m_condtype = (Integer) value; m_omit_condtype = false; break; }
            case 29: { m_condstatus = (Integer) value; m_omit_condstatus = false; break; }
            case 30: { m_customname = (String) value; m_omit_customname = false; break; }
            case 31: { m_refstrategyguid = (String) value; m_omit_refstrategyguid = false; break; }
            case 32: { m_msgid = (String) value; m_omit_msgid = false; break; }
            case 33: { m_hascontent = (Integer) value; m_omit_hascontent = false; break; }
            case 34: { m_detail = (String) value; m_omit_detail = false; break; }
            case 35: { m_msgtype = (Integer) value; m_omit_msgtype = false; break; }
            case 36: { m_subtype = (Integer) value; m_omit_subtype = false; break; }
            case 37: { m_buysell = (Integer) value; m_omit_buysell = false; break; }
            case 41: { m_label = (String) value; m_omit_label = false; break; }
            };
            
        };
        /**Row is_omit*/
        public boolean isOmit() {
           // Identity comparison, so only the shared Row.Omit instance reports true.
           return this == Omit;
        }
    };
}
