/*
 * Carries the status reply to a request as packet type PacketDef.RequestStatus, with fields
 * readable and writable by numeric key. Of the nine values, seq, sorder and status are always
 * present. The other six each pair with an m_omit_* flag that the constructor, the set_* methods
 * and SetValueByKeyCode keep in step with the value.
 */
package pkts;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.field.values.struct.ICarry;
import pkt.java.BasePacket;

public class RequestStatusPacket extends BasePacket implements java.io.Serializable {


	public int			m_seq					;			
	public int			m_sorder				;			
	public int			m_status				;			
	public int			m_finish;						;			
	/**
	 * Each m_omit_* flag marks the field just before it as absent; the field itself may still hold
	 * a value while its flag is true.
	 */
	public boolean		m_omit_finish			= false;
	public String		m_err;							;			
	public boolean		m_omit_err				= false;
	public String		m_msg;							;			
	public boolean		m_omit_msg				= false;
	public String		m_mime;							;			
	public boolean		m_omit_mime				= false;
	public String		m_resp;							;			
	public boolean		m_omit_resp				= false;
	public ICarry		m_data;							;			
	public boolean		m_omit_data				= false;
	
	public RequestStatusPacket() { super(PacketDef.RequestStatus); }
	public RequestStatusPacket( 
		int seq, 
		int sorder, 
		int status, 
		int finish, 
		String err, 
		String msg, 
		String mime, 
		String resp, 
		ICarry data ) 
	{
		this();

		this.m_seq = seq;
		this.m_sorder = sorder;
		this.m_status = status;
	
		// The flag comes from Omits, but finish is stored unconditionally; the same holds for the
		// five optional arguments that follow.
		if (Omits.isOmit(finish))
			m_omit_finish = true;
		else 
			m_omit_finish = false;
        this.m_finish = finish;
	
		if (Omits.isOmit(err))
			m_omit_err = true;
		else 
			m_omit_err = false;
        this.m_err = err;
	
		if (Omits.isOmit(msg))
			m_omit_msg = true;
		else 
			m_omit_msg = false;
        this.m_msg = msg;
	
		if (Omits.isOmit(mime))
			m_omit_mime = true;
		else 
			m_omit_mime = false;
        this.m_mime = mime;
	
		if (Omits.isOmit(resp))
			m_omit_resp = true;
		else 
			m_omit_resp = false;
        this.m_resp = resp;
	
		if (Omits.isOmit(data))
			m_omit_data = true;
		else 
			m_omit_data = false;
        this.m_data = data;
	
	}
	
	
	/**
	 * On an omitted value only the flag changes and m_finish keeps its earlier value; the other
	 * set_* methods below follow this pattern.
	 */
	public void set_finish(int val) {
		
		if (Omits.isOmit(val)) {
			m_omit_finish = true;
		} else {
			m_omit_finish = false;
			m_finish = val;
		}
	}
	
	public void set_err(String val) {
		
		if (Omits.isOmit(val)) {
			m_omit_err = true;
		} else {
			m_omit_err = false;
			m_err = val;
		}
	}
	
	public void set_msg(String val) {
		
		if (Omits.isOmit(val)) {
			m_omit_msg = true;
		} else {
			m_omit_msg = false;
			m_msg = val;
		}
	}
	
	public void set_mime(String val) {
		
		if (Omits.isOmit(val)) {
			m_omit_mime = true;
		} else {
			m_omit_mime = false;
			m_mime = val;
		}
	}
	
	public void set_resp(String val) {
		
		if (Omits.isOmit(val)) {
			m_omit_resp = true;
		} else {
			m_omit_resp = false;
			m_resp = val;
		}
	}
	
	/**
	 * Stores err and msg without consulting Omits and forces both flags false, so even
	 * omitted-looking arguments are marked present.
	 */
	public void set_seqerrmsg(int seq, String err, String msg) {
		
		m_seq = seq;
		m_err = err;
		m_msg = msg;
		m_omit_err = false;
		m_omit_msg = false;
	}

    /**
     * Keys 2 to 10 follow field order and key 1 returns the packet type; stored values are
     * returned regardless of omit flags.
     */
    public Object GetValueByKeyCode(int key) {
        switch (key) {
        case 1: return this.get_pt();
        case 2: return this.m_seq;
        case 3: return this.m_sorder;
        case 4: return this.m_status;
        case 5: return this.m_finish;
        case 6: return this.m_err;
        case 7: return this.m_msg;
        case 8: return this.m_mime;
        case 9: return this.m_resp;
        case 10: return this.m_data;
        }
        return null;
    }

    /**
     * Key 1 and unknown keys are ignored; keys 5 to 10 also clear the matching omit flag.
     */
    public void SetValueByKeyCode(int key, Object val) {
        switch (key) {
        case 2: this.m_seq = ((Number)val).intValue(); break;
        case 3: this.m_sorder = ((Number)val).intValue(); break;
        case 4: this.m_status = ((Number)val).intValue(); break;
        // A non-Number val throws ClassCastException; a Double of 2.9 is truncated to 2.
        case 5: this.m_finish = ((Number)val).intValue(); m_omit_finish = false; break;
        case 6: this.m_err = (String)val; m_omit_err = false; break;
        case 7: this.m_msg = (String)val; m_omit_msg = false; break;
        case 8: this.m_mime = (String)val; m_omit_mime = false; break;
        case 9: this.m_resp = (String)val; m_omit_resp = false; break;
        case 10: this.m_data = (ICarry)val; m_omit_data = false; break;
        }
    }

}
