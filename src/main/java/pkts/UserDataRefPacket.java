/*
 * Carries a UserDataRef packet of just a sequence on key 2 and an id on key 3. Key 1 reports the
 * packet type from the base class. It has no optional fields, so there are no omit flags.
 */
package pkts;

import java.io.Serializable;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

public class UserDataRefPacket extends BasePacket implements Serializable {
  
  // field:'2'
  public int m_seq;
  // field:'3'
  public String m_id;
  
  public UserDataRefPacket() {
    super(PacketDef.UserDataRef);
    m_seq = 0;
  }
  public UserDataRefPacket(int _seq, String _id) {
    this();
    m_seq = _seq;
    m_id = _id;
  }
  
  
  @Override
  public Object GetValueByKeyCode(int ndxField) {
    switch(ndxField) {
      case 1:
        return get_pt();
      case 2:
        return m_seq;
      case 3:
        return m_id;
    }
    return null;
  }
  
  @Override
  public void SetValueByKeyCode(int ndxField, Object _oVal) {
    switch(ndxField) {
      case 1:
        break;
      case 2:
        m_seq = ((Number)_oVal).intValue();
        break;
      case 3:
        m_id = (String)_oVal;
        break;
    }
  }

}
