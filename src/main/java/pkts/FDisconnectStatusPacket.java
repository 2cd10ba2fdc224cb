/*
 * Carries error and message strings, each paired with an omit flag set from Omits.isOmit in the
 * constructor and in set_err and set_msg. set_errmsg and writes through key codes 2 and 3 store
 * values directly and mark the fields present; key 1 returns get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class FDisconnectStatusPacket extends BasePacket implements Serializable {

  public boolean m_omit_err = false;
  public boolean m_omit_msg = false;
  public String m_err;
  public String m_msg;

  public FDisconnectStatusPacket() {
    super(PacketDef.FDisconnectStatus);
  }

  public FDisconnectStatusPacket(String err, String msg) {
    this();
    if (Omits.isOmit(err)) {
      m_omit_err = true;
    } else {
      m_omit_err = false;
    }
    m_err = err;
    if (Omits.isOmit(msg)) {
      m_omit_msg = true;
    } else {
      m_omit_msg = false;
    }
    m_msg = msg;
  }

  /**
   * An omitted err only sets the flag and leaves the earlier m_err in place.
   */
  public void set_err(String err) {
    if (Omits.isOmit(err)) {
      m_omit_err = true;
    } else {
      m_omit_err = false;
      m_err = err;
    }
  }

  public void set_msg(String msg) {
    if (Omits.isOmit(msg)) {
      m_omit_msg = true;
    } else {
      m_omit_msg = false;
      m_msg = msg;
    }
  }

  public void set_errmsg(String err, String msg) {
    m_err = err;
    m_msg = msg;
    m_omit_err = false;
    m_omit_msg = false;
  }

  @Override
  public Object GetValueByKeyCode(int kc) {
    switch(kc) {
    	case 1:
    		return get_pt();
    	case 2:
    		// Returns the stored string regardless of m_omit_err, so the flag has to be checked
    		// separately.
    		return m_err;
    	case 3:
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
    		m_err = (String) v;
    		m_omit_err = false;
    		break;
    	case 3:
    		m_msg = (String) v;
    		m_omit_msg = false;
    		break;
    }
  }

}
