/*
 * Holds one XsSensorUserRef packet in four public members and maps them to key codes for callers
 * that work by code. GetValueByKeyCode reads a member by its code and SetValueByKeyCode writes
 * one, with code 1 kept for the packet type.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

/**XsSensorUserRefPacket :`XsSensorUserRef`
 */
public class XsSensorUserRefPacket extends BasePacket implements Serializable
{
    /**
     * Reference to the sensors of one user: key codes 2 seq, 3 id, 4 app, 5 jduser; none can be
     * omitted.
     */
    public int m_seq;
    public String m_id;
    public String m_app;
    public String m_jduser;
    /**XsSensorUserRefPacket null ctor*/
    public XsSensorUserRefPacket()
    {
        super(PacketDef.XsSensorUserRef);
    }
    /**XsSensorUserRefPacket full ctor*/
    public XsSensorUserRefPacket(int seq_, String id_, String app_, String jduser_
    ) {
        this();
        m_seq = seq_;
        m_id = id_;
        m_app = app_;
        m_jduser = jduser_;
    }
    @Override
    public Object GetValueByKeyCode(int kc)
    {
        switch (kc)
        {
        // Code 1 answers the packet type through get_pt. Codes outside 1 to 5 fall through to
        // null.
        case 1:{ return get_pt();}
        case 2:{ return m_seq;}
        case 3:{ return m_id;}
        case 4:{ return m_app;}
        case 5:{ return m_jduser;}
        };
        return null;
    }
    @Override
    public void SetValueByKeyCode(int kc, Object value) {
        switch (kc)
        {
        // A value for code 1 is ignored, since no member holds the packet type.
        case 1: break;
        // Going through Number accepts an Integer or a Long. A Long outside int range keeps only
        // its low 32 bits, and a null or non-number value throws.
        case 2: { m_seq = ((Number) value).intValue(); break; }
        case 3: { m_id = (String) value; break; }
        case 4: { m_app = (String) value; break; }
        case 5: { m_jduser = (String) value; break; }
        };
    };
}
