/*
 * Resume reply of type PacketDef.ResumeStatus, holding a sequence number and a time string
 * readable and writable by key.
 */
package pkts;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class ResumeStatusPacket extends BasePacket implements java.io.Serializable {


	public int			m_seq		;			
	public String		m_time	;			
	
	public ResumeStatusPacket() { super(PacketDef.ResumeStatus); }
	public ResumeStatusPacket( 
		int seq, 
		String time ) 
	{
		this();

		this.m_seq = seq;
		this.m_time = time;
	}
	
	


    /**
     * Key 1 is the packet type, and keys 2 and 3 follow field order; other keys return null.
     */
    public Object GetValueByKeyCode(int key) {
        switch (key) {
        case 1: return this.get_pt();
        case 2: return this.m_seq;
        case 3: return this.m_time;
        }
        return null;
    }

    public void SetValueByKeyCode(int key, Object val) {
        switch (key) {
        case 2: this.m_seq = ((Number)val).intValue(); break;
        case 3: this.m_time = (String)val; break;
        }
    }

}
