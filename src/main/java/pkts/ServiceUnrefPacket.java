/*
 * Holds a ServiceUnref packet's sequence number and sid, exposed to the codec as keys 2 and 3
 * after the packet type at key 1; neither field has an omit flag.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class ServiceUnrefPacket extends BasePacket implements Serializable {

	 public int m_seq;
	 public int m_sid;

  	public ServiceUnrefPacket() {
  		super(PacketDef.ServiceUnref); 
  	}

	public ServiceUnrefPacket(int p_seq, int p_sid) {
		this();
		m_seq = p_seq;
		m_sid = p_sid;
	}

	public Object GetValueByKeyCode(int keyCode) {
		switch(keyCode) {
		case 1:
			return get_pt();
		case 2:
			return m_seq;
		case 3:
			return m_sid;
		}
		return null;
	}

	public void SetValueByKeyCode(int keyCode, Object o) {
		switch(keyCode) {
		// Writes to the packet type key are ignored.
		case 1:
			return;
		case 2:
			m_seq = ((Number)o).intValue();
			return;
		case 3:
			m_sid = ((Number)o).intValue();
			return;
		}
		return;
	}

}
