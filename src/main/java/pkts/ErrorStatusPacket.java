/*
 * Carries an error string and a message string under key codes 2 and 3 for field access by number,
 * with key 1 returning get_pt() and ignoring writes.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class ErrorStatusPacket extends BasePacket implements Serializable {

  public String m_err;
  public String m_msg;

  public ErrorStatusPacket() {
    super(PacketDef.ErrorStatus);
  }

  public ErrorStatusPacket(String err, String msg) {
    this();
    m_err = err;
    m_msg = msg;
  }

  public void set_errmsg(String err, String msg) {
    m_err = err;
    m_msg = msg;
  }

  @Override
  public Object GetValueByKeyCode(int kc) {
    switch(kc) {
    	case 1:
    		return get_pt();
    	case 2:
    		return m_err;
    	case 3:
    		return m_msg;
    	default:
    		return null;
    }
  }

  @Override
  public void SetValueByKeyCode(int kc, Object v) {
    // Writes for key codes other than 2 and 3 are silently ignored; a non-String value for 2 or 3
    // throws ClassCastException.
    switch(kc) {
    	case 1:
    		return;
    	case 2:
    		m_err = (String) v;
    		break;
    	case 3:
    		m_msg = (String) v;
    		break;
    }
  }

}
