/*
 * Holds one packet of the XsSensorSymbolSummaryUpdateV2 definition as public fields, and lets
 * callers read and write those fields by integer key code. The top level carries a sequence
 * number, error and message strings, a filter string and a nested Data block. Data carries
 * counters, a start and end index, a more value and a List of Row records, and each Row holds
 * per-symbol strings and integers. On every level GetValueByKeyCode and SetValueByKeyCode tie each
 * key number to one field. Optional fields are paired with m_omit_* flags: typed setters check
 * Omits.isOmit, while key-code setters clear the flag without checking.
 */
package pkts;

import java.io.Serializable;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

/**
 * Passes its definition to BasePacket, and get_pt() for key 1 comes from that base class.
 */
public class XsSensorSymbolSummaryUpdatePacketV2 extends BasePacket implements Serializable {

    /**
     * In this class m_omit_err and m_omit_msg become true only in set_err and set_msg. m_omit_d
     * and m_omit_filter are only ever cleared here, never set.
     */
    public boolean m_omit_err = false;
    public boolean m_omit_msg = false;
    public boolean m_omit_d = false;
    public boolean m_omit_filter = false;

    public int m_seq;
    public String m_err;
    public String m_msg;
    /**
     * Starts as a fresh Data rather than null, so a packet built with the no-arg constructor can
     * be read through key 5 and still give a usable object.
     */
    public Data m_d = new Data();
    public String m_filter;


    /**
     * If err is an Omits marker, only the flag is raised and m_err keeps its previous value. For
     * example, set_err("a") followed by a marker leaves m_err as "a" with m_omit_err true. set_msg
     * below follows the same rule.
     */
    public void set_err(String err) {
        if (pkt.field.values.Omits.isOmit(err))
            m_omit_err = true;
        else {
            m_omit_err = false;
            m_err = err;
        }
    }

    public void set_msg(String msg) {
        if (pkt.field.values.Omits.isOmit(msg))
            m_omit_msg = true;
        else {
            m_omit_msg = false;
            m_msg = msg;
        }
    }

    /**
     * Assigns all three values without checking Omits, so even a marker value is stored and both
     * omit flags end up false. seq has no omit flag.
     */
    public void set_seqerrmsg(int seq, String err, String msg) {
        m_seq = seq;
        m_err = err;
        m_msg = msg;
        m_omit_err = false;
        m_omit_msg = false;
    }

    /**
     * Ties this instance to its packet definition in BasePacket; no field changes from its initial
     * value.
     */
    public XsSensorSymbolSummaryUpdatePacketV2() {
        super(PacketDef.XsSensorSymbolSummaryUpdateV2);
    }

    @Override
    public Object GetValueByKeyCode(int keyCode) {
        // Key 1 is answered by the base class's get_pt(). int fields come back boxed as Integer,
        // and any other key returns null rather than failing, so a mismatched key reads as absent.
        switch (keyCode) {
            case 1:
                return get_pt();
            case 2:
                return m_seq;
            case 3:
                return m_err;
            case 4:
                return m_msg;
            case 5:
                return m_d;
            case 6:
                return m_filter;
            default:
                return null;
        }
    }

    @Override
    public void SetValueByKeyCode(int keyCode, Object val) {
        // There is no case for key 1, so the packet type can't be written here, and unknown keys
        // are ignored. Key 2 narrows any Number with intValue: 7L gives 7, while 3000000000L wraps
        // to -1294967296. The string keys need a String or null, and any other type throws
        // ClassCastException.
        switch (keyCode) {
            case 2:
                m_seq = ((Number) val).intValue();
                break;
            case 3:
                m_err = (String) val;
                m_omit_err = false;
                break;
            case 4:
                m_msg = (String) val;
                m_omit_msg = false;
                break;
            case 5:
                // Stores the Data by reference and clears m_omit_d, even when val is Data.Omit,
                // because only Data.isOmit compares against that instance.
                m_d = (Data) val;
                m_omit_d = false;
                break;
            case 6:
                m_filter = (String) val;
                m_omit_filter = false;
                break;
        }
    }



    /**
     * Nested body of the packet, addressed by keys 1 to 6 in the order servercount, startidx,
     * endidx, count, l, more.
     */
    public static class Data extends GetMember implements Serializable {

        /**
         * Shared instance that isOmit compares against by identity, so a separately built Data
         * with the same contents is not treated as omitted.
         */
        public static Data Omit = new Data();

        /**
         * Flags exist for startidx, endidx, count, l and more. servercount has no flag.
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
        /**
         * Starts as an empty List, not List.Omit, which matches m_omit_l starting false.
         */
        public List m_l = new List();
        public int m_more;


        /**
         * Uses the int overload of Omits.isOmit. On a marker the old m_startidx is kept and only
         * the flag is raised. set_endidx and set_count below follow the same rule.
         */
        public void set_startidx(int startidx) {
            if (pkt.field.values.Omits.isOmit(startidx))
                m_omit_startidx = true;
            else {
                m_omit_startidx = false;
                m_startidx = startidx;
            }
        }

        public void set_endidx(int endidx) {
            if (pkt.field.values.Omits.isOmit(endidx))
                m_omit_endidx = true;
            else {
                m_omit_endidx = false;
                m_endidx = endidx;
            }
        }

        public void set_count(int count) {
            if (pkt.field.values.Omits.isOmit(count))
                m_omit_count = true;
            else {
                m_omit_count = false;
                m_count = count;
            }
        }


        public Data() {
        }

        /**
         * Unlike the setters, this constructor stores every argument even when it is an omit
         * marker, and the flags record which ones were markers. servercount is taken as given.
         * m_more is not a parameter and stays 0.
         */
        public Data(int servercount, int startidx, int endidx, int count, List l) {
            this();
            m_servercount = servercount;

            // The if only decides the flag. The assignment after it runs in both cases, so
            // m_startidx holds the marker value when m_omit_startidx is true.
            if (pkt.field.values.Omits.isOmit(startidx))
                m_omit_startidx = true;
            else
                m_omit_startidx = false;
            m_startidx = startidx;

            if (pkt.field.values.Omits.isOmit(endidx))
                m_omit_endidx = true;
            else
                m_omit_endidx = false;
            m_endidx = endidx;

            if (pkt.field.values.Omits.isOmit(count))
                m_omit_count = true;
            else
                m_omit_count = false;
            m_count = count;

            // l is checked by identity against List.Omit. Data(0, 1, 5, 5, List.Omit) gives
            // m_omit_l true, with m_l pointing at that shared list.
            if (l == List.Omit)
                m_omit_l = true;
            else
                m_omit_l = false;
            m_l = l;
        }

        public boolean isOmit() {
            return this == Omit;
        }

        @Override
        public Object GetValueByKeyCode(int keyCode) {
            // Omit flags are not checked here, so an omitted field still returns whatever value is
            // stored in it.
            switch (keyCode) {
                case 1:
                    return m_servercount;
                case 2:
                    return m_startidx;
                case 3:
                    return m_endidx;
                case 4:
                    return m_count;
                case 5:
                    return m_l;
                case 6:
                    return m_more;
                default:
                    return null;
            }
        }

        @Override
        public void SetValueByKeyCode(int keyCode, Object val) {
            // Keys 1 to 4 take any Number through intValue. Key 6 unboxes with (int), which needs
            // an Integer: a Long there throws ClassCastException and null throws
            // NullPointerException.
            switch (keyCode) {
                case 1:
                    m_servercount = ((Number) val).intValue();
                    break;
                case 2:
                    m_startidx = ((Number) val).intValue();
                    m_omit_startidx = false;
                    break;
                case 3:
                    m_endidx = ((Number) val).intValue();
                    m_omit_endidx = false;
                    break;
                case 4:
                    m_count = ((Number) val).intValue();
                    m_omit_count = false;
                    break;
                case 5:
                    // Stores the list by reference, so later changes made through the caller's
                    // list show up here.
                    m_l = (List) val;
                    m_omit_l = false;
                    break;
                case 6:
                    m_more = (int) val;
                    m_omit_more = false;
                    break;
            }
        }


    }


    /**
     * Typed array of Row built on ArrayFieldObject. Its Omit instance is compared by identity, the
     * same way as Data.Omit.
     */
    public static class List extends ArrayFieldObject<Row> implements Serializable {

        public static List Omit = new List();

        public List() {
        }

        /**
         * Adds rows in argument order through the add override, so List(r1, r2) holds r1 then r2,
         * and an empty array adds nothing.
         */
        public List(Row... valus) {
            for (Row row : valus)
                add(row);
        }

        /**
         * The varargs constructor goes through this override, which only hands the row to
         * ArrayFieldObject.add.
         */
        @Override
        public void add(Row e) {
            super.add(e);
        }


        public boolean isOmit() {
            return this == Omit;
        }

    }


    /**
     * One record in the list, with key codes 1 to 30 and 34 mapped to its fields. Keys 31 to 33
     * return null on read and are ignored on write.
     */
    public static class Row extends GetMember implements Serializable {

        /**
         * Shared instance that isOmit compares against by identity.
         */
        public static Row Omit = new Row();

        /**
         * Most fields have an omit flag, but sensor_id, symbol_id and symbol_count have none.
         */
        public boolean m_omit_gidx = false;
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
        public boolean m_omit_symbol_name = false;
        public boolean m_omit_price2 = false;
        public boolean m_omit_ratio2 = false;
        public boolean m_omit_sensor_name = false;
        public boolean m_omit_msgidx = false;
        public boolean m_omit_desc = false;
        public boolean m_omit_msgid = false;
        public boolean m_omit_detail = false;
        public boolean m_omit_msgtype = false;
        public boolean m_omit_subtype = false;
        public boolean m_omit_buysell = false;
        public boolean m_omit_label = false;
        public boolean m_omit_bsFlag = false;

        public int m_gidx;
        public String m_time;
        public String m_triggertime;
        public String m_sensor_id;
        public String m_symbol_id;
        public int m_symbol_count;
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
        public String m_symbol_name;
        public String m_price2;
        public String m_ratio2;
        public String m_sensor_name;
        public int m_msgidx;
        public String m_desc;
        public String m_msgid;
        public String m_detail;
        public int m_msgtype;
        public int m_subtype;
        public int m_buysell;
        public String m_label;
        public String m_bsFlag;


        /**
         * If total is an Omits marker, only m_omit_total is raised and m_total keeps its earlier
         * value. Every setter from here through set_bsType repeats this rule for its own field.
         */
        public void set_total(String total) {
            if (Omits.isOmit(total))
                m_omit_total = true;
            else {
                m_omit_total = false;
                m_total = total;
            }
        }

        public void set_vol(String vol) {
            if (Omits.isOmit(vol))
                m_omit_vol = true;
            else {
                m_omit_vol = false;
                m_vol = vol;
            }
        }

        public void set_ratio(String ratio) {
            if (Omits.isOmit(ratio))
                m_omit_ratio = true;
            else {
                m_omit_ratio = false;
                m_ratio = ratio;
            }
        }

        public void set_ratiochange(String ratiochange) {
            if (Omits.isOmit(ratiochange))
                m_omit_ratiochange = true;
            else {
                m_omit_ratiochange = false;
                m_ratiochange = ratiochange;
            }
        }

        public void set_preclose(String preclose) {
            if (Omits.isOmit(preclose))
                m_omit_preclose = true;
            else {
                m_omit_preclose = false;
                m_preclose = preclose;
            }
        }

        public void set_bid(String bid) {
            if (Omits.isOmit(bid))
                m_omit_bid = true;
            else {
                m_omit_bid = false;
                m_bid = bid;
            }
        }

        public void set_ask(String ask) {
            if (Omits.isOmit(ask))
                m_omit_ask = true;
            else {
                m_omit_ask = false;
                m_ask = ask;
            }
        }

        /**
         * The camel-case parameter fills the lower-case m_currentkvolume field and its flag.
         */
        public void set_currentKVolume(String currentKVolume) {
            if (Omits.isOmit(currentKVolume))
                m_omit_currentkvolume = true;
            else {
                m_omit_currentkvolume = false;
                m_currentkvolume = currentKVolume;
            }
        }

        public void set_uplimit(String uplimit) {
            if (Omits.isOmit(uplimit))
                m_omit_uplimit = true;
            else {
                m_omit_uplimit = false;
                m_uplimit = uplimit;
            }
        }

        public void set_downlimit(String downlimit) {
            if (Omits.isOmit(downlimit))
                m_omit_downlimit = true;
            else {
                m_omit_downlimit = false;
                m_downlimit = downlimit;
            }
        }

        public void set_msg(String msg) {
            if (Omits.isOmit(msg))
                m_omit_msg = true;
            else {
                m_omit_msg = false;
                m_msg = msg;
            }
        }

        public void set_bsType(String bsType) {
            if (Omits.isOmit(bsType)) {
                m_omit_bsType = true;
            } else {
                m_omit_bsType = false;
                m_bsType = bsType;
            }
        }


        public Row() {
        }

        /**
         * gidx, sensor_id, symbol_id, time and price are stored without an omit check, so their
         * flags stay false. The remaining twelve strings are stored as given, with each flag
         * recording whether that string was an Omits marker. Fields such as triggertime,
         * symbol_name and label are left null.
         */
        public Row(int gidx,
                   String sensor_id, String symbol_id, String time, String price,
                   String total, String vol, String ratio, String ratiochange,
                   String preclose, String bid, String ask, String currentkvolume,
                   String uplimit, String downlimit, String msg, String bsType) {
            this();
            m_gidx = gidx;
            m_sensor_id = sensor_id;
            m_symbol_id = symbol_id;
            m_time = time;
            m_price = price;

            if (Omits.isOmit(total))
                m_omit_total = true;
            else
                m_omit_total = false;
            m_total = total;

            if (Omits.isOmit(vol))
                m_omit_vol = true;
            else
                m_omit_vol = false;
            m_vol = vol;

            if (Omits.isOmit(ratio))
                m_omit_ratio = true;
            else
                m_omit_ratio = false;
            m_ratio = ratio;

            if (Omits.isOmit(ratiochange))
                m_omit_ratiochange = true;
            else
                m_omit_ratiochange = false;
            m_ratiochange = ratiochange;

            if (Omits.isOmit(preclose))
                m_omit_preclose = true;
            else
                m_omit_preclose = false;
            m_preclose = preclose;

            if (Omits.isOmit(bid))
                m_omit_bid = true;
            else
                m_omit_bid = false;
            m_bid = bid;

            if (Omits.isOmit(ask))
                m_omit_ask = true;
            else
                m_omit_ask = false;
            m_ask = ask;

            if(Omits.isOmit(currentkvolume))
                m_omit_currentkvolume = true;
            else
                m_omit_currentkvolume = false;
            m_currentkvolume = currentkvolume;

            if(Omits.isOmit(uplimit))
                m_omit_uplimit = true;
            else
                m_omit_uplimit = false;
            m_uplimit = uplimit;

            if(Omits.isOmit(downlimit))
                m_omit_downlimit = true;
            else
                m_omit_downlimit = false;
            m_downlimit = downlimit;

            if(Omits.isOmit(msg))
                m_omit_msg = true;
            else
                m_omit_msg = false;
            m_msg = msg;

            if (Omits.isOmit(bsType)) {
                m_omit_bsType = true;
            } else {
                m_omit_bsType = false;
            }
            m_bsType = bsType;
        }


        @Override
        public Object GetValueByKeyCode(final int keyCode) {
            // Key order differs from field order: key 1 is sensor_id, key 2 symbol_count and key 3
            // gidx. Key 19 reads m_bsFlag. Omit flags are not checked, and unknown keys return
            // null.
            switch (keyCode) {
                case 1:
                    return m_sensor_id;
                case 2:
                    return m_symbol_count;
                case 3:
                    return m_gidx;
                case 4:
                    return m_symbol_id;
                case 5:
                    return m_time;
                case 6:
                    return m_triggertime;
                case 7:
                    return m_price;
                case 8:
                    return m_total;
                case 9:
                    return m_vol;
                case 10:
                    return m_ratio;
                case 11:
                    return m_ratiochange;
                case 12:
                    return m_preclose;
                case 13:
                    return m_bid;
                case 14:
                    return m_ask;
                case 15:
                    return m_currentkvolume;
                case 16:
                    return m_uplimit;
                case 17:
                    return m_downlimit;
                case 18:
                    return m_msg;
                case 19:
                    return m_bsFlag;
                case 20:
                    return m_symbol_name;
                case 21:
                    return m_price2;
                case 22:
                    return m_ratio2;
                case 23:
                    return m_sensor_name;
                case 24:
                    return m_msgidx;
                case 25:
                    return m_desc;
                case 26:
                    return m_msgid;
                case 27:
                    return m_detail;
                case 28:
                    return m_msgtype;
                case 29:
                    return m_subtype;
                case 30:
                    return m_buysell;
                case 34:
                    return m_label;
                default:
                    return null;
            }

        }

        @Override
        public void SetValueByKeyCode(final int keyCode, final Object val) {
            // Numeric keys convert in different ways. Key 3 takes any Number through intValue,
            // while keys 2, 24, 28, 29 and 30 unbox, so they need an Integer and throw on a Long
            // or on null. Keys 1, 2 and 4 have no omit flag to clear.
            switch (keyCode) {
                case 1:
                    m_sensor_id = (String) val;
                    break;
                case 2:
                    m_symbol_count = (int) val;
                    break;
                case 3:
                    m_gidx = ((Number) val).intValue();
                    m_omit_gidx = false;
                    break;
                case 4:
                    m_symbol_id = (String) val;
                    break;
                case 5:
                    m_time = (String) val;
                    m_omit_time = false;
                    break;
                case 6:
                    m_triggertime = (String) val;
                    m_omit_triggertime = false;
                    break;
                case 7:
                    m_price = (String) val;
                    m_omit_price = false;
                    break;
                case 8:
                    m_total = (String) val;
                    m_omit_total = false;
                    break;
                case 9:
                    m_vol = (String) val;
                    m_omit_vol = false;
                    break;
                case 10:
                    m_ratio = (String) val;
                    m_omit_ratio = false;
                    break;
                case 11:
                    m_ratiochange = (String) val;
                    m_omit_ratiochange = false;
                    break;
                case 12:
                    m_preclose = (String) val;
                    m_omit_preclose = false;
                    break;
                case 13:
                    m_bid = (String) val;
                    m_omit_bid = false;
                    break;
                case 14:
                    m_ask = (String) val;
                    m_omit_ask = false;
                    break;
                case 15:
                    m_currentkvolume = (String) val;
                    m_omit_currentkvolume = false;
                    break;
                case 16:
                    m_uplimit = (String) val;
                    m_omit_uplimit = false;
                    break;
                case 17:
                    m_downlimit = (String) val;
                    m_omit_downlimit = false;
                    break;
                case 18:
                    m_msg = (String) val;
                    m_omit_msg = false;
                    break;
                case 19:
                    m_bsFlag = (String) val;
                    m_omit_bsFlag = false;
                    break;
                case 20:
                    m_symbol_name = (String) val;
                    m_omit_symbol_name = false;
                    break;
                case 21:
                    m_price2 = (String) val;
                    m_omit_price2 = false;
                    break;
                case 22:
                    m_ratio2 = (String) val;
                    m_omit_ratio2 = false;
                    break;
                case 23:
                    m_sensor_name = (String) val;
                    m_omit_sensor_name = false;
                    break;
                case 24:
                    m_msgidx = (Integer) val;
                    m_omit_msgidx = false;
                    break;
                case 25:
                    m_desc = (String) val;
                    m_omit_desc = false;
                    break;
                case 26:
                    m_msgid = (String) val;
                    m_omit_msgid = false;
                    break;
                case 27:
                    m_detail = (String) val;
                    m_omit_detail = false;
                    break;
                case 28:
                    m_msgtype = (Integer) val;
                    m_omit_msgtype = false;
                    break;
                case 29:
                    m_subtype = (Integer) val;
                    m_omit_subtype = false;
                    break;
                case 30:
                    m_buysell = (Integer) val;
                    m_omit_buysell = false;
                    break;
                // This case has no break and falls into default, which only breaks, so the result
                // is the same as breaking here.
                case 34:
                    m_label = (String) val;
                    m_omit_label = false;
                default:
                    break;
            }
        }


        public boolean isOmit() {
            return this == Omit;
        }

    }

}
