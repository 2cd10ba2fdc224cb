/*
 * Carries a sequence number plus error and message strings, each string with a flag recording
 * whether Omits.isOmit treats it as omitted. The constructor, set_err and set_msg test that
 * marker, while set_seqerrmsg and key-code writes always mark both strings present. Key codes 2 to
 * 4 map to the fields and key 1 returns get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class FConnectStatusPacket extends BasePacket implements Serializable {

  public int m_seq;
  public boolean m_omit_err = false;
  public boolean m_omit_msg = false;
  public String m_err;
  public String m_msg;

  public FConnectStatusPacket() {
    super(PacketDef.FConnectStatus);
  }

  public FConnectStatusPacket(int seq, String err, String msg) {
    this();
    m_seq = seq;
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
   * When err is the omit marker only the flag changes and the earlier m_err is kept, whereas the
   * constructor stores the marker itself.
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

  /**
   * Does not consult Omits, so an omit marker passed here still leaves both flags false.
   */
  public void set_seqerrmsg(int seq, String err, String msg) {
    m_seq = seq;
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
    		m_seq = ((Number) v).intValue();
    		break;
    	case 3:
    		m_err = (String) v;
    		m_omit_err = false;
    		break;
    	case 4:
    		m_msg = (String) v;
    		m_omit_msg = false;
    		break;
    }
  }

}
