/*
 * Holds a news reference message of seq, id and an optional channel ch, read and written by
 * numeric key code, with code 1 being the packet type from BasePacket. Only ch has an omit flag,
 * set from Omits.isOmit and cleared by the key-code setter.
 */
package pkts;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class NewsRefPacket extends BasePacket implements java.io.Serializable {
    public NewsRefPacket() {
        super(PacketDef.NewsRef);
    }

    public NewsRefPacket(int seq, java.lang.String iD, int ch) {
        this();
        // seq and id have no omit check here and are stored as given.
        m_seq = seq;
        m_id = iD;
        if (Omits.isOmit(ch)) {
            m_omit_ch = true;
        } else {
            m_omit_ch = false;
        }
        m_ch = ch;
    }

    public int m_seq;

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

    @Override
    public Object GetValueByKeyCode(int code) {
        switch (code) {
        case 1:
            return get_pt();
        case 2:
            return m_seq;
        case 3:
            return m_id;
        case 4:
            return m_ch;
        default:
            return null;
        }
    }
    @Override
    public void SetValueByKeyCode(int code, Object value) {
        // Code 1 is read-only and unknown codes are ignored; numeric codes take any Number via
        // intValue, and writing ch clears m_omit_ch.
        switch (code) {
        case 2:
            m_seq = ((Number) value).intValue();
            break;
        case 3:
            m_id = (java.lang.String) value;
            break;
        case 4:
            m_ch = ((Number) value).intValue();
            m_omit_ch = false;
            break;
        }
    }
}
