/*
 * Carries a sensor history request with seq and id, optional start and end indexes, count and
 * filter, and optional type and msgidx. Each optional field pairs a value with an m_omit_ flag.
 * The constructors and set_ methods set that flag from Omits.isOmit, while SetValueByKeyCode
 * always clears it. The two ByKeyCode methods map key codes 1 to 9 onto the fields, and key 1 is
 * read-only because it yields get_pt() from the base class.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class GetXsSensorHistPacket extends BasePacket implements Serializable {
    public long m_msgidx;
    public String m_type;

    public boolean m_omit_startgidx = false;
    public boolean m_omit_endgidx = false;
    public boolean m_omit_count = false;
    public boolean m_omit_filter = false;
    /**
     * Type and msgidx start omitted because the six-argument constructor never touches them; only
     * their setters or key codes 8 and 9 make them present.
     */
    public boolean m_omit_type = true;
    public boolean m_omit_msgidx = true;

    public int m_seq;
    public String m_id;
    public int m_startgidx;
    public int m_endgidx;
    public int m_count;
    public String m_filter;

    public GetXsSensorHistPacket() {
        super(PacketDef.GetXsSensorHist);
    }

    public GetXsSensorHistPacket(int seq, String id, int startgidx, int endgidx, int count, String filter) {
        this();
        m_seq = seq;
        m_id = id;
        // The constructor stores the value even when it is omitted, so m_startgidx then holds that
        // value; set_startgidx below instead keeps the earlier value in that case.
        if (Omits.isOmit(startgidx)) m_omit_startgidx = true; else m_omit_startgidx = false; 
        m_startgidx = startgidx;
        if (Omits.isOmit(endgidx)) m_omit_endgidx = true; else m_omit_endgidx = false; 
        m_endgidx = endgidx;
        if (Omits.isOmit(count)) m_omit_count = true; else m_omit_count = false; 
        m_count = count;
        if (Omits.isOmit(filter)) m_omit_filter = true; else m_omit_filter = false; 
        m_filter = filter;
    }
    /**
     * Runs the six-argument form first, then routes type and msgidx through their setters, so an
     * omitted value leaves the flag true and the field at null or 0.
     */
    public GetXsSensorHistPacket(int seq, String id, int startgidx, int endgidx, int count, String filter, String type, long msgidx) {
        this(seq, id, startgidx, endgidx, count, filter);
        set_type(type);
        set_msgidx(msgidx);
    }

    // MODIFIER FOR OPTIONAL ARGUMENT startgidx

    public void set_startgidx(int startgidx) {
        if (Omits.isOmit(startgidx)) {
            m_omit_startgidx = true;
        } else {
            m_omit_startgidx = false;
            m_startgidx = startgidx;
        }
    }

    // MODIFIER FOR OPTIONAL ARGUMENT endgidx

    public void set_endgidx(int endgidx) {
        if (Omits.isOmit(endgidx)) {
            m_omit_endgidx = true;
        } else {
            m_omit_endgidx = false;
            m_endgidx = endgidx;
        }
    }

    // MODIFIER FOR OPTIONAL ARGUMENT count

    public void set_count(int count) {
        if (Omits.isOmit(count)) {
            m_omit_count = true;
        } else {
            m_omit_count = false;
            m_count = count;
        }
    }

    // MODIFIER FOR OPTIONAL ARGUMENT filter

    public void set_filter(String filter) {
        if (Omits.isOmit(filter)) {
            m_omit_filter = true;
        } else {
            m_omit_filter = false;
            m_filter = filter;
        }
    }

    // MODIFIER FOR OPTIONAL ARGUMENT type

    public void set_type(String type) {
        if (Omits.isOmit(type)) {
            m_omit_type = true;
        } else {
            m_omit_type = false;
            m_type = type;
        }
    }

    // MODIFIER FOR OPTIONAL ARGUMENT msgidx

    public void set_msgidx(long msgidx) {
        if (Omits.isOmit(msgidx)) {
            m_omit_msgidx = true;
        } else {
            m_omit_msgidx = false;
            m_msgidx = msgidx;
        }
    }


    @Override
    public Object GetValueByKeyCode(int key) {
        // Omitted fields still return whatever value is stored, so callers must check the m_omit_
        // flags; keys outside 1 to 9 return null.
        switch (key) {
        case 1:
            return get_pt();
        case 2:
            return m_seq;
        case 3:
            return m_id;
        case 4:
            return m_startgidx;
        case 5:
            return m_endgidx;
        case 6:
            return m_count;
        case 7:
            return m_filter;
        case 8:
            return m_type;
        case 9:
            return m_msgidx;
        default:
            return null;
        }
    }

    @Override
    public void SetValueByKeyCode(int key, Object value) {
        // Key 1 has no case, so the packet type cannot be set here, and unknown keys are ignored.
        // Numeric keys narrow any Number with intValue, so a Long of 2^32 + 5 for key 4 becomes 5.
        // A null value for a numeric key throws NullPointerException.
        switch (key) {
        case 2:
            m_seq = ((Number) value).intValue();
            break;
        case 3:
            m_id = (String) value;
            break;
        case 4:
            m_startgidx = ((Number) value).intValue();
            m_omit_startgidx = false;
            break;
        case 5:
            m_endgidx = ((Number) value).intValue();
            m_omit_endgidx = false;
            break;
        case 6:
            m_count = ((Number) value).intValue();
            m_omit_count = false;
            break;
        case 7:
            m_filter = (String) value;
            m_omit_filter = false;
            break;
        case 8:
            m_type = (String) value;
            m_omit_type = false;
            break;
        case 9:
            // msgidx is the only field read with longValue, so it keeps the full 64-bit range.
            m_msgidx = ((Number) value).longValue();
            m_omit_msgidx = false;
            break;
        }
    }

}
