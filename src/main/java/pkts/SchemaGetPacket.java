/*
 * Schema request of type PacketDef.SchemaGet, carrying a sequence number and an sid, both exposed
 * by numeric key.
 */
package pkts;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class SchemaGetPacket extends BasePacket implements java.io.Serializable {


	public int			m_seq				;			
	public int			m_sid;							;			
	
	public SchemaGetPacket() { super(PacketDef.SchemaGet); }
	public SchemaGetPacket( 
		int seq, 
		int sid ) 
	{
		this();

		this.m_seq = seq;
	
        this.m_sid = sid;
	
	}

    /**
     * Key 1 returns the packet type; keys 2 and 3 return boxed Integers for m_seq and m_sid.
     */
    public Object GetValueByKeyCode(int key) {
        switch (key) {
        case 1: return this.get_pt();
        case 2: return this.m_seq;
        case 3: return this.m_sid;
        }
        return null;
    }

    public void SetValueByKeyCode(int key, Object val) {
        switch (key) {
        case 2: this.m_seq = ((Number)val).intValue(); break;
        case 3: this.m_sid = ((Number)val).intValue(); break;
        }
    }

}
