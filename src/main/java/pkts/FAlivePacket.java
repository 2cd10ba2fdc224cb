/*
 * Carries a sequence number and a long index whose presence is tracked by m_omit_lindex, judged by
 * Omits.isOmit. Key codes 2 and 3 read and write them, and key 1 returns get_pt().
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

public class FAlivePacket extends BasePacket implements Serializable {

  public int m_seq;
  public boolean m_omit_lindex = false;
  public long m_lindex;

  public FAlivePacket() {
    super(PacketDef.FAlive);
  }

  /**
   * Unlike set_lindex, this constructor stores lindex even when it is the omit marker, so m_lindex
   * then holds that marker value.
   */
  public FAlivePacket(int seq, long lindex) {
    this();
    m_seq = seq;
    if (Omits.isOmit(lindex)) {
      m_omit_lindex = true;
    } else {
      m_omit_lindex = false;
    }
    m_lindex = lindex;
  }

  public void set_lindex(long lindex) {
    if (Omits.isOmit(lindex)) {
      m_omit_lindex = true;
    } else {
      m_omit_lindex = false;
      m_lindex = lindex;
    }
  }

  @Override
  public Object GetValueByKeyCode(int kc) {
    switch(kc) {
    	case 1:
    		return get_pt();
    	case 2:
    		return m_seq;
    	case 3:
    		return m_lindex;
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
    		// Any write through key 3 marks the index present, even when the value is the omit
    		// marker.
    		m_lindex = ((Number) v).longValue();
    		m_omit_lindex = false;
    		break;
    }
  }

}
