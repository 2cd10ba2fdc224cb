/*
 * Resume message of type PacketDef.Resume with a single sequence number exposed by key.
 */
package pkts;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class ResumePacket extends BasePacket implements java.io.Serializable {


	public int			m_seq				;			
	
	public ResumePacket() { super(PacketDef.Resume); }
	public ResumePacket( 
		int seq ) 
	{
		this();

		this.m_seq = seq;
	}
	
	


    /**
     * Key 1 gives the packet type; key 2 gives m_seq.
     */
    public Object GetValueByKeyCode(int key) {
        switch (key) {
        case 1: return this.get_pt();
        case 2: return this.m_seq;
        }
        return null;
    }

    public void SetValueByKeyCode(int key, Object val) {
        switch (key) {
        case 2: this.m_seq = ((Number)val).intValue(); break;
        }
    }

}
