/*
 * Connection request of type PacketDef.ServerConnect, with a sequence number plus optional cid and
 * ack_pno fields, each paired with an omit flag.
 */
package pkts;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class ServerConnectPacket extends BasePacket implements java.io.Serializable {


	public int			m_seq;						;			
	public String		m_cid;							;			
	public boolean		m_omit_cid					= false;
	public int			m_ack_pno;						;			
	public boolean		m_omit_ack_pno				= false;
	
	public ServerConnectPacket() { super(PacketDef.ServerConnect); }
	
	/**
	 * An omitted value sets only the flag and keeps the previous m_cid; set_ack_pno below works
	 * the same way.
	 */
	public void set_cid(String val) {
		
		if (Omits.isOmit(val)) {
			m_omit_cid = true;
		} else {
			m_omit_cid = false;
			m_cid = val;
		}
	}
	
	public void set_ack_pno(int val) {
		
		if (Omits.isOmit(val)) {
			m_omit_ack_pno = true;
		} else {
			m_omit_ack_pno = false;
			m_ack_pno = val;
		}
	}
	
	


    public Object GetValueByKeyCode(int key) {
        switch (key) {
        case 1: return this.get_pt();
        case 2: return this.m_seq;
        case 3: return this.m_cid;
        case 4: return this.m_ack_pno;
        }
        return null;
    }

    /**
     * Writing cid or ack_pno by key stores the value and clears its omit flag; key 1 is ignored.
     */
    public void SetValueByKeyCode(int key, Object val) {
        switch (key) {
        case 2: this.m_seq = ((Number)val).intValue(); break;
        case 3: this.m_cid = (String)val; m_omit_cid = false; break;
        case 4: this.m_ack_pno = ((Number)val).intValue(); m_omit_ack_pno = false; break;
        }
    }

}
