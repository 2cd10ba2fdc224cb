/*
 * Holds a news-history update message: an id, an optional channel ch and a Data record of date and
 * range integers. A codec reads and writes the fields by numeric key code through
 * GetValueByKeyCode and SetValueByKeyCode, code 1 being the packet type from BasePacket. Only ch
 * carries an omit flag, set from Omits.isOmit by set_ch and the constructor and cleared by the
 * key-code setter.
 */
package pkts;

import pkt.codec.GetMember;
import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class NewsHistUpdatePacket extends BasePacket implements java.io.Serializable {
    public NewsHistUpdatePacket() {
        super(PacketDef.NewsHistUpdate);
    }

    public NewsHistUpdatePacket(java.lang.String iD, int ch, Data data) {
        this();
        m_id = iD;
        // The flag follows Omits.isOmit while ch is stored regardless; set_ch instead keeps the
        // old value on an omit marker.
        if (Omits.isOmit(ch)) {
            m_omit_ch = true;
        } else {
            m_omit_ch = false;
        }
        m_ch = ch;
        // data has no omit flag in this packet, so it is stored as given, even Data.Omit or null.
        m_data = data;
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

    public Data m_data = new Data();

    @Override
    public Object GetValueByKeyCode(int code) {
        // Codes 1 to 4 give the packet type, id, ch and data in that order; other codes return
        // null.
        switch (code) {
        case 1:
            return get_pt();
        case 2:
            return m_id;
        case 3:
            return m_ch;
        case 4:
            return m_data;
        default:
            return null;
        }
    }
    @Override
    public void SetValueByKeyCode(int code, Object value) {
        // Code 1 is read-only and unknown codes are ignored; only code 3 clears an omit flag.
        switch (code) {
        case 2:
            m_id = (java.lang.String) value;
            break;
        case 3:
            m_ch = ((Number) value).intValue();
            m_omit_ch = false;
            break;
        case 4:
            m_data = (Data) value;
            break;
        }
    }

    /**
     * Date and range integers with no optional fields; key codes 1 to 5 follow declaration order,
     * and Omit is a shared sentinel matched by identity.
     */
    static public class Data extends GetMember implements java.io.Serializable {
        public Data() {
        }

        public Data(int t_date, int first, int last, int start, int end) {
            this();
            m_tdate = t_date;
            m_first = first;
            m_last = last;
            m_start = start;
            m_end = end;
        }

        public int m_tdate;

        public int m_first;

        public int m_last;

        public int m_start;

        public int m_end;

        @Override
        public Object GetValueByKeyCode(int code) {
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
            default:
                return null;
            }
        }
        @Override
        public void SetValueByKeyCode(int code, Object value) {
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
            }
        }

        static public Data Omit = new Data();

        public boolean isOmit() {
            return this == Omit;
        }
    }
}
