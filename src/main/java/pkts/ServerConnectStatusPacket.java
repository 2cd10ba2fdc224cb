/*
 * Connection reply of type PacketDef.ServerConnectStatus; here only ack_pno is optional, while cid
 * is always carried, unlike in ServerConnectPacket.
 */
package pkts;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class ServerConnectStatusPacket extends BasePacket implements java.io.Serializable {


	public int			m_seq						;			
	public String		m_cid						;			
	public int			m_cont						;			
	public int			m_ack_pno;						;			
	public boolean		m_omit_ack_pno				= false;
	
	public ServerConnectStatusPacket() { super(PacketDef.ServerConnectStatus); }
	

	/**
	 * An omitted value raises the flag and leaves m_ack_pno unchanged; otherwise both are updated.
	 */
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
        case 4: return this.m_cont;
        case 5: return this.m_ack_pno;
        }
        return null;
    }

    /**
     * Key 5 also clears m_omit_ack_pno; the other keys have no flag, and key 1 is ignored.
     */
    public void SetValueByKeyCode(int key, Object val) {
        switch (key) {
        case 2: this.m_seq = ((Number)val).intValue(); break;
        case 3: this.m_cid = (String)val; break;
        case 4: this.m_cont = ((Number)val).intValue(); break;
        case 5: this.m_ack_pno = ((Number)val).intValue(); m_omit_ack_pno = false; break;
        }
    }

}
