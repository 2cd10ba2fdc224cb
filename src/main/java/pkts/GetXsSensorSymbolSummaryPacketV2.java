/*
 * Carries the same summary request as the type-bearing variant but with no type field, so its key
 * codes stop at 7 and the no-argument constructor binds the GetXsSensorSymbolSummaryV2 definition.
 * Only endgidx and filter can be omitted. Both flags begin false and the constructor recomputes
 * them with Omits.isOmit.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class GetXsSensorSymbolSummaryPacketV2 extends BasePacket implements Serializable {
    public boolean m_omit_endgidx = false;
    public boolean m_omit_filter = false;

    public int m_seq;
    public String m_id;
    public int m_endgidx;
    public int m_count;
    public String m_filter;
    public int m_needlastdata;

    public GetXsSensorSymbolSummaryPacketV2() {
        super(PacketDef.GetXsSensorSymbolSummaryV2);
    }

    /**
     * It runs this() first, so the base class is bound to the V2 definition before any field is
     * stored.
     */
    public GetXsSensorSymbolSummaryPacketV2(int seq, String id, int endgidx, int count, String filter, int needlastdata) {
        this();
        m_seq = seq;
        m_id = id;
        m_omit_endgidx = Omits.isOmit(endgidx);
        m_endgidx = endgidx;
        m_count = count;
        if (Omits.isOmit(filter)) m_omit_filter = true; else m_omit_filter = false; 
        m_filter = filter;
        m_needlastdata = needlastdata;
    }

    @Override
    public Object GetValueByKeyCode(int key) {
        // Key 1 yields get_pt(), and keys 4 and 5 are count then endgidx, the reverse of the
        // constructor's argument order; any other key returns null.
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
        default:
            return null;
        }
    }

    @Override
    public void SetValueByKeyCode(int key, Object value) {
        // Key 1 and unknown keys change nothing; numeric keys narrow the Number with intValue.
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
            // Setting filter by key clears m_omit_filter, so this path makes an omitted filter
            // present again.
            m_filter = (String) value;
            m_omit_filter = false;
            break;
        case 7:
            m_needlastdata = ((Number) value).intValue();
            break;
        }
    }
}
