/*
 * Carries only a sequence number under key code 2; key 1 returns get_pt() and is read-only.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class FConnectPacket extends BasePacket implements Serializable {

  public int m_seq;

  public FConnectPacket() {
    super(PacketDef.FConnect);
  }

  public FConnectPacket(int seq) {
    this();
    m_seq = seq;
  }
  
  @Override
  public Object GetValueByKeyCode(int kc) {
    switch(kc) {
    	case 1:
    		return get_pt();
    	case 2:
    		return m_seq;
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
    		// Numbers are narrowed with intValue, so a Long above Integer.MAX_VALUE wraps:
    		// 2147483648L stores -2147483648.
    		m_seq = ((Number) v).intValue();
    		break;
    }
  }

}
