/*
 * Holds the fields of one SoloData packet and lets generic code reach them by integer key:
 * GetValueByKeyCode maps key 1 to whatever the inherited get_pt returns and keys 2 to 6 to the
 * fields, while SetValueByKeyCode writes keys 2 to 6 only. The sequence number can be flagged as
 * omitted through m_omit_seq, which the constructor and set_seq derive from Omits.isOmit and which
 * a keyed write of key 2 clears.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.field.values.struct.IAttr;
import pkt.field.values.struct.ISolo;
import pkt.java.BasePacket;

public class SoloDataPacket extends BasePacket implements Serializable
{
    public boolean m_omit_seq = false;
    public int m_seq;
    public int m_sid;
    public int m_mid;
    public IAttr m_attr;
    public ISolo m_value;
    
    public SoloDataPacket()
    {
        super(PacketDef.SoloData);
    }
    public SoloDataPacket(int seq, int sid, int mid, IAttr attr, ISolo value)
    {
        this();
        if (Omits.isOmit(seq)) {
            m_omit_seq = true;
        } else
        {
            m_omit_seq = false;
        }
        m_seq = seq;
        m_sid = sid;
        m_mid = mid;
        m_attr = attr;
        m_value = value;
    }
    /**
     * Unlike the constructor, an omit value only raises the flag and keeps the old m_seq; any
     * other value clears the flag and is stored.
     */
    public void set_seq(int seq)
    {
        if (Omits.isOmit(seq)) {
            m_omit_seq = true;
        } else
        {
            m_omit_seq = false;
            m_seq = seq;
        }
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
            val = m_attr;
            break;
        case 6:
            val = m_value;
            break;
        }
        return val;
    }
    /**
     * Key 1 and unknown keys do nothing; numeric keys take any Number through intValue, so a Long
     * 7 stores 7, while null or a non-Number throws.
     */
    public void SetValueByKeyCode(int key, Object val)
    {
        switch(key)
        {
        case 2:
            m_seq = ((Number)val).intValue();
            m_omit_seq = false;
            break;
        case 3:
            m_sid = ((Number)val).intValue();
            break;
        case 4:
            m_mid = ((Number)val).intValue();
            break;
        case 5:
            m_attr = (IAttr)val;
            break;
        case 6:
            m_value = (ISolo)val;
            break;
        }
    }
}
