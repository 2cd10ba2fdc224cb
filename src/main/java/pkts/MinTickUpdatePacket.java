/*
 * Holds one minute-tick update message as public fields that a codec reads and writes by numeric
 * key code through GetValueByKeyCode and SetValueByKeyCode. The outer packet carries seq, err,
 * msg, id, mtype, ch, freq and a nested Data record. Data in turn carries date and range integers
 * plus a MinTickData list of strings. Optional fields pair a value with an m_omit_ flag: the
 * setters and field constructors set that flag from Omits.isOmit, and the key-code setter only
 * ever clears it. Data and MinTickData each keep a shared static Omit instance that is recognised
 * by reference identity.
 */
package pkts;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class MinTickUpdatePacket extends BasePacket implements java.io.Serializable {
    public MinTickUpdatePacket() {
        // Hands the PacketDef.MinTickUpdate definition to BasePacket; the field constructor calls
        // this one first, so the definition is in place before any field is filled.
        super(PacketDef.MinTickUpdate);
    }

    public MinTickUpdatePacket(int seq, java.lang.String err, java.lang.String msg, java.lang.String iD, java.lang.String mtype, int ch, int freq, Data data) {
        this();
        // Each optional argument is tested with Omits.isOmit to set its flag, but the value is
        // stored either way, so m_seq can hold the omit marker while m_omit_seq is true; the
        // setters below instead keep the previous value.
        if (Omits.isOmit(seq)) {
            m_omit_seq = true;
        } else {
            m_omit_seq = false;
        }
        m_seq = seq;
        if (Omits.isOmit(err)) {
            m_omit_err = true;
        } else {
            m_omit_err = false;
        }
        m_err = err;
        if (Omits.isOmit(msg)) {
            m_omit_msg = true;
        } else {
            m_omit_msg = false;
        }
        m_msg = msg;
        // m_id and m_mtype have no omit flag and are stored exactly as given, null included.
        m_id = iD;
        m_mtype = mtype;
        if (Omits.isOmit(ch)) {
            m_omit_ch = true;
        } else {
            m_omit_ch = false;
        }
        m_ch = ch;
        if (Omits.isOmit(freq)) {
            m_omit_freq = true;
        } else {
            m_omit_freq = false;
        }
        m_freq = freq;
        // Data is compared by reference with the shared Data.Omit rather than passed to
        // Omits.isOmit, so a freshly built empty Data counts as present.
        if (data == Data.Omit) {
            m_omit_data = true;
        } else {
            m_omit_data = false;
        }
        m_data = data;
    }

    public boolean m_omit_seq;
    public int m_seq;
    @Override
    public void set_seq(int seq) {
        // When seq is the omit marker only the flag is raised and m_seq keeps its earlier value;
        // otherwise the value is stored and the flag cleared.
        if (Omits.isOmit(seq)) {
            m_omit_seq = true;
        } else {
            m_omit_seq = false;
            m_seq = seq;
        }
    }

    public boolean m_omit_err;
    public java.lang.String m_err;
    public void set_err(java.lang.String err) {
        // Same rule as set_seq: an omit marker raises m_omit_err and leaves m_err untouched;
        // set_msg, set_ch and set_freq below behave the same way.
        if (Omits.isOmit(err)) {
            m_omit_err = true;
        } else {
            m_omit_err = false;
            m_err = err;
        }
    }

    public boolean m_omit_msg;
    public java.lang.String m_msg;
    public void set_msg(java.lang.String msg) {
        if (Omits.isOmit(msg)) {
            m_omit_msg = true;
        } else {
            m_omit_msg = false;
            m_msg = msg;
        }
    }

    public java.lang.String m_id;

    public java.lang.String m_mtype;

    public boolean m_omit_ch;
    public int m_ch;
    public void set_ch(int ch) {
        if (Omits.isOmit(ch)) {
            m_omit_ch = true;
        } else {
            m_omit_ch = false;
            m_ch = ch;
        }
    }

    public boolean m_omit_freq;
    public int m_freq;
    public void set_freq(int freq) {
        if (Omits.isOmit(freq)) {
            m_omit_freq = true;
        } else {
            m_omit_freq = false;
            m_freq = freq;
        }
    }

    public boolean m_omit_data;
    /**
     * Starts as an empty Data rather than null, so code 9 returns an object even if nothing was
     * assigned, and m_omit_data starts false.
     */
    public Data m_data = new Data();

    /**
     * Assigns all three fields together and clears their omit flags without consulting Omits, so
     * an omit marker passed here is still treated as a present value.
     */
    public void set_seqerrmsg(int seq, java.lang.String err, java.lang.String msg) {
        m_seq = seq;
        m_err = err;
        m_msg = msg;
        m_omit_seq = m_omit_err = m_omit_msg = false;
    }

    /**
     * Codes 1 to 9 follow field order, with code 1 taken from BasePacket.get_pt(); values come
     * back whatever their omit flag says, ints boxed as Integer, and any other code returns null.
     */
    @Override
    public Object GetValueByKeyCode(int code) {
        switch (code) {
        case 1:
            return get_pt();
        case 2:
            return m_seq;
        case 3:
            return m_err;
        case 4:
            return m_msg;
        case 5:
            return m_id;
        case 6:
            return m_mtype;
        case 7:
            return m_ch;
        case 8:
            return m_freq;
        case 9:
            return m_data;
        default:
            return null;
        }
    }
    /**
     * Code 1 has no case, so the packet type cannot be written here, and unknown codes are
     * ignored. Numeric fields accept any Number through intValue, so a Long 5 becomes 5, while a
     * null or non-Number value throws. Assigning an optional field always clears its omit flag.
     */
    @Override
    public void SetValueByKeyCode(int code, Object value) {
        switch (code) {
        case 2:
            m_seq = ((Number) value).intValue();
            m_omit_seq = false;
            break;
        case 3:
            m_err = (java.lang.String) value;
            m_omit_err = false;
            break;
        case 4:
            m_msg = (java.lang.String) value;
            m_omit_msg = false;
            break;
        case 5:
            m_id = (java.lang.String) value;
            break;
        case 6:
            m_mtype = (java.lang.String) value;
            break;
        case 7:
            m_ch = ((Number) value).intValue();
            m_omit_ch = false;
            break;
        case 8:
            m_freq = ((Number) value).intValue();
            m_omit_freq = false;
            break;
        case 9:
            m_data = (Data) value;
            m_omit_data = false;
            break;
        }
    }

    /**
     * String list used as Data.m_list; the varargs constructor appends its arguments in order.
     */
    static public class MinTickData extends ArrayFieldObject<String> implements java.io.Serializable {
        public MinTickData() {
        }

        public MinTickData(String... s) {
            for (String item : s) {
                add(item);
            }
        }

        @Override
        public void add(java.lang.String s) {
            super.add(s);
        }

        /**
         * Stores the decimal text of the number, so add(42) appends "42" and the list holds only
         * strings.
         */
        public void add(int s) {
            add(Integer.toString(s));
        }

        /**
         * Shared sentinel for an absent list; isOmit tests identity, so an empty list built
         * elsewhere is not treated as omitted.
         */
        static public MinTickData Omit = new MinTickData();

        public boolean isOmit() {
            return this == Omit;
        }
    }

    /**
     * Body of the update: six plain integers, six optional integers with omit flags, the string
     * list and m_basedate.
     */
    static public class Data extends GetMember implements java.io.Serializable {
        public Data() {
        }

        public Data(int t_date, int tradeTime, int first, int last, int start, int end, int more, int low, int high, int lowtime, int hightime, int ls, MinTickData list) {
            this();
            m_tdate = t_date;
            m_tradetime = tradeTime;
            m_first = first;
            m_last = last;
            m_start = start;
            m_end = end;
            // As in the outer constructor, each flag follows Omits.isOmit while the value is
            // stored regardless; m_tdate through m_end and the list get no omit check.
            if (Omits.isOmit(more)) {
                m_omit_more = true;
            } else {
                m_omit_more = false;
            }
            m_more = more;
            if (Omits.isOmit(low)) {
                m_omit_low = true;
            } else {
                m_omit_low = false;
            }
            m_low = low;
            if (Omits.isOmit(high)) {
                m_omit_high = true;
            } else {
                m_omit_high = false;
            }
            m_high = high;
            if (Omits.isOmit(lowtime)) {
                m_omit_lowtime = true;
            } else {
                m_omit_lowtime = false;
            }
            m_lowtime = lowtime;
            if (Omits.isOmit(hightime)) {
                m_omit_hightime = true;
            } else {
                m_omit_hightime = false;
            }
            m_hightime = hightime;
            if (Omits.isOmit(ls)) {
                m_omit_ls = true;
            } else {
                m_omit_ls = false;
            }
            m_ls = ls;
            // list is kept as passed, so giving MinTickData.Omit makes m_list that shared
            // instance.
            m_list = list;
        }

        public int m_tdate;

        public int m_tradetime;

        public int m_first;

        public int m_last;

        public int m_start;

        public int m_end;

        public boolean m_omit_more;
        public int m_more;
        public void set_more(int more) {
            // An omit marker only raises m_omit_more and keeps the old value; set_low, set_high,
            // set_lowtime, set_hightime and set_ls follow the same rule.
            if (Omits.isOmit(more)) {
                m_omit_more = true;
            } else {
                m_omit_more = false;
                m_more = more;
            }
        }

        public boolean m_omit_low;
        public int m_low;
        public void set_low(int low) {
            if (Omits.isOmit(low)) {
                m_omit_low = true;
            } else {
                m_omit_low = false;
                m_low = low;
            }
        }

        public boolean m_omit_high;
        public int m_high;
        public void set_high(int high) {
            if (Omits.isOmit(high)) {
                m_omit_high = true;
            } else {
                m_omit_high = false;
                m_high = high;
            }
        }

        public boolean m_omit_lowtime;
        public int m_lowtime;
        public void set_lowtime(int lowtime) {
            if (Omits.isOmit(lowtime)) {
                m_omit_lowtime = true;
            } else {
                m_omit_lowtime = false;
                m_lowtime = lowtime;
            }
        }

        public boolean m_omit_hightime;
        public int m_hightime;
        public void set_hightime(int hightime) {
            if (Omits.isOmit(hightime)) {
                m_omit_hightime = true;
            } else {
                m_omit_hightime = false;
                m_hightime = hightime;
            }
        }

        public boolean m_omit_ls;
        public int m_ls;
        public void set_ls(int ls) {
            if (Omits.isOmit(ls)) {
                m_omit_ls = true;
            } else {
                m_omit_ls = false;
                m_ls = ls;
            }
        }

        /**
         * Defaults to an empty list, so code 13 yields null only after null is written through the
         * key code.
         */
        public MinTickData m_list = new MinTickData();

        /**
         * Not set by either constructor and without an omit flag; it changes only through key code
         * 14 or direct assignment.
         */
        public int m_basedate;

        @Override
        public Object GetValueByKeyCode(int code) {
            // Codes 1 to 14 map to the fields in declaration order, m_basedate last at 14; any
            // other code returns null.
            switch (code) {
            case 1:
                return m_tdate;
            case 2:
                return m_tradetime;
            case 3:
                return m_first;
            case 4:
                return m_last;
            case 5:
                return m_start;
            case 6:
                return m_end;
            case 7:
                return m_more;
            case 8:
                return m_low;
            case 9:
                return m_high;
            case 10:
                return m_lowtime;
            case 11:
                return m_hightime;
            case 12:
                return m_ls;
            case 13:
                return m_list;
            case 14:
                return m_basedate;
            default:
                return null;
            }
        }
        @Override
        public void SetValueByKeyCode(int code, Object value) {
            // Codes 7 to 12 also clear the matching omit flag; codes 1 to 6, 13 and 14 have no
            // flag to touch, and unknown codes are ignored.
            switch (code) {
            case 1:
                m_tdate = ((Number) value).intValue();
                break;
            case 2:
                m_tradetime = ((Number) value).intValue();
                break;
            case 3:
                m_first = ((Number) value).intValue();
                break;
            case 4:
                m_last = ((Number) value).intValue();
                break;
            case 5:
                m_start = ((Number) value).intValue();
                break;
            case 6:
                m_end = ((Number) value).intValue();
                break;
            case 7:
                m_more = ((Number) value).intValue();
                m_omit_more = false;
                break;
            case 8:
                m_low = ((Number) value).intValue();
                m_omit_low = false;
                break;
            case 9:
                m_high = ((Number) value).intValue();
                m_omit_high = false;
                break;
            case 10:
                m_lowtime = ((Number) value).intValue();
                m_omit_lowtime = false;
                break;
            case 11:
                m_hightime = ((Number) value).intValue();
                m_omit_hightime = false;
                break;
            case 12:
                m_ls = ((Number) value).intValue();
                m_omit_ls = false;
                break;
            case 13:
                m_list = (MinTickData) value;
                break;
            case 14:
                m_basedate = ((Number) value).intValue();
                break;
            }
        }

        /**
         * Shared sentinel compared by identity in the outer constructor and in isOmit; it is an
         * ordinary instance, so writing its fields changes it for every holder.
         */
        static public Data Omit = new Data();

        public boolean isOmit() {
            return this == Omit;
        }
    }
}
