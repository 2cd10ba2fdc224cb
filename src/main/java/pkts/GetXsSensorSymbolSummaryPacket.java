/*
 * Carries a sensor symbol summary request with seq, id, optional type, optional endgidx, count,
 * optional filter and needlastdata, read and written through key codes 1 to 8. Type starts
 * omitted, and the constructor sets each omit flag straight from Omits.isOmit. Count and
 * needlastdata have no flag.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class GetXsSensorSymbolSummaryPacket extends BasePacket implements Serializable {
    public boolean m_omit_endgidx = false;
    public boolean m_omit_filter = false;
    public boolean m_omit_type = true;

    public int m_seq;
    public String m_id;
    public String m_type;
    public int m_endgidx;
    public int m_count;
    public String m_filter;
    public int m_needlastdata;

    public GetXsSensorSymbolSummaryPacket() {
        super(PacketDef.GetXsSensorSymbolSummary);
    }

    /**
     * This class has no set_ methods, so after construction the omit flags change only through
     * SetValueByKeyCode. That method can clear them but never set them.
     */
    public GetXsSensorSymbolSummaryPacket(int seq, String id, String type, int endgidx, int count, String filter, int needlastdata) {
        this();
        m_seq = seq;
        m_id = id;
        m_omit_type = Omits.isOmit(type);
        m_type = type;
        m_omit_endgidx = Omits.isOmit(endgidx);
        m_endgidx = endgidx;
        m_count = count;
        if (Omits.isOmit(filter)) m_omit_filter = true; else m_omit_filter = false; 
        m_filter = filter;
        m_needlastdata = needlastdata;
    }

    @Override
    public Object GetValueByKeyCode(int key) {
        // Key order differs from the constructor's argument order: count is key 4, endgidx is key
        // 5, and type comes last as key 8.
        switch (key) {
        case 1:
            return get_pt();
        case 2:
            return m_seq;
        case 3:
            return m_id;
        case 4:
            return m_count;
        case 5:
            return m_endgidx;
        case 6:
            return m_filter;
        case 7:
            return m_needlastdata;
        case 8:
            return m_type;
        default:
            return null;
        }
    }

    @Override
    public void SetValueByKeyCode(int key, Object value) {
        // Numeric keys are narrowed with intValue; key 1 and unknown keys fall through with no
        // change.
        switch (key) {
        case 2:
            m_seq = ((Number) value).intValue();
            break;
        case 3:
            m_id = (String) value;
            break;
        case 4:
            m_count = ((Number) value).intValue();
            break;
        case 5:
            m_endgidx = ((Number) value).intValue();
            m_omit_endgidx = false;
            break;
        case 6:
            // Like the endgidx and type keys, writing filter here clears m_omit_filter,
            // so a filter that was omitted is sent once it is set.
            m_filter = (String) value;
            m_omit_filter = false;
            break;
        case 7:
            m_needlastdata = ((Number) value).intValue();
            break;
        case 8:
            m_type = (String) value;
            m_omit_type = false;
            break;
        }
    }
}
