/*
 * End-of-service notice of type PacketDef.ServiceEnd, carrying an sid with error and message
 * strings, none of them optional.
 */
package pkts;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class ServiceEndPacket extends BasePacket implements java.io.Serializable {


	public int			m_sid				;			
	public String		m_err					;			
	public String		m_msg				;			
	
	public ServiceEndPacket() { super(PacketDef.ServiceEnd); }
	public ServiceEndPacket( 
		int sid, 
		String err, 
		String msg ) 
	{
		this();

		this.m_sid = sid;
		this.m_err = err;
		this.m_msg = msg;
	}
	
	
	/**
	 * Overwrites both strings together, including with null, and leaves m_sid unchanged.
	 */
	public void set_errmsg(String err, String msg) {
		
		m_err = err;
		m_msg = msg;
	}

    public Object GetValueByKeyCode(int key) {
        switch (key) {
        case 1: return this.get_pt();
        case 2: return this.m_sid;
        case 3: return this.m_err;
        case 4: return this.m_msg;
        }
        return null;
    }

    /**
     * Key 1 is read-only; keys 2 to 4 follow field order.
     */
    public void SetValueByKeyCode(int key, Object val) {
        switch (key) {
        case 2: this.m_sid = ((Number)val).intValue(); break;
        case 3: this.m_err = (String)val; break;
        case 4: this.m_msg = (String)val; break;
        }
    }

}
