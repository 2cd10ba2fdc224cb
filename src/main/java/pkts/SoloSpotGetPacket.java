/*
 * Carries the four integers of a SoloSpotGet packet and exposes them by key code, with key 1
 * returning the inherited get_pt value and keys 2 to 5 mapping to m_seq, m_sid, m_mid and m_spid
 * in that order.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class SoloSpotGetPacket extends BasePacket implements Serializable
{
    public int m_seq;
    public int m_sid;
    public int m_mid;
    public int m_spid;
    
    public SoloSpotGetPacket()
    {
        super(PacketDef.SoloSpotGet);
    }
    public SoloSpotGetPacket(int seq, int sid, int mid, int spid)
    {
        this();
        m_seq = seq;
        m_sid = sid;
        m_mid = mid;
        m_spid = spid;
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
        case 5:
            val = m_spid;
            break;
        }
        return val;
    }
    /**
     * Only keys 2 to 5 are writable; any other key is silently ignored, and each value must be a
     * non-null Number, since intValue is called on it, for example a Short 3 stores 3.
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
        case 5:
            m_spid = ((Number)val).intValue();
            break;
        }
    }
}
