/*
 * Carries a sequence number and a time string under key codes 2 and 3; key 1 returns get_pt() and
 * ignores writes.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class FRResumeStatusPacket extends BasePacket implements Serializable {

  public int m_seq;
  public String m_time;

  public FRResumeStatusPacket() {
    super(PacketDef.FRResumeStatus);
  }

  public FRResumeStatusPacket(int seq, String time) {
    this();
    m_seq = seq;
    m_time = time;
  }
  
  @Override
  public Object GetValueByKeyCode(int kc) {
    switch(kc) {
    	case 1:
    		return get_pt();
    	case 2:
    		return m_seq;
    	case 3:
    		return m_time;
    	default:
    		return null;
    }
  }

  @Override
  public void SetValueByKeyCode(int kc, Object v) {
    switch(kc) {
    	case 1:
    		return;
    	case 2:
    		m_seq = ((Number) v).intValue();
    		break;
    	case 3:
    		// Stored without parsing or checking its format; a value of another type throws
    		// ClassCastException.
    		m_time = (String) v;
    		break;
    }
  }

}
