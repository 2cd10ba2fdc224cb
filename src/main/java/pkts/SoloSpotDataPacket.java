/*
 * Holds one SoloSpotData packet, the SoloData field set plus m_spid, and gives key-coded access to
 * it: key 1 reads the inherited get_pt value, keys 2 to 7 read the fields in declaration order,
 * and the setter writes keys 2 to 7. No omit flags are kept, so every field is stored as given.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.struct.IAttr;
import pkt.field.values.struct.ISolo;
import pkt.java.BasePacket;

public class SoloSpotDataPacket extends BasePacket implements Serializable
{
    public int m_seq;
    public int m_sid;
    public int m_mid;
    public int m_spid;
    public IAttr m_attr;
    public ISolo m_value;
    
    public SoloSpotDataPacket()
    {
        super(PacketDef.SoloSpotData);
    }
    public SoloSpotDataPacket(int seq, int sid, int mid, int spid, IAttr attr, ISolo value)
    {
        this();
        m_seq = seq;
        m_sid = sid;
        m_mid = mid;
        m_spid = spid;
        m_attr = attr;
        m_value = value;
    }
    
    /**
     * Because m_spid takes key 5 here, the attribute and value sit at keys 6 and 7, one higher
     * than in SoloDataPacket; unknown keys return null.
     */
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
        case 6:
            val = m_attr;
            break;
        case 7:
            val = m_value;
            break;
        }
        return val;
    }
    /**
     * Numeric keys go through Number.intValue and the object keys through plain casts, so a wrong
     * type throws ClassCastException while null is accepted for keys 6 and 7 only.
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
        case 6:
            m_attr = (IAttr)val;
            break;
        case 7:
            m_value = (ISolo)val;
            break;
        }
    }
}
