/*
 * Carries a single int exchange value under key code 2, with key 1 returning get_pt() and
 * read-only.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class ExchangeInfoUpdatePacket extends BasePacket implements Serializable {

  public int m_exch;

  public ExchangeInfoUpdatePacket() {
    super(PacketDef.ExchangeInfoUpdate);
  }

  @Override
  public Object GetValueByKeyCode(int kc) {
    switch(kc) {
    	case 1:
    		return get_pt();
    	case 2:
    		return m_exch;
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
    		// A Long or Double is narrowed to int, so 5.0 stores 5; null throws.
    		m_exch = ((Number) v).intValue();
    		break;
    }
  }

}
