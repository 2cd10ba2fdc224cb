/*
 * Carries a grid get request with seq, sid, mid and a start to end range, exposed by key codes 1
 * to 6, where key 1 returns get_pt(). The class has no omit flags, so each field's stored value is
 * what the key codes return.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class GridGetPacket extends BasePacket implements Serializable {

    public int m_seq;
    public int m_sid;
    public int m_mid;
    public int m_start;
    public int m_end;

    public GridGetPacket() {
        super(PacketDef.GridGet);
    }

    public GridGetPacket(int seq, int sid, int mid, int start, int end) {
        this();
        m_seq = seq;
        m_sid = sid;
        m_mid = mid;
        m_start = start;
        m_end = end;
    }


    @Override
    public Object GetValueByKeyCode(int key) {
        switch (key) {
        case 1:
            return get_pt();
        case 2:
            return m_seq;
        case 3:
            return m_sid;
        case 4:
            return m_mid;
        case 5:
            return m_start;
        case 6:
            return m_end;
        default:
            return null;
        }
    }

    @Override
    public void SetValueByKeyCode(int key, Object value) {
        // Each case casts to Number and narrows with intValue, so a null or non-Number value
        // throws; keys outside 2 to 6 change nothing.
        switch (key) {
        case 2:
            m_seq = ((Number) value).intValue();
            break;
        case 3:
            m_sid = ((Number) value).intValue();
            break;
        case 4:
            m_mid = ((Number) value).intValue();
            break;
        case 5:
            m_start = ((Number) value).intValue();
            break;
        case 6:
            m_end = ((Number) value).intValue();
            break;
        }
    }

}
