/*
 * Holds one sensor symbol summary update packet: an error and message pair, a sequence number, a
 * filter string and a Data record that carries paging counters plus a List of Row records. Each
 * level exposes GetValueByKeyCode and SetValueByKeyCode, so generic code can read and write fields
 * by integer keys that are local to each class. Optional fields are paired with m_omit_ flags. The
 * typed setters raise a flag when Omits.isOmit accepts the argument, while key-code writes clear
 * it. Data, List and Row each have a shared static Omit instance, and isOmit recognises it by
 * identity.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

/**
 * The packet type is fixed by the constructor, and its key-code layout reserves key 1 for that
 * type, which can be read but not written.
 */
public class XsSensorSymbolSummaryUpdatePacket extends BasePacket implements Serializable {

    /**
     * Every omit flag starts false, so a newly built packet reports all of its fields as present
     * until a setter marks one as omitted.
     */
    public boolean m_omit_err = false;
    public boolean m_omit_msg = false;
    public boolean m_omit_d = false;
    public boolean m_omit_filter = false;

    /**
     * m_err, m_msg and m_filter start null, while m_d starts as an empty Data, so reading key 5
     * returns a usable object until it is replaced.
     */
    public String m_err;
    public String m_msg;
    public int m_seq;
    public Data m_d = new Data();
    public String m_filter;

    /**
     * Passes PacketDef.XsSensorSymbolSummaryUpdate to BasePacket; this is the only place the
     * packet's definition is chosen.
     */
    public XsSensorSymbolSummaryUpdatePacket(){
        super(PacketDef.XsSensorSymbolSummaryUpdate);
    }

    /**
     * When Omits.isOmit accepts the argument, only the flag is raised and m_err keeps its earlier
     * value. For example, set_err("x") followed by an omit marker leaves key 3 still returning "x"
     * with m_omit_err set to true.
     */
    public void set_err(String err) {
        if (Omits.isOmit(err)) {
            m_omit_err = true;
        } else {
            m_omit_err = false;
            this.m_err = err;
        }
    }

    /**
     * Works the same way as set_err: an omit marker raises m_omit_msg and leaves the stored
     * message unchanged.
     */
    public void set_msg(String msg) {
        if (Omits.isOmit(msg)) {
            m_omit_msg = true;
        } else {
            m_omit_msg = false;
            this.m_msg = msg;
        }
    }

    /**
     * Skips the Omits check entirely and clears both flags unconditionally, so even a null err or
     * msg is treated as present after this call.
     */
    public void set_seqerrmsg(int seq, String err, String msg){
        this.m_seq = seq;
        this.m_err = err;
        this.m_msg = msg;
        this.m_omit_err = false;
        this.m_omit_msg = false;
    }

    /**
     * Maps keys to fields: 1 is the packet type from get_pt, 2 is seq, 3 is err, 4 is msg, 5 is
     * the Data record and 6 is the filter. Values are returned whatever the state of the omit
     * flags, int fields come back boxed, and any other key yields null.
     */
    @Override
    public Object GetValueByKeyCode(int keyCode) {
        switch(keyCode) {
            case 1: return this.get_pt();
            case 2: return this.m_seq;
            case 3: return this.m_err;
            case 4: return this.m_msg;
            case 5: return this.m_d;
            case 6: return this.m_filter;
            default: return null;
        }
    }

    /**
     * Has no case for key 1, so the packet type cannot be overwritten, and unknown keys are
     * silently ignored. Key 2 accepts any Number through intValue, so a Long of 4294967297 becomes
     * 1. A null value there throws NullPointerException, and a mismatched type in the other cases
     * throws ClassCastException. Each successful write clears the matching omit flag, even when a
     * null string is stored.
     */
    @Override
    public void SetValueByKeyCode(int keyCode, Object value) {
        switch(keyCode) {
            case 2: this.m_seq = ((Number)value).intValue(); break;
            case 3: this.m_err = (String) value; this.m_omit_err = false; break;
            case 4: this.m_msg = (String) value; this.m_omit_msg = false; break;
            case 5: this.m_d = (Data) value; this.m_omit_d = false; break;
            case 6: this.m_filter = (String) value; this.m_omit_filter = false; break;
        }
    }
    
    /**
     * Payload record holding a server-side count, start and end indexes, a count, a more value and
     * the list of rows; it is addressed through its own keys 1 to 6.
     */
    public static class Data extends GetMember implements Serializable {
        
        /**
         * A single shared instance serves as the omit marker. A separately constructed Data with
         * identical contents is not an omit, because isOmit compares references.
         */
        public static Data Omit = new Data();
        
        public boolean isOmit(){
            return this == Omit;
        }
        
        /**
         * No flag exists for m_servercount, so that field is always treated as present.
         */
        public boolean m_omit_startidx = false;
        public boolean m_omit_endidx = false;
        public boolean m_omit_count = false;
        public boolean m_omit_l = false;
        public boolean m_omit_more = false;

        public int m_servercount;
        public int m_startidx;
        public int m_endidx;
        public int m_count;
        public int m_more;
        /**
         * Starts as an empty List rather than null, so key 5 returns a list that can be iterated
         * before any rows are assigned.
         */
        public List m_l = new List();

        public Data(){

        }

        /**
         * Unlike the setters, this stores each value even when Omits.isOmit flags it, so
         * m_startidx can hold the marker value while m_omit_startidx is true. The list is checked
         * by identity against List.Omit and is stored either way. m_more is not a parameter and
         * stays 0.
         */
        public Data(int servercount, int startidx, int endidx, int count, List l){
            this();
            this.m_servercount = servercount;
            if (Omits.isOmit(startidx)) {
                m_omit_startidx = true;
            } else {
                m_omit_startidx = false;
            }
            this.m_startidx = startidx;
            if (Omits.isOmit(endidx)) {
                m_omit_endidx = true;
            } else {
                m_omit_endidx = false;
            }
            this.m_endidx = endidx;
            if (Omits.isOmit(count)) {
                m_omit_count = true;
            } else {
                m_omit_count = false;
            }
            this.m_count = count;
            if (l == List.Omit) {
                m_omit_l = true;
            } else {
                m_omit_l = false;
            }
            this.m_l = l;
        }

        /**
         * On an omit marker only the flag is raised and the previous index is kept; any other
         * value is stored and clears the flag.
         */
        public void set_startidx(int startidx) {
            if (Omits.isOmit(startidx)) {
                m_omit_startidx = true;
            } else {
                m_omit_startidx = false;
                this.m_startidx = startidx;
            }
        }

        /**
         * Follows the same keep-on-omit rule as set_startidx, applied to the end index.
         */
        public void set_endidx(int endidx) {
            if (Omits.isOmit(endidx)) {
                m_omit_endidx = true;
            } else {
                m_omit_endidx = false;
                this.m_endidx = endidx;
            }
        }

        /**
         * Follows the same keep-on-omit rule, applied to m_count.
         */
        public void set_count(int count) {
            if (Omits.isOmit(count)) {
                m_omit_count = true;
            } else {
                m_omit_count = false;
                this.m_count = count;
            }
        }

        /**
         * Key 6 returns m_more even though no constructor or typed setter sets it, so it stays 0
         * unless it is written by key. Keys outside 1 to 6 return null.
         */
        @Override
        public Object GetValueByKeyCode(int keyCode) {
            switch(keyCode) {
                case 1: return this.m_servercount;
                case 2: return this.m_startidx;
                case 3: return this.m_endidx;
                case 4: return this.m_count;
                case 5: return this.m_l;
                case 6: return this.m_more;
                default: return null;
            }
        }

        /**
         * Keys 1 to 4 accept any Number and truncate it to int. Key 6 casts Object to int, which
         * unboxes and therefore needs an Integer instance: a null throws NullPointerException and
         * a Long throws ClassCastException. Keys 2 to 6 clear their omit flags, while key 1 has no
         * flag to clear.
         */
        @Override
        public void SetValueByKeyCode(int keyCode, Object value) {
            switch(keyCode) {
                case 1: this.m_servercount = ((Number)value).intValue(); break;
                case 2: this.m_startidx = ((Number)value).intValue(); this.m_omit_startidx = false; break;
                case 3: this.m_endidx = ((Number)value).intValue(); this.m_omit_endidx = false; break;
                case 4: this.m_count = ((Number)value).intValue(); this.m_omit_count = false; break;
                case 5: this.m_l = (List) value; this.m_omit_l = false; break;
                case 6: this.m_more = (int) value; this.m_omit_more = false; break;
            }
        }
    }
    
    /**
     * Ordered collection of Row records built on ArrayFieldObject, with its own shared Omit
     * instance recognised by identity.
     */
    public static class List extends ArrayFieldObject<Row> implements Serializable {

        public static List Omit = new List();
        
        public boolean isOmit(){
            return this == Omit;
        }

        public List(){

        }

        /**
         * Adds the given rows in argument order, so calling it with no arguments gives an empty
         * list. Passing a null array makes the for-each throw NullPointerException.
         */
        public List(Row...values){
            for (Row item : values) {
                this.add(item);
            }
        }

        /**
         * Passes each row unchanged to ArrayFieldObject.add.
         */
        @Override
        public void add(Row value) {
            super.add(value);
        }
    }
    
    /**
     * One summary row that carries symbol, sensor, price and condition fields, addressed by keys 1
     * to 37 and 41.
     */
    public static class Row extends GetMember implements Serializable {
        
        /**
         * Shared omit marker for rows, matched by reference in isOmit.
         */
        public static Row Omit = new Row();
        
        public boolean isOmit(){
            return this == Omit;
        }

        /**
         * The flags cover most fields, but m_symbol_id, m_symbol_name and m_triggercount have
         * none, so those three are always treated as present.
         */
        public boolean m_omit_gidx = false;
        public boolean m_omit_type = false;
        public boolean m_omit_sensor_id = false;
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
        public boolean m_omit_bsType = false;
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
        public boolean m_omit_detail = false;
        public boolean m_omit_msgtype = false;
        public boolean m_omit_subtype = false;
        public boolean m_omit_buysell = false;
        public boolean m_omit_label = false;

        /**
         * Price, volume, ratio and limit values are held as String. Only gidx, msgidx, condtype,
         * condstatus, msgtype, subtype, buysell and triggercount are int, and they default to 0.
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
        public String m_bsType;
        public String m_bsFlag;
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
        public String m_detail;
        public int m_msgtype;
        public int m_subtype;
        public int m_buysell;
        public String m_label;
        public String m_symbol_name;
        public int m_triggercount;

        public Row(){

        }

        /**
         * The first six arguments are stored without any omit check, so gidx, type, sensor_id,
         * symbol_id, time and price never set a flag here. From total onward, each argument raises
         * its flag when Omits.isOmit accepts it but is stored either way, unlike the typed
         * setters, which keep the old value on omit.
         */
        public Row(int gidx, String type, String sensor_id, String symbol_id, String time, String price, String total, String vol, String ratio, String ratiochange, String preclose, String bid, String ask, String currentkvolume, String uplimit, String downlimit, String msg, String bsType){
            this();
            this.m_gidx = gidx;
            this.m_type = type;
            this.m_sensor_id = sensor_id;
            this.m_symbol_id = symbol_id;
            this.m_time = time;
            this.m_price = price;
            if (Omits.isOmit(total)) {
                m_omit_total = true;
            } else {
                m_omit_total = false;
            }
            this.m_total = total;
            if (Omits.isOmit(vol)) {
                m_omit_vol = true;
            } else {
                m_omit_vol = false;
            }
            this.m_vol = vol;
            if (Omits.isOmit(ratio)) {
                m_omit_ratio = true;
            } else {
                m_omit_ratio = false;
            }
            this.m_ratio = ratio;
            if (Omits.isOmit(ratiochange)) {
                m_omit_ratiochange = true;
            } else {
                m_omit_ratiochange = false;
            }
            this.m_ratiochange = ratiochange;
            if (Omits.isOmit(preclose)) {
                m_omit_preclose = true;
            } else {
                m_omit_preclose = false;
            }
            this.m_preclose = preclose;
            if (Omits.isOmit(bid)) {
                m_omit_bid = true;
            } else {
                m_omit_bid = false;
            }
            this.m_bid = bid;
            if (Omits.isOmit(ask)) {
                m_omit_ask = true;
            } else {
                m_omit_ask = false;
            }
            this.m_ask = ask;
            if (Omits.isOmit(currentkvolume)) {
                m_omit_currentkvolume = true;
            } else {
                m_omit_currentkvolume = false;
            }
            this.m_currentkvolume = currentkvolume;
            if (Omits.isOmit(uplimit)) {
                m_omit_uplimit = true;
            } else {
                m_omit_uplimit = false;
            }
            this.m_uplimit = uplimit;
            if (Omits.isOmit(downlimit)) {
                m_omit_downlimit = true;
            } else {
                m_omit_downlimit = false;
            }
            this.m_downlimit = downlimit;
            if (Omits.isOmit(msg)) {
                m_omit_msg = true;
            } else {
                m_omit_msg = false;
            }
            this.m_msg = msg;
            if (Omits.isOmit(bsType)) {
                m_omit_bsType = true;
            } else {
                m_omit_bsType = false;
            }
            this.m_bsType = bsType;
        }

        /**
         * Each typed setter below follows one rule: an omit marker raises only the flag and keeps
         * the previous value, and any other value is stored and clears the flag.
         */
        public void set_total(String total) {
            if (Omits.isOmit(total)) {
                m_omit_total = true;
            } else {
                m_omit_total = false;
                this.m_total = total;
            }
        }

        public void set_vol(String vol) {
            if (Omits.isOmit(vol)) {
                m_omit_vol = true;
            } else {
                m_omit_vol = false;
                this.m_vol = vol;
            }
        }

        public void set_ratio(String ratio) {
            if (Omits.isOmit(ratio)) {
                m_omit_ratio = true;
            } else {
                m_omit_ratio = false;
                this.m_ratio = ratio;
            }
        }

        public void set_ratiochange(String ratiochange) {
            if (Omits.isOmit(ratiochange)) {
                m_omit_ratiochange = true;
            } else {
                m_omit_ratiochange = false;
                this.m_ratiochange = ratiochange;
            }
        }

        public void set_preclose(String preclose) {
            if (Omits.isOmit(preclose)) {
                m_omit_preclose = true;
            } else {
                m_omit_preclose = false;
                this.m_preclose = preclose;
            }
        }

        public void set_bid(String bid) {
            if (Omits.isOmit(bid)) {
                m_omit_bid = true;
            } else {
                m_omit_bid = false;
                this.m_bid = bid;
            }
        }

        public void set_ask(String ask) {
            if (Omits.isOmit(ask)) {
                m_omit_ask = true;
            } else {
                m_omit_ask = false;
                this.m_ask = ask;
            }
        }

        /**
         * The parameter is camel-cased, but it writes m_currentkvolume and its flag, which key 17
         * reads.
         */
        public void set_currentKVolume(String currentKVolume) {
            if (Omits.isOmit(currentKVolume)) {
                m_omit_currentkvolume = true;
            } else {
                m_omit_currentkvolume = false;
                this.m_currentkvolume = currentKVolume;
            }
        }

        public void set_uplimit(String uplimit) {
            if (Omits.isOmit(uplimit)) {
                m_omit_uplimit = true;
            } else {
                m_omit_uplimit = false;
                this.m_uplimit = uplimit;
            }
        }

        public void set_downlimit(String downlimit) {
            if (Omits.isOmit(downlimit)) {
                m_omit_downlimit = true;
            } else {
                m_omit_downlimit = false;
                this.m_downlimit = downlimit;
            }
        }

        public void set_msg(String msg) {
            if (Omits.isOmit(msg)) {
                m_omit_msg = true;
            } else {
                m_omit_msg = false;
                this.m_msg = msg;
            }
        }

        /**
         * m_bsType has no key code in either accessor, so it can be set only through this method
         * or the constructor, and read only from the field itself.
         */
        public void set_bsType(String bsType) {
            if (Omits.isOmit(bsType)) {
                m_omit_bsType = true;
            } else {
                m_omit_bsType = false;
                this.m_bsType = bsType;
            }
        }

        /**
         * Keys 1 to 3 map to symbol id, symbol name and trigger count, keys 4 to 37 follow the
         * remaining fields, and key 41 returns the label. Keys 38 to 40 and any other unlisted key
         * return null, as do unset String fields.
         */
        @Override
        public Object GetValueByKeyCode(int keyCode) {
            switch(keyCode) {
                case 1: return this.m_symbol_id;
                case 2: return this.m_symbol_name;
                case 3: return this.m_triggercount;
                case 4: return this.m_type;
                case 5: return this.m_gidx;
                case 6: return this.m_sensor_id;
                case 7: return this.m_time;
                case 8: return this.m_triggertime;
                case 9: return this.m_price;
                case 10: return this.m_total;
                case 11: return this.m_vol;
                case 12: return this.m_ratio;
                case 13: return this.m_ratiochange;
                case 14: return this.m_preclose;
                case 15: return this.m_bid;
                case 16: return this.m_ask;
                case 17: return this.m_currentkvolume;
                case 18: return this.m_uplimit;
                case 19: return this.m_downlimit;
                case 20: return this.m_msg;
                case 21: return this.m_bsFlag;
                case 22: return this.m_price2;
                case 23: return this.m_ratio2;
                case 24: return this.m_sensor_name;
                case 25: return this.m_msgidx;
                case 26: return this.m_desc;
                case 27: return this.m_condid;
                case 28: return this.m_condsubid;
                case 29: return this.m_condtype;
                case 30: return this.m_condstatus;
                case 31: return this.m_customname;
                case 32: return this.m_refstrategyguid;
                case 33: return this.m_msgid;
                case 34: return this.m_detail;
                case 35: return this.m_msgtype;
                case 36: return this.m_subtype;
                case 37: return this.m_buysell;
                case 41: return this.m_label;
                default: return null;
            }
        }

        /**
         * Keys 1 to 3 store their value without touching any flag, and every other case clears the
         * field's omit flag. Keys 3 and 5 accept any Number through intValue. Keys 25, 29, 30, 35,
         * 36 and 37 cast to int, which unboxes and needs an Integer instance; a null there throws
         * NullPointerException. Unlisted keys, including 38 to 40, are ignored.
         */
        @Override
        public void SetValueByKeyCode(int keyCode, Object value) {
            switch(keyCode) {
                case 1: this.m_symbol_id = (String) value; break;
                case 2: this.m_symbol_name = (String) value; break;
                case 3: this.m_triggercount = ((Number)value).intValue(); break;
                case 4: this.m_type = (String) value; this.m_omit_type = false; break;
                case 5: this.m_gidx = ((Number)value).intValue(); this.m_omit_gidx = false; break;
                case 6: this.m_sensor_id = (String) value; this.m_omit_sensor_id = false; break;
                case 7: this.m_time = (String) value; this.m_omit_time = false; break;
                case 8: this.m_triggertime = (String) value; this.m_omit_triggertime = false; break;
                case 9: this.m_price = (String) value; this.m_omit_price = false; break;
                case 10: this.m_total = (String) value; this.m_omit_total = false; break;
                case 11: this.m_vol = (String) value; this.m_omit_vol = false; break;
                case 12: this.m_ratio = (String) value; this.m_omit_ratio = false; break;
                case 13: this.m_ratiochange = (String) value; this.m_omit_ratiochange = false; break;
                case 14: this.m_preclose = (String) value; this.m_omit_preclose = false; break;
                case 15: this.m_bid = (String) value; this.m_omit_bid = false; break;
                case 16: this.m_ask = (String) value; this.m_omit_ask = false; break;
                case 17: this.m_currentkvolume = (String) value; this.m_omit_currentkvolume = false; break;
                case 18: this.m_uplimit = (String) value; this.m_omit_uplimit = false; break;
                case 19: this.m_downlimit = (String) value; this.m_omit_downlimit = false; break;
                case 20: this.m_msg = (String) value; this.m_omit_msg = false; break;
                case 21: this.m_bsFlag = (String) value; this.m_omit_bsFlag = false; break;
                case 22: this.m_price2 = (String) value; this.m_omit_price2 = false; break;
                case 23: this.m_ratio2 = (String) value; this.m_omit_ratio2 = false; break;
                case 24: this.m_sensor_name = (String) value; this.m_omit_sensor_name = false; break;
                case 25: this.m_msgidx = (int) value; this.m_omit_msgidx = false; break;
                case 26: this.m_desc = (String) value; this.m_omit_desc = false; break;
                case 27: this.m_condid = (String) value; this.m_omit_condid = false; break;
                case 28: this.m_condsubid = (String) value; this.m_omit_condsubid = false; break;
                case 29: this.m_condtype = (int) value; this.m_omit_condtype = false; break;
                case 30: this.m_condstatus = (int) value; this.m_omit_condstatus = false; break;
                case 31: this.m_customname = (String) value; this.m_omit_customname = false; break;
                case 32: this.m_refstrategyguid = (String) value; this.m_omit_refstrategyguid = false; break;
                case 33: this.m_msgid = (String) value; this.m_omit_msgid = false; break;
                case 34: this.m_detail = (String) value; this.m_omit_detail = false; break;
                case 35: this.m_msgtype = (int) value; this.m_omit_msgtype = false; break;
                case 36: this.m_subtype = (int) value; this.m_omit_subtype = false; break;
                case 37: this.m_buysell = (int) value; this.m_omit_buysell = false; break;
                case 41: this.m_label = (String) value; this.m_omit_label = false; break;
            }
        }
    }
}
