/*
 * Carries the three integers of a SoloGet packet and exposes them by key code: key 1 reads the
 * inherited get_pt value and keys 2 to 4 read or write m_seq, m_sid and m_mid, with ints boxed as
 * Integer on the way out.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class SoloGetPacket extends BasePacket implements Serializable
{

    public int m_seq;
    public int m_sid;
    public int m_mid;
    
    public SoloGetPacket()
    {
        super(PacketDef.SoloGet);
    }
    public SoloGetPacket(int seq, int sid, int mid)
    {
        this();
        m_seq = seq;
        m_sid = sid;
        m_mid = mid;
    }
    
    public Object GetValueByKeyCode(int key)
    {
        Object val = null;
        switch(key)
        {
        case 1:
            val = get_pt();
            break;
        case 2:
            val = m_seq;
            break;
        case 3:
            val = m_sid;
            break;
        case 4:
            val = m_mid;
            break;
        }
        return val;
    }
    /**
     * Key 1 cannot be written; unknown keys are ignored, and a null or non-Number value throws.
     */
    public void SetValueByKeyCode(int key, Object val)
    {
        switch(key)
        {
        case 2:
            m_seq = ((Number)val).intValue();
            break;
        case 3:
            m_sid = ((Number)val).intValue();
            break;
        case 4:
            m_mid = ((Number)val).intValue();
            break;
        }
    }
}
