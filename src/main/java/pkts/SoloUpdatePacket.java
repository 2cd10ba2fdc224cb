/*
 * Holds one SoloUpdate packet: m_sid and m_mid plus an IAttr and an ISolo that each carry an omit
 * flag. Keyed access starts at key 2 for sid because there is no sequence field; key 1 yields the
 * inherited get_pt value and is read-only.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.field.values.struct.IAttr;
import pkt.field.values.struct.ISolo;
import pkt.java.BasePacket;

public class SoloUpdatePacket extends BasePacket implements Serializable
{
    public int m_sid;
    public int m_mid;
    public boolean m_omit_attr = false;
    public IAttr m_attr;
    public boolean m_omit_value = false;
    public ISolo m_value;
    
    public SoloUpdatePacket()
    {
        super(PacketDef.SoloUpdate);
    }
    /**
     * Flags come from Omits.isOmit on the passed objects, while both objects are stored regardless
     * of the result.
     */
    public SoloUpdatePacket(int sid, int mid, IAttr attr, ISolo value)
    {
        this();
        m_sid = sid;
        m_mid = mid;
        if (Omits.isOmit(attr)) {
            m_omit_attr = true;
        } else
        {
            m_omit_attr = false;
        }
        m_attr = attr;
        if (Omits.isOmit(value)) {
            m_omit_value = true;
        } else
        {
            m_omit_value = false;
        }
        m_value = value;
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
            val = m_sid;
            break;
        case 3:
            val = m_mid;
            break;
        case 4:
            val = m_attr;
            break;
        case 5:
            val = m_value;
            break;
        }
        return val;
    }
    /**
     * Integer keys use Number.intValue; keys 4 and 5 cast to IAttr or ISolo, throwing
     * ClassCastException on a wrong type, and reset the related omit flag to false.
     */
    public void SetValueByKeyCode(int key, Object val)
    {
        switch(key)
        {
        case 2:
            m_sid = ((Number)val).intValue();
            break;
        case 3:
            m_mid = ((Number)val).intValue();
            break;
        case 4:
            m_attr = (IAttr)val;
            m_omit_attr = false;
            break;
        case 5:
            m_value = (ISolo)val;
            m_omit_value = false;
            break;
        }
    }
}
