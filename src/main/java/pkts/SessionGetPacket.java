/*
 * Carries only a sequence number for a SessionGet packet, read and written by key 2; key 1 reads
 * the packet type and ignores writes, and unknown keys read as null.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class SessionGetPacket extends BasePacket implements Serializable {

	 public int m_seq;

  	public SessionGetPacket() {
  		super(PacketDef.SessionGet); 
  	}

	public SessionGetPacket(int p_seq) {
		this();
		m_seq = p_seq;
	}

	public Object GetValueByKeyCode(int keyCode) {
		switch(keyCode) {
		case 1:
			return get_pt();
		case 2:
			return m_seq;
		}
		return null;
	}

	public void SetValueByKeyCode(int keyCode, Object o) {
		switch(keyCode) {
		case 1:
			return;
		case 2:
			m_seq = ((Number)o).intValue();
			return;
		}
		return;
	}

}
