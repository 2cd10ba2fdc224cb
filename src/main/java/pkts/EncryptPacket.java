/*
 * Carries an encryption type name, a length and a byte array under key codes 2 to 4, for code that
 * reads and writes packet fields by number. Key 1 yields get_pt() and ignores writes.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class EncryptPacket extends BasePacket implements Serializable {

  public String m_etype;
  /**
   * Stored as given and never compared with m_pkt.length.
   */
  public int m_length;
  public byte[] m_pkt;

  public EncryptPacket() {
    super(PacketDef.Encrypt);
  }

  public EncryptPacket(String etype, int length, byte[] pkt) {
    this();
    m_etype = etype;
    m_length = length;
    m_pkt = pkt;
  }

  @Override
  public Object GetValueByKeyCode(int kc) {
    switch(kc) {
    	case 1:
    		return get_pt();
    	case 2:
    		return m_etype;
    	case 3:
    		return m_length;
    	case 4:
    		return m_pkt;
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
    		m_etype = (String) v;
    		break;
    	case 3:
    		m_length = ((Number) v).intValue();
    		break;
    	case 4:
    		m_pkt = (byte[]) v;
    		break;
    }
  }

}
