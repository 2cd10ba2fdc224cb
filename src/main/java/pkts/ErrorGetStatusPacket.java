/*
 * Carries a sequence number with error and message strings, readable and writable by key codes 2,
 * 3 and 4. Key 1 returns get_pt() and writes to it are dropped, while set_seqerrmsg replaces all
 * three fields in one call.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class ErrorGetStatusPacket extends BasePacket implements Serializable {

  public int m_seq;
  public String m_err;
  public String m_msg;

  public ErrorGetStatusPacket() {
    super(PacketDef.ErrorGetStatus);
  }

  public ErrorGetStatusPacket(int seq, String err, String msg) {
    this();
    m_seq = seq;
    m_err = err;
    m_msg = msg;
  }

  public void set_seqerrmsg(int seq, String err, String msg) {
    m_seq = seq;
    m_err = err;
    m_msg = msg;
  }

  @Override
  public Object GetValueByKeyCode(int kc) {
    switch(kc) {
    	case 1:
    		return get_pt();
    	case 2:
    		return m_seq;
    	case 3:
    		return m_err;
    	case 4:
    		return m_msg;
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
    		// Accepts any Number and keeps its int value, so a Long 7 stores 7; key codes not
    		// listed fall through the switch and change nothing.
    		m_seq = ((Number) v).intValue();
    		break;
    	case 3:
    		m_err = (String) v;
    		break;
    	case 4:
    		m_msg = (String) v;
    		break;
    }
  }

}
