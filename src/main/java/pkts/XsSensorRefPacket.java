/*
 * Models a two-field packet, a sequence number and an id string, tagged with the XsSensorRef
 * definition. Both fields are exposed through key codes for generic reading and writing.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

/**XsSensorRefPacket :`XsSensorRef`
 */
public class XsSensorRefPacket extends BasePacket implements Serializable
{
    public int m_seq;
    public String m_id;
    /**XsSensorRefPacket null ctor*/
    public XsSensorRefPacket()
    {
        super(PacketDef.XsSensorRef);
    }
    /**XsSensorRefPacket full ctor*/
    public XsSensorRefPacket(int seq_, String id_
    ) {
        this();
        m_seq = seq_;
        m_id = id_;
    }
    @Override
    public Object GetValueByKeyCode(int kc)
    {
        Object value = null;
        switch (kc)
        {
        // Codes 1 to 3 map to the packet type, m_seq and m_id; other codes return null.
        case 1:{ return get_pt();}
        case 2:{ return m_seq;}
        case 3:{ return m_id;}
        };
        return value;
    }
    @Override
    public void SetValueByKeyCode(int kc, Object value) {
        switch (kc)
        {
        case 1: break;
        // Any Number is narrowed with intValue, so a Long of 9 becomes 9.
        case 2: { m_seq = ((Number) value).intValue(); break; }
        case 3: { m_id = (String) value; break; }
        };
        
    };
}
