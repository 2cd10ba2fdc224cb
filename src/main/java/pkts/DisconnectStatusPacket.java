/*
 * Holds a disconnect status packet's error text, message text and switch value, and maps them to
 * numeric key codes so generic code can read and fill fields by number. Key 1 returns get_pt() and
 * cannot be written.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class DisconnectStatusPacket extends BasePacket implements Serializable {

  /**
   * While true, isSwitchQuoteServer reports false whatever m_switch holds; a write to key 4 clears
   * it.
   */
  public boolean m_omit_switch = false;
  public int m_switch = 0;

  public String m_err;
  public String m_msg;

  public DisconnectStatusPacket() {
    super(PacketDef.DisconnectStatus);
  }

  public DisconnectStatusPacket(String err, String msg) {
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
    	case 4:
    		return m_switch;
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
    		break;
    	case 3:
    		m_msg = (String) v;
    		break;
    	case 4:
    		// Any Number is accepted and narrowed, so a Long 1 or a Double 1.9 both store 1 and
    		// make isSwitchQuoteServer true; a null or non-Number value throws.
    		m_switch = ((Number) v).intValue();
    		m_omit_switch = false;
    		break;
    }
  }

  public boolean isSwitchQuoteServer() {
    if (m_omit_switch) { return false; }
    return (m_switch == 1) ? true : false;
  }

}
