/*
 * Carries a status reply: a sequence number, a status code, optional error and message strings and
 * an optional sid, all readable and writable by keys 1 to 6 for the codec. The constructor and
 * set_ methods derive the m_omit_ flags from Omits, and keyed writes mark fields present.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class ServiceRefStatusPacket extends BasePacket implements Serializable {

	 public boolean m_omit_err;
	 public boolean m_omit_msg;
	 public boolean m_omit_sid;

	 public int m_seq;
	 public int m_status;
	 public String m_err;
	 public String m_msg;
	 public int m_sid;

  	public ServiceRefStatusPacket() {
  		super(PacketDef.ServiceRefStatus); 
  		m_omit_err = false;
  		m_omit_msg = false;
  		m_omit_sid = false;
  	}

	/**
	 * Optional values are stored even when they are the omit marker; only the flag records that
	 * they are absent.
	 */
	public ServiceRefStatusPacket(int p_seq, int p_status, String p_err, String p_msg, int p_sid) {
		this();
		m_seq = p_seq;
		m_status = p_status;
		if (Omits.isOmit(p_err)) {
			m_omit_err = true;
		}
		else {
			m_omit_err = false;
		}
		m_err = p_err;
		if (Omits.isOmit(p_msg)) {
			m_omit_msg = true;
		}
		else {
			m_omit_msg = false;
		}
		m_msg = p_msg;
		if (Omits.isOmit(p_sid)) {
			m_omit_sid = true;
		}
		else {
			m_omit_sid = false;
		}
		m_sid = p_sid;
	}

	public void set_err(String t) {
		if (Omits.isOmit(t)) {
			m_omit_err = true;
		}
		else {
			m_omit_err = false;
			m_err = t;
		}
	}

	public void set_msg(String t) {
		if (Omits.isOmit(t)) {
			m_omit_msg = true;
		}
		else {
			m_omit_msg = false;
			m_msg = t;
		}
	}

	public void set_sid(int t) {
		if (Omits.isOmit(t)) {
			m_omit_sid = true;
		}
		else {
			m_omit_sid = false;
			m_sid = t;
		}
	}

	/**
	 * Stores both strings as given and marks both present without testing them against the omit
	 * marker, unlike set_err and set_msg; m_sid and its flag are left untouched.
	 */
	public void set_seqerrmsg(int p_seq, String p_err, String p_msg) {
		m_seq = p_seq;
		m_err = p_err;
		m_msg = p_msg;
		m_omit_err = false;
		m_omit_msg = false;
	}

	public Object GetValueByKeyCode(int keyCode) {
		switch(keyCode) {
		case 1:
			return get_pt();
		case 2:
			return m_seq;
		case 3:
			return m_status;
		case 4:
			return m_err;
		case 5:
			return m_msg;
		case 6:
			return m_sid;
		}
		return null;
	}

	/**
	 * There is no case for key 1, so a write to the packet type falls through to the final return
	 * and does nothing.
	 */
	public void SetValueByKeyCode(int keyCode, Object o) {
		switch(keyCode) {
		case 2:
			m_seq = ((Number)o).intValue();
			return;
		case 3:
			m_status = ((Number)o).intValue();
			return;
		case 4:
			m_err = (String)o;
			m_omit_err = false;
			return;
		case 5:
			m_msg = (String)o;
			m_omit_msg = false;
			return;
		case 6:
			m_sid = ((Number)o).intValue();
			m_omit_sid = false;
			return;
		}
		return;
	}

}
