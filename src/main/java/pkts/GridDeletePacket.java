/*
 * Carries a grid delete message naming sid, mid, total and a start to end range, plus an optional
 * attribute block, through key codes 1 to 7. Only attr has an omit flag. The constructor sets it
 * from Omits.isOmit and writing key 7 clears it.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.field.values.struct.IAttr;
import pkt.java.BasePacket;

public class GridDeletePacket extends BasePacket implements Serializable {
    public boolean m_omit_attr = false;

    public int m_sid;
    public int m_mid;
    public int m_total;
    public int m_start;
    public int m_end;
    public IAttr m_attr;

    public GridDeletePacket() {
        super(PacketDef.GridDelete);
    }

    /**
     * The third argument t lands in m_total, which is read and written as key 4.
     */
    public GridDeletePacket(int sid, int mid, int t, int start, int end, IAttr attr) {
        this();
        m_sid = sid;
        m_mid = mid;
        m_total = t;
        m_start = start;
        m_end = end;
        if (Omits.isOmit(attr)) m_omit_attr = true; else m_omit_attr = false; 
        m_attr = attr;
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
            return m_total;
        case 5:
            return m_start;
        case 6:
            return m_end;
        case 7:
            return m_attr;
        default:
            return null;
        }
    }

    @Override
    public void SetValueByKeyCode(int key, Object value) {
        // Numeric keys 2 to 6 are narrowed with intValue, so a Long value loses its upper bits;
        // key 1 and unknown keys are ignored.
        switch (key) {
        case 2:
            m_sid = ((Number) value).intValue();
            break;
        case 3:
            m_mid = ((Number) value).intValue();
            break;
        case 4:
            m_total = ((Number) value).intValue();
            break;
        case 5:
            m_start = ((Number) value).intValue();
            break;
        case 6:
            m_end = ((Number) value).intValue();
            break;
        case 7:
            m_attr = (IAttr) value;
            m_omit_attr = false;
            break;
        }
    }

}
