/*
 * Carries a grid spot change message with sid, mid, spid, a mode string, an optional anchor and a
 * start to end range, on key codes 1 to 8. Anchor is the only optional field. The constructor and
 * set_anchor derive m_omit_anchor from Omits.isOmit, and writing key 6 marks it present.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class GridSpotChangePacket extends BasePacket implements Serializable {
    public boolean m_omit_anchor = false;

    public int m_sid;
    public int m_mid;
    public int m_spid;
    public String m_mode;
    public int m_anchor;
    public int m_start;
    public int m_end;

    public GridSpotChangePacket() {
        super(PacketDef.GridSpotChange);
    }

    public GridSpotChangePacket(int sid, int mid, int spid, String mode, int anchor, int start, int end) {
        this();
        m_sid = sid;
        m_mid = mid;
        m_spid = spid;
        m_mode = mode;
        // The constructor stores anchor even when it is omitted, whereas set_anchor leaves the old
        // m_anchor in place in that case.
        if (Omits.isOmit(anchor)) m_omit_anchor = true; else m_omit_anchor = false; 
        m_anchor = anchor;
        m_start = start;
        m_end = end;
    }

    // MODIFIER FOR OPTIONAL ARGUMENT anchor

    public void set_anchor(int anchor) {
        if (Omits.isOmit(anchor)) {
            m_omit_anchor = true;
        } else {
            m_omit_anchor = false;
            m_anchor = anchor;
        }
    }


    @Override
    public Object GetValueByKeyCode(int key) {
        switch (key) {
        case 1:
            return get_pt();
        case 2:
            return m_sid;
        case 3:
            return m_mid;
        case 4:
            return m_spid;
        case 5:
            return m_mode;
        case 6:
            return m_anchor;
        case 7:
            return m_start;
        case 8:
            return m_end;
        default:
            return null;
        }
    }

    @Override
    public void SetValueByKeyCode(int key, Object value) {
        // Key 5 casts to String, so a non-String mode throws ClassCastException. Other keys narrow
        // the Number with intValue, and key 1 and unknown keys are ignored.
        switch (key) {
        case 2:
            m_sid = ((Number) value).intValue();
            break;
        case 3:
            m_mid = ((Number) value).intValue();
            break;
        case 4:
            m_spid = ((Number) value).intValue();
            break;
        case 5:
            m_mode = (String) value;
            break;
        case 6:
            m_anchor = ((Number) value).intValue();
            m_omit_anchor = false;
            break;
        case 7:
            m_start = ((Number) value).intValue();
            break;
        case 8:
            m_end = ((Number) value).intValue();
            break;
        }
    }

}
