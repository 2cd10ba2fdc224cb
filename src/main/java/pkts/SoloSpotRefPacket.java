/*
 * Holds one SoloSpotRef packet: four integer identifiers, a mode string and an init value that may
 * be flagged as omitted. Keyed access follows declaration order, key 1 for the inherited get_pt
 * value, keys 2 to 7 for the fields, and writes through key 7 or set_init keep m_omit_init in step
 * with the stored value.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class SoloSpotRefPacket extends BasePacket implements Serializable
{
    public int m_seq;
    public int m_sid;
    public int m_mid;
    public int m_spid;
    public String m_mode;
    public boolean m_omit_init = false;
    public int m_init;
    
    public SoloSpotRefPacket()
    {
        super(PacketDef.SoloSpotRef);
    }
    /**
     * The omit check only sets the flag; m_init is stored either way, so an omitted init still
     * holds the passed value.
     */
    public SoloSpotRefPacket(int seq, int sid, int mid, int spid, String mode, int init)
    {
        this();
        m_seq = seq;
        m_sid = sid;
        m_mid = mid;
        m_spid = spid;
        m_mode = mode;
        if (Omits.isOmit(init)) {
            m_omit_init = true;
        } else
        {
            m_omit_init = false;
        }
        m_init = init;
    }
    /**
     * When init is the omit value the flag is raised and m_init keeps its previous content;
     * otherwise the flag is cleared and the value stored.
     */
    public void set_init(int init)
    {
        if (Omits.isOmit(init)) {
            m_omit_init = true;
        } else
        {
            m_omit_init = false;
            m_init = init;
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
            val = m_spid;
            break;
        case 6:
            val = m_mode;
            break;
        case 7:
            val = m_init;
            break;
        }
        return val;
    }
    /**
     * Key 7 clears the omit flag after storing, so a keyed write always marks init as present; key
     * 6 must be a String or null.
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
            m_mode = (String)val;
            break;
        case 7:
            m_init = ((Number)val).intValue();
            m_omit_init = false;
            break;
        }
    }
}
