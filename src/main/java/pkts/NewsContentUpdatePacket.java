/*
 * Holds one news-content update message whose fields a codec reaches by key code through
 * GetValueByKeyCode and SetValueByKeyCode. The outer packet carries seq, err, msg, id, ch and a
 * Data record; Data holds date and range integers, an optional more count and a NewsData list of
 * News items, each a time and content pair. Optional fields pair a value with an m_omit_ flag set
 * from Omits.isOmit by the setters and constructors and cleared by the key-code setter. Data, News
 * and NewsData each keep a static Omit sentinel checked by identity.
 */
package pkts;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.fields.ArrayFieldObject;
import pkt.java.BasePacket;

public class NewsContentUpdatePacket extends BasePacket implements java.io.Serializable {
    public NewsContentUpdatePacket() {
        // Passes the PacketDef.NewsContentUpdate definition to BasePacket; the field constructor
        // runs this first.
        super(PacketDef.NewsContentUpdate);
    }

    public NewsContentUpdatePacket(int seq, java.lang.String err, java.lang.String msg, java.lang.String iD, int ch, Data data) {
        this();
        // Flags follow Omits.isOmit, but each value is stored even when flagged, unlike set_seq
        // and the other setters, which keep the old value on an omit marker.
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
        // m_id has no omit flag and is stored as given.
        m_id = iD;
        if (Omits.isOmit(ch)) {
            m_omit_ch = true;
        } else {
            m_omit_ch = false;
        }
        m_ch = ch;
        // Omission of data is decided by reference equality with Data.Omit, not by Omits.isOmit.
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
        // An omit marker only raises the flag; otherwise the value is stored and the flag cleared.
        // set_err, set_msg and set_ch repeat this rule.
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

    public boolean m_omit_data;
    /**
     * Starts as an empty Data so code 7 returns an object before anything is assigned.
     */
    public Data m_data = new Data();

    /**
     * Clears all three omit flags without testing the arguments, so omit markers passed here count
     * as present.
     */
    public void set_seqerrmsg(int seq, java.lang.String err, java.lang.String msg) {
        m_seq = seq;
        m_err = err;
        m_msg = msg;
        m_omit_seq = m_omit_err = m_omit_msg = false;
    }

    @Override
    public Object GetValueByKeyCode(int code) {
        // Codes 1 to 7 follow field order, code 1 coming from BasePacket.get_pt(); values are
        // returned whatever their flags say, and other codes give null.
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
            return m_ch;
        case 7:
            return m_data;
        default:
            return null;
        }
    }
    @Override
    public void SetValueByKeyCode(int code, Object value) {
        // Code 1 is not writable and unknown codes are ignored; numeric codes take any Number via
        // intValue and throw on null, and each optional field written has its flag cleared.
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
            m_ch = ((Number) value).intValue();
            m_omit_ch = false;
            break;
        case 7:
            m_data = (Data) value;
            m_omit_data = false;
            break;
        }
    }

    /**
     * One news item: an int time and its content text, readable by codes 1 and 2.
     */
    static public class News extends GetMember implements java.io.Serializable {
        public News() {
        }

        public News(int time, java.lang.String content) {
            this();
            m_time = time;
            m_content = content;
        }

        public int m_time;

        public java.lang.String m_content;

        @Override
        public Object GetValueByKeyCode(int code) {
            switch (code) {
            case 1:
                return m_time;
            case 2:
                return m_content;
            default:
                return null;
            }
        }
        @Override
        public void SetValueByKeyCode(int code, Object value) {
            switch (code) {
            case 1:
                m_time = ((Number) value).intValue();
                break;
            case 2:
                m_content = (java.lang.String) value;
                break;
            }
        }

        /**
         * Sentinel for an absent item; isOmit is true only for this exact instance.
         */
        static public News Omit = new News();

        public boolean isOmit() {
            return this == Omit;
        }
    }

    /**
     * List of News items used as Data.m_news; the varargs constructor appends in argument order.
     */
    static public class NewsData extends ArrayFieldObject<News> implements java.io.Serializable {
        public NewsData() {
        }

        public NewsData(News... s) {
            for (News item : s) {
                add(item);
            }
        }

        @Override
        public void add(News s) {
            super.add(s);
        }

        static public NewsData Omit = new NewsData();

        public boolean isOmit() {
            return this == Omit;
        }
    }

    /**
     * Body of the update: plain date and range integers, the optional more count and the news
     * list.
     */
    static public class Data extends GetMember implements java.io.Serializable {
        public Data() {
        }

        public Data(int t_date, int first, int last, int start, int end, int more, NewsData news) {
            this();
            m_tdate = t_date;
            m_first = first;
            m_last = last;
            m_start = start;
            m_end = end;
            // more is the only optional field here; its flag follows Omits.isOmit and the value is
            // stored either way.
            if (Omits.isOmit(more)) {
                m_omit_more = true;
            } else {
                m_omit_more = false;
            }
            m_more = more;
            // news is kept as passed, with no omit check, so NewsData.Omit or null can become
            // m_news.
            m_news = news;
        }

        public int m_tdate;

        public int m_first;

        public int m_last;

        public int m_start;

        public int m_end;

        public boolean m_omit_more;
        public int m_more;
        public void set_more(int more) {
            if (Omits.isOmit(more)) {
                m_omit_more = true;
            } else {
                m_omit_more = false;
                m_more = more;
            }
        }

        /**
         * Defaults to an empty list so code 7 yields null only if null is written through the key
         * code.
         */
        public NewsData m_news = new NewsData();

        @Override
        public Object GetValueByKeyCode(int code) {
            // Codes 1 to 7 map to the fields in declaration order; other codes return null.
            switch (code) {
            case 1:
                return m_tdate;
            case 2:
                return m_first;
            case 3:
                return m_last;
            case 4:
                return m_start;
            case 5:
                return m_end;
            case 6:
                return m_more;
            case 7:
                return m_news;
            default:
                return null;
            }
        }
        @Override
        public void SetValueByKeyCode(int code, Object value) {
            // Only code 6 touches an omit flag, clearing m_omit_more; code 7 replaces the list and
            // unknown codes are ignored.
            switch (code) {
            case 1:
                m_tdate = ((Number) value).intValue();
                break;
            case 2:
                m_first = ((Number) value).intValue();
                break;
            case 3:
                m_last = ((Number) value).intValue();
                break;
            case 4:
                m_start = ((Number) value).intValue();
                break;
            case 5:
                m_end = ((Number) value).intValue();
                break;
            case 6:
                m_more = ((Number) value).intValue();
                m_omit_more = false;
                break;
            case 7:
                m_news = (NewsData) value;
                break;
            }
        }

        /**
         * Shared sentinel the outer constructor compares against by reference.
         */
        static public Data Omit = new Data();

        public boolean isOmit() {
            return this == Omit;
        }
    }
}
